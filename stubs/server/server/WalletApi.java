// Part of the server replacement (see DacheServer): the wallet (income less withdrawals, red packets), its records,
// withdrawal accounts (bank card by SMS code; Alipay and WeChat need their own servers), the SVIP meter, online-time
// records and invitations. No SMS gateway: each code is logged on System.out ("Bank SMS code for <phone>: <code>").
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static server.DacheServer.ok;

public class WalletApi {
    /** Reward (fen, to the red-packet balance) for an invited passenger's first ride. */
    static final int INVITE_REWARD = 500;
    private static final String RULE = "提现金额不能超过可用余额，提交后1-3个工作日到账。";
    private static final Random RANDOM = new Random();

    static class Wallet {
        /** Red packets in, withdrawals out; order income is AccountApi's. */
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> accounts = new ArrayList<>();
        final List<Map<String, Object>> seats = new ArrayList<>();
        final List<long[]> online = new ArrayList<>();
        final List<Map<String, Object>> invited = new ArrayList<>();
        String smsPhone, smsCode;
    }

    private static final Map<Integer, Wallet> WALLETS = new ConcurrentHashMap<>();
    private static int nextId = 1;

    static Wallet wallet(int uid) {
        return WALLETS.computeIfAbsent(uid, k -> new Wallet());
    }

    /** Books an online session (ms), as the work records end one. */
    public static void addOnline(int uid, long start, long end) {
        Wallet w = wallet(uid);
        synchronized (w) {
            w.online.add(new long[]{start, end});
        }
    }

    /** Credits a red packet (fen) to the driver's red-packet balance. */
    public static void addRedPacket(int uid, int fen, String title) {
        Wallet w = wallet(uid);
        synchronized (w) {
            w.records.add(record(title, null, "红包", 0, fen, true));
        }
    }

    private static Map<String, Object> said(Object data, String msg) {
        Map<String, Object> r = DacheServer.ok(data);
        r.put("msg", msg);
        return r;
    }

    private static synchronized int nextId() {
        return nextId++;
    }

