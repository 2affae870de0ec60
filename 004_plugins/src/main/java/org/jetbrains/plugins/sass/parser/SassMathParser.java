package org.jetbrains.plugins.sass.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

/**
 * Parses the math inside calc(...): operands (numbers, variables, functions, interpolations, parentheses) as terms,
 * joined by arithmetic operators, up to the closing parenthesis on the same line.
 */
public class SassMathParser {
  private static final TokenSet MATH_OPERATORS = TokenSet.create(SASSTokenTypes.PLUS, SASSTokenTypes.MINUS,
                                                                 SASSTokenTypes.MULTIPLY, SASSTokenTypes.DIVIDE);
  private final SASSParser myParser;

  public SassMathParser(SASSParser parser) {
    myParser = parser;
  }

  /** True when at least one operand was read. */
  public boolean parse() {
    boolean parsed = false;
    // The loop stops before a line break or ")" and does not consume it.
    while (!myParser.isNewLine() && !myParser.currentTokenIn(CssElementTypes.CSS_RPAREN)) {
      PsiBuilder.Marker term = myParser.mark();
      // Each operand becomes its own CSS_TERM. The marker is dropped when nothing was read, so no
      // empty term is left behind.
      if (myParser.parseSimpleExpression()) {
        myParser.done(term, CssElementTypes.CSS_TERM);
        parsed = true;
        continue;
      }
      myParser.drop(term);
      // Operators stay bare tokens between the terms. Any other token ends the expression with an
      // error up to ")".
      if (!myParser.currentTokenIn(MATH_OPERATORS)) {
        myParser.errorUntil(TokenSet.create(CssElementTypes.CSS_RPAREN), "math expression expected");
        break;
      }
      myParser.addToken();
    }
    return parsed;
  }
}
