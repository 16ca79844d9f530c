/*
 * Tests the order-taking area screen reached from settings and the map screen it opens: how the
 * saved address and radius are shown, the button that switches between edit and save, the radius
 * limits, the location permission gate, place search, and a failed load. Replies come from the
 * local server, and the place picked on the map is passed back to the area screen by hand with
 * receiveResult.
 */
package com.talbetia.xmxc.teacher;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.talbetia.xmxc.teacher.activity.IndexActivity;
import com.talbetia.xmxc.teacher.activity.RecOrderAddressActivity;
import com.talbetia.xmxc.teacher.activity.RecOrderAddressShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import xmxc.server.XmxcServer;

public class AddressTest extends AppTestCase {

    @Test
    public void picksAPlaceOnTheMapAndSavesTheArea() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        RecOrderAddressShowActivity show = area();
        // shown() joins title, address and radius with bars; the seeded row has a radius of 10.
        assertEquals("西大街|西安市莲湖区|10", shown(show));
        // Before the edit button is pressed, tapping the address starts nothing.
        click(show, R.id.address);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(show, R.id.iv_right);
        RecOrderAddressActivity map = map(show);
        type(map, R.id.et_add_address_tv_address_search, "驾校");
        // A keyword search replaces the list with four results, and the fourth is picked.
        waitFor("keyword results", () -> list(map).getCount() == 4);
        list(map).performItemClick(null, 3, 0);
        // The picked place comes back as the map screen's result, delivered by hand since the two
        // activities are not linked.
        shadowOf(show).receiveResult(new Intent(show, RecOrderAddressActivity.class),
                shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("纺织城驾校报名点|西安市灞桥区纺织城正街|10", shown(show));
        type(show, R.id.distance, "15");
        click(show, R.id.iv_right);
        // Saving turns the button label back to its edit text.
        waitFor("saved", () -> "修改".equals(text(show, R.id.iv_right)));
        Map<String, Object> row = server.find("addresses", "trainerId", "1");
        // The server keeps title and address joined by a semicolon, the place's coordinates and
        // the radius, here 15.
        assertEquals("纺织城驾校报名点;西安市灞桥区纺织城正街 34.266 109.056 15",
                row.get("address") + " " + row.get("gpsLat") + " " + row.get("gpsLon") + " " + row.get("km"));
    }

    @Test
    public void radiusMustBe1To30AndAddressSplitsAtTheFirstSemicolon() {
        // Only the first semicolon splits: 甲;乙;丙 shows 甲 as the title and 乙;丙 as the address.
        server.find("addresses", "trainerId", "1").put("address", "甲;乙;丙");
        RecOrderAddressShowActivity show = area();
        assertEquals("甲|乙;丙|10", shown(show));
        click(show, R.id.iv_right);
        // Empty, 0 and 31 are refused in turn with nothing saved; 30 is then accepted, so the
        // upper bound is inclusive.
        String[][] steps = {{"", "输入不能为空"}, {"0", "接单范围必须在1~30公里之内"}, {"31", "接单范围必须在1~30公里之内"}};
        for (String[] s : steps) {
            type(show, R.id.distance, s[0]);
            click(show, R.id.iv_right);
            assertEquals(s[1], toast());
        }
        assertEquals(10, server.find("addresses", "trainerId", "1").get("km"));
        type(show, R.id.distance, "30");
        click(show, R.id.iv_right);
        waitFor("saved", () -> Integer.valueOf(30).equals(server.find("addresses", "trainerId", "1").get("km")));
    }

    @Test
    public void noAddressAndRefusedPermissionStopBeforeTheMap() {
        // With no address row, both lines show the not-set text and the radius is blank.
        server.table("addresses").clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        RecOrderAddressShowActivity show = area();
        assertEquals("未设置|未设置|", shown(show));
        click(show, R.id.iv_right);
        // In edit mode, tapping the title needs the location permission; without it the screen
        // toasts and requests it.
        click(show, R.id.address_title);
        assertEquals("缺少定位权限", toast());
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(show).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the activity start left pending, so the peek below sees only what the denied
        // result starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        show.onRequestPermissionsResult(8001, new String[] {ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("获取位置权限失败,无法修改地址", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Granting the permission in the callback goes straight on to the map screen.
        show.onRequestPermissionsResult(8001, new String[] {ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        next(RecOrderAddressActivity.class);
    }

    @Test
    public void mapListsPlacesNearItsCentreAndAnEmptySearchClearsThem() {
        Map<String, Object> row = server.find("addresses", "trainerId", "1");
        // Moves the saved point, and the map lists the eight places found around it.
        row.put("gpsLat", 34.2605);
        row.put("gpsLon", 108.9410);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        RecOrderAddressShowActivity show = area();
        click(show, R.id.iv_right);
        RecOrderAddressActivity map = map(show);
        waitFor("nearby places", () -> list(map).getCount() == 8);
        assertEquals("顺程驾校报名处", title(map, 0));
        assertEquals("书院街停车场", title(map, 7));
        TextView first = list(map).getAdapter().getView(0, null, list(map)).findViewById(R.id.tv_address_search_building_name);
        TextView second = list(map).getAdapter().getView(1, null, list(map)).findViewById(R.id.tv_address_search_building_name);
        // The first row's name is drawn in red and the second's in black.
        assertEquals(map.getResources().getColor(R.color.red), first.getCurrentTextColor());
        assertEquals(map.getResources().getColor(R.color.black), second.getCurrentTextColor());

        // A keyword with no match empties the list and shows a toast.
        type(map, R.id.et_add_address_tv_address_search, "机场");
        waitFor("no result", () -> list(map).getCount() == 0);
        assertEquals("没有找到相关地点", toast());
    }

    @Test
    public void aFailedLoadStillLetsTheRadiusBeSent() {
        // Every load of the address fails with the server's error message.
        server.route("trainer/get_address.do", req -> {
            throw new XmxcServer.Fail(1, "加载失败");
        });
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_settings);
        click(index, R.id.l_order_address);
        RecOrderAddressShowActivity show = next(RecOrderAddressShowActivity.class);
        waitFor("failed load", () -> "加载失败".equals(toast()));
        click(show, R.id.iv_right);
        type(show, R.id.distance, "5");
        click(show, R.id.iv_right);
        // The radius is still sent, and the reply's message, that no address was chosen, is shown.
        waitFor("the server's answer", () -> "请选择接单地址".equals(toast()));
    }

    private RecOrderAddressShowActivity area() {
        IndexActivity index = login(TRAINER);
        click(index, R.id.ll_settings);
        click(index, R.id.l_order_address);
        RecOrderAddressShowActivity show = next(RecOrderAddressShowActivity.class);
        // Both a real title and the not-set text are non-empty, so this wait works with or without
        // an address row.
        waitFor("address", () -> !text(show, R.id.address_title).isEmpty());
        return show;
    }

    private static RecOrderAddressActivity map(RecOrderAddressShowActivity show) {
        click(show, R.id.address);
        return next(RecOrderAddressActivity.class);
    }

    private static ListView list(Activity map) {
        return map.findViewById(R.id.lv_add_address_list);
    }

    private static String title(Activity map, int row) {
        return ((PoiItem) list(map).getAdapter().getItem(row)).getTitle();
    }

    private static String shown(Activity show) {
        return text(show, R.id.address_title) + "|" + text(show, R.id.address) + "|" + text(show, R.id.distance);
    }
}
