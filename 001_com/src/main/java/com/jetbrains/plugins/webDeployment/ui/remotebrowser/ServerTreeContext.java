/*
 * Shared state for all nodes of one server tree: the fixed configuration given at construction
 * plus one lazily opened remote connection. Nodes check mapping coverage and hiding through it and
 * reach the server through getConnection. The three connection methods are synchronized on the
 * context, so concurrent callers open at most one connection and a release cannot interleave with
 * an open.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What every node of one server tree shares: the server, the view options, and the one connection
 * the tree browses through, opened on first use.
 */
public class ServerTreeContext {
  public final boolean myFoldersOnly;
  @NotNull public final WebServerConfig myServer;
  @Nullable public final PublishConfig myPublishConfig;
  @NotNull public final ServerTreeViewOptions myViewOptions;
  public final FileTransferConfig.Origin myOrigin;
  @NotNull public final ConnectionOwner myConnectionOwner;
  private RemoteConnection myConnection;

  public ServerTreeContext(boolean foldersOnly,
                           @NotNull WebServerConfig server,
                           @Nullable PublishConfig publishConfig,
                           @NotNull ServerTreeViewOptions viewOptions,
                           FileTransferConfig.Origin origin,
                           @NotNull ConnectionOwner connectionOwner) {
    myFoldersOnly = foldersOnly;
    myServer = server;
    myPublishConfig = publishConfig;
    myViewOptions = viewOptions;
    myOrigin = origin;
    myConnectionOwner = connectionOwner;
  }

  /**
   * False without a project config; otherwise whether a mapping covers the path.
   */
  public boolean isUnderMapping(@NotNull WebServerConfig.RemotePath path) {
    // The lookup returns a pair whose first part is non-null only when a mapping for this server
    // covers the path.
    return myPublishConfig != null && myPublishConfig.getNearestMappingDeploy2Local(path, false, myServer).first != null;
  }

  public boolean isHidden(FileName name) {
    return myViewOptions.isHidden(name);
  }

  /**
   * Opens the connection if none is open yet.
   */
  @Nullable
  public synchronized RemoteConnection getConnection() throws FileSystemException {
    if (myConnection == null) {
      // If opening throws a FileSystemException the field stays null, so a later call tries to
      // open again.
      myConnection = RemoteConnectionManager.getInstance().openConnection(
        myConnectionOwner, WDBundle.message("browse.0", myServer.getName()), myServer, myOrigin, null, null);
    }
    return myConnection;
  }

  @Nullable
  public synchronized RemoteConnection getOpenConnection() {
    return myConnection;
  }

  /**
   * The next getConnection opens a fresh one.
   */
  public synchronized void releaseConnectionIfOpen() {
    if (myConnection != null) {
      // Clearing the field after release makes getOpenConnection answer null until getConnection
      // runs again.
      myConnection.releaseIfOpen();
      myConnection = null;
    }
  }
}
