// Stand-in for the host IDE's ComboBox: a JComboBox.
package com.intellij.openapi.ui;

import javax.swing.*;
import java.awt.*;

public class ComboBox extends JComboBox {
  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }
}
