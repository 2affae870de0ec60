/*
 * start() walks the whole range once and fills parallel lists of token types and start offsets.
 * The other methods then just move an index through those lists; each token ends where the next
 * one starts, and a final entry of endOffset closes the last token. Each loop pass picks one
 * branch in a fixed order, steered by running state. lineStart is true while only whitespace or
 * comments have followed the last line break. previous holds the last significant type.
 * interpolations and urlDepth track #{ } nesting and raw url( text. The static maps turn at-rule
 * names, ! flags and bare words into token types.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

import static com.intellij.psi.css.impl.CssElementTypes.*;

/**
 * The parsing lexer of both syntaxes. In the indented syntax (.sass) line breaks are EOL tokens, the whitespace that
 * starts a line is an INDENT token, and "+" and "=" opening a line are the include and mixin signs; in SCSS a run
 * of whitespace, line breaks included, is one plain whitespace token. The whole text is split when the lexer starts.
 */
public class SassScssLexer extends Lexer {
  /**
   * Names are stored without '@' and matched case-sensitively; -webkit-keyframes shares the
   * keyframes type, and every page-margin name shares one type.
   */
  private static final Map<String, IElementType> AT_KEYWORDS = new HashMap<String, IElementType>();
  /**
   * Flag names after '!'; "!important" yields CSS_IMPORTANT through the IMPORTANT alias.
   */
  private static final Map<String, IElementType> FLAGS = new HashMap<String, IElementType>();
  /**
   * Matched case-sensitively, so "AND" stays CSS_IDENT.
   */
  private static final Map<String, IElementType> WORDS = new HashMap<String, IElementType>();

