package com.zalsaza.video.server;

import com.zalsaza.video.server.ReplacementServer.Fail;
import com.zalsaza.video.server.ReplacementServer.Req;
import com.zalsaza.video.server.Store.Comment;
import com.zalsaza.video.server.Store.Message;
import com.zalsaza.video.server.Store.User;
import com.zalsaza.video.server.Store.Video;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.zalsaza.video.server.ReplacementServer.m;

/** Videos and the feed, watch task, comments, follows and blocks, search, messages. */
class Videos {
    static final int WATCH_MINUTES = 5, REWARD_ADS = 3;
    static final int COMMENTS = 10, LIKES = 11, AT_ME = 12, FOLLOWS = 14;

    static void register(ReplacementServer s, Store st) {
        // ---- videos / feed ----
        s.on("lv/short-video/short-video-list", r -> {
            List<Video> list = new ArrayList<>();
            User me = r.i("type", 1) == 2 ? r.user() : r.viewer;
            for (Video v : newestFirst(st))
                if (visible(st, v, me) && (r.i("type", 1) != 2 || me.follows.contains(v.userId))) list.add(v);
            return m("list", videos(st, r, Accounts.page(list, r.i("page", 1), r.i("page_size", 10))));
        });
        s.on("lv/short-video/video-play", r -> {
            Video v = video(st, r.s("video_id"));
            v.plays++;
            return m("play_num", v.plays);
        });
        s.on("lv/short-video/short-video-info", r -> {
            Video v = video(st, r.s("short_video_id"));
            if (!visible(st, v, r.viewer) && (r.viewer == null || !v.userId.equals(r.viewer.userId))) throw new Fail("视频不存在");
            List<Video> one = new ArrayList<>();
            one.add(v);
            return m("list", videos(st, r, one));
        });
        s.on("lv/short-video/owner-videos", r -> {
            String uid = r.s("user_id").isEmpty() ? r.user().userId : r.s("user_id");
            boolean own = r.viewer != null && r.viewer.userId.equals(uid);
            int type = r.i("type", 1);
            List<Video> list = new ArrayList<>();
            for (Video v : newestFirst(st)) {
                boolean mine = v.userId.equals(uid);
                if (type == 1 ? mine && v.status == 1 && v.isSecret == 0
                        : type == 2 ? v.likers.contains(uid) && v.status == 1 && v.isSecret == 0
                        : own && mine && (type == 3 ? v.status == 1 && v.isSecret == 1 : v.status == (type == 4 ? 0 : 2)))
                    list.add(v);
            }
            if (type == 1) list.sort(Comparator.comparingInt(v -> -v.isTop));
            return videos(st, r, Accounts.page(list, r.i("page", 1), r.i("page_size", 21)));
        });
        // The VOD upload: a credential for the user, then the file and its cover (UGCKit's TXUGCPublish).
        s.on("lv/short-video/file-sign", r -> {
            String sign = Accounts.sha256(r.user().userId + ":" + (st.nextId++) + ":" + st.signSecret);
            st.uploadSigns.put(sign, r.user().userId);
            return m("sign", sign);
        });
        s.on("vod/upload", r -> {
            if (st.uploadSigns.remove(r.s("signature")) == null) throw new Fail("上传凭证无效");
            byte[] video = r.files.get("video"), cover = r.files.get("cover");
            if (video == null || video.length == 0) throw new Fail("请选择视频");
            String id = String.valueOf(st.nextId++), path = "media/upload/" + id;
            st.media.put(path + ".mp4", video);
            if (cover != null) st.media.put(path + ".jpg", cover);
            return m("video_id", id, "video_url", r.base + "/" + path + ".mp4", "cover_url", cover == null ? "" : r.base + "/" + path + ".jpg");
        });
        s.on("lv/short-video/video-create", r -> {
            User u = r.user();
            if (r.s("title").isEmpty() || r.s("play_url").isEmpty()) throw new Fail("请填写标题并上传视频");
            // The form's keys are the video's own (title, cover_url, play_url, length, is_secret, province, ...).
            Video v = ReplacementServer.SEED_GSON.fromJson(ReplacementServer.GSON.toJsonTree(r.p), Video.class);
            v.id = String.valueOf(st.videos.size() + 1);
            while (st.videos.containsKey(v.id)) v.id = String.valueOf(Integer.parseInt(v.id) + 1);
            v.userId = u.userId;
            StringBuilder tags = new StringBuilder();
            for (String id : r.s("tag_ids").split(","))
                for (Store.Tag t : st.tags) if (t.id.equals(id)) tags.append(tags.length() > 0 ? "," : "").append(t.tagName);
            v.tagNames = tags.toString();
            v.status = 0;
            v.manResultInfo = "审核中";
            v.createdAt = Store.now();
            st.videos.put(v.id, v);
            return m("video_id", v.id);
        });
        s.on("lv/short-video/tag-list", r -> {
            List<Object> tags = new ArrayList<>();
            for (Store.Tag t : st.tags) tags.add(m("id", t.id, "tag_name", t.tagName, "is_show", "1"));
            return m("tag_list", tags);
        });
        s.on("lv/short-video/set-secret", r -> {
            Video v = own(st, r);
            v.isSecret = r.i("is_secret", 0) == 1 ? 1 : 0;
            return m("is_secret", v.isSecret);
        });
        s.on("lv/short-video/top", r -> {
            Video v = own(st, r);
            v.isTop = 1;
            return m("is_top", 1);
        });
        s.on("lv/short-video/un-top", r -> {
            Video v = own(st, r);
            v.isTop = 0;
            return m("is_top", 0);
        });
        s.on("lv/short-video/video-like-new", r -> {
            User u = r.user();
            Video v = video(st, r.s("video_id"));
            if (!r.s("comment_id").isEmpty()) {
                Comment c = st.comments.get(r.i("comment_id", 0));
                if (c == null || c.deleted) throw new Fail("评论不存在");
                boolean liked = toggle(c.likers, u.userId);
                if (liked) st.message(c.userId, LIKES, u, "赞了你的评论", v.id, c.id, c.parentId == 0 ? c.id : c.parentId);
                return m("is_like", liked ? 1 : 0, "like_num", c.likers.size());
            }
            boolean liked = toggle(v.likers, u.userId);
            if (liked) st.message(v.userId, LIKES, u, "赞了你的作品", v.id, 0, 0);
            return m("is_like", liked, "like_num", v.likers.size());
        });

        // ---- watch task ----
        s.on("lv/short-video/watch-progress", r -> {
            User u = r.viewer;
            int ads = 0;
            if (u != null) for (Store.Record x : st.records)
                if (x.kind.equals("ad") && x.status.equals("1") && x.userId.equals(u.userId) && Store.day(x.createdAt).equals(Store.today())) ads++;
            int done = u == null || !u.watchDay.equals(Store.today()) ? 0 : u.watchProgress;
            return m("current_progress", done, "total_progress", String.valueOf(WATCH_MINUTES), "is_complete", done >= WATCH_MINUTES ? 1 : 0,
                    "inspire_progress", Math.min(ads, REWARD_ADS), "total_inspire_progress", REWARD_ADS,
                    "valid_Inscription", u != null && u.isAuth, "data", "");
        });
        s.on("lv/short-video/watch-video", r -> {
            User u = r.user();
            if (!u.isAuth) throw new Fail("请先实名认证");
            if (!u.watchDay.equals(Store.today())) {
                u.watchDay = Store.today();
                u.watchProgress = 0;
            }
            int p = r.i("current_progress", 0);
            if (p != u.watchProgress + 1 || p > WATCH_MINUTES) throw new Fail("观看进度异常");
            u.watchProgress = p;
            if (p == WATCH_MINUTES) {
                double gold = Double.parseDouble(st.config.get("watch_reward_gold")), live = Double.parseDouble(st.config.get("watch_reward_liveness"));
                u.gold += gold;
                st.record("gold", u, gold, "1", "观看视频任务奖励");
                u.baseLiveness += live;
                st.record("liveness", u, live, "1", "完成观看视频任务");
            }
            return m("current_progress", p);
        });
        s.on("fast/pangle/creat-ad", r -> {
            Store.Record t = st.record("ad", r.user(), 0, "reward", UUID.randomUUID().toString().replace("-", ""));
            t.status = "0"; // watched only once the ad network confirms the reward
            return m("user_id", t.userId, "trans_id", t.remark, "created_at", String.valueOf(t.createdAt));
        });

        // ---- comments ----
        s.on("lv/short-video/comment-list-new", r -> {
            Video v = video(st, r.s("short_video_id"));
            int parent = r.i("parent_id", 0), target = r.i("comment_id", 0), count = 0;
            List<Comment> list = new ArrayList<>();
            for (Comment c : st.comments.values()) {
                if (c.deleted || !c.videoId.equals(v.id)) continue;
                count++;
                if (c.parentId == parent) list.add(c);
            }
            if (parent == 0) list.sort(Comparator.comparingLong(c -> -c.createTime));
            Comment t = st.comments.get(target);
            if (t != null && list.remove(parent == 0 && t.parentId != 0 ? st.comments.get(t.parentId) : t))
                list.add(0, parent == 0 && t.parentId != 0 ? st.comments.get(t.parentId) : t);
            int off = Math.max(0, r.i("offset", 0)), size = r.i("page_size", 10);
            List<Object> out = new ArrayList<>();
            for (Comment c : list.subList(Math.min(off, list.size()), Math.min(list.size(), off + size))) out.add(comment(st, c, r.viewer));
            return m("comment_count", count, "list", out);
        });
        s.on("lv/short-video/comment-new", r -> {
            User u = r.user();
            Video v = video(st, r.s("short_video_id"));
            if (r.s("content").isEmpty()) throw new Fail("请输入评论内容");
            Comment c = new Comment();
            Comment to = st.comments.get(r.i("comment_id", 0));
            if (r.i("comment_id", 0) != 0 && (to == null || to.deleted)) throw new Fail("评论不存在");
            c.id = st.nextId++;
            c.videoId = v.id;
            c.userId = u.userId;
            c.content = r.s("content");
            c.createTime = Store.now();
            if (to != null) {
                c.parentId = to.parentId == 0 ? to.id : to.parentId;
                if (to.parentId != 0) c.toUserId = to.userId;
                st.message(to.userId, COMMENTS, u, c.content, v.id, c.id, c.parentId);
            }
            for (String at : r.s("at_user_id").split(","))
                if (st.users.containsKey(at.trim())) {
                    c.atUserIds.add(at.trim());
                    st.message(at.trim(), AT_ME, u, c.content, v.id, c.id, c.parentId == 0 ? c.id : c.parentId);
                }
            st.comments.put(c.id, c);
            if (to == null || !to.userId.equals(v.userId)) st.message(v.userId, COMMENTS, u, c.content, v.id, c.id, c.parentId == 0 ? c.id : c.parentId);
            List<Object> out = new ArrayList<>();
            out.add(comment(st, c, u));
            return out;
        });

        s.on("lv/short-video/comment-list", r -> {
            Video v = video(st, r.s("video_id"));
            int parent = r.i("parent_id", 0);
            List<Comment> list = replies(st, v.id, parent);
            if (parent == 0) list.sort(Comparator.comparingLong(c -> -c.createTime));
            List<Object> out = new ArrayList<>();
            for (Comment c : Accounts.page(list, r.i("page", 1), 10)) out.add(oldComment(st, c, r.viewer));
            return m("list", out);
        });
        s.on("lv/short-video/edit-comment", r -> {
            Comment c = st.comments.get(r.i("comment_id", 0));
            if (c == null || c.deleted) throw new Fail("评论不存在");
            if (!c.userId.equals(r.user().userId)) throw new Fail("只能删除自己的评论");
            c.deleted = true;
            return m("comment_id", c.id);
        });

        // ---- social: follow, block ----
        s.on("lv/relationship/follow", r -> {
            User u = r.user(), t = st.users.get(r.s("f_user_id"));
            if (t == null) throw new Fail("用户不存在");
            if (t == u) throw new Fail("不能关注自己");
            if (t.blockedUsers.contains(u.userId)) throw new Fail("对方已将你拉黑");
            if (u.follows.add(t.userId)) st.message(t.userId, FOLLOWS, u, "关注了你", "", 0, 0);
            return m("is_follow", 1);
        });
        s.on("lv/relationship/unfollow", r -> {
            r.user().follows.remove(r.s("uf_user_id"));
            return m("is_follow", 0);
        });
        s.on("lv/short-video/short-video-set-back-list", r -> {
            User u = r.user(), t = st.users.get(r.s("target_user_id"));
            if (t != null && t != u) {
                u.blockedUsers.add(t.userId);
                t.follows.remove(u.userId);
                u.follows.remove(t.userId);
            } else if (st.videos.containsKey(r.s("target_user_id"))) {
                u.hiddenVideos.add(r.s("target_user_id"));
            } else throw new Fail("对象不存在");
            return m("target_user_id", r.s("target_user_id"));
        });
        s.on("fast/user/follow-list", r -> {
            User u = r.user();
            boolean fans = "2".equals(r.s("type"));
            List<User> list = new ArrayList<>();
            int fanCount = 0;
            for (User x : st.users.values()) {
                boolean isFan = x.follows.contains(u.userId);
                if (isFan) fanCount++;
                if ((fans ? isFan : u.follows.contains(x.userId)) && x.nickname.contains(r.s("word"))) list.add(x);
            }
            List<Object> rows = new ArrayList<>();
            for (User x : Accounts.page(list, r.i("page", 1), r.i("page_size", 10)))
                rows.add(m("user_id", x.userId, "nick_name", x.nickname, "description", x.description, "headimg", x.headimg,
                        "i_to_list", u.follows.contains(x.userId) ? "1" : "0", "list_to_i", x.follows.contains(u.userId) ? "1" : "0"));
            return m("list", rows, "follow_num", String.valueOf(u.follows.size()), "fans_num", String.valueOf(fanCount));
        });

        // ---- search ----
        s.on("lv/search-all/fast-search-for", r -> {
            String word = r.s("word"), type = r.s("search_type");
            if (word.isEmpty()) throw new Fail("请输入搜索内容");
            List<Object> users = new ArrayList<>();
            List<Video> found = new ArrayList<>();
            if (!"5".equals(type)) {
                List<User> list = new ArrayList<>();
                for (User x : st.users.values())
                    if (x.nickname.contains(word) || word.equalsIgnoreCase(x.fastCode) || word.equals(x.phone)) list.add(x);
                for (User x : Accounts.page(list, r.i("page", 1), "6".equals(type) ? 3 : 10)) users.add(Accounts.user(st, x, r.viewer));
            }
            if (!"4".equals(type)) {
                for (Video v : newestFirst(st))
                    if (visible(st, v, r.viewer) && (v.title.contains(word) || v.tagNames.contains(word))) found.add(v);
                found = Accounts.page(found, r.i("page", 1), 10);
            }
            return m("search_user", users, "search_live", videos(st, r, found));
        });

        // ---- messages ----
        s.on("chat/message-center/fast-msg-list", r -> {
            User u = r.user();
            int branch = r.i("branch", 0);
            boolean system = branch != COMMENTS && branch != LIKES && branch != AT_ME && branch != FOLLOWS;
            List<Message> list = new ArrayList<>();
            for (Message x : st.messages)
                if (x.userId.equals(u.userId) && (system ? x.fromUserId.isEmpty() : x.branch == branch)) list.add(0, x);
            List<Object> out = new ArrayList<>();
            for (Message x : Accounts.page(list, r.i("page", 1), r.i("page_size", 10))) {
                User from = st.users.get(x.fromUserId);
                Video v = st.videos.get(x.videoId);
                out.add(m("push_id", String.valueOf(x.pushId), "branch", String.valueOf(x.branch), "push_title", x.title,
                        "push_content", x.content, "content", x.content, "tips", x.title.isEmpty() ? x.content : x.title,
                        "time", x.time, "is_read", x.read ? "1" : "0", "user_id", x.fromUserId,
                        "nick_name", from == null ? "" : from.nickname, "head_img", from == null ? "" : from.headimg,
                        "is_follow", from != null && u.follows.contains(from.userId) ? "1" : "0",
                        "video_id", x.videoId, "video_cover", v == null ? "" : v.coverUrl,
                        "comment_id", String.valueOf(x.commentId), "level_one_fist_id", String.valueOf(x.levelOneId),
                        "push_extras_value", m("video_id", x.videoId, "comment_id", String.valueOf(x.commentId),
                                "user_id", from == null ? "0" : x.fromUserId, "content", x.content))); // a number: 0 for the system
            }
            return out;
        });
        s.on("chat/message-center/fast-msg-count", r -> {
            User u = r.user();
            int[] n = new int[5];
            for (Message x : st.messages) {
                int k = x.fromUserId.isEmpty() ? 4 : java.util.Arrays.asList(COMMENTS, LIKES, AT_ME, FOLLOWS).indexOf(x.branch);
                if (x.userId.equals(u.userId) && !x.read && k >= 0) n[k]++;
            }
            return m("comment", n[0], "like", n[1], "at", n[2], "follow", n[3], "system", n[4]);
        });
        s.on("chat/message-center/read-single-msg", r -> {
            User u = r.user();
            for (Message x : st.messages)
                if (String.valueOf(x.pushId).equals(r.s("push_id")) && x.userId.equals(u.userId)) {
                    x.read = true;
                    return m("push_id", r.s("push_id"));
                }
            throw new Fail("消息不存在");
        });
    }

