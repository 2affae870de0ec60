package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElement;

/**
 * A ruleset of Sass or SCSS.
 */
public interface SassScssRuleset extends PsiElement {
}
