package com.ralrivo.simplemobilewifi2;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/** Configures HTTPS connections to use the TLS socket factory */

public class SslConfigurer {
 
    // private fields
    private SSLContext sslContext = null;

    /**
     * Plain HTTP connections are left untouched; each HTTPS one gets a new socket factory and
     * verifier, and any failure is only logged.
     */
    public void configureSsl(HttpURLConnection connection) {
        try {
            // configure https connections only
            if (connection instanceof HttpsURLConnection) {

                // set socket factory and host name verifier

                HttpsURLConnection conn = (HttpsURLConnection) connection;
                conn.setSSLSocketFactory(new TlsSocketFactory(this));
                conn.setHostnameVerifier(new AllowAllHostnameVerifier(this));
            }
        }
        catch (Exception ex) {
            // log errors
            Logger.logException(ex);
        }
    }
}
