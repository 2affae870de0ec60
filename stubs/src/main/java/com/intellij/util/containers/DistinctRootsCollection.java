// Stand-in for the host IDE's DistinctRootsCollection: keeps only the topmost of the items added; an item below another is dropped.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DistinctRootsCollection<T> extends AbstractCollection<T> {
  private final List<T> myRoots = new ArrayList<>();

  protected DistinctRootsCollection() {
  }

  protected DistinctRootsCollection(T[] items) {
    for (T item : items) add(item);
  }

  /** True if {@code ancestor} equals {@code item} or contains it. */
  protected abstract boolean isAncestor(@NotNull T ancestor, @NotNull T item);

  @Override
  public boolean add(T item) {
    for (T root : myRoots) {
      if (isAncestor(root, item)) return false;
    }
    myRoots.removeIf(root -> isAncestor(item, root));
    return myRoots.add(item);
  }

  @NotNull
  @Override
  public Iterator<T> iterator() {
    return myRoots.iterator();
  }

  @Override
  public int size() {
    return myRoots.size();
  }
}
