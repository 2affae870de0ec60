package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Asks for the name and access type of a new server (AddServerForm); OK stays disabled while the
 * name is blank.
 */
public class AddServerDialog extends DialogWrapper {
  private final AddServerForm myForm;

  public AddServerDialog(Component parent, boolean remoteServersOnly) {
    super(parent, true);
    myForm = new AddServerForm(remoteServersOnly);
    myForm.addListener(new AddServerForm.Listener() {
      public void nameChanged() {
        // OK is re-evaluated on every name change.
        updateOkAction();
      }
    });
    setTitle(WDBundle.message("add.server.dialog.title"));
    init();
    // Checked once up front, so a form that opens with a blank name starts with OK disabled.
    updateOkAction();
  }

  private void updateOkAction() {
    // A name of only whitespace counts as blank.
    setOKActionEnabled(myForm.getName().trim().length() > 0);
  }

  protected JComponent createCenterPanel() {
    return myForm.getContentPane();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  /**
   * A new server config each call; only meaningful after OK.
   */
  public WebServerConfig getResult() {
    return myForm.getResult();
  }

  /**
   * Shows the dialog; the new server on OK, null on cancel.
   */
  @Nullable
  public WebServerConfig showAndReturnResult() {
    return showAndGet() ? getResult() : null;
  }
}
