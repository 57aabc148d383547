/*
 * Wraps a TLS socket factory whose context checks certificates through TrustAllManager, forwarding
 * each create and cipher-suite call to it and passing each new socket through enableTls. On API
 * levels from Jelly Bean up to but not including Lollipop, enableTls turns on TLSv1, 1.1 and 1.2
 * for SSL sockets; on other levels sockets come back unchanged. SslConfigurer makes a new one for
 * each HTTPS connection it configures.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/** Customizes the socket factory to enable TLS 1.1 and 1.2 on Android 4.1 to 4.4 */
class TlsSocketFactory extends SSLSocketFactory {
    // owner
    final SslConfigurer owner;

    private SSLSocketFactory delegate;

    public TlsSocketFactory(SslConfigurer parent)
    {
        this.owner = parent;
        try {
            final SSLContext context = SSLContext.getInstance("TLS");  
            // Null key managers and a null random source leave those parts to the provider
            // defaults; only the trust step is replaced.
            context.init(null, new X509TrustManager[]{new TrustAllManager(this, parent)}, null);  
            delegate = context.getSocketFactory();
        }
        catch (Throwable ex) {
            // If setup fails, delegate stays null and every later call on this factory throws
            // NullPointerException.
            Logger.logException(ex,false);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }  
    
    @Override
     public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        return enableTls(delegate.createSocket(socket, s, i, b));
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTls(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
        return enableTls(delegate.createSocket(s, i, inetAddress, i2));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return enableTls(delegate.createSocket(inetAddress, i, inetAddress2, i2));
    }

    private Socket enableTls(Socket socket) {
        // Any error here is logged and the socket is still returned, so the connection goes on
        // with its default protocols.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (socket != null && (socket instanceof SSLSocket)) {
                    ((SSLSocket)socket).setEnabledProtocols(new String[] {
                            "TLSv1", "TLSv1.1", "TLSv1.2" });
                }
            }
        }
        catch (Throwable ex) {
            Logger.logException(ex,false);
        }
        return socket;
    }
}
