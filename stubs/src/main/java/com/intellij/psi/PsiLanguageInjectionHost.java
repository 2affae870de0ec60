// Stand-in for the host IDE's PsiLanguageInjectionHost: an element whose text can hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}
