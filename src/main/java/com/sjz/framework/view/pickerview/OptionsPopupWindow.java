/*
 * Three NumberPicker wheels on the shared PickerPopup, filled from nested lists. With linkage on,
 * the second wheel shows the options2 entry at the first wheel's index, and the third shows
 * options3 at the first two indexes. Turning an earlier wheel refills the later ones at index 0. A
 * wheel whose list is missing or empty is hidden. On confirm, the listener receives the three
 * wheel indexes.
 */
package com.sjz.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** Up to three option wheels; the second and third may depend on the wheels before them. */
public class OptionsPopupWindow extends PickerPopup {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1, wheel2, wheel3;
    private ArrayList<String> items1;
    private ArrayList<ArrayList<String>> items2;
    private ArrayList<ArrayList<ArrayList<String>>> items3;
    private boolean linkage;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        // The listeners refill only when linkage is on; without it, the lists do not depend on the
        // other wheels.
        wheel1.setOnValueChangedListener((p, o, n) -> {
            if (linkage) {
                // wheel2 must be refilled before wheel3, because list3() reads wheel2's new value.
                fill(wheel2, list2(), 0);
                fill(wheel3, list3(), 0);
            }
        });
        wheel2.setOnValueChangedListener((p, o, n) -> {
            if (linkage) {
                fill(wheel3, list3(), 0);
            }
        });
    }

    /** linkage: the second list is picked by the first wheel, the third by the first two; else index 0 is used. */
    public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
            ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        this.linkage = linkage;
        // Filling starts at the first entry of each wheel.
        setSelectOptions(0, 0, 0);
    }

    /** Selects the given indexes; an index outside its list is moved to the nearest end. */
    public void setSelectOptions(int option1, int option2, int option3) {
        // The order matters: wheel1 and then wheel2 must hold their values before list2() and
        // list3() read them.
        fill(wheel1, items1, option1);
        fill(wheel2, list2(), option2);
        fill(wheel3, list3(), option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private List<String> list2() {
        return pick(items2, linkage ? wheel1.getValue() : 0);
    }

    private List<String> list3() {
        // Without linkage, both levels use index 0, which selects options3.get(0).get(0).
        List<ArrayList<String>> l = pick(items3, linkage ? wheel1.getValue() : 0);
        return pick(l, linkage ? wheel2.getValue() : 0);
    }

    private static <T> T pick(List<T> list, int i) {
        // An index out of range is clamped: index 5 in a 3-item list picks item 2. A null or empty
        // list gives null.
        return list == null || list.isEmpty() ? null : list.get(clamp(i, 0, list.size() - 1));
    }

    private static void fill(NumberPicker p, List<String> items, int index) {
        int n = items == null ? 0 : items.size();
        p.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
        // The displayed values are cleared first so the range can change without the old array
        // being indexed by a value it does not cover.
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(Math.max(n - 1, 0));
        // An empty list still gets a one-element blank array, so the 0..0 range has a label.
        p.setDisplayedValues(n == 0 ? new String[] { "" } : items.toArray(new String[n]));
        p.setValue(clamp(index, 0, Math.max(n - 1, 0)));
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            // A hidden wheel still reports its value, which is 0.
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        }
    }
}
