package org.jetbrains.plugins.sass.parser;

import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SassScssLexer;

/**
 * Parsing of .sass files: the indented-syntax lexer and SASSParser.
 */
public class SASSParserDefinition implements ParserDefinition {
  public static final IFileElementType SASS_FILE = new IFileElementType("SASS_FILE", SASSLanguage.INSTANCE);

  @NotNull
  public Lexer createLexer(Project project) {
    return new SassScssLexer(true);
  }

  public PsiParser createParser(Project project) {
    return new SASSParser();
  }

  public IFileElementType getFileNodeType() {
    return SASS_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    return SASSTokenTypes.WHITESPACE_TOKENS;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return SASSTokenTypes.COMMENTS;
  }
}
