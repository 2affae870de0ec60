/*
 * Edits one WebServerConfig's connection settings in a form laid out in code. The constructor
 * fills the access-type combo, wires every field, checkbox and button to fireChanged, then calls
 * reset to load the server. Each change rebuilds a candidate state by applying the form to a clone
 * of the server. That state drives visibility and the warning label, and is handed to the
 * listeners. apply writes the same values into the edited server. The advanced options live in a
 * separate working object that reset loads and the advanced dialog replaces.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.ide.wizard.CommitStepCancelledException;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.ChooseServerStep;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Connection tab of a server's settings: access type, host, port, root path, credentials or
 * the mounted folder, the web URL, the advanced options (AdvancedOptionsForm in a dialog) and a
 * connection test.
 */
public class WebServerConfigForm {
  /**
   * apply is the one path that writes the form into this server; everything else applies the form
   * to clones of it.
   */
  private final WebServerConfig myServer;
  private final EventDispatcher<Listener> myEventDispatcher = EventDispatcher.create(Listener.class);
  /**
   * The form's working advanced options, loaded by reset and replaced by the advanced dialog on
   * OK. applyTo hands clone() of it to the config.
   */
  private AdvancedOptionsConfig myAdvancedOptions;
  /**
   * True while reset fills the widgets, so the events those updates trigger are not reported as
   * changes.
   */
  private boolean myResetting;

  private JPanel myContentPane;
  private JComboBox myAccessTypeCombo;
  private JTextField myHostField;
  private JTextField myPortField;
  private JTextField myRootFolderField;
  private JTextField myUserNameField;
  private JCheckBox myAnonymousCheckBox;
  private JPasswordField myPasswordField;
  private JCheckBox mySavePasswordCheckBox;
  private JCheckBox myUseKeyPairCheckBox;
  private TextFieldWithBrowseButton myPrivateKeyField;
  private TextFieldWithBrowseButton myMountedFolderField;
  private JTextField myUrlField;
  private JButton myAdvancedOptionsButton;
  private JButton myTestConnectionButton;
  private JLabel myMessageLabel;
  /**
   * Widgets shown only for protocol-based access types.
   */
  private JComponent[] myProtocolComponents;
  /**
   * Widgets shown only for the other types, which use a mounted folder.
   */
  private JComponent[] myMountComponents;
  /**
   * Widgets shown only for SFTP.
   */
  private JComponent[] myKeyPairComponents;

  /**
   * setupUI must run first: it creates every widget and the visibility groups that the listeners
   * and updateControls use. reset runs last, after all listeners are attached, and its myResetting
   * guard keeps this first load from firing changes.
   */
  public WebServerConfigForm(@NotNull WebServerConfig server, @Nullable Component parent) {
    myServer = server;
    $$$setupUI$$$();
    myAccessTypeCombo.setModel(new DefaultComboBoxModel(AccessType.values()));
    // Wraps the combo's own renderer, so the platform look stays and only the text and icon come
    // from the access type.
    myAccessTypeCombo.setRenderer(new AccessTypeComboRenderer(myAccessTypeCombo.getRenderer()));
    myMountedFolderField.addBrowseFolderListener(
      new BrowseMountedFolderActionListener(FileChooserDescriptorFactory.createSingleFolderDescriptor(), null));
    myPrivateKeyField.addBrowseFolderListener(
      new TextBrowseFolderListener(new FileChooserDescriptor(true, false, false, false, false, false), null));
    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());

