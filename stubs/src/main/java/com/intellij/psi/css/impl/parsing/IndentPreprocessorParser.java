// Stand-in for the host IDE's base parser of indentation-based CSS preprocessors: the token layer over a PsiBuilder
// (lines, indents, markers, errors) and the plain CSS grammar (selectors, terms, at-rules), with hooks that the
// preprocessor's parser fills in.
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

import static com.intellij.psi.css.impl.CssElementTypes.*;

public abstract class IndentPreprocessorParser implements PsiParser {
  /** Left edge: comments just before a node (and the whitespace between them) go inside it. */
  protected final WhitespacesAndCommentsBinder COMMENTS_BEFORE_BINDER = (tokens, atStreamEdge) -> firstComment(tokens);
  /** Left edge: as COMMENTS_BEFORE_BINDER, and the line's indent before the node goes inside too. */
  protected final WhitespacesAndCommentsBinder COMMENTS_AND_INDENT_BEFORE_BINDER = (tokens, atStreamEdge) ->
    !tokens.isEmpty() && tokens.get(tokens.size() - 1) == getIndentElementType() ? Math.min(firstComment(tokens), tokens.size() - 1)
                                                                               : firstComment(tokens);
  /** Right edge: the whitespace after a node stays outside it. */
  protected final WhitespacesAndCommentsBinder WHITE_SPACES_AFTER_BINDER = (tokens, atStreamEdge) -> 0;

