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
import com.pubmatic.sdk.common.models.POBProfileInfo
import com.pubmatic.sdk.common.ui.POBBannerRendering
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
import com.pubmatic.sdk.openwrap.core.POBRenderer
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.POBVideo
import com.pubmatic.sdk.openwrap.core.signal.POBBiddingHost
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * App open ad shown in full screen.
 * The impression is configured with both a video and a banner for the interstitial size.
 * Supports Client to Server OpenWrap integration.
 * For Client to Client type of integration, use [loadAd(adString, biddingHost)] to pass the bid string.
 */
@MainThread
class POBAppOpenAd(private val context: Context) : POBBaseAd {

    /** listener that provides call backs for various ad events. */
    private var listener: POBAppOpenAdListener? = null

    /** listener that provides call backs for video completion events. */
    private var videoListener: POBVideoListener? = null

    /** object of POBAdResponse holds response data of ad fetched. */
    private var adResponse: POBAdResponse<POBBid>? = null
    private var adRequest: POBRequest? = null

    private var interstitialRendering: POBInterstitialRendering? = null

    /** bidder fetch ads from the partner */
    private var bidder: POBBaseBidder<POBBid>? = null
    private val extraInfo = ConcurrentHashMap<String, Any>()
    private var deviceOrientation = 0
    private var cacheManager: POBCacheManager? = null
    private var timeoutHandler: POBTimeoutHandler? = null
    /**
     * Set on either outcome of initialization. After that, loadAd() no longer defers.
     */
    private var sdkInitialized = false
    /**
     * Holds the lifecycle state that decides which load and show calls are accepted.
     */
    private val adState = AtomicReference(POBAdState.DEFAULT)
    private var biddingHost = POBBiddingHost.UNKNOWN
    private val rendererListener: POBFullScreenRendererListener = RendererListener()

    /**
     * When true, the impression is recorded when the ad interaction starts
     * instead of on the renderer's impression callback.
     */
    private var impressionOnInteraction = false

    /**
     * Creates an instance of POBAppOpenAd with the adUnit and adUnitConfig.
     * @param context Context for the app open ad.
     * @param publisherId Publisher id for adRequest.
     * @param profileId open/digital profile id for adUnit.
     * @param adUnitId Ad Unit id for adRequest.
     *
     * Note : adUnitId is useful for reporting and tracking measure of success.
     * If you need not have to track your ad units separately, just pass non nil non
     * empty string for parameter adUnitId.
     */
    constructor(context: Context, publisherId: String, profileId: Int, adUnitId: String) : this(context) {
        initWithParams(publisherId = publisherId, profileId = profileId, adUnitId = adUnitId)
    }

    private fun initWithParams(publisherId: String, profileId: Int, adUnitId: String) {
        // Initialize the SDK and build the ad request when the input parameters are valid.
        if (POBAdsHelper.validate(context, publisherId, adUnitId)) {
            OpenWrapSDK.initialize(context.applicationContext, OpenWrapSDKConfig.Builder(publisherId, ArrayList(listOf(profileId))).build(), object : OpenWrapSDKInitializer.Listener {
                override fun onSuccess() {
                    sdkInitialized = true
                    POBLog.verbose(TAG, "OpenWrap SDK initialization successful")
                    // Only a load deferred by loadAd() resumes here. The retry timer is cancelled
                    // first so that it cannot fire after this request has moved the state out of
                    // LOAD_DEFERRED.
                    if (adState.get() == POBAdState.LOAD_DEFERRED) {
                        cancelTimeout()
                        requestNewBid()
                    }
                }

                override fun onFailure(error: POBError) {
                    // A failed initialization still counts as finished. Later loadAd() calls then
                    // request bids at once instead of deferring again.
                    sdkInitialized = true
                    POBLog.error(TAG, "OpenWrap SDK initialization failed with error : $error")
                    // A failed initialization is reported only when a load is waiting on it.
                    // Otherwise the failure is just logged.
                    if (adState.get() == POBAdState.LOAD_DEFERRED) {
                        handleError(error = error, isLoadTimeError = true)
                    }
                }
            })
            val impression = createImpression(adUnitId)
            adRequest = POBRequest.createInstance(publisherId, profileId, POBAdFormat.APP_OPEN_AD, arrayOf(impression))
            cacheManager = POBInstanceProvider.getCacheManager(context.applicationContext)
        } else {
            // No listener can be set during construction, so this failure is only logged. It
            // reaches the listener later as 1001 from loadAd().
            val error = POBError(1001, "Missing ad request parameters. Please check input parameters.")
            POBLog.error(TAG, error.toString())
        }
    }

