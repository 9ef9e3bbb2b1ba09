/*
 * Serves each backend path the app calls from the in-memory State and its seed data rather than
 * from a live service. route() dispatches on the path, me() ties a request to the user named by
 * user_id, and the handlers read and change users, addresses, coupons and orders in place. Orders
 * move between the numeric statuses in statusText through the user's routes and the /stub/master/
 * actions, which act for the master. SMS codes are printed rather than sent, and no handler here
 * checks a WeChat or Alipay payment with those services. payData only builds locally signed
 * request data for their SDKs.
 */
package com.peltanor.dingdong.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltanor.dingdong.stub.State.Address;
import com.peltanor.dingdong.stub.State.Coupon;
import com.peltanor.dingdong.stub.State.MealOrder;
import com.peltanor.dingdong.stub.State.Order;
import com.peltanor.dingdong.stub.State.User;
import com.peltanor.dingdong.stub.StubServer.Err;
import com.peltanor.dingdong.stub.StubServer.Req;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The routes of the backend stand-in (see StubServer): every reply is computed from the request
 * and the State. Paths under /stub/ are the stand-in's own (SMS codes, session expiry, releases,
 * invitations, master side); none of them pays a WeChat or Alipay payment.
 */
class Api {

    private final StubServer server;
    private final State st;
    private final Random random = new Random();

    Api(StubServer server, State st) {
        this.server = server;
        this.st = st;
    }

    Object route(Req r) throws Exception {
        switch (r.path) {
            // ---- log-in and account
            case "/login/tokenLogin": return tokenLogin(r);
            case "/sms/send": return sendSms(r, "login", false);
            case "/user/forgotMobile": return sendSms(r, "forgot", true);
            case "/sms/sendSms": return sendSms(r, "check", false);
            case "/login/userSms": return smsLogin(r);
            case "/login/user": return passwordLogin(r);
            case "/wechat/appUserInfo": return wechatUser(r);
            case "/user/password": return resetPassword(r);
            case "/user/info": return userInfo(me(r), r.token);
            case "/upload/file": return upload(r);
            case "/user/personal/info": return personalInfo(r);
            case "/user/personal/nickname": return nickname(r);
            case "/user/personal/mobile": return changeMobile(r);
            case "/user/personal/password": return changePassword(r);
            case "/user/personal/writeOff": return writeOff(r);
            // ---- addresses and regions
            case "/address/list": return addressList(r);
            case "/address/add": return saveAddress(r, null);
            case "/address/update": return saveAddress(r, myAddress(r, r.getInt("add_id")));
            case "/address/delete": return deleteAddress(r);
            case "/address/default": return defaultAddress(r);
            case "/utils/region": return st.regions;
            case "/utils/openCity": return st.seed.getJSONArray("open_cities");
            // ---- catalogue
            case "/index/info": return indexInfo();
            case "/index/class": return classes();
            case "/class/info": return serviceInfo(r);
            case "/utils/appointment": return appointment();
            case "/utils/patch": return st.seed.getJSONObject("patch");
            case "/index/getprot": return nearbyMasters(r);
            // ---- orders
            case "/order/preOrder": return preOrder(r);
            case "/order/create": return createOrder(r);
            case "/order/list": return orderList(r);
            case "/order/detail": return orderDetail(myOrder(r), null);
            case "/order/map": return masterPosition(r);
            case "/order/cancel": return closeOrder(r);
            case "/order/refund": return refundOrder(r);
            case "/order/cancelConfirm": return cancelConfirm(r);
            case "/order/endServiceConfirm": return endServiceConfirm(r);
            case "/order/rePublish": return rePublish(r);
            case "/order/viewOrder": return viewOrder(r);
            case "/order/placeOrder":
            case "/order/payment": return placeOrder(r);
            case "/order/cashOrder": return cashOrder(r);
            // ---- coupons, wallet, agent, VIP
            case "/coupon/user": return couponList(r);
            case "/coupon/look": return couponLook(r);
            case "/user/income": return income(r);
            case "/user/withdraw": return "POST".equals(r.method) ? withdraw(r) : withdrawPage(r);
            case "/user/agentInfo": return agentInfo(r);
            case "/user/agent": return applyAgent(r);
            case "/meal/info": return mealInfo(r);
            case "/meal/order": return mealOrder(r);
            // ---- the stand-in's own routes
            case "/stub/sms": return stubSms(r);
            case "/stub/expire": return stubExpire(r);
            case "/stub/release": return stubRelease(r);
            case "/stub/invite": return stubInvite(r);
            default:
                if (r.path.startsWith("/stub/master/")) {
                    return master(r, r.path.substring(13));
                }
                throw new Err(404, "unknown path " + r.path);
        }
    }

    // =============================================================== users

    /** The user named by user_id; 202 when unknown, or when the token header is unknown or another user's. */
    private User me(Req r) {
        User u = st.users.get(r.get("user_id", ""));
        if (u == null || (r.token != null && !r.token.isEmpty() && !u.id.equals(st.tokens.get(r.token)))) {
            throw new Err(202, "login expired");
        }
        return u;
    }

    JSONObject userInfo(User u, String token) {
        JSONObject j = new JSONObject(true);
        j.put("id", u.id);
        j.put("city_id", u.cityId);
        JSONObject at = new JSONObject();
        at.put("access_token", token != null && st.tokens.containsKey(token) ? token : st.tokenOf(u));
        j.put("accessToken", at);
        j.put("version", st.seed.getJSONObject("version"));
        j.put("nickname", u.nickname);
        j.put("avatar", u.avatar);
        j.put("gender", u.gender);
        j.put("mobile", u.mobile);
        j.put("mobile_fix", u.mobileFix);
        j.put("wechat_bind", u.openid.isEmpty() ? 0 : 1);
        j.put("service_mobile", st.seed.getString("service_mobile"));
        j.put("door_fee", st.doorFee(u.cityId));
        j.put("money_mop", State.money(u.balance));
        j.put("user_agent", u.userAgent);
        JSONArray cards = new JSONArray();
        for (JSONObject c : u.yearCards) {
            JSONObject y = new JSONObject();
            y.put("is_year_card", c);
            cards.add(y);
        }
        j.put("year_card", cards);
        return j;
    }

