// Stand-in for the host IDE's formatting ChildAttributes: the indent and alignment of a block's new child.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public class ChildAttributes {
  /**
   * The arguments are dropped here.
   */
  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
  }
}
