// Stand-in for the host IDE's PsiBuilderImpl: lexes the whole text up front, records markers as start and done events
// (rollback cuts the events back), and builds the ASTNode tree from them, placing node edges in whitespace runs by
// the markers' binders.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private final CharSequence myText;
  private final TokenSet mySkipped;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  /** Start markers and done events in the order the parser made them. */
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(@NotNull Lexer lexer, @NotNull TokenSet whitespaces, @NotNull TokenSet comments, @NotNull CharSequence text) {
    myText = text;
    mySkipped = TokenSet.orSet(whitespaces, comments);
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myStarts.add(text.length());
    skipWhitespace();
  }

  /** An error node; its type prints the message. */
  public static final class ErrorElementType extends IElementType {
    /**
     * Each message makes an element type of its own here. IntelliJ instead gives every error node
     * the one type TokenType.ERROR_ELEMENT and keeps the message on the node.
     */
    public ErrorElementType(@NotNull String message) {
      super("PsiErrorElement:" + message, null);
    }
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && mySkipped.contains(myTypes.get(myCurrent))) myCurrent++;
  }

  @Override
  public IElementType getTokenType() {
    return eof() ? null : myTypes.get(myCurrent);
  }

  @Override
  public String getTokenText() {
    return eof() ? null : myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrent++;
    skipWhitespace();
  }

  @Override
  public boolean eof() {
    return myCurrent >= myTypes.size();
  }

  @Override
  public IElementType lookAhead(int steps) {
    int i = myCurrent;
    while (steps > 0 && i < myTypes.size()) {
      i++;
      while (i < myTypes.size() && mySkipped.contains(myTypes.get(i))) i++;
      steps--;
    }
    return i < myTypes.size() ? myTypes.get(i) : null;
  }

  @Override
  public IElementType rawLookup(int steps) {
    int i = myCurrent + steps;
    return i >= 0 && i < myTypes.size() ? myTypes.get(i) : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    return myStarts.get(Math.max(0, Math.min(myCurrent + steps, myTypes.size())));
  }

  @NotNull
  @Override
  public Marker mark() {
    MarkerImpl marker = new MarkerImpl(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String message) {
    // Every call is recorded here. IntelliJ's builder skips an error when the last recorded item
    // is already an error at the same token.
    mark().error(message);
  }

  private final class DoneEvent {
    final MarkerImpl myMarker;

    DoneEvent(MarkerImpl marker) {
      myMarker = marker;
    }
  }

  private final class MarkerImpl implements Marker {
    private int myStart;
    private int myEnd;
    private int myRawEnd;
    private IElementType myType;
    private boolean myCollapsed;
    private WhitespacesAndCommentsBinder myLeft = WhitespacesBinders.DEFAULT_LEFT_BINDER;
    private WhitespacesAndCommentsBinder myRight = WhitespacesBinders.DEFAULT_RIGHT_BINDER;

    MarkerImpl(int start) {
      myStart = start;
    }

    @NotNull
    @Override
    public Marker precede() {
      MarkerImpl marker = new MarkerImpl(myStart);
      myProduction.add(myProduction.indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(this);
    }

    @Override
    public void rollbackTo() {
      myCurrent = myStart;
      myProduction.subList(myProduction.indexOf(this), myProduction.size()).clear();
    }

    @Override
    public void done(@NotNull IElementType type) {
      myType = type;
      myEnd = myCurrent;
      myProduction.add(new DoneEvent(this));
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      myProduction.subList(myProduction.indexOf(this) + 1, myProduction.size()).clear();
      myCollapsed = true;
      done(type);
    }

    @Override
    public void error(@NotNull String message) {
      done(new ErrorElementType(message));
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      if (left != null) myLeft = left;
      if (right != null) myRight = right;
    }
  }

  /** The raw index where an edge falls in the whitespace run before significant token index (or the end). */
  private int edge(int index, WhitespacesAndCommentsBinder binder) {
    int runStart = index;
    while (runStart > 0 && mySkipped.contains(myTypes.get(runStart - 1))) runStart--;
    List<IElementType> run = myTypes.subList(runStart, index);
    return runStart + binder.getEdgePosition(run, runStart == 0 || index == myTypes.size());
  }

  /** The tree: the first marker becomes the root, spanning the whole text. */
  @NotNull
  @Override
  public ASTNode getTreeBuilt() {
    Deque<ASTNode> stack = new ArrayDeque<>();
    Deque<MarkerImpl> open = new ArrayDeque<>();
    ASTNode root = null;
    int emitted = 0;
    for (Object event : myProduction) {
      if (event instanceof MarkerImpl marker) {
        // A marker that is never closed is skipped silently here, and so is a done event out of
        // nesting order. IntelliJ's builder reports markers left open or closed out of order as
        // errors.
        if (marker.myType == null) continue;
        // The first typed marker is stretched over the whole text, whatever tokens it spans, and a
        // parse with no typed marker returns null. IntelliJ's builder instead reports tokens left
        // outside the root, and reports a parse that produced no markers.
        int start = stack.isEmpty() ? 0 : Math.max(emitted, edge(marker.myStart, marker.myLeft));
        emitted = emit(stack.peek(), emitted, start);
        int end = stack.isEmpty() ? myTypes.size() : Math.max(start, edge(marker.myEnd, marker.myRight));
        for (MarkerImpl outer : open) end = Math.min(end, outer.myRawEnd);
        ASTNode node = new ASTNode(marker.myType, myText, myStarts.get(start), myStarts.get(Math.max(end, start)), marker.myCollapsed);
        if (stack.isEmpty()) root = node; else stack.peek().addChild(node);
        if (marker.myCollapsed) {
          emitted = Math.max(end, start);
          continue;
        }
        stack.push(node);
        open.push(marker);
        marker.myRawEnd = end;
      }
      else {
        MarkerImpl marker = ((DoneEvent)event).myMarker;
        if (marker.myCollapsed || open.isEmpty() || open.peek() != marker) continue;
        emitted = emit(stack.peek(), emitted, marker.myRawEnd);
        stack.pop();
        open.pop();
      }
    }
    return root;
  }

  private int emit(ASTNode parent, int from, int to) {
    for (int i = from; i < to; i++) {
      parent.addChild(new ASTNode(myTypes.get(i), myText, myStarts.get(i), myStarts.get(i + 1), true));
    }
    return Math.max(from, to);
  }
}
