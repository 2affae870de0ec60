// Stand-in for the host IDE's AbstractTreeStructure: the elements of a tree and their descriptors.
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);

  @Nullable
  public abstract Object getParentElement(Object element);

  public abstract NodeDescriptor createDescriptor(Object element, @Nullable NodeDescriptor parentDescriptor);

  public boolean isToBuildChildrenInBackground(Object element) {
    return false;
  }

  public boolean isAlwaysLeaf(Object element) {
    return false;
  }
}
