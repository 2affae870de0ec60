package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssElementTypes;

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
    // Only the first declaration child and its first identifier count; if either is missing the
    // namespace is empty.
    ASTNode declaration = getNode().findChildByType(CssElementTypes.CSS_DECLARATION);
    ASTNode name = declaration == null ? null : declaration.findChildByType(CssElementTypes.CSS_IDENT);
    return name == null ? "" : name.getText();
  }
}
