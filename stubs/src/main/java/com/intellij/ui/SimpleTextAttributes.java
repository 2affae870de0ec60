// Stand-in for the host IDE's SimpleTextAttributes: style and colours of a text fragment in a tree or list.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import java.awt.*;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_STRIKEOUT = 4;

  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);

  private final Color myBgColor;
  private final Color myFgColor;
  private final int myStyle;

  public SimpleTextAttributes(int style, @Nullable Color fgColor) {
    this(null, fgColor, null, style);
  }

  /**
   * The wave colour is dropped in this stub, unlike the IDE's class, which keeps it and returns it
   * from getWaveColor.
   */
  public SimpleTextAttributes(@Nullable Color bgColor, @Nullable Color fgColor, @Nullable Color waveColor, int style) {
    myBgColor = bgColor;
    myFgColor = fgColor;
    myStyle = style;
  }

  @Nullable
  public Color getBgColor() {
    return myBgColor;
  }

  @Nullable
  public Color getFgColor() {
    return myFgColor;
  }

  public int getStyle() {
    return myStyle;
  }
}
