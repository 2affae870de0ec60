// Stand-in for the host IDE's JSExpression: a JavaScript expression, here the value of an object literal's property.
package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public class JSExpression extends PsiElementBase {
  public JSExpression(@NotNull PsiElement parent, @NotNull TextRange range) {
    super(parent, range);
  }
}
