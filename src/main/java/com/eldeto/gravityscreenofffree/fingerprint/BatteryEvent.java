/*
 * Immutable event carrying one boolean, fixed at construction and read through getValue.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

/**
 * Event with one boolean; ActivitySpecialSettings posts true when a charging option is turned on.
 */
public class BatteryEvent {
    private final boolean value;

    public BatteryEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
