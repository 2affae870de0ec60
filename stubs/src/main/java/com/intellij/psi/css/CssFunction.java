// Stand-in for the host IDE's CssFunction: a function call in a value.
package com.intellij.psi.css;

import org.jetbrains.annotations.NotNull;

public interface CssFunction extends CssElement {
  @NotNull
  String getName();
}
