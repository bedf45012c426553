package com.pubmatic.sdk.appopenad

import android.Manifest
import android.content.Context
import android.os.Trace
import androidx.annotation.MainThread
import androidx.annotation.RequiresPermission
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.common.POBDataType.POBAdState
import com.pubmatic.sdk.common.POBDataType.POBVideoAdEventType
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.POBInstanceProvider
import com.pubmatic.sdk.common.base.POBAdDescriptor
import com.pubmatic.sdk.common.base.POBBaseBidder
import com.pubmatic.sdk.common.base.POBBidderListener
import com.pubmatic.sdk.common.base.POBBidding
import com.pubmatic.sdk.common.cache.POBCacheManager
import com.pubmatic.sdk.common.log.POBLog
import com.pubmatic.sdk.common.models.POBAdResponse
import com.pubmatic.sdk.common.ui.POBFullScreenRendererListener
import com.pubmatic.sdk.common.ui.POBInterstitialRendering
import com.pubmatic.sdk.common.utility.POBTimeoutHandler
import com.pubmatic.sdk.common.utility.POBUtils
import com.pubmatic.sdk.openwrap.core.POBAdsHelper
import com.pubmatic.sdk.openwrap.core.POBBanner
import com.pubmatic.sdk.openwrap.core.POBBaseAd
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.core.POBBiddingManager
import com.pubmatic.sdk.openwrap.core.POBExtBidHandler
import com.pubmatic.sdk.openwrap.core.POBImpression
import com.pubmatic.sdk.openwrap.core.POBOWPartnerHelper
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.POBVideo
import com.pubmatic.sdk.openwrap.core.signal.POBBiddingHost
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * This class represents the ad object for App Open Ad format.
 */
@MainThread
class POBAppOpenAd : POBBaseAd {

    /**
     * Every load and show decision branches on this state, so any new transition must keep the
     * checks in loadAd() and showAd() consistent.
     */
    private val adState: AtomicReference<POBAdState> = AtomicReference(POBAdState.DEFAULT)
    private var listener: POBAppOpenAdListener? = null
    private var videoListener: POBVideoListener? = null
    private var bidder: POBBaseBidder<POBBid>? = null
    private var adRequest: POBRequest? = null
    private var sdkInitialized = false
    private val context: Context
    private var timeoutHandler: POBTimeoutHandler? = null
    private var deviceOrientation: Int = 0
    private var rendering: POBInterstitialRendering? = null
    private var cacheManager: POBCacheManager? = null
    /**
     * Concurrent map, so extra info can be added from any thread.
     */
    private var extraInfo = ConcurrentHashMap<String, Any>()
    private var biddingHost = POBBiddingHost.UNKNOWN
    private var impressionOnInteraction = false
    private var adResponse: POBAdResponse<POBBid>? = null

    /**
     * Initialize the POBAppOpenAd object.
     *
     * @param context context
     * @param publisherId publisherId
     * @param profileId profileId
     * @param adUnitId adUnitId
     */
    constructor(context: Context, publisherId: String, profileId: Int, adUnitId: String) : this(context) {
        setupRequest(publisherId, profileId, adUnitId)
    }

    constructor(context: Context) {
        this.context = context
    }

    /**
     * Renderer Listener
     */
    private var rendererListener: POBFullScreenRendererListener = RendererListener()

