// Stand-in for the host IDE's JSProperty: one key: value entry of an object literal.
package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSProperty extends PsiElementBase {
  private final String myName;

  public JSProperty(@NotNull PsiElement parent, @NotNull TextRange range, @NotNull String name) {
    super(parent, range);
    myName = name;
  }

  /** The key, without quotes for a string key. */
  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public JSExpression getValue() {
    return PsiTreeUtil.findChildOfType(this, JSExpression.class);
  }
}
