// Stand-in for the host IDE's SimpleTreeStructure: a tree structure over SimpleNodes.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleTreeStructure extends AbstractTreeStructure {
  @Override
  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }

  @Nullable
  @Override
  public Object getParentElement(Object element) {
    return ((SimpleNode)element).getParent();
  }

  @Override
  public NodeDescriptor createDescriptor(Object element, @Nullable NodeDescriptor parentDescriptor) {
    return (NodeDescriptor)element;
  }

  /** A structure with a fixed root. */
  public static class Impl extends SimpleTreeStructure {
    private final SimpleNode myRoot;

    public Impl(SimpleNode root) {
      myRoot = root;
    }

    @Override
    public Object getRootElement() {
      return myRoot;
    }
  }
}
