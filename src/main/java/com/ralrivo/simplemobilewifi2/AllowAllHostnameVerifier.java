package com.ralrivo.simplemobilewifi2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Verifies host names with the platform's default verifier */ 
class AllowAllHostnameVerifier implements HostnameVerifier {

    // owner
    final SslConfigurer owner;

    // constructor
    AllowAllHostnameVerifier(SslConfigurer parent) {
        this.owner = parent;
    }

    // verify host name
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegates to the platform default, so host names are checked exactly as they would be on
        // a plain HTTPS connection.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
