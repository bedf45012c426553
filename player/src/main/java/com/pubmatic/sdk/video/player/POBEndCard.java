/*
 * Abstract FrameLayout view whose subclasses must supply the descriptor-handling method and accept
 * a listener implementing the nested callback interface.
 */
package com.pubmatic.sdk.video.player;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.video.POBVastError;

public abstract class POBEndCard extends FrameLayout {

    public POBEndCard(@NonNull Context context) {
        super(context);
    }

    /**
     * Package-private and abstract, so only subclasses in this package can implement it; callers
     * may pass a null descriptor.
     */
    abstract void a(@Nullable POBAdDescriptor adDescriptor);
    abstract void setListener(a listener);

    interface a {
        void a();
        void a(POBVastError errorCode);
        void a(String url);
        void b();
    }

}
