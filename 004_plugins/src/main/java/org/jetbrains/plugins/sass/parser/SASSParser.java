/*
 * Builds the PSI tree for the indentation-based Sass syntax with a PsiBuilder, on top of an
 * indent-aware CSS preprocessor parser. Block extent comes only from indentation: a block's lines
 * continue while the current indent stays greater than the indent of the line that opened it. When
 * mySkipDeclarationBlock or mySkipFunctionBody is true, a nested block is consumed unparsed and
 * collapsed into one lazily parseable element. A later parseRoot call with that element type
 * parses its contents in full. Most parse methods try a construct under a marker and either
 * complete it or roll it back, returning whether they matched. Expressions go through the
 * binary-operation helper, which is given this parser and the operator priority table.
 */
package org.jetbrains.plugins.sass.parser;

import com.intellij.indentation.OperationParserHelper;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.css.impl.parsing.IndentPreprocessorParser;
import com.intellij.psi.css.impl.parsing.PreprocessorTokenTypeProvider;
import com.intellij.psi.css.impl.util.CssStyleSheetElementType;
import com.intellij.psi.css.impl.util.table.CssPropertyUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

public class SASSParser extends IndentPreprocessorParser implements OperationParserHelper.BinaryOperationParser, CssParser {

  /**
   * Operator sets are ordered from multiply/divide at index 0 to and/or/not/percent at the last
   * index, and parseExpression enters the helper at that last index. Changing the order changes
   * how tightly each operator binds.
   */
  private static final TokenSet[] OPERATOR_PRIORITY = new TokenSet[]{
    TokenSet.create(SASSTokenTypes.MULTIPLY, SASSTokenTypes.DIVIDE),
    TokenSet.create(SASSTokenTypes.PLUS, SASSTokenTypes.MINUS),
    TokenSet.create(SASSTokenTypes.GE, SASSTokenTypes.GREATER_THAN, SASSTokenTypes.LE, SASSTokenTypes.LESS_THAN,
                    SASSTokenTypes.EQQ, SASSTokenTypes.NEQ),
    TokenSet.create(SASSTokenTypes.AND, SASSTokenTypes.OR, SASSTokenTypes.NOT, CssElementTypes.CSS_PERCENT)
  };

  /**
   * Holds one node type per priority level, four entries to match the four operator sets. Because
   * every entry is EXPRESSION, each binary operation gets the same node type whatever its
   * operator.
   */
  private static final IElementType[] OPERATOR_ELEMENT_TYPES = new IElementType[]{SASSElementTypes.EXPRESSION,
                                                                                  SASSElementTypes.EXPRESSION,
                                                                                  SASSElementTypes.EXPRESSION,
                                                                                  SASSElementTypes.EXPRESSION};

  private static final TokenSet POSSIBLE_IDENTIFIERS = TokenSet.create(CssElementTypes.CSS_IDENT, SASSTokenTypes.IDENTIFIER,
                                                                       SASSTokenTypes.AND, SASSTokenTypes.OR,
                                                                       SASSTokenTypes.AMPERSAND);


  /**
   * Shares this parser's builder state and is used only for the body of calc(...) in
   * parseFunction.
   */
  private final SassMathParser SASS_MATH_PARSER = new SassMathParser(this);

  /**
   * Set to true only for the span of parseVariableValue. While it is true, parseSimpleExpression
   * accepts a CSS_IMPORTANT token as a term, so "$x: 1px !important" parses.
   */
  private boolean allowImportantInTermList = false;
  /**
   * When true, parseDeclarationBlock collapses a nested block instead of parsing it. parseRoot
   * clears it to reparse one lazy DECLARATION_BLOCK, and parseDeclarationBlock sets it again
   * around that pass so blocks nested inside are still collapsed.
   */
  private boolean mySkipDeclarationBlock = true;
  /**
   * Plays the same role as mySkipDeclarationBlock, but for function bodies reached through
   * parseFunctionBody.
   */
  private boolean mySkipFunctionBody = true;

  @Override
  protected boolean parseSelectorSuffix() {
    // The alternatives are tried in order and the first match wins, so an interpolation or a
    // "%name" placeholder is taken before a class, id, pseudo or attribute selector.
    return parseInterpolation() || parsePlaceholderSelector() || parseClass() ||
           parseIdSelector() || parsePseudo() || parseAttribute();
  }

  @Override
  protected boolean parseIdentMergedToAmpersand() {
    // Consumes the parts glued to "&" with no whitespace between them, such as "&-foo" (a minus,
    // then an ident) or "&-2". The base parser runs only when nothing here matched.
    boolean result = false;
    while (!hasWhitespaceBefore()) {
      // The loop stops at the first whitespace or at a token that is neither an identifier, a
      // minus nor a number.
      if (isIdent() && addIdentOrError()) {
        result = true;
      } else if (currentTokenIn(CssElementTypes.CSS_MINUS, CssElementTypes.CSS_NUMBER)) {
        addSingleToken();
        result = true;
      } else {
        break;
      }
    }
    return result || super.parseIdentMergedToAmpersand();
  }

  @Override
  protected List<IElementType> getSelectorPrefixTokenTypes() {
    return Collections.<IElementType>singletonList(SASSTokenTypes.AMPERSAND);
  }

  /**
   * Accepts "%" and then a name only when the raw token before the name is the percent itself. In
   * "% foo" the whitespace sits between them, so foo is not taken, and a lone "%" still yields an
   * empty PLACEHOLDER_SELECTOR.
   */
  private boolean parsePlaceholderSelector() {
    if (currentTokenIn(CssElementTypes.CSS_PERCENT)) {
      PsiBuilder.Marker placeholderSelector = mark();
      advance();
      if (!isNewLine() && rawLookup(-1) == CssElementTypes.CSS_PERCENT) {
        parseIdentOrInterpolation();
        parseInterpolationAfterIdent();
      }
      done(placeholderSelector, SASSElementTypes.PLACEHOLDER_SELECTOR);
      return true;
    }
    return false;
  }

  @Override
  protected TokenSet getPossibleIdentifiers() {
    return POSSIBLE_IDENTIFIERS;
  }

  private boolean parseKeyframes() {
    if (getTokenType() != CssElementTypes.CSS_KEYFRAMES_SYM) {
      return false;
    }

    // The indent is read before advancing, so the block is the run of lines indented deeper than
    // the @keyframes line.
    int parentIndent = getCurrentIndent();
    final PsiBuilder.Marker keyframes = mark();
    advance();

    if (!isNewLine() && (parseIdentOrInterpolation())) {
      parseInterpolationAfterIdent();
    }
    else {
      errorUntilEol("keyframes name expected");
    }

    // When no deeper line follows, an error is recorded, but the rule node is still completed and
    // the method returns true.
    if (parentIndent >= getCurrentIndent()) {
      error("keyframes block expected");
    }

    // The body is empty on purpose, because each alternative consumes its line or returns false.
    // The loop also ends at the first line that is neither a keyframe block nor a Sass construct.
    while (!eof() && parentIndent < getCurrentIndent() && (parseKeyframesRuleset(parentIndent) || parseSassConstructionsDeclarations())) {}
    done(keyframes, CssElementTypes.CSS_KEYFRAMES_RULE);
    return true;
  }

