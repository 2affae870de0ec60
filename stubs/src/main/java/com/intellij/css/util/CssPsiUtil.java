// Stand-in for the host IDE's CssPsiUtil: the language of the style sheet an element belongs to.
package com.intellij.css.util;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class CssPsiUtil {
  @Nullable
  public static Language getStylesheetLanguage(@Nullable PsiElement context) {
    return context == null ? null : context.getLanguage();
  }
}
