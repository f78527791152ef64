/*
 * Wraps a LibVLC media player behind the MediaPlayerBase interface so a caller can load a URI,
 * draw video into a Surface and control playback, tracks and volume. The constructor builds LibVLC
 * and the player. setVideoSurface attaches video output, setDataSource builds a Media from the
 * stored options, and play raises a flag. onUpdate combines that flag with the media's parse state
 * to mark the player ready and apply the cached volume. VLC events are turned into PlayerStates
 * for one listener, which has to be set before playback events arrive, and layout callbacks record
 * the video size; stop resets readiness and size, while release tears everything down for good.
 */
package qualetec.universalmediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as the player API, as the listener for VLC playback events and as the callback for VLC
 * video output layout.
 */
public class MediaPlayerVLC implements MediaPlayerBase,MediaPlayer.EventListener, IVLCVout.Callback
{
    // -------------------------------- private Variable -------------------------------
    private LibVLC mLibVLC;
    private Context mContext;
    /**
     * Null after release; most getters check it and return 0, "" or false instead.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * A SurfaceHolder whose methods do nothing, handed to VLC together with the real Surface in
     * setVideoSurface.
     */
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayerBase.OnEventListener mOnEventListener;

    //保存播放器启动参数
    private String [] mLibVLCOptions;

    /**
     * Set by play and cleared by stop. It gates readiness in onUpdate, size updates in onNewLayout
     * and whether stop calls VLC stop.
     */
    private boolean mStartPlayback;//保存是否启动装态
    /**
     * Becomes true in onUpdate once the media is parsed. While it is false, setVolume only caches
     * the value.
     */
    private boolean mIsReady;//保存是否准备完成装态
    /**
     * Cached so the volume can be applied later, in onInitFrame or onUpdate, when VLC can take it.
     */
    private int mVolume;

    /**
     * Both stay 0 until onNewLayout reports a layout during playback, and stop resets them to 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;//播放器宽度高度

    public MediaPlayerVLC(Context context, String [] LibVLCOptions)
    {
        mContext = context;
        // If LibVLC fails to initialise, the options, holder and player stay null, and play, pause
        // and setDataSource return early because mLibVLC is null.
        if(initLibVLC())//初始化LibVLC
        {
            // Kept for every Media that initMedia builds later.
            mLibVLCOptions = LibVLCOptions;
            mSurfaceHolder = new SurfaceHolder()
            {
                @Override
                public void addCallback(Callback callback)
                {
                }

                @Override
                public void removeCallback(Callback callback)
                {
                }

                @Override
                public boolean isCreating()
                {
                    return false;
                }

                @Override
                public void setType(int type)
                {
                }

                @Override
                public void setFixedSize(int width, int height)
                {
                }

                @Override
                public void setSizeFromLayout()
                {
                }

                @Override
                public void setFormat(int format)
                {
                }

                @Override
                public void setKeepScreenOn(boolean screenOn)
                {
                }

                @Override
                public Canvas lockCanvas()
                {
                    return null;
                }

                @Override
                public Canvas lockCanvas(Rect dirty)
                {
                    return null;
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas)
                {
                }

                @Override
                public Rect getSurfaceFrame()
                {
                    return null;
                }

                @Override
                public Surface getSurface()
                {
                    return null;
                }
            };
            mSurfaceHolder.setKeepScreenOn(true);
            // The player needs LibVLC to exist, and registering this object as listener is what
            // feeds onEvent.
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mMediaPlayer.setEventListener(this);
        }
    }

    //初始化LibVLC
    private boolean initLibVLC()
    {
        boolean isInit = false;
        try
        {
            ArrayList<String> args = new ArrayList<>();
            // The only argument, which selects the OpenSL ES audio output.
            args.add("--aout=opensles");
            mLibVLC = new LibVLC(mContext, args);
            isInit = true;
        }
        catch (Exception e)
        {
            // The failure is only logged, with the tag "Unity", and false tells the constructor to
            // skip creating the player.
            Log.e("Unity","Init LibVLC Error: " + e.toString());
        }
        return isInit;
    }

    //初始化Media
    private Media initMedia(Uri uri)
    {
        Media media = new Media(mLibVLC, uri);
        // Hardware decoding starts off. Only an option containing "avcodec-hw" turns it back on,
        // and that option is not passed on to VLC.
        media.setHWDecoderEnabled(false, false);
        for(String o : mLibVLCOptions)
        {
            if(o.contains("avcodec-hw"))
            {
                // For example, options {"avcodec-hw=any", ":network-caching=300"} give
                // setHWDecoderEnabled(true, false) and add only ":network-caching=300"; a hw
                // option without "any" gives (true, true). If several hw options appear, the last
                // one wins.
                if(o.contains("any"))
                    media.setHWDecoderEnabled(true, false);
                else
                    media.setHWDecoderEnabled(true, true);
            }
            else
                media.addOption(o);
        }
        return media;
    }

    /*
     * SurfaceTexture生成后调用它设置MediaPlayer的Surface
     */
    @Override
    public void setVideoSurface(Surface surface) {
        // Registers this object for layout callbacks and attaches the views; stop and release undo
        // both steps.
        if(mMediaPlayer != null)
        {
            IVLCVout vlcOut = mMediaPlayer.getVLCVout();
            vlcOut.setVideoSurface(surface, mSurfaceHolder);
            vlcOut.addCallback(this);
            vlcOut.attachViews();
        }
    }

