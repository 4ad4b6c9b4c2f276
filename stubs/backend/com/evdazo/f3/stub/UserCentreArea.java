/*
 * Part of the stub backend (see StubBackend): the user centre of the module server, the
 * app/...action paths that corea.personalcentre.APIClient posts to (form fields named as the
 * request beans' properties: ECID, Msisdn, UserId, IMEI, Password, VerificationCode, OperType...),
 * answering JSON {code, notice, bean|status} with code 1 for success; the avatar upload, the
 * pictures it stores and the "my points" page; and the central server's feedback path
 * (FrameworkA/SubmitAdviceToECECC, XML reply). It keeps the users (phone, password, profile,
 * points, sign-in days, share awards), the captchas it issues, the devices that logged in (for
 * autoLogin by IMEI) and the feedback.
 */
package com.evdazo.f3.stub;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserCentreArea {

    public static final String ECID = "602935";
    /** OperType of a captcha: register, set/reset the password, change the phone number. */
    public static final int OPER_REGISTER = 1, OPER_PASSWORD = 2, OPER_CHANGE_PHONE = 3;
    /** PointType of point!updatePoint: the daily sign-in, and a share by SMS, Sina Weibo, WeChat. */
    public static final int POINT_SIGN_IN = 0, POINT_SHARE_SMS = 4, POINT_SHARE_SINA = 5, POINT_SHARE_WEIXIN = 6;
    /** How long an issued captcha is accepted. */
    public static final long CAPTCHA_MILLIS = 10 * 60 * 1000L;

    /** One account. password null or empty: an old user who has never set one. */
    public static class User {
        public final String userId;
        public volatile String msisdn;
        public volatile String password;
        public volatile String name = "";
        public volatile String icon = "";
        public volatile String address = "";
        public volatile String signature = "";
        /** Seconds since 1970, 0 for none. */
        public volatile long birthday;
        /** 1 男, 2 女, 0 not set. */
        public volatile int sex;
        public volatile int phonePublic;
        public volatile int points;
        /** The days (yyyy-MM-dd) the user signed in. */
        public final Set<String> signInDays = new TreeSet<String>();
        /** The share channels (PointType 4, 5, 6) that have earned their points. */
        public final Set<Integer> shareAwards = new TreeSet<Integer>();
        /** Each award of points, e.g. "2024-05-01 签到 +5". */
        public final List<String> pointLog = new CopyOnWriteArrayList<String>();

        public User(String userId, String msisdn, String password) {
            this.userId = userId;
            this.msisdn = msisdn;
            this.password = password;
        }

        public boolean hasPassword() {
            return password != null && !password.isEmpty();
        }
    }

    /** A captcha as issued (the last one per phone number counts). */
    public static class Captcha {
        public final String msisdn;
        public final String code;
        public final int operType;
        public final long issuedAt;

        public Captcha(String msisdn, String code, int operType, long issuedAt) {
            this.msisdn = msisdn;
            this.code = code;
            this.operType = operType;
            this.issuedAt = issuedAt;
        }
    }

    /** One feedback as submitted. */
    public static class Advice {
        public final String msisdn;
        public final String imei;
        public final String content;
        public final long time;

        public Advice(String msisdn, String imei, String content, long time) {
            this.msisdn = msisdn;
            this.imei = imei;
            this.content = content;
            this.time = time;
        }
    }

    /** The users by user id. */
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** The last captcha issued for each phone number. */
    public final Map<String, Captcha> captchas = new ConcurrentHashMap<String, Captcha>();
    /** IMEI of each device that logged in (login, register, password reset) and has not logged out, to its user id. */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** Uploaded pictures by id, served at /app/upload!file.action?id=. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
    public final List<Advice> advices = new CopyOnWriteArrayList<Advice>();
    /** Points for a day's sign-in, and for the first share on each channel. */
    public volatile int signInPoints = 5;
    public volatile int sharePoints = 10;
    /** The clock for sign-in days and captcha ages. */
    public volatile Clock clock = Clock.systemDefaultZone();

    private final StubBackend backend;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextPictureId = 1;

    UserCentreArea(StubBackend backend) {
        this.backend = backend;
        route("/app/app_terminal_login!getCaptcha.action", this::getCaptcha);
        route("/app/app_terminal_login!checkCaptcha.action", this::checkCaptcha);
        route("/app/app_terminal_login!register.action", this::register);
        route("/app/app_terminal_login!login.action", this::login);
        route("/app/app_terminal_login!autoLogin.action", this::autoLogin);
        route("/app/app_terminal_login!hasPwd.action", this::hasPwd);
        route("/app/app_terminal_login!updatePassword.action", this::updatePassword);
        route("/app/app_terminal_login!updateMsisdn.action", this::updateMsisdn);
        route("/app/app_terminal_login!logout.action", this::logout);
        route("/app/app_terminal_user!getUserInfo.action", this::getUserInfo);
        route("/app/app_terminal_user!updateUserInfo.action", this::updateUserInfo);
        route("/app/point!getPoint.action", this::getPoint);
        route("/app/point!updatePoint.action", this::updatePoint);
        route("/app/upload!index.action", this::upload);
        route("/app/upload!file.action", this::picture);
        route("/user_center!pointListLayOut.action", this::pointPage);
        route("/FrameworkA/SubmitAdviceToECECC", this::submitAdvice);
    }

    private void route(String path, StubBackend.Handler handler) {
        backend.route(path, r -> {
            synchronized (this) {
                return handler.handle(r);
            }
        });
    }

    // ---- the store, for tests ----

    /** Adds a user (password null for an old user without one) and returns it. */
    public synchronized User addUser(String msisdn, String password) {
        User user = new User(String.valueOf(nextUserId++), msisdn, password);
        users.put(user.userId, user);
        return user;
    }

    /** The user with this phone number, or null. */
    public User userByPhone(String msisdn) {
        for (User u : users.values()) {
            if (u.msisdn != null && u.msisdn.equals(msisdn)) {
                return u;
            }
        }
        return null;
    }

    /** The code of the last captcha issued to this phone number, or null. */
    public String captchaOf(String msisdn) {
        Captcha c = captchas.get(msisdn);
        return c == null ? null : c.code;
    }

    // ---- app_terminal_login ----

    private Reply getCaptcha(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        String msisdn = r.param("Msisdn").trim();
        int operType = r.intParam("OperType", 0);
        if (!msisdn.matches("1\\d{10}")) {
            return answer(0, "手机号不正确");
        }
        User user = userByPhone(msisdn);
        switch (operType) {
        case OPER_REGISTER:
            if (user != null) {
                return answer(0, "该手机号已注册，请直接登录");
            }
            break;
        case OPER_PASSWORD:
            if (user == null) {
                return answer(0, "该手机号未注册");
            }
            break;
        case OPER_CHANGE_PHONE:
            if (user != null) {
                return answer(0, "该手机号已被使用");
            }
            break;
        default:
            return answer(0, "操作类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(msisdn, new Captcha(msisdn, code, operType, clock.millis()));
        return answer(1, "验证码已发送至" + msisdn);
    }

    private Reply checkCaptcha(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        String refusal = captchaRefusal(r.param("Msisdn").trim(), r.param("VerificationCode").trim(),
                r.intParam("OperType", 0));
        return refusal != null ? answer(0, refusal) : answer(1, "验证成功");
    }

    private Reply register(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        String msisdn = r.param("Msisdn").trim();
        String password = r.param("Password");
        String refusal = captchaRefusal(msisdn, r.param("VerificationCode").trim(), OPER_REGISTER);
        if (refusal != null) {
            return answer(0, refusal);
        }
        if (userByPhone(msisdn) != null) {
            return answer(0, "该手机号已注册，请直接登录");
        }
        if (password.isEmpty()) {
            return answer(0, "密码不能为空");
        }
        captchas.remove(msisdn);
        User user = addUser(msisdn, password);
        user.name = msisdn;
        remember(r.param("IMEI"), user);
        return answer(1, "注册成功", new JSONObject().put("userId", user.userId));
    }

    private Reply login(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        User user = userByPhone(r.param("Msisdn").trim());
        if (user == null) {
            return answer(0, "该手机号未注册");
        }
        if (!user.hasPassword()) {
            return answer(0, "该帐号还未设置密码，请通过找回密码设置");
        }
        if (!user.password.equals(r.param("Password"))) {
            return answer(0, "密码错误");
        }
        remember(r.param("IMEI"), user);
        return answer(1, "登录成功", new JSONObject().put("userId", user.userId));
    }

    private Reply autoLogin(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        String userId = r.param("IMEI").isEmpty() ? null : devices.get(r.param("IMEI"));
        User user = userId == null ? null : users.get(userId);
        if (user == null) {
            return answer(0, "该设备未登录过", new JSONObject().put("status", 1));
        }
        return answer(1, "自动登录成功", new JSONObject().put("status", 0).put("userId", user.userId)
                .put("msisdn", user.msisdn));
    }

    private Reply hasPwd(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        return Reply.json(json(1, "").put("status", user.hasPassword() ? 0 : 1));
    }

    private Reply updatePassword(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        String msisdn = r.param("Msisdn").trim();
        String password = r.param("Password");
        String refusal = captchaRefusal(msisdn, r.param("VerificationCode").trim(), OPER_PASSWORD);
        if (refusal != null) {
            return answer(0, refusal);
        }
        User user = userByPhone(msisdn);
        if (user == null) {
            return answer(0, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return answer(0, "密码不能为空");
        }
        captchas.remove(msisdn);
        user.password = password;
        remember(r.param("IMEI"), user);
        return answer(1, "密码设置成功", new JSONObject().put("userId", user.userId));
    }

    private Reply updateMsisdn(Request r) throws Exception {
        if (!ECID.equals(r.param("ECID"))) {
            return answer(0, "未知的企业");
        }
        User user = users.get(r.param("UserId"));
        if (user == null) {
            return answer(0, "用户不存在");
        }
        String msisdn = r.param("Msisdn").trim();
        String refusal = captchaRefusal(msisdn, r.param("VerificationCode").trim(), OPER_CHANGE_PHONE);
        if (refusal != null) {
            return answer(0, refusal);
        }
        User other = userByPhone(msisdn);
        if (other != null && other != user) {
            return answer(0, "该手机号已被使用");
        }
        captchas.remove(msisdn);
        user.msisdn = msisdn;
        return answer(1, "手机号修改成功");
    }

    private Reply logout(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        String imei = r.param("IMEI");
        if (user.userId.equals(devices.get(imei))) {
            devices.remove(imei);
        }
        return answer(1, "已注销");
    }

    // ---- app_terminal_user ----

    private Reply getUserInfo(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        boolean signed = user.signInDays.contains(today());
        return answer(1, "", new JSONObject()
                .put("name", user.name)
                .put("msisdn", user.msisdn)
                .put("singinStatue", signed ? "已签到" : "签到")
                .put("signIn", signed ? 1 : 0)
                .put("icon", user.icon)
                .put("phonePublic", user.phonePublic)
                .put("birthday", user.birthday)
                .put("address", user.address)
                .put("signature", user.signature)
                .put("sex", user.sex));
    }

    /**
     * Changes the fields that are sent. The app sends the text "empty" for a field the user
     * cleared: that field is stored empty.
     */
    private Reply updateUserInfo(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        String name = text(r, "Name");
        String address = text(r, "Address");
        String signature = text(r, "Signature");
        String icon = text(r, "Icon");
        String sex = r.param("Sex", null);
        String birthday = r.param("Birthday", null);
        String phonePublic = r.param("PhonePublic", null);
        if (name == null && address == null && signature == null && icon == null && sex == null
                && birthday == null && phonePublic == null) {
            return answer(0, "没有要修改的资料");
        }
        if (name != null && name.trim().isEmpty()) {
            return answer(0, "昵称不能为空");
        }
        int sexValue = sex == null ? user.sex : r.intParam("Sex", -1);
        if (sexValue < 0 || sexValue > 2) {
            return answer(0, "性别不正确");
        }
        long birthdayValue = user.birthday;
        if (birthday != null) {
            try {
                birthdayValue = Long.parseLong(birthday.trim());
            } catch (NumberFormatException e) {
                return answer(0, "生日不正确");
            }
            if (birthdayValue * 1000L > clock.millis()) {
                return answer(0, "生日不能晚于今天");
            }
        }
        int publicValue = phonePublic == null ? user.phonePublic : r.intParam("PhonePublic", -1);
        if (publicValue != 0 && publicValue != 1) {
            return answer(0, "参数不正确");
        }
        if (name != null) {
            user.name = name.trim();
        }
        if (address != null) {
            user.address = address;
        }
        if (signature != null) {
            user.signature = signature;
        }
        if (icon != null) {
            user.icon = icon;
        }
        user.sex = sexValue;
        user.birthday = birthdayValue;
        user.phonePublic = publicValue;
        return answer(1, "修改成功");
    }

    // ---- point ----

    private Reply getPoint(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        return answer(1, "", new JSONObject().put("pointNum", String.valueOf(user.points))
                .put("sharePoint", String.valueOf(sharePoints)));
    }

    /**
     * PointType 0 signs in for the day; 4, 5, 6 award a share on that channel once (code 2 and no
     * points when that channel earned its points before). The PointNum the app sends is not used:
     * the points come from this store.
     */
    private Reply updatePoint(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        int type = r.intParam("PointType", -1);
        if (type == POINT_SIGN_IN) {
            String today = today();
            if (user.signInDays.contains(today)) {
                return answer(0, "今天已经签到过了，明天再来吧");
            }
            user.signInDays.add(today);
            award(user, signInPoints, "签到");
            return answer(1, "签到成功", new JSONObject().put("pointNum", String.valueOf(signInPoints)));
        }
        if (type == POINT_SHARE_SMS || type == POINT_SHARE_SINA || type == POINT_SHARE_WEIXIN) {
            if (user.shareAwards.contains(type)) {
                return answer(2, "您已分享过，不再获得积分");
            }
            user.shareAwards.add(type);
            award(user, sharePoints, type == POINT_SHARE_SMS ? "短信分享" : type == POINT_SHARE_SINA ? "新浪微博分享" : "微信分享");
            return answer(1, "分享成功，获得" + sharePoints + "积分",
                    new JSONObject().put("pointNum", String.valueOf(sharePoints)));
        }
        return answer(0, "积分类型不正确");
    }

    /** 我的积分: the user's points and each award, as a page for the app's web view. */
    private Reply pointPage(Request r) throws Exception {
        User user = users.get(r.param("userId"));
        if (user == null) {
            return Reply.text("text/html; charset=utf-8", page("我的积分", "<p>用户不存在</p>"));
        }
        StringBuilder body = new StringBuilder("<p>当前积分：<b id=\"points\">" + user.points + "</b></p><ul>");
        for (String line : user.pointLog) {
            body.append("<li>").append(Reply.escape(line)).append("</li>");
        }
        if (user.pointLog.isEmpty()) {
            body.append("<li>暂无积分记录</li>");
        }
        return Reply.text("text/html; charset=utf-8", page("我的积分", body.append("</ul>").toString()));
    }

    // ---- upload ----

    /** The avatar: a multipart upload (the user in the query or the form); answers the picture's address. */
    private Reply upload(Request r) throws Exception {
        User user = user(r);
        if (user == null) {
            return answer(0, "用户不存在");
        }
        byte[] data = null;
        for (byte[] file : r.files.values()) {
            data = file;
            break;
        }
        if (data == null || data.length == 0) {
            return answer(0, "没有收到图片");
        }
        String id = String.valueOf(nextPictureId++);
        pictures.put(id, data);
        return answer(1, "上传成功", new JSONObject().put("icon", backend.url() + "/app/upload!file.action?id=" + id));
    }

    private Reply picture(Request r) {
        byte[] data = pictures.get(r.param("id"));
        if (data == null) {
            return Reply.status(404, "no such picture");
        }
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return Reply.bytes(png ? "image/png" : "image/jpeg", data);
    }

    // ---- FrameworkA ----

    private Reply submitAdvice(Request r) {
        if (!ECID.equals(r.param("ECID"))) {
            return Reply.xml(false, "未知的企业", null);
        }
        String content = r.param("Content").trim();
        if (content.isEmpty()) {
            return Reply.xml(false, "意见内容不能为空", null);
        }
        advices.add(new Advice(r.param("LoginMsisdn"), r.param("IMEI"), content, clock.millis()));
        return Reply.xml(true, "提交成功，谢谢您的反馈！", null);
    }

    // ---- helpers ----

    /** The user a request names: by UserId, or by Msisdn when no UserId is sent. */
    private User user(Request r) {
        String userId = r.param("UserId").trim();
        return userId.isEmpty() ? userByPhone(r.param("Msisdn").trim()) : users.get(userId);
    }

    /** Why this captcha is not accepted for this phone and operation, or null when it is. */
    private String captchaRefusal(String msisdn, String code, int operType) {
        Captcha c = captchas.get(msisdn);
        if (c == null || c.operType != operType) {
            return "请先获取验证码";
        }
        if (clock.millis() - c.issuedAt > CAPTCHA_MILLIS) {
            return "验证码已过期，请重新获取";
        }
        if (!c.code.equals(code)) {
            return "验证码有误，请重新输入";
        }
        return null;
    }

    private void remember(String imei, User user) {
        if (imei != null && !imei.isEmpty()) {
            devices.put(imei, user.userId);
        }
    }

    private void award(User user, int points, String reason) {
        user.points += points;
        user.pointLog.add(today() + " " + reason + " +" + points);
    }

    private String today() {
        return LocalDate.now(clock).toString();
    }

    /** A text field as sent ("empty" meaning cleared), or null when it is not sent. */
    private static String text(Request r, String name) {
        String v = r.param(name, null);
        return v == null ? null : "empty".equals(v) ? "" : v;
    }

    private static Reply answer(int code, String notice) throws Exception {
        return Reply.json(json(code, notice));
    }

    private static Reply answer(int code, String notice, JSONObject bean) throws Exception {
        return Reply.json(json(code, notice).put("bean", bean));
    }

    private static JSONObject json(int code, String notice) throws Exception {
        return new JSONObject().put("code", code).put("notice", notice);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
