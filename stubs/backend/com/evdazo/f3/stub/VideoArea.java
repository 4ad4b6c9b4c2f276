/*
 * Part of the stub backend (see StubBackend): the video module (VideoB) and the music server that
 * videob's ServerAPI talks to. A store of videos (per module type, each with its play count and
 * the media file the player opens), of artists and of their songs (each with its click count and
 * its audio file). The app posts JSON bodies (util.Response); the music lists are also fetched
 * with a plain GET.
 *
 * VideoB/GetVideoList?ModuleType=n   {"videotype","size","pageindex","ordertype"}
 *     -> {"result":true,"info":[{videoid,videoname,description,iconurl,fileurl,duration,addtime,
 *        playcount}],"hasmore":bool}; pages of `size`, ordered by add time ("desc" newest first)
 * VideoB/SetVideoAction              {"ECID","Msisdn","IMEI","videoid","optype":1} -> {"result":bool}
 * VideoB/VideoFile?videoid=n, VideoB/Icon?videoid=n      the video's media file and thumbnail
 * music/gettoplist (GET)             -> {"toplist":[{starname,starid,img01,img02,img03}]}
 * music/gethotstarlist (GET)         -> {"hotlist":[...]}, artists by their songs' clicks
 * music/getmusiclistbyid             {"cid":starid} -> {"musiclist":[{mid,mname,actor,count,murl,mlrc}]}
 * music/getmusiclistbysearch         {"sname"} -> {"starlist":[matching artists],"musiclist":[songs of the first]}
 * music/addclickbyid                 {"cid":mid} -> {"count":clicks after this one}
 * music/file?mid=n, music/lrc?mid=n, music/image?starid=n     a song's audio, its lyrics, an artist picture
 */
