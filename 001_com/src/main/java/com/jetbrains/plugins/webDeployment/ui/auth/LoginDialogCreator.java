/*
 * Lets AuthHelper build the login dialog on the thread that shows it.
 */
package com.jetbrains.plugins.webDeployment.ui.auth;

abstract class LoginDialogCreator {
  public abstract LoginDialog createDialog();
}
