// Stand-in for libvlc-android's IVLCVout (2.x API), for the tests and the example on the JVM; not in the jar.
package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IVLCVout
{
    interface Callback
    {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
        void onSurfacesCreated(IVLCVout vlcVout);
        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder);
    void addCallback(Callback callback);
    void removeCallback(Callback callback);
    void attachViews();
    void detachViews();
}
