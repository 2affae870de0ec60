/*
 * Represents a local file or folder in a directory comparison against a server. Children are built
 * on request from the VirtualFile's children, each with the same mapping, config, server and
 * settings and its own excluded flag from SyncUtils. An element is hidden when it is excluded and
 * the settings hide excluded files; hidden elements report -1 for size and time stamp, no children
 * and no content. copyTo and delete do not act at once: they offer transfer operations to the
 * SyncLoadComponent kept in the settings, and report results through the given Refs and onFinish.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.ide.diff.VirtualFileDiffElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.SyncLocalVsRemoteAction;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * The local twin of RemoteItemDiffElement: a project file or folder on the local side of a sync.
 */
public class LocalItemDiffElement extends DiffElement<VirtualFile> implements BackgroundOperatingDiffElement {
  /**
   * Shared empty result for hidden elements.
   */
  private static final LocalItemDiffElement[] EMPTY = new LocalItemDiffElement[0];

  private final VirtualFile myFile;
  private final DeploymentPathMapping myMapping;
  private final PublishConfig myConfig;
  private final WebServerConfig myServer;
  private final boolean myExcluded;
  private final DirDiffSettings mySettings;
  /**
   * When true, getName gives the path relative to the project instead of the short name.
   */
  private final boolean myProvideFullPaths;
  private final Project myProject;
  /**
   * Root elements always allow operations.
   */
  private final boolean myIsRoot;

  public LocalItemDiffElement(VirtualFile file, DeploymentPathMapping mapping, PublishConfig config, WebServerConfig server,
                              boolean excluded, DirDiffSettings settings, boolean provideFullPaths, Project project, boolean isRoot) {
    myFile = file;
    myMapping = mapping;
    myConfig = config;
    myServer = server;
    myExcluded = excluded;
    mySettings = settings;
    myProvideFullPaths = provideFullPaths;
    myProject = project;
    myIsRoot = isRoot;
  }

  public static DiffElement createLocalElement(VirtualFile file, DeploymentPathMapping mapping, PublishConfig config,
                                               WebServerConfig server, DirDiffSettings settings, Project project) {
    // Exclusion is decided from the local path, the mapping, the server, the publish config and
    // the settings.
    boolean excluded = SyncUtils.isExcludedLocalOrCorresponding(file.getPath(), mapping, server, config, settings);
    // Created elements are never roots and show only the short name.
    return new LocalItemDiffElement(file, mapping, config, server, excluded, settings, false, project, false);
  }

