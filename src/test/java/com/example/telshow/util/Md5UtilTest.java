/*
 * Checks that Md5Util.md5 gives 32 lowercase hex digits with leading zeros kept, and an empty
 * string for empty or null text.
 */
package com.example.telshow.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {

    @Test
    public void md5PadsEachByteToTwoDigitsAndGivesEmptyForNoText() {
        // The digest of "a" starts with byte 0x0c.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5("a"));
        assertEquals("", Md5Util.md5(""));
        assertEquals("", Md5Util.md5(null));
    }
}
