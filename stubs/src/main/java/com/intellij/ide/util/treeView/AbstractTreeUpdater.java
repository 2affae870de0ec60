// Stand-in for the host IDE's AbstractTreeUpdater: refreshes how the nodes of a builder's tree look.
package com.intellij.ide.util.treeView;

import javax.swing.tree.DefaultMutableTreeNode;

public class AbstractTreeUpdater {
  private final AbstractTreeBuilder myBuilder;

  AbstractTreeUpdater(AbstractTreeBuilder builder) {
    myBuilder = builder;
  }

  /** Recomputes the presentation of the node and every loaded node below it. */
  public void addSubtree(DefaultMutableTreeNode node) {
    // Immediate here, while the IDE queues it.
    myBuilder.updatePresentation(node);
  }
}
