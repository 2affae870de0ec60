// Stand-in for the host IDE's CssElement: an element of a CSS-family syntax tree.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssElement extends PsiElement {
}
