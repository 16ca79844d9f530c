/*
 * A PickerPopup whose wheels depend on its Type: hour and minute for HOURS_MINS, otherwise year
 * and month, plus a day wheel for YEAR_MONTH_DAY. The cal field holds the date given to
 * showAtLocation. onConfirm copies it, overwrites the copy with the wheel values and passes the
 * result to the listener. When a day wheel exists, a change of year or month recomputes how many
 * days the month has.
 */
package com.sjz.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/** Date/time picker popup with a wheel for each field its Type names. */
public class TimePickerView extends PickerPopup {

    public enum Type {
        HOURS_MINS, YEAR_MONTH, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Only the wheels of the chosen Type are created; the others stay null, and the other methods
     * test for that.
     */
    private NumberPicker year, month, day, hour, minute;
    private final Calendar cal = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        // Pads to two digits, so 5 shows as 05.
        NumberPicker.Formatter twoDigits = v -> String.format("%02d", v);
        if (type == Type.HOURS_MINS) {
            hour = wheel(0, 23, twoDigits);
            minute = wheel(0, 59, twoDigits);
        } else {
            // The year shows without a formatter and ranges over 1900 to 2100 until setRange
            // changes it.
            year = wheel(1900, 2100, null);
            month = wheel(1, 12, twoDigits);
            if (type == Type.YEAR_MONTH_DAY) {
                day = wheel(1, 31, twoDigits);
                NumberPicker.OnValueChangeListener l = (p, o, n) -> updateDays();
                year.setOnValueChangedListener(l);
                month.setOnValueChangedListener(l);
            }
        }
    }

    private NumberPicker wheel(int min, int max, NumberPicker.Formatter f) {
        NumberPicker p = addWheel();
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setFormatter(f);
        return p;
    }

    /** The years the year wheel offers. */
    public void setRange(int startYear, int endYear) {
        // Has no effect for HOURS_MINS, which has no year wheel.
        if (year != null) {
            year.setMinValue(startYear);
            year.setMaxValue(endYear);
        }
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setCyclic(boolean cyclic) {
        for (NumberPicker p : new NumberPicker[] { year, month, day, hour, minute }) {
            if (p != null) {
                p.setWrapSelectorWheel(cyclic);
            }
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the picker set to date (now when null). */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        cal.setTime(date == null ? new Date() : date);
        if (hour != null) {
            hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            minute.setValue(cal.get(Calendar.MINUTE));
        } else {
            // The year is clamped into the wheel's range. The month needs no clamp, because
            // Calendar months 0 to 11 map onto 1 to 12.
            year.setValue(clamp(cal.get(Calendar.YEAR), year.getMinValue(), year.getMaxValue()));
            month.setValue(cal.get(Calendar.MONTH) + 1);
            if (day != null) {
                // The day range is recomputed before the day is set, because it may still hold a
                // shorter month from an earlier show. For example, a picker last left on a 28-day
                // February would otherwise clamp the 31st of a 31-day month to 28.
                updateDays();
                day.setValue(clamp(cal.get(Calendar.DAY_OF_MONTH), 1, day.getMaxValue()));
            }
        }
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * clear() followed by setting the 1st leaves no time or day fields to spill over.
     * getActualMaximum then gives 29 for a leap-year February and 28 for any other February.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    void onConfirm() {
        // Works on a copy so cal keeps the shown date, and zeroes the seconds and milliseconds.
        Calendar c = (Calendar) cal.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (hour != null) {
            // HOURS_MINS keeps cal's year, month and day, so the result falls on the date passed
            // to showAtLocation.
            c.set(Calendar.HOUR_OF_DAY, hour.getValue());
            c.set(Calendar.MINUTE, minute.getValue());
        } else {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            // For YEAR_MONTH the day stays fixed to the 1st, which gives midnight on the first of
            // the chosen month. When a day wheel exists, its value overwrites the 1st below.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.YEAR, year.getValue());
            c.set(Calendar.MONTH, month.getValue() - 1);
            if (day != null) {
                c.set(Calendar.DAY_OF_MONTH, day.getValue());
            }
        }
        if (listener != null) {
            listener.onTimeSelect(c.getTime());
        }
    }
}
