// Stand-in for the host IDE's CSS descriptor provider: finds the CSS data's descriptors for names met in a style sheet.
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.descriptor.CssContextType;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.descriptor.CssPseudoSelectorDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class CssElementDescriptorProviderImpl {
  @NotNull
  public Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull String functionName, @Nullable PsiElement context) {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  public Collection<? extends CssPseudoSelectorDescriptor> getAllPseudoSelectorDescriptors(@Nullable PsiElement context) {
    throw new UnsupportedOperationException("SASS-2");
  }

  public CssPropertyDescriptor getPropertyDescriptor(@NotNull String propertyName, @Nullable PsiElement context) {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  public Collection<? extends CssPropertyDescriptor> findPropertyDescriptors(@NotNull String propertyName, @Nullable PsiElement context) {
    throw new UnsupportedOperationException("SASS-2");
  }

  public CssContextType getCssContextType(@Nullable PsiElement context) {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  public CssValueValidator getValueValidator() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
