// Stand-in for the host IDE's CssPropertyDescriptor: a described CSS property.
package com.intellij.psi.css;

import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

public interface CssPropertyDescriptor extends CssElementDescriptor {
  @NotNull
  String getPropertyName();

  /** The values the property accepts. */
  @NotNull
  CssValueDescriptor getValueDescriptor();
}
