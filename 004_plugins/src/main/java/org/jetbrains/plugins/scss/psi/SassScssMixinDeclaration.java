/*
 * Gives a mixin declaration node a name, a parameter string and a presentation, and tells whether
 * it takes parameters. Each is read from the tree on every call. The name comes from the
 * identifier SASSSCSSLangUtil finds, and the parameters come from a PARAMETER_LIST child. The
 * presentation shows both, such as "m($a, $b: 1)".
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.navigation.NavigationItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * A mixin declaration (@mixin or =).
 */
public class SassScssMixinDeclaration extends ASTWrapperPsiElement implements NavigationItem {
  public SassScssMixinDeclaration(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    PsiElement name = SASSSCSSLangUtil.findNameIdentifier(this);
    return name == null ? "" : name.getText();
  }

  public ItemPresentation getPresentation() {
    return SASSSCSSLangUtil.createPresentation(this, getName() + getParametersString());
  }

  /** The parameter list as written, such as "($a, $b: 1)", or empty. */
  @NotNull
  public String getParametersString() {
    ASTNode parameters = getNode().findChildByType(SASSElementTypes.PARAMETER_LIST);
    return parameters == null ? "" : parameters.getText();
  }

  public boolean hasParameters() {
    ASTNode parameters = getNode().findChildByType(SASSElementTypes.PARAMETER_LIST);
    // A PARAMETER_LIST alone is not enough, because it must hold at least one PARAMETER child. A
    // list with no such child therefore counts as no parameters, the same as a missing list.
    return parameters != null && parameters.findChildByType(SASSElementTypes.PARAMETER) != null;
  }
}
