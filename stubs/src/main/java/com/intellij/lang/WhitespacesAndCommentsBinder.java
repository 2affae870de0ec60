// Stand-in for the host IDE's WhitespacesAndCommentsBinder: decides where a node's edge falls within the run of
// whitespace and comment tokens next to it (0: before the whole run, tokens.size(): after it).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  /**
   * Lacks the IDE's text getter.
   */
  int getEdgePosition(@NotNull List<IElementType> tokens, boolean atStreamEdge);
}
