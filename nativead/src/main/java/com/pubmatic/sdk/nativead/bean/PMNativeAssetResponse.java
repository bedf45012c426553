package com.pubmatic.sdk.nativead.bean;

/**
 * Abstract class representing an asset within an Native response.
 *
 */

public abstract class PMNativeAssetResponse {

    /**
     * Public and unguarded, so any int is accepted; it stays 0 until set.
     */
    public int assetId;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }
}
