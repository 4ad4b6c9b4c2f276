/*
 * Exercises MusicService end to end under Robolectric against a seeded backend: ServerAPI fetches
 * songs into the DBTools store, then each static control call sends a start intent that deliver
 * hands to one service instance. Playback runs on the service's own threads, so checks poll with
 * Host.waitFor, and settle joins those threads before state is read.
 */
package com.evdazo.f3.android.module.videob;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.VideoArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends AppTestBase {

    private final VideoArea area = backend.area(VideoArea.class);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by the first deliver; every later command reaches this same instance.
     */
    private MusicService service;

    /** Hands the next intent the app sent to the service, as the system does. */
    private void deliver(int startId) {
        // Fails if the app started no service since the last call.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Building again would make a second service, so only the first intent goes through
        // create.
        if (service == null) {
            service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, startId).get();
        } else {
            service.onStartCommand(intent, 0, startId);
        }
    }

    @Test
    public void playsAnArtistsSongsFromTheMusicServerAndCountsEachPlay() throws Exception {
        VideoArea.Artist star = area.addArtist("歌手甲");
        VideoArea.Song first = area.addSong(star.id, "第一首");
        VideoArea.Song second = area.addSong(star.id, "第二首");

        // the server's top list and the artist's songs are fetched and kept in the local store
        ServerAPI api = new ServerAPI(app);
        Artist artist = null;
        // If no entry has the seeded id, artist stays null and the next line throws.
        for (Artist a : api.getArtist()) {
            if (a.getStarid() == star.id) {
                artist = a;
            }
        }
        assertEquals("歌手甲", artist.getStarname());
        DBTools store = DBTools.getObj(app);
        assertTrue(store.checkMusicStarTitleByID(star.id));
        ArrayList<Music> songs = api.getMusic(artist);
        assertEquals(2, songs.size());
        // a search finds the artist and stores its songs again in place of the old ones
        assertEquals(star.id, api.getSearchMusicStar("歌手甲").getStarid());
        // Still 2 after the search stored the songs again, so the store replaces a star's songs
        // rather than appending them.
        assertEquals(2, store.queryStarMusic(star.id).size());
        assertEquals(area.songUrl(first), songs.get(0).getMurl());

        // the host's media player knows both files
        for (Music m : songs) {
            // Robolectric's player rejects a source with no media info; each file gets 180000 ms
            // of length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(m.getMurl())),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }

        MusicService.playMusic(app, songs, 0, star.id);
        deliver(1);
        // Playback and counting run on other threads, so this polls for up to 10 s.
        assertTrue(Host.waitFor(() -> MusicService.isPlay() && first.count.get() == 1, 10000));
        assertEquals(0, MusicService.getWhichMusic());
        assertTrue(Host.waitFor(() -> store.queryStarMusic(star.id).get(0).getCount() == 1, 5000));

        MusicService.playNext(app);
        deliver(2);
        assertTrue(Host.waitFor(() -> MusicService.isPlay() && second.count.get() == 1, 10000));
        assertEquals(1, MusicService.getWhichMusic());

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a video opening pauses the music; the music goes on when asked
        ActivityController<VideoPlayerUI> video = Robolectric.buildActivity(VideoPlayerUI.class, new Intent().putExtra("play_url", area.songUrl(first))).setup();
        // Opening the video screen itself starts the service, and that intent must be delivered
        // before the pause shows.
        deliver(3);
        assertFalse(MusicService.isPlay());
        MusicService.goPlay(app);
        deliver(4);
        assertTrue(MusicService.isPlay());

        MusicService.stopMusic(app);
        deliver(5);
        assertFalse(MusicService.isPlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Pausing and resuming did not count the first song again.
        assertEquals(1, first.count.get());
        video.pause().stop().destroy();
    }

    /** Waits for the threads the service started to end, then runs what they posted. */
    private static void settle() throws InterruptedException {
        // Passes repeat until one finds no live thread whose class is nested in MusicService; a
        // joined thread may have started another, so any join forces one more pass.
        for (boolean busy = true; busy; ) {
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith(MusicService.class.getName() + "$")) {
                    t.join(10000);
                    assertFalse(t.isAlive());
                    busy = true;
                }
            }
        }
        // Runs what those threads posted to the main looper, which Robolectric only does when it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTrackChosenWhileTheFirstStillOpensIsPlayedAfterIt() throws Exception {
        VideoArea.Artist star = area.addArtist("歌手乙");
        area.addSong(star.id, "慢的");
        area.addSong(star.id, "快的");
        ArrayList<Music> songs = new ServerAPI(app).getMusic(new Artist("歌手乙", star.id, "", "", ""));
        // the first file opens slowly; players fail on a call in a wrong state, as on a phone
        CountDownLatch opening = new CountDownLatch(1), open = new CountDownLatch(1);
        AtomicBoolean second = new AtomicBoolean();
        // EMULATE makes a call in the wrong state fail as it would on a device.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(DataSource.toDataSource(app, Uri.parse(songs.get(0).getMurl())))) {
                opening.countDown();
                try {
                    open.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                second.set(true);
            }
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        try {
            MusicService.playMusic(app, songs, 0, star.id);
            deliver(1);
            // The second track is chosen only while the first is mid-preparation.
            assertTrue(opening.await(10, TimeUnit.SECONDS));
            MusicService.playMusic(app, songs, 1, star.id);
            deliver(2);
            // Unasserted: the second track may wait for the first opening, so this only allows up
            // to 1 s.
            Host.waitFor(() -> second.get() && MusicService.isPlay(), 1000);
        } finally {
            // In finally so a failing assertion never leaves the first opening blocked.
            open.countDown();
        }
        settle();
        assertTrue(MusicService.isPlay());
        // The later choice wins, and no toast was shown.
        assertEquals(1, MusicService.getWhichMusic());
        assertEquals(0, ShadowToast.shownToastCount());
        MusicService.stopMusic(app);
        deliver(3);
        assertFalse(MusicService.isPlay());
    }

    @Test
    public void theStoreUpdatesAStarsSortIdAndAFailedSearchFindsNoArtist() throws Exception {
        DBTools store = DBTools.getObj(app);
        // After the update, 4201 reads 7 while 4209 still reads 4201: only the row looked up by
        // 4201 changed, not the row whose value is 4201.
        store.insertSort(5, 4201);
        store.insertSort(4201, 4209);
        assertTrue(store.updateMySortId(4201, 7));
        assertEquals(7, store.getMySortId(4201));
        assertEquals(4201, store.getMySortId(4209));

        // A shared static, so it is restored in finally for the other tests.
        String server = ClientConfig.MusicServer;
        ClientConfig.MusicServer = "http://127.0.0.1:1";
        try {
            assertNull(new ServerAPI(app).getSearchMusicStar("歌手"));
        } finally {
            ClientConfig.MusicServer = server;
        }
    }
}
