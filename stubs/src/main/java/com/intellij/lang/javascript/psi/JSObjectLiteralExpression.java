// Stand-in for the host IDE's JSObjectLiteralExpression: a JavaScript object literal { key: value, ... }.
package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class JSObjectLiteralExpression extends JSExpression {
  public JSObjectLiteralExpression(@NotNull PsiElement parent, @NotNull TextRange range) {
    super(parent, range);
  }

  @NotNull
  public JSProperty[] getProperties() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSProperty.class).toArray(new JSProperty[0]);
  }
}
