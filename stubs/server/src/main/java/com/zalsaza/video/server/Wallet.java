/*
 * Binds request paths on a ReplacementServer to handlers that read and change the in-memory Store:
 * balances held on User fields, and a list of Records tagged by kind ("gold", "gift", "ingot",
 * "liveness") and by type. Each handler that moves a balance edits the User field directly and
 * also appends matching records through st.record. Totals, today's sums, ledger pages, rank and
 * withdrawal lists are not stored anywhere; they are recomputed on each call by scanning the
 * records with mine, sum and today. Rank follows from summed gift income (type GIFT_INCOME), and
 * the rank's chargePer then sets the handling fee on an ingot exchange. Order handlers only build
 * and store Store.Order entries; no handler here changes an order after it is created.
 */
package com.zalsaza.video.server;

import com.zalsaza.video.server.ReplacementServer.Fail;
import com.zalsaza.video.server.ReplacementServer.Req;
import com.zalsaza.video.server.Store.Record;
import com.zalsaza.video.server.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.zalsaza.video.server.ReplacementServer.m;
import static com.zalsaza.video.server.Store.money;

/** Gold coins, liveness, gifts and ingots, rank, withdrawals, income, orders (which stay unpaid). */
class Wallet {
    static final String GIFT_INCOME = "3", EXCHANGE = "4", DIVIDEND = "5";

    static void register(ReplacementServer s, Store st) {
        // ---- gold / liveness ----
        s.on("fast/v1/user/account-info", r -> {
            Map<String, Object> out = gold(st, r.user());
            out.putAll(m("base_liveness", money(r.user().baseLiveness), "extra_liveness", money(r.user().extraLiveness), "ingot", money(r.user().ingots)));
            return out;
        });
        s.on("fast/v1/user/gold-detail", r -> gold(st, r.user()));
        s.on("fast/v1/user/gold-list", r -> ledger(st, r, "gold", "change_gold"));
        s.on("fast/v1/user/liveness-detail", r -> m("base_liveness", money(r.user().baseLiveness), "extra_liveness", money(r.user().extraLiveness)));
        s.on("fast/v1/user/liveness-list", r -> ledger(st, r, "liveness", "change_liveness"));

        // ---- gifts / ingots ----
        s.on("fast/gift/gift-list", r -> {
            User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Gift g : st.gifts) list.add(m("id", g.id, "name", g.name, "golds", money(g.golds), "cover", g.cover));
            return m("list", list, "surplus_limit", money(limit(st) + today(st, u, "gift")), "available_gold", money(u.gold));
        });
        s.on("fast/gift/present", r -> {
            User u = r.user();
            Store.Gift gift = null;
            for (Store.Gift g : st.gifts) if (g.id.equals(r.s("gift_id"))) gift = g;
            Store.Video v = st.videos.get(r.s("video_id"));
            int num = r.i("gift_num", 0);
            if (gift == null || v == null || num <= 0) throw new Fail("礼物或视频不存在");
            if (u.payPassword == null) throw new Fail("请先设置交易密码");
            if (!u.payPassword.equals(r.s("password"))) throw new Fail("交易密码错误");
            if (v.userId.equals(u.userId)) throw new Fail("不能给自己打赏");
            double cost = gift.golds * num;
            if (cost > u.gold) throw new Fail("金币不足");
            if (cost > limit(st) + today(st, u, "gift")) throw new Fail("超出今日打赏额度");
            User owner = st.users.get(v.userId);
            u.gold -= cost;
            st.record("gold", u, -cost, "2", "打赏" + gift.name + "x" + num);
            st.record("gift", u, -cost, "", v.id);
            owner.ingots += cost;
            Record in = st.record("ingot", owner, cost, GIFT_INCOME, u.nickname + "打赏" + gift.name + "x" + num);
            in.img = gift.cover;
            return m("gold", money(u.gold));
        });
        s.on("fast/gift/ingots-record", r -> {
            User u = r.user();
            String type = r.s("type");
            List<Record> list = new ArrayList<>();
            for (Record x : mine(st, u, "ingot"))
                if (type.equals("1") ? x.change > 0 : !type.equals("2") || x.change < 0) list.add(0, x);
            List<Object> out = new ArrayList<>();
            for (Record x : Accounts.page(list, r.i("page", 1), r.i("page_size", 10)))
                out.add(m("record_id", String.valueOf(x.id), "user_id", x.userId, "type", x.type, "remark", x.remark, "img", x.img,
                        "change_ingot", money(x.change), "rank_name", x.rankName, "handling_fee", money(x.handlingFee),
                        "handling_rate", x.handlingRate, "status", x.status, "created_at", x.createdAt, "arrival_time", x.arrivalTime));
            return out;
        });
        s.on("fast/user/user-rank", r -> {
            User u = r.user();
            Store.Rank rank = rank(st, u), next = null;
            for (Store.Rank x : st.ranks) if (next == null && x.salary > rank.salary) next = x;
            double salary = sum(st, u, "ingot", GIFT_INCOME);
            return m("title", rank.title, "cover_img", rank.cover, "charge_per", money(rank.chargePer), "salary", money(salary),
                    "next_level_name", next == null ? "" : next.title, "next_level_salary", money(next == null ? salary : next.salary),
                    "next_level_surplus_salary", money(next == null ? 0 : next.salary - salary),
                    "campbell_rate", st.config.get("campbell_rate"), "ingots", money(u.ingots));
        });
        s.on("fast/v1/bourse/is-regest", r -> m("IR", r.user().isAuth ? 0 : 1));
        s.on("fast/gift/withdraw-to-exchange", r -> {
            User u = r.user();
            if (!"1".equals(st.config.get("is_open_withdraw"))) throw new Fail("提现暂未开放");
            if (!u.isAuth) throw new Fail("请先实名认证");
            int count = r.i("campbell", 0);
            double cost = count * Double.parseDouble(st.config.get("campbell_rate"));
            if (count <= 0) throw new Fail("请输入兑换数量");
            if (cost > u.ingots) throw new Fail("元宝不足");
            Store.Rank rank = rank(st, u);
            u.ingots -= cost;
            Record x = st.record("ingot", u, -cost, EXCHANGE, "兑换" + count + "金宝");
            x.status = "0";
            x.rankName = rank.title;
            x.handlingRate = money(rank.chargePer);
            x.handlingFee = cost * rank.chargePer / 100;
            x.arrivalTime = x.createdAt + 3 * 86400;
            return m("arrival_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(x.arrivalTime * 1000)), "campbell", String.valueOf(count));
        });

        s.on("fast/gift/withdraw-record", r -> {
            List<Object> out = new ArrayList<>();
            for (Record x : withdrawals(st, r.user()))
                out.add(m("withdraw_fee", money(-x.change), "withdraw_time", String.valueOf(x.createdAt), "handling_fee", money(x.handlingFee),
                        "handling_rate", x.handlingRate, "rank", m("title", x.rankName)));
            return out;
        });

        // ---- income / dividends ----
        s.on("fast/user/owner-income", r -> income(st, r.user()));
        s.on("fast/user/real-withdraw-list", r -> {
            User u = r.user();
            List<Object> rows = new ArrayList<>();
            for (Record x : Accounts.page(withdrawals(st, u), r.i("page", 1), r.i("page_size", 10)))
                rows.add(m("id", String.valueOf(x.id), "user_id", u.userId, "cash", money(-x.change - x.handlingFee),
                        "transfer_status", x.status, "transfer_remark", x.remark, "created_at", String.valueOf(x.createdAt)));
            Map<String, Object> out = income(st, u);
            out.put("data", rows);
            return out;
        });
        s.on("fast/user/dividends-list", r -> {
            Map<String, Double> days = new java.util.LinkedHashMap<>();
            List<Record> all = mine(st, r.user(), "ingot");
            java.util.Collections.reverse(all);
            for (Record x : all) if (x.type.equals(DIVIDEND)) days.merge(Store.day(x.createdAt), x.change, Double::sum);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Double> e : Accounts.page(new ArrayList<>(days.entrySet()), r.i("page", 1), r.i("page_size", 10)))
                out.add(m("day", e.getKey(), "total", money(e.getValue())));
            return out;
        });

