/*
 * Covers the trainer's car screens: adding, editing and deleting cars, paging the car list, the
 * VIN check and the insurance code lists. Each scenario logs in, reaches the car list through the
 * settings tab and the car row, and drives widgets by id. It then checks both the screens and the
 * rows the server holds. Helpers open a row, pick insurance on the separate insurance screen and
 * pass its result back to the car screen, tap action-sheet rows by their text, and fake a vertical
 * drag on the refresh layout.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sjz.framework.utils.VINUtil;
import com.talbetia.xmxc.teacher.activity.CarDetailActivity;
import com.talbetia.xmxc.teacher.activity.CarListActivity;
import com.talbetia.xmxc.teacher.activity.CarSafeActivity;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.bean.response.InsuranceType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CarTest extends AppTestCase {

    @Test
    public void addsACarWithInsuranceAndPictureThenDeletesIt() throws Exception {
        // The list starts with two rows, and the new car should make it three.
        CarListActivity list = cars(2);
        click(list, R.id.new_car);
        CarDetailActivity car = next(CarDetailActivity.class);
        type(car, R.id.car_card, "京C12345");
        // Typed in lower case; the server row checked below holds it in upper case.
        type(car, R.id.frame_id, "1m8gdm9axkp042788");
        click(car, R.id.car_type);
        sheet("自动挡轿车");
        click(car, R.id.car_color);
        sheet("红色");
        // Rows 0 and 2 are chosen: the label joins their names with a comma, and the server stores
        // their codes 1 and 3 as safeIds "1,3".
        pickInsurance(car, 0, 2);
        assertEquals("交强险,车上人员责任险", text(car, R.id.car_safe));
        // The first grid cell opens the photo action sheet.
        rows(car, R.id.gridView).performItemClick(null, 0, 0);
        sheet("从相册选择");
        // Three bytes are enough, since the file only has to exist where the returned Uri points.
        File photo = new File(car.getCacheDir(), "car.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Intent picked = shadowOf(car).getNextStartedActivityForResult().intent;
        // The gallery request is answered with the file's Uri, as a picker would answer it.
        shadowOf(car).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The right title button saves the new car, and the list screen then reloads to three
        // rows.
        click(car, R.id.iv_right);
        waitFor("new car listed", () -> rows(list, R.id.lv_homeinfo).getCount() == 3);
        Map<String, Object> row = server.find("cars", "carCard", "京C12345");
        assertEquals("2 红色 1,3 1M8GDM9AXKP042788", row.get("carType") + " " + row.get("carColor") + " "
                + row.get("safeIds") + " " + row.get("frameId"));
        // One uploaded picture name, with no comma joining several.
        assertTrue(((String) row.get("carImg")).matches("[^,]+\\.jpg"));

        ListView lv = rows(list, R.id.lv_homeinfo);
        // Position 2 is the third row, the car just added.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        confirm(dialog());
        waitFor("car deleted", () -> lv.getCount() == 2);
        assertNull(server.find("cars", "carCard", "京C12345"));
    }

    @Test
    public void approvedCarOnlyDeletesAndEditChecksFieldsInOrder() {
        CarListActivity list = cars(2);
        // Row 0 is an approved car, so the right button offers only delete.
        CarDetailActivity approved = open(list, 0);
        assertEquals("删除", text(approved, R.id.iv_right));
        // The latest dialog is kept so the test can show that tapping the car type opens no new
        // one.
        Dialog shown = ShadowDialog.getLatestDialog();
        click(approved, R.id.car_type);
        assertSame(shown, ShadowDialog.getLatestDialog());
        click(approved, R.id.iv_right);
        confirm(dialog());
        waitFor("list reloaded", () -> rows(list, R.id.lv_homeinfo).getCount() == 1);
        // Deleting car 1 leaves car 2 as row 0.
        assertNull(server.find("cars", "id", "1"));

        CarDetailActivity car = open(list, 0);
        // Fields stay locked until the right button switches the screen to editing and relabels
        // itself save.
        assertFalse(car.findViewById(R.id.car_card).isEnabled());
        click(car, R.id.iv_right);
        assertEquals("保存", text(car, R.id.iv_right));
        // Each step clears one error and exposes the next: empty fields give the required message,
        // a six-character plate gives the plate message, and a frame number whose ninth (check)
        // character is wrong gives the frame message.
        String[][] steps = {{"", "", "必输项不能为空"}, {"京B6789", "", "请录入正确的车牌号"},
            {"京B67891", "1M8GDM9A1KP042788", "请录入正确的车架号"}};
        for (String[] s : steps) {
            type(car, R.id.car_card, s[0]);
            type(car, R.id.frame_id, s[1]);
            click(car, R.id.iv_right);
            assertEquals(s[2], toast());
        }
        pickInsurance(car, 0, 1);
        assertEquals("第三者责任险", text(car, R.id.car_safe));
        // An empty frame number passes the check and is saved as empty.
        type(car, R.id.frame_id, "");
        click(car, R.id.iv_right);
        waitFor("saved", () -> "京B67891".equals(server.find("cars", "id", "2").get("carCard")));
        Map<String, Object> row = server.find("cars", "id", "2");
        // Car type 2, insurance code 2 and an empty frame number, hence the trailing space.
        assertEquals("2 2 ", row.get("carType") + " " + row.get("safeIds") + " " + row.get("frameId"));
    }

    @Test
    public void listPagesOnWhenPulledUpAndRestartsWhenPulledDown() {
        // 23 copies of car 2 with plates 京D10010 to 京D10032 make 25 cars: a full first page of 20,
        // then five more.
        for (int i = 0; i < 23; i++) {
            Map<String, Object> car = new HashMap<>(server.find("cars", "id", "2"));
            car.remove("id");
            car.put("carCard", "京D100" + (10 + i));
            server.insert("cars", car);
        }
        CarListActivity list = cars(20);
        ListView lv = rows(list, R.id.lv_homeinfo);
        lv.setSelection(19);
        // A negative dy drags upward at the last row and appends the next page; a positive one at
        // the top reloads page one.
        pull(list, -300);
        waitFor("next page", () -> lv.getCount() == 25);
        // Row 24 is the last insert: i = 22, so the plate is 京D100 followed by 32.
        assertEquals("京D10032", ((TextView) lv.getAdapter().getView(24, null, lv).findViewById(R.id.card_no)).getText());
        lv.setSelection(0);
        pull(list, 300);
        waitFor("first page again", () -> lv.getCount() == 20);
        server.table("cars").clear();
        pull(list, 300);
        waitFor("no cars left", () -> lv.getCount() == 0);
    }

    @Test
    public void vinCheckDigitAndInsuranceCodeLists() {
        assertTrue(VINUtil.isLegal("1M8GDM9AXKP042788"));
        // Under the standard VIN check-digit rule the weighted sum here is 89, and 89 mod 11 = 1
        // matches the ninth character.
        assertTrue(VINUtil.isLegal("11111111111111111"));
        // Rejected inputs are null, a wrong check character, a 16-character value, and a leading
        // I, which VINs exclude.
        for (String bad : new String[] {null, "1M8GDM9A1KP042788", "1M8GDM9AXKP04278", "IM8GDM9AXKP042788"}) {
            assertFalse(bad, VINUtil.isLegal(bad));
        }
        Activity ctx = login(TRAINER);
        // Names follow the given code order, a space before a code is tolerated, and the unknown
        // code 9 is dropped.
        assertEquals("车上人员责任险,交强险",
                InsuranceType.getNamesFromList(InsuranceType.getListByCode(ctx, "3, 1,9")));
        assertEquals("3,1", InsuranceType.getCodesFromList(InsuranceType.getListByCode(ctx, "3,1")));
        // A list with no known code, and a null list, both give null rather than an empty list.
        assertNull(InsuranceType.getListByCode(ctx, "9,"));
        assertNull(InsuranceType.getListByCode(ctx, null));
    }

    /**
     * Waits until the list shows count rows, so callers start from a loaded list.
     */
    private CarListActivity cars(int count) {
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_settings);
        click(index, R.id.l_car);
        CarListActivity list = next(CarListActivity.class);
        waitFor("cars", () -> rows(list, R.id.lv_homeinfo).getCount() == count);
        return list;
    }

    private static CarDetailActivity open(CarListActivity list, int row) {
        rows(list, R.id.lv_homeinfo).performItemClick(null, row, 0);
        return next(CarDetailActivity.class);
    }

    /**
     * Generic, so callers get a ListView or GridView without a cast.
     */
    private static <T extends AdapterView<?>> T rows(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Opens the insurance screen from the car, toggles the rows and hands its result back. */
    private static void pickInsurance(CarDetailActivity car, int... rows) {
        click(car, R.id.car_safe);
        CarSafeActivity safe = next(CarSafeActivity.class);
        for (int row : rows) {
            rows(safe, R.id.lv_homeinfo).performItemClick(null, row, 0);
        }
        click(safe, R.id.iv_right);
        // The result is not carried between the two activities, so it is handed over by hand; the
        // intent equals the one the car screen started, which lets the shadow find that request's
        // code.
        shadowOf(car).receiveResult(new Intent(car, CarSafeActivity.class), shadowOf(safe).getResultCode(),
                shadowOf(safe).getResultIntent());
    }

    /** Taps the row of the open action sheet that shows the text. */
    private static void sheet(String item) {
        // Searches the dialog's whole view tree; idling the main looper then runs whatever the
        // click posted.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, returning the first view whose text equals the given text exactly, or null when
     * none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a finger dy pixels over the list's refresh layout. */
    private static void pull(Activity a, float dy) {
        // Pending main-thread work runs first, so the layout is ready for the touches.
        shadowOf(Looper.getMainLooper()).idle();
        View layout = a.findViewById(R.id.swipyrefreshlayout);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Starts at y 400, moves a quarter of dy and then all of it, and lifts there: dy = -300
        // gives 400, 325, 100, 100.
        float[] ys = {400, 400 + dy / 4, 400 + dy, 400 + dy};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }
}
