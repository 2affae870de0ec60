/*
 * Edits Unix-style read, write and execute bits for owner, group and others through a 3x3 grid of
 * checkboxes that is kept in step with an octal text field. Each checkbox is mapped to a single
 * bit in myBoxes. Clicking a box, or a row or column button, ORs the selected bits back into the
 * octal text, and a document listener on the field carries typed text the other way.
 * getPermissions always parses the text field, so the text is what callers get. setPermissions and
 * each checkbox or button change notify the ChangeListeners added through addListener.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.UIUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PermissionsEditorForm implements PermissionsEditor {
  /**
   * Sentinel outside the valid 0..0777 range: getPermissions returns it for text that doesn't
   * parse or is out of range, and setPermissions treats it as "clear everything".
   */
  public static final int INVALID_PERMISSIONS = -2;

  private JButton myOwnerButton;
  private JButton myGroupButton;
  private JButton myOthersButton;
  private JButton myReadButton;
  private JButton myWriteButton;
  private JButton myExecButton;
  private JCheckBox myROwner;
  private JCheckBox myRGroup;

  private JCheckBox myROthers;
  private JCheckBox myWOwner;
  private JCheckBox myWGroup;
  private JCheckBox myWOthers;
  private JCheckBox myXOwner;
  private JCheckBox myXGroup;
  private JCheckBox myXOthers;
  private JTextField myOctalField;
  private JPanel myContentPane;
  private JLabel myMessageLabel;

  /**
   * Checkbox to its one-bit mask; the HashMap's iteration order does not matter, because bits are
   * only ORed together or tested one at a time.
   */
  private final Map<JCheckBox, Integer> myBoxes = new HashMap<JCheckBox, Integer>();

  /**
   * Multicasts stateChanged to every listener passed to addListener.
   */
  final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

  /**
   * $$$setupUI$$$ has to run first, because every component field below is null until it creates
   * them.
   */
  public PermissionsEditorForm() {
    $$$setupUI$$$();
    // Standard octal layout with owner in the high digit: for example, ticking owner r, w and x
    // plus group r and x gives 0400|0200|0100|040|010 = 0750.
    addCheckbox(myROwner, 0400);
    addCheckbox(myWOwner, 0200);
    addCheckbox(myXOwner, 0100);
    addCheckbox(myRGroup, 040);
    addCheckbox(myWGroup, 020);
    addCheckbox(myXGroup, 010);
    addCheckbox(myROthers, 04);
    addCheckbox(myWOthers, 02);
    addCheckbox(myXOthers, 01);

    // Row buttons toggle all three bits of one class (owner, group or others).
    addChangeListeners(myOwnerButton, myROwner, myWOwner, myXOwner);
    addChangeListeners(myGroupButton, myRGroup, myWGroup, myXGroup);
    addChangeListeners(myOthersButton, myROthers, myWOthers, myXOthers);

    // Column buttons toggle one kind of access (read, write or execute) across all three classes.
    addChangeListeners(myReadButton, myROwner, myRGroup, myROthers);
    addChangeListeners(myWriteButton, myWOwner, myWGroup, myWOthers);
    addChangeListeners(myExecButton, myXOwner, myXGroup, myXOthers);

    // Typed octal text flows back into the checkboxes through this document listener, closing the
    // loop with updatePermissionsFromCheckboxes.
    myOctalField.getDocument().addDocumentListener(new PermissionsEditorFormClosure(this));
  }

  /**
   * Fills both the text and the checkboxes from a value; the invalid sentinel empties the text
   * field and unticks every box rather than showing -2.
   */
  public void setPermissions(int permissions) {
    if (permissions == INVALID_PERMISSIONS) {
      myOctalField.setText(null);
      updateCheckboxes(0);
    }
    else {
      myOctalField.setText(Util.toOctalString(permissions));
      updateCheckboxes(permissions);
    }
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }

  /**
   * Parses the field as base 8: "755" gives 493 (0755), "1000" gives 512 and is rejected as above
   * 0777, and "8", letters or an empty field throw NumberFormatException, which is also mapped to
   * the sentinel.
   */
  public int getPermissions() {
    try {
      final int mask = Integer.parseInt(myOctalField.getText(), 8);
      if (mask < 0 || mask > 0777) {
        return INVALID_PERMISSIONS;
      }
      return mask;
    }
    catch (NumberFormatException ex) {
      return INVALID_PERMISSIONS;
    }
  }

  /**
   * Each box is ticked exactly when its bit is set in the argument; any bits above 0777 have no
   * box and are ignored.
   */
  final void updateCheckboxes(final int permissions) {
    for (Map.Entry<JCheckBox, Integer> entry : myBoxes.entrySet()) {
      entry.getKey().setSelected((entry.getValue() & permissions) != 0);
    }
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myOctalField;
  }

  /**
   * The new state is taken from the first box in the group, negated: if owner read is ticked, a
   * click on Owner clears all three owner boxes, otherwise it ticks all three. It then recomputes
   * the octal text once for the whole group.
   */
  private void addChangeListeners(JButton from, final JCheckBox... to) {
    from.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        boolean value = !to[0].isSelected();
        for (JCheckBox box : to) {
          box.setSelected(value);
        }
        updatePermissionsFromCheckboxes();
      }
    });
  }

  public void addListener(final ChangeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  /**
   * Registers the box's bit and makes every click on it rewrite the octal text from the full set
   * of boxes.
   */
  private void addCheckbox(final JCheckBox checkbox, int mask) {
    myBoxes.put(checkbox, mask);
    checkbox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updatePermissionsFromCheckboxes();
      }
    });
  }

  /**
   * Rebuilds the mask from scratch, so the result depends only on which boxes are ticked: read
   * ticked for all three classes gives 0444. The text is written before listeners are notified, so
   * they read the new value through getPermissions.
   */
  private void updatePermissionsFromCheckboxes() {
    int permissions = 0;
    for (Map.Entry<JCheckBox, Integer> entry : myBoxes.entrySet()) {
      if (entry.getKey().isSelected()) {
        permissions |= entry.getValue();
      }
    }
    myOctalField.setText(Util.toOctalString(permissions));

    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }

  /**
   * A null message clears both the text and the warning icon; any non-null message shows the
   * balloon warning icon next to it.
   */
  public void showMessage(String message) {
    myMessageLabel.setText(message);
    myMessageLabel.setIcon(message != null ? UIUtil.getBalloonWarningIcon() : null);
  }

  /**
   * Validity is judged on the text field alone, so a field holding "9" is invalid even though the
   * checkboxes still show the last good value.
   */
  public boolean isValid() {
    return getPermissions() != INVALID_PERMISSIONS;
  }

  public void hideMessageLabel() {
    myMessageLabel.setVisible(false);
  }

  /**
   * Clears the mnemonics of all six row and column buttons through removeMnemonic; the octal
   * label's mnemonic is left unchanged.
   */
  public void removeMnemonics() {
    removeMnemonic(myReadButton);
    removeMnemonic(myWriteButton);
    removeMnemonic(myExecButton);
    removeMnemonic(myOwnerButton);
    removeMnemonic(myGroupButton);
    removeMnemonic(myOthersButton);
  }

  /**
   * Replaces the mnemonic key with Escape and stops underlining any character in the button text.
   */
  private static void removeMnemonic(final JButton button) {
    button.setMnemonic(KeyEvent.VK_ESCAPE);
    button.setDisplayedMnemonicIndex(-1);
  }

  /**
   * Builds a 7-row, 5-column grid: row 0 holds the R/W/X column buttons in columns 1-3, rows 1-3
   * hold the Owner/Group/Others buttons and their checkboxes, row 4 the octal label and field (the
   * field spans 3 columns), row 5 the message label across all 5 columns, and row 6 plus column 4
   * hold spacers that take up spare room.
   */
  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(7, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myOwnerButton = new JButton();
    myOwnerButton.setText("Owner");
    myOwnerButton.setMnemonic('O');
    myOwnerButton.setDisplayedMnemonicIndex(0);
    myContentPane.add(myOwnerButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myGroupButton = new JButton();
    myGroupButton.setText("Group");
    myGroupButton.setMnemonic('G');
    myGroupButton.setDisplayedMnemonicIndex(0);
    myContentPane.add(myGroupButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myOthersButton = new JButton();
    myOthersButton.setText("Others");
    // 'O' is already Owner's mnemonic, so Others uses 'T' and underlines index 1, the 't' in
    // "Others".
    myOthersButton.setMnemonic('T');
    myOthersButton.setDisplayedMnemonicIndex(1);
    myContentPane.add(myOthersButton, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myROwner = new JCheckBox();
    myROwner.setMargin(new Insets(2, 2, 2, 3));
    myROwner.setText("");
    myROwner.setIconTextGap(4);
    myContentPane.add(myROwner, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myRGroup = new JCheckBox();
    myRGroup.setMargin(new Insets(2, 2, 2, 3));
    myRGroup.setText("");
    myRGroup.setIconTextGap(4);
    myContentPane.add(myRGroup, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myROthers = new JCheckBox();
    myROthers.setMargin(new Insets(2, 2, 2, 3));
    myROthers.setText("");
    myROthers.setIconTextGap(4);
    myContentPane.add(myROthers, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWOwner = new JCheckBox();
    myWOwner.setText("");
    myContentPane.add(myWOwner, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWGroup = new JCheckBox();
    myWGroup.setText("");
    myContentPane.add(myWGroup, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myWOthers = new JCheckBox();
    myWOthers.setText("");
    myContentPane.add(myWOthers, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myXOwner = new JCheckBox();
    myXOwner.setText("");
    myContentPane.add(myXOwner, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myXGroup = new JCheckBox();
    myXGroup.setText("");
    myContentPane.add(myXGroup, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myXOthers = new JCheckBox();
    myXOthers.setText("");
    myContentPane.add(myXOthers, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myReadButton = new JButton();
    myReadButton.setText("R");
    myReadButton.setMnemonic('R');
    myReadButton.setDisplayedMnemonicIndex(0);
    myReadButton.setMargin(new Insets(3, 0, 3, 0));
    myContentPane.add(myReadButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(26, -1), null, null));
    myWriteButton = new JButton();
    myWriteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    myWriteButton.setText("W");
    myWriteButton.setMnemonic('W');
    myWriteButton.setDisplayedMnemonicIndex(0);
    myWriteButton.setMargin(new Insets(3, 0, 3, 0));
    myContentPane.add(myWriteButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(26, -1), null, null));
    myExecButton = new JButton();
    myExecButton.setHorizontalTextPosition(SwingConstants.CENTER);
    myExecButton.setText("X");
    myExecButton.setMnemonic('X');
    myExecButton.setDisplayedMnemonicIndex(0);
    myExecButton.setMargin(new Insets(3, 0, 3, 0));
    myContentPane.add(myExecButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(26, -1), null, null));
    JLabel label = new JLabel();
    label.setText("Octal:");
    // Index 4 underlines the 'l' of "Octal:"; because of setLabelFor below, pressing the mnemonic
    // moves focus to the octal field.
    label.setDisplayedMnemonic('L');
    label.setDisplayedMnemonicIndex(4);
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    myContentPane.add(label, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myOctalField = new JTextField();
    myOctalField.setHorizontalAlignment(SwingConstants.LEFT);
    myContentPane.add(myOctalField, new GridConstraints(4, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(25, -1), null));
    myContentPane.add(new Spacer(), new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myMessageLabel = new JLabel();
    myMessageLabel.setText("Label");
    myContentPane.add(myMessageLabel, new GridConstraints(5, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(new Spacer(), new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    label.setLabelFor(myOctalField);
  }

  /**
   * Returns the same panel as getContentPane.
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
