/*
 * Lets the user browse the model's server in a ServerBrowserForm, pick the folder that becomes the
 * project's remote root, and mark folders under it with the excluded or resource-root kinds. The
 * root and the marks live in the shared model as getServerPath and getRemoteActionPaths, keyed by
 * each description's key, and a label restates them after each change. doInit rebuilds the browser
 * and drops all marks only when the model's server differs from the one shown last. commit turns
 * the root into one path mapping from the model's local path to that root, set for the server's id
 * in the wizard's configuration.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserForm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The folder on the server to create the project from, chosen in a browser of the server, and the
 * folders under it marked with the remote ActionTypeDescription kinds.
 */
public class ChooseRemotePathStep extends BaseStep {
  public static final Object ID = ChooseRemotePathStep.class;
  /**
   * The kinds offered here, in button order. Each kind has its own list in the model's remote
   * action paths, and the state label lists the kinds in this order.
   */
  private static final ActionTypeDescription.Remote[] REMOTE_ACTION_TYPE_DESCRIPTIONS = {
    ActionTypeDescription.REMOTE_EXCLUDE_FOLDERS_ACTION_DESCRIPTION,
    ActionTypeDescription.REMOTE_RESOURCE_ROOTS_ACTION_DESCRIPTION
  };

  private final JPanel myContentPane = new JPanel(new BorderLayout(0, 4));
  private final JLabel myStateLabel = new JLabel();
  private ServerBrowserForm myForm;
  private WebServerConfig myShownServer;