    /**
     * When validation fails, adRequest and cacheManager stay null, so every later loadAd() reports
     * error 1001 instead of requesting a bid.
     */
    private fun setupRequest(publisherId: String, profileId: Int, adUnitId: String) {
        if (!POBAdsHelper.validate(context, publisherId, adUnitId)) {
            val error = POBError(1001, "Missing ad request parameters. Please check input parameters.")
            POBLog.error(TAG, error.toString())
            return
        }

        // Initialise SDK & handle callback for initialised SDK
        OpenWrapSDK.initialize(context.applicationContext, OpenWrapSDKConfig.Builder(publisherId, ArrayList(listOf(profileId))).build(), object : OpenWrapSDKInitializer.Listener {
            override fun onSuccess() {
                sdkInitialized = true
                POBLog.verbose(TAG, "OpenWrap SDK initialization successful")

                // If ad load was deferred until the SDK got initialised, request the bid now.
                if (adState.get() == POBAdState.LOAD_DEFERRED) {
                    // Drops the pending retry. requestNewBid() moves the state to LOADING, so the
                    // retry could not request again anyway; cancelling releases its reference to
                    // this ad.
                    cancelTimeout()
                    requestNewBid()
                }
            }

            override fun onFailure(error: POBError) {
                // Set on failure too, so later loadAd() calls go straight to requestNewBid()
                // instead of deferring again.
                sdkInitialized = true
                POBLog.error(TAG, "OpenWrap SDK initialization failed with error : $error")
                // If application requested for ad load while initialization was
                // in progress, notify app about failure and reset state of ad to DEFAULT state.
                if (adState.get() == POBAdState.LOAD_DEFERRED) {
                    // handleError() resets the state to DEFAULT, which turns the pending 500 ms
                    // retry into a no-op because it only fires from LOAD_DEFERRED.
                    handleError(error, true)
                }
            }
        })


        // Built even while SDK initialization is still running, so a load deferred to the retry or
        // init callback finds the request ready.
        adRequest = POBRequest.createInstance(publisherId, profileId, POBAdFormat.APP_OPEN_AD, arrayOf(createImpression(adUnitId)))
        cacheManager = POBInstanceProvider.getCacheManager(context.applicationContext)
    }

    private fun createImpression(adUnitId: String): POBImpression {
        // Create internal POBImpression object
        return POBImpression(impressionId, adUnitId).apply {
            setInterstitial(true)
            setAppOpenAd(true)
            setAdPosition(POBRequest.AdPosition.FULL_SCREEN)
            setCtaOverlayEnabled(true)
        }
    }

    private fun requestNewBid() {
        POBLog.info(TAG, "Requesting new bid from state - %s.", adState.get())
        // Cleared so a response from an earlier load is never paired with this request.
        adResponse = null
        val adRequest = adRequest
        val impression = getImpression()

        if (adRequest == null || impression == null) {
            val error = POBError(1001, "Missing ad request parameters. Please check input parameters.")
            handleError(error, true)

            return
        }

        // Get device window size
        val adSize = POBUtils.getInterstitialAdSize(context.applicationContext)

        // Set LOADING state of an ad
        adState.set(POBAdState.LOADING)

        // Update some signals
        POBAdsHelper.updateAppInstallStatusSignals(context.applicationContext, impression)

        // Set video and banner objects on the POBImpression object
        val video = POBVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL,
            POBVideo.Linearity.LINEAR,
            adSize)
        // Both video and banner are offered at the device window size, so either creative type can
        // bid for the full-screen slot.
        impression.setVideo(video)
        impression.setBanner(POBBanner(arrayOf(adSize)))

        // Update device orientation.
        deviceOrientation = POBUtils.getDeviceOrientation(context.applicationContext)

