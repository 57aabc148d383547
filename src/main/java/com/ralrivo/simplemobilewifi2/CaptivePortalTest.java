package com.ralrivo.simplemobilewifi2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class is used to run a captive portal check (e.g., confirm Internet access)
 */
public class CaptivePortalTest extends QualityCheck
{

    // Connectivity test URL
    private static String connectivityUrl = "http://clients3.google.com/generate_204";

    // Connectivity test timeout
    private static int connectivityTimeoutMs = 10000;

    // Class constructor (default)
    public CaptivePortalTest(AppManager app) {
        super(app);
    }

    /**
     * Runs the check.
     * @return Check result code
     */
    @Override
    public Boolean runCheck()
    {

        probeConnectivity();

        return true;

    }

    /**
     * Runs the periodic check.
     * @return Check result code
     */
    @Override
    public  Boolean runRetryCheck(Boolean resume)
    {

        return true;

    }

    /**
     * Probes for connectivity.
     * @return True if Internet access appears to be blocked (walled garden)
     */
    public Boolean probeConnectivity()
    {

        Boolean walledGarden;
        HttpURLConnection connection = null;
        URL nextUrl = null;

        try {

            // Connect to specific Google HTTP URL to determine if Internet access is available
            nextUrl = new URL(connectivityUrl);
            connection = (HttpURLConnection) nextUrl.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(connectivityTimeoutMs);
            connection.setReadTimeout(connectivityTimeoutMs);
            connection.setUseCaches(false);

            // Provide an input stream to trigger the connection request
            connection.getInputStream();

            // Test for 204, since some portals redirect with no content
            Boolean internet = connection.getResponseCode() == 204;

            app.getCacheStore().setAllowSend(internet);

            // Notify the listener(s)
            app.getListenerDispatcher().notifyWalledGarden(!internet);

            walledGarden = !internet;

        }

        catch (SocketTimeoutException ste) {

            Logger.log("HTTP Walled garden (STO): " + ste.toString());
            walledGarden = true;

        }

        catch (FileNotFoundException ste) {

            Logger.log("HTTP Walled garden (FNF): " + ste.toString());
            walledGarden = true;

        }

        catch (UnknownHostException ste) {

            Logger.log("HTTP Walled garden (UNK): " + ste.toString());
            walledGarden = true;

        }

        catch (MalformedURLException ste) {

            Logger.log("HTTP Walled garden (URL): " + ste.toString());
            walledGarden = true;

        }

        catch (SSLHandshakeException ste) {

            Logger.log("HTTP Walled garden (SHS): " + ste.toString());
            walledGarden = true;

        }

        catch (IOException ste) {

            Logger.log("HTTP Walled garden (IO): " + ste.toString());

            // Check if need to switch to https
            if (ste.toString().contains("java.io.IOException: Cleartext HTTP traffic") && connectivityUrl.startsWith("http://")) {

                Logger.log("HTTP Switching to https for walled garden");
                connectivityUrl = connectivityUrl.replace("http://", "https://");
                walledGarden = probeConnectivity();

            }
            else {
                walledGarden = true;
            }

        }

        catch (Exception ste) {

            Logger.log("HTTP Walled garden: " + ste.toString());
            walledGarden = false;

        }

        finally {

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }

        }

        return walledGarden;

    }

}
