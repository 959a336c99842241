// Backend stand-in: the API, report and page handlers over the Store. Every reply is the app's
// envelope {"ret","msg","server_time","data"} with the data shapes its parsers read
// (com.zalrelin.network.parser.*). Callers hold the store's lock.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static stubserver.Backend.map;

@SuppressWarnings("unchecked")
class Api {

    static final String FILES = "http://api.shuttle-app.example/files/";
    static final String JUMP = "http://jump.shuttle-app.example/common/load?page=";
    private static final String[] PROFILE = {"name", "sex", "card", "permit_type", "permit", "permit_start_date",
            "permit_end_date", "permit_date", "certificate", "certificate_start_date", "certificate_end_date", "certificate_date"};
    private static final Map<String, Object> PAGES = map("driver_guide", "司机指南", "driver_score_rules", "评分规则",
            "about", "关于我们", "register_agreement", "用户注册协议", "wallet", "我的钱包", "entertainment", "娱乐",
            "driver_chart", "司机排行榜", "pay", "支付尾款", "share", "分享");

    private final Store s;
    private final Random random = new Random();

    Api(Store s) {
        this.s = s;
    }

    /** An error reply with its code. */
    static class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** The reply body for path, or null when there is no such endpoint. */
    String call(String path, Map<String, String> q, Map<String, byte[]> up) {
        int ret = 0;
        String msg = "ok";
        Object data;
        try {
            data = route(path, q, up);
            if (data == null) return null;
        } catch (Fail f) {
            ret = f.ret;
            msg = f.getMessage();
            data = map();
        }
        return Json.write(map("ret", ret, "msg", msg, "server_time", now(), "data", data));
    }

    private Object route(String path, Map<String, String> q, Map<String, byte[]> up) {
        switch (path) {
            case "/authentication/send_auth_msg":
            case "/authentication/send_voice_auth_msg":
                return sendCode(q.get("mobile"));
            case "/authentication/auth_verify":
                return verify(q.get("mobile"), q.get("auth_code"));
            case "/authentication/logout":
                s.sessions.remove(q.get("ddb_token"));
                return map();
            case "/app/get_common_data":
                return s.common;
            case "/update/check_update":
                Map<String, Object> v = new LinkedHashMap<>(s.version);
                v.put("update", newer(str(v.get("version")), q.getOrDefault("version", "0")) ? 1 : 0);
                return v;
            case "/update/check_patch":
                return s.patch;
            case "/share/get_share_url":
                String url = str(s.share.get("share_url"));
                return map("share_url", url + (url.contains("?") ? "&" : "?") + "share_type=" + q.get("share_type")
                        + "&share_target=" + q.get("share_target"), "share_channel_list", s.share.get("share_channel_list"));
            case "/app/get_ad_list":
                List<Object> ads = new ArrayList<>();
                for (Map<String, Object> ad : s.ads) if (str(ad.get("ad_type")).equals(q.get("type"))) ads.add(ad);
                return map("ad_list", ads);
            case "/app/show_ad":
            case "/app/click_ad":
                String key = path.endsWith("show_ad") ? "show_count" : "click_count";
                for (String id : str(q.getOrDefault("ad_ids", q.get("ad_id"))).split("[|,]")) {
                    for (Map<String, Object> ad : s.ads) if (str(ad.get("id")).equals(id)) ad.put(key, num(ad.get(key)) + 1);
                }
                return map();
            case "/app/get_module_list":
                return map("rows", s.modules);
            case "/app/upload_public_image":
                return map("url", FILES + save(up.get("image"), q.get("image")));
            case "/line/get_line_route":
                List<Object> sites = new ArrayList<>();
                for (Map<String, Object> site : sites(line(q.get("tog_line_id")))) {
                    sites.add(map("id", site.get("site_id"), "name", site.get("name"), "lat", site.get("lat"),
                            "lng", site.get("lng"), "type", site.get("type"), "start_time", site.get("start_time")));
                }
                return map("site_info_list", sites, "path_info_list", line(q.get("tog_line_id")).get("path_info_list"));
            case "/report/stat":
                s.reportStats.add(map("user_id", q.get("user_id"), "trigger_event", Json.parse(q.getOrDefault("trigger_event", "[]")),
                        "page_event", Json.parse(q.getOrDefault("page_event", "[]")), "time", now()));
                return map();
            case "/report/error":
                // the app URL-encodes data before the form encoding does it again
                s.reportErrors.addAll((List<Map<String, Object>>) Json.parse(Backend.unescape(q.getOrDefault("data", "[]"))));
                return map();
        }
        if (!path.startsWith("/driver/") && !path.startsWith("/chat/")) return null;
        Map<String, Object> d = driver(q.get("ddb_token"));
        return driverRoute(path, q, up, d, num(d.get("driver_id")));
    }

