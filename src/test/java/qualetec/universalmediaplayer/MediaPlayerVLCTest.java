/*
 * Tests MediaPlayerVLC through the same calls an engine makes. Each case builds a player, records
 * every event as a string, sets a surface and a file under src/test/media, then plays and pumps
 * frames. The libVLC MediaPlayer on this classpath posts its opening work and events to the main
 * looper, so frame() idles that looper before onUpdate. Private fields are read by reflection to
 * check what reached LibVLC, Media and the VLC player.
 */
package qualetec.universalmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;

//Drives MediaPlayerVLC as the engine does, over the LibVLC stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVLCTest
{
    private static final String MEDIA = "src/test/media/";

    /**
     * Holds each event as "State" or "State=value", in arrival order, so tests can compare whole
     * sequences.
     */
    private final List<String> mEvents = new ArrayList<>();
    private MediaPlayerVLC mPlayer;

    private void open(String name, String... options)
    {
        mPlayer = new MediaPlayerVLC(RuntimeEnvironment.getApplication(), options);
        mPlayer.setOnEventListener((state, arg) -> mEvents.add(arg == null ? state.name() : state + "=" + arg));
        // The vout's attachViews throws when no surface was set, so every player gets one before
        // it plays.
        mPlayer.setVideoSurface(new Surface(new SurfaceTexture(0)));
        mPlayer.setDataSource(Uri.fromFile(new File(MEDIA + name)));
    }

    //lets the posted VLC events run, then the engine's frame update
    private void frame()
    {
        // Without idling, the posted play has not parsed the file yet, so isReady and the track
        // counts would still read as unopened.
        shadowOf(Looper.getMainLooper()).idle();
        mPlayer.onUpdate();
    }

    private void start(String name, String... options)
    {
        open(name, options);
        mPlayer.play();
        frame();
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MediaPlayer vlcPlayer() throws Exception
    {
        return (MediaPlayer) field(mPlayer, "mMediaPlayer");
    }

    @Test
    public void createStartsLibVLCWithAudioOutputOnly() throws Exception
    {
        mPlayer = new MediaPlayerVLC(RuntimeEnvironment.getApplication(), new String[] {":start-time=1"});
        // The constructor's options don't reach LibVLC; its option list holds only the audio
        // output.
        assertEquals(Arrays.asList("--aout=opensles"), field(field(mPlayer, "mLibVLC"), "mOptions"));
        assertFalse(mPlayer.isReleased());
    }

    @Test
    public void hardwareDecodingOptionIsConsumedAndTheOthersReachTheMedia() throws Exception
    {
        // avcodec-hw=any turns hardware decoding on unforced and is not kept as a media option,
        // while :start-time=0.5 reaches the media and gives 0.5 s × 1000 = 500 ms.
        start("tone.wav", "avcodec-hw=any", ":start-time=0.5");
        Object media = vlcPlayer().getMedia();
        assertEquals(Arrays.asList(":start-time=0.5"), field(media, "mOptions"));
        assertEquals(true, field(media, "mHWDecoderEnabled"));
        assertEquals(false, field(media, "mHWDecoderForced"));
        assertEquals(500, mPlayer.getTime());

        // The leading colon doesn't stop the option being consumed, and mediacodec forces hardware
        // decoding.
        start("tone.wav", ":avcodec-hw=mediacodec");
        media = vlcPlayer().getMedia();
        assertEquals(0, ((List<?>) field(media, "mOptions")).size());
        assertEquals(true, field(media, "mHWDecoderForced"));

        start("tone.wav");
        assertEquals(false, field(vlcPlayer().getMedia(), "mHWDecoderEnabled"));
    }

    @Test
    public void videoSizeIsRecordedOnlyWhileStartedAndZeroedByStop()
    {
        open("frame.png");
        // A layout arriving before play is dropped, so the width stays 0.
        mPlayer.onNewLayout(null, 64, 48, 64, 48, 1, 1);
        assertEquals(0, mPlayer.getVideoWidth());
        mPlayer.play();
        frame();
        // These come from the layout sent once playback starts, taken from frame.png's bounds, not
        // from the 64x48 one sent earlier.
        assertEquals(32, mPlayer.getVideoWidth());
        assertEquals(16, mPlayer.getVideoHeight());
        mPlayer.stop();
        assertEquals(0, mPlayer.getVideoWidth());
        assertEquals(0, mPlayer.getVideoHeight());
    }

    @Test
    public void stopLetsTheSurfaceAttachAgainAndReplaysFromTheStart()
    {
        start("frame.png");
        assertTrue(mPlayer.isPlaying());
        mPlayer.pause();
        assertFalse(mPlayer.isPlaying());
        mPlayer.stop();
        // attachViews throws when views are already attached, so play succeeding with a new
        // surface shows that stop detached them.
        mPlayer.setVideoSurface(new Surface(new SurfaceTexture(1)));
        assertTrue(mPlayer.play());
        frame();
        assertTrue(mPlayer.isPlaying());
        assertEquals(32, mPlayer.getVideoWidth());

        start("tone.wav");
        mPlayer.setTime(600);
        mPlayer.stop();
        mPlayer.play();
        frame();
        // stop resets time, so the replay starts at 0 and not at the 600 set before.
        assertEquals(0, mPlayer.getTime());
    }

    @Test
    public void releaseEndsThePlayer()
    {
        start("tone.wav");
        mPlayer.release();
        // A second release must not throw, and play afterwards returns false.
        mPlayer.release();
        assertTrue(mPlayer.isReleased());
        assertFalse(mPlayer.play());

        // Release also works on a player that never played.
        open("tone.wav");
        mPlayer.release();
        assertTrue(mPlayer.isReleased());
    }

    @Test
    public void eventsReachTheListenerWithTheirValues()
    {
        start("tone.wav");
        mPlayer.setTime(250);
        mPlayer.pause();
        mPlayer.stop();
        frame();
        // Opening, Buffering and Playing come from the posted play, the time and position from
        // setTime(250) on a 1000 ms file (250/1000 = 0.25), and Paused and Stopped last.
        assertEquals(Arrays.asList("Opening", "Buffering=100.0", "Playing", "TimeChanged=250",
                "PositionChanged=0.25", "Paused", "Stopped"), mEvents);
    }

    @Test
    public void readyOnceStartedAndParsedThenVolumeIsPushed() throws Exception
    {
        open("tone.wav");
        mPlayer.setVolume(40);
        // Before play the player is not ready, so the stored volume is not pushed yet.
        mPlayer.onUpdate();
        assertFalse(mPlayer.isReady());
        mPlayer.play();
        mPlayer.onUpdate();
        assertFalse(mPlayer.isReady());
        // After play without a frame, the VLC player still has its default volume of 100.
        assertEquals(100, field(vlcPlayer(), "mVolume"));
        frame();
        assertTrue(mPlayer.isReady());
        // Once the idled play has parsed the file, onUpdate pushes the stored 40.
        assertEquals(40, field(vlcPlayer(), "mVolume"));
        mPlayer.setVolume(70);
        // Once ready, setVolume goes straight to the VLC player.
        assertEquals(70, field(vlcPlayer(), "mVolume"));

        open("tone.wav");
        mPlayer.setVolume(30);
        // onInitFrame pushes the stored volume even before play.
        mPlayer.onInitFrame();
        assertEquals(30, field(vlcPlayer(), "mVolume"));
    }

    @Test
    public void fileThatFailsNeverBecomesReady()
    {
        // tone.srt is neither audio nor a picture, so parsing fails.
        start("tone.srt");
        assertFalse(mPlayer.isReady());
        mEvents.clear();
        // The clear above leaves only this run's events, and the VLC length stays 0 while
        // unopened, so duration is 0.
        start("missing.wav");
        assertFalse(mPlayer.isReady());
        assertFalse(mPlayer.isPlaying());
        assertEquals(0, mPlayer.duration());
        assertEquals(Arrays.asList("Opening", "EncounteredError"), mEvents);
    }

    @Test
    public void timelineSeeksWithinTheLengthAndEndsAtIt()
    {
        start("tone.wav");
        assertEquals(1000, mPlayer.duration());
        assertTrue(mPlayer.isSeekable());
        mPlayer.setPosition(0.5f);
        assertEquals(500, mPlayer.getTime());
        assertEquals(0.5f, mPlayer.getPosition(), 0.001f);
        assertEquals(1f, mPlayer.getPlaybackRate(), 0);
        mPlayer.setPlaybackRate(2f);
        assertEquals(2f, mPlayer.getPlaybackRate(), 0);
        // 5000 is clamped to the 1000 ms length, and reaching the end stops playback and posts
        // EndReached.
        mPlayer.setTime(5000);
        frame();
        assertEquals(1000, mPlayer.getTime());
        assertFalse(mPlayer.isPlaying());
        assertEquals("EndReached", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void audioTracksAreReadAndSelected()
    {
        open("tone.wav");
        // Tracks are read only after the file has been opened.
        assertEquals(0, mPlayer.getAudioTracksLength());
        mPlayer.play();
        frame();
        assertEquals(1, mPlayer.getAudioTracksLength());
        // The name is built from the audio file type and its sample rate.
        assertEquals(1, mPlayer.getAudioTrackId(0));
        assertEquals("WAVE 8000 Hz", mPlayer.getAudioTrackName(0));
        assertEquals(1, mPlayer.getAudioTrack());
        mPlayer.setAudioTrack(-1);
        assertEquals(-1, mPlayer.getAudioTrack());
    }

    @Test
    public void subtitleFileIsAddedAndSelected()
    {
        start("tone.wav");
        assertFalse(mPlayer.setSubtitleFile(MEDIA + "missing.srt"));
        assertEquals(0, mPlayer.getSpuTracksLength());
        assertTrue(mPlayer.setSubtitleFile(MEDIA + "tone.srt"));
        assertEquals(1, mPlayer.getSpuTracksLength());
        // Subtitle ids start at 2, after video 0 and audio 1.
        assertEquals(2, mPlayer.getSpuTrackId(0));
        assertEquals("tone.srt", mPlayer.getSpuTrackName(0));
        assertEquals(2, mPlayer.getSpuTrack());
        mPlayer.setSpuTrack(-1);
        assertEquals(-1, mPlayer.getSpuTrack());
    }

    @Test
    public void playingAndReadyFollowPlayback()
    {
        open("tone.wav");
        assertFalse(mPlayer.isPlaying());
        assertTrue(mPlayer.play());
        frame();
        assertTrue(mPlayer.isPlaying());
        assertTrue(mPlayer.isReady());
        mPlayer.stop();
        assertFalse(mPlayer.isPlaying());
        assertFalse(mPlayer.isReady());
    }
}