    //设置视频路径
    @Override
    public void setDataSource(Uri uri) {
        if(mLibVLC == null)
            return ;
        Media media = initMedia(uri);
        // The local Media reference is released once the player has been given it.
        mMediaPlayer.setMedia(media);
        media.release();
    }

    /**
     * Asset descriptors are ignored, so only URIs can be played.
     */
    @Override
    public void setDataSource(AssetFileDescriptor afd) {
    }

    //播放动画 成功返回true 否则返回false
    @Override
    public boolean play() {
        if(mLibVLC != null)
        {
            // Returns true as soon as playback is requested, not when it has started; readiness
            // comes later through onUpdate.
            mMediaPlayer.play();
            mStartPlayback = true;
            return true;
        }
        return false;
    }

    //暂停播放
    @Override
    public void pause() {
        if(mLibVLC == null)
            return ;
        mMediaPlayer.pause();
    }

    /*
     * 停止动画播放
     * stop() 停止播放，如果再次启动则从头开始播放
     */
    @Override
    public void stop() {
        if(mLibVLC == null)
            return ;

        // VLC stop and view detaching run only if play was called since the last stop. Readiness
        // and size are reset in any case, so the next play waits for the media to be parsed again.
        if(mStartPlayback && mMediaPlayer != null)
        {
            mStartPlayback = false;
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().removeCallback(this);
            mMediaPlayer.getVLCVout().detachViews();
        }
        mIsReady = false;
        mVideoHeight = 0;
        mVideoWidth = 0;
    }

