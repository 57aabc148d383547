package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

/**
 * This class manages the system thread which is sending and receiving data for an network throughput test.
 */
public class SpeedTest extends QualityCheck {

    // The thread that measures and reports throughput
    MeasureThread measureThread = null;

    // Extra time in ms that the measurement runs beyond the load duration
    Long sampleTime = 1000l;

    // Set when the last measurement was taken under load
    private Boolean finished = false;

    // The number of application level bytes transferred
    Long bytesTransferred = 0l;

    // Peak calculated throughput
    Long peakSpeed = 0l;

    // Average calculated throughput
    Long averageSpeed = 0l;

    // Number of calculated throughput samples
    Long sampleCount = 0l;

    ArrayList samples = null;

    // The URL to hit to for applying network load
    private String loadUrl = "";

    // Is the test sending (1) or receiving (0)
    Integer mode = 0;

    private String postData = "";

    // Load duration in ms
    Long durationMs = 0l;

    // Speed at which the load may end early (optional, usually 0)
    private Long maxBytes = 0l;

    // A counter for the number of GET requests
    private Integer requestCount = 0;

    // Max number of requests per second (to avoid sending too much data in one second)
    private Integer requestsPerSecond = 6;

    // Primary url to GET for download test
    private String primaryUrl = "";

    // Secondary url to GET for download test
    private String secondaryUrl = "";

    // Primary url to POST for upload test
    private String uploadPrimaryUrl = "";

    // Secondary url to POST for upload url
    private String uploadSecondaryUrl = "";

    // Minimum value, any speed test results below this will be discarded
    private Long minValidSpeed = 1250l;

    // Minimum download speed to pass
    private Long downloadThreshold = 75000l;

    // Minimum upload test threshold
    private Long uploadThreshold = 0l;

    // Used to remember time when a check is run to prevent it from running forever
    private Long timeoutMs = 30 * 1000l;

    // Pause between test attempts
    private Long pauseMs = 10 * 1000l;

    // True if the download test successfully generated enough data to achieve good results
    private Boolean downloadUsedLoaded = false;

    // True if the upload test achieved good results
    private Boolean uploadUsedLoaded = false;

    // The resultant download speed
    private Long downloadSpeed = 0l;

    // The resultant upload speed
    private Long uploadSpeed = 0l;

    // Class constructor (default)
    public SpeedTest(AppManager app) {
        super(app);
    }

    public void setThresholds(Long downloadThreshold, Long uploadThreshold) {
        this.downloadThreshold = downloadThreshold;
        this.uploadThreshold = uploadThreshold;
    }

    /**
     * Runs the check.
     * @return Check result code
     */
    @Override
    public Boolean runCheck() throws InterruptedException {

        downloadUsedLoaded = false;
        uploadUsedLoaded = false;
        downloadSpeed = 0l;
        uploadSpeed = 0l;

        Long start = Clock.getCurrentTime();

        // Test the download speed first, then the upload speed
        while (app.getScanCache().isConnected()
                && (start > Clock.getCurrentTime() - timeoutMs
                || !app.getDataUploader().isReady() || app.getDataUploader().isPortalSignInPending()))
        {
            if (!app.getDataUploader().isPortalSignInPending()) {
                Boolean downloadSuccess = testDownload(start);
                if (!app.getScanCache().isConnected() || start < Clock.getCurrentTime() - timeoutMs)
                    break;

                Boolean uploadSuccess = testUpload(start);
                if (!app.getScanCache().isConnected() || start < Clock.getCurrentTime() - timeoutMs || (downloadSuccess && uploadSuccess))
                    break;

                Logger.log("Test failed");
            }
            else {
                Logger.log("Waiting for captive portal to be signed in");
            }
            Thread.sleep(pauseMs);
        }

        if (app.getScanCache().isConnected() && !app.getDataUploader().isPortalSignInPending() && Math.abs(downloadSpeed) <= downloadThreshold && !downloadUsedLoaded) {
            // The loaded measurement did not succeed, so try once more
            Logger.log("Failed to measure loaded speed, attempt one more time with a longer duration");
            String url = (primaryUrl.length() > 0) ? primaryUrl : getPrimaryUrl();
            Long speed = applyLoad(0, url, getDefaultLoadThreshold(), downloadThreshold);
            if (speed > minValidSpeed) {
                // Choose the higher (do not use the default, since a lower measurement should be accepted if the default measurement failed)
                downloadSpeed = (Math.abs(downloadSpeed) > speed && speed > 0l) ? downloadSpeed : speed;
            }
            else {
                downloadSpeed = 0l;
            }
        }

        // Notify the listener to present the result in the UI
        if (Math.abs(downloadSpeed) > 0l)
            app.getListenerDispatcher().notifyCapacityMeasured(downloadSpeed* 8l, uploadSpeed * 8l);
        else
            Logger.log("Failed to reach the speed test server");

        if (Math.abs(downloadSpeed) <= downloadThreshold) {
        	Logger.log("Speed test failed to achieve threshold of " + FormatUtil.formatBitrate(downloadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(downloadSpeed), 1) + ", so keep doing ongoing speed test until it passes");
        	return false;
        } else {
            // Return the result status
            return true;
        }

    }

