// Part of the server replacement (see DacheServer): the drivers' accounts and their tokens.
package server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {
    public static class User {
        public int uid;
        public String phone;
        public String pwd;
        /** The app's login state: 0 new, 1 registering, 2 under review, 3 refused, 4-6 may work. */
        public int status;
        public String token;
        /** The bank card that collected money is remitted to (bound in the wallet), or null. */
        public String bankName, bankCard;
    }

    private final AtomicInteger nextUid = new AtomicInteger(1000);
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();

    public User byPhone(String phone) {
        return byPhone.get(phone);
    }

    public User byUid(int uid) {
        for (User u : byPhone.values()) {
            if (u.uid == uid) {
                return u;
            }
        }
        throw new DacheServer.Reply(404, "司机不存在");
    }

    public synchronized User create(String phone) {
        User u = new User();
        u.uid = nextUid.incrementAndGet();
        u.phone = phone;
        byPhone.put(phone, u);
        return u;
    }

    /** A new login: the user's earlier token stops working, as on a login from another device. */
    public synchronized String login(User u) {
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }

    public synchronized void logout(String token) {
        User u = byToken.remove(token);
        if (u != null) {
            u.token = null;
        }
    }

    /** The user of the request's token; ret 401 where the token is unknown or ended. */
    public User user(Map<String, String> params) {
        String token = params.get("token");
        User u = token == null ? null : byToken.get(token);
        if (u == null) {
            throw new DacheServer.Reply(401, "登录已失效，请重新登录");
        }
        return u;
    }
}
