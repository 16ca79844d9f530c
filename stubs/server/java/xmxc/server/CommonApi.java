// Part of the backend stand-in: the "common/*.do" endpoints that CommonManager and OrderManager call.
package xmxc.server;

import xmxc.server.XmxcServer.Fail;
import xmxc.server.XmxcServer.Req;

import static xmxc.server.XmxcServer.pick;
import static xmxc.server.XmxcServer.str;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class CommonApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PROFILE = {"firstName", "lastName", "sex", "chinaId", "trainId", "teachCarType",
            "payName", "payBank", "payAccount", "goodCourse", "trainSchool", "teachId"};

    static void register(final XmxcServer s) {
        for (Map<String, Object> ad : rows(s, "ads")) {
            BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(str(ad.get("color"))));
            g.fillRect(0, 0, 640, 240);
            g.dispose();
            try {
                ImageIO.write(img, "png", new File(s.uploadDir, new File(str(ad.get("path"))).getName()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        s.route("common/get_verifyCode.do", req -> {
            String phone = req.need("loginName");
            String type = req.need("type");
            Map<String, Object> user = s.find("users", "loginName", phone);
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(1, "手机号码格式不正确");
            } else if ("101".equals(type) && user != null) {
                throw new Fail(1, "该手机号已注册");
            } else if ("102".equals(type) && user == null) {
                throw new Fail(1, "该手机号未注册");
            } else if (!"101".equals(type) && !"102".equals(type)) {
                throw new Fail(1, "验证码类型错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(phone + ":" + type, code);
            // No SMS is sent: the code only goes to standard output, and register and
            // retrieve_password then expect the client to send the MD5 hex of the phone number
            // followed by that code.
            System.out.println("SMS to " + phone + " (type " + type + "): verify code " + code);
            return null;
        });
        s.route("common/login.do", req -> {
            String name = req.need("loginName");
            Map<String, Object> user = s.find("users", "loginName", name);
            if (user == null || !req.need("password").equalsIgnoreCase(str(user.get("password")))
                    || !req.need("userType").equals(str(user.get("userType")))) {
                throw new Fail(1, "用户名或密码错误");
            }
            if ("1".equals(str(user.get("locked")))) {
                throw new Fail(999, "当前用户已被锁定");
            }
            req.login(user);
            return userView(user);
        });
        s.route("common/register.do", req -> {
            String name = req.need("loginName");
            if (s.find("users", "loginName", name) != null) {
                throw new Fail(1, "该手机号已注册");
            }
            checkCode(s, req, name, "101");
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("loginName", name);
            user.put("password", req.need("password").toLowerCase());
            user.put("userType", req.need("userType"));
            user.put("status", "1");
            user.put("logoutStatus", "1");
            user.put("locked", "0");
            user.put("amount", 0.0);
            s.insert("users", user);
            return null;
        });
        s.route("common/retrieve_password.do", req -> {
            String name = req.need("loginName");
            Map<String, Object> user = s.find("users", "loginName", name);
            if (user == null) {
                throw new Fail(1, "该手机号未注册");
            }
            checkCode(s, req, name, "102");
            user.put("password", req.need("password").toLowerCase());
            return null;
        });
        s.route("common/reset_password.do", req -> {
            Map<String, Object> user = req.user();
            String name = str(user.get("loginName"));
            String phone = req.param("phone");
            if (phone != null && !phone.isEmpty() && !phone.equals(name)) {
                throw new Fail(1, "手机号与当前用户不符");
            }
            if (!md5(name + req.need("oldPassword")).equals(str(user.get("password")))) {
                throw new Fail(1, "原密码错误");
            }
            user.put("password", md5(name + req.need("newPassword")));
            return null;
        });
        s.route("common/about_us.do", req -> settings(s).get("about"));
        s.route("common/get_ad_list.do", req -> {
            req.user();
            List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> ad : rows(s, "ads")) {
                String type = req.param("type");
                if (type == null || type.isEmpty() || type.equals(str(ad.get("type")))) {
                    ads.add(pick(ad, "id", "name", "path"));
                }
            }
            return ads;
        });
        s.route("common/get_message_list.do", req -> {
            req.user();
            List<Map<String, Object>> notices = rows(s, "notices");
            Collections.sort(notices, (a, b) -> Long.compare(time(b), time(a)));
            return XmxcServer.page(notices, req.param("id"), req.param("pageSize"));
        });
        s.route("common/get_message_detail.do", req -> {
            req.user();
            return found(s.find("notices", "id", req.need("id")), "公告不存在");
        });
        s.route("common/get_course_list.do", req -> {
            req.user();
            return XmxcServer.page(rows(s, "courses"), req.param("id"), req.param("pageSize"));
        });
        s.route("common/get_course_info.do", req -> {
            req.user();
            return found(s.find("courses", "id", req.need("id")), "课程不存在");
        });
        s.route("common/get_market_list.do", req -> {
            req.user();
            List<Map<String, Object>> courses = rows(s, "courses");
            int size = Math.max(1, (int) num(req.need("rows")));
            int from = Math.max(0, ((int) num(req.need("pageNum")) - 1) * size);
            return courses.subList(Math.min(from, courses.size()), Math.min(from + size, courses.size()));
        });
        s.route("common/feedback.do", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("userId", user.get("id"));
            row.put("title", req.need("title"));
            row.put("message", req.need("message"));
            row.put("createDate", XmxcServer.now());
            s.insert("feedbacks", row);
            return null;
        });
        s.route("common/set_basic_info.do", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> changes = new LinkedHashMap<String, Object>();
            for (String field : PROFILE) {
                String v = req.param(field);
                if (v != null) {
                    changes.put(field, v);
                }
            }
            for (String field : new String[] {"validiteDate", "teachCddate"}) {
                String v = req.param(field);
                if (v != null) {
                    changes.put(field, v.trim().isEmpty() ? "" : day(v.trim()));
                }
            }
            for (Map.Entry<String, Object> e : changes.entrySet()) {
                if ("".equals(e.getValue())) {
                    user.remove(e.getKey());
                } else {
                    user.put(e.getKey(), e.getValue());
                }
            }
            user.put("status", "2");
            return userView(user);
        });
        s.route("common/get_basic_info.do", req -> userView(req.user()));
        s.route("common/index_info.do", req -> {
            String id = str(req.user().get("id"));
            int current = 0;
            int done = 0;
            long hours = 0;
            for (Map<String, Object> o : rows(s, "orders")) {
                String status = str(o.get("orderStatus"));
                if (!id.equals(str(o.get("trainerId")))) {
                    continue;
                } else if ("3".equals(status) || "4".equals(status)) {
                    current++;
                } else if ("5".equals(status) || "6".equals(status)) {
                    done++;
                    hours += num(o.get("orderTimeDuration"));
                }
            }
            Map<String, Object> achieve = new LinkedHashMap<String, Object>();
            achieve.put("totalTime", String.valueOf(hours));
            achieve.put("totalOrderNumber", String.valueOf(done));
            List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> ad : rows(s, "ads")) {
                ads.add(pick(ad, "id", "name", "path"));
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("currentOrder", String.valueOf(current));
            info.put("achieve", json(achieve));
            info.put("bAdMList", json(ads));
            return info;
        });
        s.route("common/upload_file.do", req -> {
            Map<String, Object> user = req.user();
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                throw new Fail(1, "请选择要上传的文件");
            }
            String path;
            try {
                path = s.store(file, req.fileNames.get("file"));
            } catch (IOException e) {
                throw new Fail(1, "文件保存失败");
            }
            if ("1".equals(req.param("type"))) {
                user.put("avatorImg", path);
            }
            return path;
        });
        s.route("common/get_initialization_data.do", req -> {
            req.user();
            Map<String, Object> data = pick(settings(s), "teacherReportLowGps", "teacherReportHightGps",
                    "orderStartHours", "orderFinishHours", "cancelOrderTimeLimit");
            String[][] tables = {{"courseInfo", "courses"}, {"trainerLevel", "trainerLevels"}, {"carType", "carTypes"},
                    {"insuranceType", "insuranceTypes"}, {"trainSchool", "schools"}, {"quantizeNumber", "quantizeTypes"},
                    {"quantizeWord", "quantizeTags"}};
            for (String[] t : tables) {
                data.put(t[0], json(rows(s, t[1])));
            }
            return data;
        });
        s.route("common/get_version_information.do", req -> {
            // Of the rows for this device and app, the newest version (highest versionCode).
            Map<String, Object> newest = null;
            for (Map<String, Object> v : rows(s, "versions")) {
                if (str(v.get("deviceType")).equals(req.need("deviceType")) && str(v.get("appType")).equals(req.need("appType"))
                        && (newest == null || Long.parseLong(str(v.get("versionCode"))) > Long.parseLong(str(newest.get("versionCode"))))) {
                    newest = v;
                }
            }
            if (newest == null) {
                throw new Fail(1, "没有版本信息");
            }
            return pick(newest, "versionCode", "versionName", "url", "description");
        });
        s.route("common/report_position_info.do", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            try {
                row.put("gpsLat", Double.parseDouble(req.need("gpsLat")));
                row.put("gpsLon", Double.parseDouble(req.need("gpsLon")));
            } catch (NumberFormatException e) {
                throw new Fail(1, "位置信息错误");
            }
            String orderId = req.param("orderId");
            if (orderId != null && !orderId.isEmpty()) {
                Map<String, Object> order = s.find("orders", "id", orderId);
                order = order != null ? order : s.find("orders", "orderLicence", orderId);
                if (order == null || !str(user.get("id")).equals(str(order.get("trainerId")))) {
                    throw new Fail(1, "订单不存在");
                }
                row.put("orderId", order.get("id"));
            }
            row.put("userId", user.get("id"));
            row.put("reportedType", req.param("reportedType"));
            row.put("createDate", XmxcServer.now());
            s.insert("positions", row);
            return null;
        });
        s.route("common/get_order_evaluation.do", req -> {
            String orderId = ownOrder(s, req);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> e : rows(s, "evaluations")) {
                if (!orderId.equals(str(e.get("orderId")))) {
                    continue;
                }
                boolean tag = "2".equals(str(e.get("commentType")));
                Map<String, Object> code = s.find(tag ? "quantizeTags" : "quantizeTypes", "key", e.get("commentSubType"));
                Map<String, Object> q = pick(e, "commentType", "commentSubType", "commentCount");
                q.put("commentName", code == null ? "" : code.get("value"));
                if (tag) {
                    q.put("commentColor", code == null ? "#999999" : code.get("color"));
                }
                out.add(q);
            }
            return out;
        });
        s.route("common/get_complaint.do", req -> {
            String orderId = ownOrder(s, req);
            Map<String, Object> c = s.find("complaints", "orderId", orderId);
            if (c == null) {
                return null;
            }
            Map<String, Object> out = pick(c, "orderId", "createDate", "message", "result");
            out.put("statusStr", "2".equals(str(c.get("status"))) ? "已处理" : "处理中");
            return out;
        });
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as the app's BUserEntity reads it: without the password hash and the lock flag. */
    static Map<String, Object> userView(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(user);
        out.remove("password");
        out.remove("locked");
        return out;
    }

    private static void checkCode(XmxcServer s, Req req, String phone, String type) throws Fail {
        String code = s.smsCodes.get(phone + ":" + type);
        if (code == null || !md5(phone + code).equalsIgnoreCase(req.need("verifyCode"))) {
            throw new Fail(1, "验证码错误");
        }
        s.smsCodes.remove(phone + ":" + type);
    }

    /** The orderId parameter of an order of the session's trainer. */
    private static String ownOrder(XmxcServer s, Req req) throws Fail {
        String id = str(req.user().get("id"));
        Map<String, Object> order = s.find("orders", "id", req.need("orderId"));
        if (order == null || !id.equals(str(order.get("trainerId")))) {
            throw new Fail(1, "订单不存在");
        }
        return str(order.get("id"));
    }

    private static Map<String, Object> settings(XmxcServer s) {
        return s.table("settings").get(0);
    }

    private static List<Map<String, Object>> rows(XmxcServer s, String table) {
        synchronized (s.table(table)) {
            return new ArrayList<Map<String, Object>>(s.table(table));
        }
    }

    private static Object found(Object row, String message) throws Fail {
        if (row == null) {
            throw new Fail(1, message);
        }
        return row;
    }

    private static long day(String date) throws Fail {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(date).getTime();
        } catch (ParseException e) {
            throw new Fail(1, "日期格式错误: " + date);
        }
    }

    private static String json(Object value) {
        try {
            return XmxcServer.JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long time(Map<String, Object> row) {
        Object v = row.get("createDate");
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static long num(Object value) throws Fail {
        try {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(str(value).isEmpty() ? "0" : str(value));
        } catch (NumberFormatException e) {
            throw new Fail(1, "数字格式错误: " + value);
        }
    }
}