package com.evdazo.f3.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VideoArea {

    public static final String ECID = "602935";
    /** SetVideoAction's optype for one play. */
    public static final int OPTYPE_PLAY = 1;

    /** One video of a module. */
    public static class Video {
        public final int id;
        /** The module instance (ModuleType) whose list shows it. */
        public volatile int moduleType;
        /** The list's videotype; the app asks for 0. */
        public volatile int videoType = 0;
        public volatile String name;
        public volatile String description = "";
        /** Seconds. */
        public volatile int duration;
        /** yyyy-MM-dd HH:mm:ss; the lists are ordered by it. */
        public volatile String addTime;
        /** Plays counted by SetVideoAction. */
        public final AtomicInteger plays = new AtomicInteger();
        /** An address of its own for the file, or null for VideoB/VideoFile?videoid=id on this backend. */
        public volatile String fileUrl;
        /** What VideoB/VideoFile serves: by default one second of silent audio (WAV), which a media player opens. */
        public volatile byte[] file = silentWav();
        public volatile String fileType = "audio/wav";
        /** An address of its own for the thumbnail, or null for VideoB/Icon?videoid=id. */
        public volatile String iconUrl;

        Video(int id, int moduleType, String name, int duration, String addTime) {
            this.id = id;
            this.moduleType = moduleType;
            this.name = name;
            this.duration = duration;
            this.addTime = addTime;
        }
    }

    /** One artist (star) of the music server. */
    public static class Artist {
        public final int id;
        public volatile String name;
        /** Picture addresses; null for music/image?starid=id&n=1..3 on this backend. */
        public volatile String img01, img02, img03;

        Artist(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** One song. */
    public static class Song {
        public final int id;
        public final int starId;
        public volatile String name;
        public volatile String actor;
        /** Clicks counted by music/addclickbyid (the song's heat). */
        public final AtomicInteger count = new AtomicInteger();
        /** An address of its own, or null for music/file?mid=id on this backend. */
        public volatile String url;
        /** What music/file serves: by default one second of silent audio (WAV). */
        public volatile byte[] file = silentWav();
        public volatile String fileType = "audio/wav";
        /** What music/lrc serves. */
        public volatile String lyrics;

        Song(int id, int starId, String name, String actor) {
            this.id = id;
            this.starId = starId;
            this.name = name;
            this.actor = actor;
            this.lyrics = "[00:00.00]" + name;
        }
    }

    public final List<Video> videos = new CopyOnWriteArrayList<Video>();
    /** Each SetVideoAction body, in order. */
    public final List<JSONObject> videoActions = new CopyOnWriteArrayList<JSONObject>();
    /** Each GetVideoList request: its ModuleType and body. */
    public final List<JSONObject> listRequests = new CopyOnWriteArrayList<JSONObject>();
    /** Artists in the order of the top list. */
    public final List<Artist> artists = new CopyOnWriteArrayList<Artist>();
    public final List<Song> songs = new CopyOnWriteArrayList<Song>();
    /** How many artists music/gethotstarlist returns. */
    public volatile int hotListSize = 10;

    private final AtomicInteger nextVideoId = new AtomicInteger(1);
    private final AtomicInteger nextArtistId = new AtomicInteger(1);
    private final AtomicInteger nextSongId = new AtomicInteger(1);
    private final StubBackend backend;
    private byte[] placeholderImage;

    VideoArea(StubBackend backend) {
        this.backend = backend;
        backend.route("/VideoB/GetVideoList", this::getVideoList);
        backend.route("/VideoB/SetVideoAction", this::setVideoAction);
        backend.route("/VideoB/VideoFile", r -> {
            Video v = video(r.intParam("videoid", -1));
            return v == null ? Reply.status(404, "no such video") : Reply.bytes(v.fileType, v.file);
        });
        backend.route("/VideoB/Icon", r -> video(r.intParam("videoid", -1)) == null ? Reply.status(404, "no such video")
                : Reply.bytes("image/png", placeholderImage()));
        backend.route("/music/gettoplist", r -> Reply.json(new JSONObject().put("toplist", artistsJson(artists))));
        backend.route("/music/gethotstarlist", r -> Reply.json(new JSONObject().put("hotlist", artistsJson(hotArtists()))));
        backend.route("/music/getmusiclistbyid", r -> Reply.json(new JSONObject()
                .put("musiclist", songsJson(songsOf(body(r).optInt("cid", -1))))));
        backend.route("/music/getmusiclistbysearch", r -> {
            String name = body(r).optString("sname", "");
            List<Artist> found = new ArrayList<Artist>();
            for (Artist a : artists) {
                if (a.name.contains(name)) {
                    found.add(a);
                }
            }
            return Reply.json(new JSONObject().put("starlist", artistsJson(found))
                    .put("musiclist", songsJson(found.isEmpty() ? new ArrayList<Song>() : songsOf(found.get(0).id))));
        });
        backend.route("/music/addclickbyid", r -> {
            Song s = song(body(r).optInt("cid", -1));
            return s == null ? Reply.status(404, "no such song") : Reply.json(new JSONObject().put("count", s.count.incrementAndGet()));
        });
        backend.route("/music/file", r -> {
            Song s = song(r.intParam("mid", -1));
            return s == null ? Reply.status(404, "no such song") : Reply.bytes(s.fileType, s.file);
        });
        backend.route("/music/lrc", r -> {
            Song s = song(r.intParam("mid", -1));
            return s == null ? Reply.status(404, "no such song") : Reply.text("text/plain; charset=utf-8", s.lyrics);
        });
        backend.route("/music/image", r -> Reply.bytes("image/png", placeholderImage()));
    }

    // ------------------------------------------------------------ store

    /** Adds a video to a module's list, added now (so it is the newest). */
    public Video addVideo(int moduleType, String name, int duration) {
        return addVideo(moduleType, name, duration, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** Adds a video with its add time (yyyy-MM-dd HH:mm:ss). */
    public Video addVideo(int moduleType, String name, int duration, String addTime) {
        Video v = new Video(nextVideoId.getAndIncrement(), moduleType, name, duration, addTime);
        videos.add(v);
        return v;
    }

    public Video video(int id) {
        for (Video v : videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /** The plays counted for a video; -1 for an unknown id. */
    public int plays(int videoId) {
        Video v = video(videoId);
        return v == null ? -1 : v.plays.get();
    }

    /** The address the app gets for the video's file. */
    public String fileUrl(Video v) {
        return v.fileUrl != null ? v.fileUrl : backend.url() + "/VideoB/VideoFile?videoid=" + v.id;
    }

    public Artist addArtist(String name) {
        Artist a = new Artist(nextArtistId.getAndIncrement(), name);
        artists.add(a);
        return a;
    }

    public Song addSong(int starId, String name) {
        Artist a = artist(starId);
        Song s = new Song(nextSongId.getAndIncrement(), starId, name, a == null ? "" : a.name);
        songs.add(s);
        return s;
    }

    public Artist artist(int id) {
        for (Artist a : artists) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public Song song(int id) {
        for (Song s : songs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The address the app gets for the song's audio. */
    public String songUrl(Song s) {
        return s.url != null ? s.url : backend.url() + "/music/file?mid=" + s.id;
    }

    public List<Song> songsOf(int starId) {
        List<Song> list = new ArrayList<Song>();
        for (Song s : songs) {
            if (s.starId == starId) {
                list.add(s);
            }
        }
        return list;
    }

    // ------------------------------------------------------------ VideoB

    private Reply getVideoList(Request r) throws Exception {
        JSONObject req = body(r);
        listRequests.add(new JSONObject(req.toString()).put("ModuleType", r.param("ModuleType")));
        int moduleType = r.intParam("ModuleType", Integer.MIN_VALUE);
        if (moduleType == Integer.MIN_VALUE) {
            return Reply.json(new JSONObject().put("result", false).put("notice", "ModuleType is missing"));
        }
        int videoType = req.optInt("videotype", 0);
        int size = req.optInt("size", 10);
        size = size > 0 ? size : 10;
        int page = Math.max(1, req.optInt("pageindex", 1));
        final boolean asc = "asc".equalsIgnoreCase(req.optString("ordertype", "desc"));

        List<Video> list = new ArrayList<Video>();
        for (Video v : videos) {
            if (v.moduleType == moduleType && v.videoType == videoType) {
                list.add(v);
            }
        }
        Comparator<Video> oldestFirst = Comparator.comparing((Video v) -> v.addTime).thenComparingInt(v -> v.id);
        Collections.sort(list, asc ? oldestFirst : oldestFirst.reversed());

        JSONArray info = new JSONArray();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            Video v = list.get(i);
            info.put(new JSONObject().put("videoid", v.id).put("videoname", v.name).put("description", v.description)
                    .put("iconurl", v.iconUrl != null ? v.iconUrl : backend.url() + "/VideoB/Icon?videoid=" + v.id)
                    .put("fileurl", fileUrl(v)).put("duration", v.duration).put("addtime", v.addTime)
                    .put("playcount", String.valueOf(v.plays.get())));
        }
        return Reply.json(new JSONObject().put("result", true).put("info", info).put("hasmore", from + size < list.size()));
    }

    private Reply setVideoAction(Request r) throws Exception {
        JSONObject req = body(r);
        videoActions.add(req);
        if (!ECID.equals(req.optString("ECID"))) {
            return Reply.json(new JSONObject().put("result", false).put("notice", "unknown EC"));
        }
        Video v = video(req.optInt("videoid", -1));
        if (v == null) {
            return Reply.json(new JSONObject().put("result", false).put("notice", "no such video"));
        }
        if (req.optInt("optype", -1) != OPTYPE_PLAY) {
            return Reply.json(new JSONObject().put("result", false).put("notice", "unknown optype"));
        }
        v.plays.incrementAndGet();
        return Reply.json(new JSONObject().put("result", true));
    }

    // ------------------------------------------------------------ music

    /** Artists by the clicks of their songs, most first; at most hotListSize. */
    private List<Artist> hotArtists() {
        List<Artist> list = new ArrayList<Artist>(artists);
        Collections.sort(list, Comparator.comparingInt((Artist a) -> {
            int clicks = 0;
            for (Song s : songsOf(a.id)) {
                clicks += s.count.get();
            }
            return clicks;
        }).reversed());
        return list.subList(0, Math.min(list.size(), hotListSize));
    }

    private JSONArray artistsJson(List<Artist> list) throws Exception {
        JSONArray array = new JSONArray();
        for (Artist a : list) {
            String img = backend.url() + "/music/image?starid=" + a.id + "&n=";
            array.put(new JSONObject().put("starid", a.id).put("starname", a.name)
                    .put("img01", a.img01 != null ? a.img01 : img + 1)
                    .put("img02", a.img02 != null ? a.img02 : img + 2)
                    .put("img03", a.img03 != null ? a.img03 : img + 3));
        }
        return array;
    }

    private JSONArray songsJson(List<Song> list) throws Exception {
        JSONArray array = new JSONArray();
        for (Song s : list) {
            array.put(new JSONObject().put("mid", s.id).put("mname", s.name).put("actor", s.actor)
                    .put("count", s.count.get()).put("murl", songUrl(s))
                    .put("mlrc", backend.url() + "/music/lrc?mid=" + s.id));
        }
        return array;
    }

    // ------------------------------------------------------------ helpers

    /** The request's JSON body; a form or query request gives its parameters instead. */
    static JSONObject body(Request r) throws Exception {
        String text = r.text().trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    /** One second of silence: 8 kHz, 8-bit, mono PCM in a WAV file. */
    static byte[] silentWav() {
        int samples = 8000;
        byte[] wav = new byte[44 + samples];
        byte[] head = ("RIFF....WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, wav, 0, head.length);
        putInt(wav, 4, 36 + samples);
        putInt(wav, 16, 16);               // fmt chunk size
        putShort(wav, 20, 1);              // PCM
        putShort(wav, 22, 1);              // mono
        putInt(wav, 24, 8000);             // sample rate
        putInt(wav, 28, 8000);             // byte rate
        putShort(wav, 32, 1);              // block align
        putShort(wav, 34, 8);              // bits per sample
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
        putInt(wav, 40, samples);
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 0x80;          // 8-bit silence
        }
        return wav;
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }

    /** A 160x120 PNG of one colour, for the thumbnails and artist pictures. */
    private synchronized byte[] placeholderImage() throws Exception {
        if (placeholderImage == null) {
            int w = 160, h = 120;
            byte[] rows = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                rows[i++] = 0;                  // no filter
                for (int x = 0; x < w; x++) {
                    rows[i++] = (byte) 0x5A;
                    rows[i++] = (byte) 0x8F;
                    rows[i++] = (byte) 0xC8;
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(rows);
            }
            byte[] ihdr = new byte[13];
            putIntBE(ihdr, 0, w);
            putIntBE(ihdr, 4, h);
            ihdr[8] = 8;                        // bit depth
            ihdr[9] = 2;                        // RGB
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            placeholderImage = png.toByteArray();
        }
        return placeholderImage;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] len = new byte[4];
        putIntBE(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putIntBE(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putIntBE(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
