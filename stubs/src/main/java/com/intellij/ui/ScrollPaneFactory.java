// Stand-in for the host IDE's ScrollPaneFactory: wraps a component in a scroll pane.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class ScrollPaneFactory {
  /**
   * This gives a plain JScrollPane, while the IDE's factory gives a JBScrollPane.
   */
  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
