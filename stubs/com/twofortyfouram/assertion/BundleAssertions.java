/* Stand-in for the 1.x android-assertion library (see Assertions): checks that a Bundle can be serialized. */
package com.twofortyfouram.assertion;

import android.os.Bundle;

import java.io.Serializable;

public final class BundleAssertions {

    private BundleAssertions() {
    }

    public static void assertSerializable(Bundle bundle) {
        Assertions.assertNotNull(bundle, "bundle");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !(value instanceof Serializable)) {
                throw new AssertionError(key + " holds a " + value.getClass().getName() + ", which is not Serializable");
            }
        }
    }
}
