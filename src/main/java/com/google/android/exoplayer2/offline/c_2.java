package com.google.android.exoplayer2.offline;

import checks.Checks;

public final class c_2 {
   public final k_2 a;
   public final int b;
   public final long e;
   final j_2 h;
   public final int g;
   public final long c;
   public final int f;
   public final long d;

   public c_2(k_2 request, int state, long startTimeMs, long updateTimeMs, long contentLength, int failureReason, int stopReason) {
      // Supplies a new j_2, so progress is never null.
      this(request, state, startTimeMs, updateTimeMs, contentLength, failureReason, stopReason, new j_2());
   }

   /**
    * Checks reject arguments unless stopReason is nonzero exactly when state is 4, and unless
    * state is neither 0 nor 2 whenever failureReason is nonzero.
    */
   public c_2(k_2 request, int state, long startTimeMs, long updateTimeMs, long contentLength, int failureReason, int stopReason, j_2 progress) {
      Checks.checkNotNull(progress);
      // A stop reason is set exactly when the state is not 4
      Checks.checkArgument((stopReason == 0) == (state != 4));
      if (failureReason != 0) {
         Checks.checkArgument(state != 2 && state != 0);
      }

      this.a = request;
      this.b = state;
      this.c = startTimeMs;
      this.d = updateTimeMs;
      this.e = contentLength;
      this.f = failureReason;
      this.g = stopReason;
      this.h = progress;
   }

   public long a() {
      return this.h.a;
   }

   public float b() {
      return this.h.b;
   }

   public boolean c() {
      int state = this.b;
      return state == 3 || state == 4;
   }
}
