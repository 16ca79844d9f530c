// Part of the backend stand-in: the "trainer/*.do" endpoints that OrderManager, TrainerManager and
// CommonManager.getOrderListOfToday call.
package xmxc.server;

import org.codehaus.jackson.JsonNode;

import xmxc.server.XmxcServer.Fail;
import xmxc.server.XmxcServer.Req;

import static xmxc.server.XmxcServer.pick;
import static xmxc.server.XmxcServer.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TrainerApi {

    static void register(final XmxcServer s) {
        s.route("trainer/search_order_list.do", req -> {
            String me = me(req);
            String type = req.need("type");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (!type.matches("[1-5]")) {
                throw new Fail(1, "订单类型错误");
            }
            for (Map<String, Object> o : mine(s, "orders", me)) {
                int st = status(o);
                if ("1".equals(type) || "2".equals(type) && (st == 3 || st == 4) || "3".equals(type) && st == 7
                        || "4".equals(type) && (st == 5 || st == 6) || "5".equals(type) && st >= 8 && st <= 11) {
                    out.add(o);
                }
            }
            sort(out, "id", false);
            return XmxcServer.page(out, req.param("id"), req.param("pageSize"));
        });
        s.route("trainer/get_current_order_list.do", req -> {
            List<Map<String, Object>> out = current(s, me(req));
            sort(out, "orderStartTime", true);
            return out;
        });
        s.route("trainer/get_order_info_detail.do", req -> {
            String me = me(req);
            Map<String, Object> o = s.find("orders", "id", req.need("orderId"));
            if (o == null || !str(o.get("trainerId")).isEmpty() && !me.equals(str(o.get("trainerId")))) {
                throw new Fail(1, "订单不存在");
            }
            return o;
        });
        s.route("trainer/grab_order.do", req -> {
            Map<String, Object> user = req.user();
            String me = str(user.get("id"));
            if (!"3".equals(str(user.get("status")))) {
                throw new Fail(1, "完善个人信息并审核通过后才能抢单");
            } else if ("2".equals(str(user.get("logoutStatus")))) {
                throw new Fail(1, "已经注销，不能抢单");
            }
            synchronized (s.table("orders")) {
                Map<String, Object> o = s.find("orders", "id", req.need("orderId"));
                if (o == null) {
                    throw new Fail(1, "订单不存在");
                } else if (status(o) != 2 || !str(o.get("trainerId")).isEmpty() && !me.equals(str(o.get("trainerId")))) {
                    throw new Fail(1, "该订单已被抢");
                }
                o.put("trainerId", me);
                o.put("orderStatus", "3");
                return o;
            }
        });
        s.route("trainer/start_order.do", req -> {
            synchronized (s.table("orders")) {
                Map<String, Object> o = own(s, req, 3, "订单不是等待开始的状态");
                o.put("startTime", System.currentTimeMillis());
                o.put("orderStatus", "4");
                return o;
            }
        });
        s.route("trainer/cancel_order.do", req -> {
            synchronized (s.table("orders")) {
                Map<String, Object> o = own(s, req, 3, "订单不是等待开始的状态,不能取消");
                String reason = str(req.param("cancelReason")).trim();
                if (reason.isEmpty()) {
                    throw new Fail(1, "请填写取消原因");
                }
                o.put("cancelReason", reason);
                o.put("cancelUserId", o.get("trainerId"));
                o.put("orderStatus", "7");
                return o;
            }
        });
        s.route("trainer/get_order_duration.do", req -> {
            Map<String, Object> o = own(s, req, 4, "订单不在进行中");
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("orderTimeDuration", num(o.get("orderTimeDuration")));
            out.put("realTimeDuration", (System.currentTimeMillis() - num(o.get("startTime"))) / 60000);
            return out;
        });
        s.route("trainer/end_order.do", req -> {
            Map<String, Object> user = req.user();
            synchronized (s.table("orders")) {
                Map<String, Object> o = own(s, req, 4, "订单不在进行中");
                int km;
                try {
                    km = Integer.parseInt(req.need("orderKmEnd").trim());
                } catch (NumberFormatException e) {
                    throw new Fail(1, "结束公里数不正确");
                }
                String comment = req.need("courseComment");
                long now = System.currentTimeMillis();
                o.put("orderKmEnd", km);
                o.put("courseComment", comment);
                o.put("endTime", now);
                o.put("orderStatus", "5");
                double amount = dbl(o.get("orderAmount"));
                Map<String, Object> rec = new LinkedHashMap<String, Object>();
                rec.put("trainerId", user.get("id"));
                rec.put("orderId", o.get("id"));
                rec.put("amount", String.format(Locale.ROOT, "%.2f", amount));
                rec.put("message", "订单" + str(o.get("orderLicence")) + "陪练收入");
                rec.put("createDate", now);
                s.insert("moneyRecords", rec);
                user.put("amount", dbl(user.get("amount")) + amount);
                return o;
            }
        });
        s.route("trainer/get_today_order_time.do", req -> {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long day = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : current(s, me(req))) {
                long t = num(o.get("orderStartTime"));
                if (t >= day && t < c.getTimeInMillis()) {
                    out.add(pick(o, "id", "orderLicence", "orderStartTime"));
                }
            }
            sort(out, "orderStartTime", false);
            return out;
        });
        s.route("trainer/get_trainer_time.do", req -> times(s, me(req)));
        s.route("trainer/set_trainer_time.do", req -> {
            String me = me(req);
            List<Map<String, Object>> sets = new ArrayList<Map<String, Object>>();
            try {
                JsonNode list = XmxcServer.JSON.readTree(req.body == null ? "" : req.body);
                if (list == null || !list.isArray()) {
                    throw new Fail(1, "接单时间格式错误");
                }
                for (JsonNode n : list) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("trainerId", me);
                    row.put("workType", n.path("workType").asText());
                    row.put("timeType", n.path("timeType").asText());
                    if (!str(row.get("workType")).matches("[12]") || !str(row.get("timeType")).matches("[124]")) {
                        throw new Fail(1, "接单时间格式错误");
                    }
                    sets.add(row);
                }
            } catch (IOException e) {
                throw new Fail(1, "接单时间格式错误");
            }
            synchronized (s.table("trainerTimes")) {
                s.table("trainerTimes").removeAll(mine(s, "trainerTimes", me));
                for (Map<String, Object> row : sets) {
                    s.insert("trainerTimes", row);
                }
            }
            return times(s, me);
        });
        s.route("trainer/get_address.do", req -> {
            Map<String, Object> a = s.find("addresses", "trainerId", me(req));
            return a == null ? new LinkedHashMap<String, Object>() : pick(a, "address", "gpsLat", "gpsLon", "km");
        });
        s.route("trainer/set_address.do", req -> {
            String me = me(req);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            String address = str(req.param("address"));
            if (!address.contains(";")) {
                throw new Fail(1, "请选择接单地址");
            }
            row.put("address", address);
            try {
                row.put("gpsLat", Double.parseDouble(req.need("gpsLat")));
                row.put("gpsLon", Double.parseDouble(req.need("gpsLon")));
                row.put("km", Integer.parseInt(req.need("km")));
            } catch (NumberFormatException e) {
                throw new Fail(1, "接单地址格式错误");
            }
            if ((Integer) row.get("km") < 1 || (Integer) row.get("km") > 30) {
                throw new Fail(1, "接单范围必须在1~30公里之内");
            }
            synchronized (s.table("addresses")) {
                Map<String, Object> a = s.find("addresses", "trainerId", me);
                if (a == null) {
                    row.put("trainerId", me);
                    a = s.insert("addresses", row);
                } else {
                    a.putAll(row);
                }
                return pick(a, "address", "gpsLat", "gpsLon", "km");
            }
        });
        s.route("trainer/get_car_list.do", req ->
                XmxcServer.page(mine(s, "cars", me(req)), req.param("id"), req.param("pageSize")));
        XmxcServer.Route saveCar = req -> {
            String me = me(req);
            String card = req.need("carCard").trim();
            if (card.length() != 7) {
                throw new Fail(1, "请录入正确的车牌号");
            }
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            fields.put("carCard", card);
            fields.put("carType", req.need("carType"));
            fields.put("carColor", req.need("carColor"));
            fields.put("frameId", str(req.param("frameId")));
            fields.put("safeIds", str(req.param("safeIds")));
            fields.put("status", "1");
            synchronized (s.table("cars")) {
                String id = str(req.param("id"));
                Map<String, Object> car = id.isEmpty() ? null : s.find("cars", "id", id);
                if (!id.isEmpty() && (car == null || !me.equals(str(car.get("trainerId"))))) {
                    throw new Fail(1, "车辆不存在");
                }
                List<String> imgs = new ArrayList<String>(Arrays.asList(str(car == null ? null : car.get("carImg")).split(",")));
                for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
                    if (f.getKey().matches("img_\\d+") && f.getValue().length > 0) {
                        int i = Integer.parseInt(f.getKey().substring(4));
                        while (imgs.size() <= i) {
                            imgs.add("");
                        }
                        try {
                            imgs.set(i, s.store(f.getValue(), req.fileNames.get(f.getKey())));
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                imgs.removeAll(Collections.singleton(""));
                fields.put("carImg", String.join(",", imgs));
                if (car == null) {
                    fields.put("trainerId", me);
                    return s.insert("cars", fields);
                }
                car.putAll(fields);
                return car;
            }
        };
        s.route("trainer/set_car_info.do", saveCar);
        s.route("trainer/set_car_info_with_picture.do", saveCar);
        s.route("trainer/del_car_info.do", req -> {
            String me = me(req);
            synchronized (s.table("cars")) {
                Map<String, Object> car = s.find("cars", "id", req.need("id"));
                if (car == null || !me.equals(str(car.get("trainerId")))) {
                    throw new Fail(1, "车辆不存在");
                }
                s.table("cars").remove(car);
                return null;
            }
        });
        s.route("trainer/get_trainer_bill.do", req -> {
            String me = me(req);
            Calendar c = Calendar.getInstance();
            c.clear();
            try {
                c.set(Integer.parseInt(req.need("year")), Integer.parseInt(req.need("month")) - 1, 1);
                c.setLenient(false);
                c.getTimeInMillis();
            } catch (RuntimeException e) {
                throw new Fail(1, "日期格式错误");
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (long[] p : new long[][] {period(c.getTimeInMillis()), period(period(c.getTimeInMillis())[1])}) {
                if (p[1] > System.currentTimeMillis()) {
                    continue;
                }
                double income = 0;
                double debit = 0;
                List<String> ids = new ArrayList<String>();
                for (Map<String, Object> r : records(s, me)) {
                    long t = num(r.get("createDate"));
                    if (t >= p[0] && t < p[1]) {
                        double a = dbl(r.get("amount"));
                        income += Math.max(a, 0);
                        debit -= Math.min(a, 0);
                        ids.add(str(r.get("id")));
                    }
                }
                if (!ids.isEmpty()) {
                    Map<String, Object> bill = new LinkedHashMap<String, Object>();
                    bill.put("totalAmount", income);
                    bill.put("debit", debit);
                    bill.put("amount", String.format(Locale.ROOT, "%.2f", income - debit));
                    bill.put("historyIds", String.join(",", ids));
                    bill.put("startDate", p[0]);
                    bill.put("endDate", p[1] - 1);
                    bill.put("statusStr", "已结算");
                    out.add(bill);
                }
            }
            return out;
        });
        s.route("trainer/get_trainer_money_history.do", req -> {
            String me = me(req);
            List<String> ids = Arrays.asList(req.need("historyIds").split(","));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : records(s, me)) {
                if (ids.contains(str(r.get("id")))) {
                    out.add(money(r));
                }
            }
            return out;
        });
        s.route("trainer/get_trainer_unbill_money_history.do", req -> {
            String me = me(req);
            long start = period(System.currentTimeMillis())[0];
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : records(s, me)) {
                if (num(r.get("createDate")) >= start) {
                    out.add(money(r));
                }
            }
            Collections.reverse(out);
            return out;
        });
    }

    private static String me(Req req) throws Fail {
        return str(req.user().get("id"));
    }

    /** The orderId parameter's order of the session's trainer, which must be in the given status. */
    private static Map<String, Object> own(XmxcServer s, Req req, int status, String message) throws Fail {
        String me = me(req);
        Map<String, Object> o = s.find("orders", "id", req.need("orderId"));
        if (o == null || !me.equals(str(o.get("trainerId")))) {
            throw new Fail(1, "订单不存在");
        } else if (status(o) != status) {
            throw new Fail(1, message);
        }
        return o;
    }

    private static List<Map<String, Object>> current(XmxcServer s, String me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : mine(s, "orders", me)) {
            if (status(o) == 3 || status(o) == 4) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> times(XmxcServer s, String me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : mine(s, "trainerTimes", me)) {
            out.add(pick(t, "workType", "timeType"));
        }
        return out;
    }

    /** The trainer's money records, oldest first. */
    private static List<Map<String, Object>> records(XmxcServer s, String me) {
        List<Map<String, Object>> out = mine(s, "moneyRecords", me);
        sort(out, "createDate", true);
        return out;
    }

    private static Map<String, Object> money(Map<String, Object> r) {
        Map<String, Object> out = pick(r, "createDate", "message");
        out.put("amount", String.format(Locale.ROOT, "%.2f", dbl(r.get("amount"))));
        return out;
    }

    /** The bill period holding the time: the 1st to the 15th or the 16th to the month's end, as [start, end). */
    private static long[] period(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        boolean first = c.get(Calendar.DAY_OF_MONTH) <= 15;
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), first ? 1 : 16, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, first ? 0 : 1);
        c.set(Calendar.DAY_OF_MONTH, first ? 16 : 1);
        return new long[] {start, c.getTimeInMillis()};
    }

    private static List<Map<String, Object>> mine(XmxcServer s, String table, String me) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        synchronized (s.table(table)) {
            for (Map<String, Object> row : s.table(table)) {
                if (me.equals(str(row.get("trainerId")))) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    private static void sort(List<Map<String, Object>> rows, final String field, final boolean ascending) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Long.compare(num(a.get(field)), num(b.get(field)));
                return ascending ? c : -c;
            }
        });
    }

    private static int status(Map<String, Object> order) {
        return (int) num(order.get("orderStatus"));
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : (long) dbl(value);
    }

    private static double dbl(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return str(value).trim().isEmpty() ? 0 : Double.parseDouble(str(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
