/*
 * Runs the system ping command against a host and parses its text output for the average
 * round-trip time, the packet loss and an estimated hop count. runCheck and runRetryCheck read a
 * ping count from AlarmScheduler settings, call pingHost, and copy the results into the last*
 * fields. They report them through ListenerDispatcher, returning false when no latency was
 * measured. pingHost resets latency, ttl and packetLoss on every call, so the getters reflect only
 * the most recent call. runPing starts the process and returns its output with a carriage return
 * after each line; pingHost then scans that text by fixed-width substrings.
 */
package com.ralrivo.simplemobilewifi2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class PingTester extends QualityCheck {
    /**
     * Set true when pingHost starts and cleared only on the path where parsing produced no
     * latency.
     */
    private Boolean pinging = false;
    /**
     * -1 means no latency was measured; otherwise it holds the average round-trip time from the
     * last pingHost call.
     */
    private Integer latency = -1;
    /**
     * Starts at 255 and is passed to ping as its -t value; after parsing it holds the estimated
     * hop count instead, or stays 255 if no ttl= field was found.
     */
    private Integer ttl = 255;
    private Integer packetLoss = 0;
    private String host = "";
    /**
     * When non-empty, this overrides getPingTarget in both checks.
     */
    private String targetHost = "";
    private Integer lastLatency = 0;
    private Integer lastTtl = 0;
    private Integer lastPacketLoss = 0;

    public PingTester(AppManager appManager) {
        super(appManager);
    }

    @Override
    public Boolean runCheck() {
        // A count of zero or less skips pinging, and the check then reports success without
        // updating the last* fields.
        Integer pingCount = this.app.getAlarmScheduler().getInt(Integer.valueOf(135));
        String hostToPing = this.targetHost.length() > 0 ? this.targetHost : getPingTarget();
        if (pingCount > 0) {
            pingHost(hostToPing, pingCount, false);
            this.lastLatency = getLatency();
            this.lastTtl = getTtl();
            this.lastPacketLoss = getPacketLoss();
            // pingTcp is false here, so no reachability fallback runs, and a -1 from parsing fails
            // the check.
            if (this.lastLatency < 0) {
                return false;
            }
            this.app.getListenerDispatcher();
            ListenerDispatcher.notifyPacketsMeasured(this.lastLatency, this.lastTtl, this.lastPacketLoss);
        }
        return true;
    }

    @Override
    public Boolean runRetryCheck(Boolean wifiConnected) {
        // Pings run only while the history tracker is active, using a separate count setting;
        // otherwise the method returns true without touching the last* fields.
        if (this.app.getHistoryTracker().isActive()) {
            Integer pingCount = this.app.getAlarmScheduler().getInt(Integer.valueOf(136));
            String hostToPing = this.targetHost.length() > 0 ? this.targetHost : getPingTarget();
            if (pingCount > 0) {
                pingHost(hostToPing, pingCount, false);
                this.lastLatency = getLatency();
                this.lastTtl = getTtl();
                this.lastPacketLoss = getPacketLoss();
                if (this.lastLatency < 0) {
                    return false;
                }
                this.app.getListenerDispatcher();
                ListenerDispatcher.notifyPacketsMeasured(this.lastLatency, this.lastTtl, this.lastPacketLoss);
            }
        }
        return true;
    }

    /**
     * An empty setting falls back to a fixed default host.
     */
    public String getPingTarget() {
        String configuredHost = this.app.getAlarmScheduler().getString(Integer.valueOf(129));
        if (configuredHost.length() == 0) {
            return "www.google.com";
        }
        return configuredHost;
    }

    /**
     * Unlike the two checks, this single-ping variant enables the reachability fallback when no
     * time can be parsed.
     */
    public Integer pingHost(String host) {
        return pingHost(host, 1, true);
    }

    public Integer pingHost(String host, int count, Boolean pingTcp) {
        String primaryTarget = "www.pingtarget.example";
        // Reset on every call so the getters never report a previous run's values.
        this.latency = -1;
        this.ttl = 255;
        this.packetLoss = 0;
        // An empty host keeps the fixed placeholder as the target.
        if (host.length() != 0) {
            primaryTarget = host;
        }
        try {
            this.pinging = true;
            Logger.log("Apply " + Integer.toString(count) + " pings to " + primaryTarget);
            String initialOutput = runPing(primaryTarget, this.ttl, count);
            String output = initialOutput;
            String target = primaryTarget;
            int indexOfTtlExceed = output.indexOf("Time to live exceeded");
            // An intermediate router reported the TTL expiry: ping that router instead
            if (indexOfTtlExceed >= 0) {
                // The search runs backwards from the message. If a '(' comes after the last "From
                // ", the text inside the parentheses is taken; otherwise the token after "From "
                // up to the next space. Either way that router is pinged again and its output
                // replaces the original.
                int indexOfFrom = output.lastIndexOf("From ", indexOfTtlExceed);
                int indexOfParen = output.lastIndexOf("(", indexOfTtlExceed);
                if (indexOfParen >= 0 && (indexOfFrom == -1 || indexOfParen > indexOfFrom)) {
                    String substringAfter = output.substring(indexOfParen + 1);
                    int indexOfClose = substringAfter.indexOf(")");
                    if (indexOfClose >= 0) {
                        target = substringAfter.substring(0, indexOfClose);
                        output = runPing(target, this.ttl, count);
                    }
                } else if (indexOfFrom >= 0) {
                    String substringAfter = output.substring(indexOfFrom + "From ".length());
                    int indexOfSpace = substringAfter.indexOf(" ");
                    if (indexOfSpace >= 0) {
                        target = substringAfter.substring(0, indexOfSpace);
                        output = runPing(target, this.ttl, count);
                    }
                }
            }
            // Records the address whose output is actually parsed, which may be the reporting
            // router.
            this.host = target;
            this.latency = 0;
            int matched = 0;
            int index = 0;
            // Reads up to count "time=" entries, taking five characters after each. "time=23.4 ms"
            // gives "23.4 ", and the dot at 2 yields 23. "time=7 ms" has no dot, so the space at 1
            // yields 7. Fractions are dropped.
            for (int i = 0; i < count; i++) {
                // Moving one character forward makes the next search begin past the previous
                // match.
                index++;
                index = output.indexOf("time=", index);
                if (index < 0) {
                    break;
                }
                String timeField = output.substring(index + "time=".length(), index + "time=".length() + "XXX.Y".length());
                int timeEnd = timeField.indexOf(".");
                if (timeEnd < 0 || timeEnd > 4) {
                    timeEnd = timeField.indexOf(" ");
                }
                // Only 1 to 3 digit values are accepted, so times of 1000 ms or more are skipped;
                // a value that fails to parse is ignored and not counted.
                if (timeEnd >= 0 && timeEnd <= 4) {
                    String timeDigits = timeField.substring(0, timeEnd);
                    if (timeDigits.length() > 0 && timeDigits.length() < 4) {
                        try {
                            this.latency += Integer.parseInt(timeDigits);
                            matched++;
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Integer average: 23+25+30 = 78 over 3 matches gives 26. A single match keeps its
            // value, and no match restores -1.
            if (matched > 1) {
                this.latency = Integer.valueOf(this.latency.intValue() / matched);
            } else if (matched == 0) {
                this.latency = -1;
            }
            // "3 received, 0% packet loss" gives the field "0% pa" and a loss of 0; without this
            // summary, packetLoss stays 0.
            int indexOfReceived = output.indexOf("received, ");
            if (indexOfReceived >= 0) {
                int lossStart = indexOfReceived + "received, ".length();
                String lossField = output.substring(lossStart, lossStart + "XXX.Y".length());
                int lossEnd = lossField.indexOf("%");
                if (lossEnd < 0 || lossEnd > 4) {
                    lossEnd = lossField.indexOf(" ");
                }
                if (lossEnd >= 0 && lossEnd <= 4) {
                    String lossDigits = lossField.substring(0, lossEnd);
                    if (lossDigits.length() > 0 && lossDigits.length() < 4) {
                        this.packetLoss = Integer.parseInt(lossDigits);
                    }
                }
            }
            // Only the first ttl= reply is read.
            int indexOfTtl = output.indexOf("ttl=");
            if (indexOfTtl >= 0) {
                int ttlStart = indexOfTtl + "ttl=".length();
                String ttlField = output.substring(ttlStart, ttlStart + "XXX.Y".length());
                int ttlEnd = ttlField.indexOf(".");
                if (ttlEnd < 0 || ttlEnd > 4) {
                    ttlEnd = ttlField.indexOf(" ");
                }
                if (ttlEnd >= 0 && ttlEnd <= 4) {
                    String ttlDigits = ttlField.substring(0, ttlEnd);
                    if (ttlDigits.length() > 0 && ttlDigits.length() < 4) {
                        Integer ttlValue = Integer.valueOf(Integer.parseInt(ttlDigits));
                        // Estimate the hop count from the common initial TTL values 64, 128 and 256
                        int hops;
                        // A ttl of 57 gives 63-57+2 = 8 hops, 117 gives 12, and 250 gives 7; the
                        // estimate replaces the 255 start value only when smaller.
                        if (ttlValue.intValue() <= 63) {
                            hops = 63 - ttlValue.intValue() + 2;
                        } else if (ttlValue.intValue() <= 127) {
                            hops = 127 - ttlValue.intValue() + 2;
                        } else {
                            hops = 255 - ttlValue.intValue() + 2;
                        }
                        if (this.ttl.intValue() > hops) {
                            this.ttl = Integer.valueOf(hops);
                        }
                    }
                }
            }
            if (this.latency.intValue() == -1) {
                // The full ping output is logged so failed parses can be inspected.
                Logger.log("Ping failed: ICMP " + this.ttl.toString() + " hops " + this.latency.toString() + " ms\n" + output);
            }
        } catch (Exception e) {
            // Any exception from running or parsing lands here, leaving the fields as far as they
            // had been set.
            Logger.log("Ping failed: " + e.toString());
        }
        try {
            // When no time was parsed, host reverts to the requested target. If pingTcp is set,
            // InetAddress.isReachable is tried with a hop limit of 255 and a 500 ms timeout. On
            // success latency becomes the elapsed Clock time; otherwise it stays -1.
            if (this.latency.intValue() == -1) {
                this.host = primaryTarget;
                this.pinging = false;
                if (pingTcp) {
                    InetAddress address = InetAddress.getByName(primaryTarget);
                    Long startTime = Clock.getCurrentTime();
                    if (address.isReachable(NetworkInterface.getByInetAddress(address), 255, 500)) {
                        int elapsed = (int) (Clock.getCurrentTime() - startTime);
                        this.latency = Integer.valueOf(elapsed);
                        Logger.log("Ping TCP: " + this.latency.toString() + " ms");
                    } else {
                        Logger.log("Ping TCP address not reachable: " + address);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Ping TCP failed: " + e.toString());
        }
        return this.latency;
    }

    public Integer getLatency() {
        return this.latency;
    }

    public Integer getTtl() {
        return this.ttl;
    }

    public Integer getPacketLoss() {
        return this.packetLoss;
    }

    /**
     * Returns an empty string for a host starting with '-', which ping would read as an option.
     * Otherwise it runs ping with the given hop limit, a 3-second reply wait, count packets at
     * 0.2-second intervals, and verbose output.
     */
    private String runPing(String host, int ttl, int count) {
        InputStream IN = null;
        InputStreamReader REDR = null;
        BufferedReader READ = null;
        String result = "";
        try {
            if (host.startsWith("-")) {
                return result;
            }
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-t", Integer.toString(ttl), "-W", "3", "-c", Integer.toString(count), "-i", "0.2", "-v", host});
            // Waits for ping to exit, so its output is read in one pass after completion.
            process.waitFor();
            IN = process.getInputStream();
            REDR = new InputStreamReader(IN);
            READ = new BufferedReader(REDR);
            StringBuffer outputBuffer = new StringBuffer();
            while (true) {
                String line = READ.readLine();
                if (line == null) {
                    break;
                }
                outputBuffer.append(line);
                outputBuffer.append('\r');
            }
            result = outputBuffer.toString();
            // The readers are closed outermost first, and each close failure is ignored.
            if (READ != null) {
                try {
                    READ.close();
                } catch (Exception e) {
                }
            }
            if (REDR != null) {
                try {
                    REDR.close();
                } catch (Exception e) {
                }
            }
            if (IN != null) {
                try {
                    IN.close();
                } catch (Exception e) {
                }
            }
            return result;
        } catch (Throwable error) {
            // On failure the same three closes run before the error is handled.
            if (READ != null) {
                try {
                    READ.close();
                } catch (Exception e) {
                }
            }
            if (REDR != null) {
                try {
                    REDR.close();
                } catch (Exception e) {
                }
            }
            if (IN != null) {
                try {
                    IN.close();
                } catch (Exception e) {
                }
            }
            // Exceptions yield the output read so far; errors propagate
            try {
                // result is still empty here unless the failure came after it was assigned.
                throw error;
            } catch (Exception e) {
                return result;
            }
        }
    }
}
