/*
 * Part of the stub backend (see StubBackend): the customer-service server (Csa). A store of
 * services (per module type) and of conversations, one per user (Msisdn) and service: what the app
 * sends is kept as the user's messages; an agent's answer put in with answer(csid, msisdn, text)
 * waits until the app fetches it, through the long poll (pushmessage) while the chat screen is open
 * or as an offline message (getmessage) the next time it opens; each answer is handed out once, and
 * NotifyTrans records which ones the app confirmed. The app posts JSON bodies (util.Response, and
 * CsMainUI's own poll), with Md5Verify = md5(body) in the query; keys are read without case (the
 * app writes CSID, csid, ConID, conId).
 *
 * Csa/getcustomerservice?ModuleType=n  {ECID,IMEI,Msisdn}
 *     -> {"result":true,"info":[{csid,ecid,eccid,duty,name,ordernum,status,iconurl}]}, by ordernum
 * Csa/sendmessage?ModuleType=n   {ECID,Msisdn,CSID,IMEI,ConID,Message,MsgType,guid,Description}
 *     -> {"result":true,"msgid":"n"}; a repeated guid (a resend) gets the msgid it got the first time
 * Csa/pushmessage?ModuleType=n   {conId,ECID,IMEI,Msisdn,CSID}: waits up to pushWaitMillis for
 *     answers of that service (CSID 0: of any service of the module)
 *     -> {"result":true,"info":[{conid,message,csid,msgid,addtime}]} (info empty when none came)
 * Csa/getmessage?ModuleType=n    {ECID,IMEI,Msisdn,csid,SinceID} (csid 0: every service; SinceID 0:
 *     every message, else msgid > SinceID) -> {"result":true,"info":[{message,csid,addtime,msgid}]}
 * Csa/NotifyTrans?ModuleType=n   {ECID,IMEI,Msisdn,cmd:"confirm",message:"id1,id2"}
 *     -> {"result":true,"notice":...}
 * Csa/uploadfile?ModuleType=n    a multipart file or the raw body (Msisdn, CSID as parameters)
 *     -> {"result":true,"fileid":"n","fileurl":...}
 * Csa/file?fileid=n, Csa/icon?csid=n     an uploaded file, a service's picture
 * A refused request answers {"result":false,"notice":...}.
 */
