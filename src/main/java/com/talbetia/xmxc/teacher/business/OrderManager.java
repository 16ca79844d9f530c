/*
 * Builds the trainer's order requests: cancel, start, finish, timing, order lists, order details,
 * evaluations, grabbing and complaints. Each method fills a new HashMap with the order id and any
 * other arguments under the server's key names. It then passes the map, the endpoint and the
 * Handler to the inherited getExecute, along with the caller's request code where the method takes
 * one. Replies come back through that Handler. The class keeps no fields, so it imposes no order
 * of calls. getEvaluation and getComplain call common paths, and the other methods call trainer
 * paths.
 */
package com.talbetia.xmxc.teacher.business;

import android.os.Handler;

import com.sjz.framework.base.BaseHttpManager;

import java.util.HashMap;

/**
 * 功能描述：订单相关接口
 */
public class OrderManager extends BaseHttpManager {

    /**
     * 取消订单
     *
     * @param OrderId
     *            订单号
     * @param feedback
     *            取消订单理由
     * @param requestCode
     * @param handler
     */
    public static void cancelOrder(String OrderId, String feedback,
            int requestCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The parameter names differ from the sent keys: OrderId goes out as "orderId" and
        // feedback goes out as "cancelReason".
        params.put("orderId", OrderId);
        params.put("cancelReason", feedback);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/cancel_order.do", requestCode,
                handler);
    }

    /**
     * 开始订单
     *
     * @param orderId
     * @param requestCode
     * @param handler
     */
    public static void startOrder(String orderId, int requestCode,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the order id is sent. getOrderDetail, checkOrderTime and grab_order send the same
        // single key to their own endpoints.
        params.put("orderId", orderId);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/start_order.do", requestCode,
                handler);
    }

    /**
     * 结束订单
     *
     * @param orderId
     * @param courseKm
     * @param courseComment
     * @param requestCode
     * @param handler
     */
    public static void finishOrder(String orderId, String courseKm,
            String courseComment, int requestCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        // courseKm is sent as an Integer, so "120" becomes 120. A null, empty, spaced or
        // non-numeric string makes Integer.parseInt throw NumberFormatException before any request
        // is sent.
        params.put("orderKmEnd",Integer.parseInt(courseKm));
        // The comment is sent as given, and a null value goes into the map unchanged.
        params.put("courseComment", courseComment); 

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/end_order.do", requestCode,
                handler);
    }

    /**
     * 订单报时
     *
     * @param orderId
     * @param requestCode
     * @param handler
     */
    public static void checkOrderTime(String orderId, int requestCode,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request carries only the order id. Any duration comes back through the Handler.
        params.put("orderId", orderId);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_order_duration.do",
                requestCode, handler);
    }

    /**
     * 获取订单列表
     *
     * @param orderType 订单类型
     * @param orderId 订单id
     * @param pageSize 页显示条数
     * @param requestCode
     * @param handler
     */
    public static void getOrders(String orderType, String orderId,
            int pageSize, int requestCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The order type goes out under "type" and the order id under "id". Together with
        // pageSize, this is the paging pair CommonManager.getMsgList also uses.
        params.put("type", orderType);
        params.put("id", orderId);
        params.put("pageSize", pageSize);
        

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/search_order_list.do",
                requestCode, handler);
    }

    /**
     * 获取当前订单 
     *
     * @param requestCode
     * @param handler
     */
    public static void get_my_orders(int requestCode, Handler handler) {
        // No arguments are sent, so this request carries only what getExecute adds.
        HashMap<String, Object> params = new HashMap<String, Object>();

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_current_order_list.do",
                requestCode, handler);
    }

    /**
     * 获取订单详情
     *
     * @param orderId
     * @param requestCode
     * @param handler
     */
    public static void getOrderDetail(String orderId, int requestCode,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_order_info_detail.do",
                requestCode, handler);
    }

    /**
     * 获取订单评价
     *
     * @param orderId
     * @param handler
     */
    public static void getEvaluation(String orderId, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        // This uses a common path and the getExecute form without a request code, unlike the
        // trainer calls here that pass one.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_order_evaluation.do",
                handler);
    }

    /**
     * 抢单
     *
     * @param orderId 订单号
     * @param requestCode
     * @param handler
     */
    public static void grab_order(String orderId, int requestCode,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request carries only the order id. Whether the order can be grabbed is decided by
        // the reply that reaches the Handler.
        params.put("orderId", orderId);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/grab_order.do", requestCode,
                handler);
    }

    /**
     * 获取申诉列表
     *
     * @param orderId
     * @param handler
     */
    public static void getComplain(String orderId, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);

        // Like getEvaluation, this calls a common path and passes no request code.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_complaint.do", handler);
    }
    
    
}
