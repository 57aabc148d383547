/*
 * Runs one background pass that waits for wifi to bind and connect, looks for a captive portal and
 * tries to sign in to it, then watches the connection until it drops. All shared state lives in
 * the CaptiveManager passed in: the thread reads and writes its flags (needsLogin, captiveResult,
 * checkThreadId, checkThread), calls its check, sign-in, blacklist and leave methods, and reaches
 * the rest of the app through its appContext. The run method moves through fixed phases in order:
 * bind and connect waits, a timed detection loop, a sign-in decision, an optional scout report,
 * and a wait while the screen is on. It then either blacklists and leaves a portal nobody dealt
 * with, or verifies the ping URL end to end and enters a monitoring loop. A retry flag lets that
 * loop restart the whole sequence, and the finally block unregisters the thread only if the
 * manager still points at it.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/**
 * A thread that drives one captive-portal session for the given manager. Its outcome reaches the
 * manager only through the manager's fields and methods, not through a return value.
 */
class CaptiveCheckThread extends Thread {
  /**
   * Shared with the manager's other code. Every flag this thread tests, such as needsLogin and
   * checkThreadId, is read through this reference each time, so changes made elsewhere are seen on
   * the next test.
   */
  final CaptiveManager checker;

  CaptiveCheckThread(CaptiveManager _checker) {
    checker = _checker;
  }

