package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

/** Creates components that provide {@link g} information. */
public class h {

  /** Extracts a version string from a value. */
  public interface a<T> {
    /** Extract a version from the given object. */
    String a(T t);
  }

  /** Creates a component that provides {@link g} with a library and static version. */
  public static n<?> a(String library, String version) {
    // The version is fixed when this component is created.
    return n.g(g.a(library, version), g.class);
  }

  /** Creates a component that builds {@link g} from the {@link Context}. */
  public static n<?> b(String library, a<Context> versionExtractor) {
    // The version is computed from the container's Context only when the container builds the
    // component.
    return n.h(g.class)
        .b(u.i(Context.class))
        .e(
            container ->
                g.a(
                    library, versionExtractor.a(container.a(Context.class))))
        .c();
  }
}
