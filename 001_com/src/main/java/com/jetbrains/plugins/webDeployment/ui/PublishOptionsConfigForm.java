/*
 * Holds the project's transfer options in a Swing form built in code, and moves them in and out of
 * a PublishConfig. resetFrom fills the widgets from a config, isModified compares each widget with
 * its getter, and applyTo writes every widget back through the setters, so the three must cover
 * the same fields. The two permission pairs map an unchecked box or an invalid mask to
 * PRESERVE_PERMISSIONS in both directions. Listeners tie the notify box to the remote-overwrite
 * mode and each permission editor's visibility to its checkbox.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The project's deployment options: transfer behaviour, exclusions, auto-upload, logging, and the
 * permissions set on uploaded files and folders (PermissionsEditorForm each; unchecked keeps the
 * server's own permissions).
 */
public class PublishOptionsConfigForm {
  private JPanel myContentPane;
  private JLabel myMessageLabel;
  private JTextField myExcludeMaskField;
  private JComboBox myAutoUploadCombo;
  private JComboBox myPromptOnRemoteOverwriteCombo;
  private JComboBox myTraceLevelCombo;
  private JCheckBox myFilePermissionsCheckBox;
  private JCheckBox myFolderPermissionsCheckBox;
  /**
   * Each permission editor sits in the row under its checkbox and is shown only while that box is
   * checked.
   */
  private PermissionsEditorForm myFilePermissionsForm;
  private PermissionsEditorForm myFolderPermissionsForm;
  private JCheckBox myStopOnFirstErrorCheckBox;
  private JCheckBox myOverwriteAllCheckBox;
  private JCheckBox myPreserveTimestampsCheckBox;
  private JCheckBox myDeleteMissingItemsCheckBox;
  private JCheckBox myCreateEmptyDirectoriesCheckBox;
  private JCheckBox myPromptOnLocalOverwriteCheckBox;
  private JCheckBox myAutoUploadExternalChangesCheckBox;
  private JCheckBox myPersistUploadOnCheckinCheckBox;
  private JCheckBox myNotifyRemoteChangesCheckBox;

  /**
   * Every widget exists once this returns, but each holds its Swing default until resetFrom loads
   * a config.
   */
  public PublishOptionsConfigForm() {
    $$$setupUI$$$();
  }

  /**
   * The note that the options belong to the current project; hidden for the default project.
   */
  public void setShowMessage(boolean show) {
    myMessageLabel.setVisible(show);
  }

  public boolean isModified(PublishConfig config) {
    // Enum options are compared by reference, which holds for enum constants. The permission pairs
    // go through getPermissions, so an unchecked box and an invalid mask both compare as
    // PRESERVE_PERMISSIONS. Example: box checked, mask invalid, config preserving gives not
    // modified.
    return myStopOnFirstErrorCheckBox.isSelected() != config.isStopOnFirstError() ||
           myOverwriteAllCheckBox.isSelected() != config.isOverwriteAll() ||
           myPreserveTimestampsCheckBox.isSelected() != config.isPreserveTimestamps() ||
           myDeleteMissingItemsCheckBox.isSelected() != config.isDeleteMissingItems() ||
           myCreateEmptyDirectoriesCheckBox.isSelected() != config.isCreateEmptyDirectories() ||
           myPromptOnLocalOverwriteCheckBox.isSelected() != config.isPromptOnLocalOverwrite() ||
           myAutoUploadExternalChangesCheckBox.isSelected() != config.isAutoUploadExternalChanges() ||
           myPersistUploadOnCheckinCheckBox.isSelected() != config.isPersistUploadOnCheckin() ||
           myNotifyRemoteChangesCheckBox.isSelected() != config.isNotifyRemoteChanges() ||
           !myExcludeMaskField.getText().equals(config.getExcludeMask()) ||
           myAutoUploadCombo.getSelectedItem() != config.getAutoUploadState() ||
           myPromptOnRemoteOverwriteCombo.getSelectedItem() != config.getPromptOnRemoteOverwrite() ||
           myTraceLevelCombo.getSelectedItem() != config.getTraceLevel() ||
           getPermissions(myFilePermissionsCheckBox, myFilePermissionsForm) != config.getFilePermissions() ||
           getPermissions(myFolderPermissionsCheckBox, myFolderPermissionsForm) != config.getFolderPermissions();
  }

