// Stand-in for the host IDE's ParserDefinition: the lexer, parser, root type, whitespace/comment tokens and PSI of a language.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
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

  /** The PSI element of a composite node of this language's trees. */
  @NotNull
  PsiElement createElement(@NotNull ASTNode node);

  /** The PSI of a file of this language, over the file's text. */
  @NotNull
  PsiFile createFile(@NotNull Project project, @NotNull VirtualFile file);
}
