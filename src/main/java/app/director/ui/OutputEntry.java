/*
 * Holds one output as a name that must not be null, a URL, a position and two flags.
 * OrderingComparator mode 4 sorts these with enabled entries first.
 */
package app.director.ui;

import kotlin.jvm.internal.Intrinsics;

public final class OutputEntry {
   public final String name;
   public final String url;
   public final int position;
   public final boolean enabled;
   public final boolean visible;

   /**
    * The URL comes before the name here, unlike the field order. Only the name is null-checked.
    */
   public OutputEntry(String url, String name, boolean enabled, int position, boolean visible) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.url = url;
      this.name = name;
      this.enabled = enabled;
      this.position = position;
      this.visible = visible;
   }
}
