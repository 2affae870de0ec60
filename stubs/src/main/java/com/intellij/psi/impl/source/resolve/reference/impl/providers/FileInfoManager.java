// Stand-in for the host IDE's FileInfoManager: completion items for files.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class FileInfoManager {
  @NotNull
  public static LookupElementBuilder getFileLookupItem(@NotNull PsiElement element, @NotNull String text, Icon icon) {
    return LookupElementBuilder.create(element, text).withIcon(icon);
  }
}
