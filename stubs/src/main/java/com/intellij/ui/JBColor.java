// Stand-in for the host IDE's JBColor: a colour with a light and a dark variant; the stand-in host uses the light one.
package com.intellij.ui;

import java.awt.*;

public class JBColor extends Color {
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }
}