    /**
     * Runs the download check.
     * @return The download test result
     */
    public Boolean testDownload(Long start) {

        String url = (primaryUrl.length() > 0) ? primaryUrl : getPrimaryUrl();
        String urlSecondary = (secondaryUrl.length() > 0) ? secondaryUrl : getSecondaryUrl();

        if (app.getAlarmScheduler().getBoolean(168)) {

            Long speed = measureAmbient();
            downloadSpeed = (Math.abs(downloadSpeed) > speed) ? downloadSpeed : -speed;

            if (Math.abs(downloadSpeed) > downloadThreshold) {
                Logger.log("Test ambient passed: Ambient speed is above the threshold of " + FormatUtil.formatBitrate(downloadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(downloadSpeed), 1));
                return true;
            }

        }

        else {
            Logger.log("Ambient speed skipped");
        }

        if (!app.getScanCache().isConnected() || start < Clock.getCurrentTime() - timeoutMs)
            return false;

        // Try the primary source to generate load
        Long speed = applyLoad(0, url, getLoadThreshold(), downloadThreshold);
        if (speed > minValidSpeed) {
            // Apply load was successful
            downloadUsedLoaded = true;
            downloadSpeed = (Math.abs(downloadSpeed) > speed) ? downloadSpeed : speed;
        }
        else {
            downloadSpeed = 0l;
        }

        if (Math.abs(downloadSpeed) > downloadThreshold) {
            Logger.log("Test download passed: Loaded speed to primary source is above the threshold of " + FormatUtil.formatBitrate(downloadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(downloadSpeed), 1));
            return true;
        }

        // Try the secondary source to generate load

        if (!app.getScanCache().isConnected() || start < Clock.getCurrentTime() - timeoutMs)
            return false;

        if (urlSecondary.length() > 0) {
            speed = applyLoad(0, urlSecondary, getLoadThreshold(), downloadThreshold);
            if (speed > minValidSpeed) {
                // Apply load was successful
                downloadUsedLoaded = true;
                downloadSpeed = (Math.abs(downloadSpeed) > speed) ? downloadSpeed : speed;
            }
            else {
                downloadSpeed = 0l;
            }
            if (Math.abs(downloadSpeed) > downloadThreshold) {
                Logger.log("Test download passed: Loaded speed to secondary source is above the threshold of " + FormatUtil.formatBitrate(downloadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(downloadSpeed), 1));
                return true;
            }
        }

        // If we reached here, then the test failed
        return false;

    }

