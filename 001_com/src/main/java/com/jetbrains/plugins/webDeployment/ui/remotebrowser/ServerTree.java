/*
 * A Swing tree of one server's remote items that also serves as a data provider for IDE actions.
 * Its tree nodes are DefaultMutableTreeNodes whose user objects are ServerTreeNodes;
 * getServerTreeNode unwraps one, and getSelectedNodes, getPath and the root lookup build on it.
 * getData answers the plugin's data keys and maps all four clipboard and delete provider keys to
 * one MoveCopyPasteSupport, created with the tree, which also installs drag-and-drop on it. The
 * remote connection is asked of the root node, which is either passed in or read from the model.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.Tree;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd.MoveCopyPasteSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a server's remote files. It supplies the server, its connection, the selected nodes
 * and their files to actions through the WebDeploymentDataKeys, and its cut, copy, paste and delete.
 */
public class ServerTree extends Tree implements DataProvider {
  @Nullable private final Project myProject;
  @Nullable private WebServerConfig myServer;
  @Nullable private final ServerTreeNode myRoot;
  /**
   * Field initialisers run before the constructor body, so this object is built while project,
   * server and root are still unset and must not read them in its own constructor.
   */
  private final MoveCopyPasteSupport myMoveCopyPasteSupport = new MoveCopyPasteSupport(this);

  /**
   * Without a root given here, the root is taken from the model the tree builder installs.
   */
  public ServerTree(@Nullable Project project, @Nullable WebServerConfig server, @Nullable ServerTreeNode root) {
    myProject = project;
    myServer = server;
    myRoot = root;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public WebServerConfig getServer() {
    return myServer;
  }

  public void setServer(@Nullable WebServerConfig server) {
    myServer = server;
  }

  /**
   * The server nodes among the selected tree nodes, in selection order.
   */
  @NotNull
  public ServerTreeNode[] getSelectedNodes() {
    final List<ServerTreeNode> result = new ArrayList<ServerTreeNode>();
    // getSelectionPaths returns null when nothing is selected, so the result is then an empty
    // array.
    final TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        // Selected rows whose user object is not a ServerTreeNode are skipped rather than failing.
        final ServerTreeNode node = getServerTreeNode(path);
        if (node != null) result.add(node);
      }
    }
    return result.toArray(new ServerTreeNode[result.size()]);
  }

  @Nullable
  public static ServerTreeNode getServerTreeNode(@Nullable TreePath path) {
    // A null path, a last component of another node type, or a user object of another type all
    // yield null.
    if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) return null;
    final Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    return userObject instanceof ServerTreeNode ? (ServerTreeNode)userObject : null;
  }

  /**
   * The path of the tree node that shows the given server node; null if it is not loaded.
   */
  @Nullable
  public TreePath getPath(@NotNull ServerTreeNode node) {
    final Object root = getModel().getRoot();
    if (!(root instanceof DefaultMutableTreeNode)) return null;
    // Walks every loaded node depth first and compares by equals, so the cost grows with the
    // loaded tree; nodes not loaded yet are never found.
    final Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode)root).depthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      final TreeNode treeNode = nodes.nextElement();
      if (treeNode instanceof DefaultMutableTreeNode && node.equals(((DefaultMutableTreeNode)treeNode).getUserObject())) {
        return new TreePath(((DefaultMutableTreeNode)treeNode).getPath());
      }
    }
    return null;
  }

  @Nullable
  private ServerTreeNode getRootNode() {
    // A root passed to the constructor takes precedence over whatever root the model holds.
    if (myRoot != null) return myRoot;
    final Object root = getModel().getRoot();
    return root instanceof DefaultMutableTreeNode ? getServerTreeNode(new TreePath(root)) : null;
  }

  @Nullable
  public Object getData(@NonNls String dataId) {
    // All four keys share one support object, so cut, copy, paste and delete see the same tree
    // state.
    if (PlatformDataKeys.CUT_PROVIDER.is(dataId) || PlatformDataKeys.COPY_PROVIDER.is(dataId) || PlatformDataKeys.PASTE_PROVIDER.is(dataId) ||
        PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
      return myMoveCopyPasteSupport;
    }
    if (WebDeploymentDataKeys.SERVER_TREE.is(dataId)) {
      return this;
    }
    if (WebDeploymentDataKeys.SERVER_CONFIG.is(dataId)) {
      return myServer;
    }
    if (WebDeploymentDataKeys.SERVER_NODES.is(dataId)) {
      final ServerTreeNode[] nodes = getSelectedNodes();
      // An empty selection answers null rather than an empty array, so actions that test the key
      // for null see no nodes.
      return nodes.length > 0 ? nodes : null;
    }
    if (WebDeploymentDataKeys.REMOTE_ITEMS.is(dataId)) {
      final List<FileObject> files = new ArrayList<FileObject>();
      for (ServerTreeNode node : getSelectedNodes()) {
        // Nodes without a file object are left out; if none remain the answer is null.
        if (node.getFileObject() != null) files.add(node.getFileObject());
      }
      return files.isEmpty() ? null : files.toArray(new FileObject[files.size()]);
    }
    if (WebDeploymentDataKeys.REMOTE_CONNECTION.is(dataId)) {
      final ServerTreeNode root = getRootNode();
      // Null when there is no root node to ask.
      return root != null ? root.getOpenRemoteConnection() : null;
    }
    return null;
  }
}