    final ActionListener changeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireChanged();
      }
    };
    final DocumentAdapter documentListener = new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        fireChanged();
      }
    };
    // The password field and the text fields inside both browse fields are included, so typing in
    // any text box fires a change.
    for (JTextField field : new JTextField[]{myHostField, myPortField, myRootFolderField, myUserNameField, myPasswordField, myUrlField,
      myPrivateKeyField.getTextField(), myMountedFolderField.getTextField()}) {
      field.getDocument().addDocumentListener(documentListener);
    }
    for (JCheckBox box : new JCheckBox[]{myAnonymousCheckBox, mySavePasswordCheckBox, myUseKeyPairCheckBox}) {
      box.addActionListener(changeListener);
    }
    myAccessTypeCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new type brings its default port, as a new server gets in AddServerForm.
        myPortField.setText(String.valueOf(getAccessType().getDefaultPort()));
        fireChanged();
      }
    });
    myAdvancedOptionsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editAdvancedOptions();
      }
    });
    myTestConnectionButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        testConnection();
      }
    });
    reset();
  }

  public JComponent createComponent() {
    return myContentPane;
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    // Focus goes to the first field that the current type shows.
    return getAccessType().isProtocolBased() ? myHostField : myMountedFolderField.getTextField();
  }

  private AccessType getAccessType() {
    return (AccessType)myAccessTypeCombo.getSelectedItem();
  }

  public boolean isModified() {
    // Compares the candidate state with WebServerConfig.equals. Because textOf keeps unset values
    // null, an empty field over an unset value is not a difference.
    return !getCurrentState().equals(myServer);
  }

  public void apply() {
    applyTo(myServer);
  }

  /**
   * Writes the URL and the whole transfer config; the name is edited elsewhere.
   */
  public void applyTo(WebServerConfig server) {
    server.setUrl(textOf(myUrlField, server.getUrl()));
    final FileTransferConfig config = server.getFileTransferConfig();
    config.setAccessType(getAccessType());
    config.setHost(textOf(myHostField, config.getHost()));
    try {
      // Example: " 22 " parses as 22, while an empty or non-numeric field stores -1.
      config.setPort(Integer.parseInt(myPortField.getText().trim()));
    }
    catch (NumberFormatException e) {
      config.setPort(-1);
    }
    config.setRootFolder(textOf(myRootFolderField, config.getRootFolder()));
    // The types that use a mounted folder always get one (empty until chosen), as the Mappings tab reads it.
    config.setMountedFolder(
      getAccessType().isProtocolBased() ? textOf(myMountedFolderField.getTextField(), config.getMountedFolder()) : myMountedFolderField.getText().trim());
    config.setAnonymous(myAnonymousCheckBox.isSelected());
    config.setUserName(textOf(myUserNameField, config.getUserName()));
    config.setUseKeyPair(myUseKeyPairCheckBox.isSelected());
    config.setPrivateKeyFile(textOf(myPrivateKeyField.getTextField(), config.getPrivateKeyFile()));
    // Only one secret is written, chosen by the key-pair box: either the passphrase and its store
    // flag, or the password and its store flag. The other keeps its current value.
    if (config.isUseKeyPair()) {
      config.setPassphrase(textOf(myPasswordField, config.getPassphrase()), false);
      config.setStorePassphrase(mySavePasswordCheckBox.isSelected());
    }
    else {
      config.setPassword(textOf(myPasswordField, config.getPassword()), false);
      config.setStorePassword(mySavePasswordCheckBox.isSelected());
    }
    // Passes clone() of the working options, not the field itself.
    config.setAdvancedOptions(myAdvancedOptions.clone());
  }

  /**
   * The trimmed field text; the old value itself when the field shows it, so an unset (null) value
   * stays unset.
   */
  private static String textOf(JTextField field, @Nullable String oldValue) {
    // Password fields are read as typed, without trimming; other fields are trimmed. Example: an
    // old value of null and an empty field give null, and an old "host" with the field " host "
    // gives back the old object.
    final String text = field instanceof JPasswordField ? new String(((JPasswordField)field).getPassword()) : field.getText().trim();
    return text.equals(StringUtil.notNullize(oldValue)) ? oldValue : text;
  }

  public void reset() {
    final FileTransferConfig config = myServer.getFileTransferConfig();
    myResetting = true;
    // The type goes first: selecting it fires the combo listener, which writes the type's default
    // port, so the stored port set next must overwrite it.
    myAccessTypeCombo.setSelectedItem(config.getAccessType());
    myHostField.setText(config.getHost());
    myPortField.setText(String.valueOf(config.getPort()));
    myRootFolderField.setText(config.getRootFolder());
    myMountedFolderField.setText(config.getMountedFolder());
    myAnonymousCheckBox.setSelected(config.isAnonymous());
    myUserNameField.setText(config.getUserName());
    myUseKeyPairCheckBox.setSelected(config.isUseKeyPair());
    myPrivateKeyField.setText(config.getPrivateKeyFile());
    // Runs after the key-pair box is set, matching the choice applyTo makes when writing the
    // secret back.
    updatePassword(myServer);
    myUrlField.setText(myServer.getUrl());
    myAdvancedOptions = config.getAdvancedOptions().clone();
    myResetting = false;
    // Called here because fireChanged, which normally refreshes the controls, returns early during
    // reset. Listeners are not told about a reset.
    updateControls();
  }

  /**
   * Takes the password (or passphrase) and whether it is stored from the given state, e.g. after a
   * login dialog asked for it.
   */
  public void updatePassword(WebServerConfig server) {
    final FileTransferConfig config = server.getFileTransferConfig();
    final boolean keyPair = config.isUseKeyPair();
    // A null secret leaves the field empty, and textOf then keeps it null unless something is
    // typed.
    myPasswordField.setText(keyPair ? config.getPassphrase() : config.getPassword());
    mySavePasswordCheckBox.setSelected(
      (keyPair ? config.getPassphraseState() : config.getPasswordState()) == FileTransferConfig.PasswordState.Store);
  }

  /**
   * Nothing is released here; listeners go away with the Disposable passed to addListener.
   */
  public void disposeUIResources() {
  }

  /**
   * The server as the form shows it now, as a clone; the edited server is not touched.
   */
  public WebServerConfig getCurrentState() {
    final WebServerConfig state = myServer.clone();
    // Runs on every change from both updateControls and fireChanged, so each edit builds this
    // state twice.
    applyTo(state);
    return state;
  }

  public Icon getIcon(@Iconable.IconFlags int flags) {
    // The flags are ignored; the icon follows the selected type.
    return getAccessType().getIcon();
  }

  public void addListener(Listener listener, Disposable parentDisposable) {
    // The listener is removed when parentDisposable is disposed.
    myEventDispatcher.addListener(listener, parentDisposable);
  }

  public void fireChanged() {
    // Field updates made by reset itself are not changes.
    if (myResetting) return;
    // Controls are refreshed before listeners run, so the form already matches the state they
    // receive.
    updateControls();
    myEventDispatcher.getMulticaster().changed(getCurrentState());
  }

  private void updateControls() {
    final AccessType type = getAccessType();
    for (JComponent c : myProtocolComponents) c.setVisible(type.isProtocolBased());
    for (JComponent c : myMountComponents) c.setVisible(!type.isProtocolBased());
    // Key-pair widgets need SFTP; for mount types they are hidden along with the protocol ones.
    for (JComponent c : myKeyPairComponents) c.setVisible(type == AccessType.SFTP);
    // Enabled flags follow their checkboxes even while the widgets are hidden.
    myPrivateKeyField.setEnabled(myUseKeyPairCheckBox.isSelected());
    myUserNameField.setEnabled(!myAnonymousCheckBox.isSelected());
    myPasswordField.setEnabled(!myAnonymousCheckBox.isSelected());
    mySavePasswordCheckBox.setEnabled(!myAnonymousCheckBox.isSelected());
    final FileTransferConfig config = getCurrentState().getFileTransferConfig();
    final String message = config.validateFast();
    // A validateFast error wins over the non-blocking warnings. When both are null the label text
    // is null and the label is hidden.
    myMessageLabel.setText(message != null ? message : config.getNonBlockingWarnings());
    myMessageLabel.setVisible(myMessageLabel.getText() != null);
  }

  /**
   * Connects with the settings as shown (asking for a missing password) and reports the outcome; a
   * password given on the way is shown in the form.
   */
  private void testConnection() {
    final WebServerConfig server = getCurrentState();
    final String title = WDBundle.message("checking.connection", server.getName());
    try {
      ChooseServerStep.checkConnection(server, myContentPane, false);
      Messages.showInfoMessage((Project)null, WDBundle.message("connection.to.succeeded", server.getName()), title);
    }
    catch (CommitStepCancelledException ignored) {
    }
    catch (CommitStepException e) {
      // Only a failed check shows an error; a cancelled one shows nothing.
      Messages.showErrorDialog(myContentPane, e.getMessage(), title);
    }
    // Runs after success, failure and cancel alike. It copies into the form the password and store
    // flag the check left in the clone, and myServer is untouched.
    updatePassword(server);
  }

  private void editAdvancedOptions() {
    // The dialog edits a clone, so Cancel leaves myAdvancedOptions as it was.
    final AdvancedOptionsConfig options = myAdvancedOptions.clone();
    final AdvancedOptionsForm form = new AdvancedOptionsForm(options, getAccessType());
    final DialogWrapper dialog = new DialogWrapper(myContentPane, true) {
      {
        setTitle(WDBundle.message("advanced.options.dialog.title", myServer.getName()));
        init();
      }

      protected JComponent createCenterPanel() {
        return form.getContentPane();
      }

      public JComponent getPreferredFocusedComponent() {
        return form.getPreferredFocusedComponent();
      }

      @Override
      protected void doOKAction() {
        // An invalid connection limit keeps the dialog open with the error shown.
        final String error = form.getErrorMessage();
        form.setMessage(error);
        if (error == null) {
          super.doOKAction();
        }
      }
    };
    if (dialog.showAndGet()) {
      // form.apply writes the dialog's values into the clone, which then replaces the working
      // options and triggers a change.
      form.apply();
      myAdvancedOptions = options;
      fireChanged();
    }
  }

  /**
   * With an extra component, the field takes column 1 and the extra column 2; without one, the
   * field spans both. The label is returned so the caller can group it for hiding.
   */
  private JLabel addRow(int row, String label, JComponent component, @Nullable JComponent extra) {
    final JLabel jLabel = new JLabel(label);
    jLabel.setLabelFor(component);
    myContentPane.add(jLabel, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(component, new GridConstraints(row, 1, 1, extra == null ? 2 : 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    if (extra != null) {
      myContentPane.add(extra, new GridConstraints(row, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }
    return jLabel;
  }

  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    // 12 rows by 3 columns. Rows 0 to 9 hold the fields, row 10 the two buttons, and row 11 the
    // message label, the only one allowed to grow vertically.
    myContentPane.setLayout(new GridLayoutManager(12, 3, new Insets(0, 0, 0, 0), -1, -1));
    myAccessTypeCombo = new JComboBox();
    myHostField = new JTextField();
    myPortField = new JTextField(6);
    myRootFolderField = new JTextField();
    myMountedFolderField = new TextFieldWithBrowseButton();
    myUserNameField = new JTextField();
    myAnonymousCheckBox = new JCheckBox("Anonymous login");
    myPasswordField = new JPasswordField();
    mySavePasswordCheckBox = new JCheckBox("Save password");
    myUseKeyPairCheckBox = new JCheckBox("Use key pair (OpenSSH or PuTTY)");
    myPrivateKeyField = new TextFieldWithBrowseButton();
    myUrlField = new JTextField();
    myAdvancedOptionsButton = new JButton("Advanced options...");
    myTestConnectionButton = new JButton("Test connection...");
    myMessageLabel = new JLabel();
    addRow(0, "Type:", myAccessTypeCombo, null);
    final JLabel hostLabel = addRow(1, "Host:", myHostField, null);
    final JLabel portLabel = addRow(2, "Port:", myPortField, null);
    final JLabel rootLabel = addRow(3, "Root path:", myRootFolderField, null);
    final JLabel folderLabel = addRow(4, "Folder:", myMountedFolderField, null);
    final JLabel userLabel = addRow(5, "User name:", myUserNameField, myAnonymousCheckBox);
    final JLabel passwordLabel = addRow(6, "Password:", myPasswordField, mySavePasswordCheckBox);
    myContentPane.add(myUseKeyPairCheckBox, new GridConstraints(7, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel keyLabel = addRow(8, "Private key file:", myPrivateKeyField, null);
    addRow(9, "Web server root URL:", myUrlField, null);
    myContentPane.add(myAdvancedOptionsButton, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(myTestConnectionButton, new GridConstraints(10, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myContentPane.add(myMessageLabel, new GridConstraints(11, 0, 1, 3, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    // The advanced options button is in the protocol group, so mount types hide it.
    myProtocolComponents = new JComponent[]{hostLabel, myHostField, portLabel, myPortField, rootLabel, myRootFolderField, userLabel,
      myUserNameField, myAnonymousCheckBox, passwordLabel, myPasswordField, mySavePasswordCheckBox, myAdvancedOptionsButton};
    myMountComponents = new JComponent[]{folderLabel, myMountedFolderField};
    myKeyPairComponents = new JComponent[]{myUseKeyPairCheckBox, keyLabel, myPrivateKeyField};
  }

  /**
   * Told after every change the user makes, never on reset.
   */
  public interface Listener extends EventListener {
    /**
     * effective: the server as the form shows it now.
     */
    void changed(WebServerConfig effective);
  }

  /**
   * Shows an access type by its title and icon, through the combo's own renderer.
   */
  public static class AccessTypeComboRenderer implements ListCellRenderer {
    private final ListCellRenderer myOriginal;

    public AccessTypeComboRenderer(ListCellRenderer original) {
      myOriginal = original;
    }

    /**
     * Values other than AccessType reach the original renderer unchanged and get no icon set here.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      final Component component = myOriginal.getListCellRendererComponent(
        list, value instanceof AccessType ? ((AccessType)value).getTitle() : value, index, isSelected, cellHasFocus);
      if (component instanceof JLabel && value instanceof AccessType) {
        ((JLabel)component).setIcon(((AccessType)value).getIcon());
      }
      return component;
    }
  }
}