    /**
     * Runs the upload check.
     * @return The upload test result
     */
    public Boolean testUpload(Long start) {

        // Test upload
        String urlPrimary = (uploadPrimaryUrl.length() > 0) ? uploadPrimaryUrl : getUploadPrimaryUrl();
        String urlSecondary = (uploadSecondaryUrl.length() > 0) ? uploadSecondaryUrl : getUploadSecondaryUrl();
        if (urlPrimary.length() == 0) {
            // No URL for upload test, pass by default
            return true;
        }

        // Try the primary source to generate load
        Long speed = applyLoad(1, urlPrimary, getLoadThreshold(), uploadThreshold);
        if (speed > minValidSpeed) {
            // Apply load was successful
            uploadUsedLoaded = true;
            uploadSpeed = (Math.abs(uploadSpeed) > speed) ? uploadSpeed : speed;
        }
        else {
            uploadSpeed = 0l;
        }

        if (Math.abs(uploadSpeed) > uploadThreshold) {
            Logger.log("Test upload passed: Loaded speed to primary source is above the threshold of " + FormatUtil.formatBitrate(uploadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(uploadSpeed), 1));
            return true;
        }

        // Try the secondary source
        if (!app.getScanCache().isConnected() || start < Clock.getCurrentTime() - timeoutMs)
            return false;

        if (urlSecondary.length() > 0) {
            speed = applyLoad(1, urlSecondary, getLoadThreshold(), uploadThreshold);
            if (speed > minValidSpeed) {
                // Apply load was successful
                uploadUsedLoaded = true;
                uploadSpeed = (Math.abs(uploadSpeed) > speed) ? uploadSpeed : speed;
            }
            else {
                uploadSpeed = 0l;
            }
            if (Math.abs(uploadSpeed) > uploadThreshold) {
                Logger.log("Test upload passed: Loaded speed to secondary source is above the threshold of " + FormatUtil.formatBitrate(uploadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(uploadSpeed), 1));
                return true;
            }
        }

        // If we reached here, then the test failed
        return false;

    }

    /**
     * Runs the ongoing check.
     * @return The ongoing check result
     */
    @Override
    public Boolean runRetryCheck(Boolean resume) throws InterruptedException {

        if (resume && app.getAlarmScheduler().getBoolean(167)) {
        	return runCheck();
        }
        else {

            Long originalSpeed = downloadSpeed;
        	Long ambSpeed = measureAmbient();
            downloadSpeed = (Math.abs(downloadSpeed) > ambSpeed) ? downloadSpeed : -ambSpeed;

            // Notify the listener to present the result in the UI
            app.getListenerDispatcher().notifyCapacityMeasured(downloadSpeed * 8);

            if (Math.abs(originalSpeed) <= downloadThreshold && Math.abs(downloadSpeed) > downloadThreshold) {
                Logger.log("Test ambient passed: Ambient speed is above the threshold of " + FormatUtil.formatBitrate(downloadThreshold, 1) + " with " + FormatUtil.formatBitrate(Math.abs(downloadSpeed), 1));
            }

            return (Math.abs(downloadSpeed) > downloadThreshold);
        }
    }

    /**
     * Runs an application layer throughput measurement.  The calling thread will be blocked until the measurement completes.
     * 
     * @param url Source to GET or URL to POST in order to generate load
     * @param durationMs Duration in ms of each load (at most 30000)
     * @param maxBytes Speed at which each load may end early
     * @param metric Metric to measure: avg or max
     */
    public void measureLoad(Integer mode, Integer repetitions, String url, Long durationMs, Long maxBytes, Long minCount, Integer metric) {

        try {

            ArrayList<SpeedRow> rowList = new ArrayList<SpeedRow>();

            // Maximum 10 attempts
            if (repetitions > 10)
                repetitions = 10;

            if (durationMs > 30000l)
                durationMs = 30000l;

            // Do some number of iterations
            for (Integer index = 0; index < repetitions; index++) {

                // Load the URL
                try { applyLoad(mode, url, durationMs, maxBytes); }
                catch (Exception ex) {}

                // Read the measured results
                Long peakSpeed = app.getAccountManager().getThroughputTester().getPeakSpeed();
                Long averageSpeed = app.getAccountManager().getThroughputTester().getAverageSpeed();
                Long count = app.getAccountManager().getThroughputTester().getSampleCount();

                Logger.log("Speed result: avg " + FormatUtil.formatBitrate(averageSpeed, 1) + " (" + count.toString() + " samples), max " + FormatUtil.formatBitrate(peakSpeed, 1));

                Long value = 0l;
                if (metric == 0)
                    value = averageSpeed * 8l;
                else if (metric == 1)
                    value = peakSpeed * 8l;

                if (value == 0l || count < minCount) {
                    continue;
                }

                SpeedRow speed = app.getContactStats().newRow();
        		speed.time = Clock.getCurrentTime();
                speed.cellid = app.getSensorCollector().getCellId();
                speed.bssid = app.getScanCache().getConnectedBssid();
                speed.ssid = app.getScanCache().getConnectedSsid();
                speed.mobilerssi = app.getSensorCollector().getSignal();
                speed.wifirssi = app.getScanCache().getConnectedRssi();
                speed.throughput = value;
                speed.latitude = app.getPerformanceMonitor().getLatitude();
                speed.longitude = app.getPerformanceMonitor().getLongitude();
                speed.accuracy = app.getPerformanceMonitor().getAccuracy();

                rowList.add(speed);

            }

            // Save the rows
            if (rowList.size() > 0) {
                app.getContactStats().addSpeeds(rowList);
                app.getCacheStore().flush();
            }

        } catch (Throwable ex) {
    		Logger.logError(ex);
        }

    }

