package app.director.ui;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

/**
 * The mode picks the key and the direction. Swapping left and right gives descending order. Files
 * are sorted by name descending in mode 0 and ascending in mode 2. Video profiles are sorted by
 * fps ascending in mode 7 and descending in mode 8. The second value of a pair is ascending in mode 6 and
 * descending in the default.
 */
public final class OrderingComparator implements Comparator {
   public final int have;

   public OrderingComparator(int have) {
      this.have = have;
   }

   @Override
   public final int compare(Object left, Object right) {
      switch (this.have) {
         case 0:
            return ComparisonsKt.compareValues(((File)right).getName(), ((File)left).getName());
         case 1:
            return ComparisonsKt.compareValues((Integer)((Map.Entry)left).getKey(), (Integer)((Map.Entry)right).getKey());
         case 2:
            return ComparisonsKt.compareValues(((File)left).getName(), ((File)right).getName());
         case 3:
            return ComparisonsKt.compareValues(((FontEntry)left).telugu, ((FontEntry)right).telugu);
         case 4:
            // The arguments are swapped, so this orders by the enabled flag in descending order.
            return ComparisonsKt.compareValues(((OutputEntry)right).enabled, ((OutputEntry)left).enabled);
         case 5:
            return ComparisonsKt.compareValues(((BilingualLine)left).id, ((BilingualLine)right).id);
         case 6:
            return ComparisonsKt.compareValues((Double)((Pair)left).getSecond(), (Double)((Pair)right).getSecond());
         case 7:
            return ComparisonsKt.compareValues(((VideoProfile)left).fps, ((VideoProfile)right).fps);
         case 8:
            return ComparisonsKt.compareValues(((VideoProfile)right).fps, ((VideoProfile)left).fps);
         default:
            return ComparisonsKt.compareValues((Double)((Pair)right).getSecond(), (Double)((Pair)left).getSecond());
      }
   }
}
