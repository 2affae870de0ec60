/*
 * Drives a Swing tree that browses a remote server. createInstance installs a fresh model on the
 * given JTree and builds the structure over a ServerTreeNode root, loading children in the
 * background and ordering siblings with COMPARATOR. refreshSubtree can first re-read cached remote
 * file objects through the open connection. It then queues updates from the parents of the given
 * paths and selects a path once the last update completes. findNode and selectPath map a
 * RemotePath onto tree nodes through the root's createForSelection. Copy/paste content changes go
 * to a listener that lives as long as the builder.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd.MoveCopyPasteSupport;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebServerTreeBuilder extends AbstractTreeBuilder {
  private static final Logger LOG = Logger.getInstance(WebServerTreeBuilder.class.getName());
  /**
   * Error nodes sort before every server node and are ordered among themselves by message. Server
   * nodes put directories before files, then compare names ignoring case: directory "zeta"
   * precedes file "Alpha.txt", and "alpha" precedes "Beta".
   */
  private static final Comparator<NodeDescriptor> COMPARATOR = new Comparator<NodeDescriptor>() {
    @Override
    public int compare(final NodeDescriptor o1, final NodeDescriptor o2) {
      if (o1 instanceof ErrorTreeNode) {
        return o2 instanceof ErrorTreeNode ? ((ErrorTreeNode)o1).getMessage().compareTo(((ErrorTreeNode)o2).getMessage()) : -1;
      }
      if (o2 instanceof ErrorTreeNode) return 1;

      // Any descriptor that is not an ErrorTreeNode is assumed to be a ServerTreeNode; another
      // descriptor type would fail this cast.
      final ServerTreeNode n1 = (ServerTreeNode)o1;
      final ServerTreeNode n2 = (ServerTreeNode)o2;

      if (n1.isDirectory() && ! n2.isDirectory()) {
        return -1;
      }
      if ((! n1.isDirectory()) && n2.isDirectory()) {
        return 1;
      }
      return n1.getFileName().compareToIgnoreCase(n2.getFileName());
    }
  };

  public static WebServerTreeBuilder createInstance(final @NotNull ServerTreeNode root, final @NotNull JTree tree) {
    final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(root));
    tree.setModel(treeModel);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    // Children are always built off the UI thread. Non-directory server nodes are leaves, and
    // anything else is expected to be an ErrorTreeNode, which is also a leaf; other types are
    // reported through the log.
    final WebServerTreeBuilder builder = new WebServerTreeBuilder(tree, treeModel, new SimpleTreeStructure.Impl(root) {
      @Override
      public boolean isToBuildChildrenInBackground(final Object element) {
        return true;
      }

      @Override
      public boolean isAlwaysLeaf(Object element) {
        if (element instanceof ServerTreeNode) {
          return ! ((ServerTreeNode) element).isDirectory();
        }
        LOG.assertTrue(element instanceof ErrorTreeNode);
        return true;
      }
    });
    return builder;
  }

  public WebServerTreeBuilder(final JTree tree, final DefaultTreeModel treeModel, final AbstractTreeStructure treeStructure) {
    super(tree, treeModel, treeStructure, COMPARATOR);
    // The builder is passed as the parent disposable, so the listener is removed when the builder
    // is disposed.
    CopyPasteManager.getInstance().addContentChangedListener(new MoveCopyPasteSupport.RemoteHostCopyPasteListener(getUpdater(), tree), this);
  }

  @Override
  protected void runBackgroundLoading(final @NotNull Runnable runnable) {
    if (isDisposed()) {
      return;
    }
    runnable.run();
  }

  @Override
  protected boolean isAutoExpandNode(final NodeDescriptor nodeDescriptor) {
    // Error nodes, plain files and the root expand automatically; other directories wait until the
    // user expands them.
    if (nodeDescriptor instanceof ErrorTreeNode) return true;
    if (nodeDescriptor instanceof ServerTreeNode) {
      return ! ((ServerTreeNode) nodeDescriptor).isDirectory() || ((ServerTreeNode)nodeDescriptor).isRoot();
    }
    return false;
  }

  @Override
  protected boolean isAlwaysShowPlus(final NodeDescriptor descriptor) {
    // Directories show an expand handle even before their children are loaded.
    if (descriptor instanceof ServerTreeNode) {
      return ((ServerTreeNode) descriptor).isDirectory();
    }
    LOG.assertTrue(descriptor instanceof ErrorTreeNode);
    return false;
  }

  public void refreshSubtree(final Collection<WebServerConfig.RemotePath> roots, final boolean resync,
                             @Nullable final WebServerConfig.RemotePath selectAfterRefresh) {
    if (isDisposed()) {
      return;
    }

    final Runnable r = new Runnable() {
      @Override
      public void run() {
        // Disposal is checked again because the builder may be disposed between scheduling this
        // work and running it.
        if (isDisposed()) {
          return;
        }
        if (resync) {
          try {
            // With resync, cached file objects are refreshed on the server so that the queued
            // updates read current contents. Without an open connection the whole run stops,
            // including the selection.
            final RemoteConnection connection = getRoot().getOpenRemoteConnection();
            if (connection == null) return;
            connection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
              @Override
              public void run() throws FileSystemException {
                for (WebServerConfig.RemotePath root : roots) {
                  ProgressManager.checkCanceled();
                  final ServerTreeNode node = findNode(root);
                  if (node != null && node.getFileObject() != null) {
                    node.getFileObject().refresh();
                  }
                }
              }
            }, null);
          } catch (FileSystemException e) {
            LOG.warn(e);
          }
        }

        ActionCallback callback = null;
        for (WebServerConfig.RemotePath root : roots) {
          ProgressManager.checkCanceled();
          // If any path cannot be mapped to a node, the run stops there: later paths are not
          // updated and nothing is selected.
          ServerTreeNode toUpdate = getRoot().createForSelection(root);
          if (toUpdate == null) {
            return;
          }
          // The update starts at the parent so that the node's own appearance or removal in its
          // parent's listing is picked up.
          if (toUpdate.getParent() != null) {
            toUpdate = (ServerTreeNode) toUpdate.getParent();
          }
          // Only the last queued update's callback is kept, so the selection waits for that
          // update.
          callback = queueUpdateFrom(toUpdate, true);
        }
        if (selectAfterRefresh != null) {
          if (callback != null) {
            callback.doWhenDone(new Runnable() {
              @Override
              public void run() {
                selectPath(selectAfterRefresh);
              }
            });
          } else {
            // With an empty roots collection no callback exists, so the selection is made directly
            // on the UI thread or posted to it.
            if (ApplicationManager.getApplication().isDispatchThread()) {
              selectPath(selectAfterRefresh);
            } else {
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                  selectPath(selectAfterRefresh);
                }
              });
            }
          }
        }
      }
    };
    // When called from the UI thread, the work moves to a pooled thread because resync talks to
    // the server; otherwise it runs inline.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      ApplicationManager.getApplication().executeOnPooledThread(r);
    } else {
      r.run();
    }
  }

  @Nullable
  public ServerTreeNode findNode(final WebServerConfig.RemotePath path) {
    final Object node = findNodeByElement(getRoot().createForSelection(path));
    // findNodeByElement yields the Swing node whose user object is the descriptor. The result is
    // null when the node has not been built yet.
    return (node instanceof DefaultMutableTreeNode) ? (ServerTreeNode)(((DefaultMutableTreeNode) node).getUserObject()) : null;
  }

  public void selectPath(final WebServerConfig.RemotePath path) {
    if (isDisposed()) {
      return;
    }
    final ServerTreeNode selection = getRoot().createForSelection(path);
    if (selection != null) {
      select(selection);
    }
  }

  /**
   * The cast relies on the structure's root being a ServerTreeNode, as createInstance sets up.
   */
  public ServerTreeNode getRoot() {
    return (ServerTreeNode)getTreeStructure().getRootElement();
  }
}
