// Part of the server replacement (see DacheServer): the My tab and profile, the Revenue tab's figures,
// navigation settings, the app's current version with its apk, and the ads.
package server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.DacheServer.ok;

public class AccountApi {
    private static final List<String> EDITABLE = Arrays.asList("gender", "nation", "maritalStatus", "languageLevel",
            "education", "isFull", "contractOn", "contractOff", "city", "census", "address", "contactAddress",
            "emergencyContact", "emergencyContactPhone", "emergencyContactAddress", "headImg");
    private static final List<String> NUMBERS = Arrays.asList("gender", "maritalStatus", "isFull", "contractOn", "contractOff");
    private static final List<String> NAVI = Arrays.asList("evade_congestion", "no_high_speed", "avoid_charges", "priority_high_speed", "voice_type");
    private static final String[] EDUCATION = {"初中及以下", "高中/中专", "大专", "本科", "硕士及以上"};
    private static final Map<Accounts.User, Map<String, Object>> infos = new ConcurrentHashMap<>();
    private static final Map<Accounts.User, List<long[]>> incomes = new ConcurrentHashMap<>();
    private static final Map<Accounts.User, Map<String, Object>> navis = new ConcurrentHashMap<>();

    /** The driver's profile, keys as USER_CENTER answers them (realName, vehicleNo, comName, headImg, score...). */
    public static Map<String, Object> info(Accounts.User u) {
        return infos.computeIfAbsent(u, k -> new ConcurrentHashMap<>());
    }

    /** Books the income (fen) of an order that finished at the given time; BUSINESS_DATA sums these. */
    public static void addIncome(Accounts.User u, long timeMillis, int fen) {
        incomes.computeIfAbsent(u, k -> new CopyOnWriteArrayList<>()).add(new long[]{timeMillis, fen});
    }

    /** The booked incomes: {finish time ms, fen}. */
    public static List<long[]> incomes(Accounts.User u) {
        return incomes.getOrDefault(u, Collections.emptyList());
    }

    static void register(DacheServer s) {
        s.route("/v1/driver/member/show", p -> {
            Map<String, Object> info = info(s.accounts.user(p));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("head_img", info.get("headImg"));
            d.put("real_name", info.get("realName"));
            d.put("vehicle_no", info.get("vehicleNo"));
            d.put("com_name", info.get("comName"));
            d.put("score", info.getOrDefault("score", 5.0));
            return ok(d);
        });
        s.route("java/driverInfoApi/getDriverInfo", p -> {
            Accounts.User u = s.accounts.user(p);
            Map<String, Object> d = new LinkedHashMap<>(info(u));
            d.put("phone", u.phone);
            d.put("takeType", RegisterApi.takeTypes(u.uid));
            List<Map<String, String>> education = new ArrayList<>();
            for (int i = 0; i < EDUCATION.length; i++) {
                Map<String, String> e = new HashMap<>();
                e.put("name", EDUCATION[i]);
                e.put("num", "" + (i + 1));
                education.add(e);
            }
            d.put("educationList", education);
            return ok(d);
        });
        s.route("java/driverInfoApi/updataDriverInfoById", p -> {
            Map<String, Object> info = info(s.accounts.user(p));
            Map<String, Object> changed = new HashMap<>();
            for (String k : EDITABLE) {
                if (p.containsKey(k)) {
                    changed.put(k, NUMBERS.contains(k) ? number(p.get(k)) : p.get(k));
                }
            }
            info.putAll(changed);
            Map<String, Object> r = ok(null);
            r.put("msg", "保存成功");
            return r;
        });
        s.route("/v1/driver/member/business", p -> {
            List<long[]> list = incomes.getOrDefault(s.accounts.user(p), new ArrayList<>());
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long today = day.getTimeInMillis();
            day.set(Calendar.DAY_OF_MONTH, 1);
            long month = day.getTimeInMillis();
            long todayIncome = 0, todayOrders = 0, monthIncome = 0;
            for (long[] in : list) {
                if (in[0] >= month) {
                    monthIncome += in[1];
                }
                if (in[0] >= today) {
                    todayIncome += in[1];
                    todayOrders++;
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("today_income", todayIncome);
            d.put("today_orders", todayOrders);
            d.put("month_income", monthIncome);
            return ok(d);
        });
        // One address for both: a save sends the settings, a load only the token.
        s.route("/v2/driver/setting/navigation", p -> {
            Map<String, Object> navi = navis.computeIfAbsent(s.accounts.user(p), k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String n : NAVI) {
                    m.put(n, n.equals("voice_type") ? 1 : 0);
                }
                return m;
            });
            if (!p.containsKey("voice_type")) {
                return ok(navi);
            }
            for (String n : NAVI) {
                navi.put(n, number(p.get(n)));
            }
            Map<String, Object> r = ok(navi);
            r.put("msg", "修改导航偏好成功");
            return r;
        });

        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionNumber", "1.0.0");
        version.put("url", "");
        version.put("isForce", "0");
        version.put("content", "");
        s.route("java/system/version", p -> ok(Collections.singletonMap("version", new LinkedHashMap<>(version))));
        // Operator: publishes a version (versionNumber, isForce 0/1, content) and the apk file at path apk.
        s.route("test/version", p -> {
            String number = p.get("versionNumber");
            if (number == null || !number.matches("[0-9.]+")) {
                throw new DacheServer.Reply(400, "versionNumber");
            }
            version.put("versionNumber", number);
            version.put("isForce", "1".equals(p.get("isForce")) ? "1" : "0");
            version.put("content", p.getOrDefault("content", ""));
            if (p.get("apk") != null) {
                byte[] apk = Files.readAllBytes(Paths.get(p.get("apk")));
                String path = "download/driver-" + number + ".apk";
                s.route(path, q -> apk);
                version.put("url", "https://dache.example/" + path);
            }
            return ok(version);
        });

        Map<String, List<Map<String, Object>>> ads = new ConcurrentHashMap<>();
        ads.put("start", new CopyOnWriteArrayList<>());
        ads.put("home", new CopyOnWriteArrayList<>());
        s.route("java/system/ad", p -> ok(ads));
        // Operator: adds an ad: type start (splash) or home (dialog), img, link, endTime (ms).
        s.route("test/ad", p -> {
            List<Map<String, Object>> list = ads.get(p.get("type"));
            if (list == null) {
                throw new DacheServer.Reply(400, "type");
            }
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("img", p.get("img"));
            ad.put("link", p.get("link"));
            ad.put("endTime", number(p.get("endTime")));
            list.add(ad);
            return ok(ads);
        });
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new DacheServer.Reply(400, "参数错误");
        }
    }
}
