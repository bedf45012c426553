/*
 * Lists image asset roles, each tied to a numeric id.
 */
package com.pubmatic.sdk.nativead.bean;

public enum PMNativeImageAssetTypes {

    icon(1),
    logo(2),
    main(3);

    private int type;

    PMNativeImageAssetTypes(int type) {
        this.type = type;
    }

    /**
     * For example, logo returns 2.
     */
    public int getTypeId() {
        return this.type;
    }
}
