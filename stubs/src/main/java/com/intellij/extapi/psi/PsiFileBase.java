// Stand-in for the host IDE's PsiFileBase: the PSI of a file of a language, over the syntax tree its parser definition
// builds from the file's text.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public abstract class PsiFileBase extends PsiFileImpl {
  private final String myText;
  private final ASTNode myNode;

  protected PsiFileBase(@NotNull Project project, @NotNull VirtualFile file, @NotNull ParserDefinition definition) {
    super(project, file);
    myText = super.getText();
    myNode = new ASTNode(definition.getFileNodeType(), myText, 0, myText.length(), true);
    myNode.setPsi(this);
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  /** The text the tree was built from. */
  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    return Arrays.stream(myNode.getChildren()).map(ASTNode::getPsi).toArray(PsiElement[]::new);
  }

  @Override
  public PsiElement getFirstChild() {
    return myNode.getFirstChildNode() == null ? null : myNode.getFirstChildNode().getPsi();
  }
}