        // ---- Alipay account for withdrawals ----
        s.on("api/v4/user/ali-auth-param", r -> {
            Map<String, Object> p = m("apiname", "com.alipay.account.auth", "method", "alipay.open.auth.sdk.code.get",
                    "app_id", st.config.get("alipay_app_id"), "app_name", "mc", "biz_type", "openservice", "pid", st.config.get("alipay_pid"),
                    "product_id", "APP_FAST_LOGIN", "scope", "kuaijie", "target_id", r.user().userId + "-" + Store.now() + "-" + (st.nextId++),
                    "auth_type", "AUTHACCOUNT", "sign_type", "SHA256");
            StringBuilder joined = new StringBuilder();
            for (Map.Entry<String, Object> e : p.entrySet()) joined.append(joined.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            p.put("sign", Accounts.sha256(joined + st.signSecret));
            return p;
        });
        s.on("fast/v1/user/bind-withdraw", r -> {
            User u = r.user();
            if (r.s("code").isEmpty()) throw new Fail("支付宝授权失败");
            String id = String.format("2088%012d", r.s("code").hashCode() & 0x7fffffffL);
            for (User x : st.users.values()) if (x != u && id.equals(x.alipayId)) throw new Fail("该支付宝已绑定其他账号");
            u.alipayId = id;
            u.alipayNick = "支付宝用户" + id.substring(id.length() - 4);
            return m("alipay_bind_id", u.alipayId, "alipay_nick_name", u.alipayNick);
        });

        // ---- orders: created, never paid ----
        s.on("api/v4/invest/list", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Invest x : st.invest) list.add(m("id", x.id, "diamond", x.diamond, "money", x.money));
            return m("list", list, "link", m("one", r.base + "/h5/recharge-agreement", "two", r.base + "/h5/privacy"));
        });
        s.on("api/v4/invest/before", r -> {
            Store.Invest pack = null;
            for (Store.Invest x : st.invest) if (x.id.equals(r.s("invest_id"))) pack = x;
            if (pack == null) throw new Fail("充值套餐不存在");
            if (!r.s("pay_code").matches("wxpay|alipay")) throw new Fail("不支持的支付方式");
            Store.Order o = order(st, r.user(), "invest", r.s("pay_code"), pack.money);
            if (o.payCode.equals("alipay"))
                return "app_id=" + st.config.get("alipay_app_id") + "&out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=recharge";
            return ReplacementServer.GSON.toJson(m("appid", st.config.get("wx_app_id"), "partnerid", st.config.get("wx_partner_id"),
                    "prepayid", "wx" + o.id, "package", "Sign=WXPay", "noncestr", o.id, "timestamp", String.valueOf(o.createdAt),
                    "sign", Accounts.sha256(o.id + o.amount).substring(0, 32).toUpperCase()));
        });
        s.on("fast/v1/user/open-member", r -> {
            if (!r.s("pay_type").matches("[12]")) throw new Fail("不支持的支付方式");
            Store.Order o = order(st, r.user(), "member", r.s("pay_type").equals("1") ? "alipay" : "wxpay", r.s("pay_money"));
            return m("order_id", o.id, "pay_status", "0");
        });
    }

    /** Gold split at the 100-coin quota (额度内/额度外), today's gains and the frozen part. */
    static Map<String, Object> gold(Store st, User u) {
        return m("gold", money(u.gold), "over_hundred_gold", money(Math.max(0, u.gold - 100)), "less_hundred_gold", money(Math.min(100, u.gold)),
                "today_gold", money(today(st, u, "gold")), "frozen_gold", money(u.frozenGold));
    }

    /** Balance (ingots) and what was earned from gifts and from dividends. */
    static Map<String, Object> income(Store st, User u) {
        return m("balance", money(u.ingots), "content_income", money(sum(st, u, "ingot", GIFT_INCOME)), "dividends_income", money(sum(st, u, "ingot", DIVIDEND)));
    }

    /** The user's withdrawals (ingots exchanged out), newest first. */
    static List<Record> withdrawals(Store st, User u) {
        List<Record> out = new ArrayList<>();
        for (Record x : mine(st, u, "ingot")) if (x.type.equals(EXCHANGE)) out.add(0, x);
        return out;
    }

    static Store.Order order(Store st, User u, String kind, String payCode, String amount) {
        Store.Order o = new Store.Order();
        o.id = String.valueOf(Store.now()) + (st.nextId++);
        o.userId = u.userId;
        o.kind = kind;
        o.payCode = payCode;
        o.amount = amount;
        o.createdAt = Store.now();
        st.orders.add(o);
        return o;
    }

    /** The highest rank whose salary (ingots earned from gifts) the user has reached. */
    static Store.Rank rank(Store st, User u) {
        double salary = sum(st, u, "ingot", GIFT_INCOME);
        Store.Rank out = st.ranks.get(0);
        for (Store.Rank x : st.ranks) if (salary >= x.salary) out = x;
        return out;
    }

    static List<Record> mine(Store st, User u, String kind) {
        List<Record> out = new ArrayList<>();
        for (Record x : st.records) if (x.kind.equals(kind) && x.userId.equals(u.userId)) out.add(x);
        return out;
    }

    static double sum(Store st, User u, String kind, String type) {
        double sum = 0;
        for (Record x : mine(st, u, kind)) if (x.type.equals(type)) sum += x.change;
        return sum;
    }

    /** Today's sum of a ledger's changes (gold: gains only). */
    static double today(Store st, User u, String kind) {
        double sum = 0;
        for (Record x : mine(st, u, kind))
            if (Store.day(x.createdAt).equals(Store.today()) && (x.change > 0 || !kind.equals("gold"))) sum += x.change;
        return sum;
    }

    static double limit(Store st) { return Double.parseDouble(st.config.get("daily_gift_limit")); }

    /** A Laravel-style page of one ledger, newest first. */
    static Map<String, Object> ledger(Store st, Req r, String kind, String changeKey) {
        List<Record> all = mine(st, r.user(), kind);
        java.util.Collections.reverse(all);
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("page_size", 10));
        List<Object> rows = new ArrayList<>();
        for (Record x : Accounts.page(all, page, size))
            rows.add(m("id", String.valueOf(x.id), "user_id", x.userId, changeKey, (x.change > 0 ? "+" : "") + money(x.change),
                    "type", x.type, "remark", x.remark, "status", x.status, "created_at", String.valueOf(x.createdAt)));
        return m("current_page", page, "per_page", size, "total", all.size(), "last_page", Math.max(1, (all.size() + size - 1) / size), "data", rows);
    }
}
