/*
 * Starts a server on port 0 (a free port) for each test and stops it afterwards; post sends a
 * UTF-8 form body with an optional token header and parses the JSON reply into a Map. The tests
 * read server state directly, such as captchas, SMS codes, issued tokens and user balances, to log
 * in without a client and to check how gold and ingots move.
 */
package com.zalsaza.video.server;

import com.google.gson.Gson;
import org.junit.After;
import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ReplacementServerTest {
    private final ReplacementServer server = ReplacementServer.start(0);

    @After
    public void stop() { server.stop(); }

    @SuppressWarnings("unchecked")
    private Map<String, Object> post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Map.class);
    }

    private Object data(Map<String, Object> res, String key) { return ((Map<?, ?>) res.get("data")).get(key); }

    @Test
    public void smsLoginThenLikeTogglesAndGiftMovesGold() throws Exception {
        String client = (String) data(post("/api/v4/misc/captcha", null, ""), "client");
        String captcha = server.state().captchas.get(client);
        assertEquals(1001.0, post("/api/v4/misc/sms/fast-send", null, "mobile=13800000003&client=" + client + "&captcha=" + captcha).get("code"));
        Map<String, Object> login = post("/api/v4/user/fast-login", null, "mobile=13800000003&code=" + server.smsCode("13800000003") + "&client=d&source=2");
        String token = (String) data(login, "token");
        assertEquals(4040.0, post("/index.php?r=lv/short-video/video-like-new", null, "video_id=1").get("code"));
        assertEquals(true, data(post("/index.php?r=lv/short-video/video-like-new", token, "video_id=1&comment_id="), "is_like"));
        assertEquals(false, data(post("/index.php?r=lv/short-video/video-like-new", token, "video_id=1&comment_id="), "is_like"));
        post("/index.php?r=fast/gift/present", token, "gift_id=2&gift_num=10&video_id=1&password=654321");
        assertEquals(6.0, server.state().users.get("10003").gold, 0.001);
        assertEquals(410.0, server.state().users.get("10001").ingots, 0.001);
    }

    @Test
    public void likeMakesUnreadMessageThatReadSingleMsgClears() throws Exception {
        String owner = server.state().issueToken(server.state().users.get("10001")), fan = server.state().issueToken(server.state().users.get("10003"));
        post("/index.php?r=lv/short-video/video-like-new", fan, "video_id=1");
        String count = "/index.php?r=chat/message-center/fast-msg-count";
        assertEquals(1.0, data(post(count, owner, ""), "like"));
        Map<?, ?> msg = (Map<?, ?>) ((java.util.List<?>) post("/index.php?r=chat/message-center/fast-msg-list", owner, "branch=11&page=1&page_size=10").get("data")).get(0);
        post("/index.php?r=chat/message-center/read-single-msg", owner, "push_id=" + msg.get("push_id"));
        assertEquals(0.0, data(post(count, owner, ""), "like"));
    }
}
