/*
 * Immutable holder for one String, set at construction; getValue returns it unchanged, null
 * included.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

public class StringWrapper {
    private final String value;

    public StringWrapper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
