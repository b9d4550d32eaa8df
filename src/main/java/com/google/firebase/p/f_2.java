package com.google.firebase.p;

/** Returns the version string of {@code f.d_2.m}, or null where that class cannot be loaded. */
public final class f_2 {

  public static String a() {
    try {
      // Reading the field loads the class, which throws NoClassDefFoundError when it is absent.
      return f.d_2.m.toString();
    } catch (NoClassDefFoundError e) {
      // The class is not on the classpath, so there is no version to report.
    }
    return null;
  }
}
