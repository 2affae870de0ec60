package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * What a remote host task offers its operations: the server, remote file lookup, and marking of
 * affected local and remote roots to refresh afterwards.
 */
public interface ExecutionContextBase {
  /**
   * remote is true for a name on the server, false for a local one.
   */
  void addAffectedRoot(FileName fileName, boolean remote);

  ProgressIndicator getProgressIndicator();

  FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException;

  WebServerConfig getServer();

  /**
   * The requestor is the tree meant to select the path after its refresh.
   */
  void scheduleForSelection(WebServerConfig.RemotePath path, Object requestor);

  DeploymentMode getDeploymentMode();
}