  /**
   * Runs the whole session on this thread. InterruptedException from any sleep ends it quietly,
   * and other throwables are logged; both paths reach the finally cleanup.
   */
  @Override
  public void run() {
    Logger.setThreadName("CaptiveCheck");
    Logger.log("CAP Start captive check thread");
    try {
      // If checking is disabled, feature 146 is off, or the service is stopped, nothing runs and
      // control goes straight to the finally block.
      if (checker.isCheckEnabled() && checker.appContext.getFeatures().getBoolean(146) && !checker.appContext.getServiceState().isStopped()) {
        // Cleared before detection, because the scout report further down runs only while this is
        // still false.
        checker.captiveResult = false;
        Boolean retry = true;
        // Normally runs once. It repeats only when the monitoring loop sets retry after a portal
        // appears while the screen is on, and then the bind, connect and detection phases run
        // again from the start.
        while (retry) {
          retry = false;
          // Start of the wait window. The bind and connect waits each give up once captiveRetryMs
          // has passed since this time.
          Long timeoutMs = Clock.getCurrentTime();
          if (!checker.appContext.getWifi().isBoundToWifi()) {
            checker.appContext.getWifi().bindToWifi();
            // Polls every pollIntervalMs until bound or the window runs out. If binding fails, the
            // timer is not reset, so the connect wait below only gets what is left of the same
            // window.
            while (timeoutMs > Clock.getCurrentTime() - checker.captiveRetryMs && !checker.appContext.getWifi().isBoundToWifi()) {
              sleep(checker.pollIntervalMs);
            }
            if (checker.appContext.getWifi().isBoundToWifi()) {
              // A successful bind restarts the window, so the connect wait gets a full
              // captiveRetryMs of its own.
              timeoutMs = Clock.getCurrentTime();
            }
          }
          if (!checker.appContext.getWifi().isBoundToWifi()) {
            Logger.log("CAP Failed to bind to wifi");
          } else {
            Logger.log("CAP Bound to wifi");
          }
          if (!checker.appContext.getWifi().isConnected()) {
            // The same bounded polling as the bind wait, this time for a connection. Whatever the
            // outcome, detection below still runs.
            while (timeoutMs > Clock.getCurrentTime() - checker.captiveRetryMs && !checker.appContext.getWifi().isConnected()) {
              sleep(checker.pollIntervalMs);
            }
            if (checker.appContext.getWifi().isConnected()) {
              timeoutMs = Clock.getCurrentTime();
            }
          }
          Logger.log("CAP Ready to begin captive check");
          // Paired with setTimeout(0L) after the sign-in decision, so the larger value covers only
          // detection and sign-in.
          Logger.setTimeout(10000L);
          // Restarted here so the detection loop gets a fresh window whatever happened during the
          // earlier waits.
          timeoutMs = Clock.getCurrentTime();
          // Keeps running while associated and inside the window. It leaves early when a portal
          // check sets needsLogin, or when sleeping again would overrun the window.
          while (checker.appContext.getWifi().isAssociated() && timeoutMs > Clock.getCurrentTime() - checker.captiveRetryMs) {
            if (checker.appContext.getWifi().isConnected() && !checker.appContext.getWifi().isReadyToUse()) {
              // Runs a detection-only check. The argument true is passed only where an automatic
              // sign-in is wanted.
              checker.performCaptiveCheck(false);
              if (checker.needsLogin) {
                checker.setCaptiveChecked(true);
                if (checker.hasCaptiveBssid()) {
                  checker.appContext.getPortal().promptSignIn();
                }
                // Once needsLogin is set, further polling is pointless. The prompt is shown only
                // if a captive BSSID is also recorded.
                break;
              }
            } else {
              // While not connected, or already ready to use, the window keeps restarting. The
              // timeout therefore only counts time spent connected but not yet ready.
              timeoutMs = Clock.getCurrentTime();
            }
            // Back-off between checks: oneSecondMs for the first 5 s since timeoutMs, fiveSecondMs
            // from 5 s to 30 s, and tenSecondMs after 30 s.
            Long captiveRetryDelayMs = checker.oneSecondMs;
            if (timeoutMs < Clock.getCurrentTime() - 5000L) {
              captiveRetryDelayMs = checker.fiveSecondMs;
            }
            if (timeoutMs < Clock.getCurrentTime() - 30000L) {
              captiveRetryDelayMs = checker.tenSecondMs;
            }
            // Sleeps only if the whole delay still fits inside the window. For example, with
            // captiveRetryMs of 60000 and a delay of 10000, it sleeps only while under 50000 ms
            // have passed since timeoutMs; otherwise it breaks rather than overshooting.
            if (timeoutMs > Clock.getCurrentTime() - checker.captiveRetryMs + captiveRetryDelayMs) {
              sleep(captiveRetryDelayMs);
            } else {
              break;
            }
          }
          // Records that a portal was met here. Later code uses it to add the SSID to sign-in
          // history once.
          Boolean captiveLoginAttempted = false;
          if (checker.appContext.getWifi().isAssociated() && checker.hasCaptiveBssid()) {
            captiveLoginAttempted = true;
            // A blacklisted network is never auto-signed-in. The thread sets controller state 2,
            // then leaves if allowed, or posts notification 18033 if not, and marks the login as
            // attempted.
            if (checker.appContext.getBlacklist().has(checker.appContext.getWifi().getConnectedBssid(), checker.appContext.getWifi().getConnectedSsid(), 0.0, 0.0)) {
              UserNotifier.showStatus("Captive portal blocked from automatic sign in, user must sign in manually");
              Logger.log("CAP Captive portal requires sign in, but is blacklisted, so do nothing");
              checker.appContext.getController().setState(2);
              if (checker.canLeaveNetwork()) {
                checker.leaveNetwork();
              } else {
                checker.appContext.getNotifications().enqueueNotification(18033, "", Notifier.LEVEL_ERROR);
              }
              checker.setLoginAttempted(true);
            } else if (checker.isCaptiveNetwork(checker.appContext.getWifi().getConnectedSsid())) {
              UserNotifier.showStatus("Attempting automatic sign in to captive portal");
              Logger.log("CAP Captive portal requires sign in, give it an attempt");
              // Attempts the automatic sign-in. If a captive BSSID is still recorded afterwards,
              // the user is prompted to sign in by hand.
              checker.performCaptiveCheck(true);
              if (checker.appContext.getWifi().isAssociated() && checker.hasCaptiveBssid()) {
                checker.appContext.getPortal().promptSignIn();
              }
            } else {
              // Networks that isCaptiveNetwork does not accept get the same handling as
              // blacklisted ones: state 2, leave or notify, and the login marked as attempted.
              UserNotifier.showStatus("Captive portal not approved for automatic sign in (e.g. user hotspot), user must sign in manually");
              Logger.log("CAP Captive sign in not allowed");
              checker.appContext.getController().setState(2);
              if (checker.canLeaveNetwork()) {
                checker.leaveNetwork();
              } else {
                checker.appContext.getNotifications().enqueueNotification(18033, "", Notifier.LEVEL_ERROR);
              }
              checker.setLoginAttempted(true);
            }
          }
          Logger.setTimeout(0L);
          // Despite the variable name, this holds the scout's target SSID and is compared with the
          // connected SSID.
          String currentBssid = checker.appContext.getScout().getTargetSsid();
          // Reports only when a target is set that is either absent or matches the current SSID,
          // wifi is connected, no captive BSSID is recorded, and captiveResult is still false.
          if (currentBssid.length() > 0 && (!checker.appContext.getWifi().isAssociated() || currentBssid.equals(checker.appContext.getWifi().getConnectedSsid())) && checker.appContext.getWifi().isConnected() && !checker.hasCaptiveBssid() && !checker.captiveResult) {
            ConnectionInfo current = checker.appContext.getApprovals().getCurrent();
            String networks = "";
            if (current != null) {
              // Adds a second line describing the current approval entry, if there is one, below
              // the network line.
              networks += current.title + " " + current.latitude.toString() + "," + current.longitude.toString() + "\n" + current.description + "\n";
            }
            // Builds a space-separated tag string. For example, an Open network with approval type
            // 3 and the screen on gives "Undetected Open Approved On".
            String status = "Undetected";
            if (checker.appContext.getWifi().getConnectedSecurity().equals("Open")) {
              status += " Open";
            }
            // Branch order matters. "Manual" needs type 0 with no preapproval and no current
            // entry. Type 1, or type 0 or 4+ with a current entry, falls through to "Preapproved".
            if (!checker.appContext.getApprovalSettings().isPreapproved() && (current == null) && checker.appContext.getApprovalSettings().getType() == 0) {
              status += " Manual";
            } else if (checker.appContext.getApprovalSettings().getType() == 3) {
              status += " Approved";
            } else if (checker.appContext.getApprovalSettings().getType() == 2) {
              status += " Trader";
            } else if (checker.appContext.getApprovalSettings().getType() != 1 && (current == null)) {
              status += " Auto";
            } else {
              status += " Preapproved";
            }
            if (checker.appContext.getDeviceState().isScreenOn()) {
              status += " On";
            } else {
              status += " Off";
            }
            String text = status + ": \"" + checker.appContext.getWifi().getConnectedSsid().toString() + "\" (" + checker.appContext.getWifi().getConnectedSecurity() + ") " + checker.appContext.getWifi().getConnectedBssid().toString() + " " + checker.appContext.getLocation().getLatitude().toString() + "," + checker.appContext.getLocation().getLongitude().toString() + " " + checker.appContext.getLocation().getAccuracy().toString() + "m\n" + networks;
            // Skips the report when the connected SSID is empty, since there is nothing to
            // identify.
            if (checker.appContext.getWifi().getConnectedSsid().length() > 0) {
              checker.report("Scout", text);
            }
          }
          // Called whatever the detection and sign-in outcome was, before the status message and
          // any waiting.
          checker.appContext.getController().onCaptiveCheckFinished();
          if (checker.appContext.getWifi().isAssociated()) {
            if (checker.hasCaptiveBssid()) {
              UserNotifier.showStatus("Captive portal failed automatic sign in, user must sign in manually");
            } else {
              UserNotifier.showStatus("Connected successfully");
            }
          }
          // While a portal is still unaddressed and the screen is on, gives the user time to sign
          // in by hand. Each round waits, rechecks, and prompts again.
          while (checker.appContext.getWifi().isAssociated() && checker.hasCaptiveBssid() && checker.appContext.getDeviceState().isScreenOn()) {
            Logger.log("CAP Captive portal has not been addressed but screen is still on, so keep waiting");
            // Sleeps in one-second steps so that screen-off is noticed quickly. If thirtySecondMs
            // were 30000, that would be 30 steps of 1000 ms.
            for (int i = 0; i < checker.thirtySecondMs / 1000L; i++) {
              sleep(1000L);
              if (checker.appContext.getDeviceState().isScreenOff()) {
                break;
              }
            }
            if (checker.appContext.getDeviceState().isScreenOff()) {
              break;
            }
            checker.performCaptiveCheck(false);
            if (checker.appContext.getWifi().isAssociated() && checker.hasCaptiveBssid()) {
              checker.appContext.getPortal().promptSignIn();
            }
          }
          // The portal is still unaddressed after the screen went off or the user ignored it, so
          // the network is blacklisted depending on cell signal and approval, and then left.
          if (checker.appContext.getWifi().isAssociated() && checker.hasCaptiveBssid()) {
            Long delayMedium = checker.appContext.getTimeouts().getCaptiveBssidStrikes();
            Long delayLong = checker.appContext.getTimeouts().getCaptiveSsidStrikes();
            // With cell signal, only approved or preapproved networks also get controller state 2
            // and event 18010. Without signal, the thread only blacklists and leaves.
            if (checker.appContext.getCellular().getSignal() > 0) {
              if (checker.appContext.getApprovals().getCurrent() != null || checker.appContext.getApprovalSettings().isPreapproved()) {
                if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
                  Logger.log("CAP Captive portal was not addressed, so disassociate and temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
                  // Two entries are added: one for this BSSID expiring after delayMedium, and one
                  // SSID-wide entry (empty BSSID) expiring after delayLong. If both delays are
                  // equal, the SSID-wide entry alone covers it.
                  if (!delayMedium.equals(delayLong)) {
                    checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
                  }
                  checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
                } else {
                  Logger.log("CAP Captive portal was not addressed, so disassociate");
                }
                checker.appContext.getController().setState(2);
                // The event detail is 9 when needsLogin is set and 12 otherwise, so the controller
                // can tell the two cases apart.
                if (checker.needsLogin) {
                  checker.appContext.getController().sendEvent(18010, 9L);
                } else {
                  checker.appContext.getController().sendEvent(18010, 12L);
                }
              } else if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
                Logger.log("CAP Captive portal was not addressed, and not preapproved, so temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
                if (!delayMedium.equals(delayLong)) {
                  checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
                }
                checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
              } else {
                Logger.log("CAP Captive portal was not addressed, and not preapproved, so do nothing");
              }
            } else if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
              Logger.log("CAP Captive portal was not addressed, and no cell signal, so temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
              if (!delayMedium.equals(delayLong)) {
                checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
              }
              checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
            } else {
              Logger.log("CAP Captive portal was not addressed, and no cell signal, so do nothing");
            }
            checker.leaveNetwork();
            // Keeps this thread alive, and so still registered with the manager, until the
            // association actually drops.
            while (checker.appContext.getWifi().isAssociated()) {
              sleep(checker.oneMinuteMs);
            }
          } else if (checker.appContext.getWifi().isAssociated()) {
            // Makes sure the connected SSID is written to sign-in history at most once, either
            // here or in the monitoring loop.
            Boolean saveAttempt = false;
            // needsLogin set here means the detection phase ended with access. The thread records
            // sign-in and saves state, then verifies the ping URL end to end.
            if (checker.needsLogin) {
              checker.onSignedIn();
              checker.setCaptiveChecked(true);
              checker.saveCaptiveState();
              if (captiveLoginAttempted) {
                checker.appContext.getSignInHistory().addSsid(checker.appContext.getWifi().getConnectedSsid());
                saveAttempt = true;
              }
              ListenerDispatcher.notifyInternetAccessed();
              // Up to three verification attempts, with twentySecondMs between them and no sleep
              // after the last. Only a success code breaks out early.
              Integer retryCount = 3;
              while (retryCount > 0) {
                Logger.log("CAP Verify end-to-end certificate");
                try {
                  String pingPoint = checker.appContext.getPortal().getPingUrl(0L);
                  String verificationUrl = pingPoint + (pingPoint.indexOf("?") < 0 ? "?" : "&") + "x=999";
                  String result = checker.appContext.getPortal().fetch(verificationUrl);
                  JSONObject response = checker.appContext.getPortal().parseJson(result);
                  // An unparsable reply, or one without a "mid" key, is replaced by mid 2001. That
                  // code is neither a success nor 2010, so the loop simply tries again.
                  if (response == null || !result.contains("\"mid\":")) {
                    response = new JSONObject("{\"mid\":" + FormatUtil.longToString(2001L) + "}");
                  }
                  Long valid = response.optLong("mid", 0);
                  // Only 1000 and 9999 count as valid.
                  if (valid == 1000L || valid == 9999L) {
                    Logger.log("CAP End-to-end certificate valid: " + valid.toString());
                    break;
                  } else {
                    // On the last attempt, any other code is forced to 2010. For example, three
                    // replies of 2001 end as 2010 on the third. An exception on the last attempt
                    // skips this step.
                    if (retryCount == 1 && valid != 2010L) {
                      Logger.log("CAP Unable to validate end-to-end certificate, treat as if it is invalid");
                      valid = 2010L;
                    }
                  }
                  // 2010 acts only on approved or preapproved networks: the connected BSSID is
                  // blacklisted for the invalid-certificate delay if not already listed, and event
                  // 18010 is sent with detail 30. It does not break, so any remaining attempts
                  // still run.
                  if (valid == 2010L) {
                    if (checker.appContext.getApprovals().getCurrent() == null && !checker.appContext.getApprovalSettings().isPreapproved()) {
                      Logger.log("CAP Invalid end-to-end certificate, and not preapproved, so do nothing");
                    } else {
                      if (!checker.appContext.getBlacklist().has(checker.appContext.getWifi().getConnectedBssid(), checker.appContext.getWifi().getConnectedSsid(), 0.0, 0.0)) {
                        Logger.log("CAP Invalid end-to-end certificate, possible man in the middle, so disassociate and temporarily blacklist it for " + FormatUtil.formatTimeSpan(checker.appContext.getTimeouts().getInvalidSslCertStrikes()));
                        checker.appContext.getBlacklistStore().add(checker.appContext.getWifi().getConnectedBssid(), checker.appContext.getWifi().getConnectedSsid(), 0.0, 0.0, Clock.getCurrentTime() + checker.appContext.getTimeouts().getInvalidSslCertStrikes(), false, 9);
                      } else {
                        Logger.log("CAP Invalid end-to-end certificate, possible man in the middle, so disassociate");
                      }
                      checker.appContext.getController().sendEvent(18010, 30L);
                    }
                  }
                } catch (Exception e) {
                  Logger.logException(e);
                }
                retryCount--;
                if (retryCount > 0) {
                  sleep(checker.twentySecondMs);
                }
              }
              checker.appContext.getController().onCertificateCheckFinished();
              // Pauses for a minute before the first monitoring pass, if still associated.
              if (checker.appContext.getWifi().isAssociated()) {
                sleep(checker.oneMinuteMs);
              }
            } else {
              // This branch means detection ended without access, so listeners are told there is
              // no internet.
              checker.appContext.getListenerDispatcher();
              ListenerDispatcher.notifyNoInternet(false);
            }
            // True while this loop holds a wake lock, so that it is released either at the end of
            // a pass or after the loop exits.
            Boolean manualHoldOn = false;
            // Counts one-minute passes skipped while the screen has been off for 120000 ms or
            // more. Reaching fiveCount forces a check even with the screen off.
            Long skippedCount = 0L;
            while (checker.appContext.getWifi().isAssociated()) {
              try {
                // A newer thread has registered with the manager, so this one returns. The finally
                // block then leaves the manager's registration alone because the ids differ.
                if (checker.checkThreadId != getId()) {
                  Logger.log("Captive replaced");
                  return;
                }
              } catch (Throwable throwable) {
                // do nothing
              }
              // Every pass, whether checked or skipped, waits this long at the end.
              Long captiveWaitDelayMs = checker.oneMinuteMs;
              // Checks when not suspended, connected, enabled and running, and the screen is on,
              // was turned off less than 120000 ms ago, or enough passes were skipped. For
              // example, if fiveCount were 5, the sixth pass after the screen went off would
              // check.
              if (!BxService.isWorkSuspended() && checker.appContext.getWifi().isConnected() && ((checker.appContext.getDeviceState().isScreenOn()) || (!checker.appContext.getDeviceState().isScreenOffFor(120000L)) || (skippedCount >= checker.fiveCount)) && checker.isCheckEnabled() && checker.appContext.getFeatures().getBoolean(146) && !checker.appContext.getServiceState().isStopped()) {
                // An idle device skips the check without resetting or raising skippedCount, so the
                // forced check stays pending until the device leaves idle.
                if (!checker.appContext.getDeviceState().isIdle()) {
                  skippedCount = 0L;
                  Logger.log("CAP Captive portal periodic check to see if access has expired (also acts as an internet check)");
                  Boolean walledGarden = checker.appContext.getProbe().isWalledGarden();
                  // Overridden because wifi already reports internet access, so a walled-garden
                  // result is not acted on.
                  if (walledGarden && checker.appContext.getWifi().hasInternetAccess()) {
                    Logger.log("CAP Walled garden detected ongoing, but wifi has internet access, so app must be idle");
                    walledGarden = false;
                  }
                  if (walledGarden) {
                    // Records whether a portal was already known before this recheck, so that a
                    // portal appearing only now can be told apart.
                    Boolean previousNeedsLogin = checker.hasCaptiveBssid();
                    checker.performCaptiveCheck(false);
                    // Tries an automatic sign-in only for a network accepted by isCaptiveNetwork
                    // that is not blacklisted.
                    if (checker.hasCaptiveBssid() && checker.isCaptiveNetwork(checker.appContext.getWifi().getConnectedSsid())) {
                      if (!checker.appContext.getBlacklist().has(checker.appContext.getWifi().getConnectedBssid(), checker.appContext.getWifi().getConnectedSsid(), 0.0, 0.0)) {
                        checker.performCaptiveCheck(true);
                      }
                    }
                    if (!BxService.isWorkSuspended() && checker.appContext.getWifi().isConnected()) {
                      manualHoldOn = false;
                      // After 1200000 ms with the screen off, holds a wake lock through the
                      // follow-up steps when a portal has just appeared or access is missing.
                      if (checker.appContext.getDeviceState().isScreenOffFor(1200000L) && ((checker.hasCaptiveBssid() && !previousNeedsLogin) || (!checker.needsLogin))) {
                        manualHoldOn = true;
                        LockManager.acquireWakeLock();
                      }
                      if (!checker.hasCaptiveBssid()) {
                        // Only preapproved or managed networks get two further checks and then a
                        // ping fallback. Each further check runs only if needsLogin is still
                        // false.
                        if ((checker.appContext.getApprovalSettings().isPreapproved()) || (checker.appContext.getApprovalSettings().isManaged())) {
                          if (!checker.needsLogin) {
                            checker.performCaptiveCheck(false);
                          }
                          if (!checker.needsLogin) {
                            checker.performCaptiveCheck(false);
                          }
                          if (!checker.needsLogin) {
                            Logger.log("CAP Captive check failed to reach the internet after three attempts, response: " + checker.walledGardenPage);
                            timeoutMs = Clock.getCurrentTime();
                            // Pings for up to fiftySecondMs, sleeping fiveSecondsMs2 before each
                            // try, with a second host as fallback. Any positive ping time sets
                            // needsLogin and stops the loop.
                            while (timeoutMs > Clock.getCurrentTime() - checker.fiftySecondMs) {
                              sleep(checker.fiveSecondsMs2);
                              Integer p = checker.appContext.getProbe().getPingForHost("www.google.com");
                              if (p <= 0) {
                                p = checker.appContext.getProbe().getPingForHost("www.ping-target.example");
                              }
                              if (p > 0) {
                                Logger.log("CAP Captive ping reached the internet with a ping of " + p.toString() + "ms");
                                checker.needsLogin = true;
                                break;
                              }
                              Logger.log("CAP Captive ping failed to reach the internet");
                            }
                          }
                        }
                        if (checker.needsLogin) {
                          checker.appContext.getController().onInternetReached();
                        }
                      }
                      // No portal and no access after the fallbacks, so listeners are told there
                      // is no internet.
                      if (!checker.hasCaptiveBssid() && !checker.needsLogin) {
                        checker.appContext.getListenerDispatcher();
                        ListenerDispatcher.notifyNoInternet(false);
                      } else if (checker.hasCaptiveBssid() && !previousNeedsLogin) {
                        if (checker.appContext.getDeviceState().isScreenOn()) {
                          // With the screen on, leaves this loop with retry set, so the outer loop
                          // reruns the whole bind, detect and prompt sequence for the user.
                          retry = true;
                          break;
                        }
                        // Same blacklisting as for an unaddressed portal. Here the event detail is
                        // always 9, and the not-approved branch sends no event. The network is
                        // always left afterwards.
                        Long delayMedium = checker.appContext.getTimeouts().getCaptiveBssidStrikes();
                        Long delayLong = checker.appContext.getTimeouts().getCaptiveSsidStrikes();
                        if (checker.appContext.getCellular().getSignal() > 0) {
                          if (checker.appContext.getApprovals().getCurrent() != null || checker.appContext.getApprovalSettings().isPreapproved()) {
                            if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
                              Logger.log("CAP Captive portal has expired, so disassociate and temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
                              if (!delayMedium.equals(delayLong)) {
                                checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
                              }
                              checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
                            } else {
                              Logger.log("CAP Captive portal has expired, so disassociate");
                            }
                            checker.appContext.getController().setState(2);
                            checker.appContext.getController().sendEvent(18010, 9L);
                          } else {
                            if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
                              Logger.log("CAP Captive portal has expired, and not preapproved, so temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
                              if (!delayMedium.equals(delayLong)) {
                                checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
                              }
                              checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
                            } else {
                              Logger.log("CAP Captive portal has expired, and not preapproved, so do nothing");
                            }
                          }
                        } else if (!checker.appContext.getBlacklist().has(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0)) {
                          Logger.log("CAP Captive portal has expired, and no cell signal, so temporarily blacklist it for " + FormatUtil.formatTimeSpan(delayMedium));
                          if (!delayMedium.equals(delayLong)) {
                            checker.appContext.getBlacklistStore().add(checker.getCaptiveBssid(), checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayMedium, false, 5);
                          }
                          checker.appContext.getBlacklistStore().add("", checker.getCaptiveSsid(), 0.0, 0.0, Clock.getCurrentTime() + delayLong, false, 5);
                        } else {
                          Logger.log("CAP Captive portal has expired, and no cell signal, so do nothing");
                        }
                        checker.leaveNetwork();
                        // Ends monitoring after leaving the network. Any wake lock taken in this
                        // pass is released just after the loop.
                        break;
                      }
                      if (manualHoldOn) {
                        LockManager.releaseWakeLock();
                      }
                    }
                  } else {
                    // No walled garden means access works. The SSID is recorded once if a portal
                    // was met, and onInternetReached fires only on the first pass that finds
                    // access.
                    if (captiveLoginAttempted && !saveAttempt) {
                      checker.appContext.getSignInHistory().addSsid(checker.appContext.getWifi().getConnectedSsid());
                      saveAttempt = true;
                    }
                    if (!checker.needsLogin) {
                      Logger.log("CAP Walled garden ongoing: " + walledGarden.toString());
                      checker.appContext.getController().onInternetReached();
                    }
                    checker.needsLogin = true;
                    checker.setCaptiveChecked(true);
                  }
                } else {
                  Logger.log("CAP Delay captive portal periodic check because device is idle");
                }
              } else {
                // A skipped pass counts toward the fiveCount limit that forces a check even with
                // the screen off.
                skippedCount++;
                Logger.log("CAP Delay captive portal periodic check (" + skippedCount.toString() + ")");
              }
              // Sent on every pass, whether or not a check ran.
              ListenerDispatcher.notifyCaptiveCheck();
              sleep(captiveWaitDelayMs);
            }
            // Releases a wake lock left held when the loop ended through a break or because the
            // association dropped.
            if (manualHoldOn) {
              LockManager.releaseWakeLock();
            }
          }
        }
      }
    } catch (InterruptedException e) {
      // do nothing
    } catch (Throwable throwable) {
      // Any other failure is logged and cleanup still runs. Nothing here restarts the thread.
      Logger.logException(throwable);
    } finally {
      try {
        // The captive URL is cleared only when the association is gone; if still associated, it is
        // kept.
        if (!checker.appContext.getWifi().isAssociated()) {
          checker.setCaptiveUrl("");
        }
        // Clears the manager's registration only if it still names this thread, so that a
        // replacement thread's registration is not wiped.
        if (checker.checkThreadId == getId()) {
          checker.checkThread = null;
          checker.checkThreadId = 0L;
        }
      } catch (Throwable throwable) {
        Logger.logException(throwable);
      }
      Logger.log("CAP End captive check thread");
      Logger.clearThreadName();
    }
  }
}
