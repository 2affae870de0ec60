// Stand-in for the host IDE's HtmlUtil: HTML helpers.
package com.intellij.xml.util;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class HtmlUtil {
  private HtmlUtil() {
  }

  /** Whether the element sits in a file with HTML tags, that is an HTML file. */
  public static boolean isHtmlTagContainingFile(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file != null && file.getViewProvider().getPsi(HTMLLanguage.INSTANCE) != null;
  }
}