package com.evdazo.f3.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CsaArea {

    public static final String ECID = "602935";
    public static final String CMD_CONFIRM = "confirm";

    /** One customer service (a tab of the chat screen). */
    public static class Service {
        public final int id;
        /** The module instance (ModuleType) whose list shows it. */
        public volatile int moduleType;
        /** The tab's text. */
        public volatile String duty;
        /** The agent's name, shown on its answers. */
        public volatile String name;
        public volatile int orderNum;
        public volatile String eccid = "";
        /** The list's status field. */
        public volatile int status = 0;
        /** false: sendmessage to it is refused. */
        public volatile boolean online = true;
        /** An address of its own for the picture, or null for Csa/icon?csid=id on this backend. */
        public volatile String iconUrl;

        Service(int id, int moduleType, String duty, String name, int orderNum) {
            this.id = id;
            this.moduleType = moduleType;
            this.duty = duty;
            this.name = name;
            this.orderNum = orderNum;
        }
    }

    /** One message of a conversation: the user's (fromUser) or an agent's answer. */
    public static class Message {
        public final int id;
        public final int csid;
        public final String msisdn;
        public final int conId;
        public final String text;
        public final boolean fromUser;
        /** yyyy-MM-dd HH:mm */
        public final String addTime;
        /** The user's messages: the app's temporary id, MsgType and Description as sent. */
        public volatile String guid = "";
        public volatile int msgType;
        public volatile String description = "";
        /** Answers: handed to the app (pushmessage or getmessage). */
        public volatile boolean delivered;
        /** Answers: confirmed by the app (NotifyTrans). */
        public volatile boolean confirmed;

        Message(int id, int csid, String msisdn, int conId, String text, boolean fromUser, String addTime) {
            this.id = id;
            this.csid = csid;
            this.msisdn = msisdn;
            this.conId = conId;
            this.text = text;
            this.fromUser = fromUser;
            this.addTime = addTime;
        }
    }

    /** One uploaded file. */
    public static class Upload {
        public final int id;
        public final String msisdn;
        public final int csid;
        public final String name;
        public final byte[] data;

        Upload(int id, String msisdn, int csid, String name, byte[] data) {
            this.id = id;
            this.msisdn = msisdn;
            this.csid = csid;
            this.name = name;
            this.data = data;
        }
    }

    public final List<Service> services = new CopyOnWriteArrayList<Service>();
    /** Every message of every conversation, in the order they came. */
    public final List<Message> messages = new CopyOnWriteArrayList<Message>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();
    /** Each pushmessage body (with its ModuleType), in order: the app's polls. */
    public final List<JSONObject> polls = new CopyOnWriteArrayList<JSONObject>();
    /** Each NotifyTrans body, in order. */
    public final List<JSONObject> notifies = new CopyOnWriteArrayList<JSONObject>();
    /** How long a poll waits for an answer before it returns an empty info. */
    public volatile long pushWaitMillis = 10000;

    private final Map<String, Integer> conversations = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger nextServiceId = new AtomicInteger(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final AtomicInteger nextConId = new AtomicInteger(1);
    private final AtomicInteger nextFileId = new AtomicInteger(1);
    /** Guards handing out answers; answer() wakes the waiting polls. */
    private final Object lock = new Object();
    private final StubBackend backend;
    private byte[] icon;

    CsaArea(StubBackend backend) {
        this.backend = backend;
        backend.route("/Csa/getcustomerservice", this::getCustomerService);
        backend.route("/Csa/sendmessage", this::sendMessage);
        backend.route("/Csa/uploadfile", this::uploadFile);
        backend.route("/Csa/pushmessage", this::pushMessage);
        backend.route("/Csa/getmessage", this::getMessage);
        backend.route("/Csa/NotifyTrans", this::notifyTrans);
        backend.route("/Csa/file", r -> {
            for (Upload u : uploads) {
                if (u.id == r.intParam("fileid", -1)) {
                    return Reply.bytes("application/octet-stream", u.data);
                }
            }
            return Reply.status(404, "no such file");
        });
        backend.route("/Csa/icon", r -> service(r.intParam("csid", -1)) == null ? Reply.status(404, "no such service")
                : Reply.bytes("image/png", icon()));
    }

    // ------------------------------------------------------------ store

    /** Adds a service to a module's list, after the ones it has. */
    public Service addService(int moduleType, String duty, String name) {
        Service s = new Service(nextServiceId.getAndIncrement(), moduleType, duty, name, servicesOf(moduleType).size() + 1);
        services.add(s);
        return s;
    }

    public Service service(int csid) {
        for (Service s : services) {
            if (s.id == csid) {
                return s;
            }
        }
        return null;
    }

    /** A module's services in list order (ordernum, then id). */
    public List<Service> servicesOf(int moduleType) {
        List<Service> list = new ArrayList<Service>();
        for (Service s : services) {
            if (s.moduleType == moduleType) {
                list.add(s);
            }
        }
        list.sort(Comparator.comparingInt((Service s) -> s.orderNum).thenComparingInt(s -> s.id));
        return list;
    }

    /** The address the app gets for the service's picture. */
    public String iconUrl(Service s) {
        return s.iconUrl != null ? s.iconUrl : backend.url() + "/Csa/icon?csid=" + s.id;
    }

    /** The conversation id of a user with a service (made on first use). */
    public int conId(int csid, String msisdn) {
        return conversations.computeIfAbsent(msisdn + "/" + csid, k -> nextConId.getAndIncrement());
    }

    /**
     * An agent's answer to a user: stored, and handed to the app by its next poll (a waiting poll
     * returns at once) or as an offline message.
     */
    public Message answer(int csid, String msisdn, String text) {
        if (service(csid) == null) {
            throw new IllegalArgumentException("no such service: " + csid);
        }
        synchronized (lock) {
            Message m = new Message(nextMessageId.getAndIncrement(), csid, msisdn, conId(csid, msisdn), text, false, now());
            messages.add(m);
            lock.notifyAll();
            return m;
        }
    }

    /** A conversation's messages (the user's and the answers), in order. */
    public List<Message> conversation(int csid, String msisdn) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.csid == csid && m.msisdn.equals(msisdn)) {
                list.add(m);
            }
        }
        return list;
    }

    /** What a user sent to a service, in order. */
    public List<Message> sentBy(String msisdn, int csid) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : conversation(csid, msisdn)) {
            if (m.fromUser) {
                list.add(m);
            }
        }
        return list;
    }

    /** The user's messages to any service (newest last). */
    public List<Message> sentBy(String msisdn) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.fromUser && m.msisdn.equals(msisdn)) {
                list.add(m);
            }
        }
        return list;
    }

    public Message message(int msgid) {
        for (Message m : messages) {
            if (m.id == msgid) {
                return m;
            }
        }
        return null;
    }

    // ------------------------------------------------------------ Csa

    private Reply getCustomerService(Request r) throws Exception {
        JSONObject req = body(r);
        String refused = refuse(r, req);
        if (refused != null) {
            return fail(refused);
        }
        JSONArray info = new JSONArray();
        for (Service s : servicesOf(r.intParam("ModuleType", Integer.MIN_VALUE))) {
            info.put(new JSONObject().put("csid", s.id).put("ecid", ECID).put("eccid", s.eccid).put("duty", s.duty)
                    .put("name", s.name).put("ordernum", s.orderNum).put("status", s.status).put("iconurl", iconUrl(s)));
        }
        return Reply.json(new JSONObject().put("result", true).put("info", info));
    }

    private Reply sendMessage(Request r) throws Exception {
        JSONObject req = body(r);
        String refused = refuse(r, req);
        if (refused != null) {
            return fail(refused);
        }
        String msisdn = get(req, "Msisdn");
        Service s = service(getInt(req, "CSID", -1));
        String text = get(req, "Message");
        if (s == null || s.moduleType != r.intParam("ModuleType", Integer.MIN_VALUE)) {
            return fail("客服不存在");
        }
        if (!s.online) {
            return fail("客服不在线");
        }
        if (text.trim().isEmpty()) {
            return fail("消息内容为空");
        }
        String guid = get(req, "guid");
        synchronized (lock) {
            if (!guid.isEmpty()) {
                for (Message m : sentBy(msisdn, s.id)) {
                    if (guid.equals(m.guid)) {
                        return Reply.json(new JSONObject().put("result", true).put("msgid", String.valueOf(m.id)));
                    }
                }
            }
            Message m = new Message(nextMessageId.getAndIncrement(), s.id, msisdn, conId(s.id, msisdn), text, true, now());
            m.guid = guid;
            m.msgType = getInt(req, "MsgType", 0);
            m.description = get(req, "Description");
            messages.add(m);
            return Reply.json(new JSONObject().put("result", true).put("msgid", String.valueOf(m.id)));
        }
    }

    private Reply pushMessage(Request r) throws Exception {
        JSONObject req = body(r);
        polls.add(new JSONObject(req.toString()).put("ModuleType", r.param("ModuleType")));
        String refused = refuse(r, req);
        if (refused != null) {
            return fail(refused);
        }
        int moduleType = r.intParam("ModuleType", Integer.MIN_VALUE);
        String msisdn = get(req, "Msisdn");
        int csid = getInt(req, "CSID", 0);
        List<Message> found;
        long end = System.currentTimeMillis() + pushWaitMillis;
        synchronized (lock) {
            while ((found = take(moduleType, msisdn, csid, 0)).isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                lock.wait(left);
            }
        }
        JSONArray info = new JSONArray();
        for (Message m : found) {
            info.put(new JSONObject().put("conid", m.conId).put("message", m.text).put("csid", m.csid)
                    .put("msgid", String.valueOf(m.id)).put("addtime", m.addTime));
        }
        return Reply.json(new JSONObject().put("result", true).put("info", info));
    }

    private Reply getMessage(Request r) throws Exception {
        JSONObject req = body(r);
        String refused = refuse(r, req);
        if (refused != null) {
            return fail(refused);
        }
        List<Message> found;
        synchronized (lock) {
            found = take(r.intParam("ModuleType", Integer.MIN_VALUE), get(req, "Msisdn"), getInt(req, "csid", 0),
                    getInt(req, "SinceID", 0));
        }
        JSONArray info = new JSONArray();
        for (Message m : found) {
            info.put(new JSONObject().put("message", m.text).put("csid", m.csid).put("addtime", m.addTime)
                    .put("msgid", String.valueOf(m.id)));
        }
        return Reply.json(new JSONObject().put("result", true).put("info", info));
    }

    private Reply notifyTrans(Request r) throws Exception {
        JSONObject req = body(r);
        notifies.add(new JSONObject(req.toString()).put("ModuleType", r.param("ModuleType")));
        String refused = refuse(r, req);
        if (refused != null) {
            return fail(refused);
        }
        if (!CMD_CONFIRM.equalsIgnoreCase(get(req, "cmd"))) {
            return fail("未知的命令");
        }
        String msisdn = get(req, "Msisdn");
        int confirmed = 0;
        for (String id : get(req, "message").split(",")) {
            try {
                Message m = message(Integer.parseInt(id.trim()));
                if (m != null && !m.fromUser && m.msisdn.equals(msisdn)) {
                    m.confirmed = true;
                    confirmed++;
                }
            } catch (NumberFormatException e) {
                // not one of this server's ids
            }
        }
        return Reply.json(new JSONObject().put("result", true).put("notice", "已确认" + confirmed + "条消息"));
    }

    private Reply uploadFile(Request r) throws Exception {
        String name = "";
        byte[] data = r.body;
        if (!r.files.isEmpty()) {
            Map.Entry<String, byte[]> first = r.files.entrySet().iterator().next();
            name = first.getKey();
            data = first.getValue();
        }
        if (data == null || data.length == 0) {
            return fail("没有文件");
        }
        Upload u = new Upload(nextFileId.getAndIncrement(), r.param("Msisdn"), r.intParam("CSID", 0), name, data);
        uploads.add(u);
        return Reply.json(new JSONObject().put("result", true).put("fileid", String.valueOf(u.id))
                .put("fileurl", backend.url() + "/Csa/file?fileid=" + u.id));
    }

    // ------------------------------------------------------------ helpers

    /**
     * The answers not yet handed out of a user's conversations with the module's services (csid 0:
     * all of them), with an id above sinceId; marked delivered. Call holding the lock.
     */
    private List<Message> take(int moduleType, String msisdn, int csid, int sinceId) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages) {
            Service s = service(m.csid);
            if (!m.fromUser && !m.delivered && m.msisdn.equals(msisdn) && m.id > sinceId
                    && (csid > 0 ? m.csid == csid : s != null && s.moduleType == moduleType)) {
                m.delivered = true;
                list.add(m);
            }
        }
        return list;
    }

    /** Why a request is refused (bad checksum, unknown EC, no user), or null. */
    private static String refuse(Request r, JSONObject req) throws Exception {
        String verify = r.param("Md5Verify", null);
        if (verify != null && !verify.equalsIgnoreCase(md5(r.text()))) {
            return "校验失败";
        }
        if (!ECID.equals(get(req, "ECID"))) {
            return "企业不存在";
        }
        if (get(req, "Msisdn").isEmpty()) {
            return "缺少用户";
        }
        return null;
    }

    private static Reply fail(String notice) throws Exception {
        return Reply.json(new JSONObject().put("result", false).put("notice", notice));
    }

    /** A key's value as text, the key matched without case; "" when missing. */
    static String get(JSONObject o, String key) {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(key)) {
                return o.opt(k) == null || o.isNull(k) ? "" : String.valueOf(o.opt(k));
            }
        }
        return "";
    }

    static int getInt(JSONObject o, String key, int def) {
        try {
            return Integer.parseInt(get(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JSONObject body(Request r) throws Exception {
        return VideoArea.body(r);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A 90x90 PNG of one colour: the services' pictures. */
    private synchronized byte[] icon() throws Exception {
        if (icon == null) {
            int w = 90, h = 90;
            byte[] rows = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                rows[i++] = 0;
                for (int x = 0; x < w; x++) {
                    rows[i++] = (byte) 0x3F;
                    rows[i++] = (byte) 0x9F;
                    rows[i++] = (byte) 0x7F;
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(rows);
            }
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});      // 8-bit RGB
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            icon = png.toByteArray();
        }
        return icon;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
