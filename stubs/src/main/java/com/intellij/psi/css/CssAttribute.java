// Stand-in for the host IDE's CssAttribute: an attribute selector such as [layout] in a style sheet.
package com.intellij.psi.css;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;

public class CssAttribute extends PsiElementBase {
  private final String myName;

  public CssAttribute(@NotNull PsiElement parent, @NotNull TextRange range, @NotNull String name) {
    super(parent, range);
    myName = name;
  }

  /** The attribute name the selector tests. */
  @NotNull
  public String getName() {
    return myName;
  }
}
