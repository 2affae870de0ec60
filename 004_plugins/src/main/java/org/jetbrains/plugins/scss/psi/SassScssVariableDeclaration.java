package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * A variable declaration: $name: value, with its flags.
 */
public class SassScssVariableDeclaration extends ASTWrapperPsiElement implements NavigationItem {
  public SassScssVariableDeclaration(@NotNull ASTNode node) {
    super(node);
  }

  /** The name without the dollar sign; null where the declaration has no variable. */
  public String getName() {
    // The first direct variable child is taken as the declared one.
    List<SassScssVariableImpl> variables = PsiTreeUtil.getChildrenOfTypeAsList(this, SassScssVariableImpl.class);
    return variables.isEmpty() ? null : variables.get(0).getName();
  }

  public ItemPresentation getPresentation() {
    // A declaration with no variable shows as "$null", since the null name is concatenated.
    return SASSSCSSLangUtil.createPresentation(this, "$" + getName());
  }

  /** Declared with !global, or at the top level of a file. */
  public boolean isGlobal() {
    // Global when the flag token is present or when the nearest enclosing ELEMENT_SCOPES element
    // is the file itself.
    return getNode().findChildByType(SASSTokenTypes.GLOBAL) != null ||
           PsiTreeUtil.getParentOfType(this, SASSSCSSLangUtil.ELEMENT_SCOPES) instanceof PsiFile;
  }
}