  /**
   * An invalid permission mask keeps the server's permissions.
   */
  public void applyTo(PublishConfig config) {
    config.setStopOnFirstError(myStopOnFirstErrorCheckBox.isSelected());
    config.setOverwriteAll(myOverwriteAllCheckBox.isSelected());
    config.setPreserveTimestamps(myPreserveTimestampsCheckBox.isSelected());
    config.setDeleteMissingItems(myDeleteMissingItemsCheckBox.isSelected());
    config.setCreateEmptyDirectories(myCreateEmptyDirectoriesCheckBox.isSelected());
    config.setPromptOnLocalOverwrite(myPromptOnLocalOverwriteCheckBox.isSelected());
    config.setAutoUploadExternalChanges(myAutoUploadExternalChangesCheckBox.isSelected());
    config.setPersistUploadOnCheckin(myPersistUploadOnCheckinCheckBox.isSelected());
    config.setNotifyRemoteChanges(myNotifyRemoteChangesCheckBox.isSelected());
    // The exclude mask is stored as typed, without trimming.
    config.setExcludeMask(myExcludeMaskField.getText());
    // These casts hold because createCombo fills each combo only with the values of its own enum.
    config.setAutoUploadState((PublishConfig.AutoUploadState)myAutoUploadCombo.getSelectedItem());
    config.setPromptOnRemoteOverwrite((PublishConfig.PromptOnRemoteOverwrite)myPromptOnRemoteOverwriteCombo.getSelectedItem());
    config.setTraceLevel((PublishConfig.TraceLevel)myTraceLevelCombo.getSelectedItem());
    config.setFilePermissions(getPermissions(myFilePermissionsCheckBox, myFilePermissionsForm));
    config.setFolderPermissions(getPermissions(myFolderPermissionsCheckBox, myFolderPermissionsForm));
  }

  private static int getPermissions(JCheckBox box, PermissionsEditorForm form) {
    // Example: a checked box with a valid mask of 0644 gives 0644. An unchecked box, or a checked
    // one whose mask the form rejects, gives PRESERVE_PERMISSIONS.
    return box.isSelected() && form.isValid() ? form.getPermissions() : PublishConfig.PRESERVE_PERMISSIONS;
  }

  /**
   * setSelectedItem fires a combo's action listeners, so setting the remote-overwrite mode after
   * the notify box reapplies the rule that ties them. A NONE mode leaves the notify box unchecked
   * and disabled whatever the config holds.
   */
  public void resetFrom(PublishConfig config) {
    myStopOnFirstErrorCheckBox.setSelected(config.isStopOnFirstError());
    myOverwriteAllCheckBox.setSelected(config.isOverwriteAll());
    myPreserveTimestampsCheckBox.setSelected(config.isPreserveTimestamps());
    myDeleteMissingItemsCheckBox.setSelected(config.isDeleteMissingItems());
    myCreateEmptyDirectoriesCheckBox.setSelected(config.isCreateEmptyDirectories());
    myPromptOnLocalOverwriteCheckBox.setSelected(config.isPromptOnLocalOverwrite());
    myAutoUploadExternalChangesCheckBox.setSelected(config.isAutoUploadExternalChanges());
    myPersistUploadOnCheckinCheckBox.setSelected(config.isPersistUploadOnCheckin());
    myNotifyRemoteChangesCheckBox.setSelected(config.isNotifyRemoteChanges());
    myExcludeMaskField.setText(config.getExcludeMask());
    myAutoUploadCombo.setSelectedItem(config.getAutoUploadState());
    myPromptOnRemoteOverwriteCombo.setSelectedItem(config.getPromptOnRemoteOverwrite());
    myTraceLevelCombo.setSelectedItem(config.getTraceLevel());
    resetPermissions(config.getFilePermissions(), myFilePermissionsCheckBox, myFilePermissionsForm);
    resetPermissions(config.getFolderPermissions(), myFolderPermissionsCheckBox, myFolderPermissionsForm);
  }

  private static void resetPermissions(int permissions, JCheckBox box, PermissionsEditorForm form) {
    // The preserve sentinel becomes an unchecked box, a form set to INVALID_PERMISSIONS and a
    // hidden editor. Any other value checks the box and shows the editor with it, e.g. 0755.
    final boolean preserve = permissions == PublishConfig.PRESERVE_PERMISSIONS;
    box.setSelected(!preserve);
    form.setPermissions(preserve ? PermissionsEditorForm.INVALID_PERMISSIONS : permissions);
    // Visibility is set directly because setSelected does not fire the action listener that
    // addPermissions puts on the box.
    form.getContentPane().setVisible(!preserve);
  }

