// Stand-in for the host IDE's FormattingModelBuilder: a language's formatter (lang.formatter), giving the block tree of a file.
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public interface FormattingModelBuilder {
  @NotNull
  FormattingModel createModel(@NotNull PsiElement element, @NotNull CodeStyleSettings settings);
}
