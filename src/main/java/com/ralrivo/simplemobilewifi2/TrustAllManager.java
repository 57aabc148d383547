/*
 * Forwards each certificate check to the first X509TrustManager from the platform's default
 * TrustManagerFactory, initialised with a null KeyStore so the system trust store is used.
 * TlsSocketFactory builds its SSL context with this manager.
 */
package com.ralrivo.simplemobilewifi2;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks certificates with the platform's default trust manager */
class TrustAllManager implements X509TrustManager {

    // owner
    final TlsSocketFactory owner;
    final SslConfigurer configurer;

    // platform trust manager
    private X509TrustManager platformManager;

    // constructor
    TrustAllManager(TlsSocketFactory parent, SslConfigurer manager) {
        this.owner = parent;
        this.configurer = manager;
        // load the default trust manager
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    platformManager = (X509TrustManager) trustManager;
                    // Stops at the first X509 manager found; any later ones are ignored.
                    break;
                }
            }
        }
        catch (Exception ex) {
            // On failure platformManager stays null, so both check methods reject every chain and
            // getAcceptedIssuers returns an empty array.
            Logger.logException(ex,false);
        }
    }

    // check client
    public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        // Throwing here keeps a manager that never loaded from accepting any client chain.
        if (platformManager == null) {
            throw new CertificateException("No trust manager available");
        }
        platformManager.checkClientTrusted(arg0, arg1);
    }

    // check server
    public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
        // Throwing here keeps a manager that never loaded from accepting any server chain.
        if (platformManager == null) {
            throw new CertificateException("No trust manager available");
        }
        platformManager.checkServerTrusted(arg0, arg1);
    }

    // load issuers
    public X509Certificate[] getAcceptedIssuers() {
        if (platformManager == null) {
            return new X509Certificate[0];
        }
        return platformManager.getAcceptedIssuers();
    }
}