  public boolean parseInterpolation() {
    if (currentTokenIn(SASSTokenTypes.INTERPOLATION_PREFIX)) {
      PsiBuilder.Marker interpolation = mark();

      advance();

      // A term list that fails to parse makes every token up to the closing suffix part of one
      // "Invalid term" error region, so the interpolation can still close normally.
      PsiBuilder.Marker possibleError = mark();
      if (!parseTermList(false, SASSTokenTypes.INTERPOLATION_SUFFIX)) {
        advanceUntil(TokenSet.create(SASSTokenTypes.INTERPOLATION_SUFFIX));
        possibleError.error("Invalid term");
      } else {
        drop(possibleError);
      }

      // The closing suffix must be on the same line. Whitespace just before it is flagged, yet the
      // suffix is still consumed.
      if (!isNewLine() && currentTokenIn(SASSTokenTypes.INTERPOLATION_SUFFIX)) {
        if (CssElementTypes.WHITESPACES.contains(rawLookup(-1))) {
          error("unexpected whitespace");
        }
        advance();
        done(interpolation, SASSElementTypes.INTERPOLATION);
      } else {
        // The node is completed before errorUntilEol, so the rest of the line is reported outside
        // the interpolation node.
        done(interpolation, SASSElementTypes.INTERPOLATION);
        errorUntilEol("unclosed interpolation");
      }
      return true;
    }
    return false;
  }

  /**
   * Handles nested properties. "font: 12px" counts only when the next line is indented deeper than
   * it. A bare "font:" with no value counts through the second parseDeclaration call. A plain
   * one-line declaration is rolled back here, and parseStyleDeclarations then takes it with
   * parseDeclaration.
   */
  protected boolean parsePropertyRuleset() {
    PsiBuilder.Marker rulesetMarker = mark(true);
    int indent = getCurrentIndent();
    boolean parsedWithValue = parseDeclaration(true, true, true);
    if (parsedWithValue && indent < getCurrentIndent() ||
        !parsedWithValue && parseDeclaration(false, true, true)) {
      parseDeclarationBlock(indent);
      done(rulesetMarker, SASSElementTypes.PROPERTY_RULESET);
      return true;
    } else {
      rollbackTo(rulesetMarker);
      return false;
    }
  }

  private boolean parseVariableDeclaration() {
    return parseVariableDeclaration(true);
  }

  private boolean parseVariableDeclaration(boolean expectEolOrEof) {
    // A variable declaration requires the variable token to be followed by a colon. "$x" on its
    // own falls through to the other parsers.
    if (currentTokenIn(SASSTokenTypes.VARIABLE) && lookAhead(1) == SASSTokenTypes.COLON) {
      PsiBuilder.Marker variableDeclaration = mark();
      final PsiBuilder.Marker variableNameMarker = mark();
      advance();
      done(variableNameMarker, SASSElementTypes.VARIABLE);
      advance();
      if (!parseVariableValue(true)) {
        error("variable value expected");
      }
      // Any number of !default, !global and dynamic flags are consumed in any order, as long as
      // they stay on the declaration's line.
      while (!isNewLine() && currentTokenIn(SASSTokenTypes.DEFAULT, SASSTokenTypes.GLOBAL, SASSTokenTypes.DYNAMIC)) {
        advance();
      }
      if (expectEolOrEof) {
        expectEolOrEof();
      }

      done(variableDeclaration, SASSElementTypes.VARIABLE_DECLARATION);
      return true;
    }
    return false;
  }

  private boolean parseVariableDeclarationWithoutValue() {
    if (currentTokenIn(SASSTokenTypes.VARIABLE)) {
      PsiBuilder.Marker variableDeclaration = mark();
      final PsiBuilder.Marker variableNameMarker = mark();
      advance();
      done(variableNameMarker, SASSElementTypes.VARIABLE);
      done(variableDeclaration, SASSElementTypes.VARIABLE_DECLARATION);
      return true;
    }
    return false;
  }

  private boolean parseVariableValue(boolean strict, IElementType... stopElements) {
    // The old flag value is saved and restored, so nested value parsing through a map or an
    // argument list leaves the outer setting unchanged.
    boolean oldValue = allowImportantInTermList;
    allowImportantInTermList = true;
    boolean result = parseTermList(strict, stopElements);
    allowImportantInTermList = oldValue;
    return result;
  }

  protected boolean parseInclude() {
    if (getTokenType() == SASSTokenTypes.INCLUDE) {
      int includeIndent = getCurrentIndent();
      // The possibleRuleset marker is opened before the include marker. This lets deeper-indented
      // lines after "@include x" be wrapped together with the include into a CSS_RULESET; when no
      // such lines follow, the marker is dropped.
      PsiBuilder.Marker possibleRuleset = mark();

      PsiBuilder.Marker marker = mark();
      advance(); //@include

      if (currentTokenIn(SASSTokenTypes.IDENTIFIER, SASSTokenTypes.FUNCTION_TOKEN)) {
        advance();
        // Arguments are looked for only on the same line as the mixin name.
        if (!isNewLine()) {
          parseArgumentList();
        }
      } else {
        error("Mixin name expected");
      }
      done(marker, SASSElementTypes.INCLUDE);
      expectEolOrEof();

      if (!eof() && getCurrentIndent() > includeIndent) {
        parseDeclarationBlock(includeIndent);
        done(possibleRuleset, CssElementTypes.CSS_RULESET);
      }
      else {
        drop(possibleRuleset);
      }
      return true;
    }
    return false;
  }

  private boolean parseDeclaration(boolean requirePropertyValue, boolean requireNewLineAfterDeclaration, boolean couldBeSelector) {
    // These overloads fill in the defaults: the leading colon is allowed, the node type is
    // DECLARATION, and require is false, so a failed parse rolls back completely.
    return parseDeclaration(true, requirePropertyValue, requireNewLineAfterDeclaration, couldBeSelector);
  }

  private boolean parseDeclaration(boolean allowColonBefore, boolean requirePropertyValue,
                                   boolean requireNewLineAfterDeclaration, boolean couldBeSelector) {
    return parseDeclaration(allowColonBefore, requirePropertyValue, requireNewLineAfterDeclaration, couldBeSelector,
                            SASSElementTypes.DECLARATION);
  }

  private boolean parseDeclaration(boolean allowColonBefore, boolean requirePropertyValue,
                                   boolean requireNewLineAfterDeclaration, boolean couldBeSelector, IElementType elementType) {
    return parseDeclaration(allowColonBefore, requirePropertyValue, requireNewLineAfterDeclaration, couldBeSelector, elementType, false);
  }

  /**
   * Whether the colon after a property name makes a declaration: in the indented syntax, when whitespace follows it.
   */
  protected boolean isDeclarationColon() {
    return SASSTokenTypes.WHITESPACE_TOKENS.contains(rawLookup(1));
  }

