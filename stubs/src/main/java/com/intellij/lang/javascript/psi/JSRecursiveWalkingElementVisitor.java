// Stand-in for the host IDE's JSRecursiveWalkingElementVisitor: walks JavaScript PSI depth first, calling visitJSProperty for each property.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import org.jetbrains.annotations.NotNull;

public class JSRecursiveWalkingElementVisitor extends PsiRecursiveElementWalkingVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof JSProperty) visitJSProperty((JSProperty)element);
    super.visitElement(element);
  }

  public void visitJSProperty(JSProperty node) {
  }
}
