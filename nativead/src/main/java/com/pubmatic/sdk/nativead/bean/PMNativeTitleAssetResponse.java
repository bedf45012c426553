package com.pubmatic.sdk.nativead.bean;

/**
 * Class representing a title asset within an Native response.
 *
 */

public class PMNativeTitleAssetResponse extends PMNativeAssetResponse {

    /**
     * Stays null until set; empty text is accepted.
     */
    public String titleText;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