    private Object tokenLogin(Req r) {
        String id = st.tokens.get(r.get("access_token", ""));
        if (id == null || !st.users.containsKey(id)) {
            throw new Err(202, "login expired");
        }
        return userInfo(st.users.get(id), r.get("access_token"));
    }

    private Object sendSms(Req r, String purpose, boolean mustExist) {
        String mobile = r.need("mobile");
        if (mustExist && st.userByMobile(mobile) == null) {
            throw new Err(1, "No account uses this mobile number");
        }
        String code = String.format("%04d", random.nextInt(10000));
        st.smsCodes.put(mobile + "|" + purpose, code);
        st.lastSms.put(mobile, code);
        // The code goes to standard output and to lastSms, from which /stub/sms returns it,
        // instead of being delivered to the phone.
        System.out.println("stub SMS to +" + r.get("area_code", "") + " " + mobile + " (" + purpose + "): " + code);
        return null;
    }

    /** Consumes a matching code sent to the mobile for one of the purposes, or refuses. */
    private void checkCode(String mobile, String code, String... purposes) {
        for (String p : purposes) {
            if (code != null && code.equals(st.smsCodes.get(mobile + "|" + p))) {
                st.smsCodes.remove(mobile + "|" + p);
                return;
            }
        }
        throw new Err(1, "Wrong verification code");
    }

    private Object smsLogin(Req r) {
        String mobile = r.need("mobile");
        checkCode(mobile, r.get("code"), "login", "forgot", "check");
        User u = st.userByMobile(mobile);
        if (u == null) {
            u = st.newUser(mobile, r.get("area_code", ""));
        }
        st.verified.put(mobile, System.currentTimeMillis());
        return userInfo(u, st.issueToken(u));
    }

    private Object passwordLogin(Req r) {
        User u = st.userByMobile(r.need("username"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.get("password"))) {
            throw new Err(1, "Wrong mobile number or password");
        }
        return userInfo(u, st.issueToken(u));
    }

    /**
     * Imitates WeChat's OAuth exchange of a code for a token, including the errcode 40029 reply
     * for an empty or "null" code. Other codes are handled unlike WeChat, which lets a code be
     * redeemed only once: here any other code is accepted any number of times. Because the openid
     * is derived from the code's MD5, the same code always maps to the same openid. Each call
     * registers a new token in st.wxTokens, which wechatUser later checks.
     */
    JSONObject wxToken(Req r) throws Exception {
        JSONObject j = new JSONObject(true);
        String code = r.get("code", "");
        if (code.isEmpty() || "null".equals(code)) {
            j.put("errcode", 40029);
            j.put("errmsg", "invalid code");
            return j;
        }
        String openid = "o" + md5(code).substring(0, 27);
        String token = md5(code + System.nanoTime());
        synchronized (st) {
            st.wxTokens.put(token, openid);
        }
        j.put("access_token", token);
        j.put("expires_in", 7200);
        j.put("refresh_token", md5(token));
        j.put("openid", openid);
        j.put("scope", "snsapi_userinfo");
        return j;
    }

    private Object wechatUser(Req r) {
        String openid = r.need("openid");
        if (!openid.equals(st.wxTokens.get(r.get("accessToken", "")))) {
            throw new Err(1, "WeChat authorization failed");
        }
        User other = st.userByOpenid(openid);
        if (r.get("user_id") != null) {
            User u = me(r);
            if (other != null && other != u) {
                throw new Err(1, "This WeChat account is bound to another user");
            }
            u.openid = openid;
            return null;
        }
        if (other == null) {
            other = st.newUser(null, null);
            other.openid = openid;
            other.nickname = "wx_" + openid.substring(openid.length() - 6);
        }
        return userInfo(other, st.issueToken(other));
    }

    private Object resetPassword(Req r) {
        String mobile = r.need("mobile");
        Long at = st.verified.get(mobile);
        User u = st.userByMobile(mobile);
        if (at == null || u == null || System.currentTimeMillis() - at > 10 * 60000) {
            throw new Err(1, "Please verify your mobile number first");
        }
        String p = r.need("password");
        if (!p.equals(r.get("confirm_password"))) {
            throw new Err(1, "The two passwords differ");
        }
        u.password = p;
        st.verified.remove(mobile);
        return null;
    }

    private Object upload(Req r) {
        byte[] b = r.files.get("file");
        if (b == null || b.length == 0) {
            throw new Err(1, "No file");
        }
        JSONObject j = new JSONObject();
        j.put("url", storeFile(r.fileNames.get("file"), b));
        return j;
    }

