// Part of the server replacement (see DacheServer): the start screen's token check.
package server;

public class StartApi {
    public static void register(DacheServer s) {
        // CHECK_TOKEN: ret 200 while the token is a live login, 401 otherwise.
        s.route("v2/auth/has_overdue", p -> {
            s.accounts.user(p);
            return DacheServer.ok(null);
        });
    }
}
