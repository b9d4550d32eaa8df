/*
 * Immutable event carrying one boolean; ActivityBlackScreen posts it with true on EventBus
 * whenever it resumes.
 */
package com.eldeto.gravityscreenofffree.fingerprint;

public class BlackScreenEvent {
    private final boolean value;

    public BlackScreenEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
