// Stand-in for the host IDE's JSEmbeddedContent: the JavaScript inside a script tag.
package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public class JSEmbeddedContent extends PsiElementBase {
  public JSEmbeddedContent(@NotNull PsiElement parent, @NotNull TextRange range) {
    super(parent, range);
  }
}
