/*
 * A wizard page that lets the user pick an existing local folder and mark folders inside it as
 * test roots, excluded folders or resource roots, storing the results in the shared model. One
 * instance is created per scenario, NoServer or LocalServer, each with its own page id, and the
 * scenario decides where navigation goes next. The embedded FileChooserForm supplies both the
 * folder and the marked paths, and its state changes are forwarded to the wizard so completeness
 * is checked again.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FileChooserStep extends BaseStep {
  public static final ActionTypeDescription.Local[] LOCAL_ACTION_TYPE_DESCRIPTIONS = {
      ActionTypeDescription.LOCAL_TEST_ROOTS_ACTION_DESCRIPTION,
      ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION,
      ActionTypeDescription.LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION
  };
  /**
   * Page ids pair this class with a scenario, so the two instances are distinct pages and other
   * pages can target either one.
   */
  public static final Object ID_NO_SERVER = Pair.create(FileChooserStep.class, Scenario.NoServer);
  public static final Object ID_LOCAL_SERVER = Pair.create(FileChooserStep.class, Scenario.LocalServer);
  
  private final FileChooserForm myForm;
  private final Scenario myScenario;
  private JPanel myFormPane;
  private JPanel myContentPane;
  private final Object myID;

  public FileChooserStep(CreateProjectModel model, Scenario scenario) {
    super(WDBundle.message("create.web.project.choose.directory.step.title"), model);
    // The generated layout must exist first, because the form's panels are added into myFormPane
    // below.
    $$$setupUI$$$();

    myID = scenario == Scenario.NoServer ? ID_NO_SERVER : ID_LOCAL_SERVER;
    myScenario = scenario;

    final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    myForm = new FileChooserForm(descriptor, null, null);
    JPanel northSection = new JPanel(new BorderLayout());
    myFormPane.add(northSection, BorderLayout.NORTH);
    final JComponent titlePane = myForm.createTitlePane();
    if (titlePane != null) {
      northSection.add(titlePane, BorderLayout.CENTER);
    }
    JComponent centerSection = new JPanel(new BorderLayout());
    myFormPane.add(centerSection, BorderLayout.CENTER);
    centerSection.add(myForm.createCenterPanel(), BorderLayout.CENTER);
    // Forwards form edits to the wizard so buttons such as Next and Finish are updated.
    myForm.addListener(new FileChooserForm.StateChangeListener() {
      @Override
      public void stateChanged() {
        FileChooserStep.this.fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    return myID;
  }

  @Override
  public Object getNextStepId() {
    // NoServer ends the wizard here; LocalServer goes on to adding a server when none is
    // configured for the scenario, else to choosing one.
    if (myScenario == Scenario.NoServer) return null;
    return CreateProjectModel.getServers(myScenario).isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public Object getPreviousStepId() {
    return ChooseScenarioStep.ID;
  }

  public boolean isComplete() {
    // this step only matters for the scenario it was created for
    if (myScenario != myModel.scenario) return true;
    // Otherwise a project root must be selected.
    return myForm.getProjectRoot() != null;
  }

  public void commit(final AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    // Going back saves nothing; a forward commit expects isComplete to have held, so a project
    // root is selected.
    if (commitType == AbstractWizardStepEx.CommitType.Prev) return;
    myModel.localPath = myForm.getProjectRoot().getPresentableUrl();
    processActionPaths();
  }

  private void processActionPaths() {
    MultiMap<String, VirtualFile> actionPaths = myForm.getActionPaths();
    // Previous local action paths are replaced, not merged, so revisiting this page leaves no
    // stale entries.
    myModel.getLocalActionPaths().clear();
    myModel.getLocalActionPaths().putAllValues(actionPaths);
    
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  @Override
  protected void doInit() {
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  private void createUIComponents() {
    myForm.createCenterPanel();
  }

  @Override
  public void dispose() {
    // Disposing the page also disposes the form it owns.
    Disposer.dispose(myForm);
  }

  @Override
  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.choose.project.directory";
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.file.chooser.step.summary");
  }

  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myContentPane = panel;
    // One cell holding the form pane, which gets the title section in the north and the chooser
    // panel in the center.
    panel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JPanel formPanel = new JPanel();
    myFormPane = formPanel;
    formPanel.setLayout(new BorderLayout(0, 0));
    panel.add(formPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
