/*
 * Builds a new server inside the create-project wizard: a name field sits above a
 * WebServerConfigForm, and both live in one content pane. doInit makes a fresh WebServerConfig for
 * the model's scenario, set to the scenario's first access type and that type's default port. It
 * keeps the server already shown instead when that server is for the same scenario and has not
 * been registered yet. commit validates the name and access type, applies the form and checks the
 * connection, then registers the server with WebServersConfigManager and stores it on the shared
 * model. Which step comes before and after depends on the scenario and on whether it already has
 * servers to choose from.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.WebServerConfigForm;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A new server of the scenario's kind, with its connection settings.
 */
public class AddServerStep extends BaseStep {
  /**
   * The step's class object is its wizard id, and the other steps name it in their next and
   * previous step ids.
   */
  public static final Object ID = AddServerStep.class;

  private final JPanel myContentPane = new JPanel(new BorderLayout(0, 4));
  private final JTextField myNameField = new JTextField();
  private WebServerConfig myServer;
  private WebServerConfigForm myForm;
  private Scenario myScenario;

  public AddServerStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.add.server.step.title"), model);
    final JPanel namePane = new JPanel(new BorderLayout(4, 0));
    final JLabel nameLabel = new JLabel(WDBundle.message("create.web.project.server.name.label"));
    nameLabel.setLabelFor(myNameField);
    namePane.add(nameLabel, BorderLayout.WEST);
    namePane.add(myNameField, BorderLayout.CENTER);
    myContentPane.add(namePane, BorderLayout.NORTH);
    // Each edit of the name tells the wizard to refresh. isComplete stays true whatever the name
    // is, so an empty name is caught only by validate at commit.
    myNameField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    return myModel.scenario == Scenario.LocalServer ? ChooseWebPathStep.ID : ChooseRemotePathStep.ID;
  }

  public Object getPreviousStepId() {
    // When the scenario already has servers, this step was reached from ChooseServerStep.
    // Otherwise back leads to the local file chooser for a local server, and for the other
    // scenarios to the step chosen by whether the default configuration is used.
    if (!myModel.getServersForCurrentScenario().isEmpty()) return ChooseServerStep.ID;
    if (myModel.scenario == Scenario.LocalServer) return FileChooserStep.ID_LOCAL_SERVER;
    return myModel.isDefaultConfigUsed() ? SpecifyLocalPathStep.ID : PublishOptionsStep.ID;
  }

  public boolean isComplete() {
    return true;
  }

  /**
   * Checks the connection with the settings as entered, then registers the server and makes it the
   * model's.
   */
  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    // Going back skips validation and registration, so leaving the step with half-typed settings
    // adds no server.
    if (commitType == AbstractWizardStepEx.CommitType.Prev) return;
    final String error = validate();
    if (error != null) {
      throw new CommitStepException(error);
    }
    // The form is applied and the name set before the connection check, so the check uses the
    // settings as typed.
    myForm.apply();
    myServer.setName(myNameField.getText().trim());
    try {
      ChooseServerStep.checkConnection(myServer, myContentPane, false);
    }
    finally {
      // a password asked for on the way shows in the form
      myForm.updatePassword(myServer);
    }
    // This line is reached only if checkConnection returns normally. If the check throws, the
    // finally block still refreshes the password and the server is neither registered nor set on
    // the model.
    WebServersConfigManager.getInstance().addServer(myServer);
    myModel.setServer(myServer);
  }

  @Nullable
  @Override
  protected String validate() {
    if (myNameField.getText().trim().isEmpty()) return WDBundle.message("create.web.project.server.name.is.empty");
    final AccessType type = myForm.getCurrentState().getFileTransferConfig().getAccessType();
    // The form allows any access type, so the chosen one must be among the scenario's access
    // types; otherwise the message names the type's title.
    return ArrayUtil.contains(type, myModel.scenario.accessTypes) ? null : WDBundle.message("create.web.project.server.type.invalid", type.getTitle());
  }

  /**
   * A new server of the scenario's first kind, unless the one shown is still for this scenario and
   * not yet added.
   */
  @Override
  protected void doInit() {
    // Once commit has registered the server, findServer finds it, so coming back to this step
    // builds a new server instead of editing the registered one.
    if (myServer != null && myScenario == myModel.scenario && WebServersConfigManager.getInstance().findServer(myServer.getId()) == null) {
      return;
    }
    myScenario = myModel.scenario;
    final AccessType type = myScenario.accessTypes[0];
    myServer = new WebServerConfig(WebServerConfig.getNextId());
    myServer.initializeNewCreatedServer();
    myServer.getFileTransferConfig().setAccessType(type);
    myServer.getFileTransferConfig().setPort(type.getDefaultPort());
    if (myForm != null) myContentPane.remove(myForm.createComponent());
    myForm = new WebServerConfigForm(myServer, myContentPane);
    myContentPane.add(myForm.createComponent(), BorderLayout.CENTER);
    // The name is cleared only for a new server; it is kept when the unregistered server is shown
    // again.
    myNameField.setText("");
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.add.server.step.summary");
  }
}
