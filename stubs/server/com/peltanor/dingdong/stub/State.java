/*
 * Holds the backend's data in memory and offers the lookups and updates that act on it. The
 * constructor parses seed.json from the classpath and takes regions from the file named by the
 * stub.district property when that file exists and parses, otherwise from the seed. Users and
 * coupons take their ids from one synchronized counter, so the first id handed out is 1001.
 * Region, service, meal and user lookups scan in order and give null when nothing matches. Coupon
 * checks compare yyyy-MM-dd strings, so a coupon still counts on its end date.
 */
package com.peltanor.dingdong.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the backend stand-in (see StubServer): users, addresses, orders, coupons,
 * wallet ledgers, VIP cards, SMS codes and uploaded files, seeded from seed.json. Tests may read
 * these fields in-process.
 */
public class State {

    public static class User {
        public String id, nickname = "", avatar = "", mobile = "", mobileFix = "", password = "", openid = "";
        public String alipayPhone = "", invitationCode = "", inviterId;
        public int cityId, gender, userAgent;
        public BigDecimal balance = BigDecimal.ZERO, frozen = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO;
        public boolean campaignSeen;
        public JSONObject agentApplication;
        public List<JSONObject> yearCards = new ArrayList<>();   // MyYearCard objects
        public List<JSONObject> ledger = new ArrayList<>();      // WalletDetailItemInfo, newest first
        public List<JSONObject> invites = new ArrayList<>();     // MyAgentRecordInfo, newest first
    }

    public static class Address {
        public int id, provinceId, cityId, areaId, isDefault, mealId;
        public String userId, name, phone, phoneFix, address, vipEnd;
    }

    public static class Coupon {
        public int id, status = 1;   // 1 usable, 2 used
        public String userId, name, couponType, startDate, endDate;
        public BigDecimal money, fullMoney;
    }

    public static class Order {
        public int id, serviceId, addressId, cityId, status, couponId, workerId;
        public String userId, orderNo, appointmentTime, remark, payType, updateTime;
        public long orderTime;
        public JSONObject address;                       // AddressInfo snapshot
        public List<String> images = new ArrayList<>();  // image URLs
        public BigDecimal advance = BigDecimal.ZERO, material = BigDecimal.ZERO, labor = BigDecimal.ZERO;
        public BigDecimal couponFee = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        public boolean cashPending;
        public String pendingPay;        // wechat / alipay payment prepared, not yet paid
        public int pendingCouponId;
    }

    public static class MealOrder {
        public int id, mealId, addressId, couponId;
        public String userId, payType;
        public BigDecimal fee;
        public boolean paid;
    }

    public final JSONObject seed;
    public final JSONArray regions;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();          // token -> user id
    public final Map<Integer, Address> addresses = new LinkedHashMap<>();
    public final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, MealOrder> mealOrders = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();        // mobile|purpose -> code
    public final Map<String, String> lastSms = new HashMap<>();         // mobile -> latest code
    public final Map<String, Long> verified = new HashMap<>();          // mobile -> time of SMS log-in
    public final Map<String, String> wxTokens = new HashMap<>();        // WeChat access token -> openid
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<Integer, JSONObject> masters = new LinkedHashMap<>();
    private int nextId = 1000;

