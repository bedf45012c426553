/*
 * Picks the inner renderer that POBAppOpenAdRenderer.renderAd asks for, once per creative. A
 * descriptor flagged as video gets the video renderer, with the bid's remaining expiration time
 * and the app open format. Any other creative gets the banner renderer, handed the outer
 * renderer's id. If this returns null, the outer renderer reports a rendering failure instead.
 */
package com.pubmatic.sdk.appopenad

import android.content.Context
import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.common.base.POBAdDescriptor
import com.pubmatic.sdk.common.ui.POBBannerRendering
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.core.POBRenderer

/**
 * Builds the renderer of the winning bid's creative: the video renderer for a video creative,
 * with the time the bid has left, else the HTML renderer.
 */
internal class AppOpenAdRendererListener(private val context: Context, private val bid: POBBid) :
    POBAppOpenAdRenderer.RendererBuilder {

    override fun build(descriptor: POBAdDescriptor, rendererId: Int): POBBannerRendering? {
        return if (descriptor.isVideo) {
            POBRenderer.videoRenderer(context, descriptor, bid.remainingExpirationTime, POBAdFormat.APP_OPEN_AD)
        } else {
            POBRenderer.bannerRenderer(context, "interstitial", 15, rendererId)
        }
    }
}
