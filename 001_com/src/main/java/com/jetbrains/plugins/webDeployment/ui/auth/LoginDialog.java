/*
 * A login dialog for one server that reports OK or Cancel through an AsyncResult rather than a
 * return value, so callers can handle modal and non-modal dialogs the same way. Its title and form
 * come from the server's config. The username, password and save choice are read from the form
 * after the result is set.
 */
package com.jetbrains.plugins.webDeployment.ui.auth;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.LoginForm;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoginDialog extends DialogWrapper {
  private LoginForm myForm;
  /**
   * Set to true in doOKAction and to false in doCancelAction; showAndGetResult hands it out.
   */
  private AsyncResult<Boolean> myResult = new AsyncResult<Boolean>();

  /**
   * A parent component from the owner takes precedence; the project is used only when there is
   * none.
   */
  public static LoginDialog createInstance(WebServerConfig target, @NotNull ConnectionOwner connectionOwner, boolean modal) {
    Component parentComponent = connectionOwner.getComponentForDialogCreation();
    if (parentComponent != null) {
      return new LoginDialog(target, parentComponent, modal);
    } else {
      return new LoginDialog(target, connectionOwner.getProjectForDialogCreation(), modal);
    }
  }

  public LoginDialog(WebServerConfig target, @Nullable Project project, boolean modal) {
    super(project, false);
    initialize(target, modal);
  }

  public LoginDialog(WebServerConfig target, Component parent, boolean modal) {
    super(parent, false);
    initialize(target, modal);
  }

  /**
   * setModal must come before init, which builds the window; init also calls createCenterPanel, so
   * myForm has to exist first.
   */
  private void initialize(WebServerConfig target, boolean modal) {
    setModal(modal);
    String name = target.getName();
    // When the server has no name, the host is used in the title instead.
    if (StringUtil.isEmpty(name)) {
      name = target.getFileTransferConfig().getHost();
    }

    setTitle(WDBundle.message("login.dialog.title", name, target.getFileTransferConfig().getAccessType().getTitle()));
    myForm = new LoginForm(target.getFileTransferConfig());
    init();
  }

  protected JComponent createCenterPanel() {
    return myForm.getContentPane();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  public String getUsername() {
    return myForm.getUsername();
  }

  public String getPassword() {
    return myForm.getPassword();
  }

  public boolean isSavePassword() {
    return myForm.isSavePassword();
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    // The result is set only after the base class has handled the OK action, so listeners see a
    // closed dialog.
    myResult.setDone(true);
  }

  @Override
  public void doCancelAction() {
    super.doCancelAction();
    myResult.setDone(false);
  }

  /**
   * Key under which the dialog's size and position are remembered between showings.
   */
  protected String getDimensionServiceKey() {
    return "publish.login";
  }

  /**
   * For a non-modal dialog show returns at once and the result is set later; for a modal one it is
   * already set when this returns.
   */
  public AsyncResult<Boolean> showAndGetResult() {
    show();
    return myResult;
  }
}