    /*
     * 释放MediaPlayer对象
     * 释放播放器 释放后播放器无法再次调用，必须等于null
     */
    @Override
    public void release() {
        // stop detaches only when play had been called, so the callback is removed and the views
        // detached again here. The player is released before LibVLC, and afterwards the early
        // returns and null checks make every call a no-op or return its default.
        stop();
        if(mMediaPlayer != null)
        {
            mMediaPlayer.getVLCVout().removeCallback(this);
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mSurfaceHolder = null;
        if(mLibVLC != null)
            mLibVLC.release();
        mLibVLC = null;
    }

    //获取媒体文件总时长 单位毫秒
    @Override
    public long duration() {
        // Length in milliseconds, 0 after release.
        if(mMediaPlayer != null)
            return mMediaPlayer.getLength();
        return 0;
    }

    //设置音量 数值0~200 0为静音 100为原始音量大小 大于为放大倍数
    @Override
    public void setVolume(int num) {
        // For example, setVolume(150) before play only stores 150, and onUpdate applies it once
        // the media is parsed.
        mVolume = num;
        if(mIsReady)
            mMediaPlayer.setVolume(mVolume);
    }

    //获取当前音量
    @Override
    public int getVolume() {
        return mVolume;
    }

    //获取音频轨道总数
    @Override
    public int getAudioTracksLength()
    {
        // VLC can return a null track array, which counts as 0 tracks.
        if(mMediaPlayer != null && mMediaPlayer.getAudioTracks() != null)
            return mMediaPlayer.getAudioTracks().length;
        return 0;
    }

    //获取音频轨道id
    @Override
    public int getAudioTrackId(int index) {
        // index is a position in the track array, not a track id. It must lie in 0 to
        // getAudioTracksLength() - 1.
        if(mMediaPlayer != null)
            return mMediaPlayer.getAudioTracks()[index].id;
        // 0 after release.
        return 0;
    }
    //获取音频轨道 名称
    @Override
    public String getAudioTrackName(int index) {
        if(mMediaPlayer != null)
            return mMediaPlayer.getAudioTracks()[index].name;
        // Empty name after release.
        return "";
    }
    //获取当前音轨id
    @Override
    public int getAudioTrack()
    {
        // Returns a track id, not an array position; getAudioTrackId turns a position into an id.
        if(mMediaPlayer != null)
            return mMediaPlayer.getAudioTrack();
        return 0;
    }

    //设置当前音轨id
    @Override
    public void setAudioTrack(int trackId){
        // Expects an id from getAudioTrackId, not an array position.
        if(mMediaPlayer != null)
            mMediaPlayer.setAudioTrack(trackId);
    }

    @Override
    public int getSpuTracksLength()
    {
        // A null subtitle array counts as 0 tracks, as with audio.
        if(mMediaPlayer != null && mMediaPlayer.getSpuTracks() != null)
            return mMediaPlayer.getSpuTracks().length;
        return 0;
    }

    //获取字幕轨道id
    @Override
    public int getSpuTrackId(int index)
    {
        // index is a position in the subtitle track array, in 0 to getSpuTracksLength() - 1.
        if(mMediaPlayer != null)
            return mMediaPlayer.getSpuTracks()[index].id;
        return 0;
    }
    //获取字幕轨道 名称
    @Override
    public String getSpuTrackName(int index)
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getSpuTracks()[index].name;
        return "";
    }

