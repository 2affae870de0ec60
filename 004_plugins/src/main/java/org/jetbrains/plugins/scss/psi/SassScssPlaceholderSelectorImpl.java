package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;

import org.jetbrains.annotations.NotNull;

/**
 * A placeholder selector (%name).
 */
public class SassScssPlaceholderSelectorImpl extends ASTWrapperPsiElement implements SassScssPlaceholderSelector {
  public SassScssPlaceholderSelectorImpl(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public ItemPresentation getPresentation() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public boolean isInsideExtendStatement() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
