// Part of the server replacement (see DacheServer): the orders. The passenger's side (place, cancel, change
// the destination or the route, pay) as plain addresses; the dispatch to working drivers near the pickup
// over MQTT; the driver's side of the trip (grab, arrive, aboard, billing, finish, cash, cancel, detail).
// States: 0 waiting for a driver, 4 to the pickup, 5 at the pickup, 6 aboard, 7 finished and unpaid,
// 1 finished in cash (to be received), 8 paid, 2 cancelled by the passenger, 3 cancelled by the driver.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static server.DacheServer.ok;
import static server.WorkApi.map;

public class OrderApi {
    public static final int NEW = 0, CASH = 1, PASSENGER_CANCELLED = 2, DRIVER_CANCELLED = 3, TO_PICKUP = 4,
            AT_PICKUP = 5, ABOARD = 6, UNPAID = 7, PAID = 8;
    public static final String[] STATE_STR = {"待接单", "待收现金", "乘客已取消", "司机已取消", "前往上车点",
            "等待乘客上车", "行程中", "待支付", "已完成"};
    /** Payment types of the order detail: 0 unpaid, 1 online, 2 cash, 5 no charge (cancelled). */
    public static final int PAY_NONE = 0, PAY_ONLINE = 1, PAY_CASH = 2, PAY_NO_CHARGE = 5;
    /** Fare: the start fare (fen) covers START_MILE metres; then fen per km and per minute. */
    public static final int START_FARE = 1000, START_MILE = 3000, MILE_FEN = 200, MINUTE_FEN = 50;
    public static final List<String> CANCEL_REASONS = Arrays.asList("乘客联系不上", "乘客要求取消",
            "乘客未在上车点", "车辆故障");
    /** Minimum wait at the pickup (seconds) before a no-fault cancel. */
    public static final int OVER_TIME = 300;

    public static class Order {
        public long id;
        public String orderNum;
        public int passengerId;
        public String passengerName, passengerPhone;
        public double depLat, depLng, destLat, destLng;
        public String depName, destination;
        /** Service type (1 taxi: the driver types the fare), 0 real time or 1 reservation (7 no destination). */
        public int takeId, publishType;
        /** Reservation time, seconds. */
        public long orderTime;
        public String voice = "";
        public String msgType;
        public int strategy, evadeCongestion, noHighSpeed, avoidCharges, priorityHighSpeed;
        public int state;
        /** The driver (uid) who has it, 0 for none; the drivers it was offered to, and those that confirmed it. */
        public int driver;
        public final Set<Integer> offeredTo = new HashSet<>(), confirmed = new HashSet<>();
        /** Millis: placed, driver at the pickup, passenger aboard, finished or cancelled. */
        public long placed, reached, aboard, finished;
        public double reachLat, reachLng, matchLat, matchLng;
        /** Fen; the payment type; driven metres and seconds (set at the finish). */
        public int price, paymentType;
        public int driveMile, driveTime;
        public String cancelReason;
    }

