package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassChecker {
    private static AppManager app = null;
    private ArrayList passes = null;
    private LinkedHashMap sessions = null;
    private Long lastLoad = 0L;
    private Long cacheMillis = 10 * 1000L;

    public PassChecker(AppManager app) {
        try {
            this.app = app;
            refreshCache();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void reset() {
    }

    public void refreshCache() {
        try {
            (new CachePassTask(this)).execute();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void refreshIfStale() {
        if (passes == null || lastLoad < ((Long) Clock.getCurrentTime()) - cacheMillis) {
            passes = app.getAppStats().getPasses();
            sessions = app.getCalendarStats().getVisiteds();
        }
    }

    public Long nextAllowedTime(Pass pass) {
        Long nextTime;
        Long time = Clock.getCurrentTime();
        if (time.longValue() < pass.start.longValue()) {
            nextTime = Long.MIN_VALUE;
        } else if (time.longValue() >= pass.start.longValue() + pass.duration.longValue() * (pass.repeat.longValue() > 0 ? pass.repeat.longValue() : 1L)) {
            nextTime = Long.MAX_VALUE;
        } else {
            nextTime = pass.start.longValue() + ((time.longValue() - pass.start.longValue()) / pass.duration.longValue()) * pass.duration.longValue();
        }
        return nextTime;
    }

    public Boolean matchesConditions(Pass pass, String tag) {
        Boolean match;
        if (pass.mccmnc.length() > 0 && !Pattern.compile(pass.mccmnc).matcher(app.getSensorCollector().getMccMnc()).matches()) {
            match = false;
        } else if (pass.cellIds.length() > 0 && !Pattern.compile(pass.cellIds).matcher(app.getSensorCollector().getCellIds()).matches()) {
            match = false;
        } else if (pass.countries.length() > 0 && !Pattern.compile(pass.countries).matcher(app.getSensorCollector().getCountry()).matches()) {
            match = false;
        } else if (pass.roaming != null && pass.roaming != app.getSensorCollector().isRoaming()) {
            match = false;
        } else {
            if (pass.regions.length() > 0 && !app.getPerformanceMonitor().isInRegions(pass.regions)) {
                return false;
            }
            return !tag.equals("*") && pass.tags.length() > 0 && !Pattern.compile(pass.tags).matcher(tag).matches() ? false : true;
        }
        return match;
    }

    public Boolean withinQuota(Pass pass, Long allowedTime, LinkedHashMap sessions) {
        Long totalTime = 0L;
        Long totalBytes = 0L;
        for (Object obj : sessions.values()) {
            SiteRecord session = (SiteRecord) obj;
            Pattern patt = Pattern.compile(pass.limitSsids);
            Matcher m = patt.matcher(session.region);
            if (pass.limitSsids.length() != 0 && !m.matches()) {
                continue;
            }
            for (Object tx : session.photos) {
                TransactionRecord transaction = (TransactionRecord) tx;
                if ((transaction.type == 1 ||
                        transaction.type == 2 ||
                        transaction.type == 3) &&
                        transaction.startTime >= allowedTime) {
                    totalTime += transaction.endTime - transaction.startTime;
                    totalBytes += transaction.bytesTo - transaction.bytesFrom;
                }
            }
        }
        Logger.logInfo("Pass transactions: time " + totalTime.toString() + " ms, bytes " + totalBytes.toString());
        if (totalTime > pass.limitTime || totalBytes > pass.limitBytes) {
            return false;
        }
        return true;
    }

    public Boolean isAllowedNow() {
        return isAllowed("*");
    }

    public Boolean isAllowed(String filter) {
        Boolean allow = true;
        try {
            refreshCache();
            if (passes == null || passes.size() == 0 || sessions == null) {
                allow = true;
            } else {
                allow = false;
                for (Object pas : passes) {
                    Pass pass = (Pass) pas;
                    Long time = nextAllowedTime(pass);
                    if (time.longValue() != Long.MIN_VALUE && time.longValue() != Long.MAX_VALUE && matchesConditions(pass, filter) && withinQuota(pass, time, sessions)) {
                        allow = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
            allow = true;
        }
        return allow;
    }
}
