/*
 * Wraps one deferred call that has a listener's banner view validate and build its publisher ad.
 */
package com.pubmatic.sdk.openwrap.banner;

//Runnable for calling validateAndBuildPublisherAd() through POBBannerView.BidListener
class BannerRunnable implements Runnable {

    final POBBannerView.BidListener owner;

    BannerRunnable(POBBannerView.BidListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The bannerView field is read when run executes, not when this runnable is built.
        owner.bannerView.validateAndBuildPublisherAd();
    }
}
