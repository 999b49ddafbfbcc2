// Part of the server replacement (see DacheServer): delivery orders. A shipper offers one (test/express);
// the drivers' list (the app's own address v1/driver/express/list) shows those offered.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressApi {
    private static final List<Map<String, Object>> OFFERED = new ArrayList<>();

    static void register(DacheServer s) {
        s.route("v1/driver/express/list", p -> {
            s.accounts.user(p);
            synchronized (OFFERED) {
                return DacheServer.ok(new ArrayList<>(OFFERED));
            }
        });
        // Shipper: start/end names and points, goods, arrive_time (seconds), income (fen), express_type (0 now, 1 booked).
        s.route("test/express", p -> {
            Map<String, Object> e = WorkApi.map("startAddress", p.get("start"), "endAddress", p.get("end"),
                    "goodsType", p.get("goods"), "arriveTime", Long.parseLong(p.get("arrive_time")),
                    "income", Integer.parseInt(p.get("income")), "expressType", Integer.parseInt(p.getOrDefault("express_type", "0")),
                    "distance", metres(d(p, "start_lat"), d(p, "start_lng"), d(p, "end_lat"), d(p, "end_lng")));
            synchronized (OFFERED) {
                OFFERED.add(e);
            }
            return DacheServer.ok(e);
        });
    }

    private static double d(Map<String, String> p, String k) {
        return Double.parseDouble(p.get(k));
    }

    /** Great-circle distance in whole metres. */
    static long metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
    }
}
