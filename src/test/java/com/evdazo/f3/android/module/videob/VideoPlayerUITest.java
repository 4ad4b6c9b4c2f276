/*
 * Checks VideoPlayerUI from a tap on a home-page row through playback, its controls and the play
 * count reported to the backend. ShadowVideoView plays nothing by itself, so the test registers
 * the file with ShadowMediaPlayer, prepares a player of its own and hands it to the view's
 * prepared listener. The second test checks that the screen's progress timer thread ends with the
 * activity.
 */
package com.evdazo.f3.android.module.videob;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.ec602935.android.R;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.VideoArea;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerUITest extends AppTestBase {

    private final VideoArea area = backend.area(VideoArea.class);

    @Test
    public void aRowPlaysItsVideoWithItsControlsAndCountsOnePlay() throws Exception {
        VideoArea.Video chosen = area.addVideo(704, "要看的", 95, "2024-01-01 10:00:00");
        VideoArea.Video other = area.addVideo(704, "另一个", 20, "2024-02-01 10:00:00");
        HomePage page = HomePageTest.open(704);
        // Both rows load asynchronously, so this waits up to 20 s.
        assertTrue(Host.waitFor(() -> HomePageTest.adapter(page).getCount() == 2, 20000));

        // the user taps the second row (the older video)
        HomePageTest.adapter(page).getView(1, null, HomePageTest.list(page)).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(VideoPlayerUI.class.getName(), intent.getComponent().getClassName());
        String url = area.fileUrl(chosen);
        assertEquals(url, intent.getStringExtra("play_url"));

        // the host's media player knows the file: 95 s, prepared at once
        DataSource source = DataSource.toDataSource(url);
        // 95000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(95000, 0));
        ActivityController<VideoPlayerUI> screen = Robolectric.buildActivity(VideoPlayerUI.class, intent).setup();
        VideoPlayerUI player = screen.get();
        VideoView video = (VideoView) player.findViewById(R.id.module_video_play_video);
        ShadowVideoView view = shadowOf(video);
        assertEquals(url, view.getVideoPath());
        assertTrue(video.isPlaying());
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        // Set before onPrepared so the screen reads the 95000 ms length from the view.
        view.setDuration(mp.getDuration());
        view.getOnPreparedListener().onPrepared(mp);
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_video_progess_seekbar);
        assertEquals(95000, bar.getMax());
        // 95000 ms is 95 s, shown as minutes and seconds: 01:35.
        assertEquals("01:35", ((TextView) player.findViewById(R.id.play_video_progess_alltime)).getText().toString());

        // pause and play again
        Button pause = (Button) player.findViewById(R.id.play_video_play_pause);
        pause.performClick();
        assertFalse(video.isPlaying());
        pause.performClick();
        assertTrue(video.isPlaying());

        // a drag of the progress bar seeks where it was let go, even if the timer ticked meanwhile
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 30000, true);
        // The condition is never true, so this just waits 1.5 s while the timer may move the bar.
        Host.waitFor(() -> false, 1500);
        drag.onStopTrackingTouch(bar);
        // The seek uses the dragged 30000, not a value the timer wrote meanwhile.
        assertEquals(30000, video.getCurrentPosition());

        // once playback is under way the play is counted, once, for the chosen video
        assertTrue(Host.waitFor(() -> area.plays(chosen.id) == 1, 5000));
        // Another 1.5 s shows the play is not counted twice.
        Host.waitFor(() -> false, 1500);
        assertEquals(1, area.plays(chosen.id));
        assertEquals(0, area.plays(other.id));
        // The newest recorded action must be a play of the chosen video.
        JSONObject action = area.videoActions.get(area.videoActions.size() - 1);
        assertEquals(chosen.id, action.getInt("videoid"));
        assertEquals(VideoArea.OPTYPE_PLAY, action.getInt("optype"));
        screen.pause().stop().destroy();
    }

    @Test
    public void closingThePlayerWithItsMenuShownStopsTheProgressTimer() throws Exception {
        // Threads alive before setup, so the new timer can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<VideoPlayerUI> player = Robolectric.buildActivity(VideoPlayerUI.class,
                new Intent().putExtra("play_url", area.fileUrl(area.addVideo(705, "关掉的", 10)))).setup();
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" plus a number; if none appears, timer
            // stays null and the assertion below throws.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timer = t;
            }
        }
        assertTrue(timer.isAlive());
        player.pause().stop().destroy();
        // Up to 5 s for the timer to end after destroy.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
