// Stand-in for the host IDE's OperationParserHelper: parses binary (and prefix/postfix) operations by priority levels
// over a parser's own operand rule; an operator must stand on the operand's line.
package com.intellij.indentation;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OperationParserHelper {
  public interface BinaryOperationParser {
    @NotNull
    PsiBuilder.Marker mark();

    IElementType getTokenType();

    void advance();

    boolean isNewLine();

    void error(@NotNull String message);

    @NotNull
    TokenSet getWhitespaceTokenSet();

    @NotNull
    TokenSet getPrefixOperators();

    @NotNull
    TokenSet getPostfixOperators();

    /** Operator sets, tightest first. */
    @NotNull
    TokenSet[] getOperatorsByPriority();

    @Nullable
    IElementType getPostfixExpressionElementType();

    @Nullable
    IElementType getPrefixExpressionElementType();

    /** The node type of an operation, one per priority level. */
    @NotNull
    IElementType[] getOperationElementTypes();

    boolean parseSimpleExpression();
  }

  /** Parses operands joined by operators of the given level or tighter; level -1 is a single (prefixed/postfixed) operand. */
  public static boolean callParsingBinaryOperation(@NotNull BinaryOperationParser parser, int level) {
    if (level < 0) return parseOperand(parser);
    PsiBuilder.Marker marker = parser.mark();
    if (!callParsingBinaryOperation(parser, level - 1)) {
      marker.drop();
      return false;
    }
    while (!parser.isNewLine() && parser.getOperatorsByPriority()[level].contains(parser.getTokenType())) {
      parser.advance();
      if (!callParsingBinaryOperation(parser, level - 1)) parser.error("expression expected");
      marker.done(parser.getOperationElementTypes()[level]);
      marker = marker.precede();
    }
    marker.drop();
    return true;
  }

  private static boolean parseOperand(BinaryOperationParser parser) {
    PsiBuilder.Marker marker = parser.mark();
    if (!parser.isNewLine() && parser.getPrefixOperators().contains(parser.getTokenType())) {
      parser.advance();
      if (!parseOperand(parser)) parser.error("expression expected");
      marker.done(parser.getPrefixExpressionElementType());
      return true;
    }
    if (!parser.parseSimpleExpression()) {
      marker.drop();
      return false;
    }
    if (!parser.isNewLine() && parser.getPostfixOperators().contains(parser.getTokenType())) {
      parser.advance();
      marker.done(parser.getPostfixExpressionElementType());
    }
    else {
      marker.drop();
    }
    return true;
  }
}
