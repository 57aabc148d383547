package com.ralrivo.simplemobilewifi2;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

// vpn service that tunnels the device's packets to a server ("host:port") over udp
public class TunnelVpnService extends VpnService implements Runnable {
    private static String sessionName = "VPN Service";
    private static String server = "";

    private Thread thread = null;
    private ParcelFileDescriptor tunnel = null;

    // name shown for the vpn session
    public static void setSessionName(String name) {
        sessionName = name;
    }

    // tunnel server as host:port
    public static void setServer(String address) {
        server = address;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this, "TunnelVpn");
            this.thread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }
        Logger.log("VPN service stopped");
    }

    @Override
    public void run() {
        DatagramChannel channel = null;
        try {
            Logger.setThreadTag("Vpn");
            Integer offset = server.lastIndexOf(":");
            InetSocketAddress address = new InetSocketAddress(server.substring(0, offset).trim(), Integer.parseInt(server.substring(offset + 1).trim()));

            // the tunnel's own socket must bypass the vpn
            channel = DatagramChannel.open();
            if (!protect(channel.socket())) {
                throw new IllegalStateException("Cannot protect the tunnel");
            }
            channel.connect(address);
            // a TLS handshake opens the connection before any packet goes through it
            if (!new SslClient("TLS", address.getHostName(), address.getPort(), channel).handshake()) {
                throw new IllegalStateException("Cannot open the tunnel");
            }
            channel.configureBlocking(false);

            this.tunnel = new Builder().setSession(sessionName).addAddress("10.0.0.2", 32).addRoute("0.0.0.0", 0).establish();
            Logger.log("VPN service started: " + sessionName + " " + Logger.formatValue(server));
            FileInputStream in = new FileInputStream(this.tunnel.getFileDescriptor());
            FileOutputStream out = new FileOutputStream(this.tunnel.getFileDescriptor());
            ByteBuffer packet = ByteBuffer.allocate(32767);

            // forward packets both ways until stopped
            while (!Thread.interrupted()) {
                Boolean idle = true;
                int length = in.read(packet.array());
                if (length > 0) {
                    packet.limit(length);
                    channel.write(packet);
                    packet.clear();
                    idle = false;
                }
                length = channel.read(packet);
                if (length > 0) {
                    out.write(packet.array(), 0, length);
                    packet.clear();
                    idle = false;
                }
                if (idle) {
                    Thread.sleep(100);
                }
            }
        }
        catch (InterruptedException ex) {
        }
        catch (Exception ex) {
            Logger.logError(ex);
        }
        finally {
            try {
                if (channel != null) channel.close();
                if (this.tunnel != null) this.tunnel.close();
            }
            catch (Exception ex) {
            }
            this.tunnel = null;
        }
    }
}
