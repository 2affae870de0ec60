// Stand-in for the host IDE's PsiFileBase: the PSI of a file of a language, over the syntax tree that the language's
// parser definition builds from the file's text.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import standin.Host;

public abstract class PsiFileBase extends PsiFileImpl {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private ASTNode myNode;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider.getManager().getProject(), viewProvider.getVirtualFile());
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    if (myNode == null) {
      ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", myLanguage);
      String text = getText();
      myNode = new ASTNode(definition.getFileNodeType(), text, 0, text.length(), true);
      myNode.setPsi(this);
    }
    return myNode;
  }

  @NotNull
  @Override
  public String getText() {
    return myViewProvider.getContents().toString();
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return new TextRange(0, getTextLength());
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    ASTNode[] children = getNode().getChildren();
    PsiElement[] result = new PsiElement[children.length];
    for (int i = 0; i < children.length; i++) result[i] = children[i].getPsi();
    return result;
  }

  @Override
  public PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  /** The registered file type of the language. */
  @NotNull
  @Override
  public FileType getFileType() {
    for (FileType type : Host.<FileType>getExtensions("com.intellij.fileType")) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == myLanguage) return type;
    }
    return super.getFileType();
  }

  @NotNull
  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }
}
