/*
 * Builds a small form with a user name field, a password or passphrase field and a save checkbox,
 * with the user name filled in from the connection config. The key-pair flag is read before the UI
 * is built because the labels depend on it, and the user name is set only afterwards because the
 * fields exist only once the UI is built. The getters read the fields' current values.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * User name and password (or key passphrase) for one connection, shown by LoginDialog.
 */
public class LoginForm {
  private JPanel myContentPane;
  private JTextField myUsernameField;
  private JPasswordField myPasswordField;
  private JCheckBox mySavePasswordCheckBox;
  /**
   * Chooses "Passphrase" over "Password" in the label and checkbox text.
   */
  private final boolean myUseKeyPair;

  public LoginForm(FileTransferConfig config) {
    myUseKeyPair = config.isUseKeyPair();
    $$$setupUI$$$();
    myUsernameField.setText(config.getUserName());
  }

  public String getUsername() {
    return myUsernameField.getText();
  }

  public String getPassword() {
    // The field's characters are turned into a String for the caller.
    return new String(myPasswordField.getPassword());
  }

  public boolean isSavePassword() {
    return mySavePasswordCheckBox.isSelected();
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  /**
   * The password field when a user name is already known, otherwise the user name field.
   */
  public JComponent getPreferredFocusedComponent() {
    // The check is isEmpty without trimming, so a name made only of spaces counts as known.
    return myUsernameField.getText().isEmpty() ? myUsernameField : myPasswordField;
  }

  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    // Three rows and two columns with no insets; -1 keeps the layout's default gaps.
    myContentPane.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
    final JLabel label1 = new JLabel("User name:");
    label1.setDisplayedMnemonic('U');
    myContentPane.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUsernameField = new JTextField();
    // The preferred width is 200 pixels; -1 leaves the height to the layout.
    myContentPane.add(myUsernameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new java.awt.Dimension(200, -1), null));
    final JLabel label2 = new JLabel(myUseKeyPair ? "Passphrase:" : "Password:");
    label2.setDisplayedMnemonic('P');
    myContentPane.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPasswordField = new JPasswordField();
    myContentPane.add(myPasswordField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new java.awt.Dimension(200, -1), null));
    mySavePasswordCheckBox = new JCheckBox(myUseKeyPair ? "Save passphrase" : "Save password");
    mySavePasswordCheckBox.setMnemonic('S');
    // The checkbox sits in the second column of the third row, under the fields, with no label of
    // its own.
    myContentPane.add(mySavePasswordCheckBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // setLabelFor ties the mnemonics to the fields, so Alt+U focuses the user name and Alt+P the
    // password.
    label1.setLabelFor(myUsernameField);
    label2.setLabelFor(myPasswordField);
  }
}
