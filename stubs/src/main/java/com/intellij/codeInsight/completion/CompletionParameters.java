// Stand-in for the host IDE's CompletionParameters: where completion was asked for.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;

  /** The stand-in completes in the file itself, so the position is also the original position. */
  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile) {
    myPosition = position;
    myOriginalFile = originalFile;
  }

  @NotNull
  public PsiElement getPosition() {
    return myPosition;
  }

  @Nullable
  public PsiElement getOriginalPosition() {
    return myPosition;
  }

  @NotNull
  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }
}
