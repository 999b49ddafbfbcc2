// Part of the server replacement (see DacheServer): the chat of an order's driver and passenger, and the
// merchants' red packets on the map of an order's detail. The driver publishes DRIVER_MSG to the
// passenger's topic "/dache/p/<passenger id>", which the server receives; the passenger's side is
// test/passenger_msg (published to the driver as PASSENGER_MSG) and test/chat (the messages of an order).
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static server.DacheServer.ok;
import static server.WorkApi.map;

public class ChatApi {
    /** A merchant's red packet on an order's map: grantNum packets of grantPer fen (send type 0) or random up to maxTotal (1). */
    static class RedPacket {
        int id;
        long orderId;
        double lat, lng;
        String store, slogan, phone;
        int sendType, grantPer, maxTotal, grantNum;
        /** Who took one: uid -> fen. */
        final Map<Integer, Integer> received = new LinkedHashMap<>();
    }

    /** The messages of each order: from ("driver" or "passenger"), text, time (seconds). */
    static final Map<Long, List<Map<String, Object>>> CHATS = new ConcurrentHashMap<>();
    static final Map<Integer, RedPacket> PACKETS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PACKET = new AtomicInteger(500);
    private static final Random RANDOM = new Random();

    static void register(DacheServer s) {
        s.subscribe("/dache/p/+", (topic, m) -> driverMsg(topic, new String(m.getPayload(), StandardCharsets.UTF_8)));
        s.route("/v2/driver/order/communication", p -> {
            Accounts.User u = s.accounts.user(p);
            OrderApi.Order o = mine(u, p.get("order_id"));
            Map<String, Object> info = AccountApi.info(u);
            return ok(map("passenger", map("id", o.passengerId, "nickname", o.passengerName, "head_img", ""),
                    "driver", map("nickname", info.getOrDefault("realName", u.phone), "head_img", info.getOrDefault("headImg", "")),
                    "title", "安全提示", "remind", "为保护您的隐私,请勿在聊天中透露手机号等个人信息", "quick_input", new ArrayList<>()));
        });
        // Passenger: a message (order_id, text) to the driver of a running order.
        s.route("test/passenger_msg", p -> {
            OrderApi.Order o = order(p.get("order_id"));
            if (o.driver == 0 || o.state < OrderApi.TO_PICKUP || o.state > OrderApi.ABOARD) {
                throw new DacheServer.Reply(400, "订单不在行程中");
            }
            Map<String, Object> msg = add(o.id, "passenger", p.get("text"));
            s.publish(WorkApi.topic(o.driver), "PASSENGER_MSG", map("textMsg", p.get("text"), "orderId", o.id, "msgTitle", o.passengerName));
            return ok(msg);
        });
        s.route("test/chat", p -> ok(CHATS.getOrDefault(order(p.get("order_id")).id, new ArrayList<>())));
        // Merchant: a red packet on an order's map (order_id, lat, lng, store, send_type, grant_per or max_total, grant_num).
        s.route("test/red_packet", p -> {
            RedPacket r = new RedPacket();
            r.id = NEXT_PACKET.incrementAndGet();
            r.orderId = order(p.get("order_id")).id;
            r.lat = Double.parseDouble(p.get("lat"));
            r.lng = Double.parseDouble(p.get("lng"));
            r.store = p.getOrDefault("store", "");
            r.slogan = p.getOrDefault("slogan", "");
            r.phone = p.getOrDefault("phone", "");
            r.sendType = Integer.parseInt(p.getOrDefault("send_type", "0"));
            r.grantPer = Integer.parseInt(p.getOrDefault("grant_per", "0"));
            r.maxTotal = Integer.parseInt(p.getOrDefault("max_total", "0"));
            r.grantNum = Integer.parseInt(p.getOrDefault("grant_num", "1"));
            PACKETS.put(r.id, r);
            return ok(map("id", r.id));
        });
        s.route("/v1/driver/red/get", p -> ok(packet(s, packetOf(s, p), s.accounts.user(p).uid)));
        s.route("/v1/driver/red/receive", p -> {
            RedPacket r = packetOf(s, p);
            int uid = s.accounts.user(p).uid;
            synchronized (r) {
                if (r.received.containsKey(uid)) throw new DacheServer.Reply(400, "红包已领取");
                if (r.received.size() >= r.grantNum) throw new DacheServer.Reply(400, "红包已领完");
                int fen = r.sendType == 1 ? 1 + RANDOM.nextInt(Math.max(1, r.maxTotal)) : r.grantPer;
                r.received.put(uid, fen);
                WalletApi.addRedPacket(uid, fen, r.store + "红包");
            }
            return ok(packet(s, r, uid));
        });
    }

