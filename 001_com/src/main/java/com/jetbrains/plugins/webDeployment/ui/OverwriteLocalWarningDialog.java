package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog to warn that a download may overwrite local files. "Do not ask again" turns the prompt off
 * in the original (not the cloned) config.
 */
public class OverwriteLocalWarningDialog extends DialogWrapper {
  /**
   * The choice is written to and read back from this config each time, never from a copy, so a
   * choice made in another dialog is seen at once.
   */
  private PublishConfig myOriginalConfig;
  private String myServerName;
  private JCheckBox myDoNotAskCheckBox;

  /**
   * Uses the owner's component as parent when it has one, otherwise the project.
   */
  public static OverwriteLocalWarningDialog createInstance(ConnectionOwner connectionOwner, PublishConfig config, String serverName,
                                                           PublishConfig originalConfig) {
    OverwriteLocalWarningDialog dialog;
    final Component component = connectionOwner.getComponentForDialogCreation();
    if (component != null) {
      dialog = new OverwriteLocalWarningDialog(component);
    }
    else {
      dialog = new OverwriteLocalWarningDialog(connectionOwner.getProjectForDialogCreation());
    }
    // The fields must be set before init() builds the panel, so this runs after construction and
    // not in a constructor.
    dialog.init(serverName, originalConfig);
    return dialog;
  }

  private OverwriteLocalWarningDialog(Project project) {
    super(project, true);
  }

  private OverwriteLocalWarningDialog(@NotNull final Component parentComponent) {
    super(parentComponent, true);
  }

  private void init(String serverName, PublishConfig originalConfig) {
    myServerName = serverName;
    myOriginalConfig = originalConfig;
    setTitle(WDBundle.message("overwrite.local.dialog.title", serverName));
    // DialogWrapper.init() calls createCenterPanel, which reads myServerName, so both fields are
    // set before it.
    init();
  }

  /**
   * False once the prompt was turned off in the original config, e.g. by another transfer's dialog.
   */
  public boolean isToBeShown() {
    return myOriginalConfig.isPromptOnLocalOverwrite();
  }

  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout(0, 10));
    final JLabel label = new JLabel(WDBundle.message("overwrite.local.dialog.text", myServerName));
    label.setIconTextGap(10);
    label.setIcon(Messages.getWarningIcon());
    panel.add(label, BorderLayout.CENTER);
    myDoNotAskCheckBox = new JCheckBox(WDBundle.message("overwrite.local.dialog.do.not.ask"));
    panel.add(myDoNotAskCheckBox, BorderLayout.SOUTH);
    return panel;
  }

  @Override
  protected void doOKAction() {
    // An unchecked box leaves the setting as it is; this dialog never turns the prompt back on.
    if (myDoNotAskCheckBox.isSelected()) {
      myOriginalConfig.setPromptOnLocalOverwrite(false);
    }
    // The config is written before the dialog closes with the OK exit code.
    super.doOKAction();
  }
}
