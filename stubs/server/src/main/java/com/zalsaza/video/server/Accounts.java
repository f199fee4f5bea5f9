package com.zalsaza.video.server;

import com.zalsaza.video.server.ReplacementServer.Fail;
import com.zalsaza.video.server.ReplacementServer.Req;
import com.zalsaza.video.server.Store.User;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.zalsaza.video.server.ReplacementServer.m;

/** Users and sign-in, profile, real-name check, IM session, team, config and version, misc. */
class Accounts {
    static final Random RANDOM = new SecureRandom();
    static final String PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
    static final String[] STARS = {"一星", "二星", "三星", "四星"};

    static void register(ReplacementServer s, Store st) {
        // ---- users / auth ----
        s.on("api/v4/misc/captcha", r -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 4; i++) text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            String client = UUID.randomUUID().toString();
            st.captchas.put(client, text.toString());
            return m("client", client, "captcha", Base64.getEncoder().encodeToString(png(text.toString(), 120, 48)));
        });
        s.on("api/v4/misc/sms/fast-send", r -> {
            String mobile = phone(r.s("mobile"));
            String expected = st.captchas.remove(r.s("client"));
            if (expected == null || !expected.equalsIgnoreCase(r.s("captcha"))) throw new Fail("图形验证码错误");
            Long last = st.smsSentAt.get(mobile);
            if (last != null && Store.now() - last < 60) throw new Fail("发送过于频繁，请稍后再试");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.sms.put(mobile, code);
            st.smsSentAt.put(mobile, Store.now());
            System.out.println("SMS to " + mobile + ": 验证码 " + code);
            return m("status", "1", "result", m("mobile", mobile));
        });
        s.on("api/v4/user/fast-login", r -> {
            String mobile = phone(r.s("mobile"));
            checkSms(st, mobile, r.s("code"));
            User u = st.userByPhone(mobile);
            return session(st, u == null ? st.newUser(mobile) : u);
        });
        s.on("api/v4/user/fast-password-login", r -> {
            User u = st.userByPhone(r.s("username"));
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw new Fail("账号或密码错误");
            return session(st, u);
        });
        s.on("api/v4/user/fast-register", r -> {
            String mobile = phone(r.s("mobile"));
            newPassword(r.s("pwd"), r.s("confirm_pwd"), PASSWORD);
            if (st.userByPhone(mobile) != null) throw new Fail("该手机号已注册");
            checkSms(st, mobile, r.s("code"));
            User u = st.newUser(mobile);
            u.password = r.s("pwd");
            return session(st, u);
        });
        s.on("api/v4/user/fast-reset-password", r -> {
            User u = st.userByPhone(phone(r.s("mobile")));
            if (u == null) throw new Fail("该手机号未注册");
            newPassword(r.s("new_pwd"), r.s("confirm_pwd"), PASSWORD);
            checkSms(st, u.phone, r.s("code"));
            u.password = r.s("new_pwd");
            return session(st, u);
        });
        s.on("api/v4/user/sy-login", r -> {
            String token = r.s("token");
            if (!token.matches("oneKey:1\\d{10}")) throw new Fail("一键登录失败，请使用其他方式登录");
            String mobile = token.substring(7);
            User u = st.userByPhone(mobile);
            return session(st, u == null ? st.newUser(mobile) : u);
        });
        s.on("api/v4/user/wx-login", r -> {
            String openid = wxId(r);
            for (User u : st.users.values()) if (openid.equals(u.wxOpenid)) return session(st, u);
            st.wxUnbound = openid;
            throw new Fail(ReplacementServer.WX_UNBOUND, "请先绑定手机号");
        });
        s.on("api/v4/user/wx-bind", r -> {
            // The app sends the SMS code as "code" over the WeChat map's own code, so the WeChat
            // identity is the one wx-login last refused as unbound (or an openid, when given).
            String openid = r.s("openid").isEmpty() ? st.wxUnbound : r.s("openid"), mobile = phone(r.s("mobile"));
            if (openid == null) throw new Fail("微信授权失败");
            checkSms(st, mobile, r.s("code"));
            User u = st.userByPhone(mobile);
            if (u == null) u = st.newUser(mobile);
            if (u.wxOpenid != null && !u.wxOpenid.equals(openid)) throw new Fail("该手机号已绑定其他微信");
            u.wxOpenid = openid;
            st.wxUnbound = null;
            if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
            if (!r.s("headimgurl").isEmpty()) u.headimg = r.s("headimgurl");
            return session(st, u);
        });
        s.on("fast/v1/user/bind-pid", r -> bindParent(st, r.user(), r.s("fast_code"), false));
        s.on("api/v4/user/shop-code", r -> bindParent(st, r.user(), r.s("shop_code"), "0".equals(r.s("type"))));
        s.on("api/v4/shop/detail-by-code", r -> {
            User shop = st.userByCode(r.s("shop_code"));
            if (shop == null) throw new Fail("邀请码不存在");
            return m("shop_id", shop.userId, "shop_name", shop.nickname, "shop_headimg", shop.headimg, "mobile_phone", shop.phone);
        });
        s.on("fast/v1/user/change-pass", r -> {
            User u = r.user();
            if (!r.s("password").matches("\\d{6}")) throw new Fail("交易密码为6位数字");
            if (!r.s("password").equals(r.s("comf_password"))) throw new Fail("两次密码不一致");
            if (!r.s("mobile").equals(u.phone)) throw new Fail("手机号与账号不符");
            checkSms(st, u.phone, r.s("code"));
            u.payPassword = r.s("password");
            return m("user_id", u.userId);
        });

        // ---- profile ----
        s.on("fast/v1/user/user-info", r -> user(st, r.user(), r.user()));
        s.on("fast/user/user-info", r -> {
            if (r.s("user_id").isEmpty()) return user(st, r.user(), r.viewer);
            User u = st.users.get(r.s("user_id"));
            if (u == null) throw new Fail("用户不存在");
            return user(st, u, r.viewer);
        });
        s.on("fast/v1/user/edit-info", r -> {
            User u = r.user();
            if (r.p.containsKey("nickname")) {
                if (r.s("nickname").isEmpty() || r.s("nickname").length() > 20) throw new Fail("昵称为1-20个字");
                u.nickname = r.s("nickname");
            }
            if (r.p.containsKey("sex")) {
                if (!r.s("sex").matches("[12]")) throw new Fail("性别错误");
                u.sex = r.i("sex", 0);
            }
            if (r.p.containsKey("headimgurl")) u.headimg = r.s("headimgurl");
            if (r.p.containsKey("description")) u.description = r.s("description");
            if (r.p.containsKey("province")) u.province = r.s("province");
            if (r.p.containsKey("city")) u.city = r.s("city");
            if (r.p.containsKey("district")) u.district = r.s("district");
            if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
            if (r.p.containsKey("constellation")) u.constellation = r.s("constellation");
            return user(st, u, u);
        });
        s.on("fast/v1/user/init-smart-verify", r -> {
            User u = r.user();
            String name = r.s("certName"), no = r.s("certNo").toUpperCase();
            if (name.isEmpty() || !no.matches("\\d{17}[\\dX]")) throw new Fail("请输入正确的姓名和身份证号");
            if (u.isAuth) throw new Fail("已实名认证");
            String id = UUID.randomUUID().toString().replace("-", "");
            st.certifies.put(id, new String[]{u.userId, name, no});
            return m("certify_id", id);
        });
        s.on("fast/v1/user/certification", r -> {
            User u = r.user();
            String[] c = st.certifies.get(r.s("certify_id"));
            if (c == null || !c[0].equals(u.userId) || !c[1].equals(r.s("certName")) || !c[2].equals(r.s("certNo").toUpperCase()))
                throw new Fail("认证失败，请重新认证");
            st.certifies.remove(r.s("certify_id"));
            u.isAuth = true;
            u.idName = c[1];
            u.idNumber = c[2];
            return m("is_auth", true);
        });

        // ---- IM session ----
        s.on("lv/user/tim-login-info", r -> {
            User u = r.user();
            if (u.imElsewhere && r.i("force", 0) != 1)
                throw new Fail(ReplacementServer.IM_ELSEWHERE, "您的账号已在其他设备登录，是否继续在本设备登录？");
            u.imElsewhere = false;
            return m("userID", u.userId, "userSig", sha256(u.userId + ":" + u.logins + ":" + "replacement-im"),
                    "userName", u.nickname, "userAvatar", u.headimg);
        });

        // ---- team ----
        s.on("fast/v1/user/my-team-detail", r -> {
            User u = teamUser(st, r);
            List<User> members = st.members(u);
            double hero = 0;
            for (User x : members) hero = Math.max(hero, x.baseLiveness + st.teamLiveness(x));
            double total = st.teamLiveness(u);
            List<Object> stars = new ArrayList<>();
            for (int star = 1; star <= STARS.length; star++) {
                int n = 0;
                for (User x : members) if (x.starId == star) n++;
                stars.add(m("id", star, "num", n, "title", STARS[star - 1]));
            }
            User parent = u.parentId == null ? null : st.users.get(u.parentId);
            return m("show_next_user", members.isEmpty() ? "0" : "1", "headimg", u.headimg,
                    "parent", parent == null ? null : m("user_id", parent.userId, "headimg", parent.headimg, "nick_name", parent.nickname),
                    "base_liveness", m("total_liveness", Store.money(total), "hero_liveness", Store.money(hero),
                            "ally_liveness", Store.money(total - hero), "star_user_count", stars));
        });
        s.on("fast/v1/user/my-team-list", r -> {
            User u = teamUser(st, r);
            List<User> list = new ArrayList<>();
            int auth = r.i("is_auth", 0), star = r.i("star_id", 0);
            for (User x : st.members(u))
                if ((auth == 0 || x.isAuth == (auth == 1)) && (star == 0 || x.starId == star)) list.add(x);
            Comparator<User> order = Comparator.comparingLong(x -> -x.createdAt);
            int ls = r.i("liveness_sort", 0), ts = r.i("total_liveness_sort", 0), vs = r.i("valid_sort", 0);
            if (ls == 1 || ls == 2) order = Comparator.comparingDouble(x -> (ls == 1 ? -1 : 1) * x.baseLiveness);
            else if (ts == 1 || ts == 2) order = Comparator.comparingDouble(x -> (ts == 1 ? -1 : 1) * st.teamLiveness(x));
            else if (vs == 3 || vs == 4) order = Comparator.comparingInt(x -> (x.isAuth ? 1 : 0) * (vs == 3 ? 1 : -1));
            list.sort(order);
            List<Object> rows = new ArrayList<>();
            for (User x : page(list, r.i("page", 1), r.i("page_size", 20))) {
                Map<String, Object> row = teamCounts(st, x);
                row.putAll(m("user_id", x.userId, "nick_name", x.nickname, "mobile_phone", x.phone,
                        "headimg", x.headimg, "base_liveness", Store.money(x.baseLiveness), "created_at", x.createdAt * 1000));
                rows.add(row);
            }
            Map<String, Object> out = teamCounts(st, u);
            out.put("data", rows);
            return out;
        });

        // ---- config / version ----
        s.on("fast/v1/index/get-config", r -> r.s("name").isEmpty() ? st.config : m(r.s("name"), st.config.get(r.s("name"))));
        s.on("api/v4/version", r -> newer(st.version.get("version"), r.s("version")) ? st.version : null);

        // ---- misc ----
        s.on("fast/v1/index/write-day-active", r -> {
            st.dayActive.add(Store.today() + ":" + r.user().userId);
            return m("date", Store.today());
        });
        s.on("fast/v1/index/gd-regeo", r -> {
            User u = r.user();
            u.lng = r.s("longitude");
            u.lat = r.s("latitude");
            return m("longitude", u.lng, "latitude", u.lat);
        });
        s.on("api/v4/user/material", r -> {
            r.user();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Fail("请选择图片");
            String path = "media/upload/" + (st.nextId++) + ".jpg";
            st.media.put(path, file);
            List<String> urls = new ArrayList<>();
            urls.add(r.base + "/" + path);
            return urls;
        });
        s.on("api/v4/share/get_shar_poster", r -> {
            User u = r.user();
            if (!"9".equals(r.s("type")))
                return m("title", st.config.get("invite_title"), "content", st.config.get("invite_content"),
                        "cover_img", r.base + "/media/" + u.fastCode + ".png", "qrcode_url", r.base + "/invite?code=" + u.fastCode);
            Store.Video v = st.videos.get(r.s("short_video_id"));
            if (v == null) throw new Fail("视频不存在");
            User author = st.users.get(v.userId);
            v.shares++;
            return m("title", v.title, "sub_title", author.nickname, "content", v.title, "cover_img", v.coverUrl,
                    "web_url", r.base + "/share/video?id=" + v.id, "qrcode_url", r.base + "/share/video?id=" + v.id + "&code=" + u.fastCode,
                    "mini_app_id", st.config.get("mini_app_id"), "mini_app_path", "pages/video/index?id=" + v.id + "&code=" + u.fastCode,
                    "author_nick_name", author.nickname, "author_head_img", author.headimg, "nick_name", u.nickname);
        });
    }

    /** The user as UserBean; private fields (phone, ID, assets) only for the user themself. */
    static Map<String, Object> user(Store st, User u, User viewer) {
        int likes = 0, works = 0, secret = 0, review = 0;
        for (Store.Video v : st.videos.values()) {
            if (v.likers.contains(u.userId) && v.status == 1 && v.isSecret == 0) likes++; // the 喜欢 tab's count
            if (v.userId.equals(u.userId)) {
                if (v.status == 1 && v.isSecret == 0) works++;
                else if (v.status == 1) secret++;
                else if (v.status == 0) review++;
            }
        }
        int fans = 0;
        for (User x : st.users.values()) if (x.follows.contains(u.userId)) fans++;
        Map<String, Object> out = m("user_id", u.userId, "nick_name", u.nickname, "nickname", u.nickname, "headimg", u.headimg,
                "headimgurl", u.headimg, "description", u.description, "sex", u.sex, "age", age(u.birthday),
                "constellation", u.constellation, "fast_code", u.fastCode, "is_auth", u.isAuth,
                "auth_tips", u.isAuth ? "已实名认证" : "实名认证后可领取任务奖励", "rank_name", Wallet.rank(st, u).title,
                "star_id", String.valueOf(u.starId),
                "follow_num", String.valueOf(u.follows.size()), "fans_num", String.valueOf(fans), "like_num", String.valueOf(likes),
                "owner_videos_num", String.valueOf(works),
                "is_follow", viewer != null && viewer.follows.contains(u.userId) ? 1 : 0);
        if (viewer == u) {
            User parent = u.parentId == null ? null : st.users.get(u.parentId);
            out.putAll(m("mobile", u.phone, "username", u.phone,
                    "birthday", u.birthday, "province", u.province, "city", u.city, "district", u.district,
                    "province_name", st.regions.getOrDefault(u.province, ""), "city_name", st.regions.getOrDefault(u.city, ""),
                    "district_name", st.regions.getOrDefault(u.district, ""),
                    "id_name", u.idName, "id_number", u.idNumber, "secret_num", String.valueOf(secret), "review_num", String.valueOf(review),
                    "gold", Store.money(u.gold), "base_liveness", Store.money(u.baseLiveness), "extra_liveness", Store.money(u.extraLiveness),
                    "is_first_login", u.logins <= 1 && u.parentId == null ? "1" : "0", "is_parent", parent == null ? 0 : 1,
                    "tbb_code", parent == null ? "" : parent.fastCode, "alipay_bind_id", u.alipayId, "alipay_nick_name", u.alipayNick));
        }
        return out;
    }

    static Map<String, Object> session(Store st, User u) {
        Map<String, Object> out = user(st, u, u);
        out.put("token", st.issueToken(u));
        out.put("is_first_login", u.logins <= 1 && u.parentId == null ? "1" : "0");
        return out;
    }

    static String phone(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return mobile;
    }

    static void checkSms(Store st, String mobile, String code) {
        if (code.isEmpty() || !code.equals(st.sms.get(mobile))) throw new Fail("验证码错误");
        st.sms.remove(mobile);
    }

    static void newPassword(String pwd, String confirm, String rule) {
        if (!pwd.matches(rule)) throw new Fail("密码需为8-16位字母和数字组合");
        if (!pwd.equals(confirm)) throw new Fail("两次密码不一致");
    }

    /** The WeChat identity in the map of the WeChat sign-in: its code (or openid). */
    static String wxId(Req r) {
        String id = r.s("code").isEmpty() ? r.s("openid") : r.s("code");
        if (id.isEmpty()) throw new Fail("微信授权失败");
        return id;
    }

    static Object bindParent(Store st, User u, String code, boolean change) {
        if (u.parentId != null && !change) throw new Fail("已绑定上级");
        User p = st.userByCode(code);
        if (p == null) throw new Fail("邀请码不存在");
        if (st.inDownline(u, p)) throw new Fail("不能绑定自己或下级");
        u.parentId = p.userId;
        return m("parent_id", p.userId, "nick_name", p.nickname);
    }

    static User teamUser(Store st, Req r) {
        User me = r.user();
        User u = r.s("user_id").isEmpty() ? me : st.users.get(r.s("user_id"));
        if (u == null || !st.inDownline(me, u)) throw new Fail("无权查看该团队");
        return u;
    }

    static Map<String, Object> teamCounts(Store st, User u) {
        int valid = 0, invalid = 0;
        for (User x : st.members(u)) if (x.isAuth) valid++; else invalid++;
        return m("valid_num", String.valueOf(valid), "invalid_num", String.valueOf(invalid),
                "team_base_liveness", Store.money(st.teamLiveness(u)));
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) size = 10;
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String age(String birthday) {
        if (!birthday.matches("\\d{4}-.*")) return "";
        return String.valueOf(Integer.parseInt(Store.today().substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4)));
    }

    static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    static String sha256(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG with text drawn on it (captcha images and generated covers). */
    static byte[] png(String text, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, w, h);
        Random rnd = new Random(text.hashCode());
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.setColor(new Color(0x223355));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h * 2 / 3, w / Math.max(1, text.length()))));
        g.drawString(text, 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
