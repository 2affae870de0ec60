package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visits Sass and SCSS elements; each kind falls back to visitElement.
 */
public class SASSSCSSElementVisitor extends PsiElementVisitor {
  /**
   * Each method defaults to visitElement, so a visitor that overrides only visitElement still sees
   * these elements.
   */
  public void visitSassScssVariable(@NotNull SassScssVariableImpl variable) {
    visitElement(variable);
  }

  public void visitInclude(@NotNull SassScssInclude include) {
    visitElement(include);
  }

  public void visitPlaceholderSelector(@NotNull SassScssPlaceholderSelectorImpl selector) {
    visitElement(selector);
  }
}
