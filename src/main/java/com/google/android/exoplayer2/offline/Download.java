/*
 * Describes one download with final fields: its request, state, times, content length, failure and
 * stop reasons, and progress, checking when built that the state agrees with both reasons.
 */
package com.google.android.exoplayer2.offline;

import checks.Checks;

public final class Download {
   public final k_2 request;
   public final int state;
   public final long contentLength;
   final j_2 progress;
   public final int stopReason;
   public final long startTimeMs;
   public final int failureReason;
   public final long updateTimeMs;

   public Download(k_2 request, int state, long startTimeMs, long updateTimeMs, long contentLength, int failureReason, int stopReason) {
      // Without a progress argument, a new progress object is made for this download.
      this(request, state, startTimeMs, updateTimeMs, contentLength, failureReason, stopReason, new j_2());
   }

   public Download(k_2 request, int state, long startTimeMs, long updateTimeMs, long contentLength, int failureReason, int stopReason, j_2 progress) {
      Checks.checkNotNull(progress);
      // A stop reason is set exactly when the state is 4
      Checks.checkArgument((stopReason == 0) == (state != 4));
      // A non-zero failure reason is refused in states 0 and 2; for example failureReason 1 with
      // state 2 fails the check.
      if (failureReason != 0) {
         Checks.checkArgument(state != 2 && state != 0);
      }

      this.request = request;
      this.state = state;
      this.startTimeMs = startTimeMs;
      this.updateTimeMs = updateTimeMs;
      this.contentLength = contentLength;
      this.failureReason = failureReason;
      this.stopReason = stopReason;
      this.progress = progress;
   }

   public long getBytesDownloaded() {
      return this.progress.a;
   }

   public float getPercentDownloaded() {
      return this.progress.b;
   }

   /**
    * States 3 and 4 count as terminal; by the constructor's check, state 4 always carries a
    * non-zero stop reason.
    */
   public boolean isTerminalState() {
      return this.state == 3 || this.state == 4;
   }
}
