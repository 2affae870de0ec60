package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElement;

/**
 * A Sass statement (control directives, @include, @extend and the like).
 */
public interface SassScssStatement extends PsiElement {
}
