/*
 * Runs a multi-page dialog whose pages all read and write one shared CreateProjectModel, then
 * builds and opens a project from the choices once the user confirms. The page list is built in a
 * fixed order, and the first registered contributor extension, if any, can wrap each page and
 * append its own. After the dialog closes with OK, creation takes one of two paths. With no
 * server, it marks local roots and opens the chosen folder. Otherwise it builds a path mapping,
 * stores it in the publish config, downloads files when the server needs transfer, and then opens
 * the project, applies the config, renames it and its module, and marks folders. Download errors
 * are collected during the transfer and reported inside the new project afterwards.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.RecentProjectsManager;
import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.actions.createproject.CreateProjectModel.Scenario;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateWebProjectWizard extends AbstractWizardEx {
  private static final Logger LOG = Logger.getInstance(CreateWebProjectWizard.class.getName());

  @Nullable private final Project myProject;
  @NotNull private final Component myComponent;
  private final CreateProjectModel myModel;
  /**
   * Caps how many collected download errors go into the warning balloon; the full list stays
   * reachable through the balloon's hyperlink.
   */
  private static final int MAX_ERRORS_IN_BALLOON = 2;

  /**
   * Every page gets the same model, so choices made on one page are visible to later pages and to
   * doCreateProject. When a contributor exists, each built-in page is replaced in place by its
   * decorated version before the contributor's own pages are appended, so appended pages are not
   * decorated.
   */
  public static CreateWebProjectWizard createInstance(@Nullable Project project, @NotNull Component component) {
    CreateProjectModel model = new CreateProjectModel();
    CreateWebProjectWizardContributor contributor = getContributor();
    List<AbstractWizardStepEx> steps = new ArrayList<AbstractWizardStepEx>();
    steps.add(new ChooseScenarioStep(model));
    steps.add(new ChooseServerStep(model));
    steps.add(new AddServerStep(model));
    steps.add(new ChooseRemotePathStep(model));
    steps.add(new ChooseWebPathStep(model));
    steps.add(new SpecifyLocalPathStep(model));
    steps.add(new FileChooserStep(model, Scenario.NoServer));
    steps.add(new FileChooserStep(model, Scenario.LocalServer));
    steps.add(new PublishOptionsStep(model));
    if (contributor != null) {
      for (int i = 0; i < steps.size(); i++) {
        steps.set(i, contributor.decorateStep(steps.get(i), model));
      }
      steps.addAll(contributor.createStepsToAppend(model));
    }

    return new CreateWebProjectWizard(project, component, model, steps);
  }

  @Nullable
  private static CreateWebProjectWizardContributor getContributor() {
    // Only the first registered extension is used; with none registered this yields null and the
    // wizard keeps its built-in pages only.
    return ArrayUtil.getFirstElement(CreateWebProjectWizardContributor.EP_NAME.getExtensions());
  }

  private CreateWebProjectWizard(@Nullable Project project, @NotNull Component component, CreateProjectModel model,
                                 List<? extends AbstractWizardStepEx> steps) {
    super(WDBundle.message("create.web.project"), project, steps);
    myProject = project;
    myComponent = component;
    myModel = model;
  }

  @Override
  protected boolean canFinish() {
    // Besides the base class's own checks, Finish is enabled only on a page reporting no next
    // page; for example FileChooserStep in the NoServer scenario returns null there and so can
    // finish.
    return super.canFinish() && getCurrentStepObject().getNextStepId() == null;
  }

  @Override
  public void show() {
    super.show();
    // Creation runs only when the dialog was closed with OK.
    if (isOK()) {
      doCreateProject();
    }
  }

  private void doCreateProject() {
    // NoServer: the chosen local folder must already exist, so a missing file is an assertion
    // failure rather than something created here.
    if (myModel.scenario == Scenario.NoServer) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myModel.localPath);
      LOG.assertTrue(file != null && file.isValid());

      VirtualFile parent = file.getParent();
      if (parent != null) {
        RecentProjectsManager.getInstance().setLastProjectCreationLocation(parent.getPath());
      }
      // Resource roots are applied before the project is opened, with a null project, while
      // exclude folders and test roots need the opened project and are applied after it.
      ActionTypeDescription.LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, null);
      Project newProject = PlatformProjectOpenProcessor.getInstance().doOpenProject(file, null, false);
      ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, newProject);
      ActionTypeDescription.LOCAL_TEST_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), file, newProject);

      return;
    }

    // Server scenarios: a single mapping ties the local folder to the chosen server path and web
    // path.
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(myModel.localPath);

    if (myModel.getServer().needsTransfer()) {
      // Protocol-based access stores the server path as is; mounted-folder access stores only the
      // part of the server path below the mounted folder, compared with the local file system's
      // case sensitivity.
      if (myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased()) {
        mapping.setDeployPath(myModel.getServerPath().path);
      }
      else {
        String pathRemainder = DeploymentPathUtils.getPathRemainder(
          myModel.getServer().getFileTransferConfig().getMountedFolder(),
          myModel.getServerPath().path,
          SystemInfo.isFileSystemCaseSensitive
        );
        // If no remainder is found, null or empty, the root separator is used instead; this branch
        // runs only for non-protocol access, so File.separator is what gets chosen.
        if (pathRemainder == null || pathRemainder.length() == 0) {
          pathRemainder = myModel.getServer().getFileTransferConfig().getAccessType().isProtocolBased() ? "/" : File.separator;
        }
        mapping.setDeployPath(pathRemainder);
      }
    }

    // An empty web path becomes the root "/".
    mapping.setWebPath(myModel.webPath.length() > 0 ? myModel.webPath : "/");

    final String title = WDBundle.message("create.web.project");

    final File location = new File(myModel.localPath);

    // The local folder is created with any missing parents; on failure an error is shown, parented
    // to the current project if there is one, else to the invoking component, and creation stops.
    if (!location.exists() && !location.mkdirs()) {
      if (myProject != null) {
        Messages.showErrorDialog(myProject, WDBundle.message("failed.to.create.project.directory", location), title);
      }
      else {
        Messages.showErrorDialog(myComponent, WDBundle.message("failed.to.create.project.directory", location), title);
      }

      return;
    }

    // The lookup refreshes inside a write action so the newly created directory becomes visible in
    // the virtual file system; the synchronous recursive refresh after it picks up its existing
    // contents.
    final VirtualFile baseDir = ApplicationManager.getApplication().runWriteAction(new Computable<VirtualFile>() {
      @Override
      @Nullable
      public VirtualFile compute() {
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(myModel.localPath));
      }
    });
    baseDir.refresh(false, true);

    final PublishConfig publishConfig = myModel.getConfig();
    // The chosen server becomes the default and gets exactly this one mapping.
    publishConfig.setDefaultServer(myModel.getServer(), myModel.getServer().getName());
    publishConfig.setPathMappings(myModel.getServer().getId(), Collections.singletonList(mapping));

    final Map<String, List<DeploymentPathMapping>> newEntries = new HashMap<String, List<DeploymentPathMapping>>();

    // Every mapping of every server is replaced by a copy; temporary mappings made while browsing
    // remote paths are turned into ordinary ones, so no TempDeploymentPathMapping stays in the
    // stored config.
    for (Map.Entry<String, List<DeploymentPathMapping>> entry : publishConfig.getAllPathMappings().entrySet()) {
      final List<DeploymentPathMapping> newList = new ArrayList<DeploymentPathMapping>(entry.getValue().size());

      for (DeploymentPathMapping map : entry.getValue()) {
        if (map instanceof ChooseRemotePathStep.TempDeploymentPathMapping) {
          newList.add(((ChooseRemotePathStep.TempDeploymentPathMapping)map).cloneAsDeploymentPathMapping());
        }
        else {
          newList.add(map.clone());
        }
      }

      newEntries.put(entry.getKey(), newList);
    }
    publishConfig.setPathMappings(newEntries);

    // Filled with error-output lines by the transfer task's print override, and read only after
    // the project is opened.
    final List<String> downloadErrors = new ArrayList<String>();

    if (myModel.getServer().needsTransfer()) {
      // The download works on a clone so that turning off stop-on-first-error affects only this
      // transfer, not the config copied into the new project.
      PublishConfig downloadConfig = publishConfig.clone();
      downloadConfig.setStopOnFirstError(false);
      // Holds the task's outcome; the finally block in run sets false when doRun threw or set
      // nothing.
      final Ref<Boolean> result = new Ref<Boolean>();
      // Tracks revisions for the local folder; its files are cleared on construction, and it is
      // disposed in the finally below whether or not the transfer succeeds.
      DeploymentRevisionTracker revisionTracker =
        new DeploymentRevisionTrackerBase(myProject, new File(myModel.localPath).getName(), myModel.localPath) {
          {
            clearFiles();
          }
        };
      try {
        new TransferTask.ListBased(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject, myComponent), false, downloadConfig,
                                   myModel.getServer(), WDBundle.message("downloading.project.files"), false, false, true, revisionTracker) {
          @Override
          public void run(@NotNull final ProgressIndicator pi) {
            try {
              result.set(doRun(pi));
            }
            finally {
              if (result.isNull()) result.set(Boolean.FALSE);
            }
          }

          @Override
          protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
            // The operation list comes from scanning just the new base directory.
            return DownloadAction.scanFiles(context, Collections.singletonList(baseDir));
          }

          @Override
          protected void print(String text, ConsoleViewContentType contentType) {
            // Only error output is kept; all other console text from this transfer is dropped.
            if (contentType == ConsoleViewContentType.ERROR_OUTPUT) {
              downloadErrors.add(text);
            }
          }

          @Override
          protected void showBalloon(MessageType type, final String text, boolean isSummary) {
            // Only a summary error is shown, as a modal dialog scheduled on the event thread;
            // every other balloon from the transfer is suppressed.
            if (isSummary && type == MessageType.ERROR) {
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                  Messages.showErrorDialog(text, title);
                }
              });
            }
          }
        }.queue();
      }
      finally {
        Disposer.dispose(revisionTracker);
      }
      // A failed download stops creation before any project is opened.
      if (!result.get()) {
        return;
      }
    }

    final File parent = location.getParentFile();
    if (parent != null) {
      RecentProjectsManager.getInstance().setLastProjectCreationLocation(parent.getPath());
    }
    // As in the NoServer path, remote and local resource roots are applied before opening, and
    // exclude folders and test roots after.
    ActionTypeDescription.REMOTE_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getRemoteActionPaths(), baseDir, null, myModel.getServer(),
                                                                         publishConfig);
    ActionTypeDescription.LOCAL_RESOURCE_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, null);

    final Project newProject = PlatformProjectOpenProcessor.getInstance().doOpenProject(baseDir, null, false);

    if (newProject != null) {
      // A non-empty custom name renames and saves the project and, when there is exactly one
      // module with a different name, renames that module too; the module rename takes effect only
      // when the modifiable model is committed inside a write action.
      if (!StringUtil.isEmpty(myModel.projectName)) {
        ((ProjectEx)newProject).setProjectName(myModel.projectName);
        newProject.save();
        Module[] modules = ModuleManager.getInstance(newProject).getModules();
  
        if (modules.length == 1) {
          final Module module = modules[0];
          if (!myModel.projectName.equals(module.getName())) {
            final ModifiableModuleModel modifiableModel = ModuleManager.getInstance(newProject).getModifiableModel();
  
            try {
              modifiableModel.renameModule(module, myModel.projectName);
            }
            catch (ModuleWithNameAlreadyExists moduleWithNameAlreadyExists) {
              // A name clash is logged, and the model is still committed below.
              LOG.error("Module's old name differs from new, but exception was thrown while renaming", moduleWithNameAlreadyExists);
            }
            ApplicationManager.getApplication().runWriteAction(new Runnable() {
              public void run() {
                modifiableModel.commit();
              }
            });
          }
        }
      }
      // The wizard's config, with its copied mappings, is copied into the new project's own
      // publish config, and the contributor is then applied with the same model.
      publishConfig.copyTo(PublishConfig.getInstance(newProject));
      final CreateWebProjectWizardContributor contributor = getContributor();
      if (contributor != null) {
        contributor.applyToNewProject(newProject, myModel);
      }
      ActionTypeDescription.REMOTE_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getRemoteActionPaths(), baseDir, newProject,
                                                                            myModel.getServer(), publishConfig);
      ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, newProject);
      ActionTypeDescription.LOCAL_TEST_ROOTS_ACTION_DESCRIPTION.apply(myModel.getLocalActionPaths(), baseDir, newProject);
      // Reevaluates the auto-upload listener now that the new project's config is in place.
      AutoUploadComponent.getInstance(newProject).addOrRemoveListener();

      if (!downloadErrors.isEmpty()) {
        // With at most MAX_ERRORS_IN_BALLOON errors all are listed; otherwise only the start of
        // the list is used and a link to the full list is appended.
        final StringBuilder text =
          getBalloonText(downloadErrors.size() <= MAX_ERRORS_IN_BALLOON ? downloadErrors : downloadErrors.subList(0, MAX_ERRORS_IN_BALLOON + 1));

        if (downloadErrors.size() > 2) {
          text.append("\n").append(WDBundle.message("show.all.errors.hyperlink"));
        }

        // The link handler shows every collected error in a warning dialog over the new project.
        NotificationListener listener = new NotificationListener.Adapter() {
          protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
            Messages.showWarningDialog(newProject, getBalloonText(downloadErrors).toString(),
                                       WDBundle.message("create.project.error.dialog.title"));
          }
        };

        ToolWindowManager mgr = ToolWindowManager.getInstance(newProject);
        // Printing to the transfer console and showing the balloon are deferred through the tool
        // window manager, and both use the same text.
        mgr.invokeLater(new Runnable() {
          public void run() {
            FileTransferToolWindow.printWithTimestamp(newProject, myModel.getServer(), text.toString(), ConsoleViewContentType.ERROR_OUTPUT);
            DeploymentNotifier.notifyWithBalloon(null, text.toString(), NotificationType.WARNING, listener, newProject, FileTransferToolWindow.ID_PROVIDER);
          }
        });
      }
    }
  }

  /**
   * Starts with a heading from the bundle and adds one message per line; an empty collection
   * yields just the heading.
   */
  private static StringBuilder getBalloonText(Collection<String> messages) {
    StringBuilder result = new StringBuilder(WDBundle.message("create.web.project.errors"));

    for (String message : messages) {
      result.append("\n").append(message);
    }

    return result;
  }
}
