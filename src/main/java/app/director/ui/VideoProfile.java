/*
 * Holds a fixed video format: width, height, frame rate and an interlaced flag. OrderingComparator
 * modes 7 and 8 sort these by fps.
 */
package app.director.ui;

public final class VideoProfile {
   public final int width;
   public final int height;
   public final boolean interlaced;
   public final int fps;

   /**
    * The frame rate comes before the interlaced flag here, unlike the field order.
    */
   public VideoProfile(int width, int height, int fps, boolean interlaced) {
      this.width = width;
      this.height = height;
      this.fps = fps;
      this.interlaced = interlaced;
   }

   public final int getWidth() {
      return this.width;
   }

   public final boolean isInterlaced() {
      return this.interlaced;
   }
}
