/*
 * Exercises the main screen after login: tab switching, the code tables stored locally, the update
 * and first-use prompts, and the home page's figures, notices and orders. It also covers pushed
 * orders, course content, and adapters and manager calls used on their own. Scenarios change the
 * server's tables first, log in, then drive views and compare them against server rows. Helpers
 * collect a manager call's handler answer, hand JPush messages straight to the app's receiver,
 * find a page's fragment view, read row texts, fake drags and wait for a dialog by its title.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.Handler_Json;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.MessageAdDetailActivity;
import com.talbetia.xmxc.teacher.activity.MessageAdListActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailCancelRunActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailFinishActivity;
import com.talbetia.xmxc.teacher.activity.OrderDetailReceiveActivity;
import com.talbetia.xmxc.teacher.adapter.CourseAchieveAdapter2;
import com.talbetia.xmxc.teacher.adapter.StarsAdapter;
import com.talbetia.xmxc.teacher.adapter.TrainerGridAchieveAdapter;
import com.talbetia.xmxc.teacher.bean.Achieve;
import com.talbetia.xmxc.teacher.bean.Ad;
import com.talbetia.xmxc.teacher.bean.Course;
import com.talbetia.xmxc.teacher.bean.MessageAd;
import com.talbetia.xmxc.teacher.bean.StarItemEntity;
import com.talbetia.xmxc.teacher.bean.TrainerAchieve;
import com.talbetia.xmxc.teacher.bean.response.CarType;
import com.talbetia.xmxc.teacher.bean.response.InsuranceType;
import com.talbetia.xmxc.teacher.bean.response.QuantizeTag;
import com.talbetia.xmxc.teacher.bean.response.QuantizeType;
import com.talbetia.xmxc.teacher.bean.response.TrainSchool;
import com.talbetia.xmxc.teacher.bean.response.TrainerLevel;
import com.talbetia.xmxc.teacher.business.CommonManager;
import com.talbetia.xmxc.teacher.fragment.CourseFragment;
import com.talbetia.xmxc.teacher.fragment.HomePageFragment;
import com.talbetia.xmxc.teacher.receiver.MyPushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import xmxc.server.XmxcServer;

public class MainScreenTest extends AppTestCase {

    @Test
    public void mainScreenSwitchesPagesAndStoresTheCodeTables() throws Exception {
        IndexActivity index = login(TRAINER);
        // The window has no system bars here, so the bar tints laid over the content take no room.
        ViewGroup decor = (ViewGroup) index.getWindow().getDecorView();
        for (int i = 1; i < decor.getChildCount(); i++) {
            assertEquals(0, decor.getChildAt(i).getHeight());
        }
        ViewPager pager = index.findViewById(R.id.pager);
        int[] tabs = {R.id.ll_home_page, R.id.ll_info_manager, R.id.ll_class_circle, R.id.ll_settings};
        String[] titles = {"青桐驾培", "青桐订单", "教学内容", "青桐驾培"};
        // Visits every tab once, starting away from page 0, so each click changes the page; pages
        // 0 and 3 share a title.
        for (int page : new int[] {2, 1, 3, 0}) {
            click(index, tabs[page]);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], text(index, R.id.tv_ac_title));
            for (int tab : tabs) {
                LinearLayout l = index.findViewById(tab);
                ImageView icon = (ImageView) l.getChildAt(0);
                // The selected tab's icon must come from the drawable named by its tag, and the
                // others from the tag plus "_grey"; the text colours switch between blue and grey
                // the same way.
                assertEquals(icon.getTag() + (tab == tabs[page] ? "" : "_grey"),
                        index.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
                assertEquals(index.getResources().getColor(tab == tabs[page] ? R.color.bottom_blue : R.color.bottom_grey),
                        ((TextView) l.getChildAt(1)).getCurrentTextColor());
            }
        }
        // The code tables arrive after login, so the test waits until insurance types are stored.
        waitFor("code tables", () -> InsuranceType.getList(index).size() > 0);
        DbUtils db = Constance.getDbUtil(index);
        Class<?>[] beans = {Course.class, CarType.class, TrainerLevel.class, InsuranceType.class, TrainSchool.class,
                QuantizeType.class, QuantizeTag.class};
        String[] tables = {"courses", "carTypes", "trainerLevels", "insuranceTypes", "schools", "quantizeTypes", "quantizeTags"};
        // beans and tables pair by index, and each local table must hold as many rows as the
        // server's; the assertion message names the table that differs.
        for (int i = 0; i < beans.length; i++) {
            assertEquals(tables[i], server.table(tables[i]).size(), db.findAll(beans[i]).size());
        }
        // A school lookup by code reads the stored table and must give the server's name.
        assertEquals(server.find("schools", "id", "1").get("name"), TrainSchool.getTypeNameByCode(index, "1"));
        // Approved trainer, no newer version, GPS on: nothing is asked.
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            // Only progress dialogs may have shown.
            assertTrue(d instanceof ProgressDialog);
        }
    }

    @Test
    public void newerVersionOffersUpdateOrQuit() {
        // A copy of the first version row with a higher versionCode becomes the newer release; its
        // versionName gives the dialog title "V1.1".
        Map<String, Object> newer = new HashMap<String, Object>(server.table("versions").get(0));
        newer.put("versionCode", 2);
        newer.put("versionName", "1.1");
        newer.put("url", "upload/xmxc-teacher-1.1.apk");
        server.insert("versions", newer);
        IndexActivity index = login(TRAINER);
        confirm(shown("发现新版本 V1.1"));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The download opens in a browser at the server's address plus the row's url.
        assertEquals("http://127.0.0.1:" + server.port() + "/upload/xmxc-teacher-1.1.apk", update.getDataString());

        // A second main screen shows the same prompt; refusing there must finish both that screen
        // and the earlier one.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shown("发现新版本 V1.1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing() && index.isFinishing());
    }

    @Test
    public void newUserIsAskedForTheProfileAndGpsOffForTheLocationSettings() {
        // With GPS off, the GPS prompt comes before the new-user prompt.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        IndexActivity index = login(NEW_TRAINER);
        confirm(shown("GPS"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(index).getNextStartedActivity().getAction());
        confirm(shown("新用户提示"));
        // Confirming the new-user prompt moves the pager to page 3, the settings page.
        assertEquals(3, ((ViewPager) index.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void homePageShowsTheServersFiguresNoticesAndMyOrders() {
        IndexActivity index = login(TRAINER);
        View home = page(index, HomePageFragment.class);
        ListView list = home.findViewById(R.id.lv_homeinfo);
        // Two orders and a first figure containing 5 mean the home page has loaded.
        waitFor("home page", () -> list.getAdapter().getCount() == 2 && text(home, R.id.achieve_tag_1).contains("5"));
        ViewPager ads = home.findViewById(R.id.vPager);
        // Both ad images must be loaded, not just their slots.
        waitFor("server's ads", () -> ads.getChildCount() == 2 && ((ImageView) ads.getChildAt(1)).getDrawable() != null);
        // Finished orders 5 (2 h) and 6 (3 h) of the seed's trainer.
        assertEquals(html(R.string.achieve_tag_1, "5") + html(R.string.achieve_tag_2, "2"),
                text(home, R.id.achieve_tag_1) + text(home, R.id.achieve_tag_2));
        assertEquals("[公告] 元旦排班通知", text(home, R.id.text_view));
        // Five seconds later, the notice line shows the next notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[公告] 结算规则调整", text(home, R.id.text_view));
        // My orders in status 3 and 4, each opening the screen for its status.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, i);
            // The licence text ends with the status: 3 opens the cancel screen, and any other
            // status opens the finish screen.
            Class<?> screen = text(row, R.id.license).endsWith("3") ? OrderDetailCancelRunActivity.class : OrderDetailFinishActivity.class;
            assertEquals(screen.getName(), started());
        }
        // Coming back to the page reloads the figures and my orders.
        server.find("orders", "id", "4").put("orderStatus", "5");
        // Leaving and returning to the home tab reloads it: order 4, now in status 5, drops from
        // the list and the second figure becomes 3.
        click(index, R.id.ll_info_manager);
        click(index, R.id.ll_home_page);
        waitFor("reload", () -> list.getAdapter().getCount() == 1 && html(R.string.achieve_tag_2, "3").equals(text(home, R.id.achieve_tag_2)));
    }

    @Test
    public void pushedOrdersListNewestFirstLeaveWhenCaughtAndAreGrabbed() throws Exception {
        IndexActivity index = login(TRAINER);
        View home = page(index, HomePageFragment.class);
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 2; i++) {
            // Two copies of order 1, with licences T4-0 and T4-1, are each pushed as a type 2
            // message carrying the stored row.
            Map<String, Object> o = new HashMap<String, Object>(server.find("orders", "id", "1"));
            o.put("orderLicence", "T4-" + i);
            orders.add(server.insert("orders", o));
            push(index, 2, XmxcServer.JSON.writeValueAsString(orders.get(i)));
        }
        TextView tab = home.findViewById(R.id.infoList);
        // Tapping the push tab shows the pushed orders and turns the tab text white.
        tab.performClick();
        assertEquals(index.getResources().getColor(R.color.white), tab.getCurrentTextColor());
        ListView list = home.findViewById(R.id.lv_homeinfo);
        // Newest first, since T4-1 arrived last.
        assertTrue(rows(list, R.id.license).startsWith("订单号:T4-1|订单号:T4-0|"));
        // A type 3 message naming T4-1 removes that order from the list.
        push(index, 3, "{\"orderNo\":\"T4-1\"}");
        assertTrue(rows(list, R.id.license).startsWith("订单号:T4-0|"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(OrderDetailReceiveActivity.class.getName(), started());
        // The row's status button grabs the order; success shows as a toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.status).performClick();
        waitFor("grab", () -> "抢单成功".equals(toast()));
        // The map that insert returned is expected to show the grabbed status 3.
        assertEquals("3", orders.get(0).get("orderStatus"));
        assertFalse(rows(list, R.id.license).contains("T4-0"));
    }

    @Test
    public void noticesPageByLastIdAndOpenTheirDetail() {
        // 22 extra notices, each one millisecond older than the one before, sort after the four
        // seeded ones. That makes 26: a page of 20, then 6.
        for (int i = 0; i < 22; i++) {
            Map<String, Object> n = new HashMap<String, Object>();
            n.put("name", "旧公告" + i);
            n.put("message", "内容" + i);
            n.put("createDate", 1000000000000L - i);
            server.insert("notices", n);
        }
        IndexActivity index = login(TRAINER);
        page(index, HomePageFragment.class).findViewById(R.id.text_view).performClick();
        MessageAdListActivity notices = next(MessageAdListActivity.class);
        ListView list = notices.findViewById(R.id.listView);
        waitFor("notices", () -> list.getAdapter().getCount() == 20);
        View swipe = notices.findViewById(R.id.swipyrefreshlayout);
        list.setSelection(19);
        // Dragging up at the last row fetches the page that follows the last shown notice.
        drag(swipe, -400);
        waitFor("next page", () -> list.getAdapter().getCount() == 26);
        assertTrue(rows(list, R.id.name).startsWith("元旦排班通知|结算规则调整|冬季安全提示|平台上线通知|旧公告0|"));
        assertTrue(rows(list, R.id.name).endsWith("|旧公告20|旧公告21|"));
        list.setSelection(0);
        drag(swipe, 400);
        waitFor("first page again", () -> list.getAdapter().getCount() == 20);

        // Row 1 is notice 3; its detail shows the name, the time as yyyy-MM-dd HH:mm, and the
        // message.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MessageAdDetailActivity detail = next(MessageAdDetailActivity.class);
        Map<String, Object> row = server.find("notices", "id", "3");
        assertEquals(row.get("name") + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) row.get("createDate")))
                + "|" + row.get("message"), text(detail, R.id.name) + "|" + text(detail, R.id.time) + "|" + text(detail, R.id.message));
    }

    @Test
    public void courseContentSplitsCoursesByType() {
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_class_circle);
        View courses = page(index, CourseFragment.class);
        ListView list = courses.findViewById(R.id.lv_homeinfo);
        waitFor("courses", () -> list.getAdapter().getCount() > 0);
        // The default type lists the road-driving courses; ll_1 switches type and ll_2 switches
        // back.
        assertEquals("城市道路驾驶|夜间驾驶|", rows(list, R.id.name));
        courses.findViewById(R.id.ll_1).performClick();
        assertEquals("倒车入库|侧方停车|坡道起步|", rows(list, R.id.name));
        courses.findViewById(R.id.ll_2).performClick();
        assertEquals("城市道路驾驶|夜间驾驶|", rows(list, R.id.name));
    }

    @Test
    public void adaptersWithoutCallerRenderTheirRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(ctx);
        View row = new StarsAdapter(ctx, (List<StarItemEntity>) Handler_Json.JsonToBean(StarItemEntity.class,
                "[{\"label\":\"服务态度\",\"count\":3}]")).getView(0, null, parent);
        assertEquals("服务态度", text(row, R.id.tv_stars_label));
        // With count 3, the second star uses drawable star_1.
        assertEquals(R.drawable.star_1, shadowOf(((ImageView) row.findViewById(R.id.star_02)).getDrawable()).getCreatedFromResId());

        // The grid picks its field by position: item 0 shows totalTime, and item 1 shows the order
        // count with its label.
        TrainerGridAchieveAdapter grid = new TrainerGridAchieveAdapter(ctx, (List<TrainerAchieve>) Handler_Json.JsonToBean(
                TrainerAchieve.class, "[{\"totalTime\":\"12\"},{\"totalOrderNumber\":\"7\"}]"));
        assertEquals("12", text(grid.getView(0, null, parent), R.id.course_result));
        row = grid.getView(1, null, parent);
        assertEquals("陪练订单数(条)|7", text(row, R.id.course) + "|" + text(row, R.id.course_result));

        // The empty items on either side show that row 1 is rendered from its own item; a duration
        // of 2 reads "2小时".
        row = new CourseAchieveAdapter2(ctx, (List<Achieve>) Handler_Json.JsonToBean(Achieve.class,
                "[{},{\"courseName\":\"侧方停车\",\"resultType\":\"合格\",\"duration\":2},{}]"),
                R.layout.adapter_course_achieve).getView(1, null, parent);
        assertEquals("侧方停车|合格|2小时", text(row, R.id.name) + "|" + text(row, R.id.status) + "|" + text(row, R.id.time));
    }

    @Test
    public void managerCallsWithoutCallerHandTheServersAnswerToTheHandler() {
        login(TRAINER);
        // Each manager call answers through the handler; call turns that answer's data into beans,
        // either a list or a single bean depending on the cast.
        List<Ad> ads = (List<Ad>) call(Ad.class, h -> CommonManager.getAds("2", h));
        assertEquals("新教练入驻,冬季安全驾驶", ads.get(0).getName() + "," + ads.get(1).getName());
        assertEquals("结算规则调整", ((MessageAd) call(MessageAd.class, h -> CommonManager.getMsgDetail("3", h))).getName());
        assertEquals("城市道路驾驶", ((Course) call(Course.class, h -> CommonManager.getCourseDetail("4", h))).getName());
        // getCourseName joins the names with commas.
        assertEquals("坡道起步,城市道路驾驶",
                Course.getCourseName((List<Course>) call(Course.class, h -> CommonManager.getMarketList(2, 2, h))));
        assertEquals("夜间驾驶", ((Course) call(Course.class, h -> CommonManager.getMarketDetail("5", h))).getName());
    }

    /** The answer's data, as beans, of a manager call. */
    private static Object call(Class<?> type, Consumer<Handler> request) {
        List<ReturnEntity> answers = new ArrayList<ReturnEntity>();
        // The handler is bound to the main looper, so answers are collected only when that looper
        // runs.
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add((ReturnEntity) msg.obj);
            }
        });
        waitFor("answer", () -> !answers.isEmpty());
        // Fails unless the first answer has status 0.
        assertEquals(0, answers.get(0).getStatus());
        return Handler_Json.JsonToBean(type, answers.get(0).getData());
    }

    /** A JPush custom message, handed to the app's receiver. */
    private static void push(Context ctx, int type, String data) throws Exception {
        // Built the way JPush delivers a custom message: MESSAGE_TYPE chooses what the app does,
        // and DATA holds its payload.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "订单");
        push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("MESSAGE_TITLE", "订单")
                .put("SEND_TIME", "2026-12-01 10:00:00").put("MESSAGE_TYPE", type).put("DATA", data).toString());
        // The receiver is called directly, then the main looper idles so the list updates it
        // posted can run.
        new MyPushMessageReceiver().onReceive(ctx, push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(IndexActivity index, Class<?> type) {
        // The view of the first fragment of the given type, or null if there is none.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static String started() {
        // Takes the next started activity off the queue, so each call sees a new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static String html(int id, String value) {
        // Formats the string with value and strips its HTML, giving the text as the screen shows
        // it.
        return Html.fromHtml(RuntimeEnvironment.getApplication().getString(id, value)).toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** One view's text of every row, each followed by "|". */
    private static String rows(ListView list, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each item, so every row's own text is read.
            sb.append(text(list.getAdapter().getView(i, null, list), id)).append('|');
        }
        return sb.toString();
    }

    /** A finger drag down (dy > 0) or up. */
    private static void drag(View v, float dy) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // y goes from 300 to half of dy and then all of it, lifting there 10 ms apart: dy =
            // -400 gives 300, 100, -100, -100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, 300 + dy * Math.min(i, 2) / 2, 0));
        }
    }

    /** The showing dialog with this title, once it shows. */
    private static AlertDialog shown(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(title, () -> {
            for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
                // Every shown dialog is checked, and the last showing AlertDialog with this exact
                // title is kept; String.valueOf turns a missing title into "null".
                if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
