/*
 * Builds and sends the requests for the shared account, content, upload and position-report
 * endpoints of one interface service. Each method puts its arguments into a new map under the
 * server's key names. It then passes that map, the endpoint address and the caller's Handler to an
 * inherited dispatch method: execute, getExecute or executeAttached. Results therefore reach the
 * caller through the Handler, not as return values. The class keeps no fields, so calls can come
 * in any order. Login, registration and password reset put the login name in front of each secret
 * and hash the result with EncryptUtil.stringToMD5 before sending. getAppVersionUrl is the only
 * method that returns something instead of dispatching.
 */
package com.talbetia.xmxc.teacher.business;

import android.os.Handler;

import com.sjz.framework.base.BaseHttpManager;
import com.sjz.framework.utils.EncryptUtil;
import com.sjz.framework.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：公共接口
 */
public class CommonManager extends BaseHttpManager {

    /**
     * 获取短信验证码
     *
     * @param loginName 手机号码
     * @param message_code 验证码类型
     * @param handler
     */
    public static void getSmsCode(
            String loginName, String message_code, Handler handler) {
        // The code-type argument goes out under the key "type". This method and doLogin use
        // execute, while the other request methods here use getExecute or executeAttached.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        params.put("type", message_code);
        execute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_verifyCode.do", handler);
    }

    /**
     * 登录
     *
     * @param loginName
     * @param password
     * @param handler
     */
    public static void doLogin(
            String loginName, String password, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        // userType is fixed at "2" here and in doReg and restPswd. modifyPswd does not send it.
        params.put("userType", "2");
        // The login name is put in front of the password before hashing. For loginName "u1" and
        // password "pw", the string hashed is "u1pw", so the same password gives a different
        // digest for each login name.
        String mdPass = loginName + password;
        params.put("password", EncryptUtil.stringToMD5(mdPass));
        // pushId takes the login name as well, so both keys carry the same value.
        params.put("pushId", loginName);
        execute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/login.do", handler);
    }