  private PsiBuilder myBuilder;
  private PsiBuilder.Marker myRootMarker;

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    myBuilder = builder;
    myRootMarker = null;
    parseRoot(root);
    return builder.getTreeBuilt();
  }

  private int firstComment(List<IElementType> tokens) {
    for (int i = 0; i < tokens.size(); i++) if (getComments().contains(tokens.get(i))) return i;
    return tokens.size();
  }

  // ---- hooks ----

  protected abstract void parseRoot(IElementType root);

  protected abstract IElementType getIndentElementType();

  protected abstract boolean parseExpression();

  protected abstract PreprocessorTokenTypeProvider getTokenTypeProvider();

  protected abstract IElementType getMultiplyToken();

  protected abstract IElementType getInterpolationPrefixToken();

  protected abstract IElementType getInterpolationSuffixToken();

  protected abstract boolean parseParameter();

  protected abstract boolean parseArgument();

  protected abstract boolean parseMediaExpression();

  /** The block under a line, deeper than parentIndent. */
  protected abstract void parseDeclarationBlock(int parentIndent);

  public abstract boolean parseInterpolation();

  public abstract void addToken();

  public abstract void addSingleToken();

  protected IElementType getEolElementType() {
    return null;
  }

  /** A token that ends a line. */
  protected boolean isEol(@Nullable IElementType rawType) {
    return rawType != null && rawType == getEolElementType();
  }

  protected TokenSet getComments() {
    return TokenSet.create(CSS_COMMENT);
  }

  protected boolean selectorsCouldBeInANewLine() {
    return true;
  }

  @Nullable
  protected IElementType getParameterListElementType() {
    return null;
  }

  protected boolean parseSelectorSuffix() {
    return parseClass() || parseIdSelector() || parsePseudo() || parseAttribute();
  }

  protected List<IElementType> getSelectorPrefixTokenTypes() {
    return Collections.emptyList();
  }

  protected TokenSet getPossibleIdentifiers() {
    return NAME_TOKEN_TYPES;
  }

  protected boolean isIdSelectorStart() {
    return currentTokenIn(CSS_HASH);
  }

  protected boolean isTermListFinished() {
    return isNewLine() || currentTokenIn(CSS_SEMICOLON, CSS_RBRACE, CSS_RPAREN, CSS_RBRACKET, getInterpolationSuffixToken());
  }

  protected boolean parseIdentMergedToAmpersand() {
    return !hasWhitespaceBefore() && parseIdent();
  }

  // ---- tokens, lines and markers ----

  public IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  public String getTokenText() {
    return myBuilder.getTokenText();
  }

  public void advance() {
    myBuilder.advanceLexer();
  }

  public boolean eof() {
    return myBuilder.eof();
  }

  @NotNull
  public PsiBuilder.Marker mark() {
    PsiBuilder.Marker marker = myBuilder.mark();
    if (myRootMarker == null) myRootMarker = marker;
    return marker;
  }

  /** A marker meant to be rolled back or dropped. */
  @NotNull
  public PsiBuilder.Marker mark(boolean toRollback) {
    return mark();
  }

  public void done(@NotNull PsiBuilder.Marker marker, @NotNull IElementType type) {
    marker.done(type);
  }

  public void drop(@NotNull PsiBuilder.Marker marker) {
    marker.drop();
  }

  /** Closes the marker as one unparsed node, except the root being parsed (the first marker), which gets its tree. */
  public void collapse(@NotNull PsiBuilder.Marker marker, @NotNull IElementType type) {
    if (marker == myRootMarker) marker.done(type); else marker.collapse(type);
  }

  public void rollbackTo(@NotNull PsiBuilder.Marker marker) {
    marker.rollbackTo();
  }

  public IElementType lookAhead(int steps) {
    return myBuilder.lookAhead(steps);
  }

  public IElementType rawLookup(int steps) {
    return myBuilder.rawLookup(steps);
  }

  public boolean currentTokenIn(IElementType... types) {
    return tokenIn(getTokenType(), types);
  }

  public boolean currentTokenIn(@NotNull TokenSet types) {
    return types.contains(getTokenType());
  }

  public boolean currentTokenIn(@NotNull List<IElementType> types) {
    return types.contains(getTokenType());
  }

  public boolean tokenIn(@Nullable IElementType type, IElementType... types) {
    for (IElementType t : types) if (t != null && t == type) return true;
    return false;
  }

  private boolean isSkipped(IElementType type) {
    return WHITESPACES.contains(type) || type == getIndentElementType() || isEol(type) || getComments().contains(type);
  }

  public boolean hasWhitespaceBefore() {
    return isSkipped(rawLookup(-1));
  }

  /** True at the end, at the start, and where a line end comes between the previous significant token and this one. */
  public boolean isNewLine() {
    if (eof()) return true;
    for (int i = -1; ; i--) {
      IElementType type = rawLookup(i);
      if (type == null || isEol(type)) return true;
      if (!isSkipped(type)) return false;
    }
  }

  /** The indent of the line holding the current token: the length of the indent token that starts it. */
  public int getCurrentIndent() {
    if (eof()) return 0;
    int i = -1;
    while (rawLookup(i) != null && !isEol(rawLookup(i))) i--;
    return rawLookup(i + 1) == getIndentElementType() ? myBuilder.rawTokenTypeStart(i + 2) - myBuilder.rawTokenTypeStart(i + 1) : 0;
  }

  /** The indent is computed from the tokens on each call, so nothing is kept to recalculate. */
  public void recalculateCurrentIndent() {
  }

  public void advanceUntil(@NotNull TokenSet types) {
    while (!eof() && !currentTokenIn(types)) {
      advance();
      if (isNewLine()) break;
    }
  }

  public void advanceUntilEol() {
    while (!isNewLine()) advance();
  }

  public void error(@NotNull String message) {
    myBuilder.error(message);
  }

  public void errorUntil(@NotNull TokenSet types, @NotNull String message) {
    PsiBuilder.Marker marker = mark();
    advanceUntil(types);
    marker.error(message);
  }

  public void errorUntilEol(@NotNull String message) {
    PsiBuilder.Marker marker = mark();
    advanceUntilEol();
    marker.error(message);
  }

  public void errorUntilEof(@NotNull String message) {
    PsiBuilder.Marker marker = mark();
    while (!eof()) advance();
    marker.error(message);
  }

  public boolean expect(@NotNull IElementType type, @NotNull String message) {
    if (currentTokenIn(type)) {
      advance();
      return true;
    }
    error(message);
    return false;
  }

  public void expectEolOrEof() {
    if (!isNewLine()) errorUntilEol(CssBundle.message("expected", "new line"));
  }

  // ---- CSS grammar ----

  public boolean parseIdent() {
    if (!currentTokenIn(getPossibleIdentifiers())) return false;
    advance();
    return true;
  }

  public boolean parseIdentOrInterpolation() {
    return parseIdent() || currentTokenIn(getInterpolationPrefixToken()) && parseInterpolation();
  }

  public boolean parseNumber() {
    return parseSingle(CSS_NUMBER);
  }

  public boolean parseString(boolean allowInterpolation) {
    return parseSingle(CSS_STRING);
  }

  private boolean parseSingle(IElementType type) {
    if (!currentTokenIn(type)) return false;
    addSingleToken();
    return true;
  }

  /** url(...) as a function node. */
  public boolean parseCssExpression() {
    if (!currentTokenIn(CSS_URI_START)) return false;
    PsiBuilder.Marker function = mark();
    addToken();
    boolean url = parseString(false);
    while (parseSingle(CSS_URL) || currentTokenIn(getInterpolationPrefixToken()) && parseInterpolation()) url = true;
    if (!url) error(CssBundle.message("expected", "URL"));
    parseRightParenthesis();
    done(function, CSS_FUNCTION);
    return true;
  }

  public boolean parseTerm() {
    PsiBuilder.Marker term = mark();
    if (parseExpression()) {
      done(term, CSS_TERM);
      return true;
    }
    drop(term);
    return false;
  }

  public boolean parseTermList() {
    return parseTermList(true);
  }

  public boolean parseTermList(boolean strict, IElementType... stopElements) {
    return parseTermList(strict, true, stopElements);
  }

  /**
   * Terms on the current line, separated by whitespace or commas, until a stop element or the end of the list. Strict
   * lists end at a token that starts no term; others mark it as an error and go on. With rollbackOnError an empty list
   * leaves nothing behind.
   */
  protected boolean parseTermList(boolean strict, boolean rollbackOnError, IElementType... stopElements) {
    PsiBuilder.Marker list = mark();
    boolean parsed = false;
    while (!eof() && !isTermListFinished() && !currentTokenIn(stopElements)) {
      if (parseTerm()) {
        parsed = true;
      }
      else if (parsed && currentTokenIn(CSS_COMMA)) {
        addSingleToken();
      }
      else if (strict) {
        break;
      }
      else {
        PsiBuilder.Marker error = mark();
        advance();
        error.error(CssBundle.message("expected", "term"));
      }
    }
    if (parsed) done(list, CSS_TERM_LIST); else if (rollbackOnError) rollbackTo(list); else drop(list);
    return parsed;
  }

  public boolean parseRightParenthesis() {
    if (currentTokenIn(CSS_RPAREN)) {
      addToken();
      return true;
    }
    error(CssBundle.message("expected", "')'"));
    return false;
  }

  public boolean parseParenthesis() {
    if (!currentTokenIn(CSS_LPAREN)) return false;
    PsiBuilder.Marker parenthesis = mark();
    addToken();
    parseTermList(true, CSS_RPAREN);
    parseRightParenthesis();
    done(parenthesis, CSS_PARENTHESIS);
    return true;
  }

  public boolean parseArgumentList() {
    return parseList(CSS_ARGUMENT_LIST, false);
  }

  public boolean parseParameterList() {
    IElementType type = getParameterListElementType();
    return parseList(type != null ? type : CSS_ARGUMENT_LIST, true);
  }

  private boolean parseList(IElementType type, boolean parameters) {
    if (!currentTokenIn(CSS_LPAREN)) return false;
    PsiBuilder.Marker list = mark();
    addToken();
    while (!eof() && !currentTokenIn(CSS_RPAREN)) {
      if (!(parameters ? parseParameter() : parseArgument())) {
        errorUntil(TokenSet.create(CSS_COMMA, CSS_RPAREN), CssBundle.message("expected", parameters ? "parameter" : "argument"));
      }
      if (!currentTokenIn(CSS_COMMA)) break;
      addSingleToken();
    }
    parseRightParenthesis();
    done(list, type);
    return true;
  }

  // ---- selectors and rulesets ----

  public boolean parseSelectorList(int indent) {
    return parseSelectorList(indent, true, true);
  }

  /**
   * Selectors separated by commas. With multiline a selector may follow its comma on a new line; with reportErrors
   * the rest of a line that is not a selector is an error.
   */
  public boolean parseSelectorList(int indent, boolean multiline, boolean reportErrors) {
    PsiBuilder.Marker list = mark();
    if (!parseSelector()) {
      drop(list);
      return false;
    }
    while (!isNewLine() && currentTokenIn(CSS_COMMA)) {
      addSingleToken();
      if ((isNewLine() && !multiline) || !parseSelector()) error(CssBundle.message("expected", "selector"));
    }
    if (reportErrors && !isNewLine()) errorUntilEol(CssBundle.message("expected", "selector"));
    done(list, CSS_SELECTOR_LIST);
    return true;
  }

  /** Simple selectors joined by combinators; a selector may start with one, as a nested one does ("> li"). */
  private boolean parseSelector() {
    PsiBuilder.Marker selector = mark();
    boolean parsed = false;
    if (currentTokenIn(CSS_GREATER, CSS_PLUS, CSS_TILDA)) addToken();
    while (parseSimpleSelector()) {
      parsed = true;
      if (isNewLine() && !selectorsCouldBeInANewLine()) break;
      if (currentTokenIn(CSS_GREATER, CSS_PLUS, CSS_TILDA)) addToken();
    }
    if (parsed) done(selector, CSS_SELECTOR); else rollbackTo(selector);
    return parsed;
  }

  private boolean parseSimpleSelector() {
    if (eof()) return false;
    PsiBuilder.Marker selector = mark();
    boolean parsed = false;
    if (currentTokenIn(getSelectorPrefixTokenTypes())) {
      addToken();
      parseIdentMergedToAmpersand();
      parsed = true;
    }
    else if (currentTokenIn(getMultiplyToken()) || parseIdentOrInterpolation()) {
      if (currentTokenIn(getMultiplyToken())) addToken();
      parsed = true;
    }
    while (!eof() && (!parsed || !hasWhitespaceBefore() && !isNewLine()) && parseSelectorSuffix()) parsed = true;
    if (parsed) done(selector, CSS_SIMPLE_SELECTOR); else drop(selector);
    return parsed;
  }

  public boolean parseClass() {
    if (!currentTokenIn(CSS_PERIOD)) return false;
    PsiBuilder.Marker selectorClass = mark();
    addToken();
    if (hasWhitespaceBefore() || !parseIdentOrInterpolation()) error(CssBundle.message("expected", "class name"));
    done(selectorClass, CSS_CLASS);
    return true;
  }

  public boolean parseIdSelector() {
    if (!isIdSelectorStart()) return false;
    PsiBuilder.Marker id = mark();
    boolean hash = currentTokenIn(CSS_HASH);
    addToken();
    if (!hash) parseIdentOrInterpolation();
    done(id, CSS_ID_SELECTOR);
    return true;
  }

  /** ":name", "::name" or ":name(...)"; the argument tokens are taken as they come. */
  public boolean parsePseudo() {
    if (!currentTokenIn(CSS_COLON)) return false;
    PsiBuilder.Marker pseudo = mark();
    addToken();
    if (currentTokenIn(CSS_COLON)) addToken();
    if (currentTokenIn(CSS_FUNCTION_TOKEN)) {
      addToken();
      if (currentTokenIn(CSS_LPAREN)) {
        addToken();
        while (!isNewLine() && !currentTokenIn(CSS_RPAREN)) addToken();
        parseRightParenthesis();
      }
    }
    else if (hasWhitespaceBefore() || !parseIdentOrInterpolation()) {
      error(CssBundle.message("expected", "pseudo selector name"));
    }
    done(pseudo, CSS_PSEUDO);
    return true;
  }

  public boolean parseAttribute() {
    if (!currentTokenIn(CSS_LBRACKET)) return false;
    PsiBuilder.Marker attribute = mark();
    addToken();
    if (!parseIdentOrInterpolation()) error(CssBundle.message("expected", "attribute name"));
    while (!isNewLine() && !currentTokenIn(CSS_RBRACKET)) addToken();
    expect(CSS_RBRACKET, CssBundle.message("expected", "']'"));
    done(attribute, CSS_ATTRIBUTE);
    return true;
  }

  public boolean parseRuleset(int parentIndent) {
    int indent = getCurrentIndent();
    PsiBuilder.Marker ruleset = mark();
    if (!parseSelectorList(indent)) {
      drop(ruleset);
      return false;
    }
    parseDeclarationBlock(indent);
    done(ruleset, CSS_RULESET);
    return true;
  }

  // ---- at-rules ----

  public boolean parseRulesetMedia() {
    if (!currentTokenIn(CSS_MEDIA_SYM)) return false;
    int indent = getCurrentIndent();
    PsiBuilder.Marker media = mark();
    addToken();
    parseMediaQueryList(getTokenTypeProvider().getMediaQueryKeywords());
    parseDeclarationBlock(indent);
    done(media, CSS_MEDIA);
    return true;
  }

  private void parseMediaQueryList(IElementType... keywords) {
    PsiBuilder.Marker list = mark();
    do {
      if (currentTokenIn(CSS_COMMA)) addSingleToken();
      PsiBuilder.Marker query = mark();
      boolean parsed = false;
      while (!isNewLine() && (currentTokenIn(keywords) || parseMediaExpression() || parseIdentOrInterpolation())) {
        if (currentTokenIn(keywords)) addToken();
        parsed = true;
      }
      if (parsed) done(query, CSS_MEDIA_QUERY); else drop(query);
    }
    while (!isNewLine() && currentTokenIn(CSS_COMMA));
    done(list, CSS_MEDIUM_LIST);
  }

  /** "@import" with files (strings, url(...) or names) separated by commas, then an optional media query list. */
  public boolean parseImport(IElementType... mediaKeywords) {
    if (!currentTokenIn(CSS_IMPORT_SYM)) return false;
    PsiBuilder.Marker importRule = mark();
    addToken();
    do {
      if (currentTokenIn(CSS_COMMA)) addSingleToken();
      if (isNewLine() || !(parseString(false) || parseCssExpression() || parseIdentOrInterpolation())) {
        error(CssBundle.message("expected", "import file"));
        break;
      }
    }
    while (!isNewLine() && currentTokenIn(CSS_COMMA));
    if (!isNewLine()) parseMediaQueryList(mediaKeywords);
    done(importRule, CSS_IMPORT);
    expectEolOrEof();
    return true;
  }

  public boolean parseCharset() {
    if (!currentTokenIn(CSS_CHARSET_SYM)) return false;
    PsiBuilder.Marker charset = mark();
    addToken();
    if (!parseString(false)) error(CssBundle.message("expected", "string"));
    done(charset, CSS_CHARSET);
    return true;
  }

  public boolean parseNamespace() {
    if (!currentTokenIn(CSS_NAMESPACE_SYM)) return false;
    PsiBuilder.Marker namespace = mark();
    addToken();
    if (!isNewLine()) parseIdent();
    if (isNewLine() || !(parseString(false) || parseCssExpression())) error(CssBundle.message("expected", "namespace URI"));
    done(namespace, CSS_NAMESPACE);
    return true;
  }

  /** Keyframe selectors ("from", "to", percentages) separated by commas, then their block. */
  public boolean parseKeyframesRuleset(int parentIndent) {
    int indent = getCurrentIndent();
    PsiBuilder.Marker ruleset = mark();
    boolean parsed = false;
    while (!isNewLine() || !parsed) {
      if (!(parseNumber() || parseIdentOrInterpolation())) break;
      parsed = true;
      if (isNewLine() || !currentTokenIn(CSS_COMMA)) break;
      addSingleToken();
    }
    if (!parsed) {
      drop(ruleset);
      return false;
    }
    parseDeclarationBlock(indent);
    done(ruleset, CSS_KEYFRAMES_RULESET);
    return true;
  }

  public boolean parsePage() {
    return parseAtRuleWithBlock(CSS_PAGE_SYM, CSS_PAGE);
  }

  public boolean parseFontFace() {
    return parseAtRuleWithBlock(CSS_FONTFACE_SYM, CSS_FONTFACE);
  }

  public boolean parseViewPort() {
    return parseAtRuleWithBlock(CSS_VIEWPORT_SYM, CSS_VIEWPORT);
  }

  public boolean parseCounterStyle() {
    return parseAtRuleWithBlock(CSS_COUNTER_STYLE_SYM, CSS_COUNTER_STYLE);
  }

  public boolean parseDocument() {
    return parseAtRuleWithBlock(CSS_DOCUMENT_SYM, CSS_DOCUMENT_RULE);
  }

  public boolean parseRegion() {
    return parseAtRuleWithBlock(CSS_REGION_SYM, CSS_REGION);
  }

  public boolean parseScopeRule() {
    return parseAtRuleWithBlock(CSS_SCOPE_SYM, CSS_SCOPE);
  }

  public boolean parsePageMarginRules() {
    return parseAtRuleWithBlock(CSS_PAGE_MARGIN_SYM, CSS_PAGE_MARGIN_RULE);
  }

  /** The at-keyword, the rest of its line as its prelude, and the block under it. */
  private boolean parseAtRuleWithBlock(IElementType keyword, IElementType type) {
    if (!currentTokenIn(keyword)) return false;
    int indent = getCurrentIndent();
    PsiBuilder.Marker rule = mark();
    addToken();
    while (!isNewLine()) addToken();
    parseDeclarationBlock(indent);
    done(rule, type);
    return true;
  }
}
