// Part of the server replacement (see DacheServer): phone check, image and SMS codes, passwords, tokens.
// No SMS gateway: each code issued is logged on System.out ("Image code <key>: <code>", "SMS code for <phone>: <code>").
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class LoginApi {
    static final long IMAGE_TTL = 2 * 60 * 1000, SMS_TTL = 5 * 60 * 1000;
    static final int IMAGE_WIDTH = 4, SMS_WIDTH = 6;
    private static final String IMAGE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An issued code: the image code under its key, the SMS code under its key with its phone. */
    static class Code {
        final String code, phone;
        final long expires;

        Code(String code, String phone, long ttl) {
            this.code = code;
            this.phone = phone;
            this.expires = System.currentTimeMillis() + ttl;
        }
    }

    private final Map<String, Code> images = new ConcurrentHashMap<>();
    private final Map<String, Code> sms = new ConcurrentHashMap<>();
    private final Accounts accounts;

    LoginApi(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void register(DacheServer s) {
        LoginApi a = new LoginApi(s.accounts);
        s.route("java/system/phone/is_reg", p -> {
            Accounts.User u = s.accounts.byPhone(phone(p));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("uid", u == null ? 0 : u.uid);
            d.put("pwd", u == null || u.pwd == null ? 0 : 1);
            return DacheServer.ok(d);
        });
        s.route("java/system/imgcode", p -> a.image());
        s.route("java/system/msgcode", p -> a.checkImage(p));
        s.route("v2/auth/smscode/get", p -> a.resend(p));
        s.route("java/driver/login/msg_login", p -> a.msgLogin(p));
        s.route("java/driver/login/set_pwd", p -> {
            Accounts.User u = s.accounts.user(p);
            u.pwd = hash(p.get("pwd"));
            return login(u, u.token);
        });
        s.route("java/driver/login/pwd_login", p -> {
            Accounts.User u = s.accounts.byPhone(phone(p));
            if (u == null || u.pwd == null) {
                throw new DacheServer.Reply(400, "该手机号未设置密码，请用验证码登录");
            }
            if (!u.pwd.equals(hash(p.get("pwd")))) {
                throw new DacheServer.Reply(400, "密码错误");
            }
            return login(u, s.accounts.login(u));
        });
        s.route("java/system/logout", p -> {
            s.accounts.logout(p.get("token"));
            return DacheServer.ok(null);
        });
    }

    Object image() throws Exception {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < IMAGE_WIDTH; i++) {
            code.append(IMAGE_CHARS.charAt(RANDOM.nextInt(IMAGE_CHARS.length())));
        }
        String key = UUID.randomUUID().toString();
        images.put(key, new Code(code.toString(), null, IMAGE_TTL));
        System.out.println("Image code " + key + ": " + code);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("image", Base64.getEncoder().encodeToString(png(code.toString())));
        d.put("key", key);
        d.put("width", IMAGE_WIDTH);
        return DacheServer.ok(d);
    }

    private static byte[] png(String code) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 27, 32 + RANDOM.nextInt(7) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** DO_IMAGE_VERFICATION: a right image code (used once, any case) sends the SMS code. */
    Object checkImage(Map<String, String> p) {
        String phone = phone(p);
        Code img = images.remove(String.valueOf(p.get("key")));
        if (img == null || img.expires < System.currentTimeMillis()) {
            throw new DacheServer.Reply(400, "图形验证码已过期，请重新输入");
        }
        if (!img.code.equalsIgnoreCase(String.valueOf(p.get("code")))) {
            throw new DacheServer.Reply(400, "图形验证码错误");
        }
        return sendSms(phone, UUID.randomUUID().toString());
    }

    /** RE_GET_VERFICATION: a new SMS code under the key that the image code opened. */
    Object resend(Map<String, String> p) {
        String phone = phone(p), key = String.valueOf(p.get("key"));
        Code old = sms.get(key);
        if (old == null || !old.phone.equals(phone)) {
            throw new DacheServer.Reply(400, "请重新获取图形验证码");
        }
        return sendSms(phone, key);
    }

    private Object sendSms(String phone, String key) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.put(key, new Code(code, phone, SMS_TTL));
        System.out.println("SMS code for " + phone + ": " + code);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("key", key);
        d.put("width", SMS_WIDTH);
        return DacheServer.ok(d);
    }

    /** DO_MSG_VERFICATION: the SMS code logs in, creating the account of a new phone. */
    Object msgLogin(Map<String, String> p) {
        String phone = phone(p), key = String.valueOf(p.get("key"));
        Code c = sms.get(key);
        if (c == null || !c.phone.equals(phone) || c.expires < System.currentTimeMillis()) {
            throw new DacheServer.Reply(400, "验证码已失效，请重新获取");
        }
        if (!c.code.equals(p.get("code"))) {
            throw new DacheServer.Reply(400, "验证码错误");
        }
        sms.remove(key);
        Accounts.User u = accounts.byPhone(phone);
        if (u == null) {
            u = accounts.create(phone);
        }
        return login(u, accounts.login(u));
    }

    private static Object login(Accounts.User u, String token) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.uid);
        d.put("token", token);
        d.put("status", u.status);
        return DacheServer.ok(d);
    }

    private static String phone(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new DacheServer.Reply(400, "请输入正确的手机号");
        }
        return phone;
    }

    private static String hash(String pwd) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(pwd).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(h);
    }
}