    private String storeFile(String name, byte[] bytes) {
        String n = st.newId() + "_" + (name == null ? "file.jpg" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        st.files.put(n, bytes);
        return server.url() + "/stub/files/" + n;
    }

    private Object personalInfo(Req r) {
        User u = me(r);
        if (r.get("avatar") != null) {
            u.avatar = r.get("avatar");
        }
        if (r.get("gender") != null) {
            u.gender = r.getInt("gender");
        }
        return null;
    }

    private Object nickname(Req r) {
        me(r).nickname = r.need("nickname");
        return null;
    }

    private Object changeMobile(Req r) {
        User u = me(r);
        String mobile = r.need("mobile");
        checkCode(mobile, r.get("code"), "check");
        User other = st.userByMobile(mobile);
        if (other != null && other != u) {
            throw new Err(1, "This mobile number is used by another account");
        }
        u.mobile = mobile;
        u.mobileFix = r.get("area_code", u.mobileFix);
        return userInfo(u, r.token);
    }

    private Object changePassword(Req r) {
        User u = me(r);
        String p = r.need("password");
        if (!p.equals(r.get("confirm_password"))) {
            throw new Err(1, "The two passwords differ");
        }
        u.password = p;
        return null;
    }

    private Object writeOff(Req r) {
        User u = me(r);
        String mobile = r.need("mobile");
        if (!mobile.equals(u.mobile)) {
            throw new Err(1, "This is not your mobile number");
        }
        checkCode(mobile, r.get("code"), "check");
        st.deleteUser(u);
        return null;
    }

    // =============================================================== addresses

    JSONObject addressJson(Address a) {
        JSONObject j = new JSONObject(true);
        boolean vip = a.vipEnd != null && a.vipEnd.compareTo(State.date(System.currentTimeMillis())) >= 0;
        j.put("id", a.id);
        j.put("address_id", a.id);
        j.put("user_id", Integer.parseInt(a.userId));
        j.put("name", a.name);
        j.put("phone", a.phone);
        j.put("phone_fix", a.phoneFix);
        j.put("province_id", a.provinceId);
        j.put("city_id", a.cityId);
        j.put("area_id", a.areaId);
        j.put("province_name", st.regionName(a.provinceId));
        j.put("city_name", st.regionName(a.cityId));
        j.put("area_name", a.areaId == 0 ? "" : st.regionName(a.areaId));
        j.put("address", a.address);
        j.put("is_default", a.isDefault);
        j.put("door_fee", vip ? 0 : st.doorFee(a.cityId));
        j.put("is_meal_vip", vip ? 1 : 0);
        j.put("end_limit_date", vip ? a.vipEnd : "");
        return j;
    }

    private List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<>();
        for (Address a : st.addresses.values()) {
            if (a.userId.equals(u.id)) {
                list.add(a.isDefault == 1 ? 0 : list.size(), a);
            }
        }
        return list;
    }

    private Address myAddress(Req r, int id) {
        User u = me(r);
        Address a = st.addresses.get(id);
        if (a == null || !a.userId.equals(u.id)) {
            throw new Err(1, "Address not found");
        }
        return a;
    }

    private Object addressList(Req r) {
        JSONArray arr = new JSONArray();
        for (Address a : addressesOf(me(r))) {
            arr.add(addressJson(a));
        }
        return arr;
    }

    private Object saveAddress(Req r, Address a) {
        User u = me(r);
        if (st.region(r.getInt("city_id")) == null) {
            throw new Err(1, "Please choose a region");
        }
        boolean first = addressesOf(u).isEmpty();
        if (a == null) {
            a = new Address();
            a.id = st.newId();
            a.userId = u.id;
        }
        a.name = r.need("name");
        a.phone = r.need("phone");
        a.phoneFix = r.get("phone_fix", "");
        a.address = r.need("address");
        a.provinceId = r.getInt("province_id");
        a.cityId = r.getInt("city_id");
        a.areaId = r.getInt("area_id");
        st.addresses.put(a.id, a);
        if (first || r.getInt("is_default") == 1) {
            makeDefault(a);
        } else {
            a.isDefault = 0;
        }
        return null;
    }

    private void makeDefault(Address a) {
        for (Address o : st.addresses.values()) {
            if (o.userId.equals(a.userId)) {
                o.isDefault = o == a ? 1 : 0;
            }
        }
    }

    private Object deleteAddress(Req r) {
        Address a = myAddress(r, r.getInt("add_id"));
        st.addresses.remove(a.id);
        List<Address> rest = addressesOf(st.users.get(a.userId));
        if (a.isDefault == 1 && !rest.isEmpty()) {
            makeDefault(rest.get(0));
        }
        return null;
    }

    private Object defaultAddress(Req r) {
        makeDefault(myAddress(r, r.getInt("add_id")));
        return null;
    }

    // =============================================================== catalogue

    private Object indexInfo() {
        JSONObject j = new JSONObject(true);
        j.put("banner", st.seed.getJSONArray("banner"));
        JSONArray classList = new JSONArray();
        JSONArray recommend = new JSONArray();
        for (Object o : st.seed.getJSONArray("classes")) {
            JSONObject c = (JSONObject) o;
            JSONObject ic = new JSONObject(true);
            ic.put("id", c.get("id"));
            ic.put("class_name", c.get("class_name"));
            ic.put("home_image_url", c.get("home_image_url"));
            classList.add(ic);
            for (Object s : c.getJSONArray("list")) {
                JSONObject sj = (JSONObject) s;
                if (sj.getBooleanValue("hot")) {
                    JSONObject rc = new JSONObject(true);
                    rc.put("id", sj.get("id"));
                    rc.put("service_name", sj.get("service_name"));
                    rc.put("image_url", sj.get("image_url"));
                    rc.put("price", lowestPrice(sj));
                    rc.put("symbol", st.seed.getString("symbol"));
                    recommend.add(rc);
                }
            }
        }
        j.put("class_list", classList);
        j.put("recommend", recommend);
        j.put("article", st.seed.getJSONArray("article"));
        return j;
    }

    private String lowestPrice(JSONObject service) {
        BigDecimal min = null;
        for (Object p : service.getJSONArray("price_list")) {
            BigDecimal v = new BigDecimal(((JSONObject) p).getString("unit_price"));
            min = min == null || v.compareTo(min) < 0 ? v : min;
        }
        return min == null ? "0" : min.toPlainString();
    }

