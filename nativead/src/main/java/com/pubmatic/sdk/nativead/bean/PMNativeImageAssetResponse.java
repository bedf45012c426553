/*
 * Holds one image asset of a native response: the image together with its role, keyed by the asset
 * id it inherits.
 */
package com.pubmatic.sdk.nativead.bean;

import com.pubmatic.sdk.nativead.PMNativeAd;

/**
 * Class representing an Image asset within an Native response.
 *
 */

public class PMNativeImageAssetResponse extends PMNativeAssetResponse {

    public PMNativeAd.Image image;
    /**
     * Role of the image; null until set, since no constructor assigns it.
     */
    public PMNativeImageAssetTypes imageType;

    public PMNativeAd.Image getImage() {
        return image;
    }

    public void setImage(PMNativeAd.Image image) {
        this.image = image;
    }

    public PMNativeImageAssetTypes getImageType() {
        return imageType;
    }

    public void setImageType(PMNativeImageAssetTypes imageType) {
        this.imageType = imageType;
    }
}
