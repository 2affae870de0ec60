// Stand-in for the host IDE's EditSourceOnDoubleClickHandler: double-click handling for trees.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class EditSourceOnDoubleClickHandler {
  /** Calls processDoubleClick with the node under a left double-click, then {@code whenPerformed}. */
  public abstract static class TreeMouseListener extends MouseAdapter {
    private final JTree myTree;
    private final Runnable myWhenPerformed;

    public TreeMouseListener(@NotNull JTree tree, @Nullable Runnable whenPerformed) {
      myTree = tree;
      myWhenPerformed = whenPerformed;
    }

    public void installOn(@NotNull Component component) {
      component.addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)) return;
      TreePath path = myTree.getPathForLocation(e.getX(), e.getY());
      if (path == null || !(path.getLastPathComponent() instanceof TreeNode node)) return;
      processDoubleClick(e, DataManager.getInstance().getDataContext(myTree), node);
      if (myWhenPerformed != null) myWhenPerformed.run();
    }

    protected abstract void processDoubleClick(MouseEvent e, DataContext dataContext, TreeNode treeNode);
  }
}
