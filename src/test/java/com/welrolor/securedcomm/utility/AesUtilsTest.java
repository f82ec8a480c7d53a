/*
 * Checks that AesUtils.encrypt changes a message that has a non-ASCII character, that decrypt with
 * the same key ("102") gives the message back, and that a different key ("103") does not.
 */
package com.welrolor.securedcomm.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    @Test
    public void messageRoundTripsOnlyWithItsKey() {
        String cipher = AesUtils.encrypt("Meet at noon \u00e9", "102");
        assertNotEquals("Meet at noon \u00e9", cipher);
        assertEquals("Meet at noon \u00e9", AesUtils.decrypt(cipher, "102"));
        assertNotEquals("Meet at noon \u00e9", AesUtils.decrypt(cipher, "103"));
    }
}
