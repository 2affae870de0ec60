package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;

import org.jetbrains.annotations.NotNull;

/**
 * A mixin declaration (@mixin or =).
 */
public class SassScssMixinDeclaration extends ASTWrapperPsiElement implements NavigationItem {
  public SassScssMixinDeclaration(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public ItemPresentation getPresentation() {
    throw new UnsupportedOperationException("SASS-2");
  }

  /** The parameter list as written, such as "($a, $b: 1)", or empty. */
  @NotNull
  public String getParametersString() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public boolean hasParameters() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