    /**
     * 注册
     *
     * @param loginName
     * @param password
     * @param verifyCode
     * @param requestCode
     * @param handler
     */
    public static void doReg(String loginName, String password,
            String verifyCode, int requestCode, Handler handler) {
        // Both secrets are hashed with the login name in front. For loginName "u1" and verifyCode
        // "1234", the verify code sent is the MD5 of "u1234".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        String mdPass = loginName + password;
        params.put("password", EncryptUtil.stringToMD5(mdPass));
        String mdCode = loginName + verifyCode;
        params.put("verifyCode", EncryptUtil.stringToMD5(mdCode));
        params.put("userType", "2");
        // Unlike doLogin, this passes the caller's requestCode along with the request.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/register.do", requestCode,
                handler);
    }

    /**
     * 重置密码
     *
     * @param rePassword
     * @param verifyCode
     */
    public static void restPswd(String phone, String rePassword,
            String verifyCode, int requestCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The phone number stands in for loginName, both as the sent key and as the prefix in both
        // hashes, so the digests match the form doReg produces.
        params.put("userType", "2");
        params.put("loginName", phone);
        String mdPass = phone + rePassword;
        params.put("password", EncryptUtil.stringToMD5(mdPass));
        String mdVerifyCode = phone + verifyCode;
        params.put("verifyCode", EncryptUtil.stringToMD5(mdVerifyCode));
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/retrieve_password.do",
                requestCode, handler);
    }

    /**
     * 修改密码
     *
     * @param phone 手机号码
     * @param newPswd 新密码
     * @param oldPswd 原始密码
     * @param handler
     */
    public static void modifyPswd(String phone, String newPswd,
            String oldPswd, Handler handler) {
        // Both passwords are sent exactly as given, with no MD5 step and no userType key.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("newPassword", newPswd);
        params.put("oldPassword", oldPswd);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/reset_password.do", handler);
    }

    /**
     * 获取广告列表
     *
     * @param type
     * @param handler
     */
    public static void getAds(String type, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_ad_list.do", handler);
    }

    /**
     * 获取消息列表
     *
     * @param id
     * @param pageSize
     * @param requestCode
     * @param handler
     */
    public static void getMsgList(String id, int pageSize, int requestCode,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Paging sends an id and a pageSize and no page number. getCourseList and
        // OrderManager.getOrders send the same pair.
        params.put("id", id);
        params.put("pageSize", pageSize);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_message_list.do",
                requestCode, handler);
    }

    /**
     * 获取消息详情
     *
     * @param id
     * @param handler
     */
    public static void getMsgDetail(String id, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_message_detail.do",
                handler);
    }

    /**
     * 获取课程列表
     *
     * @param id
     * @param pageSize
     * @param handler
     */
    public static void getCourseList(String id, int pageSize, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("pageSize", pageSize);

        // The request code is fixed at 3, so callers cannot choose the code for this call.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_course_list.do", 3,
                handler);
    }

    /**
     * 获取课程详情
     *
     * @param id
     * @param handler
     */
    public static void getCourseDetail(String id, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);

        // getMarketDetail uses this same endpoint and the same "id" key.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_course_info.do", handler);
    }

    /**
     * 获取集市列表
     *
     * @param pageNum
     * @param rows
     * @param handler
     */
    public static void getMarketList(int pageNum, int rows, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNum", pageNum);
        params.put("rows", rows);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_market_list.do", handler);
    }

    /**
     * 获取集市详情
     *
     * @param courseId
     * @param handler
     */
    public static void getMarketDetail(String courseId, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The course id is sent under "id", so this request is identical to getCourseDetail for
        // the same id.
        params.put("id", courseId);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_course_info.do", handler);
    }

    /**
     * 用户意见反馈
     *
     * @param title
     * @param message
     * @param handler
     */
    public static void doFeedback(String title, String message, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("message", message);

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/feedback.do", handler);
    }

    /**
     * 关于我们
     *
     * @param handler
     */
    public static void getAbout(Handler handler) {
        // No parameters are built. A null map goes to getExecute, while the other calls without
        // arguments pass an empty HashMap.
        Map<String, Object> params = null;

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/about_us.do", handler);
    }

    /**
     * 修改个人资料
     *
     * @param params
     * @param handler
     */
    public static void setUserInfo(Map<String, Object> params, Handler handler) {
        // The caller's map is forwarded unchanged, so the caller must supply the server's key
        // names and values.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/set_basic_info.do", handler);
    }

    /**
     * 获取个人资料
     *
     * @param reqCode
     * @param handler
     */
    public static void getUserInfo(int reqCode, Handler handler) {
        // The empty map means the request carries only what getExecute adds itself.
        HashMap<String, Object> params = new HashMap<String, Object>();

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_basic_info.do", reqCode,
                handler);
    }

    /**
     * 主页信息
     *
     * @param reqCode
     * @param handler
     */
    public static void getIndexInfo(int reqCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/index_info.do", reqCode,
                handler);
    }

    /**
     * 上传文件
     *
     * @param uploadFile
     * @param type
     * @param handler
     */
    public static void uploadFile(File uploadFile, int type, Handler handler) {
        // Declared as Map<String, Object> because it holds a File and a boxed int together.
        // executeAttached is used because the map carries a file.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", uploadFile);
        params.put("type", type);

        executeAttached(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/upload_file.do", handler);
    }

    /**
     * 获取初始化数据
     *
     * @param reqCode
     * @param handler
     */
    public static void getInitializationData(int reqCode, Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_initialization_data.do",
                reqCode, handler);
    }

    /**
     * 获取版本更新信息的请求地址
     */
    public static String getAppVersionUrl() {
        // Nothing is sent. The result is the endpoint address with "?deviceType=1&appType=2"
        // appended, ready for a caller to request.
        return String.format("%s?deviceType=1&appType=2",
                "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/get_version_information.do");
    }

    /**
     * 上报位置
     *
     * @param gpsLat 纬度
     * @param gpsLon 经度
     * @param handler
     */
    public static void report_address(double gpsLat, double gpsLon,
            Handler handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gpsLat", gpsLat);
        params.put("gpsLon", gpsLon);
        // The order id is read from the stored value under "CURRENT_SERVICING_ORDERID". If nothing
        // is stored, the default null is put in the map, which HashMap allows.
        params.put("orderId", SharedPreferencesUtil.getString("CURRENT_SERVICING_ORDERID", null));
        // reportedType is fixed at "2" for every report sent from here.
        params.put("reportedType", "2");

        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/common/report_position_info.do",
                handler);
    }

    /**
     * 获取今日已被预约的时间
     *
     * @param handler
     */
    public static void getOrderListOfToday(Handler handler) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        // Although this class is for shared endpoints, this request goes to a trainer path.
        getExecute(params, "https://203.0.113.10:7603/XMXC_INTERFACE_SERVICE/trainer/get_today_order_time.do",
                handler);
    }

}
