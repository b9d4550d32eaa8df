/*
 * Immutable holder for one boolean, set in the constructor and read through getValue.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

public class BooleanHolder {
    private final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