  public ChooseRemotePathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.remote.path.step.title"), model);
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    final JButton rootButton = new JButton(WDBundle.message("create.web.project.remote.root.button"));
    rootButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setRoot();
      }
    });
    buttons.add(rootButton);
    for (final ActionTypeDescription.Remote description : REMOTE_ACTION_TYPE_DESCRIPTIONS) {
      buttons.add(FileChooserForm.createMarkButton(description, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          toggleMark(description);
        }
      }));
    }
    final JPanel north = new JPanel(new BorderLayout(0, 4));
    north.add(buttons, BorderLayout.NORTH);
    north.add(myStateLabel, BorderLayout.CENTER);
    myContentPane.add(north, BorderLayout.NORTH);
  }

  /**
   * The path selected in the browser or typed in its path field.
   */
  @Nullable
  private WebServerConfig.RemotePath getSelection() {
    final WebServerConfig.RemotePath selection = myForm.getSelection();
    // Blank or whitespace-only text counts as no selection. Otherwise the path is trimmed into a
    // new RemotePath, so spaces typed around it in the path field never reach the model.
    return selection == null || StringUtil.isEmptyOrSpaces(selection.path) ? null : new WebServerConfig.RemotePath(selection.path.trim());
  }

  private boolean isUnderRoot(WebServerConfig.RemotePath path) {
    // Uses the server's case-sensitivity flag. Callers must make sure the model has a server path,
    // because its path is read here without a check.
    return DeploymentPathUtils.isAncestor(myModel.getServerPath().path, path.path, myModel.getServer().isCaseSensitive());
  }

  /**
   * Makes the selection the project root; marks outside it are dropped.
   */
  private void setRoot() {
    final WebServerConfig.RemotePath selection = getSelection();
    if (selection == null) return;
    myModel.setServerPath(selection);
    for (ActionTypeDescription.Remote description : REMOTE_ACTION_TYPE_DESCRIPTIONS) {
      // Each kind's list is filtered in place through its iterator, so marks no longer under the
      // new root are dropped. For example, moving the root from /www to /www/app drops a mark on
      // /www/lib.
      for (Iterator<WebServerConfig.RemotePath> it = myModel.getRemoteActionPaths().get(description.key).iterator(); it.hasNext(); ) {
        if (!isUnderRoot(it.next())) it.remove();
      }
    }
    updateStateLabel();
    // Only a root change notifies the wizard, because isComplete depends on the root alone and
    // marking cannot change it.
    fireStateChanged();
  }

  /**
   * Marks the selection (under the project root) with the kind, or unmarks it if the kind marks it
   * already; a path has one kind at most.
   */
  private void toggleMark(ActionTypeDescription.Remote description) {
    final WebServerConfig.RemotePath selection = getSelection();
    // Nothing happens without a selection, before a root is set, or for a path outside the root.
    // The null check on the root comes before isUnderRoot, which needs the root.
    if (selection == null || myModel.getServerPath() == null || !isUnderRoot(selection)) return;
    // If the removal succeeds, the path had this kind and is now unmarked. Otherwise the path is
    // removed from every kind's list and then added under this kind, so it ends up with one kind
    // at most.
    if (!myModel.getRemoteActionPaths().get(description.key).remove(selection)) {
      for (ActionTypeDescription.Remote other : REMOTE_ACTION_TYPE_DESCRIPTIONS) {
        myModel.getRemoteActionPaths().get(other.key).remove(selection);
      }
      myModel.getRemoteActionPaths().putValue(description.key, selection);
    }
    updateStateLabel();
  }

  private void updateStateLabel() {
    final WebServerConfig.RemotePath root = myModel.getServerPath();
    final StringBuilder text = new StringBuilder(WDBundle.message("create.web.project.remote.root.label", root != null ? root.path : ""));
    for (ActionTypeDescription.Remote description : REMOTE_ACTION_TYPE_DESCRIPTIONS) {
      final Collection<WebServerConfig.RemotePath> paths = myModel.getRemoteActionPaths().get(description.key);
      // The separator starts with the kind's title, so the first path of each kind is introduced
      // by it and later paths follow after commas. A kind with no paths adds nothing; for example,
      // one excluded folder /www/tmp appends "; <title>: /www/tmp" after the root text.
      String separator = "; " + description.title + ": ";
      for (WebServerConfig.RemotePath path : paths) {
        text.append(separator).append(path.path);
        separator = ", ";
      }
    }
    myStateLabel.setText(text.toString());
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    return ChooseWebPathStep.ID;
  }

  public Object getPreviousStepId() {
    // Mirrors how this step is reached: a scenario with no servers came through AddServerStep, any
    // other through ChooseServerStep.
    return myModel.getServersForCurrentScenario().isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
  }

  public boolean isComplete() {
    // commit reads the server path without a check, so the step stays incomplete until a root is
    // set.
    return myModel.getServerPath() != null;
  }

  /**
   * Keeps the chosen root as the server's mapping in the wizard's configuration.
   */
  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    if (commitType == AbstractWizardStepEx.CommitType.Prev) return;
    // Using TempDeploymentPathMapping lets this mapping be turned into a plain one later through
    // cloneAsDeploymentPathMapping. The mapping is given to the configuration as a one-element
    // list under the server's id.
    final TempDeploymentPathMapping mapping = new TempDeploymentPathMapping();
    mapping.setLocalPath(myModel.localPath);
    mapping.setDeployPath(myModel.getServerPath().path);
    myModel.getConfig().setPathMappings(myModel.getServer().getId(), Collections.<DeploymentPathMapping>singletonList(mapping));
  }

  /**
   * Browses the model's server; another server than last time starts over without marks.
   */
  @Override
  protected void doInit() {
    // Compares servers by identity. The same server shown again keeps its browser and its marks.
    if (myModel.getServer() != myShownServer) {
      myShownServer = myModel.getServer();
      myModel.getRemoteActionPaths().clear();
      if (myForm != null) {
        myContentPane.remove(myForm.getContentPane());
        // The old browser is both taken off the pane and disposed, since this step created and
        // owns it.
        Disposer.dispose(myForm);
      }
      myForm = new ServerBrowserForm();
      // Opens at the model's current root when there is one.
      myForm.initialize(myShownServer, true, FileTransferConfig.Origin.Default, myModel.getServerPath(), null, true);
      myContentPane.add(myForm.getContentPane(), BorderLayout.CENTER);
    }
    updateStateLabel();
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm != null ? myForm.getPreferredFocusedComponent() : null;
  }

  @Override
  public void dispose() {
    // The step owns the last browser it created, so that browser is disposed with the step.
    if (myForm != null) Disposer.dispose(myForm);
  }

  @Nls
  @NotNull
  @Override
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.remote.path.step.summary");
  }

  /**
   * Mapping made while browsing the server in this step; it is turned into a plain mapping before
   * the configuration goes to the new project.
   */
  public static class TempDeploymentPathMapping extends DeploymentPathMapping {
    /**
     * Copies only the local, deploy and web paths into a new plain DeploymentPathMapping.
     */
    public DeploymentPathMapping cloneAsDeploymentPathMapping() {
      final DeploymentPathMapping result = new DeploymentPathMapping();
      result.setLocalPath(getLocalPath());
      result.setDeployPath(getDeployPath());
      result.setWebPath(getWebPath());
      return result;
    }
  }
}
