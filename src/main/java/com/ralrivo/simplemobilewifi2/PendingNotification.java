package com.ralrivo.simplemobilewifi2;

public class PendingNotification {
    final Notifier notifier;

    Integer type;
    String message;
    Integer level;
    Long time;

    public PendingNotification(Notifier notifier) {
        this.notifier = notifier;
        this.type = Integer.MAX_VALUE;
        this.message = "";
        this.level = 0;
        this.time = 0L;
    }
}
