package com.ralrivo.simplemobilewifi2;

import java.net.HttpURLConnection;

/** Holds an HTTP connection */
class ConnectionHolder {

    // owner
    final HttpPostClient owner;

    // constructor
    ConnectionHolder(HttpPostClient parent) {
        // set owner
        this.owner = parent;

        // set fields
        this.connection = null;
        this.timeoutMs = 0;
    }

    // fields
    HttpURLConnection connection;
    /**
     * Milliseconds the timeout task sleeps before disconnecting; zero makes it disconnect almost
     * at once.
     */
    Integer timeoutMs;
}
