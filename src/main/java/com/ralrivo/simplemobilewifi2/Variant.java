package com.ralrivo.simplemobilewifi2;

/**
 * One queued set of purchase terms, limits and VPN parameters for a session id. Configs stay null
 * until VariantQueue.addVariant fills them.
 */
public class Variant {

    final VariantQueue owner;

    public String sid;
    public String caption;

    public Long productId;
    public Float price;
    public String buyTag;

    public Long selectProductId;
    public Float selectPrice;
    public String selectTag;

    public Long mseLimit;
    public Long mbyLimit;

    public DisStats primaryConfig;
    public BlaStats secondaryConfig;

    public String vpn;

    public Variant(VariantQueue variantQueue) {
        owner = variantQueue;

        sid = "";
        caption = "";

        productId = 0L;
        price = 0.0f;
        buyTag = "";

        selectProductId = 0L;
        selectPrice = 0.0f;
        selectTag = "";

        mseLimit = 0L;
        mbyLimit = 0L;

        primaryConfig = null;
        secondaryConfig = null;

        vpn = "";
    }
}