        // createBidder() reuses an existing bidder. destroy() nulls it, so the next load builds a
        // fresh one.
        bidder = createBidder(adRequest)
        bidder?.requestBid()
    }

    private fun notifyLoadFailed(error: POBError) {
        POBLog.error(TAG, "Failed to receive ad with error - $error")
        listener?.onAdFailedToLoad(this, error)
    }

    private fun notifyShowFailed(error: POBError) {
        POBLog.error(TAG, "Failed to show ad with error - $error")
        listener?.onAdFailedToShow(this, error)
    }

    private fun notifyAdReceived() {
        listener?.onAdReceived(this)
    }

    private fun scheduleDelayedLoad() {
        POBLog.debug(TAG, "scheduleDelay until init completed.")
        // Schedule retry time out.
        timeoutHandler = POBTimeoutHandler {
            // Fires only if no init callback has already moved the state on. If initialization has
            // not finished within 500 ms, the bid is requested anyway.
            if (adState.get() == POBAdState.LOAD_DEFERRED) {
                requestNewBid()
            }
        }
        timeoutHandler?.start(500L)
    }

    private fun cancelTimeout() {
        timeoutHandler?.cancel()
        timeoutHandler = null
    }

    private fun handleError(error: POBError, isLoadTimeError: Boolean) {
        // Reset ad state.
        adState.set(POBAdState.DEFAULT)

        if (isLoadTimeError) {
            notifyLoadFailed(error)
        } else {
            notifyShowFailed(error)
        }
    }

    private fun createBidder(adRequest: POBRequest): POBBaseBidder<POBBid> {
        // profileInfo is null when the profile has no cached entry, and the manager is built
        // with whatever is returned.
        return bidder ?: run {
            val profileInfo = cacheManager?.getProfileInfo(adRequest.profileId.toString())
            val bidder: POBBaseBidder<POBBid> = POBBiddingManager(POBOWPartnerHelper.createPOBManager(context.applicationContext, adRequest, profileInfo))
            bidder.setBidderListener(BidListener())
            bidder
        }
    }

    private fun createExtBidder(bidResponse: String): POBBaseBidder<POBBid> {
        val bidder: POBBaseBidder<POBBid> = POBExtBidHandler(bidResponse)
        bidder.setBidderListener(BidListener())
        return bidder
    }

    /**
     * Utility method to create renderer.
     *
     * @param context current context
     * @param winningBid winning bid
     * @return ad format renderer
     */
    private fun createRenderer(context: Context, winningBid: POBBid): POBAppOpenAdRenderer {
        // The renderer gets the application context, so it holds no reference to an Activity
        // passed in.
        return POBAppOpenAdRenderer(context.applicationContext, AppOpenAdRendererListener(context, winningBid))
    }

    private fun markReady() {
        // If current state is AD_SERVER_READY, keep the same instead of setting it to READY.
        if (adState.get() != POBAdState.AD_SERVER_READY) {
            adState.set(POBAdState.READY)
        }
        notifyAdReady()
    }

    private fun expireAd() {
        // Set the state to EXPIRED.
        adState.set(POBAdState.EXPIRED)
        // The expired rendering is dropped, so showAd() then fails with 1011 "Ad has expired."
        rendering?.destroy()
        rendering = null
        listener?.onAdExpired(this)
    }

    private fun notifyAdReady() {
        Trace.endSection()
        listener?.onAdReceived(this)
    }

    private fun notifyAdOpened() {
        listener?.onAdOpened(this)
    }

    private fun notifyAdClosed() {
        // Set the state of an ad to SHOWN.
        adState.set(POBAdState.SHOWN)
        listener?.onAdClosed(this)
    }

    private fun notifyAppLeaving() {
        listener?.onAppLeaving(this)
    }

    private fun notifyAdClicked() {
        listener?.onAdClicked(this)
    }

    private fun notifyAdImpression() {
        listener?.onAdImpression(this)
    }

    /**
     * Method to show ad on main thread.
     */
    @MainThread
    fun showAd() {
        POBUtils.assertMainThread("$TAG.showAd()")
        // Showing requires both the READY state and a renderer. For any other case the error is
        // picked from the current state.
        if (!isReady || rendering == null) {
            val error: POBError
            when (adState.get()) {
                POBAdState.EXPIRED -> error = POBError(1011, "Ad has expired.")
                POBAdState.SHOWN, POBAdState.SHOWING -> error = POBError(2001, "Ad is already shown.")
                else -> error = POBError(2002, "Can't show ad. Ad is not ready.")
            }
            notifyShowFailed(error)
        } else {
            // Set before show(), so a second showAd() call during display reports "already shown".
            adState.set(POBAdState.SHOWING)
            // Uses the orientation captured when the bid was requested, not the current one.
            rendering?.show(deviceOrientation)
        }
    }

    /**
     * Returns whether or not this ad currently has an ad ready for display. An ad should only be
     * displayed when this method returns true.
     */
    val isReady: Boolean
        get() = adState.get() == POBAdState.READY

    /**
     * Set bid response string.
     * @param bidResponse bid response
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @MainThread
    fun loadAd(bidResponse: String, biddingHost: POBBiddingHost) {
        POBUtils.assertMainThread("$TAG.loadAd(String, POBBiddingHost)")
        // Stored before the empty check, so it is updated even when the load is rejected.
        this.biddingHost = biddingHost
        // An empty bid response fails at once with 1007, and the ad state is left unchanged.
        if (bidResponse.isEmpty()) {
            notifyLoadFailed(POBError(1007, "Invalid Bid Response."))
            POBLog.error(TAG, "Invalid Bid Response.")
            return
        }

        when (adState.get()) {
            POBAdState.SHOWING -> POBLog.debug(TAG, "Can't make new request while Ad is showing")
            POBAdState.LOADING -> POBLog.debug(TAG, "Can't make new request. Ad is loading.")
            POBAdState.READY -> {
                POBLog.error(TAG, "Can't make new request. Please show already loaded ad before requesting a new one.")
                // A ready ad is not replaced; onAdReceived is sent again so the app can show what
                // it already has.
                notifyAdReceived()
            }

            else -> {
                adState.set(POBAdState.LOADING)
                // The external bid handler replaces the field outright. Unlike requestNewBid(),
                // this path needs neither SDK initialization nor adRequest.
                bidder = createExtBidder(bidResponse)
                bidder?.requestBid()
            }
        }
    }

    /**
     * Set POBAppOpenAdListener
     * @param listener listener
     */
    fun setListener(listener: POBAppOpenAdListener?) {
        this.listener = listener
    }

    /**
     * Set POBVideoListener
     * @param videoListener videoListener
     */
    fun setVideoListener(videoListener: POBVideoListener?) {
        this.videoListener = videoListener
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @MainThread
    override fun loadAd() {
        POBUtils.assertMainThread("$TAG.loadAd()")

        // Check if required ad request parameters are set.
        if (adRequest == null) {
            notifyLoadFailed(POBError(1001, "Missing ad request parameters. Please check input parameters."))
            POBLog.error(TAG, "Missing ad request parameters. Please check input parameters.")
            return
        }

        // Ignore ad loading requests when currently:
        // 1. Ad is loading.
        // 2. There is a fresh ad which is ready for display.
        // 3. An ad is being shown.
        when (adState.get()) {
            POBAdState.SHOWING -> POBLog.debug(TAG, "Can't make new request while Ad is showing")
            // A load waiting on SDK initialization counts as loading, so repeated calls do not
            // schedule more retries.
            POBAdState.LOADING, POBAdState.LOAD_DEFERRED -> POBLog.debug(TAG, "Can't make new request. Ad is loading.")
            POBAdState.READY -> {
                POBLog.error(TAG, "Can't make new request. Please show already loaded ad before requesting a new one.")
                notifyAdReceived()
            }

            else -> {
                if (sdkInitialized) {
                    requestNewBid()
                } else {
                    // The state must be LOAD_DEFERRED before scheduling. Both the retry and the
                    // init callbacks act only in that state.
                    adState.set(POBAdState.LOAD_DEFERRED)
                    scheduleDelayedLoad()
                }
            }
        }
    }


    override fun getImpression(): POBImpression? {
        return POBAdsHelper.getImpression(adRequest)
    }

    override fun getAdRequest(): POBRequest? {
        if (adRequest == null) {
            POBLog.warn(TAG, "Please check if you have provided valid details while constructing an Ad object")
        }
        return adRequest
    }

    override fun addExtraInfo(key: String, value: Any) {
        extraInfo[key] = value
    }

    /**
     * Destroys the app open ad.
     */
    @MainThread
    override fun destroy() {
        // Destroy and reset Bidder objects.
        bidder?.destroy()
        bidder = null

        // Cancel timeout to release reference to POBAppOpenAd object.
        cancelTimeout()
        listener = null
        videoListener = null
        // Resetting to DEFAULT lets a later loadAd() pass the state checks, but with the listeners
        // now null no callbacks reach the app.
        adState.set(POBAdState.DEFAULT)

        // Destroy rendering.
        rendering?.destroy()
        rendering = null
    }

    // Renderer callbacks for different events.
    private inner class RendererListener : POBFullScreenRendererListener {
        override fun onAdRender(descriptor: POBAdDescriptor) {
            POBLog.info(TAG, "${hashCode()} : ******** onAdRender() ********")
            markReady()
        }

        override fun onAdRenderingFailed(error: POBError) {
            // Failures while SHOWING or SHOWN are reported through onAdFailedToShow; any earlier
            // failure counts as a load failure.
            val isLoadTimeError =! (adState.get() == POBAdState.SHOWING || adState.get() == POBAdState.SHOWN)
            handleError(error, isLoadTimeError)
        }

        override fun onAdClicked() {
            notifyAdClicked()
        }

        override fun onAdInteractionStarted() {
            // Notify delegate for app opening; the impression is recorded here only when the flag is set.
            notifyAdOpened()
            if (impressionOnInteraction) {
                POBAdsHelper.recordImpressionDepth(context, POBAdFormat.APP_OPEN_AD)
                notifyAdImpression()
            }
        }


        override fun onAdInteractionStopped() {
            // Notify delegate for closing of ad.
            notifyAdClosed()
        }

        override fun onAdUnload() {
        }

        override fun onLeavingApplication() {
            // Notify delegate for app expected to be backgrounded.
            notifyAppLeaving()
        }

        override fun onAdExpired() {
            // Notify delegate for that the currently displaying ad expired.
            expireAd()
        }

        override fun onRenderProcessGone() {
            // Reset ad state.
            adState.set(POBAdState.DEFAULT)
            val error = POBError(1009, "Render process gone")

            // Notify app that the render process has gone.
            notifyShowFailed(error)
        }

        override fun onAdImpression() {
            if (!impressionOnInteraction) {
                POBAdsHelper.recordImpressionDepth(context, POBAdFormat.APP_OPEN_AD)
                // Notify delegate about the ad impression.
                notifyAdImpression()
            }
        }
    }

    /**
     * App Open Ad listener to receive the different callbacks.
     */
    @MainThread
    open class POBAppOpenAdListener {
        /**
         * Notifies the listener that an ad was successfully loaded and is ready for display. A good point to
         * start displaying the ad.
         *
         * @param ad ad that was received for display
         */
        open fun onAdReceived(ad: POBAppOpenAd) {}

        /**
         * Notifies the listener that an ad for the ad view failed to load.
         *
         * @param ad    ad that failed to load
         * @param error [POBError] with reason for failure
         */
        open fun onAdFailedToLoad(ad: POBAppOpenAd, error: POBError) {}

        /**
         * Called when an ad failed to show.
         */
        open fun onAdFailedToShow(ad: POBAppOpenAd, error: POBError) {}

        /**
         * Called when the ad view is going to leave the application (e.g., when the user taps on an
         * ad, which opens up a browser).
         */
        open fun onAppLeaving(ad: POBAppOpenAd) {}

        /**
         * Called when the ad view is being presented on the screen.
         */
        open fun onAdOpened(ad: POBAppOpenAd) {}

        /**
         * Called when the ad view has been dismissed and control is being returned to the app.
         */
        open fun onAdClosed(ad: POBAppOpenAd) {}

        /**
         * Called when an ad being presented was clicked. A good point to pause your app, if applicable.
         */
        open fun onAdClicked(ad: POBAppOpenAd) {}

        /**
         * Called when the ad has expired.
         */
        open fun onAdExpired(ad: POBAppOpenAd) {}

        /**
         * Called when an ad has been successfully shown and counted as an impression on the screen.
         */
        open fun onAdImpression(ad: POBAppOpenAd) {}
    }

    /**
     * An AppOpenVideoAd listener to receive the video callback.
     */
    @MainThread
    interface POBVideoListener {
        /**
         * Notifies the listener that the video playback successfully completed.
         *
         * @param ad ad for which the video playback completed
         */
        fun onVideoPlaybackCompleted(ad: POBAppOpenAd)
    }

    /**
     * Bidder listener to receive the callbacks from the Bidder (POBBiddingManager/POBExtBidHandler).
     */
    private inner class BidListener : POBBidderListener<POBBid> {
        override fun onBidsFetched(bidder: POBBidding<POBBid>, response: POBAdResponse<POBBid>) {
            // Stored before the null checks, so the field holds the response even when no winning
            // bid is present.
            adResponse = POBAdsHelper.updateResponseUsingAdFormatType(response, POBAdFormat.APP_OPEN_AD)
            val adResponse = adResponse
            val winningBid = adResponse?.winningBid
            if (adResponse == null || winningBid == null) {
                return
            }
            winningBid.setHasWon(true)
            POBLog.debug(TAG, "onBidsFetched : ImpressionId=%s, BidPrice=%s", winningBid.impressionId, winningBid.price)
            val rawBid = winningBid.rawBid
            if (rawBid != null) {
                POBInstanceProvider.getCacheManager(context.applicationContext).saveReceivedBid(rawBid)
            }
            // A winning bid with status 0 is treated as no-fill and reported as error 1002,
            // carrying the response's NBR code when there is one.
            if (winningBid.status != 0) {
                POBLog.debug(TAG, "PartnerBidWin")
                POBUtils.logBidWinningStatus(winningBid.hasWon(), winningBid.partnerName)

                // Initialise renderer and handle POBAppOpenAdRenderer callbacks
                val renderer = createRenderer(context, winningBid)

                renderer.setAdRendererListener(rendererListener)

                renderer.setVideoAdEventListener { eventType -> onVideoEvent(eventType) }

                // Assigned before renderAd(), because onAdRender() can lead to showAd(), which
                // requires a non-null rendering.
                rendering = renderer

                winningBid.rawBid?.let {
                    POBInstanceProvider.getCacheManager(context).saveRenderedBid(it)
                }

                rendering?.renderAd(winningBid)
            } else {
                // Example: an nbrCode of 2 gives "No ads available, reason(NBR):  2".
                val errorMsg: String = adResponse.nbrCode?.let {
                    "No ads available, reason(NBR):  $it"
                } ?: "No ads available"
                handleError(POBError(1002, errorMsg), true)
            }
        }

        override fun onBidsFailed(bidder: POBBidding<POBBid>, error: POBError) {
            POBLog.debug(TAG, "onBidsFailed : errorMessage= %s", error)
            this@POBAppOpenAd.handleError(error, true)
        }

        /**
         * Notifies listener about interstitial/app-open video events.
         *
         * @param type video event
         */
        private fun onVideoEvent(type: POBVideoAdEventType?) {
            POBLog.debug(TAG, "App Open Ad video event: $type")
            // Only COMPLETE is forwarded. Other events and a null type are only logged.
            if (type == POBVideoAdEventType.COMPLETE && videoListener != null) {
                videoListener?.onVideoPlaybackCompleted(this@POBAppOpenAd)
            }
        }
    }

    companion object {
        private val TAG = POBAppOpenAd::class.java.simpleName
    }
}
