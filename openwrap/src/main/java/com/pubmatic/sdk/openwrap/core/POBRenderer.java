/*
 * Stand-in renderers. The SDK's HTML (MRAID) and VAST video renderers are not part of this
 * project; these two plain renderers stand in for them so that ads render and show here:
 * an Android WebView that loads the creative, and a VideoView that plays the VAST media file.
 */
package com.pubmatic.sdk.openwrap.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBDataType.POBVideoAdEventType;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBVideoAdEventListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Gives the renderers of the SDK's own creatives (stand-ins, see the top of this file).
 */
public class POBRenderer {

    private POBRenderer() {
    }

    /**
     * Returns a new HtmlRenderer on each call; it reports the given refresh interval after each
     * render.
     */
    @NonNull
    public static POBBannerRendering bannerRenderer(@NonNull Context context, @NonNull String placementType,
                                                    int refreshInterval, int rendererId) {
        return new HtmlRenderer(context, refreshInterval);
    }

    /**
     * Returns a new VideoRenderer, which refuses to render once remainingExpirationTime is 0 or
     * less, such as a value from POBBid.getRemainingExpirationTime().
     */
    @NonNull
    public static VideoRenderer videoRenderer(@NonNull Context context, @NonNull POBAdDescriptor descriptor,
                                              long remainingExpirationTime, @NonNull POBAdFormat adFormat) {
        return new VideoRenderer(context, remainingExpirationTime);
    }

    /**
     * Stand-in HTML renderer: loads the creative into a WebView. A link the user follows is a click
     * that leaves the app to the browser.
     */
    public static class HtmlRenderer implements POBBannerRendering {
        @NonNull
        private final Context context;
        private final int refreshInterval;
        @Nullable
        private POBAdRendererListener listener;
        @Nullable
        private WebView webView;

        HtmlRenderer(@NonNull Context context, int refreshInterval) {
            this.context = context;
            this.refreshInterval = refreshInterval;
        }

        @Override
        public void renderAd(POBAdDescriptor descriptor) {
            String html = descriptor.getRenderableContent();
            // Null or blank content fails with error 1009 and creates no WebView; with no listener
            // set, the failure goes unreported.
            if (html == null || html.trim().isEmpty()) {
                if (listener != null) {
                    listener.onAdRenderingFailed(new POBError(1009, "Invalid creative"));
                }
                return;
            }
            webView = new WebView(context);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openClickThrough(Uri.parse(url));
                    return true;
                }
            });
            // The fixed https base URL gives relative links and scripts in the creative an origin
            // to resolve against.
            webView.loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null);
            if (listener != null) {
                // Reported as soon as loading starts, since the WebView loads asynchronously; the
                // page may not have finished drawing yet.
                listener.onAdRender(webView, descriptor);
                // Refresh is signalled right after render, with the interval fixed at creation.
                listener.onAdReadyToRefresh(refreshInterval);
            }
        }

        private void openClickThrough(@NonNull Uri url) {
            if (listener != null) {
                // The listener hears of the click and of leaving the app before the browser is
                // started, even if no browser is then found.
                listener.onRenderAdClick();
                listener.onLeavingApplication();
            }
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
                // Android requires this flag to start an activity from any other context.
                context.startActivity(new Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // A missing browser is only logged; the click was already reported.
                POBLog.warn("POBRenderer", "No browser for %s", url);
            }
        }

        @Override
        public void setAdRendererListener(POBAdRendererListener listener) {
            this.listener = listener;
        }

        @Override
        public void invalidateExpiration() {
            // A web creative does not expire once rendered.
        }

        @Override
        public void destroy() {
            // The null checks make a second destroy call harmless, and clearing the listener stops
            // later clicks from being reported.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            listener = null;
        }
    }

    /**
     * Stand-in video renderer: reads the VAST creative's media file and plays it in a VideoView;
     * the end of the video is reported as {@link POBVideoAdEventType#COMPLETE}.
     */
    public static class VideoRenderer implements POBBannerRendering {
        @NonNull
        private final Context context;
        /**
         * Fixed at creation; the time between creation and renderAd is not subtracted.
         */
        private final long remainingExpirationTime;
        @Nullable
        private POBAdRendererListener listener;
        /**
         * Separate from the renderer listener, and receives only COMPLETE.
         */
        @Nullable
        private POBVideoAdEventListener videoListener;
        @Nullable
        private VideoView videoView;

        VideoRenderer(@NonNull Context context, long remainingExpirationTime) {
            this.context = context;
            this.remainingExpirationTime = remainingExpirationTime;
        }

        public void setVideoAdEventListener(@Nullable POBVideoAdEventListener videoListener) {
            this.videoListener = videoListener;
        }

        @Override
        public void renderAd(POBAdDescriptor descriptor) {
            // With no time left, the VAST is not parsed at all.
            String mediaFile = remainingExpirationTime > 0 ? findMediaFile(descriptor.getRenderableContent()) : null;
            if (mediaFile == null) {
                if (listener != null) {
                    // Error 1011 for an expired bid, otherwise 1009 when no usable media file is
                    // found; for example, a renderer created with 5000 ms left and a VAST lacking
                    // MediaFile gives 1009.
                    listener.onAdRenderingFailed(remainingExpirationTime > 0
                            ? new POBError(1009, "No media file in the VAST creative")
                            : new POBError(1011, "Ad has expired."));
                }
                return;
            }
            videoView = new VideoView(context);
            videoView.setOnCompletionListener(player -> {
                if (videoListener != null) {
                    videoListener.onVideoAdEvent(POBVideoAdEventType.COMPLETE);
                }
            });
            videoView.setVideoURI(Uri.parse(mediaFile));
            // Playback starts before the listener gets the view, and no refresh signal follows for
            // video.
            videoView.start();
            if (listener != null) {
                listener.onAdRender(videoView, descriptor);
            }
        }

        /**
         * The URL of the first MediaFile of a VAST document, or null.
         */
        @Nullable
        static String findMediaFile(@Nullable String vast) {
            if (vast == null) {
                return null;
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(vast));
                // Walks the parse events up to the first start tag named MediaFile; any later
                // MediaFile is ignored.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                        // nextText reads the tag's text, so "<MediaFile> ad.mp4 </MediaFile>"
                        // gives "ad.mp4", while a blank tag gives null without looking further.
                        String url = parser.nextText().trim();
                        return url.isEmpty() ? null : url;
                    }
                }
            } catch (Exception e) {
                // Any parse failure is logged and yields null, which renderAd reports as error
                // 1009.
                POBLog.error("POBRenderer", "Invalid VAST: %s", e.getMessage());
            }
            return null;
        }

        @Override
        public void setAdRendererListener(POBAdRendererListener listener) {
            this.listener = listener;
        }

        @Override
        public void invalidateExpiration() {
            // The expiry is checked before rendering; a rendered video plays on.
        }

        @Override
        public void destroy() {
            // Stops playback and clears both listeners, so callbacks that still arrive after
            // destroy are dropped.
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            listener = null;
            videoListener = null;
        }
    }
}
