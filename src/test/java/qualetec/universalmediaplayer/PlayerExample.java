/*
 * Runs MediaPlayerVLC on a file named by system properties and prints each result, with no
 * assertions. It builds the player from the comma-split options, then does the engine's part:
 * listener, surface, source, volume, play, onInitFrame and three frames. It then prints the state
 * and audio tracks, optionally adds and lists a subtitle, seeks to the middle, changes the rate
 * and tears the player down.
 */
package qualetec.universalmediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//Does the engine's part and prints what the player returns:
//mvn -q test -Dtest=PlayerExample -Dmedia=PATH [-Dsubtitle=PATH] [-Doptions=A,B]
@RunWith(RobolectricTestRunner.class)
public class PlayerExample
{
    @Test
    public void run()
    {
        String options = System.getProperty("options", "");
        MediaPlayerVLC player = new MediaPlayerVLC(RuntimeEnvironment.getApplication(),
                options.isEmpty() ? new String[0] : options.split(","));
        player.setOnEventListener((state, arg) -> System.out.println("event " + state + (arg == null ? "" : " " + arg)));
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        player.setDataSource(Uri.fromFile(new File(System.getProperty("media"))));
        player.setVolume(80);
        System.out.println("play " + player.play());
        player.onInitFrame();
        // Each frame idles the main looper before onUpdate, so the posted play and its events have
        // run before the state is printed.
        for(int frame = 0; frame < 3; frame++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            player.onUpdate();
        }
        System.out.println("ready " + player.isReady() + ", duration " + player.duration() + " ms, video "
                + player.getVideoWidth() + "x" + player.getVideoHeight() + ", seekable " + player.isSeekable()
                + ", playing " + player.isPlaying());
        for(int i = 0; i < player.getAudioTracksLength(); i++)
            System.out.println("audio track " + i + ": id " + player.getAudioTrackId(i) + ", " + player.getAudioTrackName(i));
        System.out.println("current audio track " + player.getAudioTrack());
        String subtitle = System.getProperty("subtitle");
        if(subtitle != null)
        {
            System.out.println("subtitle added " + player.setSubtitleFile(subtitle));
            for(int i = 0; i < player.getSpuTracksLength(); i++)
                System.out.println("subtitle track " + i + ": id " + player.getSpuTrackId(i) + ", " + player.getSpuTrackName(i));
            System.out.println("current subtitle track " + player.getSpuTrack());
        }
        player.setPosition(0.5f);
        System.out.println("seek to the middle: time " + player.getTime() + " ms, position " + player.getPosition());
        player.setPlaybackRate(1.5f);
        System.out.println("rate " + player.getPlaybackRate());
        player.pause();
        player.stop();
        player.release();
        // Runs the posted Paused and Stopped events so the listener prints them before the final
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("released " + player.isReleased());
    }
}
