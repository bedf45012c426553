/*
 * Sends one bidder's request through the network handler and gives the listener at most one
 * outcome per request. A request counter decides which answer counts: requestBid and cancel both
 * increment requestCount, and a network answer is used only while its captured count is still
 * current. Errors from the network or the response pass through the optional customisation
 * listener before the listener sees them. A missing builder, request or network handler fails at
 * once with 1001 and leaves the counter unchanged.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.network.POBHttpRequest;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.internal.POBBidsBuilder;
import com.pubmatic.sdk.openwrap.core.internal.POBResponseParser;

import org.json.JSONException;

/**
 * Sends a bidder's request and turns the answer into bids: parsed by the response parser, made by
 * the bids builder. A response without bids is no bid (1002, with the server's reason), one that
 * doesn't parse an invalid response (1007); network errors come as the network handler gives them.
 */
public class POBCommunicator {

    /**
     * The two outcomes of a request; networkResult is null when the failure came before any
     * network call.
     */
    public interface POBCommunicatorListener {
        void onResult(@NonNull POBAdResponse<POBBid> response, @Nullable POBNetworkResult networkResult);

        void onFailure(@NonNull POBError error, @Nullable POBNetworkResult networkResult);
    }

    /**
     * Lets a partner reword an error with what the network result tells.
     */
    public interface POBErrorCustomisationListener {
        @NonNull
        POBError customise(@NonNull POBError error, @Nullable POBNetworkResult result);
    }

    @Nullable
    private final POBRequestBuilding requestBuilder;
    @NonNull
    private final POBResponseParser parser;
    @NonNull
    private final POBBidsBuilder bidsBuilder;
    @Nullable
    private final POBNetworkHandler networkHandler;
    /**
     * Optional; when null, errors reach the listener unchanged.
     */
    @Nullable
    private POBErrorCustomisationListener errorCustomisationListener;
    /**
     * Stamp of the latest request, compared only for equality, so wrapping past Integer.MAX_VALUE
     * still works. For example, if requests 1 and 2 are in flight, request 1's answer arrives
     * while the count is 2 and is dropped.
     */
    private int requestCount;

    public POBCommunicator(@Nullable POBRequestBuilding requestBuilder, @NonNull POBResponseParser parser,
                           @NonNull POBBidsBuilder bidsBuilder, @Nullable POBNetworkHandler networkHandler) {
        this.requestBuilder = requestBuilder;
        this.parser = parser;
        this.bidsBuilder = bidsBuilder;
        this.networkHandler = networkHandler;
    }

    public void setPOBErrorCustomisationListener(@Nullable POBErrorCustomisationListener listener) {
        this.errorCustomisationListener = listener;
    }

    /**
     * Sends the request; only the latest request's answer reaches the listener.
     */
    public void requestBid(@NonNull final POBCommunicatorListener listener) {
        POBHttpRequest request = requestBuilder == null ? null : requestBuilder.build();
        if (request == null || networkHandler == null) {
            // Fails synchronously with no network result; this path skips the customisation
            // listener.
            listener.onFailure(new POBError(1001, "Invalid request"), null);
            return;
        }
        // Incremented before sending, so a callback from an older request sees a larger count than
        // its own.
        final int current = ++requestCount;
        networkHandler.sendRequest(request, new POBNetworkHandler.POBNetworkListener() {
            @Override
            public void onSuccess(@NonNull String response, @NonNull POBNetworkResult result) {
                // Answers of superseded or cancelled requests are dropped without any callback.
                if (current == requestCount) {
                    processResponse(response, result, listener);
                }
            }

            @Override
            public void onFailure(@NonNull POBError error, @Nullable POBNetworkResult result) {
                if (current == requestCount) {
                    listener.onFailure(customise(error, result), result);
                }
            }
        });
    }

    /**
     * Turns a bid response into bids, or an error, for the listener.
     */
    public void processResponse(@NonNull String response, @Nullable POBNetworkResult result,
                                @NonNull POBCommunicatorListener listener) {
        // No staleness check happens here; inside this class it runs only for the latest request's
        // success.
        POBAdResponse<POBBid> adResponse;
        try {
            // A JSONException from this call becomes error 1007, with the exception's message
            // appended.
            adResponse = bidsBuilder.build(parser.parse(response));
        } catch (JSONException e) {
            listener.onFailure(customise(new POBError(1007, "Invalid bid response: " + e.getMessage()), result), result);
            return;
        }
        // An empty bid list fails even though parsing succeeded: with NBR code 2 the message reads
        // No ads available, reason(NBR): 2, and without a code just No ads available.
        if (adResponse.getBids().isEmpty()) {
            Integer nbr = adResponse.getNbrCode();
            String message = nbr == null ? "No ads available" : "No ads available, reason(NBR): " + nbr;
            listener.onFailure(customise(new POBError(1002, message), result), result);
        } else {
            listener.onResult(adResponse, result);
        }
    }

    /**
     * Drops the answer of a request that is still on its way.
     */
    public void cancel() {
        // Bumping the counter makes the pending request's stamp stale, so its answer is ignored;
        // the request itself is not stopped here.
        requestCount++;
    }

    @NonNull
    private POBError customise(@NonNull POBError error, @Nullable POBNetworkResult result) {
        return errorCustomisationListener == null ? error : errorCustomisationListener.customise(error, result);
    }
}
