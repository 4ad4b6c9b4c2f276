/*
 * Part of the stub backend (see StubBackend): what the framework screens of corea.ui ask that no
 * other area serves. The module server's company-app list (/PushA/SyncCompanyApp, the whole list of
 * the EC's apps, from a store tests fill), the app icons it points at, and the terms page that
 * ProtocolUI shows (Constants.PROTOCOL_ADDRESS on the module server), and the pages of online modules
 * that WebViewUIForOnLineModule opens (f3_config's "网站" item: /about.html). The verification code and
 * register-by-code calls are FrameworkArea's, the system-log upload is ShellArea's.
 */
package com.evdazo.f3.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreUiArea {

    public static final String ECID = "602935";

    /** One company app, as SyncCompanyApp sends it (one &lt;ComApp&gt;). */
    public static class CompanyApp {
        public final int appId;
        public final String appName;
        /** The icon's address ("" or "0": none). */
        public final String iconKey;
        /** The web address, opened when the app has no native module. */
        public final String url;
        public final String nativeType;
        public final int moduleId;
        public final String interfaceUrl;
        public final String moduleType;
        public final int version;
        public final int order;

        public CompanyApp(int appId, String appName, String iconKey, String url, String nativeType, int moduleId,
                String interfaceUrl, String moduleType, int version, int order) {
            this.appId = appId;
            this.appName = appName;
            this.iconKey = iconKey;
            this.url = url;
            this.nativeType = nativeType;
            this.moduleId = moduleId;
            this.interfaceUrl = interfaceUrl;
            this.moduleType = moduleType;
            this.version = version;
            this.order = order;
        }

        String xml() {
            return "<ComApp>" + Reply.el("AppID", appId) + Reply.el("AppName", appName) + Reply.el("IconKey", iconKey)
                    + Reply.el("Url", url) + Reply.el("NativeType", nativeType) + Reply.el("ModuleID", moduleId)
                    + Reply.el("InterfaceUrl", interfaceUrl) + Reply.el("ModuleType", moduleType)
                    + Reply.el("Version", version) + Reply.el("Order", order) + "</ComApp>";
        }
    }

    /** The EC's company apps, in order. */
    public final List<CompanyApp> apps = new CopyOnWriteArrayList<CompanyApp>();
    /** The parameters of each company-app sync. */
    public final List<Map<String, String>> appSyncs = new CopyOnWriteArrayList<Map<String, String>>();
    /** Icons the apps' IconKey may point at: GET /PushA/ComAppIcon?name=... */
    public final Map<String, byte[]> icons = new ConcurrentHashMap<String, byte[]>();

    /** The terms page (HTML) served at Constants.PROTOCOL_ADDRESS's path. */
    public volatile String agreementHtml = "<html><head><meta charset=\"utf-8\"><title>服务条款</title></head><body>"
            + "<h3>服务条款</h3><p>欢迎使用本客户端。使用本客户端即表示您同意遵守本条款。</p></body></html>";
    /** How many times the terms page was fetched. */
    public volatile int agreementRequests;

    /** Online-module pages by path (GET), e.g. "/about.html"; putPage adds one. */
    public final Map<String, String> pages = new ConcurrentHashMap<String, String>();

    private final StubBackend backend;

    CoreUiArea(StubBackend backend) {
        this.backend = backend;
        backend.route("/PushA/SyncCompanyApp", this::syncCompanyApp);
        backend.route("/PushA/ComAppIcon", r -> {
            byte[] data = icons.get(r.param("name"));
            return data == null ? Reply.status(404, "no such icon") : Reply.bytes("image/png", data);
        });
        backend.route("/Mod/BackOffice/web/SNSA/Agreement.html", r -> {
            agreementRequests++;
            return Reply.text("text/html; charset=utf-8", agreementHtml);
        });
        putPage("/about.html", "<html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>"
                + "<h3>关于我们</h3><p>本企业的手机网站。</p><p><a href=\"/about.html?page=2\">下一页</a></p></body></html>");
    }

    /** Serves an online-module page at path (on this backend: url() + path). */
    public void putPage(String path, String html) {
        pages.put(path, html);
        backend.route(path, r -> {
            String page = pages.get(path);
            return page == null ? Reply.status(404, "no such page") : Reply.text("text/html; charset=utf-8", page);
        });
    }

    /** Adds an app that opens a web address. */
    public CompanyApp addWebApp(int appId, String appName, String iconKey, String url) {
        return addApp(new CompanyApp(appId, appName, iconKey, url, "", 0, "", "", 1, apps.size()));
    }

    /** Adds an app that opens a native module (its ModuleController id) with an interface address. */
    public CompanyApp addNativeApp(int appId, String appName, String iconKey, int moduleId, String interfaceUrl,
            String moduleType) {
        return addApp(new CompanyApp(appId, appName, iconKey, "", String.valueOf(moduleId), moduleId, interfaceUrl,
                moduleType, 1, apps.size()));
    }

    public CompanyApp addApp(CompanyApp app) {
        apps.add(app);
        return app;
    }

    /** Stores an icon and gives the address that serves it. */
    public String putIcon(String name, byte[] png) {
        icons.put(name, png);
        return backend.url() + "/PushA/ComAppIcon?name=" + name;
    }

    private Reply syncCompanyApp(Request r) {
        appSyncs.add(new HashMap<String, String>(r.params));
        if (!ECID.equals(r.param("ECID"))) {
            return Reply.xml(false, "unknown EC", null);
        }
        StringBuilder inner = new StringBuilder();
        for (CompanyApp app : apps) {
            inner.append(app.xml());
        }
        return Reply.xml(true, "", inner.toString());
    }
}
