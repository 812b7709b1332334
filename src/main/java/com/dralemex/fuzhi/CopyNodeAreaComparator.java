package com.dralemex.fuzhi;

import java.util.Comparator;

/**
 * Orders copy nodes from the smallest area to the largest
 */
class CopyNodeAreaComparator implements Comparator<CopyNode> {

  @Override
  public int compare(CopyNode first, CopyNode second) {
    // Long.compare avoids the sign error a subtraction of large areas could overflow into.
    return Long.compare(first.getArea(), second.getArea());
  }
}
