/*
 * Sorts the values in a 141-slot window into speech, music, quiet or unsure, reading only the
 * first count entries.
 */
package app.director.ui;

public final class SoundClassifier {
   public int count;
   public int writeIndex;
   public final int size;
   public final float[] window;

   public SoundClassifier() {
      this.size = 141;
      this.window = new float[141];
   }

   // Speech has many quiet gaps (frames under 35% of the mean), music has few.
   public final AudioClass currentAudioKind() {
      int count = this.count;
      int size = this.size;
      // Fewer than 70 values (141/2, rounded down) gives UNSURE.
      if (count < size / 2) {
         return AudioClass.UNSURE;
      }
      float[] window = this.window;
      double sum = 0.0;
      for (int i = 0; i < count; i++) {
         sum += (double) window[i];
      }
      int current = this.count;
      // A mean below 0.004 returns QUIET before any share is computed.
      if ((current == 0 ? 0.0F : (float) (sum / current)) < 0.004F) {
         return AudioClass.QUIET;
      }
      float quietShare;
      if (current < size / 2) {
         quietShare = -1.0F;
      } else {
         double total = 0.0;
         for (int i = 0; i < current; i++) {
            total += (double) window[i];
         }
         int latest = this.count;
         double mean = total / latest;
         if (mean <= 0.0) {
            quietShare = 1.0F;
         } else {
            int quiet = 0;
            for (int i = 0; i < latest; i++) {
               if (window[i] < 0.35 * mean) {
                  quiet++;
               }
            }
            quietShare = (float) quiet / this.count;
         }
      }
      // For example, with 100 values, 30 under 35% of the mean give a share of 0.30, which is
      // SPEECH; 10 give 0.10, which is MUSIC; and 15 give UNSURE.
      return quietShare >= 0.22F ? AudioClass.SPEECH : quietShare <= 0.12F ? AudioClass.MUSIC : AudioClass.UNSURE;
   }
}
