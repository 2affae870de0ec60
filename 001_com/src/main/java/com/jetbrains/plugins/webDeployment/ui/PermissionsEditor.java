package com.jetbrains.plugins.webDeployment.ui;

/**
 * Edits a Unix permission mask such as 0755.
 */
public interface PermissionsEditor {
  /**
   * The mask as a plain int, e.g. 0755 is 493.
   */
  int getPermissions();

  void setPermissions(int permissions);
}