    public State() {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        File district = new File(System.getProperty("stub.district", "src/main/assets/district.json"));
        JSONArray r = seed.getJSONArray("regions");
        try {
            if (district.isFile()) {
                r = JSON.parseArray(new String(Files.readAllBytes(district.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.out.println("stub: district.json unreadable, using seed regions: " + e);
        }
        regions = r;
        for (Object o : seed.getJSONArray("masters")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            masters.put(m.getIntValue("id"), m);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public synchronized int newId() {
        return ++nextId;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public User userByOpenid(String openid) {
        for (User u : users.values()) {
            if (u.openid.equals(openid)) {
                return u;
            }
        }
        return null;
    }

    public User newUser(String mobile, String areaCode) {
        User u = new User();
        u.id = String.valueOf(newId());
        u.mobile = mobile == null ? "" : mobile;
        u.mobileFix = areaCode == null ? "" : areaCode;
        u.nickname = "user" + u.id;
        Integer city = seed.getJSONObject("area_city").getInteger(u.mobileFix);
        u.cityId = city != null ? city : seed.getJSONObject("area_city").getIntValue("853");
        u.balance = new BigDecimal(seed.getString("new_user_balance"));
        users.put(u.id, u);
        return u;
    }

    public String issueToken(User u) {
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    public String tokenOf(User u) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(u.id)) {
                return e.getKey();
            }
        }
        return issueToken(u);
    }

    public void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id.equals(u.id));
        addresses.values().removeIf(a -> a.userId.equals(u.id));
        coupons.values().removeIf(c -> c.userId.equals(u.id));
    }

    public int doorFee(int cityId) {
        JSONObject fees = seed.getJSONObject("door_fee");
        Integer f = fees.getInteger(String.valueOf(cityId));
        return f != null ? f : fees.getIntValue("default");
    }

    /** Finds a region by id at any level; null when unknown. */
    public JSONObject region(int id) {
        for (Object p : regions) {
            JSONObject pj = (JSONObject) p;
            if (pj.getIntValue("id") == id) {
                return pj;
            }
            JSONArray cities = pj.getJSONArray("city_list");
            for (Object c : cities == null ? new JSONArray() : cities) {
                JSONObject cj = (JSONObject) c;
                if (cj.getIntValue("id") == id) {
                    return cj;
                }
                JSONArray areas = cj.getJSONArray("area_list");
                for (Object a : areas == null ? new JSONArray() : areas) {
                    if (((JSONObject) a).getIntValue("id") == id) {
                        return (JSONObject) a;
                    }
                }
            }
        }
        return null;
    }

    String regionName(int id) {
        JSONObject r = region(id);
        return r == null ? "" : r.getString("name");
    }

    public JSONObject serviceById(int id) {
        for (Object c : seed.getJSONArray("classes")) {
            for (Object s : ((JSONObject) c).getJSONArray("list")) {
                if (((JSONObject) s).getIntValue("id") == id) {
                    return (JSONObject) s;
                }
            }
        }
        return null;
    }

    public JSONObject meal(int id) {
        for (Object m : seed.getJSONArray("meals")) {
            if (((JSONObject) m).getIntValue("id") == id) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    public void ledger(User u, String type, String text, BigDecimal amount) {
        JSONObject l = new JSONObject(true);
        l.put("avatar", u.avatar);
        l.put("data_type_text", text);
        l.put("date_time", now("yyyy-MM-dd HH:mm"));
        l.put("type", type);
        l.put("money", money(amount));
        u.ledger.add(0, l);
    }

    public Coupon grantCoupon(User u, JSONObject tpl) {
        Coupon c = new Coupon();
        c.id = newId();
        c.userId = u.id;
        c.name = tpl.getString("name");
        c.couponType = tpl.getString("coupon_type");
        c.money = new BigDecimal(tpl.getString("money"));
        c.fullMoney = new BigDecimal(tpl.getString("full_money"));
        c.startDate = date(System.currentTimeMillis());
        c.endDate = date(System.currentTimeMillis() + tpl.getIntValue("days") * 86400000L);
        coupons.put(c.id, c);
        return c;
    }

    /** 1 usable, 2 used, 3 expired or below the minimum spend (when an amount is given). */
    public int couponStatus(Coupon c, BigDecimal amount) {
        if (c.status == 2) {
            return 2;
        }
        if (c.endDate.compareTo(date(System.currentTimeMillis())) < 0
                || (amount != null && amount.compareTo(c.fullMoney) < 0)) {
            return 3;
        }
        return 1;
    }

    public List<Coupon> usableCoupons(User u, BigDecimal amount) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.userId.equals(u.id) && couponStatus(c, amount) == 1) {
                list.add(c);
            }
        }
        return list;
    }
}
