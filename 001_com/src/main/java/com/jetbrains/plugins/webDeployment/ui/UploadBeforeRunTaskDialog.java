/*
 * Edits the root paths and target server of an upload-before-run task in a dialog. The constructor
 * reads the task's stored server into myServerIdAndName, and init then builds
 * UploadBeforeRunTaskForm through createCenterPanel. OK copies the form's paths and server back
 * into the task. The form is disposed along with the dialog.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.UploadBeforeRunTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;
import com.jetbrains.plugins.webDeployment.ui.config.mappings.MappingsConfigurableTab;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadBeforeRunTaskDialog extends DialogWrapper {
  private UploadBeforeRunTaskForm myForm;
  private final Project myProject;
  private final UploadBeforeRunTask myTask;
  @Nullable private final Pair<String,String> myServerIdAndName;

  public UploadBeforeRunTaskDialog(Project project, UploadBeforeRunTask task) {
    super(project, false);
    myProject = project;
    myTask = task;
    final String id = task.getServerId();
    final String name = task.getServerName();
    // Both id and name must be non-empty; otherwise null goes to the form and the title uses the
    // generic server text.
    myServerIdAndName = (StringUtil.isEmpty(id)) || StringUtil.isEmpty(name) ? null : Pair.create(id, name);
    setTitle(WDBundle.message("upload.before.run.dialog.title", myServerIdAndName != null ? myServerIdAndName.second : WDBundle.message("web.server.capitalized")));
    setSize(600, 300);
    init();
  }

  @NotNull
  protected Action[] createLeftSideActions() {
    // The form is refreshed after the settings are shown, so edited mappings appear in it.
    final Action[] actions = {new AbstractAction(WDBundle.message("edit.mappings.action.title")) {
      public void actionPerformed(ActionEvent e) {
        // opens the deployment settings on the mappings tab
        DeploymentConfigurable.show(null, false, myProject, MappingsConfigurableTab.INDEX);
        myForm.updateUi();
      }
    }};

    //noinspection ConstantConditions
    return actions;
  }

  protected String getDimensionServiceKey() {
    // Keyed by class name, so the dialog's remembered size and position are shared by every
    // instance.
    return getClass().getName();
  }

  protected JComponent createCenterPanel() {
    myForm = new UploadBeforeRunTaskForm(myProject, myTask.getRoots(), myServerIdAndName);
    return myForm.getContentPane();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  protected void doOKAction() {
    // Replaces the contents of the task's roots list in place instead of assigning a new list.
    myTask.getRoots().clear();
    myTask.getRoots().addAll(myForm.getPaths());
    final Pair<String,String> serverIdAndName = myForm.getServerIdAndName();
    // A null pair clears both server fields of the task.
    if (serverIdAndName == null) {
      myTask.setServerId(null);
      myTask.setServerName(null);
    } else {
      myTask.setServerId(serverIdAndName.first);
      myTask.setServerName(serverIdAndName.second);
    }

    super.doOKAction();
  }

  protected void dispose() {
    super.dispose();
    // The form is disposed after the dialog's own disposal.
    Disposer.dispose(myForm);
  }
}
