/*
 * Shows a small form for naming a new server and choosing how it is accessed, then turns the input
 * into a fresh WebServerConfig. The constructor lays out the components, fills the access-type
 * combo, and keeps the grey description under it in step with the selection. Up and Down arrows
 * pressed in the name field move the combo selection, so the type can be changed without leaving
 * the text field. Each edit of the name is passed to registered Listener instances. getResult
 * reads the current field and combo values each time it is called.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.ui.UISettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ex.MultiLineLabel;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.PlatformIcons;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class AddServerForm {

  private JLabel myIconLabel;
  private JTextField myNameField;
  private ComboBox myAccessTypeCombo;
  private JPanel myContentPane;
  private MultiLineLabel myAccessTypeDescriptionLabel;
  private JLabel myUpDownHint;

  /**
   * Fixed size for the description label, computed once per class load in the static block below.
   */
  private static final Dimension PREFERRED_DESCRIPTION_LABEL_SIZE;

  static {
    double width = 0.0;
    double height = 0.0;
    MultiLineLabel descriptionLabel = new MultiLineLabel();
    for (AccessType accessType : AccessType.values()) {
      descriptionLabel.setText(accessType.getDescription());
      Dimension preferredSize = descriptionLabel.getPreferredSize();
      width = Math.max(width, preferredSize.getWidth());
      height = Math.max(height, preferredSize.getHeight());
    }
    PREFERRED_DESCRIPTION_LABEL_SIZE = new Dimension();
    PREFERRED_DESCRIPTION_LABEL_SIZE.setSize(width, height);
  }

  /**
   * Its multicaster forwards each nameChanged call to every listener added through addListener.
   */
  private final EventDispatcher<Listener> myEventDispatcher = EventDispatcher.create(Listener.class);

  public AddServerForm(boolean remoteServersOnly) {
    $$$setupUI$$$();
    myIconLabel.setIcon(Messages.getQuestionIcon());

    myNameField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent event) {
        myEventDispatcher.getMulticaster().nameChanged();
      }
    });

    List<AccessType> accessTypes = new ArrayList<AccessType>();
    for (AccessType accessType : AccessType.values()) {
      // Every access type is kept, except that LOCAL is dropped when only remote servers may be
      // chosen.
      if (accessType != AccessType.LOCAL || !remoteServersOnly) {
        accessTypes.add(accessType);
      }
    }

    // The first remaining access type starts out selected.
    myAccessTypeCombo.setModel(new CollectionComboBoxModel(accessTypes, accessTypes.get(0)));
    myAccessTypeCombo.setRenderer(new WebServerConfigForm.AccessTypeComboRenderer(myAccessTypeCombo.getRenderer()));
    // The description is set here by hand because the listener added below fires only on later
    // selection changes.
    myAccessTypeDescriptionLabel.setText(((AccessType)myAccessTypeCombo.getSelectedItem()).getDescription());
    myAccessTypeDescriptionLabel.setPreferredSize(PREFERRED_DESCRIPTION_LABEL_SIZE);
    myAccessTypeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myAccessTypeDescriptionLabel.setText(((AccessType)myAccessTypeCombo.getSelectedItem()).getDescription());
      }
    });

    myUpDownHint.setIcon(PlatformIcons.UP_DOWN_ARROWS);
    registerUpDownHint();

  }

  private void registerUpDownHint() {
    // The action is bound to Up and Down only while focus is in the name field. Any other key code
    // maps to 0, which scrollBy ignores.
    new AnAction() {
      @Override
      public void actionPerformed(AnActionEvent e){
        if (e.getInputEvent() instanceof KeyEvent) {
          final KeyEvent ke = (KeyEvent)e.getInputEvent();
          final int keyCode = ke.getKeyCode();
          scrollBy(keyCode == KeyEvent.VK_DOWN ? 1 : keyCode == KeyEvent.VK_UP ? -1 : 0);
        }
      }

      // Moves the selection by the given number of rows. Past either end, it wraps only when the
      // IDE's cycle-scrolling setting is on, and otherwise does nothing. With 3 items, moving -1
      // from index 0 gives -1, which becomes (-1 + 3) % 3 = 2. Moving +1 from index 2 gives 3,
      // which becomes (3 + 3) % 3 = 0.
      private void scrollBy(int lines){
        if (lines == 0) {
          return;
        }
        final int itemCount = myAccessTypeCombo.getModel().getSize();
        int newIndex = myAccessTypeCombo.getSelectedIndex() + lines;
        if (newIndex < 0 || newIndex >= itemCount) {
          if (!UISettings.getInstance().CYCLE_SCROLLING) {
            return;
          }
          newIndex = (newIndex + itemCount) % itemCount;
        }
        myAccessTypeCombo.setSelectedIndex(newIndex);
        myAccessTypeCombo.repaint();
      }
    }.registerCustomShortcutSet(new CustomShortcutSet(KeyEvent.VK_UP, KeyEvent.VK_DOWN), myNameField);
  }

  public void addListener(Listener listener) {
    myEventDispatcher.addListener(listener);
  }

  public String getName() {
    return myNameField.getText();
  }

  private AccessType getAccessType() {
    return (AccessType)myAccessTypeCombo.getSelectedItem();
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  /**
   * Each call builds a new config with the next id. The name, access type and port are set after
   * initializeNewCreatedServer, so they are the values this method leaves on the result. The port
   * is the default for the chosen access type.
   */
  public WebServerConfig getResult() {
    final WebServerConfig result = new WebServerConfig(WebServerConfig.getNextId());
    result.initializeNewCreatedServer();
    result.setName(getName());
    result.getFileTransferConfig().setAccessType(getAccessType());
    result.getFileTransferConfig().setPort(getAccessType().getDefaultPort());
    return result;
  }

  /**
   * Builds the form's components and layout.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    // The grid has 6 rows and 3 columns. Column 0 holds the icon across rows 0 to 2, column 1
    // holds the labels and inputs, and column 2 holds the arrow hint beside the name field. The
    // spacer in row 5 pushes the content to the top.
    myContentPane.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1));
    final JLabel label1 = new JLabel();
    label1.setText("Name:");
    label1.setDisplayedMnemonic('N');
    label1.setDisplayedMnemonicIndex(0);
    myContentPane.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myIconLabel = new JLabel();
    myIconLabel.setText("");
    myContentPane.add(myIconLabel, new GridConstraints(0, 0, 3, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myNameField = new JTextField();
    myNameField.setText("");
    myContentPane.add(myNameField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel label2 = new JLabel();
    label2.setText("Type:");
    label2.setDisplayedMnemonic('T');
    label2.setDisplayedMnemonicIndex(0);
    myContentPane.add(label2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAccessTypeCombo = new ComboBox();
    myContentPane.add(myAccessTypeCombo, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(150, -1), null));
    myAccessTypeDescriptionLabel = new MultiLineLabel();
    myAccessTypeDescriptionLabel.setForeground(SystemColor.textInactiveText);
    // The value 1 is SwingConstants.TOP, so multi-line descriptions start at the top of the
    // fixed-size label.
    myAccessTypeDescriptionLabel.setVerticalTextPosition(1);
    myAccessTypeDescriptionLabel.setText("Description");
    myAccessTypeDescriptionLabel.setVerticalAlignment(1);
    myContentPane.add(myAccessTypeDescriptionLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUpDownHint = new JLabel();
    myUpDownHint.setToolTipText("Pressing Up or Down arrows while in editor changes the type");
    myContentPane.add(myUpDownHint, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    // Linking the labels lets their N and T mnemonics move focus to the name field and the combo.
    label1.setLabelFor(myNameField);
    label2.setLabelFor(myAccessTypeCombo);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  /**
   * Listeners are called after every change to the name field's document, including removals.
   */
  public interface Listener extends EventListener {
    void nameChanged();
  }
}