  //all first token of declaration should be IDENT token
  //for compatibility there is also an ugly hack with colon before property name: =@include mixin((margin: 5px 0) {}
  private boolean parseDeclaration(boolean allowColonBefore, boolean requirePropertyValue,
                                   boolean requireNewLineAfterDeclaration, boolean couldBeSelector, IElementType elementType,
                                   boolean require) {
    // Rollback marker: every failure path, except require mode, returns to it and undoes any
    // colon, star or name already consumed.
    PsiBuilder.Marker declarationMarker = mark(true);
    boolean colonWasBefore = false;
    // Handles the ":margin 5px" form. The colon's text must be exactly ":" and must not be
    // followed by whitespace.
    if (allowColonBefore &&
        currentTokenIn(SASSTokenTypes.COLON) && ":".equals(getTokenText()) && !SASSTokenTypes.WHITESPACE_TOKENS.contains(rawLookup(1))) {
      advance();
      colonWasBefore = true;
    }
    // A leading "*" is skipped. When the line ends right after it, the line is not a declaration.
    if (currentTokenIn(SASSTokenTypes.MULTIPLY)) {
      advance();
      if (isNewLine()) {
        rollbackTo(declarationMarker);
        return false;
      }
    }
    // A name ending in "filter", such as "filter" or "-ms-filter", gets the comma-grouped value
    // handling below. An interpolation glued to the name cancels that handling.
    boolean filterProperty = getTokenType() == CssElementTypes.CSS_IDENT && getTokenText().endsWith("filter");
    boolean colonMissed = false;
    if (parseIdentOrInterpolation()) {
      if (parseInterpolationAfterIdent()) {
        filterProperty = false;
      }

      if (!colonWasBefore) {
        // The name needs a colon followed by whitespace. With couldBeSelector, "a:hover" is rolled
        // back so the ruleset parser can read it as a selector. Otherwise colonMissed is set only
        // when no colon is there at all.
        if (!isNewLine() && currentTokenIn(SASSTokenTypes.COLON) && isDeclarationColon()) {
          advance();
        } else if (couldBeSelector) {
          rollbackTo(declarationMarker);
          return false;
        } else {
          colonMissed = !currentTokenIn(SASSTokenTypes.COLON);
        }
      }

      // The value is parsed unless a required value would start on a new line, the input has
      // ended, or the colon is missing.
      if ((!requirePropertyValue || !isNewLine()) && !eof() && !colonMissed) {
        if (filterProperty){
          while (!isNewLine() && !eof()){
            // Each comma-separated group becomes a CSS_TERM, and all the groups sit in one
            // CSS_TERM_LIST per pass. When the first group is not followed by a comma, both
            // markers are dropped and its tokens stay as the base term parser left them.
            PsiBuilder.Marker termList = createCompositeElement();
            PsiBuilder.Marker term = createCompositeElement();

            parseTermList(false, false, CssElementTypes.CSS_COMMA);
            if (!currentTokenIn(CssElementTypes.CSS_COMMA)){
              term.drop();
              termList.drop();
              break;
            }
            term.done(CssElementTypes.CSS_TERM);
            while (currentTokenIn(CssElementTypes.CSS_COMMA)) {
              advance();
              term = createCompositeElement();
              parseTermList(false, false, CssElementTypes.CSS_COMMA);
              term.done(CssElementTypes.CSS_TERM);
            }
            termList.done(CssElementTypes.CSS_TERM_LIST);
          }
          if (!isNewLine() && !eof()) {
            // Leftover tokens on the line are accepted only as !important. When a newline is
            // required, anything else is marked "unexpected term".
            if (requireNewLineAfterDeclaration) {
              expect(SASSTokenTypes.IMPORTANT, "unexpected term");
            } else {
              if (currentTokenIn(SASSTokenTypes.IMPORTANT)) {
                advance();
              }
            }
          }
        } else if (parseTermList()) {
          if (!isNewLine() && !eof()) {
            if (requireNewLineAfterDeclaration) {
              expect(SASSTokenTypes.IMPORTANT, "unexpected term");
            } else {
              if (currentTokenIn(SASSTokenTypes.IMPORTANT)) {
                advance();
              }
            }
          }
        }
        else if (requirePropertyValue) {
          // A missing value is recorded as an error. The tokens up to the term-list end are then
          // swallowed into a TERM_LIST, so the declaration node still closes.
          PsiBuilder.Marker termListMarker = mark();
          error("value expected");
          while (!isTermListFinished()) {
            advance();
          }
          done(termListMarker, SASSElementTypes.TERM_LIST);
        }
        done(declarationMarker, elementType);
        if (requireNewLineAfterDeclaration) {
          expectEolOrEof();
        }
        return true;
      }
      // Require mode, used for media features, keeps the partial declaration node but returns
      // false. The error is added only when a value was required or the colon was present.
      if (require) {
        if (requirePropertyValue || !colonMissed) {
          error(CssBundle.message("expected", "property value"));
        }
        done(declarationMarker, elementType);
        return false;
      }
    }
    rollbackTo(declarationMarker);
    return false;
  }

  protected boolean selectorsCouldBeInANewLine() {
    return false;
  }

