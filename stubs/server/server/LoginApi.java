// Part of the server replacement (see DacheServer): phone check, image and SMS codes, passwords, tokens.
package server;

public class LoginApi {
    public static void register(DacheServer s) {
    }
}
