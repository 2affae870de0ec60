// Stand-in for the host IDE's ParserDefinition: the lexer, parser, root type and whitespace/comment tokens of a language.
package com.intellij.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull
  Lexer createLexer(Project project);

  PsiParser createParser(Project project);

  IFileElementType getFileNodeType();

  @NotNull
  TokenSet getWhitespaceTokens();

  @NotNull
  TokenSet getCommentTokens();

  /** The PSI of a file of this language. */
  @NotNull
  PsiFile createFile(@NotNull FileViewProvider viewProvider);

  /** The PSI element of a composite node of this language's trees. */
  @NotNull
  default PsiElement createElement(@NotNull ASTNode node) {
    // The IDE's ParserDefinition has no default here.
    return new ASTWrapperPsiElement(node);
  }
}
