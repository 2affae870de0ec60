// Stand-in for the host IDE's form-designer Spacer: an empty component that takes up grid space.
package com.intellij.uiDesigner.core;

import javax.swing.*;
import java.awt.*;

public class Spacer extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(0, 0);
  }
}
