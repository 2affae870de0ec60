package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A nested property block such as "font:" with its declarations.
 */
public class SassScssPropertyRuleset extends ASTWrapperPsiElement {
  public SassScssPropertyRuleset(@NotNull ASTNode node) {
    super(node);
  }

  /** The property name the nested declarations extend, such as "font". */
  @NotNull
  public String getNamespace() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
