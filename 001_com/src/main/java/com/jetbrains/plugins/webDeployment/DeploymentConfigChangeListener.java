/*
 * Callbacks for changes to deployment configuration, options or excluded paths.
 */
package com.jetbrains.plugins.webDeployment;

import java.util.EventListener;

public interface DeploymentConfigChangeListener extends EventListener {
  void deploymentConfigChanged();

  void optionsChanged();

  void excludedPathsChanged();
}
