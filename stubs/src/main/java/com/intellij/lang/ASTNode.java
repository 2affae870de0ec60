// Stand-in for the host IDE's ASTNode: a node of the syntax tree over a text; a leaf holds one token, a lazy node
// (ILazyParseableElementType) holds its text and parses it when its children are first asked for.
package com.intellij.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.util.ArrayList;
import java.util.List;

public class ASTNode {
  private final IElementType myType;
  private final String myText;
  /** Offset in the text of the nearest lazy ancestor (the text this node was parsed from). */
  private final int myStart;
  /** Made from its text by parsing, so its children's offsets count from its start. */
  private final boolean myLazy;
  private ASTNode myParent;
  private List<ASTNode> myChildren;
  private PsiElement myPsi;

  /** A node over text[start, end); a childless one is a token, or a lazy node whose children come from parsing its text. */
  public ASTNode(@NotNull IElementType type, @NotNull CharSequence text, int start, int end, boolean childless) {
    myType = type;
    myText = text.subSequence(start, end).toString();
    myStart = start;
    myChildren = childless ? null : new ArrayList<>();
    myLazy = childless && type instanceof ILazyParseableElementType;
  }

  @NotNull
  public IElementType getElementType() {
    return myType;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  public int getStartOffset() {
    ASTNode base = myParent;
    while (base != null && !base.myLazy) base = base.myParent;
    return (base == null ? 0 : base.getStartOffset()) + myStart;
  }

  @NotNull
  public TextRange getTextRange() {
    return new TextRange(getStartOffset(), getStartOffset() + myText.length());
  }

  @Nullable
  public ASTNode getTreeParent() {
    return myParent;
  }

  /** The children; a lazy node parses its text on the first call, a leaf has none. */
  @NotNull
  public ASTNode[] getChildren() {
    if (myChildren == null && myLazy) {
      myChildren = new ArrayList<>();
      for (ASTNode child : ((ILazyParseableElementType)myType).parseContents(this).getChildren()) addChild(child);
    }
    return myChildren == null ? new ASTNode[0] : myChildren.toArray(new ASTNode[0]);
  }

  @Nullable
  public ASTNode getFirstChildNode() {
    ASTNode[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  /** The first child of the type, or null. */
  @Nullable
  public ASTNode findChildByType(@NotNull IElementType type) {
    for (ASTNode child : getChildren()) if (child.getElementType() == type) return child;
    return null;
  }

  /**
   * Unlike the IDE, this leaves the node's text and its later siblings' offsets as they were.
   */
  public void addChild(@NotNull ASTNode child) {
    child.myParent = this;
    myChildren.add(child);
  }

  /** The PSI element of this node: a composite's from the parser definition of the tree's language, made once. */
  @NotNull
  public PsiElement getPsi() {
    if (myPsi == null) {
      ASTNode root = this;
      while (root.myParent != null) root = root.myParent;
      ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", root.myType.getLanguage());
      // A token gets an ASTWrapperPsiElement here, while in the IDE a leaf node is its own PSI.
      myPsi = definition == null || myChildren == null && !myLazy ? new ASTWrapperPsiElement(this) : definition.createElement(this);
    }
    return myPsi;
  }

  /** Makes the element the PSI of this node, as a file does for the root of its tree. */
  public void setPsi(@NotNull PsiElement psi) {
    myPsi = psi;
  }

  @Override
  public String toString() {
    return myType.toString();
  }
}