    /**
     * Gets the configured load duration.
     * 
     * @return Load duration in ms
     */
    public Long getLoadThreshold() {

        return app.getAlarmScheduler().getLong(209);

    }

    /**
     * Gets the configured load duration used for the final attempt.
     * 
     * @return Load duration in ms
     */
    public Long getDefaultLoadThreshold() {

        return app.getAlarmScheduler().getLong(209);

    }

    /**
     * Gets the URL to be used for performing the download load test.
     * @return Primary URL to do a GET for which has been configured.
     */
    public String getPrimaryUrl() {

        // Get the configured url
        String url = app.getAlarmScheduler().getString(127);

        // Optionally, select the asset from the local store
        if (url.length() == 0) {

            AssetRecord asset = app.getCellSamples().getByTag("speedtest");
            if (asset != null)
                url = asset.url;

            // For usage without database
            if (url.length() == 0)
                url = "http://static.speedassets.example/_assets/speedtest/500k.bmp";

        }

        return url;

    }

    /**
     * Gets the URL to be used for performing the download load test.
     * @return Secondary URL to do a GET for which has been configured.
     */
    public String getSecondaryUrl() {

        // Get the configured url
        String url = app.getAlarmScheduler().getString(128);

        // Optionally, select the asset from the local store
        if (url.length() == 0) {

            AssetRecord asset = app.getCellSamples().getByTag("speedtest2");
            if (asset != null)
                url = asset.url;

        }

        return url;

    }

    /**
     * Gets the URL to be used for performing the upload load test.
     * @return Primary URL to do a POST for which has been configured.
     */
    public String getUploadPrimaryUrl() {
        return app.getAlarmScheduler().getString(169);
    }

    /**
     * Gets the URL to be used for performing the upload load test.
     * @return Secondary URL to do a POST for which has been configured.
     */
    public String getUploadSecondaryUrl() {
        return app.getAlarmScheduler().getString(170);
    }

    /**
     * Runs an ambient speed test.
     * @return The measured speed
     */
    public Long measureAmbient() {

        // Measure ambient for 2 seconds (ensure no duplicate thread)
        try {

            startThreads();
            Thread.sleep(2000l);
            stopThreads();

            finished = false;

        } catch (Exception ex) {}

        Logger.log("Ambient Speed: " + FormatUtil.formatBitrate(peakSpeed, 1));

        // Return speed test results
        return peakSpeed;

    }

    /**
     * Generates load for a download measurement.
     * 
     * @return The measured speed
     */
    public Long measureDownload() {

        // Measure load speed for the default load duration
        return applyLoad(0, "", getLoadThreshold(), 0l);

    }