    private static Map<String, Object> record(String title, String outId, String payment, int changeType, long fen, boolean red) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status_text", title);
        r.put("out_id", outId);
        r.put("payment_text", payment);
        r.put("insert_time", System.currentTimeMillis() / 1000);
        r.put("change_type", changeType);
        r.put("amount", fen);
        r.put("red", red);
        return r;
    }

    /** All records of the driver, order income included, newest first. */
    private static List<Map<String, Object>> records(Accounts.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (long[] in : AccountApi.incomes(u)) {
            Map<String, Object> r = record("订单收入", null, "营收", 0, in[1], false);
            r.put("insert_time", in[0] / 1000);
            list.add(r);
        }
        Wallet w = wallet(u.uid);
        synchronized (w) {
            list.addAll(w.records);
        }
        list.sort(Comparator.comparing(r -> -(long) r.get("insert_time")));
        return list;
    }

    static long balance(Accounts.User u, boolean red) {
        long sum = 0;
        for (Map<String, Object> r : records(u)) {
            if (r.get("red").equals(red)) {
                sum += ((Number) r.get("amount")).longValue() * ((int) r.get("change_type") == 1 ? -1 : 1);
            }
        }
        return sum;
    }

    private static Map<String, Object> take(Accounts.User u, boolean red) {
        Map<String, Object> d = new LinkedHashMap<>();
        long balance = balance(u, red);
        d.put("remark", RULE);
        d.put("balance", balance);
        d.put("has_withdraw", balance > 0 ? 1 : 0);
        Wallet w = wallet(u.uid);
        synchronized (w) {
            d.put("accounts", new ArrayList<>(w.accounts));
        }
        return ok(d);
    }

    private static Object withdraw(Accounts.User u, Map<String, String> p, boolean red) {
        Wallet w = wallet(u.uid);
        synchronized (w) {
            Map<String, Object> account = null;
            for (Map<String, Object> a : w.accounts) {
                account = String.valueOf(a.get("id")).equals(p.get("account_id")) ? a : account;
            }
            long money = Long.parseLong(p.get("money"));
            if (account == null) {
                throw new DacheServer.Reply(400, "请选择提现账户");
            } else if (money <= 0) {
                throw new DacheServer.Reply(400, "提现金额有误");
            } else if (money > balance(u, red)) {
                throw new DacheServer.Reply(400, "提现金额超出可用余额");
            }
            String[] type = {"", "微信", "支付宝", "银行卡"};
            w.records.add(record(red ? "红包提现" : "营收提现", "TX" + nextId(),
                    type[(int) account.get("atype")] + " " + account.get("nickname"), 1, money, red));
        }
        return said(null, "提现申请已提交");
    }

    static void register(DacheServer s) {
        s.route("java/driverInfoApi/walletInfo", p -> {
            Accounts.User u = s.accounts.user(p);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("balance", balance(u, false));
            d.put("redBalance", balance(u, true));
            return ok(d);
        });
        // type 0 all, 1 income, 2 withdrawals; 10 a page.
        s.route("/v1/driver/wallet/details", p -> {
            int type = p.containsKey("type") ? Integer.parseInt(p.get("type")) : 0, page = Integer.parseInt(p.get("page"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : records(s.accounts.user(p))) {
                if (type == 0 || (int) r.get("change_type") == type - 1) {
                    list.add(r);
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("list", list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
            d.put("has_next", list.size() > page * 10 ? 1 : 0);
            return ok(d);
        });
        // The load sends the token only; the revenue withdrawal comes here too, with account_id and money.
        s.route("/v1/driver/member/cash_view", p -> p.containsKey("money") ? withdraw(s.accounts.user(p), p, false)
                : take(s.accounts.user(p), false));
        s.route("/v1/driver/member/red_view", p -> take(s.accounts.user(p), true));
        s.route("/v1/driver/member/red_cash", p -> withdraw(s.accounts.user(p), p, true));

        s.route("java/driverInfoApi/toBindUnioCard", p -> ok(Collections.singletonMap("realName",
                AccountApi.info(s.accounts.user(p)).get("realName"))));
        s.route("/v2/driver/pay_bind/get_code", p -> {
            Wallet w = wallet(s.accounts.user(p).uid);
            String phone = p.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new DacheServer.Reply(400, "手机号有误");
            }
            synchronized (w) {
                w.smsPhone = phone;
                w.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
                // The code only goes to System.out, not to the phone by SMS as a real bind flow
                // would, so the only way to read it is the server log.
                System.out.println("Bank SMS code for " + phone + ": " + w.smsCode);
            }
            return said(null, "验证码已发送");
        });
        s.route("/v2/driver/pay_bind/bank", p -> {
            Accounts.User u = s.accounts.user(p);
            Wallet w = wallet(u.uid);
            String card = p.get("card");
            synchronized (w) {
                if (w.smsCode == null || !w.smsCode.equals(p.get("code")) || !w.smsPhone.equals(p.get("phone"))) {
                    throw new DacheServer.Reply(400, "验证码错误");
                } else if (card == null || !card.matches("\\d{12,19}")) {
                    throw new DacheServer.Reply(400, "银行卡号有误");
                }
                w.smsCode = null;
                w.accounts.removeIf(a -> (int) a.get("atype") == 3);
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", nextId());
                a.put("atype", 3);
                a.put("nickname", p.get("name") + " 尾号" + card.substring(card.length() - 4));
                w.accounts.add(a);
                u.bankName = "银行储蓄卡";
                u.bankCard = card;
            }
            return said(null, "绑定成功");
        });
        s.route("java/driverInfoApi/unBindPacket", p -> {
            Accounts.User u = s.accounts.user(p);
            Wallet w = wallet(u.uid);
            synchronized (w) {
                Map<String, Object> gone = null;
                for (Map<String, Object> a : w.accounts) {
                    gone = String.valueOf(a.get("id")).equals(p.get("accountId")) ? a : gone;
                }
                if (gone == null) {
                    throw new DacheServer.Reply(400, "账户不存在");
                }
                w.accounts.remove(gone);
                if ((int) gone.get("atype") == 3) {
                    u.bankName = null;
                    u.bankCard = null;
                }
            }
            return said(null, "解绑成功");
        });
        // Alipay's sign-in string (its app signs in, then GET_BIND_ZFB trades the auth code with Alipay's server).
        s.route("/v1/auth/alipay/user/base", p -> ok(Collections.singletonMap("url",
                "apiname=com.alipay.account.auth&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice"
                        + "&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id="
                        + s.accounts.user(p).uid + "_" + UUID.randomUUID().toString().replace("-", ""))));
        s.route("java/zhifubao/bind", p -> {
            s.accounts.user(p);
            // Every authorization code is turned away here with a 400, and Alipay's server is
            // never called. A real binding would trade the code with Alipay, so an Alipay account
            // can never be added in this stub.
            throw new DacheServer.Reply(400, "支付宝授权码无效");
        });
        s.route("java/wechat/getAccessToken", p -> {
            s.accounts.user(p);
            // Every code is refused here without calling WeChat's server to trade it for an access
            // token, so a WeChat account can never be bound in this stub.
            throw new DacheServer.Reply(400, "微信授权码无效");
        });

        svip(s);
        time(s);
        invite(s);

        // Operator / test side: credits an income (fen) to driver uid, as a finished order does.
        s.route("test/income", p -> {
            Accounts.User u = s.accounts.byUid(Integer.parseInt(p.get("uid")));
            AccountApi.addIncome(u, System.currentTimeMillis(), Integer.parseInt(p.get("money")));
            return ok(balance(u, false));
        });
    }

    /** The SVIP meter: seats placed by test/svip; price = 10 yuan + 2 yuan/km + 0.5 yuan/min. */
    private static void svip(DacheServer s) {
        s.route("/v1/driver/svip/init", p -> {
            Wallet w = wallet(s.accounts.user(p).uid);
            synchronized (w) {
                return ok(Collections.singletonMap("list", new ArrayList<>(w.seats)));
            }
        });
        s.route("/v1/driver/svip/start", p -> seat(s, p, 0, 1, "开始计价"));
        s.route("/v1/driver/svip/stop", p -> seat(s, p, 1, 2, "结束计价"));
        s.route("/v1/driver/svip/cash_pay", p -> {
            Map<String, Object> r = seat(s, p, 2, 3, "现金收款成功");
            AccountApi.addIncome(s.accounts.user(p), System.currentTimeMillis(), (int) r.get("data"));
            return r;
        });
        // Passenger side: an SVIP order for driver uid (dep_name, destination).
        s.route("test/svip", p -> {
            Map<String, Object> seat = new LinkedHashMap<>();
            seat.put("order_id", String.valueOf(nextId()));
            seat.put("dep_name", p.get("dep_name"));
            seat.put("destination", p.get("destination"));
            seat.put("state", 0);
            seat.put("price", 0);
            seat.put("drive_mile", 0);
            seat.put("drive_time", 0);
            Wallet w = wallet(s.accounts.byUid(Integer.parseInt(p.get("uid"))).uid);
            synchronized (w) {
                w.seats.add(seat);
            }
            return ok(seat);
        });
        // The trip's progress for a running meter (drive_mile m, drive_time s): new price, sent as SVIP_UPDATE.
        s.route("test/svip_meter", p -> {
            int uid = Integer.parseInt(p.get("uid"));
            Map<String, Object> seat = new LinkedHashMap<>();
            Wallet w = wallet(uid);
            synchronized (w) {
                Map<String, Object> m = find(w, p.get("order_id"));
                if ((int) m.get("state") != 1) {
                    throw new DacheServer.Reply(400, "未在计价");
                }
                int mile = Integer.parseInt(p.get("drive_mile")), time = Integer.parseInt(p.get("drive_time"));
                m.put("drive_mile", mile);
                m.put("drive_time", time);
                m.put("price", 1000 + mile / 5 + time / 60 * 50);
                seat.putAll(m);
            }
            s.publish(WorkApi.topic(uid), "SVIP_UPDATE", seat);
            return ok(seat);
        });
    }

    private static Map<String, Object> find(Wallet w, String orderId) {
        for (Map<String, Object> m : w.seats) {
            if (m.get("order_id").equals(orderId)) {
                return m;
            }
        }
        throw new DacheServer.Reply(404, "订单不存在");
    }

    /** Moves a seat from state `from` to `to`; answers with its price. A started meter holds the driver (work_st 3) until paid. */
    private static Map<String, Object> seat(DacheServer s, Map<String, String> p, int from, int to, String msg) {
        int uid = s.accounts.user(p).uid;
        Wallet w = wallet(uid);
        synchronized (w) {
            Map<String, Object> m = find(w, p.get("order_id"));
            if ((int) m.get("state") != from) {
                throw new DacheServer.Reply(400, "订单状态已变更");
            }
            m.put("state", to);
            boolean unpaid = w.seats.stream().anyMatch(x -> (int) x.get("state") == 1 || (int) x.get("state") == 2);
            WorkApi.Driver d = WorkApi.driver(uid);
            d.workSt = unpaid ? 3 : d.workSt == 3 ? 1 : d.workSt;
            return said(m.get("price"), msg);
        }
    }

    /** The driver's online sessions (ms): the finished ones and the one still running. */
    private static List<long[]> sessions(int uid) {
        WorkApi.Driver d = WorkApi.driver(uid);
        Wallet w = wallet(uid);
        synchronized (d) {
            synchronized (w) {
                List<long[]> list = new ArrayList<>(w.online);
                if (d.workOn) {
                    list.add(new long[]{d.onSince, System.currentTimeMillis()});
                }
                return list;
            }
        }
    }

    /** Seconds online between from and to (ms). */
    private static long online(List<long[]> sessions, long from, long to) {
        long sum = 0;
        for (long[] o : sessions) {
            sum += Math.max(0, Math.min(o[1], to) - Math.max(o[0], from));
        }
        return sum / 1000;
    }

    /** Seconds online today, the running session included: the Work tab's and the time records' figure. */
    static long today(int uid) {
        long now = System.currentTimeMillis();
        return online(sessions(uid), day(now).getTimeInMillis(), now);
    }

    private static void time(DacheServer s) {
        s.route("java/driverTimeApi/getCurrentInfo", p -> {
            int uid = s.accounts.user(p).uid;
            List<long[]> sessions = sessions(uid);
            Calendar c = day(System.currentTimeMillis());
            long now = System.currentTimeMillis(), today = c.getTimeInMillis();
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            long week = c.getTimeInMillis();
            c.setTimeInMillis(today);
            c.set(Calendar.DAY_OF_MONTH, 1);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("todayTime", today(uid));
            d.put("weekTime", online(sessions, week, now));
            d.put("monthTime", online(sessions, c.getTimeInMillis(), now));
            return ok(d);
        });
        s.route("java/driverTimeApi/getHistoryRecord", p -> {
            List<long[]> sessions = sessions(s.accounts.user(p).uid);
            TreeMap<Long, Long> days = new TreeMap<>();
            for (long[] o : sessions) {
                for (Calendar c = day(o[0]); c.getTimeInMillis() < o[1]; c.add(Calendar.DAY_OF_MONTH, 1)) {
                    Calendar next = (Calendar) c.clone();
                    next.add(Calendar.DAY_OF_MONTH, 1);
                    days.put(c.getTimeInMillis(), online(sessions, c.getTimeInMillis(), next.getTimeInMillis()));
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : days.descendingMap().entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.getKey())));
                m.put("duration", e.getValue());
                list.add(m);
            }
            return ok(Collections.singletonMap("list", list));
        });
        // Work side: an online session of driver uid, start and end in ms.
        s.route("test/online", p -> {
            addOnline(Integer.parseInt(p.get("uid")), Long.parseLong(p.get("start")), Long.parseLong(p.get("end")));
            return ok(null);
        });
    }

    private static Calendar day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String inviteCode(int uid) {
        return "D" + Integer.toString(uid, 36).toUpperCase();
    }

    private static void invite(DacheServer s) {
        s.route("/java/invite/getInviteCode", p -> {
            String code = inviteCode(s.accounts.user(p).uid);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("inviteCode", code);
            d.put("url", s.base() + "invite/qr?code=" + code);
            return ok(d);
        });
        s.route("invite/qr", p -> CollectApi.qr(s.base() + "test/invite?code=" + p.get("code")));
        s.route("java/driverInfoApi/driverInvitationList", p -> {
            Wallet w = wallet(s.accounts.user(p).uid);
            synchronized (w) {
                return ok(Collections.singletonMap("list", new ArrayList<>(w.invited)));
            }
        });
        // Passenger side: signs up with a driver's code (nickName); ride=1 when the first ride is done (the reward).
        s.route("test/invite", p -> {
            int uid = Integer.parseInt(p.get("code").substring(1), 36);
            Wallet w = wallet(s.accounts.byUid(uid).uid);
            Map<String, Object> m = null;
            synchronized (w) {
                for (Map<String, Object> i : w.invited) {
                    m = i.get("nickName").equals(p.get("nickName")) ? i : m;
                }
                if (m == null) {
                    m = new LinkedHashMap<>();
                    m.put("headImg", "");
                    m.put("nickName", p.get("nickName"));
                    m.put("insertTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    m.put("participate", 0);
                    m.put("amount", 0);
                    w.invited.add(0, m);
                }
                if ("1".equals(p.get("ride")) && (int) m.get("participate") == 0) {
                    m.put("participate", 1);
                    m.put("amount", INVITE_REWARD);
                    addRedPacket(uid, INVITE_REWARD, "邀请奖励");
                }
            }
            return ok(m);
        });
    }
}
