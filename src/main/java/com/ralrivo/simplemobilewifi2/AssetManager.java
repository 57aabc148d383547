package com.ralrivo.simplemobilewifi2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetManager {

    /**
     * This field is static, so the last constructed manager sets the app for every instance.
     * loadBitmap skips the download when it is still null.
     */
    private static AppManager app = null;

    public AssetManager(AppManager appContext) {
        app = appContext;
    }

    private Boolean requested = false;
    public void reset() {
    }

    /**
     * The first call since launch passes 0, so every asset is returned. Later calls pass the most
     * recent update time already stored.
     */
    public void requestAssets(Boolean assetsDelay) {
        Long sinceUpdatedAsset = 0L;
        if (this.requested) {
            sinceUpdatedAsset = app.getCellSamples().getMostRecentUpdate();
        } else {
            Logger.log("First time assets are requested since launch, so get them all");
        }

        // This is set before fetching, so the next request is incremental even if this one fails.
        this.requested = true;

        this.fetchAssetsSince(sinceUpdatedAsset, assetsDelay);
    }

    public void fetchAssetsSince(Long sinceUpdatedAsset, Boolean assetsDelay) {
        Logger.log("Request any updated assets since " + sinceUpdatedAsset.toString());

        try {

            String sonicAssetRequest = app.getCacheStore().requestAssets(sinceUpdatedAsset);
            // An empty reply saves nothing and leaves stored assets as they are.
            if (sonicAssetRequest.length() == 0) {
                Logger.log("Asset request: No response from server");
                return;
            }

            JSONObject jsonObject = app.getCacheStore().parseResponse(sonicAssetRequest);
            // Only mid 1000 counts as success. Any other reply just logs the server's "mes" text.
            if (jsonObject.getLong("mid") == 1000L) {

                JSONArray jsonArray = jsonObject.getJSONArray("ass");
                Integer assets = jsonArray.length();

                Logger.log("Asset request: " + assets.toString() + " assets returned");

                ArrayList cellSamplesIn = new ArrayList();

                for (Integer assetIndex = 0; assetIndex < assets; assetIndex++) {
                    JSONObject jsonAsset = jsonArray.getJSONObject(assetIndex);

                    AssetRecord samplesInRecord = app.getCellSamples().newRecord();
                    samplesInRecord.updated = jsonAsset.getLong("zul");
                    // Records not newer than the given time are skipped. With 0, any positive zul
                    // is accepted.
                    if (samplesInRecord.updated > sinceUpdatedAsset) {
                        samplesInRecord.tag = jsonAsset.getString("tag");
                        samplesInRecord.url = jsonAsset.getString("url");

                        // With assetsDelay, a record is kept only if its file was written now.
                        // Without it, the record is saved undownloaded and loadBitmap can fetch it
                        // later.
                        if (assetsDelay) {
                            if (this.downloadAsset(samplesInRecord)) {
                                Logger.log("Retrieved asset \"" + samplesInRecord.tag + "\"");
                                cellSamplesIn.add(samplesInRecord);
                            } else
                                Logger.log("Did not retrieve asset \"" + samplesInRecord.tag + "\"");
                        } else {
                            cellSamplesIn.add(samplesInRecord);
                        }
                    }
                }

                // Records are saved only after the whole loop. An exception on any asset therefore
                // saves none of them.
                if (cellSamplesIn.size() > 0) {
                    app.getCellSamples().saveAll(cellSamplesIn);
                    app.getCacheStore().notifyAssetsChanged();
                }
            } else {
                Logger.log("Asset request: " + jsonObject.getString("mes"));
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns true for tags that are neither HTML nor splash without writing any file.
     */
    public Boolean downloadAsset(AssetRecord samplesInRecord) {

        String htmlAsset = null;
        byte[] splashAsset = null;

        Boolean worked = false;

        if (this.isHtmlAsset(samplesInRecord.tag)) {
            htmlAsset = app.getCacheStore().downloadText(samplesInRecord.url);

            // an empty body or a JSON error reply means the download failed
            if (htmlAsset.length() == 0 || htmlAsset.substring(0, 1).equals("{"))
                return false;
            else
                worked = true;
        } else {
            if (this.isSplashAsset(samplesInRecord.tag)) {
                splashAsset = app.getCacheStore().downloadBytes(samplesInRecord.url);

                // A null body means the byte download failed.
                if (splashAsset == null)
                    return false;
                else
                    worked = true;
            } else
                worked = true;
        }

        // Only HTML and splash assets are written to disk.
        if (htmlAsset != null || splashAsset != null) {

            String assetDirectoryName = StorageManager.getStoragePath() + "/" + AppInfoHelper.getPackageName2();
            File assetDirectory = new File(assetDirectoryName);
            // mkdir creates only the last directory level, so the storage path must already exist.
            if (assetDirectory.exists() == false)
                assetDirectory.mkdir();

            String assetFileName = getAssetPath(samplesInRecord.tag);

            try {
                File assetFile = new File(assetFileName);
                // The old copy is deleted first, so a failed write leaves no file for this tag.
                assetFile.delete();
            } catch (Exception exception) {
            }


            OutputStreamWriter streamWriter = null;
            BufferedOutputStream bufferedStream = null;

            FileOutputStream assetFile = null;

            try {
                // OutputStreamWriter encodes with the platform default charset.
                if (htmlAsset != null) {
                    try {
                        assetFile = new FileOutputStream(assetFileName);
                        streamWriter = new OutputStreamWriter(assetFile);

                        streamWriter.write(htmlAsset);
                        streamWriter.flush();

                        worked = true;
                    } catch (FileNotFoundException notFoundException) {
                        Logger.reportException(notFoundException, false);
                        worked = false;
                    } catch (IOException ioException) {
                        Logger.reportException(ioException, false);
                        worked = false;
                    } finally {
                        // Closing the writer also closes assetFile. The second close is harmless.
                        if (streamWriter != null)
                            streamWriter.close();
                        if (assetFile != null)
                            assetFile.close();
                    }
                } else {
                    try {
                        assetFile = new FileOutputStream(assetFileName);
                        bufferedStream = new BufferedOutputStream(assetFile);

                        bufferedStream.write(splashAsset, 0, splashAsset.length);
                        bufferedStream.flush();

                        worked = true;
                    } catch (FileNotFoundException notFoundException) {
                        Logger.reportException(notFoundException, false);
                        worked = false;
                    } catch (IOException ioException) {
                        Logger.reportException(ioException, false);
                        worked = false;
                    } finally {
                        if (bufferedStream != null)
                            bufferedStream.close();
                        if (assetFile != null)
                            assetFile.close();
                    }
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }

        return worked;
    }

    /**
     * Tags match case-insensitively. "settings" is fetched as text but stored with the jsn
     * extension.
     */
    public Boolean isHtmlAsset(String assetTag) {
        if (assetTag.equalsIgnoreCase("eula"))
            return true;
        if (assetTag.equalsIgnoreCase("start"))
            return true;
        if (assetTag.equalsIgnoreCase("faq"))
            return true;
        if (assetTag.equalsIgnoreCase("settings"))
            return true;

        return false;
    }

    public Boolean isSplashAsset(String assetTag) {
        if (assetTag.equalsIgnoreCase("splash"))
            return true;
        return false;
    }

    public static String getExtension(String assetTag) {
        if (assetTag.equalsIgnoreCase("eula"))
            return "htm";
        if (assetTag.equalsIgnoreCase("start"))
            return "htm";
        if (assetTag.equalsIgnoreCase("faq"))
            return "htm";
        if (assetTag.equalsIgnoreCase("settings"))
            return "jsn";

        if (assetTag.equalsIgnoreCase("splash"))
            return "png";

        // Unknown tags fall back to txt.
        return "txt";
    }

    /**
     * Builds a path like storage path/package name/faq.htm for tag "faq".
     */
    public static String getAssetPath(String assetTag) {
        String extension = getExtension(assetTag);
        return StorageManager.getStoragePath() + "/" + AppInfoHelper.getPackageName2() + "/" + assetTag + "." + extension;
    }

    public static Boolean assetExists(String assetTag) {
        String assetPath = getAssetPath(assetTag);
        return new File(assetPath).exists();
    }

    // sum of the bytes plus the length, ignoring whitespace
    public static Long computeChecksum(String input) {
        // For example, "a b" becomes "ab": bytes 97+98 plus length 2 gives 197. Input that is only
        // whitespace gives 0.
        String output = input.replace(" ", "").replace("\r", "").replace("\n", "").replace("\t", "");

        Long checksum = 0L;

        if (output.length() > 0) {
            // getBytes uses the default charset, and bytes are signed. Non-ASCII characters can
            // therefore lower the sum. The length added is the char count, not the byte count.
            byte[] bytes = output.getBytes();

            for (Integer loop = 0; loop < bytes.length; ++loop) {
                checksum += bytes[loop];
            }

            checksum += output.length();
        }

        return checksum;
    }

    /**
     * Tries one download if the file is missing and a record exists for the tag. Returns null if
     * the file is still missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(String assetTag) {
        Bitmap splashBitmap = null;

        if (!assetExists(assetTag)) {
            if (app != null) {
                AssetRecord asset = app.getCellSamples().getByTag(assetTag);
                if (asset != null)
                    app.getAssetManager().downloadAsset(asset);
            }
        }

        if (assetExists( assetTag)) {
            try {
                splashBitmap = BitmapFactory.decodeFile(getAssetPath(assetTag));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return splashBitmap;
    }

}
