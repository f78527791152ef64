// Stand-in for libvlc-android's LibVLC (2.x API), for the tests and the example on the JVM; not in the jar.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC
{
    private final ArrayList<String> mOptions;

    public LibVLC(Context context, ArrayList<String> options)
    {
        mOptions = new ArrayList<>(options);
    }

    /**
     * Empty here; libvlc-android frees the native instance.
     */
    public void release()
    {
    }
}