    //获取当前字幕id
    @Override
    public int getSpuTrack()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getSpuTrack();
        return 0;
    }
    //设置当前字幕id
    @Override
    public void setSpuTrack(int trackId)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setSpuTrack(trackId);
    }
    //添加字幕文件
    @Override
    public boolean setSubtitleFile(String path)
    {
        // The path is parsed as a URI, and true asks VLC to select the added subtitle at once.
        if(mMediaPlayer != null)
            return mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(path), true);
        return false;
    }

    //跳入视频指定的时间处播放,以毫秒为单位,非精确值
    @Override
    public void setTime(long msec) {
        // Milliseconds from the start of the media.
        if(mMediaPlayer != null)
            mMediaPlayer.setTime(msec);
    }

    //获取当前视频播放进度
    @Override
    public long getTime()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getTime();
        return 0;
    }

    //设置视频的播放位置 范围在0.0到1.0
    @Override
    public void setPosition(float per)
    {
        // A fraction of the length, so 0.5 jumps to the middle.
        if(mMediaPlayer != null)
            mMediaPlayer.setPosition(per);
    }

    //返回当前位置的百分比0-1
    @Override
    public float getPosition()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getPosition();
        return 0;
    }
    //判断媒体是否正在播放
    @Override
    public boolean isPlaying() {
        if(mMediaPlayer != null)
            return mMediaPlayer.isPlaying();
        return false;
    }

    //判断是否可以进行播放的装态
    @Override
    public boolean isReady() {
        // Reports false after release even if the flag was left set.
        if(mMediaPlayer != null)
            return mIsReady;
        return false;
    }

    //是否可跳入指定时间播放
    @Override
    public boolean isSeekable() {
        if(mMediaPlayer != null)
            return mMediaPlayer.isSeekable();
        return false;
    }

    //返回是否已释放 MediaPlayer对象
    @Override
    public boolean isReleased() {
        // A player that has been set to null counts as released.
        if(mMediaPlayer != null)
            return mMediaPlayer.isReleased();
        return true;
    }

    //设置播放速度
    @Override
    public void setPlaybackRate(float value) {
        if(mMediaPlayer!= null)
            mMediaPlayer.setRate(value);
    }

    //获取当前播放速度
    @Override
    public float getPlaybackRate() {
        if(mMediaPlayer!= null)
            return mMediaPlayer.getRate();
        // Rate 0 signals that there is no player.
        return 0;
    }

    //返回图像的宽
    @Override
    public int getVideoWidth()
    {
        // Last width from onNewLayout during playback, 0 before the first layout or after stop.
        if(mMediaPlayer != null)
            return mVideoWidth;
        return 0;
    }

    //返回图像的高
    @Override
    public int getVideoHeight()
    {
        // Last height from onNewLayout during playback, 0 before the first layout or after stop.
        if(mMediaPlayer != null)
            return mVideoHeight;
        return 0;
    }

    //设置事件监听
    @Override
    public void setOnEventListener(MediaPlayerBase.OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Applies the cached volume directly, without waiting for readiness.
     */
    @Override
    public void onInitFrame() {
        mMediaPlayer.setVolume(mVolume);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcOut) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcOut) {
    }

    /**
     * Meant to be polled. It needs play to have been called and media to be set and parsed. The
     * first time all of these hold, it sets mIsReady and applies the volume once, and later calls
     * do nothing until stop clears the flag.
     */
    @Override
    public void onUpdate() {
        if(!mIsReady && mStartPlayback && mMediaPlayer.getMedia() != null && mMediaPlayer.getMedia().isParsed())
        {
            mIsReady = true;
            mMediaPlayer.setVolume(mVolume);
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Buffering passes the percentage, TimeChanged the time in milliseconds and
        // PositionChanged a fraction from 0 to 1. Other states pass null, and unlisted VLC events
        // are dropped.
        switch (event.type)
        {
            case MediaPlayer.Event.Opening:
                mOnEventListener.onEventListener(PlayerStates.Opening,null);
                break;
            case MediaPlayer.Event.Buffering:
                mOnEventListener.onEventListener(PlayerStates.Buffering,event.getBuffering());
                break;
            case MediaPlayer.Event.Playing:
                mOnEventListener.onEventListener(PlayerStates.Playing,null);
                break;
            case MediaPlayer.Event.Paused:
                mOnEventListener.onEventListener(PlayerStates.Paused,null);
                break;
            case MediaPlayer.Event.Stopped:
                mOnEventListener.onEventListener(PlayerStates.Stopped,null);
                break;
            case MediaPlayer.Event.EndReached:
                mOnEventListener.onEventListener(PlayerStates.EndReached,null);
                break;
            case MediaPlayer.Event.EncounteredError:
                mOnEventListener.onEventListener(PlayerStates.EncounteredError,null);
                break;
            case MediaPlayer.Event.TimeChanged:
                mOnEventListener.onEventListener(PlayerStates.TimeChanged,event.getTimeChanged());
                break;
            case MediaPlayer.Event.PositionChanged:
                mOnEventListener.onEventListener(PlayerStates.PositionChanged,event.getPositionChanged());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
    {
        // Only the full frame size is kept; the visible size and aspect ratio are ignored, as are
        // layouts reported while playback is not started.
        if(mStartPlayback)
        {
            mVideoWidth = width;
            mVideoHeight = height;

        }
    }}
