package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import org.jetbrains.annotations.NotNull;

/**
 * A diff element on the server side of a sync, which carries the connection it was read through.
 */
public interface RemoteDiffElement {
  /**
   * Both getters are declared non-null, so callers need no null checks.
   */
  @NotNull
  RemoteConnection getConnection();

  @NotNull
  Project getProject();
}
