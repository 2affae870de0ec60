// Stand-in for the host IDE's CssPropertyDescriptor: a described CSS property.
package com.intellij.psi.css;

import com.intellij.psi.css.descriptor.CssElementDescriptor;
import org.jetbrains.annotations.NotNull;

public interface CssPropertyDescriptor extends CssElementDescriptor {
  @NotNull
  String getPropertyName();
}
