/*
 * Part of the stub backend (see StubBackend): what the home shells ask. The module server's
 * shellh banner list (per module id), the central server's client version check (answered from the
 * stored latest version) and the system-log upload that the crash reports go to.
 */
package com.evdazo.f3.stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class ShellArea {

    public static final String ECID = "602935";

    /** One banner of the shellh home page. */
    public static class Banner {
        public final String imgUrl;
        public final String linkUrl;

        public Banner(String imgUrl, String linkUrl) {
            this.imgUrl = imgUrl;
            this.linkUrl = linkUrl;
        }
    }

    /** One uploaded system log (a crash report, or a log the server asked for). */
    public static class LogUpload {
        public final String fileId;
        public final String loginMsisdn;
        public final String fileExtension;
        public final String cmdId;
        public final byte[] data;

        LogUpload(String fileId, String loginMsisdn, String fileExtension, String cmdId, byte[] data) {
            this.fileId = fileId;
            this.loginMsisdn = loginMsisdn;
            this.fileExtension = fileExtension;
            this.cmdId = cmdId;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Banners by module id (the shell id the page posts as moduleid). */
    public final Map<String, List<Banner>> banners = new ConcurrentHashMap<String, List<Banner>>();
    /** The module ids that asked for banners, in order. */
    public final List<String> bannerRequests = new CopyOnWriteArrayList<String>();
    /** Pictures the banner addresses may point at: GET /shellh/image?name=... */
    public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    /** The latest client version; 0 means none is published. */
    public volatile int latestVersionCode = 0;
    public volatile String latestVersionName = "";
    public volatile String downloadUrl = "";
    public volatile String description = "";
    /** The parameters of each version check. */
    public final List<Map<String, String>> versionChecks = new CopyOnWriteArrayList<Map<String, String>>();

    public final List<LogUpload> logUploads = new CopyOnWriteArrayList<LogUpload>();
    private final AtomicInteger nextFileId = new AtomicInteger(1);

    private final StubBackend backend;

    ShellArea(StubBackend backend) {
        this.backend = backend;
        backend.route("/shellh/GetShellHInfo", this::shellInfo);
        backend.route("/shellh/image", r -> {
            byte[] data = images.get(r.param("name"));
            return data == null ? Reply.status(404, "no such image") : Reply.bytes("image/png", data);
        });
        backend.route("/FrameworkA/CheckClientVersion", this::checkVersion);
        backend.route("/FrameworkA/SubmitSystemLog", this::submitSystemLog);
    }

    /** Adds a banner for a module id. */
    public void addBanner(String moduleId, String imgUrl, String linkUrl) {
        banners.computeIfAbsent(moduleId, k -> new CopyOnWriteArrayList<Banner>()).add(new Banner(imgUrl, linkUrl));
    }

    /** Stores a picture and gives the address that serves it. */
    public String putImage(String name, byte[] png) {
        images.put(name, png);
        return backend.url() + "/shellh/image?name=" + name;
    }

    /** Publishes a client version that the version check offers. */
    public void publishVersion(int code, String name, String url, String desc) {
        latestVersionName = name;
        downloadUrl = url;
        description = desc;
        latestVersionCode = code;
    }

    private Reply shellInfo(Request r) throws Exception {
        if (!ECID.equals(r.param("ecid"))) {
            return Reply.json(new JSONObject().put("result", false).put("msg", "unknown EC"));
        }
        String moduleId = r.param("moduleid");
        bannerRequests.add(moduleId);
        JSONArray info = new JSONArray();
        List<Banner> list = banners.get(moduleId);
        if (list != null) {
            for (Banner b : list) {
                info.put(new JSONObject().put("ad_imgurl", b.imgUrl).put("ad_linkurl", b.linkUrl));
            }
        }
        return Reply.json(new JSONObject().put("result", true).put("info", info));
    }

    private Reply checkVersion(Request r) throws Exception {
        versionChecks.add(new HashMap<String, String>(r.params));
        if (!ECID.equals(r.param("ECID"))) {
            return Reply.xml(false, "unknown EC", null);
        }
        int code = latestVersionCode;
        if (code <= 0) {
            return Reply.xml(true, "no version published", Reply.el("Version", 0));
        }
        String notice = code > r.intParam("Version", 0) ? "new version" : "up to date";
        return Reply.xml(true, notice, Reply.el("Version", code) + Reply.el("VersionName", latestVersionName)
                + Reply.el("DownloadUrl", downloadUrl) + Reply.el("Description", description));
    }

    /**
     * The log comes either as form fields or as the XML &lt;Request&gt; that UploadFileThread
     * posts; both carry LoginMsisdn, ECID, FileData (Base64), FileExtension and CmdID.
     */
    private Reply submitSystemLog(Request r) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            fields.put(e.getKey().toLowerCase(), e.getValue());
        }
        String body = r.text().trim();
        if (!fields.containsKey("filedata") && body.startsWith("<")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
            for (String name : new String[] {"LoginMsisdn", "ECID", "FileData", "FileExtension", "CmdID"}) {
                NodeList nodes = doc.getElementsByTagName(name);
                if (nodes.getLength() > 0) {
                    fields.put(name.toLowerCase(), nodes.item(0).getTextContent());
                }
            }
        }
        if (!ECID.equals(fields.get("ecid"))) {
            return Reply.xml(false, "unknown EC", null);
        }
        String fileData = fields.get("filedata");
        if (fileData == null || fileData.trim().isEmpty()) {
            return Reply.xml(false, "文件为空", null);
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(fileData.trim());
        } catch (IllegalArgumentException e) {
            return Reply.xml(false, "文件数据有误", null);
        }
        String fileId = String.valueOf(nextFileId.getAndIncrement());
        logUploads.add(new LogUpload(fileId, fields.getOrDefault("loginmsisdn", ""),
                fields.getOrDefault("fileextension", ""), fields.getOrDefault("cmdid", ""), data));
        return Reply.xml(true, "上传成功", Reply.el("FileID", fileId));
    }
}
