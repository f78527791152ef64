// Stand-in for libvlc-android's Media (2.x API), for the tests and the example on the JVM; not in the jar.
// Parsing reads a local audio file with javax.sound.sampled, or a picture's bounds with BitmapFactory.
package org.videolan.libvlc;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class Media
{
    public static class Slave
    {
        public interface Type
        {
            int Subtitle = 0;
        }
    }

    private final Uri mUri;
    private final ArrayList<String> mOptions = new ArrayList<>();
    private boolean mHWDecoderEnabled;
    private boolean mHWDecoderForced;
    private boolean mParsed;
    long mLength;
    int mWidth;
    int mHeight;
    String mAudioTrackName;

    public Media(LibVLC libVLC, Uri uri)
    {
        mUri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force)
    {
        mHWDecoderEnabled = enabled;
        mHWDecoderForced = force;
    }

    public void addOption(String option)
    {
        mOptions.add(option);
    }

    public boolean isParsed()
    {
        return mParsed;
    }

    //the player keeps its own reference, so the media stays usable
    public void release()
    {
    }

    //start time in ms from the option :start-time=S
    long getStartTime()
    {
        long time = 0;
        for(String o : mOptions)
            if(o.startsWith(":start-time="))
                time = (long) (Double.parseDouble(o.substring(12)) * 1000);
        return time;
    }

    boolean parse()
    {
        // Only local files parse here; libvlc-android also opens network URIs.
        if(mUri.getScheme() != null && !mUri.getScheme().equals("file"))
            return false;
        File file = new File(mUri.getPath());
        try
        {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            mLength = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            mAudioTrackName = format.getType() + " " + (int) format.getFormat().getSampleRate() + " Hz";
            return mParsed = true;
        }
        catch (Exception notAudio)
        {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file))
            {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            catch (IOException e)
            {
                return false;
            }
            mWidth = Math.max(bounds.outWidth, 0);
            mHeight = Math.max(bounds.outHeight, 0);
            return mParsed = mWidth > 0;
        }
    }
}
