package org.jetbrains.plugins.sass.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssBlockImpl;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssFunctionImpl;
import com.intellij.psi.css.impl.CssTermImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SassScssLexer;
import org.jetbrains.plugins.scss.psi.SCSSEachStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSExtendStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSForStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSIfStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSInterpolationImpl;
import org.jetbrains.plugins.scss.psi.SCSSOperationImpl;
import org.jetbrains.plugins.scss.psi.SCSSWhileStatementImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclarationImpl;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelectorImpl;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFileImpl;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;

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

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new SassScssStylesheetFileImpl(viewProvider, SASSLanguage.INSTANCE);
  }

  /** The Sass and SCSS elements of the node types that have one; blocks, terms and function calls are the CSS ones. */
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    final IElementType type = node.getElementType();
    if (type == SASSElementTypes.VARIABLE_DECLARATION) return new SassScssVariableDeclaration(node);
    if (type == SASSElementTypes.VARIABLE) return new SassScssVariableImpl(node);
    if (type == SASSElementTypes.INCLUDE) return new SassScssInclude(node);
    if (type == SASSElementTypes.MIXIN) return new SassScssMixinDeclaration(node);
    if (type == SASSElementTypes.FUNCTION_DECLARATION) return new SassScssFunctionDeclarationImpl(node);
    if (type == SASSElementTypes.FUNCTION_BODY) return new SassScssFunctionBodyImpl(node);
    if (type == SASSElementTypes.PROPERTY_RULESET) return new SassScssPropertyRuleset(node);
    if (type == SASSElementTypes.PLACEHOLDER_SELECTOR) return new SassScssPlaceholderSelectorImpl(node);
    if (type == SASSElementTypes.INTERPOLATION) return new SCSSInterpolationImpl(node);
    if (type == SASSElementTypes.EXPRESSION) return new SCSSOperationImpl(node);
    if (type == SASSElementTypes.EACH_STATEMENT) return new SCSSEachStatementImpl(node);
    if (type == SASSElementTypes.FOR_STATEMENT) return new SCSSForStatementImpl(node);
    if (type == SASSElementTypes.IF_STATEMENT) return new SCSSIfStatementImpl(node);
    if (type == SASSElementTypes.WHILE_STATEMENT) return new SCSSWhileStatementImpl(node);
    if (type == SASSElementTypes.EXTEND) return new SCSSExtendStatementImpl(node);
    if (type == SASSElementTypes.DECLARATION_BLOCK) return new CssBlockImpl(node);
    if (type == CssElementTypes.CSS_TERM) return new CssTermImpl(node);
    if (type == CssElementTypes.CSS_FUNCTION) return new CssFunctionImpl(node);
    return new ASTWrapperPsiElement(node);
  }
}
