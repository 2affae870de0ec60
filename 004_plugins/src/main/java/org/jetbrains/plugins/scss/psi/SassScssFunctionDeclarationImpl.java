package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;

import org.jetbrains.annotations.NotNull;

/**
 * A function declaration (@function).
 */
public class SassScssFunctionDeclarationImpl extends ASTWrapperPsiElement implements SassScssFunctionDeclaration {
  public SassScssFunctionDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public ItemPresentation getPresentation() {
    throw new UnsupportedOperationException("SASS-2");
  }

  @NotNull
  public String getParametersString() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
