package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;

import org.jetbrains.annotations.NotNull;

/**
 * A variable declaration: $name: value, with its flags.
 */
public class SassScssVariableDeclaration extends ASTWrapperPsiElement implements NavigationItem {
  public SassScssVariableDeclaration(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public ItemPresentation getPresentation() {
    throw new UnsupportedOperationException("SASS-2");
  }

  /** Declared with !global, or at the top level of a file. */
  public boolean isGlobal() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
