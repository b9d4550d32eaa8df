package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;
import com.google.firebase.components.z;
import com.google.firebase.n.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Provides the heartbeat code of an SDK from the heartbeat storage. */
public class d_2 implements f_2 {

  /** The provider of the heartbeat storage */
  private b_2<g> b;

  /** The registered publishers */
  private final Set<e_2> c;

  private final Executor d;

  private static final ThreadFactory a_4 =
      r -> new Thread(r, "heartbeat-information-executor");

  /** The constructor */
  private d_2(Context applicationContext, Set<e_2> publishers) {
    // With no core threads, at most one thread and an unbounded queue, tasks run one at a time in
    // submission order. The thread exits after 30 seconds idle.
    this(
        new z<>(() -> g.a(applicationContext)),
        publishers,
        new ThreadPoolExecutor(
            0 /* core thread pool size */,
            1 /* max thread pool size */,
            30L /* keep alive time */,
            TimeUnit.SECONDS /* keep alive time unit */,
            new LinkedBlockingQueue<>(),
            a_4));
  }

  /** The constructor that takes the storage provider, the publishers and the executor */
  d_2(
      b_2<g> storageProvider,
      Set<e_2> publishers,
      Executor executor) {
    this.b = storageProvider;
    this.c = publishers;
    this.d = executor;
  }

  /**
   * Creates a component that can be used as a {@link f_2}.
   *
   * @return a component that can be used as a {@link f_2}.
   */
  public static n<f_2> b() {
    // The factory takes the Context and the set of `e_2` publishers from the container.
    return n.a(f_2.class)
        .b(u.i(Context.class))
        .b(u.j(e_2.class))
        .e(
            container ->
                new d_2(
                    container.a(Context.class), container.c(e_2.class)))
        .c();
  }

  @Override
  public f_2.a a(String sdkName) {
    // One timestamp serves both checks, so they judge the same instant.
    long currentMillis = System.currentTimeMillis();
    // Both checks run on every call, the SDK one first, whatever either returns.
    boolean hasSdkBeat = this.b.get().d(sdkName, currentMillis);
    boolean hasGlobalBeat = this.b.get().c(currentMillis);
    // Both true gives COMBINED; otherwise GLOBAL takes precedence over SDK.
    if (hasSdkBeat && hasGlobalBeat) {
      return f_2.a.COMBINED;
    }
    if (hasGlobalBeat) {
      return f_2.a.GLOBAL;
    }
    if (hasSdkBeat) {
      return f_2.a.SDK;
    }
    return f_2.a.NONE;
  }
}