  static {
    AT_KEYWORDS.put("media", CSS_MEDIA_SYM);
    AT_KEYWORDS.put("import", CSS_IMPORT_SYM);
    AT_KEYWORDS.put("charset", CSS_CHARSET_SYM);
    AT_KEYWORDS.put("namespace", CSS_NAMESPACE_SYM);
    AT_KEYWORDS.put("page", CSS_PAGE_SYM);
    AT_KEYWORDS.put("font-face", CSS_FONTFACE_SYM);
    AT_KEYWORDS.put("keyframes", CSS_KEYFRAMES_SYM);
    AT_KEYWORDS.put("-webkit-keyframes", CSS_KEYFRAMES_SYM);
    AT_KEYWORDS.put("supports", CSS_SUPPORTS_SYM);
    AT_KEYWORDS.put("document", CSS_DOCUMENT_SYM);
    AT_KEYWORDS.put("region", CSS_REGION_SYM);
    AT_KEYWORDS.put("scope", CSS_SCOPE_SYM);
    AT_KEYWORDS.put("viewport", CSS_VIEWPORT_SYM);
    AT_KEYWORDS.put("counter-style", CSS_COUNTER_STYLE_SYM);
    AT_KEYWORDS.put("top-left", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("top-center", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("top-right", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("bottom-left", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("bottom-center", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("bottom-right", CSS_PAGE_MARGIN_SYM);
    AT_KEYWORDS.put("mixin", SASSTokenTypes.MIXIN);
    AT_KEYWORDS.put("include", SASSTokenTypes.INCLUDE);
    AT_KEYWORDS.put("function", SASSTokenTypes.FUNCTION_KEYWORD);
    AT_KEYWORDS.put("return", SASSTokenTypes.RETURN);
    AT_KEYWORDS.put("if", SASSTokenTypes.IF);
    AT_KEYWORDS.put("else", SASSTokenTypes.ELSE);
    AT_KEYWORDS.put("each", SASSTokenTypes.EACH);
    AT_KEYWORDS.put("for", SASSTokenTypes.FOR);
    AT_KEYWORDS.put("while", SASSTokenTypes.WHILE);
    AT_KEYWORDS.put("extend", SASSTokenTypes.EXTEND_TOKEN);
    AT_KEYWORDS.put("at-root", SASSTokenTypes.AT_ROOT_TOKEN);
    AT_KEYWORDS.put("content", SASSTokenTypes.CONTENT);
    AT_KEYWORDS.put("debug", SASSTokenTypes.DEBUG);
    AT_KEYWORDS.put("warn", SASSTokenTypes.WARN);
    AT_KEYWORDS.put("error", SASSTokenTypes.ERROR);
    FLAGS.put("important", SASSTokenTypes.IMPORTANT);
    FLAGS.put("default", SASSTokenTypes.DEFAULT);
    FLAGS.put("global", SASSTokenTypes.GLOBAL);
    FLAGS.put("optional", SASSTokenTypes.OPTIONAL);
    FLAGS.put("dynamic", SASSTokenTypes.DYNAMIC);
    WORDS.put("and", SASSTokenTypes.AND);
    WORDS.put("or", SASSTokenTypes.OR);
    WORDS.put("not", SASSTokenTypes.NOT);
    WORDS.put("only", SASSTokenTypes.ONLY);
  }

  private final boolean myIndented;
  /**
   * myTypes[i] spans myStarts[i] to myStarts[i + 1]; after start(), myStarts holds one more entry
   * than myTypes.
   */
  protected final List<IElementType> myTypes = new ArrayList<IElementType>();
  protected final List<Integer> myStarts = new ArrayList<Integer>();
  protected CharSequence myBuffer;
  private int myEnd;
  private int myIndex;

  public SassScssLexer(boolean indented) {
    myIndented = indented;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    int pos = startOffset;
    // Starts true, so the first line of a range can open with a mixin or include sign.
    boolean lineStart = true;
    // Counts "#{" not yet closed. While it is zero, '}' is a CSS_RBRACE.
    int interpolations = 0;
    // -1 outside raw url text; otherwise it holds the interpolation depth at which url( opened.
    // Example: "url(a#{$b}c)" gives URI_START "url(", URL "a", "#{", VARIABLE, "}", URL "c",
    // RPAREN. The text resumes as URL once the depth drops back.
    int urlDepth = -1;
    IElementType previous = null;
    while (pos < endOffset) {
      char c = buffer.charAt(pos);
      int end = pos + 1;
      IElementType type;
      // The closing ')' or line break only ends raw mode and is then lexed by the branches below.
      // The check applies only at the url's own depth, so a ')' inside #{...} does not end it.
      if (urlDepth == interpolations && (c == ')' || c == '\n')) urlDepth = -1;
      if (urlDepth == interpolations && !(c == '#' && at(pos + 1, '{'))) {
        while (end < endOffset && buffer.charAt(end) != ')' && buffer.charAt(end) != '\n' && !(buffer.charAt(end) == '#' && at(end + 1, '{'))) end++;
        type = CSS_URL;
      }
      else if (!myIndented && Character.isWhitespace(c)) {
        while (end < endOffset && Character.isWhitespace(buffer.charAt(end))) end++;
        type = SASSTokenTypes.WHITE_SPACE;
      }
      else if (c == '\n' || c == '\r') {
        if (c == '\r' && end < endOffset && buffer.charAt(end) == '\n') end++;
        type = myIndented ? SASSTokenTypes.EOL : SASSTokenTypes.WHITE_SPACE;
      }
      else if (c == ' ' || c == '\t' || c == '\f') {
        while (end < endOffset && " \t\f".indexOf(buffer.charAt(end)) >= 0) end++;
        // INDENT only at the range start or right after EOL; elsewhere the spaces are WHITE_SPACE.
        type = myIndented && (pos == startOffset || previous == SASSTokenTypes.EOL) ? SASSTokenTypes.INDENT : SASSTokenTypes.WHITE_SPACE;
      }
      else if (c == '/' && at(pos + 1, '*')) {
        // An unclosed block comment runs to the end of the range.
        end = indexOf("*/", pos + 2);
        type = CSS_COMMENT;
      }
      else if (c == '/' && at(pos + 1, '/')) {
        while (end < endOffset && buffer.charAt(end) != '\n' && buffer.charAt(end) != '\r') end++;
        // The line break is left out, so indented mode still emits its EOL.
        type = CSS_COMMENT;
      }
      else if (c == '"' || c == '\'') {
        while (end < endOffset && buffer.charAt(end) != c && buffer.charAt(end) != '\n') end += buffer.charAt(end) == '\\' ? 2 : 1;
        // A backslash skips two characters and can step past endOffset, hence the clamp. An
        // unclosed string stops before the line break without a closing quote.
        end = Math.min(at(end, c) ? end + 1 : end, endOffset);
        type = CSS_STRING;
      }
      else if (c == '#' && at(pos + 1, '{')) {
        end++;
        interpolations++;
        type = SASSTokenTypes.INTERPOLATION_PREFIX;
      }
      else if (c == '#') {
        // "#fff" or "#main" becomes CSS_HASH; a bare '#' becomes HASH_SIGN.
        end = name(end);
        type = end > pos + 1 ? CSS_HASH : SASSTokenTypes.HASH_SIGN;
      }
      else if (c == '}' && interpolations > 0) {
        interpolations--;
        type = SASSTokenTypes.INTERPOLATION_SUFFIX;
      }
      else if (c == '$' && name(end) > end) {
        // At least one name character is needed; a lone '$' reaches single() and becomes
        // CSS_BAD_CHARACTER.
        end = name(end);
        type = SASSTokenTypes.VARIABLE;
      }
      else if (c == '@' && name(end) > end) {
        end = name(end);
        // "@media" becomes CSS_MEDIA_SYM; "@foo" becomes CSS_ATKEYWORD.
        type = AT_KEYWORDS.getOrDefault(buffer.subSequence(pos + 1, end).toString(), CSS_ATKEYWORD);
      }
      else if (c == '!' && at(pos + 1, '=')) {
        end++;
        type = SASSTokenTypes.NEQ;
      }
      else if (c == '!' && FLAGS.containsKey(buffer.subSequence(end, name(end)).toString())) {
        // The name must follow '!' directly: "! default" is not a flag, and its '!' becomes
        // CSS_BAD_CHARACTER.
        end = name(end);
        type = FLAGS.get(buffer.subSequence(pos + 1, end).toString());
      }
      else if ((c == '=' || c == '>' || c == '<') && at(pos + 1, '=')) {
        end++;
        // Checked before the line-start sign, so "==" opening a .sass line is EQQ.
        type = c == '=' ? SASSTokenTypes.EQQ : c == '>' ? SASSTokenTypes.GE : SASSTokenTypes.LE;
      }
      else if ((c == '=' || c == '+' && name(end) > end) && myIndented && lineStart) {
        // The token covers one character. "+button" gives INCLUDE then an identifier, while "+ 1"
        // stays CSS_PLUS.
        type = c == '=' ? SASSTokenTypes.EQUALS : SASSTokenTypes.INCLUDE;
      }
      else if ((c == 'u' || c == 'U') && at(pos + 1, '+') && isHex(pos + 2)) {
        // For example, "U+0025-00FF" is one token; '-' continues it only before a hex digit.
        end = pos + 2;
        while (end < endOffset && (isHex(end) || buffer.charAt(end) == '?' || buffer.charAt(end) == '-' && isHex(end + 1))) end++;
        type = CSS_UNICODE_RANGE;
      }
      else if (isDigit(pos) || c == '.' && isDigit(pos + 1) || c == '-' && (isDigit(pos + 1) || at(pos + 1, '.') && isDigit(pos + 2)) && !valueBefore(pos)) {
        while (end < endOffset && (isDigit(end) || buffer.charAt(end) == '.' && isDigit(end + 1))) end++;
        // Digits, then either '%' or a glued unit: "10px" and "50%" are each one token. A '-'
        // counts as a sign only when valueBefore is false; in "(1)-2" it follows ')' and becomes
        // CSS_MINUS.
        end = at(end, '%') ? end + 1 : name(end);
        type = CSS_NUMBER;
      }
      else if (isNameStart(pos) || c == '-' && (isNameStart(pos + 1) || at(pos + 1, '-')) || c == '\\') {
        // A name may start with '-' before a letter or a second '-', as in "-moz-x" or "--x".
        end = name(pos);
        String word = buffer.subSequence(pos, end).toString();
        // "url($p)" holds a variable and falls through to FUNCTION_TOKEN; "url(#{$p})" and
        // "url(a.png)" take this raw url path.
        if (word.equalsIgnoreCase("url") && at(end, '(') && !holdsVariable(end + 1)) {
          // The next token starts after '(', so URI_START covers "url(".
          addToken(CSS_URI_START, pos);
          pos = end + 1;
          end = pos;
          while (end < endOffset && " \t".indexOf(buffer.charAt(end)) >= 0) end++;
          if (end > pos) {
            addToken(SASSTokenTypes.WHITE_SPACE, pos);
            pos = end;
          }
          // A quoted argument is lexed normally as CSS_STRING; anything else switches on raw mode
          // at the current depth.
          if (!at(pos, '"') && !at(pos, '\'')) urlDepth = interpolations;
          // Tokens were already added here, so the shared addToken below is skipped.
          continue;
        }
        else if (at(end, '(')) {
          // Any name glued to '(', such as "rgba(", is a function token.
          type = CSS_FUNCTION_TOKEN;
        }
        else if (word.equals("if") && previous == SASSTokenTypes.ELSE) {
          // Whitespace does not update previous, so in "@else if" the word follows ELSE and
          // becomes IF.
          type = SASSTokenTypes.IF;
        }
        else {
          type = WORDS.getOrDefault(word, CSS_IDENT);
        }
      }
      else {
        type = single(c);
      }
      // Makes every token at least one character long, so the loop always advances.
      if (end == pos) end++;
      addToken(type, pos);
      pos = end;
      if (type == SASSTokenTypes.EOL) lineStart = true;
      // Whitespace and comments leave lineStart and previous as they were. As a result, a sign
      // after leading INDENT still counts as opening the line.
      if (!SASSTokenTypes.WHITESPACE_TOKENS.contains(type) && type != CSS_COMMENT) {
        lineStart = false;
        previous = type;
      }
      else if (type == SASSTokenTypes.EOL) {
        previous = type;
      }
    }
    // Sentinel end offset that getTokenEnd reads for the last token.
    myStarts.add(endOffset);
  }

  /**
   * Reached for '+' and '=' when they are not Sass signs; any unlisted character becomes
   * CSS_BAD_CHARACTER.
   */
  private static IElementType single(char c) {
    switch (c) {
      case '{': return CSS_LBRACE;
      case '}': return CSS_RBRACE;
      case '(': return CSS_LPAREN;
      case ')': return CSS_RPAREN;
      case '[': return CSS_LBRACKET;
      case ']': return CSS_RBRACKET;
      case ';': return CSS_SEMICOLON;
      case ':': return CSS_COLON;
      case ',': return CSS_COMMA;
      case '.': return CSS_PERIOD;
      case '%': return CSS_PERCENT;
      case '&': return SASSTokenTypes.AMPERSAND;
      case '~': return CSS_TILDA;
      case '*': return CSS_ASTERISK;
      case '/': return CSS_SLASH;
      case '+': return CSS_PLUS;
      case '-': return CSS_MINUS;
      case '=': return CSS_EQ;
      case '>': return CSS_GREATER;
      case '<': return SASSTokenTypes.LESS_THAN;
      default: return CSS_BAD_CHARACTER;
    }
  }

  private void addToken(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  /**
   * Bounded by myEnd, so lookahead past the range end reads as no match.
   */
  private boolean at(int pos, char c) {
    return pos < myEnd && myBuffer.charAt(pos) == c;
  }

  private boolean isDigit(int pos) {
    return pos < myEnd && Character.isDigit(myBuffer.charAt(pos));
  }

  /** Whether a url( argument from this offset holds a variable outside interpolations, which makes it a function call. */
  private boolean holdsVariable(int pos) {
    // Scans to the line end or to a ')' outside interpolation. depth counts #{ } so that a '$'
    // inside them is ignored.
    for (int depth = 0; pos < myEnd && myBuffer.charAt(pos) != '\n' && (depth > 0 || myBuffer.charAt(pos) != ')'); pos++) {
      if (at(pos, '#') && at(pos + 1, '{')) depth++;
      else if (at(pos, '}') && depth > 0) depth--;
      else if (at(pos, '$') && depth == 0) return true;
    }
    return false;
  }

  private boolean isHex(int pos) {
    return pos < myEnd && Character.digit(myBuffer.charAt(pos), 16) >= 0;
  }

  private boolean isNameStart(int pos) {
    // Any character above 127 counts as a name start.
    return pos < myEnd && (Character.isLetter(myBuffer.charAt(pos)) || myBuffer.charAt(pos) == '_' || myBuffer.charAt(pos) > 127);
  }

  /** A minus right after a name, number or closing parenthesis is an operator, not a sign. */
  private boolean valueBefore(int pos) {
    return pos > 0 && (Character.isLetterOrDigit(myBuffer.charAt(pos - 1)) || myBuffer.charAt(pos - 1) == ')');
  }

  /** The end of the name starting at pos. */
  private int name(int pos) {
    // Digits and '-' continue a name; a backslash takes the next character with it.
    while (pos < myEnd && (isNameStart(pos) || isDigit(pos) || myBuffer.charAt(pos) == '-' || myBuffer.charAt(pos) == '\\')) {
      pos += myBuffer.charAt(pos) == '\\' ? 2 : 1;
    }
    // Clamps when an escape at the end jumps past myEnd.
    return Math.min(pos, myEnd);
  }

  private int indexOf(String text, int from) {
    for (int i = from; i + text.length() <= myEnd; i++) {
      // Returns the offset just past the match, or myEnd if there is no match.
      if (myBuffer.subSequence(i, i + text.length()).toString().equals(text)) return i + text.length();
    }
    return myEnd;
  }

  @Override
  public int getState() {
    // There is no state to resume from: start() always lexes its range from scratch, whatever
    // initialState is.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    // null once the index passes the last token marks the end of input.
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myStarts.get(myIndex);
  }

  @Override
  public int getTokenEnd() {
    return myStarts.get(myIndex + 1);
  }

  @Override
  public void advance() {
    myIndex++;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
