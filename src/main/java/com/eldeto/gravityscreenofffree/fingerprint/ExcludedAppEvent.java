/*
 * Immutable event carrying one boolean, set once in the constructor and read through getValue.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

/**
 * Event with one boolean; MyAccessibilityService posts it when excludedNow flips.
 */
public class ExcludedAppEvent {
    private final boolean value;

    public ExcludedAppEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
