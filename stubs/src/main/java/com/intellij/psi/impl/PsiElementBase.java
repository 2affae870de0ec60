// Stand-in for the host IDE's PSI tree elements: a node of a parsed file with its parent, children and text range.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class PsiElementBase extends UserDataHolderBase implements PsiElement {
  private final PsiElement myParent;
  private final TextRange myRange;
  private final List<PsiElement> myChildren = new ArrayList<>();

  /** Creates the element and adds it as the last child of its parent. */
  protected PsiElementBase(@NotNull PsiElement parent, @NotNull TextRange range) {
    myParent = parent;
    myRange = range;
    if (parent instanceof PsiElementBase) ((PsiElementBase)parent).myChildren.add(this);
  }

  @NotNull
  @Override
  public Project getProject() {
    return myParent.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent.getContainingFile();
  }

  @NotNull
  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    return myChildren.toArray(EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public PsiElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myRange;
  }

  @Override
  public String getText() {
    String text = getContainingFile().getText();
    return text == null ? null : text.substring(myRange.getStartOffset(), myRange.getEndOffset());
  }
}