  private boolean isHidden() {
    return myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings);
  }

  public String getPath() {
    return myFile.getPresentableUrl();
  }

  @NotNull
  public String getName() {
    return myProvideFullPaths ? RemoteItemDiffElement.getRelativePathOfProjectFileInProject(myFile.getPath(), myProject) : myFile.getName();
  }

  public String getPresentablePath() {
    return getPath();
  }

  public long getSize() {
    // -1 marks no size: a directory always gets it, and so does a hidden file.
    return isHidden() || myFile.isDirectory() ? -1 : myFile.getLength();
  }

  public long getTimeStamp() {
    return isHidden() ? -1 : myFile.getTimeStamp();
  }

  public boolean isContainer() {
    return myFile.isDirectory();
  }

  /**
   * Non-excluded children come first, then the excluded ones unless excluded files are hidden.
   */
  public LocalItemDiffElement[] getChildren() throws IOException {
    // A hidden element shows nothing beneath it.
    if (isHidden()) return EMPTY;
    final boolean showExcluded = !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings);
    List<LocalItemDiffElement> result = new ArrayList<LocalItemDiffElement>();
    List<LocalItemDiffElement> excludedResult = new ArrayList<LocalItemDiffElement>();
    // Each child is shown by its short name and is never a root; excluded children are kept only
    // when excluded files are shown.
    for (VirtualFile child : myFile.getChildren()) {
      boolean excluded = SyncUtils.isExcludedLocalOrCorresponding(child.getPath(), myMapping, myServer, myConfig, mySettings);
      if (!excluded) {
        result.add(new LocalItemDiffElement(child, myMapping, myConfig, myServer, false, mySettings, false, myProject, false));
      }
      else if (showExcluded) {
        excludedResult.add(new LocalItemDiffElement(child, myMapping, myConfig, myServer, true, mySettings, false, myProject, false));
      }
    }
    // Excluded children go after the others, each group in the VirtualFile's child order.
    result.addAll(excludedResult);
    return result.toArray(new LocalItemDiffElement[result.size()]);
  }

  public byte[] getContent() throws IOException {
    // No content for hidden files or for files RemoteItemDiffElement.isTooBig rejects.
    if (isHidden() || RemoteItemDiffElement.isTooBig(this)) return null;
    return myFile.contentsToByteArray();
  }

  public VirtualFile getValue() {
    return myFile;
  }

  public boolean isExcluded() {
    return myExcluded;
  }

  public boolean isOperationsEnabled() {
    if (myIsRoot) return true;
    // A non-root element is disabled when it is excluded or its path is excluded from the project.
    return !myExcluded && !SyncUtils.isLocalPathExcludedFromProject(myFile.getPath(), mySettings);
  }

  public void refresh(boolean userInitiated) throws IOException {
    VirtualFileDiffElement.refreshFile(userInitiated, myFile);
  }

  /**
   * Uploads the file to its mapped place through the sync's transfer queue; the uploaded file
   * becomes the new remote element.
   */
  public void copyTo(final DiffElement container, final Ref<String> errorMessage, final Ref<DiffElement> diffElement, final Runnable onFinish,
                     final DiffElement target, String relativePath) {
    // An excluded element returns without setting an error or running onFinish.
    if (myExcluded) return;
    // The settings must carry the SyncLoadComponent under this key; the cast relies on it.
    final SyncLoadComponent component = (SyncLoadComponent)mySettings.customSettings.get("syncLoadComponent");
    // The remote path mapped for this local file on the server, or null when the mapping does not
    // cover it.
    final WebServerConfig.RemotePath remotePath = myMapping.mapToDeployPath(myFile.getPath(), myServer);
    final FileObject source = DeploymentPathUtils.getLocalFile(myFile.getPath());
    // With no mapped destination or no local FileObject, the error and the skip are reported,
    // onFinish runs, and nothing is queued.
    if (remotePath == null || source == null) {
      final String message = WDBundle.message("failed.to.copy.file.0.1", getPresentablePath(),
                                              WDBundle.message("destination.differs.from.mapped.destination"));
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      return;
    }
    component.offerTransferOperation(new TransferOperation.Copy(source, remotePath) {
      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        try {
          // comparison discards overwriting
          if (target != null) context.setIgnoreOverwriting(true);
          super.execute(context);
          // After a successful copy the uploaded file becomes the new element, built on the
          // connection of the container, which must be a RemoteDiffElement.
          diffElement.set(new RemoteItemDiffElement(((RemoteDiffElement)container).getConnection(), myServer, myTarget, myProject, myConfig,
                                                    false, myMapping, mySettings, false, false));
        }
        catch (FileSystemException e) {
          // The message is stored for the caller, and the exception is rethrown so the transfer
          // fails.
          errorMessage.set(getErrorMessage(context, PublishUtils.getMessage(e, false)));
          throw e;
        }
        finally {
          // Reset in every case so later operations in the same context overwrite as usual.
          context.setIgnoreOverwriting(false);
          // onFinish runs on the UI thread, after success or failure, and the transfer thread
          // waits for it.
          ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
        }
      }
    }, true);
  }

  /**
   * Deletes the local file through the sync's transfer queue.
   */
  public void delete(final Ref<String> errorMessage, final Runnable onFinish) {
    if (myExcluded) return;
    final SyncLoadComponent component = (SyncLoadComponent)mySettings.customSettings.get("syncLoadComponent");
    final FileObject file = DeploymentPathUtils.getLocalFile(myFile.getPath());
    // Without a local FileObject nothing is queued and onFinish does not run.
    if (file == null) return;
    component.offerTransferOperation(new TransferOperation.Delete(file, myFile.isDirectory(), true) {
      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        try {
          super.execute(context);
        }
        catch (FileSystemException e) {
          errorMessage.set(getErrorMessage(context, PublishUtils.getMessage(e, false)));
          throw e;
        }
        finally {
          // As in copyTo, onFinish runs on the UI thread after success or failure.
          ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
        }
      }
    }, false);
  }

  @Override
  public String toString() {
    // Uses getName, so it shows a relative path when full paths are provided.
    return "LocalItemDiffElement{name=" + getName() + '}';
  }
}
