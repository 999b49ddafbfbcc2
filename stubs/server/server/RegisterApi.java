// Part of the server replacement (see DacheServer): driver recruitment, the registration form, the photo
// store that Baidu BOS's client uploads to (at <base>bos, path style: /bos/v1/<bucket>/<object>),
// applications and their review by the operator (test/review; an approval fills the driver's profile and sends
// APPROVED_REVIEW), the driver's service types.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RegisterApi {
    static final String BUCKET = "dache-driver";
    private static final String[][] MENUS = {{"1", "代驾司机"}, {"2", "网约车司机"}};
    /** The form's fields: menus that ask for it, group, type, key, name, def. */
    private static final String[][] FIELDS = {
            {"12", "base", "text", "realName", "真实姓名", "请输入真实姓名"},
            {"12", "base", "card", "idCard", "身份证号", "请输入身份证号"},
            {"12", "image", "", "idCardImg", "身份证正面", null},
            {"1", "image", "", "driverLicenseImg", "驾驶证", null},
            {"2", "image", "", "drivingLicenseImg", "行驶证", null},
            {"12", "company", "", "companyId", "所属公司", "请选择所属公司"},
            {"2", "car", "", "brand", "车牌号", "请输入车牌号"},
            {"2", "car", "", "seats", "选择座位数", null},
            {"2", "car", "", "vehicleColor", "选择车身颜色", null}};
    private static final List<Map<String, Object>> COMPANIES = Arrays.asList(
            map("comId", 1, "comName", "城东代驾服务公司"), map("comId", 2, "comName", "城西出行服务公司"));
    private static final List<String> SEATS = Arrays.asList("4座", "5座", "7座");
    private static final List<String> COLORS = Arrays.asList("白色", "黑色", "银色", "蓝色", "红色");

    static class Take {
        int id;
        int menuId;
        String name;
        int status = 1;
        String remark;
    }

    static class Driver {
        Accounts.User user;
        Map<String, String> info = new HashMap<>();
        List<Take> takes = new ArrayList<>();
        /** The service type of the registration. */
        int menuId;
    }

    private final DacheServer s;
    /** Stored objects by "bucket/object". */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Upload access key ids -> the login token they were issued to. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final Map<Integer, Driver> drivers = new ConcurrentHashMap<>();
    private final AtomicInteger nextTake = new AtomicInteger(500);

    private RegisterApi(DacheServer s) {
        this.s = s;
    }

    /** Registers the addresses; the answer serves the photo store (context "/bos"). */
    public static HttpHandler register(DacheServer s) {
        RegisterApi a = new RegisterApi(s);
        a.objects.put(BUCKET + "/rule/recruit.html", ("<html><head><meta charset=\"utf-8\"></head><body><h3>司机招募规则</h3>"
                + "<p>年满22周岁，驾龄3年以上，无不良驾驶记录；如实填写资料，审核通过后即可接单。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        s.route("java/driver/login/menu", p -> {
            s.accounts.user(p);
            List<Map<String, Object>> menus = new ArrayList<>();
            for (String[] m : MENUS) {
                menus.add(map("id", Integer.parseInt(m[0]), "name", m[1]));
            }
            return DacheServer.ok(map("rule", a.url() + "/rule/recruit.html", "orderMenus", menus));
        });
        s.route("java/driver/login/toRegister", p -> {
            s.accounts.user(p);
            return DacheServer.ok(form(menu(p.get("menuId")), Collections.<String, String>emptyMap()));
        });
        s.route("v2/auth/baidu_key", p -> {
            s.accounts.user(p);
            String ak = UUID.randomUUID().toString().replace("-", "");
            a.keys.put(ak, p.get("token"));
            return DacheServer.ok(map("key", ak, "access", UUID.randomUUID().toString().replace("-", ""), "bucket", BUCKET,
                    "imgurl", "driver", "url", a.url(), "endpoint", s.base() + "bos"));
        });
        s.route("java/driver/login/register", a::submit);
        s.route("java/driver/login/progress", p -> {
            Driver d = a.driver(s.accounts.user(p));
            Take t = a.take(d, p.get("takeId"));
            return DacheServer.ok(map("status", t == null ? d.user.status : t.status, "menuId", t == null ? d.menuId : t.menuId,
                    "takeId", t == null ? 0 : t.id, "remark", t == null ? a.regTake(d).remark : t.remark));
        });
        s.route("java/driverInfoApi/getDriverServiceType", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Take t : a.driver(s.accounts.user(p)).takes) {
                list.add(map("id", t.id, "name", t.name, "status", t.status));
            }
            return DacheServer.ok(map("takeList", list));
        });
        s.route("java/driver/login/toExpand", p -> {
            Driver d = a.driver(s.accounts.user(p));
            Take t = a.take(d, p.get("takeId"));
            if (t == null || t.status != 1) {
                throw new DacheServer.Reply(400, "该服务类型不能开通");
            }
            Map<String, Object> form = form(t.menuId, d.info);
            boolean complete = ((Map<?, ?>) form.get("information")).isEmpty();
            if (complete) {
                t.status = 4;
            }
            return DacheServer.ok(map("hasInfo", complete ? 0 : 1, "dataInfo", complete ? null : form, "menuId", t.menuId, "takeId", t.id));
        });
        s.route("java/driver/login/close/take", p -> {
            Take t = a.take(a.driver(s.accounts.user(p)), p.get("takeId"));
            if (t == null || t.status != 4) {
                throw new DacheServer.Reply(400, "该服务类型未开通");
            }
            t.status = 1;
            Map<String, Object> r = DacheServer.ok(null);
            r.put("msg", "已关闭");
            return r;
        });
        s.route("test/review", a::review);
        s.route("test/application", p -> {
            Driver d = a.applicant(p);
            return DacheServer.ok(map("status", d.user.status, "menuId", d.menuId, "info", d.info));
        });
        return a::bos;
    }

    /** The public address of the bucket's objects. */
    private String url() {
        return s.base() + "bos/v1/" + BUCKET;
    }

    private Driver driver(Accounts.User u) {
        return drivers.computeIfAbsent(u.uid, k -> {
            Driver d = new Driver();
            d.user = u;
            for (String[] m : MENUS) {
                Take t = new Take();
                t.id = nextTake.incrementAndGet();
                t.menuId = Integer.parseInt(m[0]);
                t.name = m[1];
                d.takes.add(t);
            }
            return d;
        });
    }

    /** The take of the id given, null for none or "0" (the registration). */
    private Take take(Driver d, String id) {
        for (Take t : d.takes) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        if (id == null || id.equals("0")) {
            return null;
        }
        throw new DacheServer.Reply(400, "服务类型不存在");
    }

    private Take regTake(Driver d) {
        for (Take t : d.takes) {
            if (t.menuId == d.menuId) {
                return t;
            }
        }
        return new Take();
    }

    private static int menu(String id) {
        for (String[] m : MENUS) {
            if (m[0].equals(id)) {
                return Integer.parseInt(id);
            }
        }
        throw new DacheServer.Reply(400, "服务类型不存在");
    }

    /** The form of a service type, without the fields that the driver has already given. */
    private static Map<String, Object> form(int menuId, Map<String, String> have) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String[] f : FIELDS) {
            if (!f[0].contains("" + menuId) || have.containsKey(f[3])) {
                continue;
            }
            Map<String, Object> row = map("type", f[2], "key", f[3], "name", f[4], "def", f[5]);
            if (f[1].equals("company")) {
                info.put("company", row);
            } else if (f[1].equals("car")) {
                Map<String, Object> car = cast(info.computeIfAbsent("car", k -> map("name", "车辆信息", "info", new ArrayList<>())));
                List<Object> rows = cast(car.get("info"));
                rows.add(row);
            } else {
                List<Object> rows = cast(info.computeIfAbsent(f[1], k -> new ArrayList<>()));
                rows.add(row);
            }
        }
        return map("name", MENUS[menuId - 1][1], "information", info, "companyList", COMPANIES, "carSeats", SEATS, "carColor", COLORS);
    }

    /** Why the driver's data does not fill the form of the service type, or null. */
    private String check(int menuId, Map<String, String> info) {
        for (String[] f : FIELDS) {
            String v = info.get(f[3]);
            if (!f[0].contains("" + menuId)) {
                continue;
            }
            boolean ok = v != null && !v.trim().isEmpty();
            if (ok && f[1].equals("image")) {
                ok = v.startsWith(url() + "/") && objects.containsKey(BUCKET + "/" + v.substring(url().length() + 1));
            } else if (ok && f[1].equals("company")) {
                ok = COMPANIES.stream().anyMatch(c -> String.valueOf(c.get("comId")).equals(v));
            } else if (ok && f[3].equals("seats")) {
                ok = SEATS.contains(v);
            } else if (ok && f[3].equals("vehicleColor")) {
                ok = COLORS.contains(v);
            }
            if (!ok) {
                return f[4] + "未填写或不正确";
            }
        }
        return null;
    }

    /** EDIT_DRIVER_INFO: the application of the registration (takeId 0, menuId) or of one service type. */
    private Object submit(Map<String, String> p) {
        Accounts.User u = s.accounts.user(p);
        Driver d = driver(u);
        Take t = take(d, p.get("takeId"));
        int menuId = t == null ? menu(p.get("menuId")) : t.menuId;
        if (t == null && u.status >= 4) {
            throw new DacheServer.Reply(400, "已是注册司机");
        }
        Map<String, String> info = new HashMap<>(d.info);
        info.putAll(p);
        info.keySet().removeAll(Arrays.asList("token", "takeId", "menuId", "cityCode"));
        String bad = check(menuId, info);
        if (bad != null) {
            throw new DacheServer.Reply(400, bad);
        }
        d.info = info;
        if (t == null) {
            d.menuId = menuId;
            t = regTake(d);
            u.status = 2;
        }
        t.status = 2;
        t.remark = null;
        return DacheServer.ok(null);
    }

    /** The driver of the operator's params phone or uid. */
    private Driver applicant(Map<String, String> p) {
        Accounts.User u = p.containsKey("phone") ? s.accounts.byPhone(p.get("phone"))
                : drivers.containsKey(Integer.valueOf(p.get("uid"))) ? drivers.get(Integer.valueOf(p.get("uid"))).user : null;
        if (u == null) {
            throw new DacheServer.Reply(400, "司机不存在");
        }
        return driver(u);
    }

    /** The operator's review: phone or uid, pass 1/0, takeId (none: the registration), remark. */
    private Object review(Map<String, String> p) throws Exception {
        Driver d = applicant(p);
        Accounts.User u = d.user;
        Take t = take(d, p.get("takeId"));
        boolean registration = t == null;
        if (registration) {
            t = regTake(d);
        }
        if (t.status != 2) {
            throw new DacheServer.Reply(400, "没有待审核的申请");
        }
        t.status = "1".equals(p.get("pass")) ? 4 : 3;
        t.remark = t.status == 3 ? p.getOrDefault("remark", "资料不符合要求,请修改后重新提交") : p.get("remark");
        if (registration || (u.status == 2 && t.menuId == d.menuId)) {
            u.status = t.status;
        }
        if (t.status == 4) {
            profile(d);
            Map<String, Object> msg = WorkApi.message("审核通知", "您申请的" + t.name + "已审核通过", 0);
            msg.put("takeType", takeTypes(u.uid));
            s.publish(WorkApi.topic(u.uid), "APPROVED_REVIEW", msg);
        }
        return DacheServer.ok(map("status", t.status));
    }

    /** The names of the driver's approved service types, as the Work tab's chips read them ("代驾司机,网约车司机"). */
    static String takeTypes(int uid) {
        Driver d = drivers.get(uid);
        List<String> names = new ArrayList<>();
        for (Take t : d == null ? Collections.<Take>emptyList() : d.takes) {
            if (t.status == 4) {
                names.add(t.name);
            }
        }
        return String.join(",", names);
    }

    /** The approved application's data, into the stores that the profile, the My tab, the wallet and cat_info read. */
    private static void profile(Driver d) {
        Map<String, Object> info = AccountApi.info(d.user);
        String[][] keys = {{"realName", "realName"}, {"idCard", "idcard"}, {"idCardImg", "idcardImg"},
                {"driverLicenseImg", "drivimgImg"}, {"brand", "vehicleNo"}};
        for (String[] k : keys) {
            if (d.info.containsKey(k[0])) {
                info.put(k[1], d.info.get(k[0]));
            }
        }
        for (Map<String, Object> c : COMPANIES) {
            if (String.valueOf(c.get("comId")).equals(d.info.get("companyId"))) {
                info.put("comName", c.get("comName"));
            }
        }
        WorkApi.Driver w = WorkApi.driver(d.user.uid);
        w.vehicleNo = d.info.getOrDefault("brand", "");
        w.color = d.info.getOrDefault("vehicleColor", "");
        w.vehicleType = d.info.getOrDefault("seats", "");
    }

    /** The photo store: HEAD/GET a bucket or object, PUT an object with keys issued by BAIDU_KEY. */
    private void bos(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/bos/v1/", "");
        String method = ex.getRequestMethod();
        byte[] body = null;
        int status = 200;
        if (!path.equals(BUCKET) && !path.startsWith(BUCKET + "/")) {
            status = 404;
            body = error(ex, "NoSuchBucket", "The specified bucket does not exist.");
        } else if (method.equals("PUT") && !path.equals(BUCKET)) {
            // Only the access key id, the second slash-separated part of the Authorization header,
            // is looked up here, and the key issued under "access" by baidu_key is never stored.
            // Baidu BOS itself also verifies the request's signature and timestamp; this store
            // checks neither.
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String[] parts = auth == null ? new String[0] : auth.split("/");
            String token = parts.length > 1 ? keys.get(parts[1]) : null;
            try {
                s.accounts.user(Collections.singletonMap("token", token));
                byte[] data = read(ex.getRequestBody());
                objects.put(path, data);
                ex.getResponseHeaders().set("ETag", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
            } catch (DacheServer.Reply | java.security.NoSuchAlgorithmException e) {
                status = 403;
                body = error(ex, "AccessDenied", "上传凭证已失效");
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            // A GET of the bucket itself answers 200 with an empty body here, whereas Baidu BOS
            // answers it with a list of the bucket's objects.
            if (!path.equals(BUCKET)) {
                body = objects.get(path);
                status = body == null ? 404 : 200;
                if (body == null) {
                    body = error(ex, "NoSuchKey", "The specified key does not exist.");
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                }
            }
        } else {
            status = 405;
        }
        boolean none = body == null || method.equals("HEAD");
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!none) {
                out.write(body);
            }
        }
    }

    private byte[] error(HttpExchange ex, String code, String message) {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        return DacheServer.GSON.toJson(map("code", code, "message", message, "requestId", UUID.randomUUID().toString()))
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
