/*
 * Part of the stub backend (see StubBackend): the circle server of the snsb module (SNSa/api/).
 * It keeps the EC's circles, their members (joined, under review, refused), the users (the EC's
 * record of each and the card the user fills in), the posts and comments, and the uploaded
 * pictures and voice clips. Requests come as a JSON body (util.Response) or as form parameters
 * (JoinCircles); replies are JSON with Result and Notice. Tests put data in with the public
 * methods: addUser, addCircle, setStatus, post, and read it back with members, status, messages.
 */
package com.evdazo.f3.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class SnsArea {

    public static final String ECID = "602935";
    /** Member states (a user's AuditStatus in a circle). */
    public static final int NONE = 0, JOINED = 1, REVIEW = 2, REFUSED = 3;
    /** How many comments a post brings along in GetMessages. */
    public static final int FEED_COMMENTS = 3;

    /** A user of the circle server. The New_ fields are the user's card; null = not filled in. */
    public static class User {
        public final int uid;
        public String msisdn;
        public String userName;
        public String city = "";
        public String company = "";
        public String address = "";
        /** An address or an uploaded file's key. */
        public String avatar = "";
        public String position = "";
        public String qq = "";
        public String email = "";
        public boolean ispublic = true;
        /** 0 female, 1 male */
        public int gender = 1;
        public int uType = 0;
        /** Uses the client (registered with UserRegClient). */
        public boolean client;
        public String newUserName, newAddress, newAvatar, newSignature;
        public Integer newGender;
        public Boolean newIspublic;

        User(int uid, String msisdn, String userName) {
            this.uid = uid;
            this.msisdn = msisdn;
            this.userName = userName;
        }

        public String shownName() {
            return notEmpty(newUserName) ? newUserName : userName;
        }
    }

    public static class Circle {
        public final int cid;
        public String name;
        public String description = "";
        /** An address or an uploaded file's key. */
        public String imgUrl = "";
        /** Shown to every user; it cannot be joined or left. */
        public boolean isDefault;
        /** Joining waits for approval (setStatus JOINED or REFUSED). */
        public boolean needAudit;
        /** uid to member state, in the order they came. */
        public final Map<Integer, Integer> status = new LinkedHashMap<Integer, Integer>();
        /** uid to the reason of a refusal. */
        public final Map<Integer, String> remarks = new HashMap<Integer, String>();

        Circle(int cid, String name) {
            this.cid = cid;
            this.name = name;
        }
    }

    /** A post (parentId 0) or a comment on a post. */
    public static class Message {
        public final int mid;
        public final int cid;
        public final int uid;
        public final int parentId;
        public String content;
        public String imgKey = "";
        public String voiceKey = "";
        public int voiceLength;
        /** Seconds. */
        public long addTime = System.currentTimeMillis() / 1000;

        Message(int mid, int cid, int uid, int parentId, String content) {
            this.mid = mid;
            this.cid = cid;
            this.uid = uid;
            this.parentId = parentId;
            this.content = content;
        }
    }

    public static class StoredFile {
        public final byte[] data;
        public final String ext;
        public final int uid;

        public StoredFile(byte[] data, String ext, int uid) {
            this.data = data;
            this.ext = ext;
            this.uid = uid;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<Integer, Circle> circles = new LinkedHashMap<Integer, Circle>();
    public final TreeMap<Integer, Message> messages = new TreeMap<Integer, Message>();
    /** Uploads by FileKey. */
    public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    /** While true, every upload is refused. */
    public volatile boolean refuseUploads;
    /** While true, SendMessage answers 503, as a server too busy to take the post. */
    public volatile boolean sendsUnanswered;
    /** The last verification code sent to each number (what the SMS would say). */
    public final Map<String, String> codes = new HashMap<String, String>();

    private final StubBackend backend;
    private final Random random = new Random();
    private int nextUid = 1000, nextCid = 1, nextMid = 1, nextFile = 1;

    /** Each opened report page, as its parameters (msisdn, ecid, circleid). */
    public final List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

    SnsArea(StubBackend backend) {
        this.backend = backend;
        String api = "/SNSa/api/";
        backend.route(api + "GetCirclesList", r -> Reply.json(getCirclesList(in(r))));
        backend.route(api + "JoinCircles", r -> Reply.json(joinCircles(in(r))));
        backend.route(api + "QuitCircle", r -> Reply.json(quitCircle(in(r))));
        backend.route(api + "GetMessages", r -> Reply.json(getMessages(in(r))));
        backend.route(api + "SendMessage", r -> sendsUnanswered ? Reply.status(503, "busy") : Reply.json(sendMessage(in(r))));
        backend.route(api + "GetCmtsByMID", r -> Reply.json(getCmtsByMID(in(r))));
        backend.route(api + "GetUsersByCID", r -> Reply.json(getUsersByCID(in(r))));
        backend.route(api + "GetUserByUID", r -> Reply.json(getUserByUID(in(r))));
        backend.route(api + "UpdateUserByUID", r -> Reply.json(updateUserByUID(in(r))));
        backend.route(api + "UserRegClient", r -> Reply.json(userRegClient(in(r))));
        backend.route(api + "SendVerifyCode", r -> Reply.json(sendVerifyCode(in(r))));
        backend.route(api + "UploadFile", r -> Reply.json(upload(r)));
        backend.route(api + "UploadVideo", r -> Reply.json(upload(r)));
        backend.route(api + "DownloadFile", this::download);
        backend.route("/Mod/BackOffice/web/SNSA/Report.html", r -> {
            reports.add(r.params);
            return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>举报</title></head>"
                    + "<body><h3>举报</h3><p>已收到对圈子 " + Reply.escape(r.param("circleid")) + " 的举报。</p></body></html>");
        });
    }

    // ------------------------------------------------------------ store (for tests)

    /** A user the EC knows, not yet using the client. */
    public synchronized User addUser(String msisdn, String userName) {
        User u = new User(nextUid++, msisdn, userName);
        users.put(u.uid, u);
        return u;
    }

    public synchronized Circle addCircle(String name, String description, boolean isDefault, boolean needAudit) {
        Circle c = new Circle(nextCid++, name);
        c.description = description;
        c.isDefault = isDefault;
        c.needAudit = needAudit;
        circles.put(c.cid, c);
        return c;
    }

    /** Sets a member state (NONE removes the user); remark is the reason of a refusal. */
    public synchronized void setStatus(int cid, int uid, int state, String remark) {
        Circle c = circles.get(cid);
        if (state == NONE) {
            c.status.remove(uid);
        } else {
            c.status.put(uid, state);
        }
        if (remark == null) {
            c.remarks.remove(uid);
        } else {
            c.remarks.put(uid, remark);
        }
    }

    public synchronized int status(int cid, int uid) {
        Integer s = circles.get(cid).status.get(uid);
        return s == null ? NONE : s;
    }

    /** The joined members' ids, in the order they joined. */
    public synchronized List<Integer> members(int cid) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> e : circles.get(cid).status.entrySet()) {
            if (e.getValue() == JOINED) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** Posts or comments as uid would with SendMessage (same rules). */
    public synchronized Message post(int cid, int uid, int parentId, String content) {
        JSONObject result = send(uid, cid, parentId, content, "", "", 0);
        if (!result.optBoolean("Result")) {
            throw new IllegalArgumentException(result.optString("Notice"));
        }
        return messages.get(result.optInt("MID"));
    }

    /** Every message of a circle, oldest first. */
    public synchronized List<Message> messages(int cid) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages.values()) {
            if (m.cid == cid) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized User userByMsisdn(String msisdn) {
        for (User u : users.values()) {
            if (u.msisdn.equals(msisdn)) {
                return u;
            }
        }
        return null;
    }

    /** The address DownloadFile serves an uploaded file at. */
    public String fileUrl(String key) {
        return backend.url() + "/SNSa/api/DownloadFile?FileKey=" + key;
    }

    // ------------------------------------------------------------ circles

    synchronized JSONObject getCirclesList(JSONObject in) throws Exception {
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        User user = userByMsisdn(in.optString("Msisdn"));
        Map<Integer, Integer> read = new HashMap<Integer, Integer>();
        for (String pair : in.optString("CInfo").split(",")) {
            String[] kv = pair.split(":");
            if (kv.length == 2) {
                try {
                    read.put(Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim()));
                } catch (NumberFormatException e) {
                    // a malformed pair counts as nothing read
                }
            }
        }
        JSONArray info = new JSONArray();
        for (Circle c : circles.values()) {
            int state = user == null ? NONE : status(c.cid, user.uid);
            int lastRead = read.containsKey(c.cid) ? read.get(c.cid) : 0;
            int unread = 0;
            for (Message m : messages.values()) {
                if (m.cid == c.cid && m.mid > lastRead) {
                    unread++;
                }
            }
            info.put(new JSONObject().put("CID", c.cid).put("CName", c.name).put("Description", c.description)
                    .put("ImgUrl", address(c.imgUrl)).put("UserCount", members(c.cid).size())
                    .put("NoReadCount", unread).put("AuditStatus", state)
                    .put("AuditRemark", user == null || c.remarks.get(user.uid) == null ? "" : c.remarks.get(user.uid))
                    .put("DefaultCircle", c.isDefault ? 1 : 0));
        }
        return ok("").put("Info", info);
    }

    synchronized JSONObject joinCircles(JSONObject in) throws Exception {
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        Circle c = circles.get(in.optInt("CID"));
        if (c == null) {
            return fail("圈子不存在");
        }
        User u = users.get(in.optInt("UID"));
        if (u == null) {
            u = userByMsisdn(in.optString("Msisdn"));
        }
        if (u == null) {
            return fail("请先登录");
        }
        if (c.isDefault) {
            return fail("默认圈子无需加入");
        }
        int state = status(c.cid, u.uid);
        if (state == JOINED) {
            return fail("您已加入该圈子");
        }
        if (state == REVIEW) {
            return fail("您的申请正在审核中");
        }
        if (state == REFUSED && in.optInt("knowflag") != 1) {
            return fail("您的申请未通过审核：" + c.remarks.get(u.uid));
        }
        if (c.needAudit) {
            setStatus(c.cid, u.uid, REVIEW, null);
            return ok("申请已提交，请等待审核");
        }
        setStatus(c.cid, u.uid, JOINED, null);
        return ok("加入成功");
    }

    synchronized JSONObject quitCircle(JSONObject in) throws Exception {
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        Circle c = circles.get(in.optInt("CID"));
        if (c == null) {
            return fail("圈子不存在");
        }
        if (c.isDefault) {
            return fail("默认圈子不能退出");
        }
        int uid = in.optInt("UID");
        if (status(c.cid, uid) != JOINED) {
            return fail("您不在该圈子中");
        }
        setStatus(c.cid, uid, NONE, null);
        return ok("退出成功");
    }

    synchronized JSONObject getUsersByCID(JSONObject in) throws Exception {
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC").put("Info", new JSONArray());
        }
        Circle c = circles.get(in.optInt("CID"));
        if (c == null) {
            return fail("圈子不存在").put("Info", new JSONArray());
        }
        JSONArray info = new JSONArray();
        for (int uid : members(c.cid)) {
            User u = users.get(uid);
            info.put(card(u).put("UType", u.uType).put("IsClientUser", u.client).put("AvatarImgUrl", address(u.avatar)));
        }
        return ok("").put("Info", info);
    }

    // ------------------------------------------------------------ messages

    synchronized JSONObject getMessages(JSONObject in) throws Exception {
        JSONObject reply = ok("").put("HasMore", false).put("Info", new JSONArray()).put("MaxMessageId", 0);
        if (!ECID.equals(in.optString("ECID"))) {
            return reply.put("Result", false).put("Notice", "unknown EC");
        }
        Circle c = circles.get(in.optInt("CID"));
        if (c == null || !mayRead(c, in.optInt("UID"))) {
            return reply.put("Result", false).put("Notice", c == null ? "圈子不存在" : "请先加入圈子");
        }
        boolean asc = "asc".equalsIgnoreCase(in.optString("SortType"));
        int cursor = in.optInt("MID");
        int pageNum = Math.max(1, Math.min(100, in.optInt("PageNum", 10)));
        List<Message> posts = new ArrayList<Message>();
        int max = 0;
        for (Message m : messages.values()) {
            if (m.cid != c.cid) {
                continue;
            }
            max = Math.max(max, m.mid);
            if (m.parentId == 0 && (cursor <= 0 || (asc ? m.mid > cursor : m.mid < cursor))) {
                posts.add(m);
            }
        }
        if (!asc) {
            Collections.reverse(posts);
        }
        JSONArray info = new JSONArray();
        for (Message m : posts.subList(0, Math.min(pageNum, posts.size()))) {
            List<Message> comments = comments(m.mid);
            JSONArray cmts = new JSONArray();
            for (Message cm : comments.subList(Math.max(0, comments.size() - FEED_COMMENTS), comments.size())) {
                cmts.put(message(cm));
            }
            info.put(message(m).put("ImgUrl", m.imgKey).put("VideoUrl", m.voiceKey.isEmpty() ? "" : fileUrl(m.voiceKey))
                    .put("VideoTimeLength", m.voiceLength).put("CmtCount", comments.size()).put("Cmts", cmts));
        }
        return reply.put("HasMore", posts.size() > pageNum).put("Info", info).put("MaxMessageId", max);
    }

    synchronized JSONObject getCmtsByMID(JSONObject in) throws Exception {
        Message post = messages.get(in.optInt("MID"));
        if (!ECID.equals(in.optString("ECID")) || post == null) {
            return fail("消息不存在").put("Info", new JSONArray());
        }
        if (!mayRead(circles.get(post.cid), in.optInt("UID"))) {
            return fail("请先加入圈子").put("Info", new JSONArray());
        }
        JSONArray info = new JSONArray();
        for (Message m : comments(post.mid)) {
            info.put(message(m));
        }
        return ok("").put("Info", info);
    }

    synchronized JSONObject sendMessage(JSONObject in) throws Exception {
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        return send(in.optInt("UID"), in.optInt("CID"), in.optInt("ParentID"), in.optString("MContent"),
                in.optString("ImgUrl"), in.optString("VideoUrl"), in.optInt("VideoTimeLength"));
    }

    private JSONObject send(int uid, int cid, int parentId, String content, String imgKey, String voiceKey,
            int voiceLength) {
        try {
            User u = users.get(uid);
            Circle c = circles.get(cid);
            if (u == null) {
                return fail("请先登录");
            }
            if (c == null) {
                return fail("圈子不存在");
            }
            if (!mayRead(c, uid)) {
                return fail("请先加入圈子");
            }
            if (parentId > 0) {
                Message parent = messages.get(parentId);
                if (parent == null || parent.cid != cid) {
                    return fail("消息不存在");
                }
                // a reply to a comment goes under the post
                parentId = parent.parentId == 0 ? parent.mid : parent.parentId;
            }
            content = content == null ? "" : content.trim();
            imgKey = imgKey == null ? "" : imgKey.trim();
            voiceKey = voiceKey == null ? "" : voiceKey.trim();
            if (content.isEmpty() && imgKey.isEmpty() && voiceKey.isEmpty()) {
                return fail("内容不能为空");
            }
            if ((!imgKey.isEmpty() && !files.containsKey(imgKey)) || (!voiceKey.isEmpty() && !files.containsKey(voiceKey))) {
                return fail("文件不存在");
            }
            Message m = new Message(nextMid++, cid, uid, parentId, content);
            m.imgKey = imgKey;
            m.voiceKey = voiceKey;
            m.voiceLength = voiceLength;
            messages.put(m.mid, m);
            return ok("发送成功").put("MID", m.mid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ users

    synchronized JSONObject getUserByUID(JSONObject in) throws Exception {
        User u = users.get(in.optInt("UID"));
        if (!ECID.equals(in.optString("ECID")) || u == null) {
            return fail("用户不存在");
        }
        return card(u).put("Result", true).put("Notice", "").put("ImgUrl", address(u.avatar));
    }

    synchronized JSONObject updateUserByUID(JSONObject in) throws Exception {
        User u = users.get(in.optInt("UID"));
        if (!ECID.equals(in.optString("ECID")) || u == null) {
            return fail("用户不存在");
        }
        if (in.has("New_UserName") && in.optString("New_UserName").trim().isEmpty()) {
            return fail("姓名不能为空");
        }
        if (in.has("New_UserName")) {
            u.newUserName = in.optString("New_UserName").trim();
        }
        if (in.has("New_Address")) {
            u.newAddress = in.optString("New_Address");
        }
        if (in.has("New_Signature")) {
            u.newSignature = in.optString("New_Signature");
        }
        if (in.has("New_AvatarImgUrl")) {
            u.newAvatar = in.optString("New_AvatarImgUrl");
        }
        if (in.has("New_Gender")) {
            u.newGender = in.optInt("New_Gender") == 0 ? 0 : 1;
        }
        if (in.has("New_ispublic")) {
            u.newIspublic = in.optInt("New_ispublic") == 1;
        }
        return ok("保存成功");
    }

    synchronized JSONObject userRegClient(JSONObject in) throws Exception {
        String msisdn = in.optString("Msisdn");
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        if (!msisdn.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        String code = in.optString("VerifyCode");
        if (!code.isEmpty()) {
            if (!code.equals(codes.get(msisdn))) {
                return fail("验证码错误");
            }
            codes.remove(msisdn);
        }
        User u = userByMsisdn(msisdn);
        if (u == null) {
            u = addUser(msisdn, msisdn);
        }
        u.client = true;
        return ok("").put("UID", u.uid);
    }

    synchronized JSONObject sendVerifyCode(JSONObject in) throws Exception {
        String msisdn = in.optString("Msisdn");
        if (!ECID.equals(in.optString("ECID"))) {
            return fail("unknown EC");
        }
        if (!msisdn.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        codes.put(msisdn, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送");
    }

    // ------------------------------------------------------------ files

    synchronized JSONObject upload(Request r) throws Exception {
        if (refuseUploads) {
            return fail("上传失败");
        }
        if (!ECID.equals(r.param("ECID"))) {
            return fail("unknown EC");
        }
        if (!users.containsKey(r.intParam("UID", 0))) {
            return fail("用户不存在");
        }
        String ext = r.param("Ex").toLowerCase();
        if (!ext.matches("[a-z0-9]{1,5}")) {
            return fail("文件类型不正确");
        }
        byte[] data = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
        if (data == null || data.length == 0) {
            return fail("文件为空");
        }
        String key = "f" + (nextFile++) + "_" + Integer.toHexString(random.nextInt(0x10000)) + "." + ext;
        files.put(key, new StoredFile(data, ext, r.intParam("UID", 0)));
        return ok("").put("FileKey", key);
    }

    synchronized Reply download(Request r) {
        StoredFile f = files.get(r.param("FileKey"));
        if (f == null) {
            return Reply.status(404, "no such file");
        }
        String type;
        switch (f.ext) {
        case "jpg":
        case "jpeg":
            type = "image/jpeg";
            break;
        case "png":
            type = "image/png";
            break;
        case "amr":
            type = "audio/amr";
            break;
        case "wav":
            type = "audio/wav";
            break;
        default:
            type = "application/octet-stream";
        }
        if (type.startsWith("image/") && "1".equals(r.param("Thumb"))) {
            byte[] thumb = thumbnail(f.data, type.substring(6));
            if (thumb != null) {
                return Reply.bytes(type, thumb);
            }
        }
        return Reply.bytes(type, f.data);
    }

    /** The picture scaled down to fit 160 x 160, or null when it cannot be decoded. */
    private static byte[] thumbnail(byte[] data, String format) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) {
                return null;
            }
            double scale = Math.min(1.0, 160.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * scale));
            int h = Math.max(1, (int) (src.getHeight() * scale));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(dst, "jpeg".equals(format) ? "jpg" : format, out) ? out.toByteArray() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    // ------------------------------------------------------------ helpers

    /** Members read and write a circle; in a default circle every known user does. */
    private boolean mayRead(Circle c, int uid) {
        return users.containsKey(uid) && (c.isDefault || status(c.cid, uid) == JOINED);
    }

    private List<Message> comments(int mid) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages.values()) {
            if (m.parentId == mid) {
                list.add(m);
            }
        }
        return list;
    }

    private JSONObject message(Message m) throws Exception {
        User u = users.get(m.uid);
        return new JSONObject().put("MID", m.mid).put("UID", m.uid).put("UName", u.userName)
                .put("New_UName", u.shownName()).put("UAvatar", address(u.avatar))
                .put("New_UAvatar", address(notEmpty(u.newAvatar) ? u.newAvatar : u.avatar))
                .put("MContent", m.content).put("Parentid", m.parentId).put("AddTime", m.addTime);
    }

    /** The user's record and card (New_ values fall back to the record). */
    private JSONObject card(User u) throws Exception {
        return new JSONObject().put("UID", u.uid).put("Msisdn", u.msisdn).put("UserName", u.userName)
                .put("City", u.city).put("Company", u.company).put("Address", u.address)
                .put("Position", u.position).put("QQ", u.qq).put("Email", u.email)
                .put("ispublic", u.ispublic ? 1 : 0).put("Gender", u.gender)
                .put("New_UserName", u.shownName())
                .put("New_Address", notEmpty(u.newAddress) ? u.newAddress : u.address)
                .put("New_AvatarImgUrl", address(notEmpty(u.newAvatar) ? u.newAvatar : u.avatar))
                .put("New_Gender", u.newGender != null ? u.newGender : u.gender)
                .put("New_ispublic", (u.newIspublic != null ? u.newIspublic : u.ispublic) ? 1 : 0)
                .put("New_Signature", u.newSignature == null ? "" : u.newSignature);
    }

    /** An uploaded file's key becomes its address; anything else stays as it is. */
    private String address(String value) {
        if (value == null) {
            return "";
        }
        return files.containsKey(value) ? fileUrl(value) : value;
    }

    /** The request's fields: the JSON body, then the query and form parameters. */
    private static JSONObject in(Request r) throws Exception {
        JSONObject in = new JSONObject();
        String text = r.text().trim();
        if (text.startsWith("{")) {
            in = new JSONObject(text);
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!in.has(e.getKey())) {
                in.put(e.getKey(), e.getValue());
            }
        }
        return in;
    }

    private static JSONObject ok(String notice) throws Exception {
        return new JSONObject().put("Result", true).put("Notice", notice);
    }

    private static JSONObject fail(String notice) {
        try {
            return new JSONObject().put("Result", false).put("Notice", notice);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