  @Override
  protected boolean parseMediaExpression() {
    boolean result = false;
    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      PsiBuilder.Marker mediaExpression = mark();
      expect(CssElementTypes.CSS_LPAREN, "'('");
      PsiBuilder.Marker tempMarker = mark(true);
      // The custom term-list form is tried only when the first token is not an identifier followed
      // by ":", ")" or ",", and is not the last token on its line. For example "(max-width: 10px)"
      // goes to the feature path, while "($w + 1)" is tried as a custom expression.
      if (!isTermListFinished() && (!isIdent() || !tokenIn(lookAhead(1), CssElementTypes.CSS_COLON, CssElementTypes.CSS_RPAREN, CssElementTypes.CSS_COMMA)) && !isLastLineElement()) {
        result = parseCustomMediaExpression();
      }
      if (!result) {
        rollbackTo(tempMarker);
        // The "(" is already consumed, so the result is forced to true even when the feature parse
        // is weak. The feature parse runs in require mode, which keeps a partial CSS_MEDIA_FEATURE
        // node.
        result = true;
        if (isNewLine() || currentTokenIn(CssElementTypes.CSS_RPAREN)) {
          error(CssBundle.message("expected", "media feature"));
        }
        parseDeclaration(false, false, false, false, CssElementTypes.CSS_MEDIA_FEATURE, true);
      } else {
        drop(tempMarker);
      }
      parseRightParenthesis();
      done(mediaExpression, CssElementTypes.CSS_MEDIA_EXPRESSION);
    } else if (isInterpolation()) {
      PsiBuilder.Marker mediaExpression = mark();
      parseInterpolation();
      done(mediaExpression, CssElementTypes.CSS_MEDIA_EXPRESSION);
      result = true;
    }
    return result;
  }

  private boolean parseCustomMediaExpression() {
    // Reads terms up to ":" or ")". When a colon follows, the terms after it up to ")" form the
    // value.
    if (parseTermList(true, CssElementTypes.CSS_COLON, CssElementTypes.CSS_RPAREN)) {
      if (getTokenType() == CssElementTypes.CSS_COLON) {
        addSingleToken();
        if (!parseTermList(true, CssElementTypes.CSS_RPAREN)) {
          error(CssBundle.message("expected", "term"));
        }
      }
      return true;
    }
    return false;
  }

  protected boolean isInterpolation() {
    return currentTokenIn(SASSTokenTypes.INTERPOLATION_PREFIX);
  }

  protected boolean isIdSelectorStart() {
    // "#" counts as the start of an id selector only when the interpolation prefix comes right
    // after it, with no whitespace, as checked by rawLookup.
    return super.isIdSelectorStart() || currentTokenIn(SASSTokenTypes.HASH_SIGN)
                                        && rawLookup(1) == SASSTokenTypes.INTERPOLATION_PREFIX;
  }

  protected boolean isTermListFinished() {
    // Stopping at !default, dynamic and !global keeps these flags out of the value, so
    // parseVariableDeclaration can consume them afterwards.
    return currentTokenIn(SASSTokenTypes.DEFAULT, SASSTokenTypes.DYNAMIC, SASSTokenTypes.GLOBAL) || super.isTermListFinished();
  }

  private void parseFunctionBody(int parentIndent) {
    if (mySkipFunctionBody) {
      skipBlock(parentIndent, SASSElementTypes.FUNCTION_BODY);
    } else {
      // The flag is set again while this body is parsed. Nested bodies reached through control
      // directives (parseInnerBlock with false) are then collapsed as their own lazy
      // FUNCTION_BODY.
      mySkipFunctionBody = true;
      while (!eof() && getCurrentIndent() > parentIndent) {
        // A function body allows only variable declarations, control directives and @return. Any
        // other line becomes a single error that covers the whole line and always advances at
        // least one token.
        if (!(parseVariableDeclaration() || parseControlDirectives(false) || parseReturnStatement())) {
          PsiBuilder.Marker errorMarker = mark();
          advance();
          advanceUntilEol();
          errorMarker.error("functions can only contain variable declarations and control directives");
        }
      }
      if (!eof()) {
        errorUntilEof("Unexpected token");
      }
      mySkipFunctionBody = false;
    }
  }

  protected void parseDeclarationBlock(int parentIndent) {
    if (mySkipDeclarationBlock) {
      skipBlock(parentIndent, SASSElementTypes.DECLARATION_BLOCK);
    } else {
      // Parsing with parent indent -1 treats every line of the lazy element as inside the block.
      // Nested blocks are skipped while the flag is set again.
      mySkipDeclarationBlock = true;
      parseRootDeclarationBlock(-1);
      if (!eof()) {
        errorUntilEof("Unexpected token");
      }
      mySkipDeclarationBlock = false;
    }
  }

  private void skipBlock(int parentIndent, @NotNull ILazyParseableElementType elementType) {
    final PsiBuilder.Marker declarationBlockMarker = mark();
    // A block with no deeper-indented first line produces no node. Otherwise every token while the
    // indent is deeper is consumed and collapsed into one element of the given lazy type.
    if (!eof() && parentIndent < getCurrentIndent()) {
      while (!eof() && parentIndent < getCurrentIndent()) {
        advance();
      }
      collapse(declarationBlockMarker, elementType);
      // These binders decide which comments, indents and trailing whitespace at the edges belong
      // to the collapsed node.
      declarationBlockMarker.setCustomEdgeTokenBinders(COMMENTS_AND_INDENT_BEFORE_BINDER, WHITE_SPACES_AFTER_BINDER);
    }
    else {
      drop(declarationBlockMarker);
    }
  }

  private void parseRootDeclarationBlock(int parentIndent) {
    while (!eof() && getCurrentIndent() > parentIndent) {
      PsiBuilder.Marker toRollback = mark(true);
      // When the normal parse fails, it is rolled back, error included, and a keyframe block such
      // as "from" or "50%" is tried. When that also fails, parseSmthInBlock runs again to record
      // the error and advance at least one token, which keeps the loop making progress.
      if (parseSmthInBlock(parentIndent)) {
        drop(toRollback);
      } else {
        rollbackTo(toRollback);
        toRollback = mark(true);
        if (!parseKeyframesRuleset(parentIndent)) {
          rollbackTo(toRollback);
          parseSmthInBlock(parentIndent);
        } else {
          drop(toRollback);
        }
      }
    }
  }

  private boolean parseSmthInBlock(int parentIndent) {
    if (!(parseStyleDeclarations(parentIndent) || parseSassConstructionsDeclarations())) {
      // A variable that did not form a declaration is consumed and reported. Any other
      // unrecognized token is consumed alone as "Unexpected token".
      if (parseVariable()) {
        error("Unexpected variable");
      }
      else {
        PsiBuilder.Marker errorMarker = mark();
        advance();
        errorMarker.error("Unexpected token");
      }
      return false;
    }
    return true;
  }

  private boolean parseSassConstructionsDeclarations() {
    // The variable declaration is tried first. parseImport is given the NOT, ONLY and AND tokens.
    return parseVariableDeclaration() || parseMixin() || parseControlDirectives(true) || parseFunctionDeclaration() || parseInclude() ||
           parseImport(SASSTokenTypes.NOT, SASSTokenTypes.ONLY, SASSTokenTypes.AND) || parseContent();
  }

  private boolean parseStyleDeclarations(int parentIndent) {
    // Order matters here. parsePropertyRuleset comes before parseDeclaration, and parseDeclaration
    // comes before parseRuleset, which relies on parseDeclaration rolling back selector-like lines
    // such as "a:hover" (couldBeSelector is true). parseRulesetMedia is last.
    return parseNamespaceList(parentIndent) || parseCharset() || parsePropertyRuleset() ||
           parseDeclaration(true, true, true) || parseRuleset(parentIndent) || parsePage() ||
           parseCounterStyle() || parseDocument() || parseRegion() || parseScopeRule() || parseKeyframes() || parseSupports() ||
           parseFontFace() || parseViewPort() || parseExtend() || parseAtRoot() || parsePageMarginRules() || parseRulesetMedia();
  }

  private boolean parseSupports() {
    if (getTokenType() == CssElementTypes.CSS_SUPPORTS_SYM) {
      // The indent is read before advancing. The block is then parsed even when the condition
      // failed.
      int indent = getCurrentIndent();
      PsiBuilder.Marker supports = mark();
      advance();
      if (!parseSupportsCondition()) {
        errorUntilEol(CssBundle.message("expected", "@supports condition"));
      }
      parseDeclarationBlock(indent);

      done(supports, CssElementTypes.CSS_SUPPORTS);
      return true;
    }
    return false;
  }

  private boolean parseSupportsCondition() {
    PsiBuilder.Marker conditionList = mark(true);
    PsiBuilder.Marker condition = mark();
    // A leading "not" is taken as a whole condition and never becomes the head of an and/or list.
    if (parseSupportsNegation()) {
      done(condition, CssElementTypes.CSS_SUPPORTS_CONDITION);
      drop(conditionList);
      return true;
    }
    if (parseSupportsConditionsInParens()) {
      // The first connector fixes the list kind. For "(a) and (b) or (c)" the list is an AND list
      // and "or" is flagged, while an unknown word first gives an UNKNOWN list with no expected
      // connector.
      if (currentTokenIn(POSSIBLE_IDENTIFIERS)) {
        final IElementType listType;
        if (currentTokenIn(SASSTokenTypes.AND)) {
          listType = CssElementTypes.CSS_SUPPORTS_CONDITION_AND_LIST;
          parseSupportsMultiConditions(SASSTokenTypes.AND, "and");
        }
        else if (currentTokenIn(SASSTokenTypes.OR)) {
          listType = CssElementTypes.CSS_SUPPORTS_CONDITION_OR_LIST;
          parseSupportsMultiConditions(SASSTokenTypes.OR, "or");
        }
        else {
          listType = CssElementTypes.CSS_SUPPORTS_CONDITION_UNKNOWN_LIST;
          parseSupportsMultiConditions(null, "and' or 'or");
        }
        drop(condition);
        done(conditionList, listType);
      }
      else {
        done(condition, CssElementTypes.CSS_SUPPORTS_CONDITION);
        drop(conditionList);
      }
      return true;
    }
    rollbackTo(conditionList);
    return false;
  }

  private void parseSupportsMultiConditions(@Nullable IElementType expectedElementType, @NotNull String errorMessage) {
    // The loop continues over identifiers on the same line and over and/or tokens. Each connector
    // must be followed by a parenthesized condition; otherwise the rest of the line becomes an
    // error and the loop stops.
    while ((currentTokenIn(SASSTokenTypes.IDENTIFIER) && !isNewLine()) || currentTokenIn(SASSTokenTypes.OR, SASSTokenTypes.AND)) {
      if (!currentTokenIn(expectedElementType)) {
        PsiBuilder.Marker error = mark();
        advance();
        error.error(CssBundle.message("expected", '\'' + errorMessage + '\''));
      }
      else {
        advance();
      }
      if (!parseSupportsConditionsInParens()) {
        errorUntilEol(CssBundle.message("expected", "(@supports condition)"));
        break;
      }
    }
  }

  private boolean parseSupportsNegation() {
    if (currentTokenIn(SASSTokenTypes.NOT)) {
      advance();
      if (!parseSupportsConditionsInParens()) {
        errorUntilEol(CssBundle.message("expected", "(@supports condition)"));
      }
      return true;
    }
    return false;
  }

  private boolean parseSupportsConditionsInParens() {
    if (parseSupportsGeneralEnclosed()) {
      return true;
    }
    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      advance();
      // Inside the parentheses it accepts either a nested condition or a declaration such as
      // "display: flex", with no value required and no selector rollback.
      if (!(parseSupportsCondition() || parseDeclaration(true, false, false))) {
        errorUntil(TokenSet.create(CssElementTypes.CSS_RPAREN), CssBundle.message("expected", "@supports condition"));
      }
      parseRightParenthesis();
      return true;
    }
    return false;
  }

  private boolean parseSupportsGeneralEnclosed() {
    final IElementType initialToken = getTokenType();
    if (initialToken == SASSTokenTypes.FUNCTION_TOKEN ||
        initialToken == CssElementTypes.CSS_LPAREN) {
      PsiBuilder.Marker markerToRollback = mark(true);
      advance();
      final String tokenText = getTokenText();
      // Matches only a function token or "(" followed by the identifier "any" or "unused", in any
      // letter case. Any other content is rolled back.
      if (currentTokenIn(SASSTokenTypes.IDENTIFIER) && ("any".equalsIgnoreCase(tokenText) || "unused".equalsIgnoreCase(tokenText))) {
        advance();
        parseRightParenthesis();
        drop(markerToRollback);
        return true;
      }
      else {
        rollbackTo(markerToRollback);
      }
    }
    return false;
  }

  private boolean parseReturnStatement() {
    if (getTokenType() == SASSTokenTypes.RETURN) {
      PsiBuilder.Marker returnStatement = mark();
      advance();
      // The return value is parsed strictly, and a missing value is not reported here.
      parseVariableValue(true);
      done(returnStatement, SASSElementTypes.RETURN_STATEMENT);
      return true;
    }
    return false;
  }

  private boolean parseContent() {
    if (getTokenType() == SASSTokenTypes.CONTENT) {
      PsiBuilder.Marker atRule = mark();
      advance();
      done(atRule, SASSElementTypes.CONTENT_STATEMENT);
      expectEolOrEof();
      return true;
    }
    return false;
  }

  private boolean parseNamespaceList(int parentIndent) {
    PsiBuilder.Marker namespaceList = mark();
    boolean result = false;
    // Namespace rules are collected only when they start a line, and only while they are indented
    // deeper than the parent.
    if (isNewLine()) {
      while (parentIndent < getCurrentIndent() && parseNamespace()) {
        result = true;
      }
    }
    if (result) {
      done(namespaceList, CssElementTypes.CSS_NAMESPACE_LIST);
    } else {
      drop(namespaceList);
    }
    return result;
  }

  private boolean parseExtend() {
    if (getTokenType() == SASSTokenTypes.EXTEND_TOKEN) {
      PsiBuilder.Marker marker = mark();
      advance();
      // The selector list is parsed at the indent of the @extend line. An optional flag token may
      // follow on the same line.
      if (!parseSelectorList(getCurrentIndent(), false, false)) {
        error("Selector expected");
      }
      if (!isNewLine() && currentTokenIn(SCSSTokenTypes.OPTIONAL)) {
        addToken();
      }
      done(marker, SASSElementTypes.EXTEND);
      expectEolOrEof();
      return true;
    }
    return false;
  }

  private boolean parseAtRoot() {
    if (getTokenType() == SASSTokenTypes.AT_ROOT_TOKEN) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker atRoot = mark();
      advance();

      // In the query form, such as "(without: media)", the first word must be "with" or "without".
      // The words after the colon, up to the first non-identifier, become AT_ROOT_QUERY_VALUE.
      if (currentTokenIn(CssElementTypes.CSS_LPAREN)) {
        addToken();
        PsiBuilder.Marker atRootQuery = mark();
        if (isIdent()) {
          String text = getTokenText();
          PsiBuilder.Marker possibleError = mark();
          addIdentOrError();
          if (!"without".equals(text) && !"with".equals(text)) {
            possibleError.error(CssBundle.message("expected", "with/without query"));
          } else {
            possibleError.drop();
          }
          if (!isNewLine() && currentTokenIn(CssElementTypes.CSS_COLON)) {
            addToken();
            PsiBuilder.Marker queryValue = mark();
            while(isIdent()) addIdentOrError();
            done(queryValue, SASSElementTypes.AT_ROOT_QUERY_VALUE);
          } else {
            errorUntilEol(CssBundle.message("expected", "':'"));
          }
        } else {
          error(CssBundle.message("expected", "with/without query"));
        }
        done(atRootQuery, SASSElementTypes.AT_ROOT_QUERY);
        if (!isNewLine() && currentTokenIn(CssElementTypes.CSS_RPAREN)) {
          addToken();
        } else {
          errorUntilEol(CssBundle.message("expected", "')'"));
        }
        expectEolOrEof();
      } else if (!isNewLine() && !parseSelectorList(getCurrentIndent())) {
        error("Selector expected");
        expectEolOrEof();
      }
      parseDeclarationBlock(indent);
      done(atRoot, SASSElementTypes.AT_ROOT);
      expectEolOrEof();
      return true;
    }
    return false;
  }

  @Override
  protected boolean parseParameter() {
    PsiBuilder.Marker parameter =  mark();
    PsiBuilder.Marker declaration = mark();
    boolean defaultValueParsed = false;
    // "$a: 1px" gets a default value read up to the next comma. "$rest..." is accepted only when
    // there is no default. Both forms are wrapped as a VARIABLE_DECLARATION inside a PARAMETER.
    if (parseVariable()) {
      if (!isNewLine() && currentTokenIn(SASSTokenTypes.COLON)) {
        defaultValueParsed = true;
        advance();
        if (isNewLine() || !parseVariableValue(true, CssElementTypes.CSS_COMMA)) {
          error("variable value expected");
        }
      }
      done(declaration, SASSElementTypes.VARIABLE_DECLARATION);
      if (!defaultValueParsed) {
        parseThreeDots();
      }
      done(parameter, SASSElementTypes.PARAMETER);
      return true;
    }
    drop(declaration);
    drop(parameter);
    return false;
  }

  private boolean parseFunction() {
    if (getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN &&
                 lookAhead(1) == CssElementTypes.CSS_LPAREN) {
      // The vendor prefix is stripped before the name is compared, so both "calc(" and
      // "-webkit-calc(" reach the math parser.
      String functionName = CssPropertyUtil.getElementNameWithoutVendorPrefix(StringUtil.notNullize(getTokenText()));
      if (functionName.equalsIgnoreCase("calc")) {
        PsiBuilder.Marker functionInvocationMarker = mark();
        advance();
        advance();
        PsiBuilder.Marker termList = mark();
        // The function node is always completed, but the method returns whatever the math parser
        // reports.
        final boolean result = SASS_MATH_PARSER.parse();
        termList.done(CssElementTypes.CSS_TERM_LIST);
        parseRightParenthesis();
        done(functionInvocationMarker, CssElementTypes.CSS_FUNCTION);
        return result;
      }

      final PsiBuilder.Marker functionInvocationMarker = mark();
      advance();
      // When the argument list fails and the line has ended, the node is closed and false is
      // returned. Otherwise the call counts as parsed.
      if (!parseArgumentList()) {
        error("'(' expected");
        if (isNewLine()) {
          error("')' expected");
          done(functionInvocationMarker, CssElementTypes.CSS_FUNCTION);
          return false;
        }
      }
      done(functionInvocationMarker, CssElementTypes.CSS_FUNCTION);
      return true;
    }

    return false;
  }

  protected boolean parseMap() {
    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      // A map needs at least one "key: value" entry. When the first entry fails, the "(" is rolled
      // back, which lets parseSimpleExpression try the parenthesis form for "(1 + 2)".
      PsiBuilder.Marker possibleMap = mark(true);
      advance();
      if (parseMapEntry()) {
        while (!isNewLine() && currentTokenIn(CssElementTypes.CSS_COMMA)) {
          addSingleToken();
          // A trailing comma, as in "(a: 1, )", ends the loop. The ")" is then consumed by
          // parseRightParenthesis.
          if (!isNewLine() && parseMapEntry()) {
            continue;
          }
          break;
        }
        if (isNewLine()) {
          error(CssBundle.message("expected", "')'"));
        } else {
          parseRightParenthesis();
        }
        done(possibleMap, SASSElementTypes.MAP);
        return true;
      }
      rollbackTo(possibleMap);
    }
    return false;
  }

  private boolean parseMapEntry() {
    // An immediate ")" is not an entry, so "()" does not become a map.
    if (getTokenType() == CssElementTypes.CSS_RPAREN) {
      return false;
    }
    PsiBuilder.Marker mapEntry = createCompositeElement();
    if (parseTermList(true, CssElementTypes.CSS_COLON, CssElementTypes.CSS_COMMA)) {
      if (getTokenType() == CssElementTypes.CSS_COLON) {
        addSingleToken();
        if (!parseTermList(true, CssElementTypes.CSS_COMMA)) {
          error(CssBundle.message("expected", "term"));
        }
        mapEntry.done(SASSElementTypes.MAP_ENTRY);
        return true;
      } else {
        // A key with no colon records an error and returns false. For the first entry, parseMap's
        // rollback discards that error again.
        error(CssBundle.message("expected", "':'"));
      }
    }
    drop(mapEntry);
    return false;
  }

  @Override
  protected boolean parseArgument() {
    // "$x: value" is a keyword argument whose value runs up to the next comma. A variable whose
    // raw next token is a period is a "$list..." spread term. Anything else is a plain value,
    // parsed non-strictly.
    if (getTokenType() == SASSTokenTypes.VARIABLE && lookAhead(1) == SASSTokenTypes.COLON) {
      PsiBuilder.Marker declarationMarker = mark();
      parseVariable();
      if (currentTokenIn(SASSTokenTypes.COLON)) {
        advance();
        if (!isNewLine()) {
          parseVariableValue(true, CssElementTypes.CSS_COMMA);
        }
      }
      done(declarationMarker, SASSElementTypes.VARIABLE_DECLARATION);
      return true;
    } else if (getTokenType() == SASSTokenTypes.VARIABLE && rawLookup(1) == CssElementTypes.CSS_PERIOD) {
      PsiBuilder.Marker term = mark();
      parseVariable();
      parseThreeDots();
      done(term, CssElementTypes.CSS_TERM);
      return true;
    }
    return parseVariableValue(false, CssElementTypes.CSS_COMMA);
  }

  @Nullable
  protected IElementType getParameterListElementType() {
    return SASSElementTypes.PARAMETER_LIST;
  }

  private boolean parseMixin() {
    // Both "@mixin" and the "=" shorthand start a mixin. Parameters are read only on the same
    // line, and the block is taken from the deeper-indented lines.
    if (currentTokenIn(SASSTokenTypes.MIXIN, SASSTokenTypes.EQUALS)) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker marker = mark();
      advance(); //@mixin or =
      if (currentTokenIn(SASSTokenTypes.IDENTIFIER, SASSTokenTypes.FUNCTION_TOKEN)) {
        advance();
        if (!isNewLine()) {
          parseParameterList();
        }

        expectEolOrEof();
        parseDeclarationBlock(indent);
      } else {
        // A missing name is reported, no block is parsed, and the mixin node is still completed.
        error("mixin name expected");
      }
      done(marker, SASSElementTypes.MIXIN);
      return true;
    }
    return false;
  }

  private boolean parseFunctionDeclaration() {
    if (getTokenType() == SASSTokenTypes.FUNCTION_KEYWORD) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker marker = mark();
      advance(); //@function

      // Only a function-token name, one that includes its "(", gets parameters and a body. A plain
      // identifier name only records that "(" is expected, and no body is parsed.
      if (getTokenType() == SASSTokenTypes.FUNCTION_TOKEN) {
        advance();
        if (!parseParameterList()) {
          error("function arguments expected");
        }
        expectEolOrEof();
        parseFunctionBody(indent);
      } else if (parseIdent()) {
        expect(CssElementTypes.CSS_LPAREN, "'(' expected");
      } else {
        error("function name expected");
      }

      done(marker, SASSElementTypes.FUNCTION_DECLARATION);
      return true;
    }
    return false;
  }

  @Override
  protected void parseRoot(IElementType root) {
    // A lazy element made by skipBlock is reparsed with its skip flag cleared. The parent indent
    // is one less than the element's first indent, so its first line counts as inside.
    if (root == SASSElementTypes.DECLARATION_BLOCK) {
      PsiBuilder.Marker declarationBlockMarker = mark();
      recalculateCurrentIndent();
      mySkipDeclarationBlock = false;
      parseDeclarationBlock(getCurrentIndent() - 1);
      done(declarationBlockMarker, SASSElementTypes.DECLARATION_BLOCK);
    } else if (root == SASSElementTypes.FUNCTION_BODY) {
      PsiBuilder.Marker functionBodyMarker = mark();
      recalculateCurrentIndent();
      mySkipFunctionBody = false;
      parseFunctionBody(getCurrentIndent() - 1);
      done(functionBodyMarker, SASSElementTypes.FUNCTION_BODY);
    } else {
      // A whole-file parse keeps nested blocks collapsed. Only the top level is built in full: the
      // charset first, then the ruleset list.
      mySkipDeclarationBlock = true;
      PsiBuilder.Marker rootMarker = mark();
      // A file holding only comments and whitespace has no current token. It then gets the default
      // left binder instead of the greedy one.
      boolean hasCommentsAndWhitespacesOnly = getTokenType() == null;
      PsiBuilder.Marker stylesheetMarker = mark();
      parseCharset();
      PsiBuilder.Marker rulesetListMarker = mark();
      parseRootDeclarationBlock(getCurrentIndent() - 1);
      done(rulesetListMarker, CssElementTypes.CSS_RULESET_LIST);
      rulesetListMarker.setCustomEdgeTokenBinders(COMMENTS_BEFORE_BINDER, WhitespacesBinders.GREEDY_RIGHT_BINDER);
      // For a stylesheet element type, the inner stylesheet marker is dropped and the root marker
      // is passed to collapse with that type. Otherwise the stylesheet marker is collapsed as
      // SASS_STYLESHEET and placed under the root node.
      if (root instanceof CssStyleSheetElementType) {
        drop(stylesheetMarker);
        collapse(rootMarker, root);
      } else {
        collapse(stylesheetMarker, SASSElementTypes.SASS_STYLESHEET);
        WhitespacesAndCommentsBinder leftBinder = hasCommentsAndWhitespacesOnly ? WhitespacesBinders.DEFAULT_LEFT_BINDER
                                                                                : WhitespacesBinders.GREEDY_LEFT_BINDER;
        stylesheetMarker.setCustomEdgeTokenBinders(leftBinder, WhitespacesBinders.GREEDY_RIGHT_BINDER);
        done(rootMarker, root);
      }
    }
  }


  @Override
  protected IElementType getIndentElementType() {
    return SASSTokenTypes.INDENT;
  }

  protected IElementType getEolElementType() {
    return SASSTokenTypes.EOL;
  }

  @Override
  protected boolean parseExpression() {
    // Parsing starts at the last, lowest-priority operator set. The helper then works toward index
    // 0 for the operands.
    return OperationParserHelper.callParsingBinaryOperation(this, OPERATOR_PRIORITY.length - 1);
  }

  @Override
  protected boolean parseTermList(boolean strict, boolean rollbackOnError, IElementType... stopElements) {
    PsiBuilder.Marker toRollback = mark(true);
    // Handles "name=value" or "#x=value", for example "opacity=50". The left side becomes a
    // CSS_TERM and the "=" is consumed, and a single term follows. When a newline interrupts,
    // everything is rolled back to the base term-list parser.
    if ((isIdent() || currentTokenIn(CssElementTypes.CSS_HASH)) && lookAhead(1) == CssElementTypes.CSS_EQ) {
      PsiBuilder.Marker innerTerm = createCompositeElement();
      advance();
      innerTerm.done(CssElementTypes.CSS_TERM);
      if (!isNewLine()) {
        advance();
        if (!isNewLine()) {
          parseTerm();
          drop(toRollback);
          return true;
        }
      }
    }
    rollbackTo(toRollback);
    return super.parseTermList(strict, rollbackOnError, stopElements);
  }

  protected TokenSet getComments() {
    return SASSTokenTypes.COMMENTS;
  }

  /**
   * Tells the base parser that rules here do not use braces.
   */
  protected boolean ruleCouldContainBraces() {
    return false;
  }

  @Override
  protected PreprocessorTokenTypeProvider getTokenTypeProvider() {
    return SassTokenTypeProvider.getInstance();
  }

  private boolean parseVariable() {
    if (getTokenType() == SASSTokenTypes.VARIABLE) {
      PsiBuilder.Marker marker = mark();
      advance();
      done(marker, SASSElementTypes.VARIABLE);
      return true;
    }
    return false;
  }

  public boolean parseInterpolationAfterIdent() {
    // Continues a name across pieces glued with no whitespace, as in "foo#{$x}-bar". It consumes
    // interpolations, identifiers and tokens from the continuation set until whitespace, a newline
    // or some other token. It returns true as soon as the first piece qualifies.
    if (!eof() && !isNewLine() && !hasWhitespaceBefore() && currentTokenIn(SASSTokenTypes.TOKENS_AFTER_INTERPOLATION_OR_IDENT)) {
      while (!eof() && !isNewLine() && !hasWhitespaceBefore()) {
        if (parseInterpolation() || parseIdent()) {
          continue;
        }
        if (!currentTokenIn(SASSTokenTypes.TOKENS_AFTER_INTERPOLATION_OR_IDENT)) {
          break;
        }

        advance();
      }
      return true;
    }
    return false;
  }

  private boolean parseThreeDots() {
    // rawLookup requires the three periods to be adjacent, so ". . ." does not count as a spread.
    if (getTokenType() == CssElementTypes.CSS_PERIOD &&
        rawLookup(1) == CssElementTypes.CSS_PERIOD &&
        rawLookup(2) == CssElementTypes.CSS_PERIOD) {
      advance();
      advance();
      advance();
      return true;
    }
    return false;
  }

  private boolean parseControlDirectives(boolean withDeclarations) {
    // withDeclarations decides whether the inner blocks parse as declaration blocks or as function
    // bodies.
    return parseIf(withDeclarations) || parseEach(withDeclarations) || parseWhile(withDeclarations) ||
           parseFor(withDeclarations) ||  parseWarn() || parseDebug() || parseError();
  }

  private boolean parseIf(boolean withDeclarations) {
    if (currentTokenIn(SASSTokenTypes.IF)) {
      PsiBuilder.Marker ifStatement = mark();
      parseSingleIfTokens(withDeclarations, getCurrentIndent());
      // The @else clauses are chained only while each @else starts a new line.
      while (isNewLine() && currentTokenIn(SASSTokenTypes.ELSE)) {
        int indentBeforeElse = getCurrentIndent();
        advance();
        int indent = getCurrentIndent();
        if (!isNewLine()) {
          // "@else if" on one line is parsed as another condition clause. A bare "@else" followed
          // by a newline takes the lines indented deeper than the @else line.
          if (currentTokenIn(SASSTokenTypes.IF)) {
            parseSingleIfTokens(withDeclarations, indent);
          } else {
            errorUntilEol("if statement or new line expected");
          }
        } else {
          parseInnerBlock(indentBeforeElse, withDeclarations);
        }
      }
      done(ifStatement, SASSElementTypes.IF_STATEMENT);
      return true;
    }
    return false;
  }

  private void parseSingleIfTokens(boolean withDeclarations, int indent) {
    advance();
    // The condition must be on the @if line. A missing condition turns the rest of the line into
    // an error before the block is parsed.
    if (isNewLine() || !parseExpression()) {
      errorUntilEol(CssBundle.message("expected", "condition"));
    }
    expectEolOrEof();
    parseInnerBlock(indent, withDeclarations);
  }

  private boolean parseEach(boolean withDeclarations) {
    if (currentTokenIn(SASSTokenTypes.EACH)) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker eachStatement = mark();
      advance();

      // Handles "@each $a, $b in $list". The keyword "in" is matched by its text. Expressions
      // after it may be separated by commas on the same line.
      if (isNewLine() || !parseVariableDeclarationWithoutValue()) {
        errorUntilEol(CssBundle.message("expected", "variable"));
      }
      while (!isNewLine() && currentTokenIn(CssElementTypes.CSS_COMMA)) {
        addToken();
        if (isNewLine() || !parseVariableDeclarationWithoutValue()) {
          errorUntilEol(CssBundle.message("expected", "variable"));
          break;
        }
      }

      if (!isNewLine() && "in".equals(getTokenText())) {
        advance();
      } else {
        errorUntilEol(CssBundle.message("expected", "in"));
      }
      if (isNewLine() || !parseExpression()) {
        errorUntilEol(CssBundle.message("expected", "list"));
      }
      while (!isNewLine() && currentTokenIn(CssElementTypes.CSS_COMMA)) {
        advance();
        parseExpression();
      }

      expectEolOrEof();
      parseInnerBlock(indent, withDeclarations);

      done(eachStatement, SASSElementTypes.EACH_STATEMENT);
      return true;
    }
    return false;
  }

  private boolean parseWhile(boolean withDeclarations) {
    if (currentTokenIn(SASSTokenTypes.WHILE)) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker whileStatement = mark();
      advance();
      if (isNewLine() || !parseExpression()) {
        errorUntilEol(CssBundle.message("expected", "condition"));
      }
      expectEolOrEof();
      parseInnerBlock(indent, withDeclarations);

      done(whileStatement, SASSElementTypes.WHILE_STATEMENT);
      return true;
    }
    return false;
  }

  private boolean parseFor(boolean withDeclarations) {
    if (currentTokenIn(SASSTokenTypes.FOR)) {
      int indent = getCurrentIndent();
      PsiBuilder.Marker forStatement = mark();
      advance();
      if (isNewLine() || !parseVariableDeclarationWithoutValue()) {
        errorUntilEol(CssBundle.message("expected", "variable"));
      }

      // Handles "@for $i from 1 through 10" or "... to 10". "from", "through" and "to" are matched
      // by their token text, and each part records an error when missing but parsing goes on.
      if (!isNewLine() && "from".equals(getTokenText())) {
       advance();
      } else {
        errorUntilEol(CssBundle.message("expected", "from"));
      }

      if (isNewLine() || !parseExpression()) {
        errorUntilEol(CssBundle.message("expected", "expression"));
      }

      String tokenText = getTokenText();

      if (!isNewLine() && ("through".equals(tokenText) || "to".equals(tokenText))) {
        advance();
      } else {
        errorUntilEol(CssBundle.message("expected", "through or to"));
      }

      if (isNewLine() || !parseExpression()) {
        errorUntilEol(CssBundle.message("expected", "expression"));
      }

      expectEolOrEof();
      parseInnerBlock(indent, withDeclarations);
      done(forStatement, SASSElementTypes.FOR_STATEMENT);
      return true;
    }

    return false;
  }

  private void parseInnerBlock(int parentIndent, boolean withDeclarations) {
    if (withDeclarations) {
      parseDeclarationBlock(parentIndent);
    } else {
      parseFunctionBody(parentIndent);
    }
  }

  private boolean parseDebug() {
    return parseLoggingStatement(SASSTokenTypes.DEBUG, SASSElementTypes.DEBUG_STATEMENT);
  }

  private boolean parseWarn() {
    return parseLoggingStatement(SASSTokenTypes.WARN, SASSElementTypes.WARN_STATEMENT);
  }

  private boolean parseError() {
    return parseLoggingStatement(SASSTokenTypes.ERROR, SASSElementTypes.ERROR_STATEMENT);
  }

  private boolean parseLoggingStatement(IElementType tokenType, IElementType elementType) {
    if (currentTokenIn(tokenType)) {
      PsiBuilder.Marker loggingStatement = mark();
      advance();
      // The subject of @debug, @warn or @error is parsed as a non-strict variable value, so
      // !important is allowed in it. A missing subject turns the rest of the line into an error.
      if (!parseVariableValue(false)) {
        errorUntilEol(CssBundle.message("expected", "subject"));
      }
      done(loggingStatement, elementType);
      return true;
    }
    return false;
  }

  private boolean isLastLineElement() {
    // Scans the raw tokens after the current one while they are whitespace. It returns true if an
    // EOL appears before any other token, that is, when the current token ends its line.
    int i = 1;
    while (getWhitespaceTokenSet().contains(rawLookup(i))) {
      if (getEolElementType() == rawLookup(i)) {
        return true;
      }
      i += 1;
    }
    return false;
  }

  public boolean parseSimpleExpression() {
    boolean result = false;
    if (!isNewLine()) {
      result = true;
      // An interpolation glued to a following operand, as in "#{$a}px", is wrapped in
      // SCSS_OPERATION. When it stands alone before whitespace, a newline or the end, it is left
      // unwrapped. Other glued content is rolled back and handled by the alternatives below.
      if (currentTokenIn(SCSSTokenTypes.INTERPOLATION_PREFIX)) {
        PsiBuilder.Marker concatOperation = mark(true);
        if (parseInterpolation()) {
          if (eof() || isNewLine() || hasWhitespaceBefore()) {
            drop(concatOperation);
            return true;
          }
          if (parseSimpleExpression()) {
            concatOperation.done(SCSSElementTypes.SCSS_OPERATION);
            return true;
          }
        }
        rollbackTo(concatOperation);
      }
      // A match in this first group needs no more work and leaves result true. Only when every
      // alternative fails does the method return false.
      if (parseFunction() || parseMap() || parseParenthesis() || parseVariable() || parseNumber() || parseCssExpression()) {
      } else if (parseIdentOrInterpolation()) {
        parseInterpolationAfterIdent();
      } else if (currentTokenIn(CssElementTypes.CSS_UNICODE_RANGE, CssElementTypes.CSS_HASH, CssElementTypes.CSS_URL) || (allowImportantInTermList && currentTokenIn(CssElementTypes.CSS_IMPORTANT))) {
        advance();
      } else if (!parseString(true)) {
        result = false;
      }
    }
    return result;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokenSet() {
    return SASSTokenTypes.WHITESPACE_TOKENS;
  }

  @NotNull
  @Override
  public TokenSet getPrefixOperators() {
    // Both operator sets are empty, so the helper builds only binary operations.
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet getPostfixOperators() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet[] getOperatorsByPriority() {
    return OPERATOR_PRIORITY;
  }

  @Nullable
  @Override
  public IElementType getPostfixExpressionElementType() {
    return null;
  }

  @Nullable
  @Override
  public IElementType getPrefixExpressionElementType() {
    return null;
  }

  @NotNull
  @Override
  public IElementType[] getOperationElementTypes() {
    return OPERATOR_ELEMENT_TYPES;
  }

  @Override
  protected IElementType getMultiplyToken() {
    return SASSTokenTypes.MULTIPLY;
  }

  @Override
  protected IElementType getInterpolationPrefixToken() {
    return SASSTokenTypes.INTERPOLATION_PREFIX;
  }

  @Override
  protected IElementType getInterpolationSuffixToken() {
    return SASSTokenTypes.INTERPOLATION_SUFFIX;
  }

  public boolean isIdent() {
    return currentTokenIn(getPossibleIdentifiers());
  }

  public void advanceUntil(IElementType ... types) {
    advanceUntil(TokenSet.create(types));
  }

  public boolean addIdentOrError() {
    // When no identifier or interpolation is present, it returns false without consuming a token
    // or recording an error.
    if (parseIdentOrInterpolation()) {
      parseInterpolationAfterIdent();
      return true;
    }

    return false;
  }

  public boolean parseFunction(boolean strict) {
    // Delegates to the no-argument parseFunction. The strict argument is not consulted.
    return parseFunction();
  }

  @Override
  public void addToken() {
    // Advances one token without building a node, and so does addSingleToken.
    advance();
  }

  @Override
  public void addSingleToken() {
    advance();
  }

  @NotNull
  public PsiBuilder.Marker createCompositeElement() {
    return mark();
  }
}
