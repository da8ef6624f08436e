/*
 * Checks two pure rules of the SDK without Android: UrlParams building and parsing query strings,
 * and VolumeAnalyzer judging silence and scale from 16-bit PCM frames built by frame. The volume
 * checks run as one ordered sequence in a single test because the analyzer keeps its calibration
 * in static state: the first frame fixes the silence level that later frames are measured against.
 */
package org.evvotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.evvotor.playback.AudioLevel;
import org.evvotor.playback.VolumeAnalyzer;
import org.junit.Test;

/** The SDK's query and volume rules (plain JUnit: no Android class involved). */
public class FormatRulesTest {

    @Test
    public void queryIsBuiltAndParsedBack() {
        // Values are form-encoded, so spaces become + and & becomes %26; pairs are joined with &
        // after a ?.
        String url = UrlParams.buildQuery("https://api.voiceservice.example/api/rest", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("action", "convert"), new BasicNameValuePair("text", "hi there & you")));
        assertEquals("https://api.voiceservice.example/api/rest?action=convert&text=hi+there+%26+you", url);
        // An empty parameter list returns the base unchanged, with no ? appended.
        assertEquals("x", UrlParams.buildQuery("x", Collections.<NameValuePair>emptyList()));

        // The newline after hi+there does not reach the value, a key without = maps to an empty
        // string, and conf keeps only "0.5" from "0.5=x".
        Map<String, String> answer = UrlParams.parseQuery("result=hi+there\n&flag&conf=0.5=x");
        assertEquals("hi there", answer.get("result"));
        assertEquals("", answer.get("flag"));
        assertEquals("0.5", answer.get("conf"));
    }

    @Test
    public void firstFrameSetsTheSilenceLevel() {
        // one call sequence: the analyzer's calibration is static
        AudioLevel first = VolumeAnalyzer.computeLevel(frame(400, 400), 0, 16);
        assertTrue(first.silent);
        // This first frame becomes the silence level: 400, itself reported as silent.
        assertEquals(400, first.level);

        AudioLevel loud = VolumeAnalyzer.computeLevel(frame(800, -800), 0, 16); // negative samples count by size
        assertFalse(loud.silent);
        assertEquals(800, loud.level);
        // The level 800 gives scale 128, while 600 below gives 96.
        assertEquals(128, loud.scale);

        assertEquals(96, VolumeAnalyzer.computeLevel(frame(600, 600), 0, 16).scale);
        assertTrue(VolumeAnalyzer.computeLevel(frame(450, 450), 0, 16).silent); // under 400 + 400/4
    }

    /** 8 little-endian 16-bit samples alternating a and b. */
    private static byte[] frame(int a, int b) {
        byte[] out = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Masking to 16 bits stores negatives as two's complement, low byte first: -800
            // becomes 0xFCE0, written as E0 then FC.
            int v = (i % 2 == 0 ? a : b) & 0xFFFF;
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        return out;
    }
}
