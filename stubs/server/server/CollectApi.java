// Part of the server replacement (see DacheServer): the driver's collection QR code, payments to it,
// the collection history and the remittances of collected money to the driver's bank card.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CollectApi {
    static class Payment {
        long time;
        int amount;
        String channel;
    }

    static class Collect {
        final int uid;
        final String code = UUID.randomUUID().toString().replace("-", "");
        final List<Payment> payments = new ArrayList<>();
        final List<Map<String, Object>> remits = new ArrayList<>();
        long balance;

        Collect(int uid) {
            this.uid = uid;
        }
    }

    private final Map<Integer, Collect> byUid = new HashMap<>();
    private final Map<String, Collect> byCode = new HashMap<>();
    private final DacheServer s;

    private CollectApi(DacheServer s) {
        this.s = s;
    }

    public static void register(DacheServer s) {
        CollectApi c = new CollectApi(s);
        s.route("java/qrCodeUrlApi/url", p -> DacheServer.ok(Collections.singletonMap("url",
                s.base() + "collect/qr?code=" + c.collect(s.accounts.user(p).uid).code)));
        s.route("collect/qr", p -> c.qr(s.base() + "test/pay_collect?code=" + c.byCode(p.get("code")).code));
        s.route("java/xxpay/ad", p -> {
            s.accounts.user(p);
            return DacheServer.ok(c.ad);
        });
        s.route("java/xxpay/listGoodsOrder", p -> c.summary(s.accounts.user(p)));
        s.route("java/xxpay/statistics", p -> c.history(c.collect(s.accounts.user(p).uid), Integer.parseInt(p.get("page")), p.get("type")));
        s.route("java/xxpay/withdrawRecord", p -> {
            Collect d = c.collect(s.accounts.user(p).uid);
            synchronized (c) {
                List<Map<String, Object>> list = new ArrayList<>(d.remits);
                Collections.reverse(list);
                return DacheServer.ok(Collections.singletonMap("record", list));
            }
        });
        s.route("test/pay_collect", c::pay);
        s.route("test/remit", c::remit);
        s.route("test/collect_ad", p -> {
            c.ad = new LinkedHashMap<>();
            c.ad.put("img", p.get("img"));
            c.ad.put("link", p.get("link"));
            return DacheServer.ok(c.ad);
        });
    }

    /** The collection ad set by the operator (test/collect_ad: img, link), or none. */
    private Map<String, Object> ad;

    private synchronized Collect collect(int uid) {
        Collect d = byUid.get(uid);
        if (d == null) {
            d = new Collect(uid);
            byUid.put(uid, d);
            byCode.put(d.code, d);
        }
        return d;
    }

    private synchronized Collect byCode(String code) {
        Collect d = code == null ? null : byCode.get(code);
        if (d == null) {
            throw new DacheServer.Reply(404, "收款码无效");
        }
        return d;
    }

    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The payer's side: pays money (fen) to a driver's collection code (or uid), channel as the payer chose. */
    private Object pay(Map<String, String> p) throws Exception {
        Collect d = p.containsKey("code") ? byCode(p.get("code")) : collect(s.accounts.byUid(Integer.parseInt(p.get("uid"))).uid);
        int money = Integer.parseInt(p.get("money"));
        if (money <= 0) {
            throw new DacheServer.Reply(400, "金额有误");
        }
        Payment pay = new Payment();
        pay.time = System.currentTimeMillis();
        pay.amount = money;
        pay.channel = p.containsKey("channel") ? p.get("channel") : "微信支付";
        synchronized (this) {
            d.payments.add(pay);
            d.balance += money;
        }
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("title", "到账提醒");
        msg.put("message", "收款到账" + yuan(money) + "元");
        s.publish(WorkApi.topic(d.uid), "RECEIVABLES", msg);
        return DacheServer.ok(msg);
    }

    /** The operator's side: remits collected money (fen, default all) to the driver's bank card; state 0 under way, 1 done, 2 failed. */
    private synchronized Object remit(Map<String, String> p) {
        Accounts.User u = s.accounts.byUid(Integer.parseInt(p.get("uid")));
        Collect d = collect(u.uid);
        if (u.bankCard == null) {
            throw new DacheServer.Reply(400, "未绑定银行卡");
        }
        long amount = p.containsKey("amount") ? Long.parseLong(p.get("amount")) : d.balance;
        int state = p.containsKey("state") ? Integer.parseInt(p.get("state")) : 1;
        if (amount <= 0 || amount > d.balance) {
            throw new DacheServer.Reply(400, "余额不足");
        }
        if (state != 2) {
            d.balance -= amount;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("bank", u.bankName);
        r.put("bankCardNumber", u.bankCard);
        r.put("amount", amount);
        r.put("remittanceTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("state", state);
        d.remits.add(r);
        return DacheServer.ok(r);
    }

    private synchronized Object summary(Accounts.User u) {
        Collect d = collect(u.uid);
        String today = day(System.currentTimeMillis());
        long total = 0, todaySum = 0, todayCount = 0;
        for (Payment pay : d.payments) {
            total += pay.amount;
            if (day(pay.time).equals(today)) {
                todayCount++;
                todaySum += pay.amount;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("balance", d.balance);
        m.put("totalCount", total);
        m.put("todayCount", todayCount);
        m.put("todaySum", todaySum);
        m.put("bank", u.bankCard == null ? 0 : 1);
        return DacheServer.ok(m);
    }

    /** Payments newest first, 10 a page; each row carries the count and sum of its day and its month (type "week": week). */
    private synchronized Object history(Collect d, int page, String type) {
        Map<String, int[]> sums = new HashMap<>();
        for (Payment pay : d.payments) {
            for (String k : new String[]{day(pay.time), group(pay.time, type)}) {
                int[] c = sums.computeIfAbsent(k, x -> new int[2]);
                c[0]++;
                c[1] += pay.amount;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int n = d.payments.size();
        for (int i = n - 1 - (page - 1) * 10; i >= 0 && i >= n - page * 10; i--) {
            Payment pay = d.payments.get(i);
            int[] dc = sums.get(day(pay.time)), mc = sums.get(group(pay.time, type));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pay.time)));
            r.put("paySuccessTime", String.valueOf(pay.time / 1000));
            r.put("channelName", pay.channel);
            r.put("amount", pay.amount);
            r.put("dayCount", dc[0]);
            r.put("dayTotal", dc[1]);
            r.put("monthCount", mc[0]);
            r.put("monthTotal", mc[1]);
            rows.add(r);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", n);
        m.put("dayList", rows);
        return DacheServer.ok(m);
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static String group(long time, String type) {
        return new SimpleDateFormat("week".equals(type) ? "YYYY-'W'ww" : "yyyy-MM").format(new Date(time));
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
