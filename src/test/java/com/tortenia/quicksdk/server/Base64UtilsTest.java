/*
 * Checks Base64Utils both ways. Non-ASCII text containing /, + and ? survives a round trip, and
 * inputs of one, two and three bytes encode with two, one and no padding characters.
 */
package com.tortenia.quicksdk.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilsTest {

    @Test
    public void textSurvivesARoundTrip() {
        String text = "登录 token=abc/+?";
        assertEquals(text, Base64Utils.decryptBASE64(Base64Utils.encryptBASE64(text)));
    }

    @Test
    public void shortTailsArePadded() {
        assertEquals("TQ==", Base64Utils.encryptBASE64("M"));
        assertEquals("TWE=", Base64Utils.encryptBASE64("Ma"));
        assertEquals("TWFu", Base64Utils.encryptBASE64("Man"));
        assertEquals("M", Base64Utils.decryptBASE64("TQ=="));
        assertEquals("Ma", Base64Utils.decryptBASE64("TWE="));
    }
}