    /** The fare of the order detail (match_list): the price and payment with the billing's parts. */
    public static Map<String, Object> fare(OrderApi.Order o) {
        Map<String, Object> m = OrderApi.billing(o);
        m.put("payment_type", o.paymentType);
        m.put("price", o.price);
        return m;
    }

    /** The red packets on the order's map (the detail's envelope), as its driver sees them. */
    public static List<Map<String, Object>> envelopes(OrderApi.Order o) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (RedPacket r : PACKETS.values()) {
            if (r.orderId == o.id) {
                list.add(map("id", r.id, "receive", r.received.containsKey(o.driver) ? 1 : 0, "send_type", r.sendType,
                        "grant_per", r.grantPer, "address_point", map("latitude", r.lat, "longitude", r.lng)));
            }
        }
        return list;
    }

    private static Map<String, Object> packet(DacheServer s, RedPacket r, int uid) {
        List<Map<String, Object>> takers = new ArrayList<>();
        synchronized (r) {
            for (Map.Entry<Integer, Integer> e : r.received.entrySet()) {
                Accounts.User u = s.accounts.byUid(e.getKey());
                takers.add(map("nickname", AccountApi.info(u).getOrDefault("realName", u.phone), "head_img", "", "money", e.getValue()));
            }
            return map("is_receive", r.received.containsKey(uid) ? 1 : 0, "red_receive_list", takers,
                    "receive", map("money", r.received.getOrDefault(uid, 0)),
                    "redinfo", map("id", r.id, "ico_str", r.store.isEmpty() ? "" : r.store.substring(0, 1), "head_img", "",
                            "store_name", r.store, "ads_slogan", r.slogan, "grant_num", r.grantNum, "receive_num", r.received.size(),
                            "address_point", map("latitude", r.lat, "longitude", r.lng), "redpack_ads", r.slogan,
                            "store_phone", r.phone, "send_type", r.sendType, "max_total", r.maxTotal, "grant_per", r.grantPer));
        }
    }

    private static RedPacket packetOf(DacheServer s, Map<String, String> p) {
        RedPacket r = PACKETS.get(Integer.parseInt(p.get("red_id")));
        if (r == null) throw new DacheServer.Reply(404, "红包不存在");
        mine(s.accounts.user(p), "" + r.orderId);
        return r;
    }

    /** DRIVER_MSG {"data":{"textMsg","orderId","fromId","toId","msgTitle"}} on "/dache/p/<toId>", from the order's driver. */
    private static void driverMsg(String topic, String payload) {
        if (payload.isEmpty()) return;
        JsonObject m = DacheServer.GSON.fromJson(payload, JsonObject.class);
        if (!"DRIVER_MSG".equals(m.get("msg_type").getAsString())) return;
        JsonObject d = m.getAsJsonObject("data");
        OrderApi.Order o = OrderApi.orders.get(d.get("orderId").getAsLong());
        if (o != null && o.driver == d.get("fromId").getAsInt() && topic.equals("/dache/p/" + o.passengerId)) {
            add(o.id, "driver", d.get("textMsg").getAsString());
        }
    }

    private static Map<String, Object> add(long orderId, String from, String text) {
        Map<String, Object> msg = map("from", from, "text", text, "time", System.currentTimeMillis() / 1000);
        CHATS.computeIfAbsent(orderId, k -> new CopyOnWriteArrayList<>()).add(msg);
        return msg;
    }

    private static OrderApi.Order order(String id) {
        OrderApi.Order o = id == null ? null : OrderApi.orders.get(Long.parseLong(id));
        if (o == null) throw new DacheServer.Reply(404, "订单不存在");
        return o;
    }

    private static OrderApi.Order mine(Accounts.User u, String id) {
        OrderApi.Order o = order(id);
        if (o.driver != u.uid) throw new DacheServer.Reply(403, "不是您的订单");
        return o;
    }
}
