package com.sjz.framework.utils;

/**
 * Checks a 17-character vehicle identification number (ISO 3779) by its check digit at position 9.
 */
public class VINUtil {

    private static final int[] WEIGHTS = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };
    /** Values of A..Z; 0 marks I, O and Q, which a VIN never holds. */
    private static final int[] LETTERS = { 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2, 3, 4, 5, 0, 7, 0, 9, 2, 3, 4, 5, 6, 7,
            8, 9 };

    public static boolean isLegal(String vin) {
        if (vin == null || vin.length() != 17) {
            return false;
        }
        vin = vin.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = vin.charAt(i);
            int value;
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'A' && c <= 'Z' && LETTERS[c - 'A'] != 0) {
                value = LETTERS[c - 'A'];
            } else {
                return false;
            }
            sum += value * WEIGHTS[i];
        }
        int check = sum % 11;
        return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }
}
