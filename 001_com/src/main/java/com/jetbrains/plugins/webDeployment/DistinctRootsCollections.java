/*
 * Each nested collection supplies only the ancestor test for its item type;
 * DistinctRootsCollection uses that test to drop nested items. String paths, remote paths and
 * server tree nodes are compared through DeploymentPathUtils.isAncestor with the case sensitivity
 * given to the constructor. File objects are compared by their VFS names instead.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.containers.DistinctRootsCollection;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.NameScope;
import org.jetbrains.annotations.NotNull;

/**
 * Collections that keep only the topmost of the items added: an item below another one is dropped.
 */
public class DistinctRootsCollections {
  private DistinctRootsCollections() {
  }

  /**
   * An item counts as its own ancestor, and both separators are accepted: with case sensitivity
   * on, "/a" covers "/a" and "/a/b" but not "/ab".
   */
  public static class SystemIndependentPaths extends DistinctRootsCollection<String> {
    private final boolean myCaseSensitive;

    public SystemIndependentPaths(boolean caseSensitive) {
      myCaseSensitive = caseSensitive;
    }

    @Override
    protected boolean isAncestor(@NotNull String ancestor, @NotNull String path) {
      return DeploymentPathUtils.isAncestor(ancestor, path, myCaseSensitive);
    }
  }

  public static class RemotePaths extends DistinctRootsCollection<WebServerConfig.RemotePath> {
    private final boolean myCaseSensitive;

    public RemotePaths(boolean caseSensitive) {
      myCaseSensitive = caseSensitive;
    }

    @Override
    protected boolean isAncestor(@NotNull WebServerConfig.RemotePath ancestor, @NotNull WebServerConfig.RemotePath path) {
      // Only the path field of each remote path takes part in the comparison.
      return DeploymentPathUtils.isAncestor(ancestor.path, path.path, myCaseSensitive);
    }
  }

  public static class FileObjects extends DistinctRootsCollection<FileObject> {
    public FileObjects(FileObject[] files) {
      super(files);
    }

    @Override
    protected boolean isAncestor(@NotNull FileObject ancestor, @NotNull FileObject file) {
      // DESCENDENT_OR_SELF makes a file cover itself as well as everything below it.
      return ancestor.getName().isDescendent(file.getName(), NameScope.DESCENDENT_OR_SELF);
    }
  }

  public static class ServerTreeNodes extends DistinctRootsCollection<ServerTreeNode> {
    private final boolean myCaseSensitive;

    public ServerTreeNodes(ServerTreeNode[] nodes, boolean caseSensitive) {
      // The flag is set before addAll, because adding items calls isAncestor, which reads it.
      myCaseSensitive = caseSensitive;
      addAll(Arrays.asList(nodes));
    }

    @Override
    protected boolean isAncestor(@NotNull ServerTreeNode ancestor, @NotNull ServerTreeNode node) {
      return DeploymentPathUtils.isAncestor(ancestor.getPath().path, node.getPath().path, myCaseSensitive);
    }
  }
}
