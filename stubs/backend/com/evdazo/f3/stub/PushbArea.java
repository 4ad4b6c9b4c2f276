/*
 * Part of the stub backend (see StubBackend): the PushB module server, which delivers the EC's
 * messages to the inbox. A test or a run puts message types and messages into its store (addType,
 * publish...); the app finds the messages by polling SearchNMSPushs (or through a push payload made
 * by pushPayload), fetches each one's NMSInfo.xml from ReceiveNMS and its package (a zip with
 * Index.htm, NMSConfig.xml and images/) from ReceiveNMSContent, and sends its view logs and read
 * reports to SubmitUserLog. A user's blocked types (MsgTypeSet) are not delivered to that user.
 */
package com.evdazo.f3.stub;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class PushbArea {

    public static final String ECID = "602935";
    /** The key the client decrypts the Baidu API key with (its first 8 bytes, DES/ECB/PKCS5). */
    public static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    /** NMSPackageType: 2 with pictures, 5 without (the client's "no picture" setting). */
    public static final int PACKAGE_WITH_PICTURE = 2;
    public static final int PACKAGE_WITHOUT_PICTURE = 5;

    /** A message type of the EC. */
    public static class MsgType {
        public final int typeId;
        public volatile String name;
        /** File id of its icon in {@link #files}, "" for none. */
        public volatile String iconKey = "";
        public volatile int version = 1;
        public volatile int order;
        /** A deleted type is still listed, with status 2, so clients hide it. */
        public volatile boolean deleted;

        MsgType(int typeId, String name) {
            this.typeId = typeId;
            this.name = name;
        }
    }

    /** A message published to one user. Its fields may be changed until the app downloads it. */
    public static class Message {
        public final String pushId;
        public final String msgId;
        public final String user;
        public final int typeId;
        /** SendTime; may be set until the app downloads it. */
        public volatile long time;
        public volatile String subject;
        /** The page's body (HTML); it may hold $Name$ placeholders for {@link #vars}. */
        public volatile String html;
        /** The text after the subject in the push notice. */
        public volatile String summary;
        /** FromMsisdn: the sender. */
        public volatile String from = ECID;
        /** ECName: the sender's name. */
        public volatile String ecName = "企业消息";
        public volatile boolean isPrivate;
        /** The client sends a read report for it. */
        public volatile boolean report;
        /** Its package is not a zip (the download fails to unpack). */
        public volatile boolean broken;
        /** NMSInfo's CDNUrlFromV09 gives the package's own address instead of leaving it empty. */
        public volatile boolean cdn;
        /** &lt;Var Name Value&gt; of NMSInfo.xml, put into the page by the client. */
        public final Map<String, String> vars = new LinkedHashMap<String, String>();
        /** Files under images/ in the package (left out of a package without pictures). */
        public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
        /** Shared resources (NMSConfig.xml localcache): name to the file id in {@link #files}. */
        public final Map<String, String> localCache = new LinkedHashMap<String, String>();
        /** Listed by a poll (or pushed). */
        public volatile boolean delivered;
        /** The user had blocked its type when it would have been delivered: it never is. */
        public volatile boolean withheld;
        /** How often ReceiveNMS and the package were fetched, and the last package type asked. */
        public volatile int infoFetches;
        public volatile int packageFetches;
        public volatile int packageType = PACKAGE_WITH_PICTURE;
        /** From the user's logs: downloaded ([1]) and read ([2]). */
        public volatile boolean downloaded;
        public volatile boolean read;

        Message(String pushId, String msgId, String user, int typeId, String subject, String html, long time) {
            this.pushId = pushId;
            this.msgId = msgId;
            this.user = user;
            this.typeId = typeId;
            this.subject = subject;
            this.html = html;
            this.time = time;
            this.summary = html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
            if (summary.length() > 60) {
                summary = summary.substring(0, 60);
            }
        }
    }

    /** One upload to SubmitUserLog. */
    public static class UserLog {
        public final String user;
        public final String ecid;
        /** Each &lt;Log&gt; line: "[time][VIEW|ACTION][Android][user][msgId][pushId][link]". */
        public final List<String> lines;

        UserLog(String user, String ecid, List<String> lines) {
            this.user = user;
            this.ecid = ecid;
            this.lines = lines;
        }
    }

    /** The EC's message types by type id. */
    public final Map<Integer, MsgType> types = new ConcurrentHashMap<Integer, MsgType>();
    /** Published messages by push id, in publishing order. */
    public final Map<String, Message> messages = Collections.synchronizedMap(new LinkedHashMap<String, Message>());
    /** Each user's blocked type ids. */
    public final Map<String, Set<Integer>> blocked = new ConcurrentHashMap<String, Set<Integer>>();
    /** Files served by /PushB/File?fileid= (type icons, shared page resources). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Commands (CMD_UPLOAD_VIEW_LOG, CMD_RESET...) waiting for each user's next poll. */
    public final Map<String, List<String>> commands = new ConcurrentHashMap<String, List<String>>();
    /** The state of messages the users sent (msg id to status 30/35/40/45), answered to ReportMsgId. */
    public final Map<String, Integer> sendReports = new ConcurrentHashMap<String, Integer>();
    /** Every user log upload. */
    public final List<UserLog> userLogs = new CopyOnWriteArrayList<UserLog>();
    /** Push channel bindings (SyncPushNotification), as their parameters, by user. */
    public final Map<String, Map<String, String>> bindings = new ConcurrentHashMap<String, Map<String, String>>();
    /** Every GetECParams request, as its parameters. */
    public final List<Map<String, String>> ecParamsRequests = new CopyOnWriteArrayList<Map<String, String>>();
    /** The EC's Baidu push API key (sent DES-encrypted); "" when the EC has none. */
    public volatile String baiduApiKey = "stub-baidu-api-key";
    /** Users whose next SearchNMSPushs is answered Result false (a busy server). */
    public final Set<String> searchFailsOnce = ConcurrentHashMap.newKeySet();

    private final StubBackend backend;
    private int sequence;
    private int commandIds;

    PushbArea(StubBackend backend) {
        this.backend = backend;
        backend.route("/PushB/SearchNMSPushs", this::search);
        backend.route("/PushB/SyncMsgType", this::syncMsgType);
        backend.route("/PushB/GetMsgTypeInfo", this::getMsgTypeInfo);
        backend.route("/PushB/MsgTypeSet", this::msgTypeSet);
        backend.route("/PushB/SubmitUserLog", this::submitUserLog);
        backend.route("/PushB/ReceiveNMS", this::receiveNms);
        backend.route("/PushB/ReceiveNMSContent", r -> packageReply(r.param("WID"), r.param("LoginMsisdn")));
        // Files go out as octet-stream: the client reads page resources with URL.getContent(), which
        // must give it the stream (a JDK image handler would turn image types into image objects).
        backend.route("/PushB/File", r -> {
            byte[] data = files.get(r.param("fileid"));
            return data == null ? Reply.status(404, "no such file") : Reply.bytes("application/octet-stream", data);
        });
        backend.route("/PushB/GetECParams", this::getEcParams);
        backend.route("/PushB/SyncPushNotification", this::syncPushNotification);
    }

    // ------------------------------------------------------------ the store

    /** Adds (or renames) a message type of the EC. */
    public synchronized MsgType addType(int typeId, String name) {
        MsgType type = types.get(typeId);
        if (type == null) {
            type = new MsgType(typeId, name);
            types.put(typeId, type);
        } else {
            type.name = name;
        }
        return type;
    }

    /** Adds a type with an icon (served as file "icon_&lt;typeId&gt;"), version and order. */
    public synchronized MsgType addType(int typeId, String name, byte[] icon, int version, int order) {
        MsgType type = addType(typeId, name);
        if (icon != null) {
            type.iconKey = "icon_" + typeId;
            files.put(type.iconKey, icon);
        }
        type.version = version;
        type.order = order;
        return type;
    }

    /** Publishes a message of a type to a user; the type is added when it is unknown. */
    public synchronized Message publish(String user, int typeId, String subject, String html) {
        if (!types.containsKey(typeId)) {
            addType(typeId, "类型" + typeId);
        }
        sequence++;
        String pushId = String.format("nms%05d%04d", sequence, (int) (Math.random() * 10000));
        Message message = new Message(pushId, "M" + (100000 + sequence), user, typeId, subject, html,
                System.currentTimeMillis());
        messages.put(pushId, message);
        backend.route("/PushB/NMS/" + pushId + ".zip", r -> packageReply(pushId, message.user));
        return message;
    }

    /** A shared resource of a message's page: returns the address to use for it in the page's HTML. */
    public synchronized String addLocalCache(Message message, String name, byte[] data) {
        String fileId = "lc_" + name;
        files.put(fileId, data);
        message.localCache.put(name, fileId);
        return fileUrl(fileId);
    }

    public String fileUrl(String fileId) {
        return backend.url() + "/PushB/File?fileid=" + fileId;
    }

    /** The package's address, which the push notice carries (its name is the push id). */
    public String packageUrl(Message message) {
        return backend.url() + "/PushB/NMS/" + message.pushId + ".zip";
    }

    /** The push notice's text: the subject, the summary and the package's address. */
    public String pushContent(Message message) {
        return message.subject + "\n" + message.summary + " " + packageUrl(message);
    }

    /**
     * The payload a push channel (Baidu "message_string", GeTui "payload") carries for a message:
     * Base64 of {"fromuser":..,"message":..}. The message then counts as delivered; null when the
     * user has blocked its type (it is then never delivered).
     */
    public String pushPayload(Message message) {
        if (isBlocked(message.user, message.typeId)) {
            message.withheld = true;
            return null;
        }
        message.delivered = true;
        try {
            String json = new JSONObject().put("fromuser", message.from).put("message", pushContent(message)).toString();
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isBlocked(String user, int typeId) {
        Set<Integer> set = blocked.get(user);
        return set != null && set.contains(typeId);
    }

    /** Queues a command for the user's next poll. */
    public void addCommand(String user, String command) {
        commands.computeIfAbsent(user, u -> new CopyOnWriteArrayList<String>()).add(command);
    }

    /** The messages published to a user, in publishing order. */
    public List<Message> messagesOf(String user) {
        List<Message> list = new ArrayList<Message>();
        synchronized (messages) {
            for (Message m : messages.values()) {
                if (m.user.equals(user)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    public Message message(String pushId) {
        return messages.get(pushId);
    }

    // ------------------------------------------------------------ routes

    /** New messages for the user (not delivered before, of a type not blocked, within DaySpan days), commands, send reports. */
    private Reply search(Request r) {
        String user = r.param("LoginMsisdn");
        if (!ECID.equals(r.param("ECID"))) {
            return Reply.xml(false, "unknown EC", null);
        }
        if (user.isEmpty()) {
            return Reply.xml(false, "LoginMsisdn is empty", null);
        }
        if (searchFailsOnce.remove(user)) {
            return Reply.xml(false, "busy", null);
        }
        long since = System.currentTimeMillis() - r.intParam("DaySpan", 3) * 24L * 3600 * 1000;
        StringBuilder pushes = new StringBuilder();
        synchronized (this) {
            for (Message m : messagesOf(user)) {
                if (m.delivered || m.withheld || m.time < since) {
                    continue;
                }
                if (isBlocked(user, m.typeId)) {
                    m.withheld = true;
                    continue;
                }
                m.delivered = true;
                pushes.append("<NMSPush From=\"").append(attr(m.from)).append("\" Content=\"")
                        .append(attr(pushContent(m))).append("\" />");
            }
        }
        StringBuilder cmds = new StringBuilder();
        List<String> queued = commands.remove(user);
        if (queued != null) {
            for (String cmd : queued) {
                cmds.append("<Cmd Id=\"").append(nextCommandId()).append("\">").append(Reply.escape(cmd)).append("</Cmd>");
            }
        }
        StringBuilder reports = new StringBuilder();
        for (String msgId : r.param("ReportMsgId").split(",")) {
            Integer status = sendReports.get(msgId.trim());
            if (status != null) {
                reports.append("<Report MsgId=\"").append(attr(msgId.trim())).append("\" Status=\"").append(status).append("\" />");
            }
        }
        return Reply.xml(true, "", "<NMSPushs>" + pushes + "</NMSPushs><Cmds>" + cmds + "</Cmds><Reports>" + reports
                + "</Reports>");
    }

    /** All the EC's types, with the user's view of their status: 0 open, 1 blocked, 2 deleted. */
    private Reply syncMsgType(Request r) {
        if (!ECID.equals(r.param("ECID"))) {
            return Reply.xml(false, "unknown EC", null);
        }
        String user = r.param("LoginMsisdn");
        StringBuilder sb = new StringBuilder();
        for (MsgType type : sortedTypes()) {
            int status = type.deleted ? 2 : isBlocked(user, type.typeId) ? 1 : 0;
            // Empty elements are left out: the client reads each child's first text node.
            sb.append("<MsgType>").append(Reply.el("MsgTypeID", type.typeId));
            if (type.name != null && !type.name.isEmpty()) {
                sb.append(Reply.el("Name", type.name));
            }
            sb.append(Reply.el("ECID", ECID));
            if (type.iconKey != null && !type.iconKey.isEmpty()) {
                sb.append(Reply.el("IconKey", type.iconKey));
            }
            sb.append(Reply.el("Version", type.version)).append(Reply.el("Status", status))
                    .append(Reply.el("Order", type.order)).append("</MsgType>");
        }
        return Reply.xml(true, "", "<MsgTypes>" + sb + "</MsgTypes>");
    }

    private Reply getMsgTypeInfo(Request r) {
        MsgType type = types.get(r.intParam("MsgTypeID", -1));
        if (type == null) {
            return Reply.xml(false, "no such message type", null);
        }
        return Reply.xml(true, "", Reply.el("MsgTypeID", type.typeId) + Reply.el("ECID", ECID)
                + Reply.el("IconKey", type.iconKey) + Reply.el("Name", type.name) + Reply.el("Version", type.version)
                + Reply.el("Order", type.order));
    }

    /** Action 1 blocks the type for the user, 0 opens it. */
    private Reply msgTypeSet(Request r) {
        String user = r.param("LoginMsisdn");
        int typeId = r.intParam("MsgTypeID", -1);
        if (user.isEmpty()) {
            return Reply.xml(false, "LoginMsisdn is empty", null);
        }
        if (!types.containsKey(typeId)) {
            return Reply.xml(false, "no such message type", null);
        }
        Set<Integer> set = blocked.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
        switch (r.param("Action")) {
        case "1":
            set.add(typeId);
            return Reply.xml(true, "已屏蔽", null);
        case "0":
            set.remove(typeId);
            return Reply.xml(true, "已打开", null);
        default:
            return Reply.xml(false, "unknown action", null);
        }
    }

    /** The XML body &lt;Request&gt;&lt;LoginMsisdn/&gt;&lt;ECID/&gt;&lt;Logs&gt;&lt;Log/&gt;...; view reports mark the message. */
    private Reply submitUserLog(Request r) throws Exception {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
        } catch (Exception e) {
            return Reply.xml(false, "bad request: " + e.getMessage(), null);
        }
        String user = text(doc, "LoginMsisdn");
        List<String> lines = new ArrayList<String>();
        NodeList logs = doc.getElementsByTagName("Log");
        for (int i = 0; i < logs.getLength(); i++) {
            String line = logs.item(i).getTextContent().trim();
            lines.add(line);
            // [time][VIEW][Android][user][msgId][pushId][link]: link 1 = downloaded, 2 = read
            String[] f = line.replaceAll("^\\[|\\]$", "").split("\\]\\[", -1);
            if (f.length >= 7 && "VIEW".equals(f[1])) {
                Message m = messages.get(f[5]);
                if (m != null && m.msgId.equals(f[4])) {
                    if ("1".equals(f[6])) {
                        m.downloaded = true;
                    } else if ("2".equals(f[6])) {
                        m.read = true;
                    }
                }
            }
        }
        userLogs.add(new UserLog(user, text(doc, "ECID"), lines));
        return Reply.xml(true, "", null);
    }

    /** NMSInfo.xml of a message (WID = push id) for its user; remembers the package type asked. */
    private Reply receiveNms(Request r) {
        Message m = messages.get(r.param("WID"));
        if (m == null || !m.user.equals(r.param("LoginMsisdn"))) {
            return Reply.status(404, "no such message");
        }
        m.infoFetches++;
        m.packageType = r.intParam("NMSPackageType", PACKAGE_WITH_PICTURE);
        MsgType type = types.get(m.typeId);
        StringBuilder vars = new StringBuilder();
        for (Map.Entry<String, String> v : m.vars.entrySet()) {
            vars.append("<Var Name=\"").append(attr(v.getKey())).append("\" Value=\"").append(attr(v.getValue()))
                    .append("\" />");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><NMSInfo>" + Reply.el("MSGID", m.msgId)
                + Reply.el("MsgTypeID", m.typeId) + Reply.el("FromMsisdn", m.from) + Reply.el("Subject", m.subject)
                + Reply.el("ECName", m.ecName) + Reply.el("Private", m.isPrivate ? 1 : 0)
                + Reply.el("Report", m.report ? 1 : 0)
                + Reply.el("SendTime", new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(m.time)))
                + Reply.el("MsgTypeVersion", type == null ? 0 : type.version)
                + Reply.el("CDNUrlFromV09", m.cdn ? packageUrl(m) : "") + "<Vars>" + vars + "</Vars></NMSInfo>";
        return Reply.text("text/xml; charset=utf-8", xml);
    }

    private Reply packageReply(String pushId, String user) throws Exception {
        Message m = messages.get(pushId);
        if (m == null || !m.user.equals(user)) {
            return Reply.status(404, "no such message");
        }
        m.packageFetches++;
        if (m.broken) {
            return Reply.bytes("application/zip", "this is not a zip".getBytes(StandardCharsets.UTF_8));
        }
        return Reply.bytes("application/zip", buildPackage(m));
    }

    /** The message package: Index.htm, NMSConfig.xml and (with pictures) images/. */
    public byte[] buildPackage(Message m) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String page = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>"
                    + Reply.escape(m.subject) + "</title></head><body>" + (m.html == null ? "" : m.html) + "</body></html>";
            put(zip, "Index.htm", page.getBytes(StandardCharsets.UTF_8));
            StringBuilder config = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NMSConfig><Resources>");
            for (Map.Entry<String, String> res : m.localCache.entrySet()) {
                config.append("<Resource Type=\"localcache\" LCName=\"").append(attr(res.getKey())).append("\" Url=\"")
                        .append(attr(fileUrl(res.getValue()))).append("\" />");
            }
            config.append("</Resources></NMSConfig>");
            put(zip, "NMSConfig.xml", config.toString().getBytes(StandardCharsets.UTF_8));
            if (m.packageType != PACKAGE_WITHOUT_PICTURE) {
                for (Map.Entry<String, byte[]> image : m.images.entrySet()) {
                    put(zip, "images/" + image.getKey(), image.getValue());
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The encrypted Baidu API key for the EC. */
    private Reply getEcParams(Request r) throws Exception {
        ecParamsRequests.add(new LinkedHashMap<String, String>(r.params));
        if (!ECID.equals(r.param("ecid"))) {
            return Reply.json(new JSONObject().put("Result", false).put("Notice", "unknown EC"));
        }
        String key = baiduApiKey;
        return Reply.json(new JSONObject().put("Result", true).put("baiduapikey", key.isEmpty() ? "" : desEncrypt(key)));
    }

    /** Binds the user to a push channel (Baidu channel/user id, or a GeTui client id). */
    private Reply syncPushNotification(Request r) {
        String user = r.param("LoginMsisdn");
        if (user.isEmpty()) {
            return Reply.xml(false, "LoginMsisdn is empty", null);
        }
        bindings.computeIfAbsent(user, u -> new ConcurrentHashMap<String, String>()).putAll(r.params);
        return Reply.xml(true, "", null);
    }

    // ------------------------------------------------------------ helpers

    private List<MsgType> sortedTypes() {
        List<MsgType> list = new ArrayList<MsgType>(types.values());
        list.sort((a, b) -> a.typeId - b.typeId);
        return list;
    }

    private synchronized int nextCommandId() {
        return ++commandIds;
    }

    static String desEncrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** Escapes an attribute value; line breaks are kept as character references. */
    static String attr(String s) {
        return Reply.escape(s).replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
