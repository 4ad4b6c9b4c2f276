/*
 * Part of the stub backend (see StubBackend): the central FrameworkA server. It keeps the EC's
 * client parameters, the visits the clients report and the clients that register.
 */
package com.evdazo.f3.stub;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameworkArea {

    /** The EC's login rule: 1 forces a login, 2 advises one, 3 goes without. */
    public volatile int registType = 3;
    public volatile int msisdnType = 0;
    /** Each visit report, as its parameters. */
    public final List<java.util.Map<String, String>> visits = new CopyOnWriteArrayList<java.util.Map<String, String>>();

    FrameworkArea(StubBackend backend) {
        backend.route("/FrameworkA/UpdateECClientVisitInfo", r -> {
            visits.add(r.params);
            return Reply.json(new JSONObject().put("Result", true));
        });
        backend.route("/FrameworkA/GetECClientParams", r -> {
            if (!"602935".equals(r.param("ECID"))) {
                return Reply.json(new JSONObject().put("Result", false).put("Notice", "unknown EC"));
            }
            return Reply.json(new JSONObject().put("Result", true)
                    .put("info", new JSONObject().put("registtype", registType).put("msisdntype", msisdnType)));
        });
    }
}
