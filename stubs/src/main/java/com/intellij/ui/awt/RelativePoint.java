// Stand-in for the host IDE's RelativePoint: a point in a component's coordinates.
package com.intellij.ui.awt;

import javax.swing.*;
import java.awt.*;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  /** On the screen; for a component not on the screen, the point itself. */
  public Point getScreenPoint() {
    Point point = new Point(myPoint);
    if (myComponent.isShowing()) SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
  }
}
