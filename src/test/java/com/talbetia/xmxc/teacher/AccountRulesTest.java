/*
 * Checks two shared helpers directly, without any screen: the password rule and the MD5 text
 * format.
 */
package com.talbetia.xmxc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sjz.framework.utils.EncryptUtil;
import com.sjz.framework.utils.StringUtils;

import org.junit.Test;

public class AccountRulesTest {

    @Test
    public void passwordsNeedLettersAndDigitsSixToSixteen() {
        assertTrue(StringUtils.matchPwd("abc123"));
        assertTrue(StringUtils.matchPwd("1234567890abcdeF"));
        // Each rejected input breaks one rule: letters only, digits only, five characters,
        // seventeen, a symbol, empty, and null, which must be refused without throwing.
        for (String weak : new String[] {"abcdef", "123456", "ab12c", "1234567890abcdefg", "abc12!", "", null}) {
            assertFalse(weak, StringUtils.matchPwd(weak));
        }
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The first digest begins with two zeros, so each byte must be padded to two hex digits.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", EncryptUtil.stringToMD5("363"));
        assertEquals("9e672cf92d12596d522149c40f8ddcac", EncryptUtil.stringToMD5("小马"));
    }
}
