/*
 * Builds the trainer-settings and account requests: available times, base address, extra car types
 * and billing history. Each method gets its payload in one of three ways. It fills a new HashMap
 * from its arguments, converts a RecOrderAddressSet with BeanUtil.transBean2Map, or forwards an
 * object the caller built. The payload then goes to execute, getExecute or executeAttached
 * together with the Handler. The class keeps no fields. The three billing methods pass fixed
 * request codes 9018, 9019 and 9024 in place of caller-chosen ones.
 */
package com.talbetia.xmxc.teacher.business;

import android.os.Handler;

import com.sjz.framework.base.BaseHttpManager;
import com.sjz.framework.utils.BeanUtil;
import com.talbetia.xmxc.teacher.bean.RecOrderAddressSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：教练服务相关接口
 */
public class TrainerManager extends BaseHttpManager {

    /*
     * 获取教练可接单时间
     */
    public static void get_trainer_time(int requestCode, Handler handler) {
        // The map stays empty because no arguments are sent.
        HashMap<String, Object> params = new HashMap<String, Object>();

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_trainer_time.do",
                requestCode, handler);
    }

    /*
     * 设置教练可接单时间
     */
    public static <T> void set_trainer_time(T beans, int requestCode,
            Handler handler) {
        // The generic payload is forwarded unchanged and is not required to be a map. Its shape is
        // whatever the caller passes to getExecute.
        getExecute(beans, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/set_trainer_time.do",
                requestCode, handler);
    }

    /*
     * 获取教练基地位置信息
     */
    public static void get_address(Handler handler) {
        Map<String, Object> params = new HashMap<String, Object>();

        // This is the only method in this class that uses execute, and it takes no request code.
        execute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_address.do", handler);
    }

    /*
     * 设置教练基地位置信息
     */
    public static void set_address(RecOrderAddressSet bean, int reqCode,
            Handler handler) {
        // The bean's properties become the request map, so the key names come from the
        // RecOrderAddressSet bean.
        Map<String, Object> sets = BeanUtil.transBean2Map(bean);

        getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/set_address.do", reqCode,
                handler);
    }

    /*
     * 添加扩展车型
     */
    public static void set_car_info(Map<String, Object> sets, int reqCode,
            Handler handler) {
        // The caller's map is forwarded unchanged, and the caller must supply every key.
        getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/set_car_info.do", reqCode,
                handler);
    }

    /*
     * 添加扩展车型(添加车图片)
     */
    public static void set_car_info_with_picture(Map<String, Object> sets,
            int reqCode, Handler handler) {
        // executeAttached is used because this map carries the car picture along with the other
        // car fields.
        executeAttached(sets,
                "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/set_car_info_with_picture.do",
                reqCode, handler);
    }

    /*
     * 删除扩展车型
     */
    public static void del_car_info(String carId, int reqCode, Handler handler) {
        Map<String, Object> sets = new HashMap<String, Object>();
        // The car id goes out under the plain key "id".
        sets.put("id", carId);

        getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/del_car_info.do", reqCode,
                handler);
    }

    /*
     * 获取扩展车型列表
     */
    public static void get_car_list(String carSetId, int pageSize,
            int requestCode, Handler handler) {
        Map<String, Object> sets = new HashMap<String, Object>();
        // "id" is the car-set id, sent together with pageSize for paging.
        sets.put("id", carSetId);
        sets.put("pageSize", pageSize);

        getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_car_list.do", requestCode,
                handler);
    }

    /**
     * 获取个人中心账单
     *
     * @param year 年
     * @param month 月
     * @param handler
     */
     public static void get_bill_info(String year, String month, Handler handler) {
         Map<String, Object> sets = new HashMap<String, Object>();
         // Year and month go out as Integers, so "7" becomes 7. A null, empty or non-numeric
         // string makes parseInt throw NumberFormatException before the request is made.
         sets.put("year", Integer.parseInt(year));
         sets.put("month", Integer.parseInt(month));
         // Request code 9018 is fixed, so every bill reply carries that code.
         getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_trainer_bill.do", 9018,
                 handler);
     }
     
     /**
      * 获取交易详情List
      *
      * @param handler
      */
     public static void getTransactionList(Handler handler) {
         Map<String, Object> sets = new HashMap<String, Object>();
         // The map is empty and the request code is fixed at 9024.
         getExecute(sets,
                 "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_trainer_unbill_money_history.do",
                 9024, handler);
     }
     
     /**
      * 获取交易记录详情
      * 
      * @param id 交易明细ID
      * @param handler
      */
     public static void get_trainer_money_history(String id, Handler handler) {
         Map<String, Object> sets = new HashMap<String, Object>();
         // The single id string is sent unchanged under "historyIds". The request code is fixed at
         // 9019.
         sets.put("historyIds", id);
         getExecute(sets, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_trainer_money_history.do",
                 9019, handler);
     }
}