    static List<Video> newestFirst(Store st) {
        List<Video> list = new ArrayList<>(st.videos.values());
        list.sort(Comparator.comparingLong((Video v) -> -v.createdAt).thenComparing(v -> -Integer.parseInt(v.id)));
        return list;
    }

    /** Published, public and not hidden by the viewer. */
    static boolean visible(Store st, Video v, User viewer) {
        return v.status == 1 && v.isSecret == 0 && (viewer == null
                || !viewer.hiddenVideos.contains(v.id) && !viewer.blockedUsers.contains(v.userId));
    }

    /** A seeded video's file: an MP4 file-type box naming the video (no frames), or null. */
    static byte[] mp4(Store st, String path) {
        for (Video v : st.videos.values())
            if (v.playUrl.endsWith("/" + path)) {
                byte[] id = String.format("%-4.4s", v.id).getBytes();
                return new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, id[0], id[1], id[2], id[3]};
            }
        return null;
    }

    static Video video(Store st, String id) {
        Video v = st.videos.get(id);
        if (v == null) throw new Fail("视频不存在");
        return v;
    }

    static Video own(Store st, Req r) {
        Video v = video(st, r.s("video_id"));
        if (!v.userId.equals(r.user().userId)) throw new Fail("只能操作自己的作品");
        return v;
    }

    static boolean toggle(java.util.Set<String> set, String id) {
        if (set.remove(id)) return false;
        set.add(id);
        return true;
    }

    static List<Object> videos(Store st, Req r, List<Video> list) {
        List<Object> out = new ArrayList<>();
        for (Video v : list) {
            User a = st.users.get(v.userId);
            int comments = 0;
            for (Comment c : st.comments.values()) if (!c.deleted && c.videoId.equals(v.id)) comments++;
            boolean self = r.viewer != null && r.viewer.userId.equals(v.userId);
            out.add(m("id", v.id, "user_id", v.userId, "title", v.title, "play_url", v.playUrl, "cover_url", v.coverUrl,
                    "tag_names", v.tagNames, "province", v.province, "city", v.city, "length", String.valueOf(v.length),
                    "created_at", String.valueOf(v.createdAt), "status", String.valueOf(v.status), "man_result_info", v.manResultInfo,
                    "is_secret", String.valueOf(v.isSecret), "is_top", v.isTop,
                    "like_num", v.likers.size(), "comment_num", comments, "forward_num", v.shares,
                    "is_like", r.viewer != null && v.likers.contains(r.viewer.userId),
                    "is_follow", r.viewer != null && r.viewer.follows.contains(v.userId), "isSelf", self,
                    "user", m("user_id", a.userId, "headimg", a.headimg, "nick_name", a.nickname)));
        }
        return out;
    }

    /** Live comments of a video under parent (0 = top level), oldest first. */
    static List<Comment> replies(Store st, String videoId, int parent) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : st.comments.values()) if (!c.deleted && c.videoId.equals(videoId) && c.parentId == parent) out.add(c);
        return out;
    }

    /** A comment as the old API's CommentBean.Comment; status 1 marks the viewer's own (deletable) comment. */
    static Map<String, Object> oldComment(Store st, Comment c, User viewer) {
        User a = st.users.get(c.userId);
        List<Comment> children = c.parentId == 0 ? replies(st, c.videoId, c.id) : new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Comment x : Accounts.page(children, 1, 3)) list.add(oldComment(st, x, viewer));
        return m("id", c.id, "parent_id", c.parentId, "content", c.content, "status", viewer != null && viewer.userId.equals(c.userId) ? 1 : 0,
                "user_headimg", a.headimg, "user_name", a.nickname,
                "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(c.createTime * 1000)),
                "child", m("comment_count", children.size(), "list", list));
    }

    static Map<String, Object> comment(Store st, Comment c, User viewer) {
        User a = st.users.get(c.userId), to = st.users.get(c.toUserId);
        int replies = 0;
        if (c.parentId == 0) for (Comment x : st.comments.values()) if (!x.deleted && x.parentId == c.id) replies++;
        List<Object> at = new ArrayList<>();
        for (String id : c.atUserIds) at.add(m("user_id", id, "nick_name", st.users.get(id).nickname));
        return m("id", c.id, "video_id", c.videoId, "parent_id", c.parentId, "first_level_id", c.parentId == 0 ? c.id : c.parentId,
                "user_id", c.userId, "content", c.content,
                "create_time", c.createTime, "like_num", c.likers.size(), "is_like", viewer != null && c.likers.contains(viewer.userId) ? 1 : 0,
                "comment_num", replies, "is_author", c.userId.equals(st.videos.get(c.videoId).userId) ? 1 : 0,
                "appraiser", m("user_id", a.userId, "headimg", a.headimg, "nick_name", a.nickname),
                "evaluatedPerson", to == null ? null : m("user_id", to.userId, "headimg", to.headimg, "nick_name", to.nickname),
                "at_person", at);
    }
}
