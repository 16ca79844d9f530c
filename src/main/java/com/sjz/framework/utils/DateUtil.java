package com.sjz.framework.utils;

import java.util.Date;

public class DateUtil {

    /** The reference time for scheduling: now. */
    public static Date getStandardDate() {
        return new Date();
    }
}
