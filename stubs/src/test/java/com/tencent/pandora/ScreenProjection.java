// Stand-in for the device's screen projection service, which Robolectric lacks: consent (RESULT_OK) gives a projection,
// and the projection gives a virtual display that mirrors nothing. As on Android 14 and later, it gives a display only
// once a callback is registered, and a stop tells that callback.
package com.tencent.pandora;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public class ScreenProjection {
    @Implements(MediaProjectionManager.class)
    public static class ShadowMediaProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowMediaProjection {
        private MediaProjection.Callback callback;
        private boolean stopped;

        public boolean isStopped() {
            return stopped;
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            this.callback = callback;
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
            this.callback = null;
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            if (this.callback == null) {
                throw new IllegalStateException("Must register a callback before starting capture");
            }
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
            stopped = true;
            if (callback != null) {
                callback.onStop();
            }
        }
    }
}
