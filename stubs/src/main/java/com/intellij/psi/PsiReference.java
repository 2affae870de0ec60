// Stand-in for the host IDE's PsiReference: a reference from an element to what it names.
package com.intellij.psi;

public interface PsiReference {
}
