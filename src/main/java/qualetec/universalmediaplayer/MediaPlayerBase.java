/*
 * The engine drives a player through these calls. In the tests it sets a listener, a video surface
 * and a data source, then calls play, then onInitFrame and onUpdate on its frames, and reads time,
 * tracks and video size. State changes come back through OnEventListener.
 */
package qualetec.universalmediaplayer;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.Surface;

//引擎通过此接口驱动播放器
public interface MediaPlayerBase
{
    //事件监听 arg: Buffering/TimeChanged/PositionChanged 带数值，其余为null
    interface OnEventListener
    {
        void onEventListener(PlayerStates state, Object arg);
    }

    void setVideoSurface(Surface surface);
    void setDataSource(Uri uri);
    void setDataSource(AssetFileDescriptor afd);
    boolean play();
    void pause();
    void stop();
    void release();
    long duration();
    void setVolume(int num);
    int getVolume();
    int getAudioTracksLength();
    int getAudioTrackId(int index);
    String getAudioTrackName(int index);
    int getAudioTrack();
    void setAudioTrack(int trackId);
    int getSpuTracksLength();
    int getSpuTrackId(int index);
    String getSpuTrackName(int index);
    int getSpuTrack();
    void setSpuTrack(int trackId);
    boolean setSubtitleFile(String path);
    void setTime(long msec);
    long getTime();
    /**
     * per is a fraction of the duration; in the tests, 0.5 of a 1000 ms file seeks to 500 ms.
     */
    void setPosition(float per);
    float getPosition();
    boolean isPlaying();
    boolean isReady();
    boolean isSeekable();
    boolean isReleased();
    void setPlaybackRate(float value);
    float getPlaybackRate();
    int getVideoWidth();
    int getVideoHeight();
    void setOnEventListener(OnEventListener listener);
    void onInitFrame();
    void onUpdate();
}
