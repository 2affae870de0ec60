// Stand-in for the host IDE's PsiBuilder: walks a lexer's tokens (skipping whitespace and comments) and records the
// markers a parser opens and closes; getTreeBuilt makes the tree from them.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder {
  @Nullable
  IElementType getTokenType();

  @Nullable
  String getTokenText();

  void advanceLexer();

  boolean eof();

  /** The type of the steps-th significant token from the current one. */
  @Nullable
  IElementType lookAhead(int steps);

  /** The type of the token steps raw tokens (whitespace and comments included) from the current one. */
  @Nullable
  IElementType rawLookup(int steps);

  /** The start offset of the token steps raw tokens from the current one. */
  int rawTokenTypeStart(int steps);

  @NotNull
  Marker mark();

  void error(@NotNull String message);

  @NotNull
  ASTNode getTreeBuilt();

  interface Marker {
    @NotNull
    Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    /** Closes the marker as one node holding its text, without inner structure. */
    void collapse(@NotNull IElementType type);

    void error(@NotNull String message);

    void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right);
  }
}
