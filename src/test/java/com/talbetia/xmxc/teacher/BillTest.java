/*
 * Tests the monthly bill and the income record list against money records whose dates are moved
 * relative to the current month before logging in. The bill screen groups a month's records into
 * periods with totals, loads a period's records when its group is expanded, and changes month
 * through a year and month picker popup that the test finds as the topmost window.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.TransactionActivity;
import com.talbetia.xmxc.teacher.activity.TransactionListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillTest extends AppTestCase {

    /** Moves seed money record id to the day of the month monthsBack before this one (0: to now). */
    private void recordAt(String id, int monthsBack, int day) {
        // With monthsBack 0 the record is set to now and day is ignored; otherwise recordAt("3",
        // 1, 20) gives the 20th of last month at hour 10, keeping the current minutes and seconds.
        Calendar c = Calendar.getInstance();
        if (monthsBack > 0) {
            c.add(Calendar.MONTH, -monthsBack);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 10);
        }
        server.find("moneyRecords", "id", id).put("createDate", c.getTimeInMillis());
    }

    /** Last month: 1st half +270 -20, 2nd half -250 +180; now (unbilled): -10, +50, 0. */
    private IndexActivity settings() {
        recordAt("1", 1, 3);
        recordAt("2", 1, 5);
        recordAt("3", 1, 20);
        recordAt("4", 1, 25);
        recordAt("5", 0, 0);
        recordAt("6", 0, 0);
        recordAt("7", 0, 0);
        server.find("moneyRecords", "id", "7").put("amount", "0");
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_settings);
        settle();
        return index;
    }

    @Test
    public void monthlyBillShowsPeriodTotalsAndExpandsAPeriod() {
        click(settings(), R.id.l_bill);
        TransactionActivity bill = next(TransactionActivity.class);
        ExpandableListView list = bill.findViewById(R.id.listview);
        settle();
        // The current month's bill has no periods and its month label is zero-padded, such as 03.
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1), text(bill, R.id.month));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        click(bill, R.id.time);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        pick(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        // Last month splits into two periods, one for each half of the month.
        waitFor("last month's bill", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        // After a pick the label is not padded, such as 3.
        assertEquals(String.valueOf(last.get(Calendar.MONTH) + 1), text(bill, R.id.month));
        // money_income 450 is 270 + 180, money_outcome 270 is 20 + 250, and money_pay 180 is 450 -
        // 270; the periods show 270 - 20 = 250 and 180 - 250 = -70.
        assertEquals("450.00", text(bill, R.id.money_income));
        assertEquals("180.00", text(bill, R.id.money_pay));
        assertEquals("270.00", text(bill, R.id.money_outcome));
        assertTrue(shows(list, "250.00") && shows(list, "-70.00"));

        // Expanding waits for the period's records to load; collapsing happens at once.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the period's records", () -> list.isGroupExpanded(0));
        assertTrue(shows(list, "平台服务费") && shows(list, "-20.00"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(list.isGroupExpanded(0));

        // Another month's period at the same position shows its own records.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -2);
        before.set(Calendar.DAY_OF_MONTH, 3);
        // A copy of record 6 moved to the 3rd of two months back gives that month a single period
        // at position 0.
        Map<String, Object> record = new HashMap<String, Object>(server.find("moneyRecords", "id", "6"));
        record.put("createDate", before.getTimeInMillis());
        server.insert("moneyRecords", record);
        click(bill, R.id.time);
        pick(before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1);
        waitFor("that month's bill", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("its records", () -> list.isGroupExpanded(0));
        // The expanded group shows this month's records, not the earlier month's service fee at
        // the same position.
        assertTrue(shows(list, "新教练奖励") && !shows(list, "平台服务费"));
    }

    @Test
    public void incomeRecordsListTheUnbilledMoneyInColour() {
        click(settings(), R.id.transaction);
        TransactionListActivity records = next(TransactionListActivity.class);
        ListView list = records.findViewById(R.id.lv_transaction_list);
        waitFor("the records", () -> list.getAdapter().getCount() == 3);
        settle();
        // Rows list the unbilled records in this order; only the positive amount is green, and
        // zero is red like the negative one.
        int[] colours = {Color.parseColor("#FF0000"), Color.parseColor("#008000"), Color.parseColor("#FF0000")};
        String[] amounts = {"0.0", "50.0", "-10.0"};
        for (int i = 0; i < 3; i++) {
            TextView amount = list.getChildAt(i).findViewById(R.id.tv_transaction_amount);
            assertEquals(amounts[i], amount.getText().toString());
            assertEquals(colours[i], amount.getCurrentTextColor());
        }
    }

    private static boolean shows(View root, String text) {
        // Measuring and laying out at a fixed 480 by 800 makes the list create its rows before
        // they are searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Sets the year and month wheels of the picker popup on top and taps 确定. */
    private static void pick(int year, int month) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The popup is taken as the last window view, the one on top.
        View popup = windows.get(windows.size() - 1);
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        wheels(popup, wheels);
        // Wheels come in depth-first order: the first is the year, the second the month counted
        // from 1.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        ArrayList<View> ok = new ArrayList<View>();
        popup.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
