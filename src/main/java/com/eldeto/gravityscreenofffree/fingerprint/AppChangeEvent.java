/*
 * Immutable event carrying one String, fixed at construction and read through getValue.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

/**
 * Event with one String; MyAccessibilityService posts the package now in front.
 */
public class AppChangeEvent {
    private final String value;

    public AppChangeEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
