// Stand-in for the host IDE's PlatformColors: common colours.
package com.intellij.util.ui;

import java.awt.*;

public class PlatformColors {
  public static final Color BLUE = new Color(0x589df6);
}