    private Object classes() {
        JSONArray arr = new JSONArray();
        for (Object o : st.seed.getJSONArray("classes")) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            JSONArray subs = new JSONArray();
            for (Object s : c.getJSONArray("list")) {
                JSONObject sj = (JSONObject) s;
                JSONObject sub = new JSONObject(true);
                sub.put("id", sj.get("id"));
                sub.put("service_name", sj.get("service_name"));
                sub.put("image_url", sj.get("image_url"));
                subs.add(sub);
            }
            c.put("list", subs);
            arr.add(c);
        }
        return arr;
    }

    private Object serviceInfo(Req r) {
        JSONObject s = st.serviceById(r.getInt("service_id"));
        if (s == null) {
            throw new Err(1, "Service not found");
        }
        return s;
    }

    private Object appointment() {
        JSONObject j = new JSONObject(true);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            dates.add(State.date(System.currentTimeMillis() + i * 86400000L));
        }
        List<String> hours = new ArrayList<>();
        for (int h = 8; h <= 20; h++) {
            hours.add(String.format("%02d", h));
        }
        j.put("date", dates);
        j.put("hours", hours);
        j.put("minute", Arrays.asList("00", "30"));
        return j;
    }

    private Object nearbyMasters(Req r) {
        me(r);
        double lat = Double.parseDouble(r.need("lat"));
        double lon = Double.parseDouble(r.need("lon"));
        List<double[]> found = new ArrayList<>();
        for (JSONObject m : st.masters.values()) {
            double d = km(lat, lon, m.getDoubleValue("lat"), m.getDoubleValue("lon"));
            if (d <= st.seed.getDoubleValue("nearby_km")) {
                found.add(new double[]{d, m.getIntValue("id")});
            }
        }
        found.sort((a, b) -> Double.compare(a[0], b[0]));
        JSONArray arr = new JSONArray();
        for (double[] f : found) {
            JSONObject m = st.masters.get((int) f[1]);
            JSONObject j = new JSONObject(true);
            j.put("id", m.get("id"));
            j.put("lat", m.getString("lat"));
            j.put("lon", m.getString("lon"));
            j.put("avatar", m.get("avatar"));
            j.put("distance", String.format("%.2f", f[0]));
            arr.add(j);
        }
        return arr;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // =============================================================== coupons

    JSONObject couponJson(Coupon c, BigDecimal amount) {
        JSONObject j = new JSONObject(true);
        j.put("id", c.id);
        j.put("name", c.name);
        j.put("money", State.money(c.money));
        j.put("full_money", State.money(c.fullMoney));
        j.put("symbol", st.seed.getString("symbol"));
        j.put("start_date", c.startDate);
        j.put("end_date", c.endDate);
        j.put("coupon_type", c.couponType);
        j.put("coupon_status", st.couponStatus(c, amount));
        return j;
    }

    private JSONArray couponArray(List<Coupon> list, BigDecimal amount) {
        JSONArray arr = new JSONArray();
        for (Coupon c : list) {
            arr.add(couponJson(c, amount));
        }
        return arr;
    }

    private Object couponList(Req r) {
        User u = me(r);
        BigDecimal amount = r.get("money") == null ? null : decimal(r.get("money"));
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : st.coupons.values()) {
            if (c.userId.equals(u.id)) {
                list.add(0, c);
            }
        }
        return couponArray(list, amount);
    }

    private Object couponLook(Req r) {
        User u = me(r);
        JSONObject campaign = st.seed.getJSONObject("campaign");
        if (campaign == null || u.campaignSeen) {
            return null;
        }
        u.campaignSeen = true;
        for (Object t : campaign.getJSONArray("coupons")) {
            st.grantCoupon(u, (JSONObject) t);
        }
        JSONObject j = new JSONObject();
        j.put("images", campaign.getString("images"));
        return j;
    }

    /** A coupon of the user usable for the amount, or an error; null for id 0. */
    private Coupon takeCoupon(User u, int id, BigDecimal amount) {
        if (id <= 0) {
            return null;
        }
        Coupon c = st.coupons.get(id);
        if (c == null || !c.userId.equals(u.id) || st.couponStatus(c, amount) != 1) {
            throw new Err(1, "This coupon cannot be used");
        }
        return c;
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            throw new Err(1, "Invalid amount");
        }
    }

    // =============================================================== orders

    private static final int[][] FILTERS = {
            {}, {10, 70, 80}, {60, 100}, {}, {20, 25, 30, 40, 50, 60, 85, 95, 100}, {90, 110, 120, 200}};

    static String statusText(int s) {
        switch (s) {
            case 10: return "Pending payment";
            case 20: return "Waiting for a master";
            case 25: return "To re-publish";
            case 30: return "Master assigned";
            case 40: return "Master on the way";
            case 50: return "Being repaired";
            case 60: return "To confirm";
            case 70: return "Extra fees to pay";
            case 80: return "Payment to confirm";
            case 85: return "Second repair";
            case 90: return "Finished";
            case 100: return "Cancelled by master";
            case 120: return "Refunded";
            case 200: return "Closed";
            default: return "Status " + s;
        }
    }

    private static BigDecimal total(Order o) {
        return o.advance.add(o.material).add(o.labor);
    }

    /** What the user still owes, with an extra coupon fee when given. */
    private static BigDecimal due(Order o, BigDecimal couponFee) {
        BigDecimal d = total(o).subtract(couponFee).subtract(o.paid);
        return d.signum() < 0 ? BigDecimal.ZERO : d;
    }

    private Order myOrder(Req r) {
        User u = me(r);
        Order o = st.orders.get(r.getInt("order_id"));
        if (o == null || !o.userId.equals(u.id)) {
            throw new Err(1, "Order not found");
        }
        return o;
    }

    private void setStatus(Order o, int status) {
        o.status = status;
        o.updateTime = State.now("yyyy-MM-dd HH:mm");
    }

    private Object preOrder(Req r) {
        User u = me(r);
        Address a = st.addresses.get(r.getInt("address_id"));
        if (a == null || !a.userId.equals(u.id)) {
            List<Address> list = addressesOf(u);
            a = list.isEmpty() ? null : list.get(0);
        }
        JSONObject addr = a == null ? null : addressJson(a);
        BigDecimal amount = addr != null ? new BigDecimal(addr.getIntValue("door_fee")) : decimal(r.get("advance", "0"));
        JSONObject j = new JSONObject(true);
        j.put("address_list", addr);
        j.put("coupon_list", couponArray(st.usableCoupons(u, amount), amount));
        j.put("money", State.money(u.balance));
        j.put("money_symbol", st.seed.getString("symbol"));
        j.put("symbol", st.seed.getString("symbol"));
        return j;
    }

    private Object createOrder(Req r) {
        User u = me(r);
        JSONObject service = st.serviceById(r.getInt("service_id"));
        if (service == null) {
            throw new Err(1, "Service not found");
        }
        Address a = myAddress(r, r.getInt("address_id"));
        JSONObject addr = addressJson(a);
        String payType = r.need("pay_type");
        String time = r.need("appointment_time");
        Order o = new Order();
        o.userId = u.id;
        o.serviceId = service.getIntValue("id");
        o.addressId = a.id;
        o.address = addr;
        o.cityId = a.cityId;
        o.appointmentTime = time;
        o.remark = r.get("remark", "");
        o.payType = payType;
        if ("writeoff".equals(payType)) {
            if (addr.getIntValue("is_meal_vip") != 1) {
                throw new Err(1, "This address has no VIP card");
            }
        } else {
            o.advance = new BigDecimal(addr.getIntValue("door_fee"));
        }
        Coupon c = takeCoupon(u, r.getInt("coupon_id"), o.advance);
        BigDecimal couponFee = c == null ? BigDecimal.ZERO : c.money.min(o.advance);
        BigDecimal due = due(o, couponFee);
        Object reply = null;
        switch (payType) {
            case "balance":
                charge(u, due, "Order payment");
                o.paid = due;
                o.status = 20;
                break;
            case "cash":
                o.cashPending = due.signum() > 0;
                o.status = 20;
                break;
            case "writeoff":
                o.status = 20;
                break;
            case "wechat":
            case "alipay":
                o.status = due.signum() > 0 ? 10 : 20;
                break;
            default:
                throw new Err(1, "Unknown payment type");
        }
        o.id = st.newId();
        o.orderNo = "DD" + State.now("yyyyMMddHHmmss") + o.id;
        o.orderTime = System.currentTimeMillis() / 1000;
        setStatus(o, o.status);
        if (c != null) {
            c.status = 2;
            o.couponId = c.id;
            o.couponFee = couponFee;
        }
        List<String> keys = new ArrayList<>(r.files.keySet());
        Collections.sort(keys);
        for (String k : keys) {
            if (k.startsWith("images")) {
                o.images.add(storeFile(r.fileNames.get(k), r.files.get(k)));
            }
        }
        st.orders.put(o.id, o);
        if (o.status == 10) {
            o.pendingPay = payType;
            reply = payData(payType, o.orderNo, due, service.getString("service_name"));
        }
        return reply;
    }

    private void charge(User u, BigDecimal amount, String text) {
        if (u.balance.compareTo(amount) < 0) {
            throw new Err(1, "Insufficient balance");
        }
        if (amount.signum() > 0) {
            u.balance = u.balance.subtract(amount);
            st.ledger(u, "out", text, amount);
        }
    }

    private void refund(Order o) {
        User u = st.users.get(o.userId);
        if (u != null && o.paid.signum() > 0) {
            u.balance = u.balance.add(o.paid);
            st.ledger(u, "inc", "Order refund", o.paid);
        }
        o.paid = BigDecimal.ZERO;
        o.cashPending = false;
        o.pendingPay = null;
        Coupon c = st.coupons.get(o.couponId);
        if (c != null) {
            c.status = 1;
        }
    }

    /** Payment data handed to the SDKs: WeChat's PayReq fields, or Alipay's order string as {url}. */
    private Object payData(String payType, String outTradeNo, BigDecimal amount, String subject) {
        JSONObject j = new JSONObject(true);
        if ("alipay".equals(payType)) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", outTradeNo);
            biz.put("total_amount", State.money(amount));
            biz.put("subject", subject);
            // A real Alipay app order string is signed with the merchant's RSA key and carries
            // further fields such as charset and sign_type. This one holds only app_id, method and
            // biz_content, and is signed with a plain MD5 of itself. The PayTask in this program
            // ignores the string anyway and answers unpaid.
            String order = "app_id=stub&method=alipay.trade.app.pay&biz_content=" + biz.toJSONString();
            j.put("url", order + "&sign=" + md5(order));
            return j;
        }
        // WeChat app payment needs a prepayid issued by WeChat's unified-order API, and a sign
        // computed over the fields with the merchant's API key. Here the prepayid is "wx" plus the
        // order number, and the uppercase MD5 below covers the fields without any key.
        j.put("appid", "wxstub");
        j.put("partnerid", "1900000109");
        j.put("prepayid", "wx" + outTradeNo);
        j.put("noncestr", md5(outTradeNo + System.nanoTime()).substring(0, 16));
        j.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        j.put("package", "Sign=WXPay");
        j.put("sign", md5("appid=wxstub&noncestr=" + j.getString("noncestr") + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + j.getString("prepayid") + "&timestamp=" + j.getString("timestamp")).toUpperCase());
        return j;
    }

    JSONObject orderListItem(Order o) {
        JSONObject service = st.serviceById(o.serviceId);
        JSONObject j = new JSONObject(true);
        j.put("id", o.id);
        j.put("order_status", o.status);
        j.put("order_status_text", statusText(o.status));
        j.put("service_name", service.getString("service_name"));
        j.put("service_image", service.getString("image_url"));
        j.put("appointment_time", o.appointmentTime);
        j.put("order_no", o.orderNo);
        j.put("symbol", st.seed.getString("symbol"));
        j.put("total_fee", State.money(total(o)));
        j.put("service_id", o.serviceId);
        j.put("order_city_id", o.cityId);
        j.put("service_mobile", st.seed.getString("service_mobile"));
        return j;
    }

    private Object orderList(Req r) {
        User u = me(r);
        int filter = r.getInt("order_status");
        int[] statuses = filter > 0 && filter < FILTERS.length ? FILTERS[filter] : new int[0];
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (o.userId.equals(u.id) && (filter == 0 || Arrays.stream(statuses).anyMatch(s -> s == o.status))) {
                list.add(0, o);
            }
        }
        int limit = Math.max(1, r.getInt("limit") == 0 ? 10 : r.getInt("limit"));
        int page = Math.max(1, r.getInt("page"));
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            arr.add(orderListItem(list.get(i)));
        }
        return arr;
    }

    /** OrderDetailInfo; couponPreview shows an extra coupon on the payment sheet. */
    JSONObject orderDetail(Order o, Coupon couponPreview) {
        JSONObject service = st.serviceById(o.serviceId);
        JSONObject master = st.masters.get(o.workerId);
        BigDecimal couponFee = o.couponFee.add(couponPreview == null ? BigDecimal.ZERO : couponPreview.money);
        String symbol = st.seed.getString("symbol");
        User u = st.users.get(o.userId);
        JSONObject j = new JSONObject(true);
        j.put("order_status", o.status);
        j.put("order_status_text", statusText(o.status));
        j.put("order_status_describe", statusText(o.status) + (master == null ? "" : " - " + master.getString("name")));
        j.put("order_update_time", o.updateTime);
        j.put("appointment_time", o.appointmentTime);
        j.put("service_mobile", st.seed.getString("service_mobile"));
        j.put("symbol", symbol);
        j.put("is_appointment_cost", o.paid.add(o.couponFee).compareTo(o.advance) >= 0 ? 1 : 0);
        j.put("addressInfo", o.address);
        JSONObject repair = new JSONObject(true);
        repair.put("masterWorker", master == null ? "" : master.getString("name") + "-" + master.getString("phone"));
        repair.put("service_name", service.getString("service_name"));
        repair.put("order_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(o.orderTime * 1000)));
        repair.put("order_no", o.orderNo);
        repair.put("order_remark", o.remark);
        JSONArray images = new JSONArray();
        for (String url : o.images) {
            JSONObject p = new JSONObject();
            p.put("image_url", url);
            images.add(p);
        }
        repair.put("order_images", images);
        j.put("repairInfo", repair);
        JSONObject cost = new JSONObject(true);
        cost.put("appointment_cost", State.money(o.advance));
        cost.put("material_cost", State.money(o.material));
        cost.put("labor_cost", State.money(o.labor));
        cost.put("total_fee", State.money(total(o)));
        cost.put("coupon_fee", State.money(couponFee));
        cost.put("paid_fee", State.money(due(o, couponFee)));
        cost.put("type_differences", "");
        cost.put("price_differences", "0.00");
        j.put("cost_detail", cost);
        j.put("coupon_fee", State.money(couponFee));
        j.put("money", u == null ? "0.00" : State.money(u.balance));
        j.put("money_symbol", symbol);
        BigDecimal owed = due(o, o.couponFee);
        j.put("coupon_list", u == null || o.couponId > 0 ? new JSONArray() : couponArray(st.usableCoupons(u, owed), owed));
        j.put("order_time", (int) o.orderTime);
        return j;
    }

    private Object masterPosition(Req r) {
        JSONObject m = st.masters.get(myOrder(r).workerId);
        if (m == null) {
            throw new Err(1, "No master yet");
        }
        JSONObject w = new JSONObject(true);
        w.put("lat", m.getString("lat"));
        w.put("lon", m.getString("lon"));
        w.put("avatar", m.getString("avatar"));
        JSONObject j = new JSONObject();
        j.put("worker", w);
        return j;
    }

    private Order orderIn(Req r, String what, int... statuses) {
        Order o = myOrder(r);
        for (int s : statuses) {
            if (o.status == s) {
                return o;
            }
        }
        throw new Err(1, "This order cannot be " + what + " now");
    }

    private Object closeOrder(Req r) {
        Order o = orderIn(r, "closed", 10);
        refund(o);
        setStatus(o, 200);
        return null;
    }

    private Object refundOrder(Req r) {
        Order o = orderIn(r, "cancelled", 20, 25, 30);
        refund(o);
        setStatus(o, 120);
        return null;
    }

    private Object cancelConfirm(Req r) {
        Order o = orderIn(r, "closed", 100);
        refund(o);
        setStatus(o, 200);
        return null;
    }

    private Object endServiceConfirm(Req r) {
        Order o = orderIn(r, "confirmed", 60);
        setStatus(o, 90);
        User u = st.users.get(o.userId);
        User agent = u == null || u.inviterId == null ? null : st.users.get(u.inviterId);
        if (agent != null) {
            BigDecimal fee = total(o).multiply(new BigDecimal(st.seed.getString("agent_commission")));
            agent.balance = agent.balance.add(fee);
            st.ledger(agent, "inc", "Invitation commission", fee);
            agent.invites.add(0, invite("inc", fee));
        }
        return null;
    }

    private static JSONObject invite(String type, BigDecimal money) {
        JSONObject j = new JSONObject(true);
        j.put("create_at", System.currentTimeMillis() / 1000);
        j.put("type", type);
        j.put("money", State.money(money));
        return j;
    }

    private Object rePublish(Req r) {
        Order o = orderIn(r, "re-published", 25);
        Address a = myAddress(r, r.getInt("address_id"));
        o.addressId = a.id;
        o.address = addressJson(a);
        o.appointmentTime = r.need("appointment_time");
        o.remark = r.get("remark", "");
        List<String> keys = new ArrayList<>(r.files.keySet());
        Collections.sort(keys);
        List<String> images = new ArrayList<>();
        for (String k : keys) {
            if (k.startsWith("images")) {
                images.add(storeFile(r.fileNames.get(k), r.files.get(k)));
            }
        }
        if (!images.isEmpty()) {
            o.images = images;
        }
        setStatus(o, 20);
        return null;
    }

    private Object viewOrder(Req r) {
        Order o = myOrder(r);
        Coupon c = o.couponId > 0 ? null : takeCoupon(st.users.get(o.userId), r.getInt("coupon_id"), due(o, o.couponFee));
        return orderDetail(o, c);
    }

    private Object placeOrder(Req r) {
        Order o = orderIn(r, "paid", 10, 70, 80);
        User u = st.users.get(o.userId);
        String payType = r.need("pay_type");
        Coupon c = o.couponId > 0 ? null : takeCoupon(u, r.getInt("coupon_id"), due(o, o.couponFee));
        BigDecimal due = due(o, o.couponFee.add(c == null ? BigDecimal.ZERO : c.money));
        if ("balance".equals(payType)) {
            charge(u, due, "Order payment");
        } else if (!"wechat".equals(payType) && !"alipay".equals(payType)) {
            throw new Err(1, "Unknown payment type");
        }
        if (c != null) {
            c.status = 2;
            o.couponId = c.id;
            o.couponFee = o.couponFee.add(c.money);
        }
        if ("balance".equals(payType)) {
            paid(o, due);
            return null;
        }
        // For WeChat or Alipay the order keeps its status and only records pendingPay. Within this
        // class paid() runs only for a balance payment here and for the master's collect action,
        // so an SDK payment by itself does not move the order on.
        o.pendingPay = payType;
        return payData(payType, o.orderNo + "_" + o.status, due, st.serviceById(o.serviceId).getString("service_name"));
    }

    /** A payment of the amount arrived: 10 → 20, 70 → 80, and the user hears collectMoney. */
    private void paid(Order o, BigDecimal amount) {
        o.paid = o.paid.add(amount);
        o.pendingPay = null;
        o.cashPending = false;
        setStatus(o, o.status == 10 ? 20 : o.status == 70 ? 80 : o.status);
        server.push("collectMoney", o);
    }

    private Object cashOrder(Req r) {
        Order o = orderIn(r, "paid in cash", 10, 70);
        o.cashPending = due(o, o.couponFee).signum() > 0;
        o.pendingPay = null;
        setStatus(o, o.status == 10 ? 20 : 80);
        return null;
    }

    // =============================================================== wallet and agent

    private Object income(Req r) {
        User u = me(r);
        int limit = Math.max(1, r.getInt("limit") == 0 ? 10 : r.getInt("limit"));
        int page = Math.max(1, r.getInt("page"));
        JSONObject j = new JSONObject(true);
        JSONArray list = new JSONArray();
        BigDecimal month = BigDecimal.ZERO;
        String thisMonth = State.now("yyyy-MM");
        for (int i = 0; i < u.ledger.size(); i++) {
            JSONObject l = u.ledger.get(i);
            if (i >= (page - 1) * limit && i < page * limit) {
                list.add(l);
            }
            if ("inc".equals(l.getString("type")) && l.getString("date_time").startsWith(thisMonth)) {
                month = month.add(new BigDecimal(l.getString("money")));
            }
        }
        j.put("list", list);
        j.put("month_income", State.money(month));
        j.put("symbol", st.seed.getString("symbol"));
        return j;
    }

    private Object withdrawPage(Req r) {
        User u = me(r);
        JSONObject j = new JSONObject(true);
        j.put("money", State.money(u.balance.add(u.frozen)));
        j.put("usable_cash_amount", State.money(u.balance));
        j.put("rate", st.seed.getString("withdraw_rate"));
        j.put("alipay_phone", u.alipayPhone);
        j.put("wechat_openid", u.openid);
        return j;
    }

    private Object withdraw(Req r) {
        User u = me(r);
        BigDecimal amount = decimal(r.need("cash_amount"));
        if (amount.signum() <= 0 || amount.compareTo(u.balance) > 0) {
            throw new Err(1, "The amount exceeds what can be withdrawn");
        }
        String type = r.need("withdraw_type");
        if ("alipay".equals(type)) {
            u.alipayPhone = r.need("withdraw_account");
        } else if (!"wechat".equals(type) || u.openid.isEmpty()) {
            throw new Err(1, "Please bind WeChat first");
        }
        u.balance = u.balance.subtract(amount);
        u.frozen = u.frozen.add(amount);
        u.withdrawn = u.withdrawn.add(amount);
        st.ledger(u, "out", "Withdrawal (" + type + ")", amount);
        return null;
    }

    private Object agentInfo(Req r) {
        User u = me(r);
        if (u.userAgent == 0) {
            throw new Err(1, "Not an agent");
        }
        int limit = Math.max(1, r.getInt("limit") == 0 ? 10 : r.getInt("limit"));
        int page = Math.max(0, r.getInt("page"));
        JSONObject j = new JSONObject(true);
        j.put("invitation_code", u.invitationCode);
        j.put("account_balance", State.money(u.balance.add(u.frozen)));
        j.put("withdraw_balance", State.money(u.withdrawn));
        j.put("frozen_balance", State.money(u.frozen));
        int count = 0;
        for (User o : st.users.values()) {
            count += u.id.equals(o.inviterId) ? 1 : 0;
        }
        j.put("invite_count", count);
        j.put("invite_list", new ArrayList<>(u.invites.subList(Math.min(u.invites.size(), page * limit),
                Math.min(u.invites.size(), (page + 1) * limit))));
        j.put("share_url", server.url() + "/view/invite?code=" + u.invitationCode);
        j.put("share_image_url", "/static/share.png");
        j.put("symbol", st.seed.getString("symbol"));
        return j;
    }

    private Object applyAgent(Req r) {
        User u = me(r);
        if (u.userAgent != 0) {
            throw new Err(1, "Already an agent");
        }
        JSONObject application = new JSONObject(true);
        for (String k : new String[]{"real_name", "phone_fix", "phone", "province_id", "city_id", "area_id"}) {
            application.put(k, r.get(k, ""));
        }
        r.need("real_name");
        r.need("phone");
        u.agentApplication = application;
        u.userAgent = 1;
        u.invitationCode = "INV" + u.id;
        return null;
    }

    // =============================================================== VIP cards

    private Object mealInfo(Req r) {
        User u = me(r);
        JSONArray arr = new JSONArray();
        for (Object o : st.seed.getJSONArray("meals")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            JSONObject item = (JSONObject) m.getJSONObject("item_details").clone();
            item.put("door_fee", st.doorFee(u.cityId));
            m.put("item_details", item);
            JSONArray covered = new JSONArray();
            for (Address a : addressesOf(u)) {
                JSONObject aj = addressJson(a);
                if (a.mealId == m.getIntValue("id") && aj.getIntValue("is_meal_vip") == 1) {
                    covered.add(aj);
                }
            }
            m.put("address_list", covered);
            arr.add(m);
        }
        return arr;
    }

    private Object mealOrder(Req r) {
        User u = me(r);
        JSONObject meal = st.meal(r.getInt("meal_id"));
        if (meal == null) {
            throw new Err(1, "Card not found");
        }
        Address a = myAddress(r, r.getInt("address_id"));
        if (addressJson(a).getIntValue("is_meal_vip") == 1) {
            throw new Err(1, "This address already has a card");
        }
        String payType = r.need("pay_type");
        if (!"wechat".equals(payType) && !"alipay".equals(payType)) {
            throw new Err(1, "Unknown payment type");
        }
        BigDecimal price = new BigDecimal(meal.getString("price"));
        Coupon c = takeCoupon(u, r.getInt("coupon_id"), price);
        MealOrder m = new MealOrder();
        m.id = st.newId();
        m.userId = u.id;
        m.mealId = meal.getIntValue("id");
        m.addressId = a.id;
        m.payType = payType;
        m.couponId = c == null ? 0 : c.id;
        m.fee = c == null ? price : price.subtract(c.money).max(BigDecimal.ZERO);
        st.mealOrders.put(m.id, m);
        JSONObject pay = (JSONObject) payData(payType, "VIP" + m.id, m.fee, meal.getString("name"));
        pay.put("order_id", m.id);
        return pay;
    }

    // =============================================================== the stand-in's own routes

    private Object stubSms(Req r) {
        String code = st.lastSms.get(r.need("mobile"));
        if (code == null) {
            throw new Err(1, "No code sent to this mobile");
        }
        return code;
    }

    /** Test hook: the maker publishes an app version (version_number, update_content, update_uri, forced_update) or a patch (patch_version, patch_url). */
    private Object stubRelease(Req r) {
        for (String k : new String[]{"version_number", "update_content", "update_uri", "forced_update"}) {
            if (r.get(k) != null) {
                st.seed.getJSONObject("version").put(k, r.get(k));
            }
        }
        if (r.get("patch_version") != null) {
            st.seed.getJSONObject("patch").put("version", r.get("patch_version"));
            st.seed.getJSONObject("patch").put("url", r.get("patch_url", ""));
        }
        return null;
    }

    /** Test hook: every token of user_id expires (the next call answers 202). */
    private Object stubExpire(Req r) {
        String id = r.need("user_id");
        st.tokens.values().removeIf(v -> v.equals(id));
        return null;
    }

    /** Test hook: a friend registers through the agent's invitation (code), with mobile and area_code. */
    private Object stubInvite(Req r) {
        String code = r.need("code");
        User agent = null;
        for (User u : st.users.values()) {
            agent = code.equals(u.invitationCode) ? u : agent;
        }
        String mobile = r.need("mobile");
        if (agent == null || st.userByMobile(mobile) != null) {
            throw new Err(1, "Invalid invitation or mobile already registered");
        }
        User friend = st.newUser(mobile, r.get("area_code", "853"));
        friend.inviterId = agent.id;
        agent.invites.add(0, invite("inc", BigDecimal.ZERO));
        return friend.id;
    }

    /** Master side: accept, arrive, release, bill, endService, collect, cancel (order_id; lat/lon move the master). */
    private Object master(Req r, String action) {
        Order o = st.orders.get(r.getInt("order_id"));
        if (o == null) {
            throw new Err(1, "Order not found");
        }
        JSONObject m = st.masters.get(o.workerId);
        switch (action) {
            case "accept":
                need(o, 20);
                m = st.masters.get(r.getInt("worker_id"));
                for (JSONObject x : st.masters.values()) {
                    m = m == null && x.getIntValue("city_id") == o.cityId ? x : m;
                }
                m = m == null ? st.masters.values().iterator().next() : m;
                o.workerId = m.getIntValue("id");
                setStatus(o, 30);
                server.push("serviceOrder", o);
                break;
            case "arrive":
                need(o, 30, 40);
                setStatus(o, o.status == 30 ? 40 : 50);
                break;
            case "release":
                need(o, 20, 30);
                o.workerId = 0;
                setStatus(o, 25);
                break;
            case "bill":
                need(o, 40, 50);
                o.material = decimal(r.get("material", "0"));
                o.labor = decimal(r.get("labor", "0"));
                setStatus(o, 70);
                server.push("orderFinish", o);
                break;
            case "endService":
                need(o, 40, 50, 80);
                setStatus(o, 60);
                server.push("endServiceOrder", o);
                break;
            case "collect":
                BigDecimal due = due(o, o.couponFee);
                if (due.signum() <= 0) {
                    throw new Err(1, "Nothing to collect");
                }
                paid(o, due);
                break;
            case "cancel":
                need(o, 20, 30, 40, 50);
                setStatus(o, 100);
                server.push("cancelOrder", o);
                break;
            default:
                throw new Err(404, "unknown master action " + action);
        }
        if (m != null && r.get("lat") != null && r.get("lon") != null) {
            m.put("lat", r.get("lat"));
            m.put("lon", r.get("lon"));
        }
        return orderListItem(o);
    }

    private static void need(Order o, int... statuses) {
        for (int s : statuses) {
            if (o.status == s) {
                return;
            }
        }
        throw new Err(1, "Order status is " + o.status);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
