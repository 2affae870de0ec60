package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.Transferable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Cut, copy and paste in the remote browser.
 */
public class MoveCopyPasteSupport {
  private MoveCopyPasteSupport() {
  }

  /**
   * When the clipboard changes, the whole tree is updated again, so nodes that were cut show (or
   * stop showing) the cut colour.
   */
  public static class RemoteHostCopyPasteListener implements CopyPasteManager.ContentChangedListener {
    private final AbstractTreeUpdater myUpdater;
    private final JTree myTree;

    public RemoteHostCopyPasteListener(AbstractTreeUpdater updater, JTree tree) {
      myUpdater = updater;
      myTree = tree;
    }

    public void contentChanged(Transferable oldTransferable, Transferable newTransferable) {
      final Object root = myTree.getModel().getRoot();
      if (root instanceof DefaultMutableTreeNode) {
        myUpdater.addSubtree((DefaultMutableTreeNode)root);
      }
    }
  }
}
