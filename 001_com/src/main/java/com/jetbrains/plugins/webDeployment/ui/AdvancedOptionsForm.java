/*
 * Edits an AdvancedOptionsConfig through a panel of checkboxes, combos and text fields. The
 * constructor fills the combos, copies the config into the controls via reset, and shows only the
 * controls that apply to the given access type. apply writes every control back into the same
 * config object. getErrorMessage validates the connection-limit input. Listeners added through
 * addListener receive stateChanged whenever the limit checkbox or its text changes. setMessage
 * shows or hides a warning line at the bottom of the panel.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nullable;

public class AdvancedOptionsForm {
  private JCheckBox myShowHiddenFilesCheckBox;
  private JPanel myContentPane;
  private JCheckBox myPassiveModeCheckBox;
  private JCheckBox myMaxConnectionsCheckBox;
  private JTextField myMaxConnectionsTextField;
  private JLabel myMessageLabel;
  private JComboBox myTimestampsCombo;
  private JLabel myTimestampsLabel;
  private JCheckBox myCompatibilityModeCheckBox;
  private JLabel myDataProtectionLevelLabel;
  private JComboBox myDataProtectionLevelComboBox;
  private JTextField myControlEncodingTextField;
  private JLabel myControlEncodingLabel;
  private JBCheckBox myMuteSftpMessagesCheckBox;
  private JBCheckBox myForceListCommandCheckBox;

  /**
   * The config read by reset and written by apply. The form holds no other copy of the settings.
   */
  private final AdvancedOptionsConfig myConfig;
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

  public AdvancedOptionsForm(AdvancedOptionsConfig config, AccessType accessType) {
    $$$setupUI$$$();
    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());

    // The timestamps combo holds localized strings in enum declaration order. A combo index is
    // therefore the enum ordinal: reset selects by ordinal and apply maps the index back through
    // values(). Each string's bundle key is the prefix plus the constant's string form.
    List<String> timestampsComboValues = new ArrayList<String>();
    for (AdvancedOptionsConfig.AccurateTimestamps accurateTimestamps : AdvancedOptionsConfig.AccurateTimestamps.values()) {
      timestampsComboValues.add(WDBundle.message("accurate.timestamps.option." + accurateTimestamps));
    }
    myTimestampsCombo.setModel(new DefaultComboBoxModel(timestampsComboValues.toArray()));

    // This combo holds the enum constants themselves, and the renderer shows each one's
    // presentable text. apply can cast the selected item directly, while reset selects by ordinal,
    // which relies on the model listing constants in declaration order.
    myDataProtectionLevelComboBox.setModel(new EnumComboBoxModel<AdvancedOptionsConfig.DataChannelProtectionLevel>(
      AdvancedOptionsConfig.DataChannelProtectionLevel.class));
    myDataProtectionLevelComboBox.setRenderer(new ListCellRendererWrapper<AdvancedOptionsConfig.DataChannelProtectionLevel>() {
      @Override
      public void customize(JList list,
                            AdvancedOptionsConfig.DataChannelProtectionLevel value,
                            int index,
                            boolean selected,
                            boolean hasFocus) {
        setText(value.getPresentableValue());
      }
    }
    );

    // The config must be assigned before reset, because reset reads every value from it.
    myConfig = config;
    reset();
    // Hidden files, passive mode, timestamps and the LIST option show only for FTP and FTPS.
    // Compatibility mode shows only for FTP and the data protection level only for FTPS. Control
    // encoding shows for SFTP and FTP, and muting messages only for SFTP. The connection limit
    // controls stay visible for every type.
    myShowHiddenFilesCheckBox.setVisible(accessType == AccessType.FTP || accessType == AccessType.FTPS);
    myPassiveModeCheckBox.setVisible(accessType == AccessType.FTP || accessType == AccessType.FTPS);
    myTimestampsLabel.setVisible(accessType == AccessType.FTP || accessType == AccessType.FTPS);
    myTimestampsCombo.setVisible(accessType == AccessType.FTP || accessType == AccessType.FTPS);
    myCompatibilityModeCheckBox.setVisible(accessType == AccessType.FTP);
    myDataProtectionLevelLabel.setVisible(accessType == AccessType.FTPS);
    myDataProtectionLevelComboBox.setVisible(accessType == AccessType.FTPS);
    myControlEncodingLabel.setVisible(accessType == AccessType.SFTP || accessType == AccessType.FTP);
    myControlEncodingTextField.setVisible(accessType == AccessType.SFTP || accessType == AccessType.FTP);
    myMuteSftpMessagesCheckBox.setVisible(accessType == AccessType.SFTP);
    myForceListCommandCheckBox.setVisible(accessType == AccessType.FTP || accessType == AccessType.FTPS);
  }

  /**
   * Copies the config into the controls and attaches the two connection-limit listeners. The
   * constructor is its only caller, so each listener is added once.
   */
  private void reset() {
    myShowHiddenFilesCheckBox.setSelected(myConfig.isShowHiddenFiles());
    myPassiveModeCheckBox.setSelected(myConfig.isPassiveMode());
    myTimestampsCombo.setSelectedIndex(myConfig.getAccurateTimestamps().ordinal());
    // Integer.MAX_VALUE means no limit. A stored 5 checks the box, puts "5" in an enabled field.
    // MAX_VALUE unchecks the box and leaves the field empty and disabled.
    if (myConfig.getMaxConnections() != Integer.MAX_VALUE) {
      myMaxConnectionsCheckBox.setSelected(true);
      myMaxConnectionsTextField.setText(String.valueOf(myConfig.getMaxConnections()));
      myMaxConnectionsTextField.setEnabled(true);
    }
    else {
      myMaxConnectionsCheckBox.setSelected(false);
      myMaxConnectionsTextField.setText("");
      myMaxConnectionsTextField.setEnabled(false);
    }
    // Checking the box enables the field and moves focus to it. Unchecking clears the text, so
    // apply will later store Integer.MAX_VALUE. Both paths notify listeners.
    myMaxConnectionsCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (myMaxConnectionsCheckBox.isSelected()) {
          myMaxConnectionsTextField.setEnabled(true);
          IdeFocusManager.findInstanceByComponent(myContentPane).requestFocus(myMaxConnectionsTextField, false);
        }
        else {
          myMaxConnectionsTextField.setText("");
          myMaxConnectionsTextField.setEnabled(false);
        }
        // The event source here is the anonymous listener, not the form, because this refers to
        // the inner class.
        myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
      }
    });
    // Fires on every insert or remove in the limit field. Clearing non-empty text from the
    // checkbox handler therefore gives listeners a second event.
    myMaxConnectionsTextField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(final DocumentEvent e) {
        myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
      }
    });
    myCompatibilityModeCheckBox.setSelected(myConfig.isCompatibilityMode());
    myDataProtectionLevelComboBox.setSelectedIndex(myConfig.getDataChannelProtectionLevel().ordinal());
    myControlEncodingTextField.setText(myConfig.getControlEncoding());
    myMuteSftpMessagesCheckBox.setSelected(myConfig.isMuteSftpMessages());
    myForceListCommandCheckBox.setSelected(myConfig.isForceListCommand());
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  /**
   * Every control is written back, including hidden ones, which still hold the values reset
   * loaded.
   */
  public void apply() {
    myConfig.setShowHiddenFiles(myShowHiddenFilesCheckBox.isSelected());
    myConfig.setPassiveMode(myPassiveModeCheckBox.isSelected());
    myConfig.setAccurateTimestamps(AdvancedOptionsConfig.AccurateTimestamps.values()[myTimestampsCombo.getSelectedIndex()]);
    // Empty text stores the Integer.MAX_VALUE no-limit value, matching how reset reads it. For
    // example, "3" stores 3.
    final String maxConnectionsText = myMaxConnectionsTextField.getText();
    myConfig.setMaxConnections(
      StringUtil.isEmpty(maxConnectionsText) ? Integer.MAX_VALUE : Integer.parseInt(maxConnectionsText)
    );
    myConfig.setCompatibilityMode(myCompatibilityModeCheckBox.isSelected());
    myConfig.setDataChannelProtectionLevel((AdvancedOptionsConfig.DataChannelProtectionLevel)myDataProtectionLevelComboBox
                                             .getSelectedItem());
    myConfig.setControlEncoding(myControlEncodingTextField.getText());
    myConfig.setMuteSftpMessages(myMuteSftpMessagesCheckBox.isSelected());
    myConfig.setForceListCommand(myForceListCommandCheckBox.isSelected());
  }

  public JComponent getPreferredFocusedComponent() {
    // Passive mode is visible only for FTP and FTPS. For other types, focus goes to the
    // connection-limit checkbox, which is always shown.
    return myPassiveModeCheckBox.isVisible() ? myPassiveModeCheckBox : myMaxConnectionsCheckBox;
  }

  /**
   * A non-null warning replaces the label text and shows it; null only hides the label and keeps
   * the old text.
   */
  public void setMessage(String warning) {
    if (warning != null) {
      myMessageLabel.setText(warning);
      myMessageLabel.setVisible(true);
    }
    else {
      myMessageLabel.setVisible(false);
    }
  }

  /**
   * Only the connection limit is checked. With the box unchecked the result is null, whatever the
   * field holds. Empty text gives the empty-value message. "0", "-2", "abc" and numbers too large
   * for an int all give the invalid-value message, the last two through NumberFormatException. "4"
   * gives null.
   */
  @Nullable
  public String getErrorMessage() {
    if (!myMaxConnectionsCheckBox.isSelected()) {
      return null;
    }
    final String text = myMaxConnectionsTextField.getText();
    if (StringUtil.isEmpty(text)) {
      return WDBundle.message("empty.max.connections");
    }
    try {
      if (Integer.parseInt(text) < 1) {
        return WDBundle.message("invalid.max.connections");
      }
    }
    catch (NumberFormatException e) {
      return WDBundle.message("invalid.max.connections");
    }
    return null;
  }

  public void addListener(ChangeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  /**
   * Builds the form's components and layout.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    // The grid has 11 rows and 3 columns. Rows 0 to 8 hold, in order: passive mode, hidden files,
    // compatibility, timestamps, connection limit, data protection, encoding, SFTP messages and
    // LIST. Row 9 holds the warning, and row 10 is a spacer that pushes everything up. The spacer
    // in column 2 of row 4 takes the spare width.
    myContentPane.setLayout(new GridLayoutManager(11, 3, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1,
                      new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myShowHiddenFilesCheckBox = new JCheckBox();
    myShowHiddenFilesCheckBox.setText("Show and process hidden files");
    myShowHiddenFilesCheckBox.setMnemonic('S');
    myShowHiddenFilesCheckBox.setDisplayedMnemonicIndex(0);
    myShowHiddenFilesCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myShowHiddenFilesCheckBox,
                      new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPassiveModeCheckBox = new JCheckBox();
    myPassiveModeCheckBox.setText("Passive mode");
    myPassiveModeCheckBox.setMnemonic('P');
    myPassiveModeCheckBox.setDisplayedMnemonicIndex(0);
    myPassiveModeCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myPassiveModeCheckBox,
                      new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMessageLabel = new JLabel();
    myMessageLabel.setText("Label");
    myContentPane.add(myMessageLabel, new GridConstraints(9, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTimestampsCombo = new JComboBox();
    myContentPane.add(myTimestampsCombo, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
    myTimestampsLabel = new JLabel();
    myTimestampsLabel.setText("Retrieve accurate files timestamps:");
    myTimestampsLabel.setDisplayedMnemonic('R');
    myTimestampsLabel.setDisplayedMnemonicIndex(0);
    myContentPane.add(myTimestampsLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMaxConnectionsCheckBox = new JCheckBox();
    myMaxConnectionsCheckBox.setText("Limit concurrent connections:");
    myMaxConnectionsCheckBox.setMnemonic('L');
    myMaxConnectionsCheckBox.setDisplayedMnemonicIndex(0);
    myMaxConnectionsCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myMaxConnectionsCheckBox,
                      new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMaxConnectionsTextField = new JTextField();
    myContentPane.add(myMaxConnectionsTextField, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
    final Spacer spacer2 = new Spacer();
    myContentPane.add(spacer2, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myCompatibilityModeCheckBox = new JCheckBox();
    myCompatibilityModeCheckBox.setText("Compatibility mode");
    myCompatibilityModeCheckBox.setMnemonic('C');
    myCompatibilityModeCheckBox.setDisplayedMnemonicIndex(0);
    myCompatibilityModeCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myCompatibilityModeCheckBox,
                      new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDataProtectionLevelLabel = new JLabel();
    myDataProtectionLevelLabel.setText("Protect data channel:");
    myDataProtectionLevelLabel.setDisplayedMnemonic('D');
    // Index 8 skips the 8 characters of "Protect " and underlines the d of "data". Index 8 in the
    // encoding label likewise lands on the e of "encoding".
    myDataProtectionLevelLabel.setDisplayedMnemonicIndex(8);
    myContentPane.add(myDataProtectionLevelLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDataProtectionLevelComboBox = new JComboBox();
    myContentPane.add(myDataProtectionLevelComboBox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
    myControlEncodingTextField = new JTextField();
    myContentPane.add(myControlEncodingTextField, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
    myControlEncodingLabel = new JLabel();
    myControlEncodingLabel.setText("Control encoding:");
    myControlEncodingLabel.setDisplayedMnemonic('E');
    myControlEncodingLabel.setDisplayedMnemonicIndex(8);
    myContentPane.add(myControlEncodingLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMuteSftpMessagesCheckBox = new JBCheckBox();
    myMuteSftpMessagesCheckBox.setText("Ignore info messages");
    myMuteSftpMessagesCheckBox.setMnemonic('G');
    // Index 1 underlines the g in "Ignore". Further down, index 7 skips "Always " and underlines
    // the u of "use".
    myMuteSftpMessagesCheckBox.setDisplayedMnemonicIndex(1);
    myContentPane.add(myMuteSftpMessagesCheckBox, new GridConstraints(7, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myForceListCommandCheckBox = new JBCheckBox();
    myForceListCommandCheckBox.setText("Always use LIST command");
    myForceListCommandCheckBox.setMnemonic('U');
    myForceListCommandCheckBox.setDisplayedMnemonicIndex(7);
    myContentPane.add(myForceListCommandCheckBox, new GridConstraints(8, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Linking the labels lets their mnemonics focus the matching combo or field. The checkboxes
    // carry their own mnemonics.
    myTimestampsLabel.setLabelFor(myTimestampsCombo);
    myDataProtectionLevelLabel.setLabelFor(myDataProtectionLevelComboBox);
    myControlEncodingLabel.setLabelFor(myControlEncodingTextField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
