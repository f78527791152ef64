// Stand-in for libvlc-android's MediaPlayer (2.x API), for the tests and the example on the JVM; not in the jar.
// It decodes nothing: the media's parse gives length, track and video size; time moves only by seeking.
// Events are posted to the main looper, where the real library delivers them.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;

public class MediaPlayer
{
    public interface EventListener
    {
        void onEvent(Event event);
    }

    public static class Event
    {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;

        public final int type;
        private final long mTime;
        private final float mValue;

        Event(int type, long time, float value)
        {
            this.type = type;
            mTime = time;
            mValue = value;
        }

        public float getBuffering()
        {
            return mValue;
        }

        public long getTimeChanged()
        {
            return mTime;
        }

        public float getPositionChanged()
        {
            return mValue;
        }
    }

    public static class TrackDescription
    {
        public final int id;
        public final String name;

        TrackDescription(int id, String name)
        {
            this.id = id;
            this.name = name;
        }
    }

    private class VLCVout implements IVLCVout
    {
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private Surface mSurface;
        private boolean mAttached;

        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder)
        {
            mSurface = videoSurface;
        }

        @Override
        public void addCallback(Callback callback)
        {
            mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback)
        {
            mCallbacks.remove(callback);
        }

        @Override
        public void attachViews()
        {
            if(mSurface == null || mAttached)
                throw new IllegalStateException(mAttached ? "views already attached" : "no surface");
            mAttached = true;
        }

        @Override
        public void detachViews()
        {
            mAttached = false;
        }
    }

    private static final int AUDIO_TRACK_ID = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVLCVout = new VLCVout();
    private final ArrayList<TrackDescription> mSpuTracks = new ArrayList<>();
    private EventListener mEventListener;
    private Media mMedia;
    private boolean mOpened;
    private boolean mPlaying;
    private boolean mReleased;
    private long mTime;
    private float mRate = 1;
    private int mVolume = 100;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;

    public MediaPlayer(LibVLC libVLC)
    {
    }

    private void post(int type, long time, float value)
    {
        mHandler.post(() -> {
            if(mEventListener != null)
                mEventListener.onEvent(new Event(type, time, value));
        });
    }

    public void setEventListener(EventListener listener)
    {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout()
    {
        return mVLCVout;
    }

    public void setMedia(Media media)
    {
        mMedia = media;
        mOpened = false;
        mTime = 0;
    }

    public Media getMedia()
    {
        return mMedia;
    }

    /**
     * In this stub, play only reads the file's header or picture bounds and posts events; libVLC
     * decodes and outputs the media.
     */
    public void play()
    {
        mHandler.post(() -> {
            if(mMedia == null || mPlaying)
                return;
            if(!mOpened)
            {
                post(Event.Opening, 0, 0);
                if(!mMedia.parse())
                {
                    post(Event.EncounteredError, 0, 0);
                    return;
                }
                mOpened = true;
                mTime = Math.min(mMedia.getStartTime(), mMedia.mLength);
                mAudioTrack = mMedia.mAudioTrackName != null ? AUDIO_TRACK_ID : -1;
            }
            mPlaying = true;
            post(Event.Buffering, 0, 100f);
            post(Event.Playing, 0, 0);
            if(mVLCVout.mAttached && mMedia.mWidth > 0)
                for(IVLCVout.Callback callback : new ArrayList<>(mVLCVout.mCallbacks))
                    callback.onNewLayout(mVLCVout, mMedia.mWidth, mMedia.mHeight, mMedia.mWidth, mMedia.mHeight, 1, 1);
        });
    }

    public void pause()
    {
        mPlaying = false;
        post(Event.Paused, 0, 0);
    }

    public void stop()
    {
        mPlaying = false;
        mOpened = false;
        mTime = 0;
        post(Event.Stopped, 0, 0);
    }

    /**
     * Here release only sets a flag, whereas libVLC's release frees the native player.
     */
    public void release()
    {
        mReleased = true;
    }

    public boolean isReleased()
    {
        return mReleased;
    }

    public boolean isPlaying()
    {
        return mPlaying;
    }

    public long getLength()
    {
        return mOpened ? mMedia.mLength : 0;
    }

    public boolean isSeekable()
    {
        return getLength() > 0;
    }

    /**
     * In this stub, time changes only through setTime, setPosition, stop or a start-time option,
     * whereas libVLC's time advances while media plays.
     */
    public long getTime()
    {
        return mTime;
    }

    public void setTime(long time)
    {
        long length = getLength();
        if(length <= 0)
            return;
        mTime = Math.max(0, Math.min(time, length));
        post(Event.TimeChanged, mTime, 0);
        post(Event.PositionChanged, 0, getPosition());
        if(mTime == length)
        {
            mPlaying = false;
            post(Event.EndReached, 0, 0);
        }
    }

    public float getPosition()
    {
        return isSeekable() ? (float) mTime / getLength() : 0;
    }

    public void setPosition(float position)
    {
        setTime((long) (position * getLength()));
    }

    public void setRate(float rate)
    {
        mRate = rate;
    }

    public float getRate()
    {
        return mRate;
    }

    public void setVolume(int volume)
    {
        mVolume = volume;
    }

    public TrackDescription[] getAudioTracks()
    {
        if(mOpened && mMedia.mAudioTrackName != null)
            return new TrackDescription[] { new TrackDescription(AUDIO_TRACK_ID, mMedia.mAudioTrackName) };
        return null;
    }

    public int getAudioTrack()
    {
        return mAudioTrack;
    }

    public void setAudioTrack(int id)
    {
        mAudioTrack = id;
    }

    public boolean addSlave(int type, Uri uri, boolean select)
    {
        File file = new File(uri.getPath());
        if(!file.isFile())
            return false;
        //ES ids: video 0, audio 1, then the subtitles
        mSpuTracks.add(new TrackDescription(AUDIO_TRACK_ID + 1 + mSpuTracks.size(), file.getName()));
        if(select)
            mSpuTrack = mSpuTracks.get(mSpuTracks.size() - 1).id;
        return true;
    }

    public TrackDescription[] getSpuTracks()
    {
        return mSpuTracks.isEmpty() ? null : mSpuTracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTrack()
    {
        return mSpuTrack;
    }

    public void setSpuTrack(int id)
    {
        mSpuTrack = id;
    }
}
