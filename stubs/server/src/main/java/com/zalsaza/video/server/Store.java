package com.zalsaza.video.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The replacement backend's whole state, kept in memory. It is read from seed.json (snake_case
 * keys, see the Gson naming policy in ReplacementServer) and changed only by the endpoints.
 * Tests read it through ReplacementServer.state(); lock on the store while reading.
 */
public class Store {
    public static class User {
        public String userId, phone, password, payPassword, fastCode, wxOpenid, parentId;
        public String nickname = "", headimg = "", description = "", birthday = "", constellation = "";
        public String province = "", city = "", district = "", idName = "", idNumber = "", lng = "", lat = "", alipayId = "", alipayNick = "";
        public int sex, starId, logins;
        public boolean isAuth, imElsewhere;
        public double gold, frozenGold, ingots, baseLiveness, extraLiveness;
        public long createdAt;
        public Set<String> follows = new HashSet<>(), blockedUsers = new HashSet<>(), hiddenVideos = new HashSet<>();
        public String watchDay = "";
        public int watchProgress;
    }

    public static class Video {
        public String id, userId, title = "", playUrl = "", coverUrl = "", tagNames = "", province = "", city = "";
        public String tencentVideoId = "", lng = "", lat = "", manResultInfo = "";
        /** 1 published, 0 in review, 2 rejected. */
        public int status = 1, isSecret, isTop, length, plays, shares;
        public long createdAt;
        public Set<String> likers = new HashSet<>();
    }

    public static class Comment {
        public int id, parentId;
        public String videoId, userId, toUserId = "", content;
        public List<String> atUserIds = new ArrayList<>();
        public long createTime;
        public boolean deleted;
        public Set<String> likers = new HashSet<>();
    }

    /** One line of a ledger: kind is gold, liveness or ingot; change is signed. */
    public static class Record {
        public String kind, userId, type = "", remark = "", status = "1", handlingRate = "", rankName = "", img = "";
        public double change, handlingFee;
        public long createdAt, arrivalTime;
        public int id;
    }

    public static class Message {
        public int pushId, branch, commentId, levelOneId;
        public String userId, fromUserId = "", title = "", content = "", videoId = "";
        public long time;
        public boolean read;
    }

    public static class Order {
        public String id, userId, kind, payCode, amount;
        public boolean paid;
        public long createdAt;
    }

    public static class Gift { public String id, name, cover; public double golds; }
    public static class Tag { public String id, tagName; }
    public static class Rank { public String title, cover = ""; public double salary, chargePer; }
    public static class Invest { public String id, diamond, money; }

    public Map<String, User> users = new LinkedHashMap<>();
    public Map<String, Video> videos = new LinkedHashMap<>();
    public Map<Integer, Comment> comments = new LinkedHashMap<>();
    public List<Record> records = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Gift> gifts = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();
    /** Ranks by rising salary; the last one is the top rank. */
    public List<Rank> ranks = new ArrayList<>();
    public List<Invest> invest = new ArrayList<>();
    public Map<String, String> config = new LinkedHashMap<>();
    public Map<String, String> version = new LinkedHashMap<>();
    /** Region id -> name, for the ids the app's address wheels send. */
    public Map<String, String> regions = new HashMap<>();
    /** Never sent to the app: signs the Alipay auth params. */
    public String signSecret = "";
    /** H5 page name -> {title, paragraph}. */
    public Map<String, String[]> h5 = new LinkedHashMap<>();
    public Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>(), captchas = new HashMap<>();
    public Map<String, Long> smsSentAt = new HashMap<>();
    /** The WeChat identity wx-login last refused as not bound to a phone; wx-bind binds it. */
    public String wxUnbound;
    /** certify id -> user id, name and ID number given at initSmartVerify. */
    public Map<String, String[]> certifies = new HashMap<>();
    /** "yyyy-MM-dd:userId" of each day a user was active. */
    public Set<String> dayActive = new HashSet<>();
    /** Upload credential (file-sign) -> the user it was issued to, until an upload uses it. */
    public Map<String, String> uploadSigns = new HashMap<>();
    public Map<String, byte[]> media = new HashMap<>();
    int nextId = 1;

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    /** A user by 优链号 (fast code) or phone. */
    public User userByCode(String code) {
        for (User u : users.values()) if (code.equalsIgnoreCase(u.fastCode) || code.equals(u.phone)) return u;
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        int id = 10001;
        while (users.containsKey(String.valueOf(id))) id++;
        u.userId = String.valueOf(id);
        u.phone = phone;
        u.fastCode = "YL" + id;
        u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.createdAt = now();
        users.put(u.userId, u);
        return u;
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.userId);
        u.logins++;
        return t;
    }

    Record record(String kind, User u, double change, String type, String remark) {
        Record r = new Record();
        r.id = nextId++;
        r.kind = kind;
        r.userId = u.userId;
        r.change = change;
        r.type = type;
        r.remark = remark;
        r.createdAt = now();
        records.add(r);
        return r;
    }

    void message(String to, int branch, User from, String content, String videoId, int commentId, int levelOneId) {
        if (from != null && from.userId.equals(to)) return;
        Message m = new Message();
        m.pushId = nextId++;
        m.userId = to;
        m.branch = branch;
        m.fromUserId = from == null ? "" : from.userId;
        m.content = content;
        m.videoId = videoId;
        m.commentId = commentId;
        m.levelOneId = levelOneId;
        m.time = now();
        messages.add(m);
    }

    /** Direct team members of u. */
    List<User> members(User u) {
        List<User> out = new ArrayList<>();
        for (User m : users.values()) if (u.userId.equals(m.parentId)) out.add(m);
        return out;
    }

    /** Base liveness of u's whole downline, u excluded. */
    double teamLiveness(User u) {
        double sum = 0;
        for (User m : members(u)) sum += m.baseLiveness + teamLiveness(m);
        return sum;
    }

    boolean inDownline(User top, User u) {
        for (User p = u; p != null; p = p.parentId == null ? null : users.get(p.parentId))
            if (p == top) return true;
        return false;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static String day(long seconds) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000)); }

    static String money(double d) { return String.format("%.2f", d); }
}