    /**
     * Every request carries this single impression, marked interstitial and app open at full
     * screen position.
     */
    private fun createImpression(adUnitId: String): POBImpression {
        // impression will always have 1 instance.
        val impression = POBImpression(impressionId, adUnitId)
        impression.isInterstitial = true
        impression.isAppOpenAd = true
        // setting ad position to full screen always
        impression.adPosition = POBRequest.AdPosition.FULL_SCREEN
        impression.isCtaOverlayEnabled = true
        impression.isMRAIDAppStatusEnabled = true
        return impression
    }

    /**
     * Initiates new request for fetching ad from bidder or if bidder is available,
     * it request bid from it.
     */
    private fun requestNewBid() {
        POBLog.info(TAG, "Requesting new bid from state - %s.", adState.get())
        // The previous response is dropped so that a failed request cannot leave an older winning
        // bid behind.
        adResponse = null
        val request = adRequest
        val impression = getImpression()
        if (request != null && impression != null) {
            // Video and banner are rebuilt on every request from the current interstitial size, so
            // a size change between loads is picked up.
            val interstitialSize = POBUtils.getInterstitialAdSize(context.applicationContext)
            adState.set(POBAdState.LOADING)
            impression.video = POBVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL, POBVideo.Linearity.LINEAR, interstitialSize)
            impression.banner = POBBanner(arrayOf(interstitialSize))
            // The orientation is captured at request time, and showAd() passes this value to the
            // renderer.
            deviceOrientation = POBUtils.getDeviceOrientation(context.applicationContext)
            // createBidder may return the existing bidder, and requestBid is called on it.
            bidder = createBidder(request).apply { requestBid() }
        } else {
            handleError(error = POBError(1001, "Missing ad request parameters. Please check input parameters."), isLoadTimeError = true)
        }
    }

    /**
     * It notifies its publisher with load failure message if bidder fails to fetch a bid
     * from partner or if primary ad server fails to provide ad.
     */
    private fun notifyAdFailedToLoad(error: POBError) {
        POBLog.error(TAG, "Failed to receive ad with error - $error")
        listener?.onAdFailedToLoad(this, error)
    }

    /**
     * It notifies its publisher with show failure message if ad rendering gets failed, in any case show
     * fails.
     */
    private fun notifyAdFailedToShow(error: POBError) {
        POBLog.error(TAG, "Failed to show ad with error - $error")
        listener?.onAdFailedToShow(this, error)
    }

    /**
     * Notifies its publisher when app open ad gets successfully received.
     */
    private fun notifyAdReceived() {
        listener?.onAdReceived(this)
    }

    /**
     * Defers the request by 500 ms. When the timer fires and the state is still LOAD_DEFERRED, the
     * bid is requested even if SDK initialization has not finished. So a deferred load waits at
     * most about 500 ms for initialization.
     */
    private fun scheduleDelayedLoad() {
        POBLog.debug(TAG, "scheduleDelay until init completed.")
        timeoutHandler = POBTimeoutHandler {
            // Retry the deferred request once the delay has passed.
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

    /**
     * Resets the ad state and notifies the publisher about a load or show failure.
     *
     * @param error POBError instance that describes the failure.
     * @param isLoadTimeError true to report a load failure, false to report a show failure.
     */
    private fun handleError(error: POBError, isLoadTimeError: Boolean) {
        // The state goes back to DEFAULT before the listener is called. A listener that calls
        // loadAd() from onAdFailedToLoad or onAdFailedToShow is then accepted instead of being
        // ignored as still loading.
        adState.set(POBAdState.DEFAULT)
        if (isLoadTimeError) {
            notifyAdFailedToLoad(error)
        } else {
            notifyAdFailedToShow(error)
        }
    }

    /**
     * Any existing bidder is returned whatever its kind, so repeated loads call requestBid on the
     * same instance.
     */
    private fun createBidder(adRequest: POBRequest): POBBaseBidder<POBBid> {
        if (bidder != null) {
            return bidder!!
        }

        var profileInfo: POBProfileInfo? = null
        if (cacheManager != null) {
            // The cached profile info is looked up by the profile id in text form. When there is
            // no cache manager, null is passed instead.
            profileInfo = cacheManager!!.getProfileInfo(adRequest.profileId.toString())
        }
        // Create POBBidding to handle bid request.
        val bidding = POBOWPartnerHelper.createPOBManager(context.applicationContext, adRequest, profileInfo)
        val bidder = POBBiddingManager(bidding)
        bidder.setBidderListener(BidderListener())
        return bidder
    }

    private fun createBidderFromResponse(bidResponse: String): POBBaseBidder<POBBid> {
        // Create POBExtBidHandler to handle bid request.
        val bidder = POBExtBidHandler(bidResponse)
        bidder.setBidderListener(BidderListener())
        return bidder
    }

    private fun createRenderer(context: Context, bid: POBBid): POBAppOpenAdRenderer {
        return POBAppOpenAdRenderer(context.applicationContext, object : POBAppOpenAdRenderer.RendererBuilder {
            override fun build(descriptor: POBAdDescriptor, rendererId: Int): POBBannerRendering? {
                return if (descriptor.isVideo) {
                    // The bid's remaining expiration time is passed so that the video renderer
                    // works with the time the bid has left.
                    POBRenderer.videoRenderer(context, descriptor, bid.remainingExpirationTime, POBAdFormat.APP_OPEN_AD)
                } else {
                    POBRenderer.bannerRenderer(context, "interstitial", 15, rendererId)
                }
            }
        })
    }

    /**
     * AD_SERVER_READY is kept as it is. Only READY makes isReady true, so showAd() does not show
     * an ad in AD_SERVER_READY.
     */
    private fun onAdRendered() {
        if (adState.get() != POBAdState.AD_SERVER_READY) {
            adState.set(POBAdState.READY)
        }
        onRenderFinished()
    }

    private fun handleExpiry() {
        adState.set(POBAdState.EXPIRED)
        interstitialRendering?.destroy()
        interstitialRendering = null
        listener?.onAdExpired(this)
    }

    private fun onRenderFinished() {
        // Closes the most recent trace section begun on this thread. Trace sections must be
        // balanced per thread.
        Trace.endSection()
        listener?.onAdReceived(this)
    }

    private fun notifyAdOpened() {
        listener?.onAdOpened(this)
    }

    private fun notifyAdClosed() {
        // SHOWN lets loadAd() start a new request. It also makes a second showAd() report 2001.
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
     * Shows received app open ad. If no ad is ready to be shown then this method fails and notifies
     * the publisher with an error.
     */
    @MainThread
    fun showAd() {
        POBUtils.assertMainThread(TAG + ".showAd()")
        // Both conditions are needed. After expiry the state is EXPIRED and the renderer is null,
        // so the error branch runs.
        if (isReady && interstitialRendering != null) {
            adState.set(POBAdState.SHOWING)
            interstitialRendering?.show(deviceOrientation)
        } else {
            val error: POBError
            // The error is picked from the state: EXPIRED gives 1011, SHOWING or SHOWN gives 2001,
            // and anything else gives 2002. A failed show leaves the state unchanged.
            when (adState.get()) {
                POBAdState.EXPIRED -> {
                    error = POBError(1011, "Ad has expired.")
                }
                POBAdState.SHOWING, POBAdState.SHOWN -> {
                    error = POBError(2001, "Ad is already shown.")
                }
                else -> {
                    error = POBError(2002, "Can't show ad. Ad is not ready.")
                }
            }
            notifyAdFailedToShow(error)
        }
    }

    /**
     * @return true if this app open ad is ready to get shown else false.
     */
    val isReady: Boolean
        get() = adState.get() == POBAdState.READY

    /**
     * Sets bid response for app open ad request.
     *
     * @param bidResponse An instance of open bidding response.
     * @param biddingHost The [POBBiddingHost] value for this profile.
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @MainThread
    fun loadAd(bidResponse: String, biddingHost: POBBiddingHost) {
        POBUtils.assertMainThread("$TAG.loadAd(String, POBBiddingHost)")
        this.biddingHost = biddingHost
        // An empty response fails at once and leaves the ad state untouched.
        if (bidResponse.isEmpty()) {
            notifyAdFailedToLoad(POBError(1007, "Invalid Bid Response."))
            POBLog.error(TAG, "Invalid Bid Response.")
            return
        }
        // Unlike loadAd(), a LOAD_DEFERRED state falls into the else branch here and bids from the
        // given response. A pending retry timer will then see LOADING and do nothing.
        when (adState.get()) {
            POBAdState.SHOWING -> {
                POBLog.debug(TAG, "Can't make new request while Ad is showing")
            }
            POBAdState.LOADING -> {
                POBLog.debug(TAG, "Can't make new request. Ad is loading.")
            }
            // A ready ad is not replaced. onAdReceived is sent again so the caller can show the ad
            // it already has.
            POBAdState.READY -> {
                POBLog.error(TAG, "Can't make new request. Please show already loaded ad before requesting a new one.")
                notifyAdReceived()
            }
            else -> {
                adState.set(POBAdState.LOADING)
                bidder = createBidderFromResponse(bidResponse).apply {
                    requestBid()
                }
            }
        }
    }

    /**
     * Sets listener for app open ad.
     *
     * @param listener POBAppOpenAdListener listens events for this app open ad.
     */
    fun setListener(listener: POBAppOpenAdListener?) {
        this.listener = listener
    }

    /**
     * Sets video listener for app open ad.
     *
     * @param videoListener POBVideoListener listens video completion event.
     */
    fun setVideoListener(videoListener: POBVideoListener?) {
        this.videoListener = videoListener
    }

    /**
     * Requests a bid for this ad. The request is deferred until the SDK
     * initialization completes.
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    @MainThread
    override fun loadAd() {
        POBUtils.assertMainThread("$TAG.loadAd()")
        // adRequest is null when the parameters failed validation or the context-only constructor
        // was used.
        if (adRequest == null) {
            notifyAdFailedToLoad(POBError(1001, "Missing ad request parameters. Please check input parameters."))
            POBLog.error(TAG, "Missing ad request parameters. Please check input parameters.")
            return
        }
        when (adState.get()) {
            POBAdState.SHOWING -> {
                POBLog.debug(TAG, "Can't make new request while Ad is showing")
            }
            // LOAD_DEFERRED is treated like LOADING, so repeated calls never schedule a second
            // delayed retry while one is pending.
            POBAdState.LOADING, POBAdState.LOAD_DEFERRED -> {
                POBLog.debug(TAG, "Can't make new request. Ad is loading.")
            }
            POBAdState.READY -> {
                POBLog.error(TAG, "Can't make new request. Please show already loaded ad before requesting a new one.")
                notifyAdReceived()
            }
            else -> {
                // DEFAULT, SHOWN, EXPIRED and any other state not handled above start a new
                // request.
                if (sdkInitialized) {
                    requestNewBid()
                } else {
                    adState.set(POBAdState.LOAD_DEFERRED)
                    scheduleDelayedLoad()
                }
            }
        }
    }

    override fun getImpression(): POBImpression? {
        return POBAdsHelper.getImpression(adRequest)
    }

    /**
     * @return an instance of [POBRequest]
     */
    override fun getAdRequest(): POBRequest? {
        if (adRequest == null) {
            POBLog.warn(TAG, "Please check if you have provided valid details while constructing an Ad object")
        }
        return adRequest
    }

    /**
     * Need to call this method if you don't want to load ad again and destroy this instance.
     */
    @MainThread
    override fun destroy() {
        // The bidder and the retry timer are stopped, so a deferred load cannot start a bid after
        // destroy. The listeners are cleared before any further event can arrive.
        bidder?.destroy()
        bidder = null
        cancelTimeout()
        listener = null
        videoListener = null
        // adRequest is kept, so the instance can be loaded again after DEFAULT is restored.
        adState.set(POBAdState.DEFAULT)
        interstitialRendering?.destroy()
        interstitialRendering = null
    }

    override fun addExtraInfo(key: String, value: Any) {
        // A value under an existing key replaces the earlier one.
        extraInfo[key] = value
    }

    /**
     * Receives the bidding results for this ad.
     */
    private inner class BidderListener : POBBidderListener<POBBid> {

        private val outerAd: POBAppOpenAd = this@POBAppOpenAd

        /**
         * bidding module failed to fetch the bids.
         * @param bidder instance of bidding provider.
         * @param error error that describes cause of failure.
         */
        override fun onBidsFailed(bidder: POBBidding<POBBid>, error: POBError) {
            POBLog.debug(TAG, "onBidsFailed : errorMessage= %s", error)
            outerAd.handleError(error = error, isLoadTimeError = true)
        }

        /**
         * bidding module fetched the bids successfully.
         * @param bidder instance of bidding provider.
         * @param response instance of POBAdResponse that includes bids data.
         */
        override fun onBidsFetched(bidder: POBBidding<POBBid>, response: POBAdResponse<POBBid>) {
            // update ad format, banner size values based on bid size and set other ad properties
            outerAd.adResponse = POBAdsHelper.updateResponseUsingAdFormatType(response, POBAdFormat.APP_OPEN_AD)
            // The response is first adjusted for the app open format. Only a POBBid winner is
            // rendered.
            val bid = outerAd.adResponse?.winningBid ?: return
            // Mark this bid as the winning bid
            bid.setHasWon(true)
            POBLog.debug(TAG, "onBidsFetched : ImpressionId=%s, BidPrice=%s", bid.impressionId, bid.price)
            // Save received bid to cache manager
            var rawBid = bid.rawBid
            // The received bid is cached before the no-ad check, so no-bid responses are saved as
            // well.
            if (rawBid != null) {
                POBInstanceProvider.getCacheManager(outerAd.context.applicationContext).saveReceivedBid(rawBid)
            }
            // Check for no ad case
            if (bid.status == 0) {
                // no ad available as per server response.
                val nbrCode = outerAd.adResponse?.nbrCode
                // For example, an nbrCode of 2 gives "No ads available, reason(NBR):  2".
                val errorMessage = if (nbrCode == null) "No ads available" else "No ads available, reason(NBR):  $nbrCode"
                outerAd.handleError(error = POBError(1002, errorMessage), isLoadTimeError = true)
                return
            }
            // Bid is available for creative rendering. Hence prepare for render.
            POBLog.debug(TAG, "PartnerBidWin")
            POBUtils.logBidWinningStatus(bid.hasWon(), bid.partnerName)
            val renderer = outerAd.createRenderer(outerAd.context, bid)
            // The listeners and the interstitialRendering field are set before renderAd runs.
            // Render callbacks then reach this ad, and onAdRender finds the renderer it must show
            // later.
            renderer.setAdRendererListener(outerAd.rendererListener)
            renderer.setVideoAdEventListener { type -> handleVideoEvent(outerAd, type) }
            outerAd.interstitialRendering = renderer
            // Save rendered bid to cache manager
            rawBid = bid.rawBid
            if (rawBid != null) {
                POBInstanceProvider.getCacheManager(outerAd.context).saveRenderedBid(rawBid)
            }
            outerAd.interstitialRendering?.renderAd(bid)
        }

        /**
         * The listener is read when the event arrives, so one set after loading still receives
         * completion. Only COMPLETE is forwarded.
         */
        private fun handleVideoEvent(ad: POBAppOpenAd, type: POBVideoAdEventType) {
            POBLog.debug(TAG, "App Open Ad video event: $type")
            val videoListener = ad.videoListener
            if (type == POBVideoAdEventType.COMPLETE && videoListener != null) {
                videoListener.onVideoPlaybackCompleted(ad)
            }
        }
    }

    private inner class RendererListener : POBFullScreenRendererListener {

        private val outerAd: POBAppOpenAd = this@POBAppOpenAd

        /**
         * Called when renderer has rendered an ad.
         * @param descriptor Descriptor of the rendered ad.
         */
        override fun onAdRender(descriptor: POBAdDescriptor) {
            POBLog.info(TAG, hashCode().toString() + " : ******** onAdRender() ********")
            outerAd.onAdRendered()
        }

        /**
         * Called when renderer failed to render an ad. The failure is reported as a load error
         * unless the ad is already showing or shown.
         * @param error POBError instance describing the reason for failure.
         */
        override fun onAdRenderingFailed(error: POBError) {
            // A failure after the ad began showing is a show failure. Any earlier failure is a
            // load failure. Either way the state returns to DEFAULT.
            val isLoadError = (outerAd.adState.get() != POBAdState.SHOWING
                    && outerAd.adState.get() != POBAdState.SHOWN)
            outerAd.handleError(error = error, isLoadTimeError = isLoadError)

        }

        /**
         * Called when ad is unloaded.
         */
        override fun onAdUnload() {
            // Not applicable
        }

        /**
         * Called when the user clicks the ad.
         */
        override fun onAdClicked() {
            outerAd.notifyAdClicked()
        }

        /**
         * Called when the ad is opened. Records the impression here if impressions are counted on interaction.
         */
        override fun onAdInteractionStarted() {
            // onAdOpened is sent before any impression recorded on interaction.
            outerAd.notifyAdOpened()
            // Exactly one of onAdInteractionStarted and onAdImpression records the impression,
            // chosen by this flag, so it is never counted twice.
            if (outerAd.impressionOnInteraction) {
                POBAdsHelper.recordImpressionDepth(outerAd.context, POBAdFormat.APP_OPEN_AD)
                outerAd.notifyAdImpression()
            }
        }

        /**
         * Called when the ad is closed.
         */
        override fun onAdInteractionStopped() {
            // Ad interaction stopped. Notify the publisher.
            outerAd.notifyAdClosed()
        }

        /**
         * Called when the user is about to leave the application.
         */
        override fun onLeavingApplication() {
            // User is leaving application to an external landing page or deep link. Notify the publisher.
            outerAd.notifyAppLeaving()
        }

        override fun onAdExpired() {
            // The state becomes EXPIRED and the renderer is destroyed and dropped. A later
            // showAd() then fails with 1011, while loadAd() may request again.
            outerAd.handleExpiry()
        }

        override fun onAdImpression() {
            if (!outerAd.impressionOnInteraction) {
                POBAdsHelper.recordImpressionDepth(outerAd.context, POBAdFormat.APP_OPEN_AD)
                outerAd.notifyAdImpression()
            }
        }

        /**
         * Called when the render process is gone. Resets the ad state and reports a show failure.
         */
        override fun onRenderProcessGone() {
            // The state is reset so that a new load is accepted. The failure is reported as a show
            // failure with 1009.
            outerAd.adState.set(POBAdState.DEFAULT)
            val error = POBError(1009, "Render process gone")
            outerAd.notifyAdFailedToShow(error)
        }
    }
    /**
     * Listener for various events of POBAppOpenAd.
     */
    @MainThread
    open class POBAppOpenAdListener {

        /**
         * Called when this app open ad gets successfully received from partner or from server.
         * This means that ad is ready to be presented.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdReceived(ad: POBAppOpenAd) {}

        /**
         * Called when this app open ad can't be fetched from partner or from server.
         * Can also be called in case of creative rendering fails.
         *
         * @param ad    This is the app open ad object on which event is occurred.
         * @param error instance of POBError that identifies the cause of failure.
         */
        open fun onAdFailedToLoad(ad: POBAppOpenAd, error: POBError) {}

        /**
         * Called when this app open ad can't be shown.
         *
         * @param ad    This is the app open ad object on which event is occurred.
         * @param error instance of POBError that identifies the cause of show failure.
         */
        open fun onAdFailedToShow(ad: POBAppOpenAd, error: POBError) {}

        /**
         * Called when application is leaving the app on selecting ad.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAppLeaving(ad: POBAppOpenAd) {}

        /**
         * Called when app open ad is opened by the user.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdOpened(ad: POBAppOpenAd) {}

        /**
         * Called when app open ad is closed by the user.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdClosed(ad: POBAppOpenAd) {}

        /**
         * Called when user clicks on an ad or ad leads to some web content.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdClicked(ad: POBAppOpenAd) {}

        /**
         * Called when app open ad is expired.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdExpired(ad: POBAppOpenAd) {}

        /**
         * Called when an impression is recorded for the ad.
         *
         * @param ad This is the app open ad object on which event is occurred.
         */
        open fun onAdImpression(ad: POBAppOpenAd) {}
    }

    /**
     * Callback to be called when the video playback completes.
     */
    @MainThread
    interface POBVideoListener {

        /**
         * Called when the video playback completes.
         * @param ad This is the app open ad object on which event is occurred.
         */
        fun onVideoPlaybackCompleted(ad: POBAppOpenAd)
    }

    companion object {
        private val TAG = POBAppOpenAd::class.java.simpleName
    }
}
