package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logTextKeepsLinesWithThreadNameAndReportedExceptions() {
        Logger.setThreadTag("WorkT");
        Logger.log("line-a1");
        Logger.endThread();
        Logger.logError(new IllegalStateException("reported-a2"));
        Logger.logError(new IllegalStateException("private-a3"), false);
        Logger.logError(new Exception("Deadlock\nstacks-a4[NO_STACK]"), true);

        String text = Logger.getLogText();
        assertTrue(text.contains("WorkT line-a1"));
        assertTrue(text.contains("EXCEPTION java.lang.IllegalStateException: reported-a2"));
        assertTrue(text.contains("at com.ralrivo.simplemobilewifi2.LoggerTest"));
        assertFalse(text.contains("private-a3"));
        assertTrue(text.contains("stacks-a4\n"));
        assertFalse(text.contains("[NO_STACK]"));
    }

    @Test
    public void timeoutHoldsLinesBackUntilCleared() {
        Logger.setTimeout(10000L);
        Logger.log("held-b1");
        assertFalse(Logger.getLogText().contains("held-b1"));
        Logger.setTimeout(0L);
        assertTrue(Logger.getLogText().contains("held-b1"));
    }

    @Test
    public void protectedValuesAreEncryptedForTheLog() throws Exception {
        String shown = Logger.redact("00:11:22:33:44:55");
        assertFalse(shown.contains("00:11"));
        assertEquals("00:11:22:33:44:55", Crypto.decrypt(shown.substring(1, shown.length() - 1)));
    }
}
