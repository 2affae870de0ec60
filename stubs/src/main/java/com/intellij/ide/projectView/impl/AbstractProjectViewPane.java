// Stand-in for the host IDE's AbstractProjectViewPane: reads the element behind a project view tree node.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.NodeDescriptor;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractProjectViewPane {
  @Nullable
  public static Object extractUserObject(DefaultMutableTreeNode node) {
    Object userObject = node.getUserObject();
    return userObject instanceof NodeDescriptor ? ((NodeDescriptor)userObject).getElement() : userObject;
  }
}
