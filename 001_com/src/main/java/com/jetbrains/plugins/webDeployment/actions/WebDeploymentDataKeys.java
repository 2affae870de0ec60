/*
 * Declares five typed keys, each named with a WebDeployment prefix, for passing a server, a
 * connection, remote items, tree nodes and the tree through an action's data context.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import org.apache.commons.vfs2.FileObject;

/**
 * Data supplied by the remote host browser to the actions invoked in it.
 */
public class WebDeploymentDataKeys {
  public static final DataKey<WebServerConfig> SERVER_CONFIG = DataKey.create("WebDeployment.ServerConfig");
  public static final DataKey<RemoteConnection> REMOTE_CONNECTION = DataKey.create("WebDeployment.RemoteConnection");
  /**
   * The two array keys carry the whole selection, so actions can handle several remote items or
   * nodes at once.
   */
  public static final DataKey<FileObject[]> REMOTE_ITEMS = DataKey.create("WebDeployment.RemoteItems");
  public static final DataKey<ServerTreeNode[]> SERVER_NODES = DataKey.create("WebDeployment.ServerNodes");
  public static final DataKey<ServerTree> SERVER_TREE = DataKey.create("WebDeployment.ServerTree");

  /**
   * The private constructor keeps this a holder of constants only.
   */
  private WebDeploymentDataKeys() {
  }
}
