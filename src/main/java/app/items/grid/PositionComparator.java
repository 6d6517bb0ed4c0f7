/*
 * Orders header sections by their position field, smallest first, through one shared instance.
 */
package app.items.grid;

import base.HeaderAdapterBase;

import java.util.Comparator;

/**
 * Orders header sections (HeaderAdapterBase.Section) by ascending position; any other type fails the cast.
 */
public final class PositionComparator implements Comparator {
   /**
    * Shared single instance; the private constructor prevents others.
    */
   public static final PositionComparator INSTANCE = new PositionComparator();

   @Override
   public final int compare(Object first, Object second) {
      HeaderAdapterBase.Section firstEntry = (HeaderAdapterBase.Section)first;
      HeaderAdapterBase.Section secondEntry = (HeaderAdapterBase.Section)second;
      int firstPosition = firstEntry.position;
      int secondPosition = secondEntry.position;
      // Compares directly instead of subtracting, so extreme position values cannot overflow the
      // result.
      return firstPosition == secondPosition ? 0 : (firstPosition < secondPosition ? -1 : 1);
   }

   private PositionComparator() {
   }
}
