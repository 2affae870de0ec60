// Stand-in for the host IDE's CssValueValidatorImpl: the CSS value checks of a descriptor provider.
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorProviderImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssValueValidatorImpl implements CssValueValidator {
  private final CssElementDescriptorProviderImpl myProvider;

  public CssValueValidatorImpl(@NotNull CssElementDescriptorProviderImpl provider) {
    myProvider = provider;
  }

  @Override
  public boolean isValid(@Nullable PsiElement term, @NotNull CssValueDescriptor valueDescriptor) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
