package com.ralrivo.simplemobilewifi2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class Logger {
    // Library log: lines go to android.util.Log and into the log text that sendLog reports.
    // The many names below are the names the recovered callers use for the same few operations.

    private static final String TAG = "BxLog";
    private static final Integer MAX_LOG_TEXT = 100000;
    private static final String NO_STACK = "[NO_STACK]";

    private static StringBuilder logText = new StringBuilder();
    private static HashMap threadNames = new HashMap();
    private static HashMap heldLines = new HashMap();
    private static HashMap holdTimeouts = new HashMap();

    private Logger() {
    }

    // log lines

    public static void log(String message) { writeLine(message, Log.INFO, true); }
    public static void info(String message) { writeLine(message, Log.INFO, true); }
    public static void logInfo(String message) { writeLine(message, Log.INFO, true); }
    public static void logMessage(String message) { writeLine(message, Log.INFO, true); }
    public static void debug(String message) { writeLine(message, Log.DEBUG, true); }
    public static void logDebug(String message) { writeLine(message, Log.DEBUG, true); }

    // exceptions; report = keep it in the log text that goes to the server

    public static void log(Throwable t) { logException("", t, true); }
    public static void log(Throwable t, Boolean report) { logException("", t, report); }
    public static void error(Throwable t) { logException("", t, true); }
    public static void error(Throwable t, Boolean report) { logException("", t, report); }
    public static void logError(Throwable t) { logException("", t, true); }
    public static void logError(Throwable t, Boolean report) { logException("", t, report); }
    public static void logError(String context, Throwable t) { logException(context, t, true); }
    public static void logThrowable(Throwable t) { logException("", t, true); }
    public static void logThrowable(Throwable t, Boolean report) { logException("", t, report); }
    public static void reportException(Throwable t, Boolean report) { logException("", t, report); }
    public static void logException(Throwable t) { logException("", t, true); }
    public static void logException(Throwable t, Boolean report) { logException("", t, report); }
    public static void logException(String context, Throwable t) { logException(context, t, true); }

    public static void logException(String context, Throwable t, Boolean report) {
        try {
            String text = String.valueOf(t);
            if (text.endsWith(NO_STACK)) {
                // the message already holds the stacks (lock issues)
                text = text.substring(0, text.length() - NO_STACK.length());
            } else {
                text = FormatUtil.stackTraceOf(t);
            }
            writeLine("EXCEPTION " + (context.length() > 0 ? context + " " : "") + text, Log.ERROR, report);
        } catch (Throwable ignored) {
        }
    }

    // values made safe to write into the log (addresses, positions, identifiers, secrets)

    public static String redact(String value) { return protect(value); }
    public static String mask(String value) { return protect(value); }
    public static String formatLabel(String value) { return protect(value); }
    public static String sanitize(String value) { return protect(value); }
    public static String describe(Object value) { return protect(String.valueOf(value)); }
    public static String highlight(String value) { return protect(value); }
    public static String formatPoint(String value) { return protect(value); }
    public static String formatValue(String value) { return protect(value); }
    public static String formatBssid(String value) { return protect(value); }
    public static String abbreviate(String value) { return protect(value); }
    public static String formatForLog(String value) { return protect(value); }
    public static String maskSecret(String value) { return protect(value); }

    private static String protect(String value) {
        // encrypted with the library key, so the log can be read only where the key is known
        try {
            if (value == null || value.length() == 0) return "" + value;
            return "{" + Crypto.encrypt(value) + "}";
        } catch (Throwable t) {
            return "{?}";
        }
    }

    // thread names shown in each line

    public static void setThreadTag(String name) { setThreadName(name); }
    public static void setTag(String name) { setThreadName(name); }
    public static void trace(String name) { setThreadName(name); }
    public static void startThread(String name) { setThreadName(name); }
    public static void beginThread(String name) { setThreadName(name); }
    public static void logStart(String name) { setThreadName(name); }
    public static void startSection(String name) { setThreadName(name); }
    public static void enterTask(String name) { setThreadName(name); }

    public static void endThread() { clearThreadName(); }
    public static void logEnd() { clearThreadName(); }
    public static void endSection() { clearThreadName(); }
    public static void exitTask() { clearThreadName(); }

    public static void setThreadName(String name) {
        try {
            LockManager.acquire(LockKind.LOG_THREADS);
            try {
                threadNames.put(Thread.currentThread().getId(), name);
            } finally {
                LockManager.release(LockKind.LOG_THREADS);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void clearThreadName() {
        try {
            LockManager.acquire(LockKind.LOG_THREADS);
            try {
                threadNames.remove(Thread.currentThread().getId());
            } finally {
                LockManager.release(LockKind.LOG_THREADS);
            }
        } catch (Throwable ignored) {
        }
    }

    // holding back the lines of a thread: lines wait until the timeout has passed, flush() or setTimeout(0L)

    public static void setTimeout(Long timeoutMs) {
        if (timeoutMs > 0L) {
            LockManager.acquire(LockKind.LOG_WRITE);
            try {
                holdTimeouts.put(Thread.currentThread().getId(), Clock.getCurrentTime() + timeoutMs);
            } finally {
                LockManager.release(LockKind.LOG_WRITE);
            }
        } else {
            flush();
        }
    }

    public static void flush() {
        try {
            LockManager.acquire(LockKind.LOG_WRITE);
            try {
                Long id = Thread.currentThread().getId();
                holdTimeouts.remove(id);
                ArrayList lines = (ArrayList) heldLines.remove(id);
                if (lines != null) {
                    for (Object line : lines) {
                        Object[] entry = (Object[]) line;
                        emit((String) entry[0], (Integer) entry[1], (Boolean) entry[2]);
                    }
                }
            } finally {
                LockManager.release(LockKind.LOG_WRITE);
            }
        } catch (Throwable ignored) {
        }
    }

    // log text read by the send-log and developer jobs

    public static String getLogText() {
        try {
            LockManager.acquire(LockKind.LOG_WRITE);
            try {
                return logText.toString();
            } finally {
                LockManager.release(LockKind.LOG_WRITE);
            }
        } catch (Throwable t) {
            return "";
        }
    }

    private static void writeLine(String message, Integer priority, Boolean keep) {
        try {
            Long id = Thread.currentThread().getId();
            String name;
            LockManager.acquire(LockKind.LOG_THREADS);
            try {
                name = (String) threadNames.get(id);
            } finally {
                LockManager.release(LockKind.LOG_THREADS);
            }
            LockManager.acquire(LockKind.LOG_WRITE);
            try {
                String line = FormatUtil.formatClock(Clock.getCurrentTime()) + " " + (name != null ? name : Thread.currentThread().getName()) + " " + message;
                Long holdUntil = (Long) holdTimeouts.get(id);
                if (holdUntil != null && holdUntil > Clock.getCurrentTime()) {
                    ArrayList lines = (ArrayList) heldLines.get(id);
                    if (lines == null) {
                        lines = new ArrayList();
                        heldLines.put(id, lines);
                    }
                    lines.add(new Object[]{line, priority, keep});
                    return;
                }
                if (holdUntil != null) flush();
                emit(line, priority, keep);
            } finally {
                LockManager.release(LockKind.LOG_WRITE);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void emit(String line, Integer priority, Boolean keep) {
        Log.println(priority, TAG, line);
        if (keep) {
            logText.append(line).append('\n');
            if (logText.length() > MAX_LOG_TEXT) {
                logText.delete(0, logText.length() - MAX_LOG_TEXT);
            }
        }
    }
}
