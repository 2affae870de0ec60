// Stand-in for the host IDE's formatting Alignment: blocks sharing one are aligned to the same column.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Alignment {
  private Alignment() {
  }

  @NotNull
  public static Alignment createAlignment(boolean allowBackwardShift) {
    // The flag is ignored here.
    return new Alignment();
  }
}