    /** Every order by id. */
    public static final Map<Long, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000);

    static void register(DacheServer s) {
        // Passenger: places an order (dep_lat, dep_lng, dep_name, dest_lat, dest_lng, destination; optional
        // dispatch=1, type (ORDER_ROB, ORDER_ROB_CALL, VIRTUAL_ORDER_ROB), take_id, publish_type, order_time,
        // voice, passenger, nickname, phone). SEND_ORDER's address does the same.
        DacheServer.Api place = p -> ok(ordering(place(s, p)));
        s.route("test/place_order", place);
        s.route("v1/passenger/order/start", place);
        s.route("test/cancel_order", p -> {
            Order o = order(p.get("order_id"));
            synchronized (o) {
                if (o.state == NEW) {
                    close(s, o, PASSENGER_CANCELLED, null);
                    for (int uid : o.offeredTo) s.publish(WorkApi.topic(uid), "ORDER_FINISH", map("order_id", o.id));
                } else if (o.state >= TO_PICKUP && o.state <= ABOARD) {
                    close(s, o, PASSENGER_CANCELLED, null);
                    s.publish(WorkApi.topic(o.driver), "ORDER_CANCEL", map("order_id", o.id));
                } else {
                    throw new DacheServer.Reply(400, "订单无法取消");
                }
                return ok(ordering(o));
            }
        });
        s.route("test/change_destination", p -> {
            Order o = order(p.get("order_id"));
            synchronized (o) {
                o.destLat = Double.parseDouble(p.get("dest_lat"));
                o.destLng = Double.parseDouble(p.get("dest_lng"));
                o.destination = p.get("destination");
                if (o.state == NEW) {
                    for (int uid : o.offeredTo) s.publish(WorkApi.topic(uid), "REORDER_ROB", ordering(o));
                } else if (o.state >= TO_PICKUP && o.state <= ABOARD) {
                    s.publish(WorkApi.topic(o.driver), "ORDER_UPDATE_DESTINATION", ordering(o));
                } else {
                    throw new DacheServer.Reply(400, "订单已结束");
                }
                return ok(ordering(o));
            }
        });
        // Passenger: route preferences (strategy and the flags evade_congestion, no_high_speed, avoid_charges,
        // priority_high_speed) for the running trip.
        s.route("test/change_route", p -> {
            Order o = running(order(p.get("order_id")));
            o.strategy = Integer.parseInt(p.get("strategy"));
            o.evadeCongestion = flag(p, "evade_congestion");
            o.noHighSpeed = flag(p, "no_high_speed");
            o.avoidCharges = flag(p, "avoid_charges");
            o.priorityHighSpeed = flag(p, "priority_high_speed");
            s.publish(WorkApi.topic(o.driver), "ORDER_UPDATE_ROUTE", map("strategy", o.strategy, "navigation",
                    map("evade_congestion", o.evadeCongestion, "no_high_speed", o.noHighSpeed,
                            "avoid_charges", o.avoidCharges, "priority_high_speed", o.priorityHighSpeed)));
            return ok(ordering(o));
        });
        // Passenger: pays a finished order online.
        s.route("test/pay", p -> {
            Order o = order(p.get("order_id"));
            synchronized (o) {
                if (o.state != UNPAID) throw new DacheServer.Reply(400, "订单不可支付");
                o.state = PAID;
                o.paymentType = PAY_ONLINE;
            }
            s.publish(WorkApi.topic(o.driver), "ORDER_END", map("id", o.id, "notice", "乘客已支付" + yuan(o.price) + "元"));
            return ok(ordering(o));
        });

        s.route("/v1/mqtt/confirm", p -> {
            Order o = order(p.get("order_id").replace("-", ""));
            o.confirmed.add(s.accounts.user(p).uid);
            return ok(null);
        });
        s.route("/v1/driver/order/rush", p -> {
            int uid = s.accounts.user(p).uid;
            Order o = order(p.get("order_id").replace("-", ""));
            // A virtual order is asked for by its id with a minus sign, the others by their plain id.
            if ("VIRTUAL_ORDER_ROB".equals(o.msgType) != p.get("order_id").startsWith("-")) throw new DacheServer.Reply(404, "订单不存在");
            synchronized (o) {
                if (o.state != NEW) throw new DacheServer.Reply(400, "很遗憾,订单已被其他司机抢走");
                take(o, uid);
            }
            for (int other : o.offeredTo) {
                if (other != uid) s.publish(WorkApi.topic(other), "ORDER_FINISH", map("order_id", o.id));
            }
            Map<String, Object> r = ok(ordering(o));
            r.put("msg", o.publishType == 1 ? "抢单成功,请按时前往" : "抢单成功");
            return r;
        });
        s.route("/v1/driver/order/undone", p -> {
            Order o = runningOf(s.accounts.user(p).uid);
            if (o == null) throw new DacheServer.Reply(404, "暂无进行中的订单");
            return ok(map("ordering", ordering(o)));
        });
        s.route("/v1/driver/order/info", p -> ok(ordering(mine(s, p))));
        s.route("/v1/driver/order/status", p -> {
            Order o = mine(s, p);
            return ok(map("id", o.id, "state", o.state));
        });
        s.route("/v1/driver/order/reach", p -> {
            Order o = mine(s, p);
            synchronized (o) {
                step(o, TO_PICKUP);
                double[] at = position(o.driver, o.depLat, o.depLng);
                o.reachLat = at[0];
                o.reachLng = at[1];
                o.reached = System.currentTimeMillis();
                o.state = AT_PICKUP;
                driving(o);
            }
            return ok(null);
        });
        s.route("/v1/driver/order/arrive", p -> {
            Order o = mine(s, p);
            synchronized (o) {
                step(o, AT_PICKUP);
                o.aboard = System.currentTimeMillis();
                o.state = ABOARD;
            }
            s.publish(WorkApi.topic(o.driver), "ORDER_UPCAR", billing(o));
            return ok(null);
        });
        s.route("/v1/driver/order/billing", p -> ok(billing(mine(s, p))));
        // The driver's fare (price, fen) or, without it, the system price; the passenger then pays online.
        s.route("/java/driver/order/complete", p -> {
            Order o = order(p.get("orderId"));
            mine(s, o, s.accounts.user(p));
            Integer price = null;
            if (p.get("price") != null) {
                try {
                    price = Integer.parseInt(p.get("price"));
                } catch (NumberFormatException e) {
                    price = 0;
                }
                if (price <= 0) throw new DacheServer.Reply(400, "请输入正确的金额");
            }
            finish(s, o, UNPAID, PAY_NONE, price);
            Map<String, Object> r = ok(null);
            r.put("msg", "订单已完成,等待乘客支付");
            return r;
        });
        s.route("/v1/driver/order/cash_pay", p -> {
            finish(s, mine(s, p), CASH, PAY_CASH, null);
            Map<String, Object> r = ok(null);
            r.put("msg", "请向乘客收取现金");
            return r;
        });
        s.route("java/driver/order/taxi/received", p -> {
            Order o = order(p.get("orderId"));
            mine(s, o, s.accounts.user(p));
            synchronized (o) {
                if (o.state != CASH && o.state != UNPAID) throw new DacheServer.Reply(400, "订单状态已变更");
                o.state = PAID;
                o.paymentType = PAY_CASH;
            }
            return ok(null);
        });
        // No-fault cancel after waiting at the pickup for OVER_TIME.
        s.route("/v1/driver/order/cancel_duty", p -> {
            Order o = mine(s, p);
            synchronized (o) {
                step(o, AT_PICKUP);
                if (System.currentTimeMillis() - o.reached < OVER_TIME * 1000L) {
                    throw new DacheServer.Reply(400, "等待未满" + OVER_TIME / 60 + "分钟,不能无责取消");
                }
                close(s, o, DRIVER_CANCELLED, "乘客超时未上车");
            }
            Map<String, Object> r = ok(null);
            r.put("msg", "订单已无责取消");
            return r;
        });
        // The cancel reasons, and (with reason) the driver's cancel with one, share the address.
        s.route("/v1/driver/order/cancel", p -> {
            Order o = mine(s, p);
            if (p.get("reason") == null) return ok(map("list", CANCEL_REASONS));
            synchronized (o) {
                running(o);
                close(s, o, DRIVER_CANCELLED, p.get("reason"));
            }
            Map<String, Object> r = ok(null);
            r.put("msg", "订单已取消");
            return r;
        });
        s.route("/v1/driver/order/call", p -> {
            Order o = running(mine(s, p));
            return ok(map("is_privacy", 1, "phone", o.passengerPhone, "real_phone", o.passengerPhone));
        });
        s.route("/v1/driver/order/details", p -> {
            Order o = mine(s, p);
            return ok(map("order", map("order_num", o.orderNum, "dep_name", o.depName, "destination", o.destination,
                    "state_str", STATE_STR[o.state], "reach_lat", o.reachLat, "reach_lon", o.reachLng,
                    "match_lat", o.matchLat, "match_lon", o.matchLng, "service_type", o.takeId, "state", o.state),
                    "match_list", ChatApi.fare(o), "envelope", ChatApi.envelopes(o)));
        });
        s.route("java/maps/order/positions", p -> {
            Order o = order(p.get("orderId"));
            mine(s, o, s.accounts.user(p));
            long end = o.finished == 0 ? Long.MAX_VALUE : o.finished / 1000;
            List<String> points = new ArrayList<>();
            for (Map<String, Object> pos : positions(o.driver)) {
                long t = ((Number) pos.get("positionTime")).longValue();
                if (o.reached != 0 && t >= o.reached / 1000 && t <= end) points.add(pos.get("longitude") + "," + pos.get("latitude"));
            }
            return ok(map("points", points));
        });
    }

    private static Order place(DacheServer s, Map<String, String> p) throws Exception {
        Order o = new Order();
        o.id = NEXT_ID.incrementAndGet();
        o.orderNum = "DC" + o.id;
        o.placed = System.currentTimeMillis();
        o.passengerId = Integer.parseInt(p.getOrDefault("passenger", "1"));
        o.passengerName = p.getOrDefault("nickname", "乘客");
        o.passengerPhone = p.getOrDefault("phone", "13800138000");
        o.depLat = Double.parseDouble(p.get("dep_lat"));
        o.depLng = Double.parseDouble(p.get("dep_lng"));
        o.depName = p.get("dep_name");
        o.publishType = Integer.parseInt(p.getOrDefault("publish_type", "0"));
        if (o.publishType != 7) {
            o.destLat = Double.parseDouble(p.get("dest_lat"));
            o.destLng = Double.parseDouble(p.get("dest_lng"));
            o.destination = p.get("destination");
        }
        o.takeId = Integer.parseInt(p.getOrDefault("take_id", "1"));
        o.orderTime = Long.parseLong(p.getOrDefault("order_time", "" + o.placed / 1000));
        o.voice = p.getOrDefault("voice", "");
        o.msgType = "1".equals(p.get("dispatch")) ? "ORDER_DISPATCH" : p.getOrDefault("type", "ORDER_ROB");
        if (!Arrays.asList("ORDER_DISPATCH", "ORDER_ROB", "ORDER_ROB_CALL", "VIRTUAL_ORDER_ROB").contains(o.msgType)) {
            throw new DacheServer.Reply(400, "type");
        }
        List<Integer> near = new ArrayList<>();
        double nearest = Double.MAX_VALUE;
        for (Map.Entry<Integer, WorkApi.Driver> e : WorkApi.DRIVERS.entrySet()) {
            WorkApi.Driver d = e.getValue();
            double[] at = position(e.getKey(), Double.NaN, Double.NaN);
            double km = distance(at[0], at[1], o.depLat, o.depLng) / 1000;
            if (d.workOn && d.workSt == 1 && km <= d.ranges) {
                near.add(km < nearest ? 0 : near.size(), e.getKey());
                nearest = Math.min(nearest, km);
            }
        }
        orders.put(o.id, o);
        if (o.msgType.equals("ORDER_DISPATCH") && !near.isEmpty()) {
            near = near.subList(0, 1);
            take(o, near.get(0));
        }
        o.offeredTo.addAll(near);
        for (int uid : near) s.publish(WorkApi.topic(uid), o.msgType, ordering(o));
        return o;
    }

    /** The order's fields as OrderingBean reads them. */
    public static Map<String, Object> ordering(Order o) {
        return map("id", o.id, "dep_name", o.depName, "destination", o.destination, "dep_latitude", o.depLat,
                "dep_longitude", o.depLng, "dest_latitude", o.destLat, "dest_longitude", o.destLng, "take_id", o.takeId,
                "publish_type", o.publishType, "state", o.state, "order_time", o.orderTime, "voice", o.voice,
                "strategy", o.strategy, "evade_congestion", o.evadeCongestion, "avoid_charges", o.avoidCharges,
                "no_high_speed", o.noHighSpeed, "priority_high_speed", o.priorityHighSpeed);
    }

    /** The order as a row of the order lists (OrderInfoBean.DataBean.ListBean). */
    public static Map<String, Object> listItem(Order o) {
        return map("id", o.id, "state", o.state, "has_reserve", o.publishType == 1 ? 1 : 0, "dep_name", o.depName,
                "destination", o.destination, "state_str", STATE_STR[o.state], "order_time", o.orderTime);
    }

    /** The driver's running order (a reservation once the driver is at its pickup), or null. */
    public static Order runningOf(int uid) {
        for (Order o : orders.values()) {
            if (o.driver == uid && o.state >= TO_PICKUP && o.state <= ABOARD && (o.publishType != 1 || o.state > TO_PICKUP)) {
                return o;
            }
        }
        return null;
    }

    /** The billing so far (MqttOrderBean.OrderPrice): driven metres from the driver's positions since aboard. */
    public static Map<String, Object> billing(Order o) {
        int mile = o.driveMile, time = o.driveTime;
        if (o.state == ABOARD) {
            double m = 0;
            double[] last = null;
            for (Map<String, Object> pos : positions(o.driver)) {
                if (((Number) pos.get("positionTime")).longValue() < o.aboard / 1000) continue;
                double[] at = {((Number) pos.get("latitude")).doubleValue(), ((Number) pos.get("longitude")).doubleValue()};
                if (last != null) m += distance(last[0], last[1], at[0], at[1]);
                last = at;
            }
            mile = (int) m;
            time = (int) ((System.currentTimeMillis() - o.aboard) / 1000);
        }
        int mileFare = Math.max(0, mile - START_MILE) * MILE_FEN / 1000;
        int timeFare = time / 60 * MINUTE_FEN;
        return map("drive_mile", mile, "drive_time", time, "price", START_FARE + mileFare + timeFare,
                "start_fare", START_FARE, "start_mile", START_MILE, "time_fare", timeFare, "mile_fare", mileFare, "benfit_id", 0);
    }

    /** The driver's positions came in: while a passenger is aboard, the running fare (ORDER_UPCAR) follows them. */
    static void moved(DacheServer s, int uid) throws Exception {
        Order o = runningOf(uid);
        if (o != null && o.state == ABOARD) {
            s.publish(WorkApi.topic(uid), "ORDER_UPCAR", billing(o));
        }
    }

    private static void take(Order o, int uid) {
        o.driver = uid;
        o.state = TO_PICKUP;
        driving(o);
    }

    /** A running order that is not a reservation still to start makes its driver carrying. */
    private static void driving(Order o) {
        if (o.publishType != 1 || o.state > TO_PICKUP) {
            WorkApi.Driver d = WorkApi.driver(o.driver);
            d.workSt = 2;
            d.undone = o.id;
        }
    }

    private static void finish(DacheServer s, Order o, int state, int payment, Integer price) {
        synchronized (o) {
            step(o, ABOARD);
            Map<String, Object> bill = billing(o);
            o.driveMile = (Integer) bill.get("drive_mile");
            o.driveTime = (Integer) bill.get("drive_time");
            o.price = price != null ? price : (Integer) bill.get("price");
            o.paymentType = payment;
            double[] at = position(o.driver, o.destLat, o.destLng);
            o.matchLat = at[0];
            o.matchLng = at[1];
            close(s, o, state, null);
            AccountApi.addIncome(s.accounts.byUid(o.driver), o.finished, o.price);
        }
    }

    private static void close(DacheServer s, Order o, int state, String reason) {
        o.state = state;
        o.finished = System.currentTimeMillis();
        if (state == PASSENGER_CANCELLED || state == DRIVER_CANCELLED) {
            o.paymentType = PAY_NO_CHARGE;
            o.cancelReason = reason;
        }
        if (o.driver != 0) {
            WorkApi.Driver d = WorkApi.driver(o.driver);
            if (d.undone == o.id || d.undone == 0) {
                d.workSt = 1;
                d.undone = 0;
            }
        }
    }

    private static void step(Order o, int state) {
        if (o.state != state) throw new DacheServer.Reply(400, "订单状态已变更");
    }

    private static Order running(Order o) {
        if (o.state < TO_PICKUP || o.state > ABOARD) throw new DacheServer.Reply(400, "订单已结束");
        return o;
    }

    private static Order order(String id) {
        Order o = id == null ? null : orders.get(Long.parseLong(id));
        if (o == null) throw new DacheServer.Reply(404, "订单不存在");
        return o;
    }

    private static Order mine(DacheServer s, Map<String, String> p) {
        Order o = order(p.get("order_id"));
        mine(s, o, s.accounts.user(p));
        return o;
    }

    private static void mine(DacheServer s, Order o, Accounts.User u) {
        if (o.driver != u.uid) throw new DacheServer.Reply(403, "不是您的订单");
    }

    private static List<Map<String, Object>> positions(int uid) {
        WorkApi.Driver d = WorkApi.driver(uid);
        synchronized (d) {
            return new ArrayList<>(d.positions);
        }
    }

    /** The driver's last position, or the given point where none is known. */
    private static double[] position(int uid, double lat, double lng) {
        List<Map<String, Object>> all = positions(uid);
        if (all.isEmpty()) return new double[]{lat, lng};
        Map<String, Object> last = all.get(all.size() - 1);
        return new double[]{((Number) last.get("latitude")).doubleValue(), ((Number) last.get("longitude")).doubleValue()};
    }

    private static int flag(Map<String, String> p, String name) {
        return "1".equals(p.get(name)) ? 1 : 0;
    }

    private static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** Metres between two points (haversine); NaN where a point is unknown. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
