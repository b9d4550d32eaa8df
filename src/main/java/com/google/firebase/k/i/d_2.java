/*
 * Collects encoders per class for building JSON encoders: object encoders go into e and value
 * encoders into f, and registering a class in one map removes it from the other, so each class has
 * at most one. The constructor registers value encoders for String, Boolean and Date, g starts as
 * a_4, which throws for any value naming its type, and h starts false. f() returns an encoder
 * whose every call builds a new e_2 from the current maps, g and h, hands it the object, then
 * calls r() on it.
 */
package com.google.firebase.k.i;

import com.google.firebase.k.f_2;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds JSON encoders from the registered object encoders and value encoders.
 *
 * <p>String, Boolean and Date values have value encoders registered by default.
 */
public final class d_2 implements com.google.firebase.k.h.b_2<d_2> {
  private static final com.google.firebase.k.d_2<Object> a_4 = (value, context) -> {
    throw new com.google.firebase.k.b_2(
        "Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };
  private static final f_2<String> b = (str, objectEncoderContext) -> objectEncoderContext.a(str);
  private static final f_2<Boolean> c = (bool, objectEncoderContext) -> objectEncoderContext.b(bool);

  private final Map<Class<?>, com.google.firebase.k.d_2<?>> e;
  private final Map<Class<?>, f_2<?>> f;
  private com.google.firebase.k.d_2<Object> g;
  private boolean h;

  private static final b_2 d = new b_2();

  public d_2() {
    this.e = new HashMap<>();
    this.f = new HashMap<>();
    this.g = a_4;
    this.h = false;

    m(String.class, b);
    m(Boolean.class, c);
    m(Date.class, d);
  }

  public com.google.firebase.k.a f() {
    return new com.google.firebase.k.a() {
      @Override
      public String a(Object value) {
        StringWriter stringWriter = new StringWriter();
        try {
          this.b(value, stringWriter);
        } catch (IOException ioException) {
          // Do nothing as writing to a StringWriter does not throw IOException
        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object obj, Writer writer) throws IOException {
        e_2 objectEncoderContext =
            new e_2(
                writer, d_2.this.e, d_2.this.f, d_2.this.g, d_2.this.h);
        objectEncoderContext.i(obj, false);
        objectEncoderContext.r();
      }
    };
  }

  public d_2 g(com.google.firebase.k.h.a config) {
    config.a(this);
    return this;
  }

  public d_2 h(boolean b) {
    this.h = b;
    return this;
  }

  @Override
  public <T> d_2 a(Class<T> clazz, com.google.firebase.k.d_2<? super T> encoder) {
    this.e.put(clazz, encoder);
    // Removing the class from f keeps it from having both kinds of encoder; m does the reverse.
    this.f.remove(clazz);
    return this;
  }

  public <T> d_2 m(Class<T> clazz, f_2<? super T> encoder) {
    this.f.put(clazz, encoder);
    this.e.remove(clazz);
    return this;
  }

  /** Writes dates as ISO 8601 strings in UTC. */
  private static final class b_2 implements f_2<Date> {

    private static final DateFormat a;

    static {
      // Example: a Date at the epoch formats as 1970-01-01T00:00:00.000Z, since the zone is fixed
      // to UTC and Locale.US keeps the digits ASCII.
      a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date date, g g) throws IOException {
      g.a(a.format(date));
    }
  }
}
