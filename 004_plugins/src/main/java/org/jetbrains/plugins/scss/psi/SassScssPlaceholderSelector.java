package org.jetbrains.plugins.scss.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

/**
 * A placeholder selector (%name).
 */
public interface SassScssPlaceholderSelector extends PsiElement, NavigationItem {
  /** Inside an @extend, where the placeholder is used rather than declared. */
  boolean isInsideExtendStatement();
}
