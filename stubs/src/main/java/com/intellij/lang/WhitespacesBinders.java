// Stand-in for the host IDE's WhitespacesBinders: the default binders (whitespace stays outside a node) and the
// greedy ones (it goes inside).
package com.intellij.lang;

public class WhitespacesBinders {
  public static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge) -> tokens.size();
  public static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge) -> 0;
  public static final WhitespacesAndCommentsBinder GREEDY_LEFT_BINDER = (tokens, atStreamEdge) -> 0;
  public static final WhitespacesAndCommentsBinder GREEDY_RIGHT_BINDER = (tokens, atStreamEdge) -> tokens.size();
}
