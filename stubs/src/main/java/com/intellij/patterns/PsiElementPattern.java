// Stand-in for the host IDE's PsiElementPattern: conditions on a PSI element, its ancestors and the leaves beside it.
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.function.Predicate;

public abstract class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  public static class Capture<T extends PsiElement> extends PsiElementPattern<T> {
    private final Predicate<PsiElement> myCondition;

    Capture(@NotNull Predicate<PsiElement> condition) {
      myCondition = condition;
    }

    @Override
    public boolean accepts(@Nullable Object o) {
      return o instanceof PsiElement && myCondition.test((PsiElement)o);
    }

    private Capture<T> with(Predicate<PsiElement> condition) {
      return new Capture<>(myCondition.and(condition));
    }

    @NotNull
    public Capture<T> and(@NotNull ElementPattern<?> pattern) {
      return with(pattern::accepts);
    }

    @NotNull
    public Capture<T> andNot(@NotNull ElementPattern<?> pattern) {
      return with(e -> !pattern.accepts(e));
    }

    @NotNull
    public Capture<T> andOr(@NotNull ElementPattern<?>... patterns) {
      return with(e -> Arrays.stream(patterns).anyMatch(pattern -> pattern.accepts(e)));
    }

    @NotNull
    public Capture<T> withElementType(@NotNull IElementType type) {
      return with(e -> type(e) == type);
    }

    @NotNull
    public Capture<T> withElementType(@NotNull TokenSet types) {
      return with(e -> types.contains(type(e)));
    }

    @NotNull
    public Capture<T> withText(@NotNull String text) {
      return with(e -> e.getText().equals(text));
    }

    @NotNull
    public Capture<T> withText(@NotNull ElementPattern<String> pattern) {
      return with(e -> pattern.accepts(e.getText()));
    }

    @NotNull
    public Capture<T> withoutText(@NotNull String text) {
      return with(e -> !e.getText().equals(text));
    }

    @NotNull
    public Capture<T> withParent(@NotNull Class<? extends PsiElement> type) {
      return withSuperParent(1, type);
    }

    @NotNull
    public Capture<T> withParent(@NotNull ElementPattern<?> pattern) {
      return withSuperParent(1, pattern);
    }

    @NotNull
    public Capture<T> withSuperParent(int level, @NotNull Class<? extends PsiElement> type) {
      return withSuperParent(level, PlatformPatterns.psiElement(type));
    }

    /** The ancestor that many levels up matches. */
    @NotNull
    public Capture<T> withSuperParent(int level, @NotNull ElementPattern<?> pattern) {
      return with(e -> {
        PsiElement parent = e;
        for (int i = 0; i < level && parent != null; i++) parent = parent.getParent();
        return parent != null && pattern.accepts(parent);
      });
    }

    @NotNull
    public Capture<T> inside(@NotNull Class<? extends PsiElement> type) {
      return inside(PlatformPatterns.psiElement(type));
    }

    /** Some ancestor (or the element itself) matches. */
    @NotNull
    public Capture<T> inside(@NotNull ElementPattern<?> pattern) {
      return with(e -> {
        for (PsiElement current = e; current != null; current = current.getParent()) if (pattern.accepts(current)) return true;
        return false;
      });
    }

    /**
     * Takes the leaf right before the element with nothing skipped, while the platform's afterLeaf
     * first skips whitespace, comments, empty elements and error elements.
     */
    @NotNull
    public Capture<T> afterLeaf(@NotNull ElementPattern<?> pattern) {
      return with(e -> pattern.accepts(leaf(e, -1)));
    }

    /** The first leaf before that the skip pattern does not match, matches the pattern. */
    @NotNull
    public Capture<T> afterLeafSkipping(@NotNull ElementPattern<?> skip, @NotNull ElementPattern<?> pattern) {
      return with(e -> pattern.accepts(skipLeaves(e, -1, skip)));
    }

    @NotNull
    public Capture<T> beforeLeafSkipping(@NotNull ElementPattern<?> skip, @NotNull ElementPattern<?> pattern) {
      return with(e -> pattern.accepts(skipLeaves(e, 1, skip)));
    }
  }

  @Nullable
  private static IElementType type(PsiElement element) {
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  private static PsiElement skipLeaves(PsiElement element, int direction, ElementPattern<?> skip) {
    PsiElement leaf = leaf(element, direction);
    while (leaf != null && skip.accepts(leaf)) leaf = leaf(leaf, direction);
    return leaf;
  }

  /** The leaf just before (direction -1) or after (1) the element. */
  @Nullable
  private static PsiElement leaf(PsiElement element, int direction) {
    PsiElement current = element;
    PsiElement sibling = null;
    while (current != null && current.getParent() != null && sibling == null) {
      // Neighbours come only from getChildren, so an element missing from that array is never seen
      // as a leaf; the platform walks sibling links and sees every leaf.
      PsiElement[] children = current.getParent().getChildren();
      int index = Arrays.asList(children).indexOf(current) + direction;
      if (index >= 0 && index < children.length) sibling = children[index];
      current = current.getParent();
    }
    while (sibling != null && sibling.getChildren().length > 0) {
      PsiElement[] children = sibling.getChildren();
      sibling = children[direction < 0 ? children.length - 1 : 0];
    }
    return sibling;
  }
}
