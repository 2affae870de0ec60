// Stand-in for the host IDE's ASTWrapperPsiElement: a PSI element over a syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class ASTWrapperPsiElement extends UserDataHolderBase implements PsiElement {
  private final ASTNode myNode;

  public ASTWrapperPsiElement(@NotNull ASTNode node) {
    myNode = node;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @NotNull
  @Override
  public String getText() {
    return myNode.getText();
  }

  @Override
  public int getTextLength() {
    return myNode.getText().length();
  }

  @Override
  public int getTextOffset() {
    return myNode.getStartOffset();
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @NotNull
  @Override
  public Project getProject() {
    return getContainingFile().getProject();
  }

  /** The file whose tree holds the node; null for a tree parsed without one. */
  @Override
  public PsiFile getContainingFile() {
    ASTNode root = myNode;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    return root.getPsi() instanceof PsiFile ? (PsiFile)root.getPsi() : null;
  }

  @Override
  public PsiElement getFirstChild() {
    ASTNode child = myNode.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  /** The elements of all child nodes, tokens included. */
  @NotNull
  @Override
  public PsiElement[] getChildren() {
    // Leaf tokens are kept here, unlike IntelliJ, whose getChildren on such an element returns
    // only composite children.
    ASTNode[] children = myNode.getChildren();
    PsiElement[] result = new PsiElement[children.length];
    for (int i = 0; i < children.length; i++) result[i] = children[i].getPsi();
    return result;
  }

  /** The language of the node's type. */
  @NotNull
  @Override
  public Language getLanguage() {
    return myNode.getElementType().getLanguage();
  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    // Calls visitElement directly rather than each child's accept, so language-specific visit
    // methods are skipped, unlike IntelliJ.
    for (PsiElement child : getChildren()) visitor.visitElement(child);
  }

  @Override
  public PsiElement getParent() {
    return myNode.getTreeParent() == null ? null : myNode.getTreeParent().getPsi();
  }
}
