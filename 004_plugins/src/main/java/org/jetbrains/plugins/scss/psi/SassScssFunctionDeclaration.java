package org.jetbrains.plugins.scss.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A function declaration (@function).
 */
public interface SassScssFunctionDeclaration extends PsiElement, NavigationItem {
  /** The parameter list as written, such as "($a, $b)". */
  @NotNull
  String getParametersString();
}