    private Object driverRoute(String path, Map<String, String> q, Map<String, byte[]> up, Map<String, Object> d, long me) {
        String today = LocalDate.now().toString();
        switch (path) {
            case "/driver/get_day_line_list": {
                String from = q.getOrDefault("start_date", today), to = q.getOrDefault("end_date", from);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> t : trips(me)) {
                    if (date(t).compareTo(from) >= 0 && date(t).compareTo(to) <= 0) l.add(lineJson(t));
                }
                return map("total_count", l.size(), "line_list", some(l, "今日暂无线路"));
            }
            case "/driver/get_current_line_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> t : trips(me)) if (date(t).equals(today)) l.add(lineJson(t));
                return map("total_count", l.size(), "total_day", 1, "cur_page_index", 1, "cur_page_size", l.size(),
                        "line_list", some(l, "今日暂无线路"));
            }
            case "/driver/get_driver_scheduling_tab":
                return schedule(q, me, today);
            case "/driver/get_line_tickets":
                return map("site_ticket_list", lineJson(trip(me, q.get("tog_line_id"), q.get("start_date"))).get("site_list"));
            case "/driver/get_line_members":
                return members(trip(me, q.get("tog_line_id"), q.get("start_date")));
            case "/driver/get_current_ticket_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> t : trips(me)) {
                    if (!date(t).equals(today) || num(t.get("car_status")) == 3) continue;
                    Map<String, Object> line = line(t.get("tog_line_id"));
                    for (Map<String, Object> k : tickets(t)) {
                        Map<String, Object> m = new LinkedHashMap<>(k);
                        m.putAll(map("tog_line_id", t.get("tog_line_id"), "line_code", line.get("line_card"), "car_number",
                                t.get("car_number"), "start_date", date(t), "start_time", line.get("start_time"),
                                "ticket_color", line.get("ticket_color"), "on_site_name", site(line, k.get("on_site_id")).get("name"),
                                "off_site_name", site(line, k.get("off_site_id")).get("name")));
                        l.add(m);
                    }
                }
                return map("ticket_list", l);
            }
            case "/driver/upload_ticket_list":
                for (Map<String, Object> e : (List<Map<String, Object>>) Json.parse(q.getOrDefault("ticket_list", "[]"))) {
                    List<String> codes = Arrays.asList(str(e.get("ticket_codes")).split(","));
                    for (Map<String, Object> t : trips(me)) {
                        if (!str(t.get("tog_line_id")).equals(str(e.get("tog_line_id"))) || !date(t).equals(e.get("start_date"))) continue;
                        for (Map<String, Object> k : tickets(t)) if (codes.contains(str(k.get("ticket_code")))) k.put("is_check", 1L);
                    }
                }
                return map();
            case "/driver/start_line": {
                Map<String, Object> t = null;
                for (Map<String, Object> x : trips(me)) {
                    if (str(x.get("tog_line_id")).equals(q.get("tog_line_id")) && date(x).equals(today)
                            && (t == null || num(t.get("car_status")) == 3)) t = x;
                }
                if (t == null) throw new Fail(2105, "今日无此线路");
                if (num(t.get("car_status")) != 1) throw new Fail(2201, "该线路已发车");
                t.put("car_status", 2L);
                if (str(t.get("trip_id")).isEmpty()) t.put("trip_id", "T" + t.get("tog_line_id") + "-" + date(t));
                t.put("departed_at", System.currentTimeMillis());
                t.put("gps_status", q.get("gps_status"));
                return map("trip_id", t.get("trip_id"));
            }
            case "/driver/end_line":
                return endLine(q.get("trip_id"), me);
            case "/driver/trip_score": {
                Map<String, Object> t = trip(me, q.get("together_line_id"), q.get("start_date"));
                return t.get("trip_score") != null ? t.get("trip_score") : map("id", str(t.get("trip_id")), "score", "",
                        "on_time_score", "", "arrive_score", "", "status", "0", "site_list", new ArrayList<>());
            }
            case "/driver/get_chartered_order_list": {
                boolean current = !"2".equals(q.get("type"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> o : s.orders) {
                    long st = num(o.get("status"));
                    if (mine(o, d) && current == (st == 2 || st == 5)) l.add(o);
                }
                l.sort(Comparator.comparing(o -> str(o.get("start_time"))));
                if (!current) Collections.reverse(l);
                some(l, "暂无订单");
                int size = (int) num(q.getOrDefault("page_size", "5")), from = (int) (num(q.getOrDefault("page_index", "1")) - 1) * size;
                return map("total_count", l.size(), "order_list", l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
            }
            case "/driver/get_chartered_order_detail":
                return order(q.get("order_id"));
            case "/driver/get_chartered_final_item":
                return map("item_list", s.finalItems);
            case "/driver/pretreatment_chartered_final":
            case "/driver/submit_chartered_final":
                return settle(q, path.contains("submit"));
            case "/driver/confirm_order":
            case "/driver/reject_order": {
                Map<String, Object> o = order(q.get("order_id"));
                if (num(o.get("status")) != 1) throw new Fail(3001, "订单已被处理");
                if (path.endsWith("confirm_order")) {
                    o.putAll(map("status", 2L, "display_status", 2L, "status_name", "待出发"));
                    list(o.computeIfAbsent("scheduling_list", k -> new ArrayList<>())).add(map("car_name", "",
                            "car_no", q.getOrDefault("car_number", str(d.get("car_number"))), "driver_name", d.get("name"),
                            "mobile", d.get("mobile"), "role", 2L));
                } else {
                    o.putAll(map("status", 3L, "display_status", 3L, "status_name", "已拒绝", "reject", map("driver_id", me,
                            "reason_id", q.get("reason_id"), "reason", q.get("reason"))));
                }
                return map();
            }
            case "/driver/reject_reason_list":
                return map("rows", s.rejectReasons);
            case "/driver/profile":
                if (d.get("profile") == null) return "";
                Map<String, Object> p = new LinkedHashMap<>(profile(d));
                p.put("work_status", d.get("work_status"));
                return p;
            case "/driver/check_basic_info":
                checkCard(q, me);
                return map();
            case "/driver/pre_input_profile":
            case "/driver/input_info": {
                checkCard(q, me);
                Map<String, Object> pr = profile(d);
                for (String k : PROFILE) if (q.containsKey(k)) pr.put(k, q.get(k));
                for (String k : new String[]{"card", "permit", "certificate"}) {
                    if (!str(q.get(k + "_pic_file")).isEmpty()) pr.put(k + "_pic_url", FILES + q.get(k + "_pic_file"));
                }
                // 2 = incomplete (documents missing), 0 = submitted and under review
                pr.putAll(map("status", path.contains("pre_input") ? "2" : "0", "remark", "", "refuse_item", ""));
                d.put("name", q.get("name"));
                return map();
            }
            case "/driver/upload_img": {
                String name = save(up.get("img_file"), q.get("img_file"));
                return map("url", FILES + name, "file", name);
            }
            case "/driver/upload_logo":
            case "/driver/upload_paperwork": {
                String part = path.endsWith("logo") ? "logo" : "paperwork";
                profile(d).put(part, FILES + save(up.get(part), q.get(part)));
                return map();
            }
            case "/driver/submit_record":
                s.records.add(map("driver_id", me, "together_line_id", num(q.get("together_line_id")), "start_date",
                        q.get("start_date"), "type", q.get("type"), "desc", q.get("desc"), "status", "0", "create_time", now(),
                        "img_url", pics(q.get("img_url"))));
                return map();
            case "/driver/get_record_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> r : s.records) {
                    if (num(r.get("driver_id")) == me && str(r.get("together_line_id")).equals(q.get("together_line_id"))
                            && str(r.get("start_date")).equals(q.get("start_date"))) l.add(r);
                }
                return map("record_list", l);
            }
            case "/driver/submit_bus_image":
                s.busImages.add(map("driver_id", me, "line_id", q.get("line_id"), "date", q.get("date"),
                        "img_url", pics(q.get("img_urls")), "create_time", now()));
                return map();
            case "/driver/get_notice_list": {
                List<Object> l = new ArrayList<>();
                String date = q.getOrDefault("start_date", today);
                for (Map<String, Object> n : s.notices) {
                    long line = num(n.get("together_line_id"));
                    if ((line == 0 || str(line).equals(q.get("together_line_id"))) && str(n.get("start_time")).substring(0, 10).compareTo(date) <= 0
                            && str(n.get("end_time")).compareTo(date) >= 0) l.add(n);
                }
                return map("notice_list", l);
            }
            case "/driver/get_counts":
            case "/driver/clean_counts": {
                Map<String, Object> counts = (Map<String, Object>) d.computeIfAbsent("counts", k -> new LinkedHashMap<>());
                String type = q.getOrDefault("type", "1");
                if (path.endsWith("clean_counts")) counts.put(type, 0L);
                return map("type", num(type), "count", num(counts.get(type)));
            }
            case "/driver/feed_back":
                s.feedbacks.add(map("driver_id", me, "content", q.get("content"), "feedback_type", q.get("feedback_type"),
                        "feedback_source", q.get("feedback_source"), "tog_line_id", q.get("tog_line_id"),
                        "start_date", q.get("start_date"), "create_time", now()));
                return map();
            case "/driver/start_work":
                d.put("work_status", "1");
                if (q.containsKey("car_number")) d.put("car_number", q.get("car_number"));
                return map();
            case "/driver/stop_work":
                d.put("work_status", "2");
                return map();
            case "/driver/get_member_message_list": {
                long last = num(q.getOrDefault("last_msg_id", "0"));
                List<Map<String, Object>> l = new ArrayList<>(s.messages);
                l.sort(Comparator.comparing(m -> -num(m.get("msg_id"))));
                List<Object> page = new ArrayList<>();
                for (Map<String, Object> m : l) {
                    if ((last == 0 || num(m.get("msg_id")) < last) && page.size() < 10) {
                        page.add(m);
                        last = num(m.get("msg_id"));
                    }
                }
                return map("last_msg_id", last, "msg_list", page);
            }
            case "/chat/get_rongcloud_token":
                // the IM service reads the user id before the ':'
                return map("token", me + ":" + Long.toHexString(random.nextLong()),
                        "expire_time", LocalDateTime.now().plusDays(7).format(TIME));
            case "/chat/get_rongcloud_group":
                return group(q.get("together_line_id"), d, me, today);
        }
        return null;
    }

    private Object sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(1001, "手机号码格式不正确");
        String code = String.valueOf(1000 + random.nextInt(9000));
        s.codes.put(mobile, map("code", code, "time", System.currentTimeMillis()));
        System.out.println("[stubserver] SMS code for " + mobile + ": " + code);
        return map();
    }

    private Object verify(String mobile, String code) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(1103, "手机号码不正确");
        Map<String, Object> c = s.codes.get(mobile);
        if (c == null || !c.get("code").equals(code)) throw new Fail(1101, "验证码错误");
        s.codes.remove(mobile);
        if (System.currentTimeMillis() - num(c.get("time")) > 5 * 60 * 1000) throw new Fail(1102, "验证码已过期");
        Map<String, Object> d = null;
        long max = 1000;
        for (Map<String, Object> x : s.drivers) {
            if (mobile.equals(x.get("mobile"))) d = x;
            max = Math.max(max, num(x.get("driver_id")));
        }
        if (d == null) {
            // a new driver, with no profile yet: the app starts the enrolment
            d = map("driver_id", max + 1, "mobile", mobile, "name", "", "work_status", "2", "counts", map(), "profile", null);
            s.drivers.add(d);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, num(d.get("driver_id")));
        return map("user_id", d.get("driver_id"), "mobile", mobile, "token", token);
    }

    private Map<String, Object> driver(String token) {
        Long id = token == null ? null : s.sessions.get(token);
        if (id != null) {
            for (Map<String, Object> d : s.drivers) if (num(d.get("driver_id")) == id) return d;
        }
        throw new Fail(8001, "登录已失效，请重新登录");
    }

    private Object schedule(Map<String, String> q, long me, String today) {
        // tab 1 history, 2 my schedule, 3 recent lines
        long tab = num(q.get("tab"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : trips(me)) {
            String dt = date(t);
            boolean done = num(t.get("car_status")) == 3, past = dt.compareTo(today) < 0;
            if (tab == 1 ? done || past : tab == 2 ? !done && !past : dt.compareTo(today) <= 0) l.add(t);
        }
        if (tab == 1 || tab == 3) Collections.reverse(l);
        some(l, "暂无行程");
        // pages of days
        List<String> dates = new ArrayList<>();
        for (Map<String, Object> t : l) if (!dates.contains(date(t))) dates.add(date(t));
        int size = (int) num(q.getOrDefault("date_page_size", "5")), from = (int) (num(q.getOrDefault("date_page_index", "1")) - 1) * size;
        List<String> page = dates.subList(Math.min(from, dates.size()), Math.min(from + size, dates.size()));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : l) if (page.contains(date(t))) out.add(lineJson(t));
        return map("total_count", l.size(), "scheduling_list", out);
    }

    private Object members(Map<String, Object> t) {
        List<Object> sites = new ArrayList<>();
        for (Map<String, Object> site : sites(line(t.get("tog_line_id")))) {
            List<Map<String, Object>> ts = at(t, site);
            Map<String, Long> count = new LinkedHashMap<>();
            for (Map<String, Object> k : ts) count.merge(str(k.get("mobile")), 1L, Long::sum);
            List<Object> members = new ArrayList<>();
            for (Map.Entry<String, Long> e : count.entrySet()) members.add(map("mobile", e.getKey(), "count", e.getValue()));
            sites.add(map("site_id", site.get("site_id"), "site_name", site.get("name"), "type", site.get("type"),
                    "buy_number", ts.size(), "member_list", members, "ticket_list", ts));
        }
        return map("buy_number", tickets(t).size(), "tog_line_id", t.get("tog_line_id"), "start_date", date(t), "site_list", sites);
    }

    private Object endLine(String tripId, long me) {
        Map<String, Object> t = null;
        for (Map<String, Object> x : trips(me)) if (str(x.get("trip_id")).equals(tripId)) t = x;
        if (t == null) throw new Fail(2105, "行程不存在");
        if (num(t.get("car_status")) != 2) throw new Fail(2202, "该线路未发车");
        long now = System.currentTimeMillis(), departed = num(t.get("departed_at"));
        long planned = LocalDateTime.parse(date(t) + "T" + line(t.get("tog_line_id")).get("start_time"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int checked = 0;
        for (Map<String, Object> k : tickets(t)) if (num(k.get("is_check")) == 1) checked++;
        Map<String, Object> detail = map("take_time", "" + (departed == 0 ? 0 : (now - departed) / 60000),
                "start_delay", "" + (departed == 0 ? 0 : (departed - planned) / 60000),
                "check_rate", (tickets(t).isEmpty() ? 0 : checked * 100 / tickets(t).size()) + "%");
        t.putAll(map("car_status", 3L, "score", -1L));
        t.put("trip_score", score(t, departed, planned, now));
        return map("trip_detail", detail);
    }

    /**
     * The trip's score, out of 100: 30 for leaving at the planned minute, one less per minute early or late
     * (none without a start), and 70 shared by the stops that a fix of the driver, taken on the socket while
     * the trip ran, came within 300 m of.
     */
    private Map<String, Object> score(Map<String, Object> t, long departed, long planned, long now) {
        List<Map<String, Object>> fixes = new ArrayList<>();
        for (Map<String, Object> f : list(s.positions.get(str(t.get("driver_id"))))) {
            if (departed != 0 && num(f.get("time")) >= departed && num(f.get("time")) <= now) fixes.add(f);
        }
        List<Object> siteList = new ArrayList<>();
        List<Map<String, Object>> sites = sites(line(t.get("tog_line_id")));
        int reached = 0;
        for (Map<String, Object> site : sites) {
            Map<String, Object> at = null;
            for (Map<String, Object> f : fixes) if (at == null && metres(f, site) < 300) at = f;
            String desc = "未到站";
            if (at != null) {
                reached++;
                long late = (num(at.get("time")) - LocalDateTime.parse(date(t) + "T" + site.get("start_time"))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()) / 60000;
                desc = late > 0 ? "<font color='#ff9600'>迟到" + late + "分钟</font>" : "准时到站";
            }
            siteList.add(map("site_id", str(site.get("site_id")), "site_name", site.get("name"), "type", str(site.get("type")),
                    "status", at != null ? "2" : "1", "desc", desc));
        }
        long onTime = departed == 0 ? 0 : Math.max(0, 30 - Math.abs(departed - planned) / 60000);
        long arrive = sites.isEmpty() ? 0 : 70L * reached / sites.size();
        return map("id", str(t.get("trip_id")), "score", "" + (onTime + arrive), "on_time_score", "" + onTime,
                "arrive_score", "" + arrive, "status", "1", "site_list", siteList);
    }

    private Object settle(Map<String, String> q, boolean submit) {
        Map<String, Object> o = order(q.get("order_id"));
        long distance = (long) Double.parseDouble(q.getOrDefault("distance", "0")), perKm = 0, items = 0;
        for (Map<String, Object> c : list(o.get("car_price_detail"))) perKm += num(c.get("overtravel_amount")) * num(c.get("num"));
        // whole kilometres beyond the booked distance, at the cars' over-distance price
        long overtime = (Math.max(0, distance - num(o.get("distance"))) + 999) / 1000 * perKm;
        List<Object> detail = new ArrayList<>();
        for (Map<String, Object> it : s.finalItems) {
            String v = q.get(str(it.get("name")));
            if (v == null) continue;
            long fen = Math.round(Double.parseDouble(v));
            items += fen;
            detail.add(map("name", it.get("name"), "desc", it.get("label"), "amount", fen));
        }
        long amount = num(o.get("amount")), finalAmount = amount + overtime + items - num(o.get("advance_real_amount"));
        if (!submit) return map("amount", amount, "final_amount", finalAmount, "overtime_amount", overtime);
        if (overtime > 0) detail.add(map("name", "overtime_amount", "desc", "超里程费", "amount", overtime));
        o.putAll(map("final_amount", finalAmount, "final_amount_detail", detail, "status_name", "待付尾款"));
        return map("pay_url", JUMP + "pay&order_id=" + o.get("order_id"));
    }

    private Object group(String lineId, Map<String, Object> d, long me, String today) {
        Map<String, Object> t = null;
        for (Map<String, Object> x : trips(me)) {
            if (str(x.get("tog_line_id")).equals(lineId) && (t == null || !date(t).equals(today))) t = x;
        }
        if (t == null) throw new Fail(2105, "暂无群组");
        Map<String, Object> line = line(t.get("tog_line_id"));
        List<Object> members = new ArrayList<>();
        members.add(map("user_id", "" + me, "nickname", d.get("name"), "avatar", "", "mobile", d.get("mobile"), "role", 2, "label", "司机"));
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> k : tickets(t)) {
            if (seen.contains(str(k.get("mobile")))) continue;
            seen.add(str(k.get("mobile")));
            Map<String, Object> p = map();
            for (Map<String, Object> x : s.passengers) if (str(x.get("mobile")).equals(k.get("mobile"))) p = x;
            members.add(map("user_id", str(p.get("user_id")), "nickname", p.get("nickname"), "avatar", p.get("avatar"),
                    "mobile", k.get("mobile"), "on_site_id", str(k.get("on_site_id")), "on_site_name", site(line, k.get("on_site_id")).get("name"),
                    "off_site_id", str(k.get("off_site_id")), "off_site_name", site(line, k.get("off_site_id")).get("name"),
                    "role", 1, "label", "乘客"));
        }
        return map("group_id", lineId, "group_name", line.get("tog_line_name"), "tog_line_id", line.get("tog_line_id"),
                "line_name", line.get("tog_line_name"), "start_date", date(t), "start_time", line.get("start_time"),
                "system_id", "system", "driver_id", "" + me, "driver_name", d.get("name"), "member_list", members);
    }

    /** A small HTML page for the page hosts; the rental detail page shows the order. */
    String page(String path, Map<String, String> q) {
        String title, text = "";
        if (path.endsWith("line_detail.html")) {
            title = "包车详情";
            Map<String, Object> o = null;
            for (Map<String, Object> x : s.orders) if (str(x.get("order_id")).equals(q.get("order_id"))) o = x;
            text = o == null ? "订单不存在" : o.get("start_place_detail") + " → " + o.get("end_place_detail") + "<br>"
                    + o.get("start_time") + "<br>" + o.get("status_name");
        } else {
            String page = q.getOrDefault("page", path).replaceAll("\\?.*", "");
            title = str(PAGES.getOrDefault(page, page));
            if (q.containsKey("order_id")) text = "订单 " + q.get("order_id");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- store look-ups

    private List<Map<String, Object>> trips(long me) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : s.trips) if (num(t.get("driver_id")) == me) l.add(t);
        l.sort(Comparator.comparing(t -> date(t) + line(t.get("tog_line_id")).get("start_time")));
        return l;
    }

    private Map<String, Object> trip(long me, String lineId, String date) {
        String day = str(date).length() > 10 ? date.substring(0, 10) : date;
        for (Map<String, Object> t : trips(me)) if (str(t.get("tog_line_id")).equals(lineId) && date(t).equals(day)) return t;
        throw new Fail(2105, "暂无该行程");
    }

    private Map<String, Object> line(Object id) {
        for (Map<String, Object> l : s.lines) if (str(l.get("tog_line_id")).equals(str(id))) return l;
        throw new Fail(2105, "线路不存在");
    }

    private Map<String, Object> order(String id) {
        for (Map<String, Object> o : s.orders) if (str(o.get("order_id")).equals(id)) return o;
        throw new Fail(2105, "订单不存在");
    }

    private Map<String, Object> lineJson(Map<String, Object> t) {
        Map<String, Object> line = line(t.get("tog_line_id"));
        Map<String, Object> m = new LinkedHashMap<>(line);
        m.remove("path_info_list");
        m.putAll(t);
        m.remove("tickets");
        m.remove("trip_score");
        List<Object> sites = new ArrayList<>();
        for (Map<String, Object> site : sites(line)) {
            Map<String, Object> x = new LinkedHashMap<>(site);
            x.put("buy_number", at(t, site).size());
            sites.add(x);
        }
        m.putAll(map("buy_number", "" + tickets(t).size(), "site_list", sites, "start_site_info", sites.get(0),
                "end_site_info", sites.get(sites.size() - 1), "chat_group", str(line.get("tog_line_id"))));
        return m;
    }

    /** Tickets boarding at a boarding site, or leaving at an alighting one. */
    private List<Map<String, Object>> at(Map<String, Object> t, Map<String, Object> site) {
        List<Map<String, Object>> l = new ArrayList<>();
        String key = num(site.get("type")) == 0 ? "on_site_id" : "off_site_id";
        for (Map<String, Object> k : tickets(t)) if (str(k.get(key)).equals(str(site.get("site_id")))) l.add(k);
        return l;
    }

    private Map<String, Object> site(Map<String, Object> line, Object id) {
        for (Map<String, Object> x : sites(line)) if (str(x.get("site_id")).equals(str(id))) return x;
        return map();
    }

    private boolean mine(Map<String, Object> o, Map<String, Object> d) {
        for (Map<String, Object> x : list(o.get("scheduling_list"))) if (str(x.get("mobile")).equals(d.get("mobile"))) return true;
        return false;
    }

    private Map<String, Object> profile(Map<String, Object> d) {
        return (Map<String, Object>) d.compute("profile", (k, v) -> v != null ? v : map("status", "2"));
    }

    private void checkCard(Map<String, String> q, long me) {
        String card = q.get("card");
        if (str(q.get("name")).isEmpty() || card == null || !card.matches("\\d{17}[\\dXx]")) throw new Fail(1201, "姓名或身份证号码不正确");
        for (Map<String, Object> x : s.drivers) {
            if (num(x.get("driver_id")) != me && x.get("profile") != null && card.equals(((Map<?, ?>) x.get("profile")).get("card"))) {
                throw new Fail(1202, "该身份证已被注册");
            }
        }
    }

    private String save(byte[] bytes, String fileName) {
        if (bytes == null) throw new Fail(1301, "没有上传文件");
        String name = "up" + (s.files.size() + 1) + (str(fileName).contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
        s.files.put(name, bytes);
        return name;
    }

    // ---- small helpers

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static List<Object> pics(String urls) {
        List<Object> l = new ArrayList<>();
        for (String u : str(urls).split("\\|")) if (!u.isEmpty()) l.add(map("pic_url", u));
        return l;
    }

    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /** Distance in metres between two points with "lat" and "lng", flat over the few kilometres of a line. */
    private static double metres(Map<String, Object> a, Map<String, Object> b) {
        double lat = Double.parseDouble(str(b.get("lat")));
        double dLat = Double.parseDouble(str(a.get("lat"))) - lat, dLng = Double.parseDouble(str(a.get("lng"))) - Double.parseDouble(str(b.get("lng")));
        return Math.toRadians(Math.hypot(dLat, dLng * Math.cos(Math.toRadians(lat)))) * 6_371_000;
    }

    private static <T extends List<?>> T some(T l, String msg) {
        if (l.isEmpty()) throw new Fail(2105, msg);
        return l;
    }

    private static List<Map<String, Object>> sites(Map<String, Object> line) {
        return list(line.get("site_list"));
    }

    private static List<Map<String, Object>> tickets(Map<String, Object> t) {
        return list(t.computeIfAbsent("tickets", k -> new ArrayList<>()));
    }

    private static String date(Map<String, Object> t) {
        return str(t.get("start_date"));
    }

    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
