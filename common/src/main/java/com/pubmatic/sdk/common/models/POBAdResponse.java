/*
 * Result of one bid response, built only through its Builder since the constructor is private. The
 * Builder writes straight into a single instance and build returns that same object, so setters
 * called after build still change the response already handed out. The copy constructor shares the
 * other response's bid list rather than copying it.
 */
package com.pubmatic.sdk.common.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBAdDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The bids of one response, its winning bid and the server's no-bid reason, if any.
 */
public class POBAdResponse<T extends POBAdDescriptor> {

    @NonNull
    private List<T> bids = new ArrayList<>();
    @Nullable
    private T winningBid;
    @Nullable
    private Integer nbrCode;
    /**
     * Stays 0 unless the builder sets it.
     */
    private int refreshInterval;

    private POBAdResponse() {
    }

    @NonNull
    public List<T> getBids() {
        // The live list, not a copy; changes to it affect every response that shares it through
        // the copy constructor.
        return bids;
    }

    @Nullable
    public T getWinningBid() {
        return winningBid;
    }

    @Nullable
    public Integer getNbrCode() {
        return nbrCode;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public static class Builder<T extends POBAdDescriptor> {
        private final POBAdResponse<T> response = new POBAdResponse<>();

        public Builder(@NonNull List<T> bids) {
            response.bids = bids;
        }

        public Builder(@NonNull POBAdResponse<T> other) {
            response.bids = other.bids;
            response.winningBid = other.winningBid;
            response.nbrCode = other.nbrCode;
            response.refreshInterval = other.refreshInterval;
        }

        public Builder<T> setWinningBid(@Nullable T winningBid) {
            response.winningBid = winningBid;
            return this;
        }

        public Builder<T> setNbrCode(@Nullable Integer nbrCode) {
            response.nbrCode = nbrCode;
            return this;
        }

        public Builder<T> setRefreshInterval(int refreshInterval) {
            response.refreshInterval = refreshInterval;
            return this;
        }

        @NonNull
        public POBAdResponse<T> build() {
            return response;
        }
    }
}
