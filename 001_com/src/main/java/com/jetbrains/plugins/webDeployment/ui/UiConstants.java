/*
 * Holds shared display helpers for the deployment UI: a size formatter that picks a bundle message
 * by magnitude, plus text attributes and colors for server tree nodes.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.PlatformColors;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class UiConstants {

  /**
   * Divides by 1024 per step and passes the float to the chosen key; for example, 500 gives bKey
   * with 500.0, 2048 gives kbKey with 2.0 and 3145728 gives mbKey with 3.0.
   */
  public static String formatSize(float size, @NonNls String bKey, @NonNls String kbKey, @NonNls String mbKey) {
    if (size < 1024) return WDBundle.message(bKey, size);
    if (size < 1024 * 1024) return WDBundle.message(kbKey, size / 1024);
    return WDBundle.message(mbKey, size / 1024 / 1024);
  }

  public static class NodeAttributes {
    public static final SimpleTextAttributes IMAGINARY =
      new SimpleTextAttributes(SimpleTextAttributes.STYLE_STRIKEOUT, JBColor.GRAY);
    public static final SimpleTextAttributes ALTERNATIVE = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, new Color(0x88, 0x79, 0x74));

    /**
     * The first color is used with light themes and the second with dark ones.
     */
    public static final Color MAPPED_BACKGROUND = new JBColor(new Color(230, 252, 216), new Color(22,71,22));
    public static final Color SYMLINK_FOREGROUND = PlatformColors.BLUE;
  }
}
