// Part of the server replacement (see DacheServer): the Revenue tab's order lists, from OrderApi's orders.
// Unfinished: the driver's running orders (reservations too) and those still to be paid or received in cash;
// finished: paid or cancelled. Newest first, PAGE rows a page.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.DacheServer.ok;
import static server.WorkApi.map;

public class RevenueApi {
    private static final int PAGE = 10;
    private static final List<Integer> UNFINISHED = Arrays.asList(OrderApi.CASH, OrderApi.TO_PICKUP,
            OrderApi.AT_PICKUP, OrderApi.ABOARD, OrderApi.UNPAID);

    static void register(DacheServer s) {
        s.route("/v1/driver/member/undone_orders", p -> page(s, p, true));
        s.route("/v1/driver/member/orders", p -> page(s, p, false));
    }

    private static Map<String, Object> page(DacheServer s, Map<String, String> p, boolean unfinished) {
        int uid = s.accounts.user(p).uid;
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        List<OrderApi.Order> mine = new ArrayList<>();
        for (OrderApi.Order o : OrderApi.orders.values()) {
            if (o.driver == uid && UNFINISHED.contains(o.state) == unfinished) mine.add(o);
        }
        mine.sort(Comparator.comparingLong((OrderApi.Order o) -> o.id).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (OrderApi.Order o : mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE))) {
            list.add(OrderApi.listItem(o));
        }
        return ok(map("list", list, "has_next", mine.size() > page * PAGE ? 1 : 0, "total", mine.size()));
    }
}