  /**
   * One full-width row: the box spans both grid columns, anchored left.
   */
  private JCheckBox addCheckBox(int row, String text) {
    final JCheckBox box = new JCheckBox(text);
    myContentPane.add(box, new GridConstraints(row, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    return box;
  }

  /**
   * Puts the label in column 0 and the component, growing horizontally, in column 1 of the same
   * row. It returns the next free row so calls can chain.
   */
  private int addLabeled(int row, String text, JComponent component) {
    final JLabel label = new JLabel(text);
    label.setLabelFor(component);
    myContentPane.add(label, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(component, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    return row + 1;
  }

  /**
   * Takes two rows: the checkbox across both columns, then the editor pane below it with an indent
   * of 2. Returns row + 2.
   */
  private int addPermissions(int row, final JCheckBox box, final PermissionsEditorForm form) {
    box.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        form.getContentPane().setVisible(box.isSelected());
      }
    });
    form.hideMessageLabel();
    form.removeMnemonics();
    myContentPane.add(box, new GridConstraints(row, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(form.getContentPane(), new GridConstraints(row + 1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2, false));
    return row + 2;
  }

  private static JComboBox createCombo(Object[] values) {
    final JComboBox combo = new JComboBox(new DefaultComboBoxModel(values));
    combo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // AutoUploadState shows its presentable name. Other enums show the constant name with the
        // first letter kept, the rest lower-cased and underscores as spaces, e.g. ABC_DEF becomes
        // "Abc def". Any other value passes through unchanged.
        final Object text = value instanceof PublishConfig.AutoUploadState ? ((PublishConfig.AutoUploadState)value).getPresentableName() :
                            value instanceof Enum ? ((Enum)value).name().charAt(0) + ((Enum)value).name().substring(1).toLowerCase().replace('_', ' ') : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    return combo;
  }

  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    // 22 rows are declared and the code below fills rows 0 to 17: the message, nine checkboxes in
    // rows 1 to 9, labeled rows 10 to 12, the two permission pairs in rows 13 to 16, and the
    // spacer in row 17.
    myContentPane.setLayout(new GridLayoutManager(22, 2, new Insets(0, 0, 0, 0), -1, -1));
    myMessageLabel = new JLabel("These options apply to the current project.");
    myContentPane.add(myMessageLabel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    int row = 1;
    myStopOnFirstErrorCheckBox = addCheckBox(row++, "Stop on the first error");
    myOverwriteAllCheckBox = addCheckBox(row++, "Overwrite all without asking");
    myPreserveTimestampsCheckBox = addCheckBox(row++, "Preserve files timestamps");
    myDeleteMissingItemsCheckBox = addCheckBox(row++, "Delete target items when source ones do not exist");
    myCreateEmptyDirectoriesCheckBox = addCheckBox(row++, "Create empty directories");
    myPromptOnLocalOverwriteCheckBox = addCheckBox(row++, "Prompt when overwriting or deleting local items");
    myAutoUploadExternalChangesCheckBox = addCheckBox(row++, "Upload external changes");
    myPersistUploadOnCheckinCheckBox = addCheckBox(row++, "Remember the server chosen for upload on check-in");
    myNotifyRemoteChangesCheckBox = addCheckBox(row++, "Notify about remote changes");
    myExcludeMaskField = new JTextField();
    row = addLabeled(row, "Exclude items by name:", myExcludeMaskField);
    myAutoUploadCombo = createCombo(PublishConfig.AutoUploadState.values());
    row = addLabeled(row, "Upload changed files automatically to the default server:", myAutoUploadCombo);
    myPromptOnRemoteOverwriteCombo = createCombo(PublishConfig.PromptOnRemoteOverwrite.values());
    row = addLabeled(row, "Warn when uploading over newer file:", myPromptOnRemoteOverwriteCombo);
    // Remote change notices need the timestamp or content check: the notify box follows the warn mode.
    myPromptOnRemoteOverwriteCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The box is unchecked only when the mode is NONE. Switching back re-enables it but leaves
        // it unchecked.
        final boolean checks = myPromptOnRemoteOverwriteCombo.getSelectedItem() != PublishConfig.PromptOnRemoteOverwrite.NONE;
        myNotifyRemoteChangesCheckBox.setEnabled(checks);
        if (!checks) myNotifyRemoteChangesCheckBox.setSelected(false);
      }
    });
    myTraceLevelCombo = createCombo(PublishConfig.TraceLevel.values());
    row = addLabeled(row, "File transfer log level:", myTraceLevelCombo);
    myFilePermissionsCheckBox = new JCheckBox("Override default permissions on files:");
    myFilePermissionsForm = new PermissionsEditorForm();
    row = addPermissions(row, myFilePermissionsCheckBox, myFilePermissionsForm);
    myFolderPermissionsCheckBox = new JCheckBox("Override default permissions on folders:");
    myFolderPermissionsForm = new PermissionsEditorForm();
    row = addPermissions(row, myFolderPermissionsCheckBox, myFolderPermissionsForm);
    // The spacer takes the leftover height so the rows above stay packed at the top.
    myContentPane.add(new Spacer(), new GridConstraints(row, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  /**
   * The root panel exists once the constructor has run.
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
