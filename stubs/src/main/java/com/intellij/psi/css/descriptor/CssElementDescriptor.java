// Stand-in for the host IDE's CssElementDescriptor: what the CSS data says of a property, function or pseudo-selector.
package com.intellij.psi.css.descriptor;

import org.jetbrains.annotations.NotNull;

public interface CssElementDescriptor {
  @NotNull
  String getId();
}
