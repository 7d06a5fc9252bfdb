/*
 * Tests VersionUtil. It compares dot-separated parts as numbers and treats missing parts as zero.
 * It rejects null, empty or malformed strings with IllegalArgumentException, and its equals and
 * hashCode agree for versions that compare equal.
 */
package com.draletia.ditel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class VersionUtilTest {

    @Test
    public void comparesPartsAsNumbersAndMissingPartsAsZero() {
        // The parts are numeric: 10 > 6, though "10" sorts before "6" as text.
        assertTrue(new VersionUtil("1.2.0.10").compareTo(new VersionUtil("1.2.0.6")) > 0);
        assertTrue(new VersionUtil("1.2.0.6").compareTo(new VersionUtil("1.3")) < 0);
        assertEquals(0, new VersionUtil("1.2").compareTo(new VersionUtil("1.2.0.0")));
        assertEquals(new VersionUtil("1.2"), new VersionUtil("1.2.0"));
        // Covered cases: null, empty, a suffix, a letter prefix, an empty middle part and a
        // trailing dot.
        for (String bad : new String[]{null, "", "1.2.0.6-beta", "v1.2", "1..2", "1.2."}) {
            try {
                new VersionUtil(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }

    @Test
    public void equalVersionsAreOneKeyInAHashSet() {
        // "1.2", "1.2.0" and "01.2" collapse to one key only if equal versions also share a
        // hashCode. The leading zero in "01" is read away as a number.
        assertEquals(1, new HashSet<>(Arrays.asList(new VersionUtil("1.2"), new VersionUtil("1.2.0"), new VersionUtil("01.2"))).size());
    }
}
