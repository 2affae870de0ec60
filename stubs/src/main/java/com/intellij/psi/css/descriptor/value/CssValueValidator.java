// Stand-in for the host IDE's CssValueValidator: checks a value against its descriptor.
package com.intellij.psi.css.descriptor.value;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CssValueValidator {
  boolean isValid(@Nullable PsiElement term, @NotNull CssValueDescriptor valueDescriptor);
}
