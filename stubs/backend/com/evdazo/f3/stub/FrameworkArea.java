/*
 * Part of the stub backend (see StubBackend): the central FrameworkA server. It keeps the EC's
 * client parameters, the visits the clients report, the SMS verification codes it issues and the
 * clients that register (a device registered with a code is that number's; another device gets a
 * virtual user).
 */
package com.evdazo.f3.stub;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameworkArea {

    /** The EC's login rule: 1 forces a login, 2 advises one, 3 goes without. */
    public volatile int registType = 3;
    public volatile int msisdnType = 0;
    /** When set, GetECClientParams answers with this text as it stands (a reply tests make up). */
    public volatile String ecParamsReply;
    /** The registration text the client shows before an SMS registration. */
    public volatile String registDescription = "发送短信注册本客户端";
    /** Each visit report, as its parameters. */
    public final List<Map<String, String>> visits = new CopyOnWriteArrayList<Map<String, String>>();
    /** The last verification code sent to each number. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Registered clients: device IMEI to user id (a number, or a virtual id). */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** Each user id's client password. */
    public final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    private final Random random = new Random();
    private int virtualUsers;

    FrameworkArea(StubBackend backend) {
        backend.route("/FrameworkA/UpdateECClientVisitInfo", r -> {
            visits.add(r.params);
            return Reply.json(new JSONObject().put("Result", true));
        });
        backend.route("/FrameworkA/GetECClientParams", r -> {
            if (ecParamsReply != null) {
                return Reply.text("application/json; charset=utf-8", ecParamsReply);
            }
            if (!"602935".equals(r.param("ECID"))) {
                return Reply.json(new JSONObject().put("Result", false).put("Notice", "unknown EC"));
            }
            return Reply.json(new JSONObject().put("Result", true)
                    .put("info", new JSONObject().put("registtype", registType).put("msisdntype", msisdnType)));
        });
        backend.route("/FrameworkA/GetECMobileClientParams", r -> {
            if (!"602935".equals(r.param("ECID"))) {
                return Reply.xml(false, "unknown EC", null);
            }
            return Reply.xml(true, "", Reply.el("CentralServer", backend.url()) + Reply.el("HttpMainServer", backend.url())
                    + Reply.el("MCRegistDescription", registDescription) + Reply.el("UserRegistType", registType));
        });
        backend.route("/FrameworkA/GetRegVerificationCode", r -> {
            String msisdn = r.param("LoginMsisdn");
            if (!msisdn.matches("1\\d{10}")) {
                return Reply.xml(false, "手机号码格式不正确", Reply.el("ResultDesc", "手机号码格式不正确"));
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(msisdn, code);
            return Reply.xml(true, "验证码已发送", Reply.el("ResultDesc", "验证码已发送"));
        });
        backend.route("/FrameworkA/RegistMobileClient", r -> {
            String imei = r.param("IMEI");
            String msisdn = r.param("Msisdn");
            String user;
            if (!msisdn.isEmpty()) {
                if (!r.param("VerificationCode").equals(codes.get(msisdn))) {
                    return Reply.xml(false, "验证码错误", null);
                }
                codes.remove(msisdn);
                user = msisdn;
            } else if (devices.containsKey(imei)) {
                user = devices.get(imei);
            } else {
                user = nextVirtualUser();
            }
            devices.put(imei, user);
            String password = passwords.computeIfAbsent(user, u -> String.format("%06d", random.nextInt(1000000)));
            return Reply.xml(true, "", Reply.el("UserID", user) + Reply.el("Password", password));
        });
    }

    private synchronized String nextVirtualUser() {
        return "V" + (10000 + ++virtualUsers);
    }
}
