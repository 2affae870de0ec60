package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.parser.SASSParserDefinition;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.SCSSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFileImpl;
import org.jetbrains.plugins.scss.lexer.SassScssLexer;

/**
 * Parsing of .scss files: the plain-whitespace lexer and SCSSParser. Braces and semicolons only delimit blocks and
 * statements, so the parser reads them as line structure and the builder passes over them like whitespace.
 */
public class SCSSParserDefinition implements ParserDefinition {
  public static final IFileElementType SCSS_FILE = new IFileElementType("SCSS_FILE", SCSSLanguage.INSTANCE);
  /**
   * These are ends of lines to the parser and whitespace to the builder.
   */
  static final TokenSet STATEMENT_DELIMITERS = TokenSet.create(CssElementTypes.CSS_LBRACE, CssElementTypes.CSS_RBRACE,
                                                               CssElementTypes.CSS_SEMICOLON);

  @NotNull
  public Lexer createLexer(Project project) {
    return new SassScssLexer(false);
  }

  public PsiParser createParser(Project project) {
    // A new parser for each call, since it keeps per-marker state.
    return new SCSSParser();
  }

  public IFileElementType getFileNodeType() {
    return SCSS_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    // The delimiters count as whitespace, so the parser sees them only through raw lookup and
    // never as tokens of the Sass grammar.
    return TokenSet.orSet(TokenSet.create(SASSTokenTypes.WHITE_SPACE), STATEMENT_DELIMITERS);
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return SASSTokenTypes.COMMENTS;
  }

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    // One file class for both syntaxes, told apart by the language passed.
    return new SassScssStylesheetFileImpl(viewProvider, SCSSLanguage.INSTANCE);
  }

  /** The same elements as in Sass trees: both syntaxes build one kind of tree. */
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    // A new Sass definition on each call builds elements for both syntaxes.
    return new SASSParserDefinition().createElement(node);
  }
}
