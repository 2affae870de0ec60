package org.jetbrains.plugins.sass.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SassScssLexer;

/**
 * The highlighting lexer of the indented syntax: the parsing tokens, with identifiers told apart by their place on
 * the line. A name followed by ": " (or after a leading ":") is a property name; after it, CSS value keywords are
 * property values and hashes are colours; on a selector line a name that starts a selector is a tag name and a name
 * after a colon is a pseudo selector.
 */
public class SASSHighlighterLexer extends SassScssLexer {
  private final Set<String> myValueIdentifiers;

  public SASSHighlighterLexer(@NotNull Set<String> valueIdentifiers) {
    // The parent lexes the whole range into myTypes and myStarts; start() then retypes identifiers
    // in place.
    super(true);
    myValueIdentifiers = valueIdentifiers;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    boolean value = false;
    boolean selectorLine = false;
    // Starting at EOL makes the first token of the range count as first on its line.
    IElementType previous = SASSTokenTypes.EOL;
    for (int i = 0; i < myTypes.size(); i++) {
      IElementType type = myTypes.get(i);
      if (type == SASSTokenTypes.EOL) {
        // A value ends at the end of the line. selectorLine is reset only by the first token of
        // the next line.
        value = false;
        previous = type;
        continue;
      }
      // Skipped without updating previous, so the first non-blank token on a line still counts as
      // first.
      if (SASSTokenTypes.WHITESPACE_TOKENS.contains(type) || SASSTokenTypes.COMMENTS.contains(type)) continue;
      boolean first = previous == SASSTokenTypes.EOL;
      if (first) {
        // A line opening with a name, '.', '#', '&', '%' or '*' is a selector line.
        selectorLine = type == CssElementTypes.CSS_IDENT || type == CssElementTypes.CSS_PERIOD || type == CssElementTypes.CSS_HASH ||
                       type == SASSTokenTypes.AMPERSAND || type == CssElementTypes.CSS_PERCENT || type == CssElementTypes.CSS_ASTERISK;
      }
      if (type == CssElementTypes.CSS_IDENT) {
        // Covers "color: red", and also ":color red" with the colon first on the line.
        if (!value && (isPropertyColon(i + 1) || previous == CssElementTypes.CSS_COLON && isFirstOnLine(i - 1))) {
          myTypes.set(i, SASSTokenTypes.PROPERTY_NAME);
          value = true;
          // A property line is never a selector line.
          selectorLine = false;
        }
        else if (value && myValueIdentifiers.contains(text(i).toLowerCase())) {
          myTypes.set(i, SASSTokenTypes.PROPERTY_VALUE);
        }
        else if (!value && selectorLine && (first || isSpace(i - 1))) {
          myTypes.set(i, SASSTokenTypes.TAG_NAME);
        }
        else if (!value && selectorLine && previous == CssElementTypes.CSS_COLON) {
          myTypes.set(i, CssElementTypes.CSS_PSEUDO);
        }
      }
      else if (type == CssElementTypes.CSS_HASH && value) {
        myTypes.set(i, CssElementTypes.CSS_COLOR);
      }
      else if (type == SASSTokenTypes.VARIABLE && isPropertyColon(i + 1)) {
        value = true;
      }
      previous = type;
    }
  }

  private String text(int i) {
    // Needs myStarts to hold one more entry than myTypes: the end offset of the last token.
    return myBuffer.subSequence(myStarts.get(i), myStarts.get(i + 1)).toString();
  }

  private boolean isSpace(int i) {
    return i >= 0 && SASSTokenTypes.WHITESPACE_TOKENS.contains(myTypes.get(i));
  }

  /** A colon at i followed by whitespace or the end. */
  private boolean isPropertyColon(int i) {
    // A colon as the last token in the range also counts.
    return i < myTypes.size() && myTypes.get(i) == CssElementTypes.CSS_COLON && (i + 1 == myTypes.size() || isSpace(i + 1));
  }

  private boolean isFirstOnLine(int i) {
    // True for the first token of a line, or for the token just after an indent that starts a
    // line.
    return i >= 0 && (i == 0 || myTypes.get(i - 1) == SASSTokenTypes.EOL || i == 1 && myTypes.get(0) == SASSTokenTypes.INDENT ||
                      myTypes.get(i - 1) == SASSTokenTypes.INDENT && (i < 2 || myTypes.get(i - 2) == SASSTokenTypes.EOL));
  }
}
