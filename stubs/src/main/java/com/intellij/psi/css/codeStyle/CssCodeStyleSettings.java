// Stand-in for the host IDE's CssCodeStyleSettings: the CSS code style options the formatter reads.
package com.intellij.psi.css.codeStyle;

public class CssCodeStyleSettings {
  /** 0: values not aligned; 1: aligned on colons; 2: aligned on values. */
  public int VALUE_ALIGNMENT = 0;
  public boolean KEEP_SINGLE_LINE_BLOCKS = false;
}
