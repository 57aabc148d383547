package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

import org.json.JSONObject;

public class VariantQueue {

    /**
     * Static, so the last constructed queue sets the app for all instances.
     */
    private static AppManager app = null;

    private ArrayList variants = new ArrayList();

    public VariantQueue(AppManager appContext) {
        app = appContext;
    }

    public void clearVariants() {
        variants = new ArrayList();
    }

    /**
     * A missing required key throws and is only logged. If parseLimits throws, the variant has
     * already been queued.
     */
    public void addFromJson(JSONObject jsonEngagement) {
        try {
            String sessionId = jsonEngagement.getString("sid");

            String caption = jsonEngagement.optString("cap", "");
            // A non-empty xcap overrides cap with its decrypted value.
            if (jsonEngagement.optString("xcap", "").length() > 0) {
                caption = Crypto.decrypt(jsonEngagement.getString("xcap"));
            }

            JSONObject jsonBuy = jsonEngagement.getJSONObject( "buy");
            Long buyProductId = jsonBuy.getLong("pid");
            // pay is read as a double and narrowed to float.
            Float buyPrice = (float)jsonBuy.getDouble("pay");
            String buySku = jsonBuy.getString("tag");

            JSONObject jsonFree = jsonEngagement.getJSONObject( "sel");
            Long freeProductId = jsonFree.getLong("pid");
            Float freePrice = (float)jsonFree.getDouble("pay");
            String freeSku = jsonFree.getString("tag");

            Long maxSessionsPerEngagement = jsonEngagement.getLong("mse");
            Long maxSessionsPerDay = jsonEngagement.getLong("mby");
            String vpn = jsonEngagement.optString("vpn", "");

            Variant variant = this.addVariant(sessionId, caption, buyProductId, buyPrice, buySku, freeProductId, freePrice, freeSku, maxSessionsPerEngagement, maxSessionsPerDay, vpn);

            app.getWifiRecordList().parseLimits(variant.primaryConfig, jsonEngagement);
            app.getWifiSummary().parseLimits(variant.secondaryConfig, jsonEngagement);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public Variant addVariant(String sessionId,
                            String caption,
                            Long productId,
                            Float price,
                            String productSku,
                            Long freeProductId,
                            Float freePrice,
                            String freeSku,
                            Long maxSessionsPerEngagement,
                            Long maxSessionsPerDay,
                            String vpn) {

        // a variant for another session replaces the queued ones
        if (variants.size() > 0) {
            // Only the head is compared, since every queued variant shares one session id. The
            // comparison ignores case.
            if (!((Variant)variants.get(0)).sid.equalsIgnoreCase(sessionId)) {
                this.clearVariants();;
            }
        }

        Variant variant = new Variant(this);
        variant.sid = sessionId;
        variant.caption = caption;

        variant.productId = productId;
        variant.price = price;
        variant.buyTag = productSku;

        variant.selectProductId = freeProductId;
        variant.selectPrice = freePrice;
        variant.selectTag = freeSku;

        variant.mseLimit = maxSessionsPerEngagement;
        variant.mbyLimit = maxSessionsPerDay;

        variant.primaryConfig = app.getCalendarSamples().newDisStats();
        variant.secondaryConfig = app.getCalendarSamples().newBlaStats();

        variant.vpn = vpn;

        this.variants.add(variant);

        Logger.log("APP Added variant");

        return variant;
    }

    /**
     * Applies the oldest queued variant and returns false when none applies. The queue is emptied
     * unless connected to a BSSID equal to the approval session id.
     */
    public Boolean applyNextVariant() {

        if (!app.getScanCache().isConnected() || app.getApprovalResult().getSessionId().length() == 0 ||
                !app.getScanCache().getConnectedBssid().equalsIgnoreCase(app.getApprovalResult().getSessionId())) {
            this.clearVariants();
        }

        if (this.variants.size() > 0) {
            // The head must belong to the current session, or the whole queue is dropped.
            if (!((Variant)this.variants.get(0)).sid.equalsIgnoreCase(app.getApprovalResult().getSessionId())) {
                this.clearVariants();
            }
        }

        Variant variant = null;
        if (this.variants.size() > 0) {
            variant = (Variant)this.variants.get(0);
            // It is removed before applying, so each variant is used at most once even if applying
            // throws.
            this.variants.remove(0);
        }

        if (variant != null) {
            Logger.log("APP Apply variant");

            app.getWifiDatabase().setPurchaseTerms(variant.productId, variant.price, variant.buyTag, variant.selectProductId, variant.selectPrice, variant.selectTag);
            app.getWifiDatabase().setLimits(variant.mseLimit, variant.mbyLimit);
            app.getWifiDatabase().setVpnParams(variant.vpn);

            app.getApprovalManager().setCaption(variant.caption);

            app.getWifiRecordList().refreshFromLimits(variant);
            app.getWifiSummary().refreshFromLimits(variant);

            return true;
        }

        return false;
    }

}
