// Stand-in for the host IDE's form-designer GridLayoutManager: lays components out in the cells their GridConstraints name.
package com.intellij.uiDesigner.core;

import java.awt.*;
import java.util.HashMap;
import java.util.Map;

public class GridLayoutManager implements LayoutManager2 {
  private static final int DEFAULT_GAP = 5;

  private final int myRows;
  private final int myColumns;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;
  private final Map<Component, GridConstraints> myConstraints = new HashMap<>();

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    myRows = rowCount;
    myColumns = columnCount;
    myMargin = margin;
    myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
  }

  /**
   * The two same-size flags are ignored in this stub, unlike the form designer's manager, where
   * they make all columns, or all rows, equally wide or high.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                           boolean sameSizeHorizontally, boolean sameSizeVertically) {
    this(rowCount, columnCount, margin, hGap, vGap);
  }

  /**
   * A cell outside the grid is not rejected here, unlike the form designer's manager, which throws
   * IllegalArgumentException; in this stub such a cell ends in an array index exception once cell
   * sizes or positions are looked up for it.
   */
  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints)) {
      throw new IllegalArgumentException("GridConstraints expected: " + constraints);
    }
    myConstraints.put(comp, (GridConstraints)constraints);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myConstraints.remove(comp);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  private Dimension size(Container parent, boolean preferred) {
    Insets insets = parent.getInsets();
    int w = sum(cellSizes(parent, true, preferred), myHGap) + myMargin.left + myMargin.right + insets.left + insets.right;
    int h = sum(cellSizes(parent, false, preferred), myVGap) + myMargin.top + myMargin.bottom + insets.top + insets.bottom;
    return new Dimension(w, h);
  }

  private static int sum(int[] sizes, int gap) {
    int result = 0;
    for (int size : sizes) result += size;
    return result + Math.max(0, sizes.length - 1) * gap;
  }

  private Dimension componentSize(Component c, GridConstraints gc, boolean preferred) {
    Dimension given = preferred ? gc.myPreferredSize : gc.myMinimumSize;
    Dimension own = preferred ? c.getPreferredSize() : c.getMinimumSize();
    if (!preferred) {
      Dimension pref = c.getPreferredSize();
      // a component that cannot shrink keeps its preferred size
      own = new Dimension((gc.myHSizePolicy & GridConstraints.SIZEPOLICY_CAN_SHRINK) == 0 ? pref.width : own.width,
                          (gc.myVSizePolicy & GridConstraints.SIZEPOLICY_CAN_SHRINK) == 0 ? pref.height : own.height);
    }
    int w = given != null && given.width >= 0 ? given.width : own.width;
    int h = given != null && given.height >= 0 ? given.height : own.height;
    return new Dimension(w + gc.myIndent * 10, h);
  }

  private int[] cellSizes(Container parent, boolean horizontal, boolean preferred) {
    int[] sizes = new int[horizontal ? myColumns : myRows];
    int gap = horizontal ? myHGap : myVGap;
    for (int pass = 0; pass < 2; pass++) {
      for (Component c : parent.getComponents()) {
        GridConstraints gc = myConstraints.get(c);
        if (gc == null || !c.isVisible()) continue;
        int start = horizontal ? gc.myColumn : gc.myRow;
        int span = horizontal ? gc.myColSpan : gc.myRowSpan;
        if ((span == 1) != (pass == 0)) continue;
        Dimension d = componentSize(c, gc, preferred);
        int need = horizontal ? d.width : d.height;
        int have = (span - 1) * gap;
        for (int i = start; i < start + span; i++) have += sizes[i];
        if (need > have) sizes[start + span - 1] += need - have;
      }
    }
    return sizes;
  }

  private int[] growCells(Container parent, boolean horizontal) {
    int[] grow = new int[horizontal ? myColumns : myRows];
    for (Component c : parent.getComponents()) {
      GridConstraints gc = myConstraints.get(c);
      if (gc == null || !c.isVisible()) continue;
      int policy = horizontal ? gc.myHSizePolicy : gc.myVSizePolicy;
      int start = horizontal ? gc.myColumn : gc.myRow;
      int span = horizontal ? gc.myColSpan : gc.myRowSpan;
      int level = (policy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 2 : (policy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0 ? 1 : 0;
      for (int i = start; i < start + span; i++) grow[i] = Math.max(grow[i], level);
    }
    return grow;
  }

  private int[] distribute(Container parent, boolean horizontal, int available) {
    int gap = horizontal ? myHGap : myVGap;
    int[] sizes = cellSizes(parent, horizontal, true);
    if (sum(sizes, gap) > available) sizes = cellSizes(parent, horizontal, false);
    int extra = available - sum(sizes, gap);
    if (extra <= 0 || sizes.length == 0) return sizes;
    int[] grow = growCells(parent, horizontal);
    int best = 0;
    for (int g : grow) best = Math.max(best, g);
    if (best == 0) return sizes;
    int count = 0;
    for (int g : grow) if (g == best) count++;
    for (int i = 0; i < sizes.length; i++) {
      if (grow[i] == best) {
        int share = extra / count--;
        sizes[i] += share;
        extra -= share;
      }
    }
    return sizes;
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int left = insets.left + myMargin.left;
    int top = insets.top + myMargin.top;
    int width = parent.getWidth() - left - insets.right - myMargin.right;
    int height = parent.getHeight() - top - insets.bottom - myMargin.bottom;
    int[] widths = distribute(parent, true, width);
    int[] heights = distribute(parent, false, height);
    int[] xs = offsets(widths, left, myHGap);
    int[] ys = offsets(heights, top, myVGap);
    for (Component c : parent.getComponents()) {
      GridConstraints gc = myConstraints.get(c);
      if (gc == null) continue;
      int cellX = xs[gc.myColumn] + gc.myIndent * 10;
      int cellY = ys[gc.myRow];
      int cellW = xs[gc.myColumn + gc.myColSpan - 1] + widths[gc.myColumn + gc.myColSpan - 1] - cellX;
      int cellH = ys[gc.myRow + gc.myRowSpan - 1] + heights[gc.myRow + gc.myRowSpan - 1] - cellY;
      Dimension pref = componentSize(c, gc, true);
      int w = (gc.myFill & GridConstraints.FILL_HORIZONTAL) != 0 ? cellW : Math.min(cellW, pref.width - gc.myIndent * 10);
      int h = (gc.myFill & GridConstraints.FILL_VERTICAL) != 0 ? cellH : Math.min(cellH, pref.height);
      int x = (gc.myAnchor & GridConstraints.ANCHOR_WEST) != 0 ? cellX
              : (gc.myAnchor & GridConstraints.ANCHOR_EAST) != 0 ? cellX + cellW - w : cellX + (cellW - w) / 2;
      int y = (gc.myAnchor & GridConstraints.ANCHOR_NORTH) != 0 ? cellY
              : (gc.myAnchor & GridConstraints.ANCHOR_SOUTH) != 0 ? cellY + cellH - h : cellY + (cellH - h) / 2;
      c.setBounds(x, y, w, h);
    }
  }

  private static int[] offsets(int[] sizes, int start, int gap) {
    int[] result = new int[sizes.length];
    int pos = start;
    for (int i = 0; i < sizes.length; i++) {
      result[i] = pos;
      pos += sizes[i] + gap;
    }
    return result;
  }
}
