/*
 * Gives an @function node a name, a parameter string and a navigation presentation, all read from
 * the tree on each call. The name is the text of the identifier SASSSCSSLangUtil finds, and the
 * parameters are the text of a PARAMETER_LIST child. The presentation joins the two, so a function
 * f with ($a, $b) shows as "f($a, $b)".
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * A function declaration (@function).
 */
public class SassScssFunctionDeclarationImpl extends ASTWrapperPsiElement implements SassScssFunctionDeclaration {
  public SassScssFunctionDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Returns an empty string rather than null when no name identifier is found, so getPresentation
   * can concatenate safely.
   */
  public String getName() {
    PsiElement name = SASSSCSSLangUtil.findNameIdentifier(this);
    return name == null ? "" : name.getText();
  }

  public ItemPresentation getPresentation() {
    return SASSSCSSLangUtil.createPresentation(this, getName() + getParametersString());
  }

  @NotNull
  public String getParametersString() {
    ASTNode parameters = getNode().findChildByType(SASSElementTypes.PARAMETER_LIST);
    // A declaration without a PARAMETER_LIST child gives "", so its presentation is the bare name.
    return parameters == null ? "" : parameters.getText();
  }
}