    /**
     * Applies load for the effective duration.
     * 
     * @param mode Mode: 0=Download, 1=Upload
     * @param url Source to GET or URL to POST in order to generate load
     * @param durationMs Minimum duration in ms of the load test
     * @param maxBytes Speed at which the load may end early (0 for none)
     * @return The measured speed during the load period
     */
    public Long applyLoad(Integer mode, String url, Long durationMs, Long maxBytes) {

        // If no url provided for the load test, fall back to the primary download url
        if (url.length() == 0)
            url = getPrimaryUrl();

        // If the provided duration is too short (up to 1000ms), use default duration instead (e.g., 0)
        if (durationMs <= 1000l)
            durationMs = getLoadThreshold();

        Logger.log("Apply load " + ((mode == 0) ? "download" : "upload"));

        // Save args
        this.loadUrl = url;
        this.mode = mode;
        this.requestCount = 0;
        this.requestsPerSecond = app.getAlarmScheduler().getInt(208);
        this.durationMs = durationMs;
        this.maxBytes = maxBytes;

        Integer size = app.getAlarmScheduler().getInt(207);
        while (postData.length() < size) {
            postData = postData + postData + Clock.getCurrentTime().toString();
        }
        if (postData.length() > size) {
            postData = postData.substring(0,size);
        }

        // Start the measuring thread (ensure no duplicate thread)
        startThreads();

        // Initialize both threads
        LoadThread thread1 = new LoadThread(this);
        LoadThread thread2 = new LoadThread(this);

        // Start both threads
        thread1.start();
        thread2.start();

        // Run on the this thread
        runLoad();

        // Stop the measuring thread
        stopThreads();

        // Set the finished flag
        finished = true;

        Logger.log("Loaded Speed: " + FormatUtil.formatBitrate(peakSpeed, 1) + " (" + requestCount.toString() + " gets of " + url + ")");

        // Return speed test results
        return peakSpeed;

    }

    /**
     * Gets the peak speed measured, negative if it was not measured under load.
     * @return The peak speed measured.
     */
    public Long getPeakSpeed() {
        return ((finished == true) ? 1 : -1) * peakSpeed;
    }

    /**
     * Gets the average speed measured.
     * @return The average speed measured.
     */
    public Long getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * Gets the number of samples used by the average speed computation.
     * @return The sample count.
     */
    public Long getSampleCount() {
        return sampleCount;
    }

    /**
     * Synchronously creates and starts the threads.
     */
    private void startThreads() {

        stopThreads();

        if (measureThread == null) {

            finished = false;
            peakSpeed = 0l;
            averageSpeed = 0l;
            sampleCount = 0l;
            samples = new ArrayList();

            // Create the thread
            measureThread = new MeasureThread(this);
            if (measureThread == null) {
                return;
            }

            // Start the thread
            measureThread.start();

        }

    }

    /**
     * Synchronously stops the threads.
     */
    private void stopThreads() {
        if (measureThread != null) {
            try { measureThread.interrupt(); } catch (Exception ex) { };
            measureThread = null;
        }
    }

    /**
     * Runs the load thread.
     */
    final void runLoad() {

        Integer errors = 0;

        try {

            Long startTime = Clock.getCurrentTime();

            while (true) {

                // Check if load test is already finished
                if ((Clock.getCurrentTime() - startTime) >= durationMs) {
                    break;
                }

                // Check if the threshold has been reached
                if (maxBytes != 0l && peakSpeed >= maxBytes) {
                    Logger.log("Load ended early, already achieved more than " + FormatUtil.formatBitrate(maxBytes, 1) + " with " + FormatUtil.formatBitrate(peakSpeed, 1));
                    durationMs = 0l;
                    break;
                }

                // We are now requesting data
                requestCount++;

                // Do not run over the timeout
                Integer timeout = (int)(durationMs - (Clock.getCurrentTime() - startTime));
                if (timeout > 0) {

                    String result = "";

                    if (mode == 0) {

                        // Do the fetch
                        byte[] bytes = app.getCacheStore().fetchBytes(loadUrl, timeout, timeout);
                        if (bytes != null) {
                            bytesTransferred += bytes.length;
                            result = ".";
                        }

                    }

                    else {

                        // Do the send
                        result = app.getCacheStore().sendRequestWithMap(loadUrl, "post=" + postData, app.getCacheStore().getMaxRetries(), timeout, timeout, false, "", "", "", "",false);
                        if (result.length() == 0 || !result.substring(0,1).equals("{")) {
                            bytesTransferred += postData.length();
                            result = ".";
                        }

                    }

                    if (result.length() != 0 && !result.substring(0,1).equals("{")) {
                        errors = 0;
                    }
                    else {
                        errors++;
                        if (errors >= 3) {
                            Logger.log("Speed test encountered too many errors");
                            break;
                        }
                        Thread.sleep(100l);
                    }

                }

                // Max XX requests per second (since duration is variable, ensure that we dont run at over YY requests per second rate)
                if (requestCount >= requestsPerSecond * durationMs / 1000l) {
                    Logger.log("Speed test reached max count");
                    break;
                }

            }

        } catch (InterruptedException ex) {
            return;
        }

    }

}
