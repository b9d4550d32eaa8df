/*
 * Stand-in for the 1.x android-assertion library that the served Locale SDK calls (1.x is not served, and
 * 2.0.0 changed these signatures): the methods the SDK and spackle call, each throwing on a failed check.
 */
package com.twofortyfouram.assertion;

public final class Assertions {

    private Assertions() {
    }

    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new AssertionError(name + " must not be null");
        }
    }

    public static void assertNotEmpty(String string, String name) {
        if (string == null || string.length() == 0) {
            throw new AssertionError(name + " must not be null or empty");
        }
    }

    public static void assertInRangeInclusive(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new AssertionError(name + " = " + value + " is not in [" + min + ", " + max + "]");
        }
    }
}
