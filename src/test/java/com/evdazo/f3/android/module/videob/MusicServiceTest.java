package com.evdazo.f3.android.module.videob;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evdazo.f3.android.AppTestBase;
import com.evdazo.f3.stub.Host;
import com.evdazo.f3.stub.VideoArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends AppTestBase {

    private final VideoArea area = backend.area(VideoArea.class);
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;

    /** Hands the next intent the app sent to the service, as the system does. */
    private void deliver(int startId) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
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
        assertEquals(2, store.queryStarMusic(star.id).size());
        assertEquals(area.songUrl(first), songs.get(0).getMurl());

        // the host's media player knows both files
        for (Music m : songs) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(m.getMurl())),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }

        MusicService.playMusic(app, songs, 0, star.id);
        deliver(1);
        assertTrue(Host.waitFor(() -> MusicService.isPlay() && first.count.get() == 1, 10000));
        assertEquals(0, MusicService.getWhichMusic());
        assertTrue(Host.waitFor(() -> store.queryStarMusic(star.id).get(0).getCount() == 1, 5000));

        MusicService.playNext(app);
        deliver(2);
        assertTrue(Host.waitFor(() -> MusicService.isPlay() && second.count.get() == 1, 10000));
        assertEquals(1, MusicService.getWhichMusic());

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a video opening pauses the music; the music goes on when asked
        Robolectric.buildActivity(VideoPlayerUI.class, new Intent().putExtra("play_url", area.songUrl(first))).setup();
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
        assertEquals(1, first.count.get());
    }
}
