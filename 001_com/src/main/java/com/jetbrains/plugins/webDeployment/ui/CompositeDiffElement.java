/*
 * Builds the local or remote root node of a directory diff tree from a list of DiffRoot pairs,
 * each linking a local file, a remote FileObject and a mapping. The two static factories return a
 * single item element when there is exactly one pair whose local side is a directory and whose
 * remote exists. Otherwise they return a composite whose children are item elements for each pair
 * whose side exists. The constructor builds the children first and then records whether the roots
 * hold directories, files or both. The refresh method reloads its side and repeats both steps in
 * the same order. Copy and delete are refused, since operations apply to the children only.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.ide.diff.VirtualFileDiffElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.SyncLocalVsRemoteAction;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeDiffElement extends DiffElement implements BackgroundOperatingDiffElement {
  private static final Logger LOG = Logger.getInstance(CompositeDiffElement.class.getName());
  private final PublishConfig myConfig;
  private final WebServerConfig myServer;
  private final DirDiffSettings myDiffSettings;
  private final List<DiffRoot> myDirectories;
  private final boolean myLocal;
  /**
   * Rebuilt by initializeChildren on construction and after every refresh; getChildren may return
   * a filtered copy instead.
   */
  private DiffElement[] myChildren;
  @NotNull
  protected final Project myProject;
  protected final RemoteConnection myConnection;
  /**
   * Together with myContainsFiles, this flag is folded into the state number used by getPath and
   * getPresentablePath.
   */
  private boolean myContainsDirs;
  private boolean myContainsFiles;

  public static DiffElement createRootLocalDiffElement(@NotNull List<DiffRoot> files,
                                                       @NotNull PublishConfig config,
                                                       @NotNull WebServerConfig server,
                                                       @NotNull DirDiffSettings diffSettings,
                                                       @NotNull Project project) throws FileSystemException {
    // A lone directory pair is shown as that directory itself rather than as a wrapper with one
    // child; the two boolean flags are passed the other way round from the children built in
    // initializeChildren.
    if (files.size() == 1) {
      DiffRoot pair = files.get(0);
      // FileObject.exists can throw FileSystemException, which leaves the factory uncaught.
      if (pair.getLocal() != null && pair.getLocal().isDirectory() && pair.getRemote().exists()) {
        VirtualFile localItem = pair.getLocal();
        boolean excluded = SyncUtils.isExcludedLocalOrCorresponding(localItem.getPath(), pair.getMapping(), server, config, diffSettings);
        return new LocalItemDiffElement(localItem, pair.getMapping(), config, server, excluded, diffSettings, false, project, true);
      }
    }
    // The local composite reads the remote side only for pairs with no local file, in
    // initializeContainedTypes; a FileSystemException there is logged as an error, and the factory
    // returns null instead of throwing.
    try {
      return new LocalCompositeDiffElement(files, config, server, diffSettings, project);
    } catch (FileSystemException e) {
      LOG.error("No exceptions should occur here", e);
    }
    return null;
  }

  public static DiffElement createRootRemoteDiffElement(@NotNull List<DiffRoot> files,
                                                        @NotNull WebServerConfig server,
                                                        @NotNull DirDiffSettings diffSettings,
                                                        @NotNull Project project, @NotNull RemoteConnection connection) throws FileSystemException {
    // The config is not passed in, so it is looked up from the project.
    final PublishConfig config = PublishConfig.getInstance(project);
    if (files.size() == 1) {
      DiffRoot pair = files.get(0);
      if (pair.getLocal() != null && pair.getLocal().isDirectory() && pair.getRemote().exists()) {
        FileObject remoteItem = files.get(0).getRemote();
        boolean excluded = SyncUtils.isExcludedRemoteOrCorresponding(remoteItem, pair.getMapping(), server, config, diffSettings);
        return new RemoteItemDiffElement(connection, server, remoteItem, project, config,
                                         excluded, pair.getMapping(), diffSettings, false, true);
      }
    }
    return new RemoteCompositeDiffElement(files, server, diffSettings, project, connection);
  }

  private CompositeDiffElement(@NotNull List<DiffRoot> directories,
                               boolean local,
                               @NotNull PublishConfig config,
                               @NotNull WebServerConfig server,
                               @NotNull DirDiffSettings diffSettings,
                               @NotNull Project project,
                               @Nullable RemoteConnection connection) throws FileSystemException {
    myConfig = config;
    myServer = server;
    myDiffSettings = diffSettings;
    myProject = project;
    myConnection = connection;
    myDirectories = directories;
    myLocal = local;
    initializeChildren();
    initializeContainedTypes();
  }

  private void initializeChildren() throws FileSystemException {
    if (myLocal) {
      // Pairs whose local file is null or no longer exists are skipped, so there may be fewer
      // children than roots.
      List<LocalItemDiffElement> children = new ArrayList<LocalItemDiffElement>(myDirectories.size());
      for (DiffRoot entry : myDirectories) {
        VirtualFile local = entry.getLocal();
        if (local != null && local.exists()) {
          boolean excluded = SyncUtils.isExcludedLocalOrCorresponding(local.getPath(), entry.getMapping(), myServer, myConfig, myDiffSettings);
          children.add(new LocalItemDiffElement(local, entry.getMapping(), myConfig, myServer, excluded, myDiffSettings, true, myProject, false));
        }
      }
      myChildren = children.toArray(new DiffElement[children.size()]);
    } else {
      List<DiffElement> children = new ArrayList<DiffElement>(myDirectories.size());
      for (DiffRoot entry : myDirectories) {
        FileObject remote = entry.getRemote();
        // In the remote branch, pairs are skipped when their remote does not exist.
        if (remote.exists()) {
          boolean excluded = SyncUtils.isExcludedRemoteOrCorresponding(remote, entry.getMapping(), myServer, myConfig, myDiffSettings);
          children.add(new RemoteItemDiffElement(myConnection, myServer, remote, myProject, myConfig, excluded,
                                                 entry.getMapping(), myDiffSettings, true, false));
        }
      }
      myChildren = children.toArray(new DiffElement[children.size()]);
    }
  }

  private void initializeContainedTypes() throws FileSystemException {
    // The flags are reset because refresh calls this method again on the same instance.
    myContainsDirs = false;
    myContainsFiles = false;
    for (DiffRoot pair : myDirectories) {
      if (pair.getLocal() != null) {
        myContainsDirs |= pair.getLocal().isDirectory();
        myContainsFiles |= !pair.getLocal().isDirectory();
      } else {
        // The remote type is consulted only when there is no local file; a type other than FOLDER
        // or FILE, such as IMAGINARY for a missing item, sets neither flag.
        FileType fileType = pair.getRemote().getType();
        myContainsDirs |= fileType == FileType.FOLDER;
        myContainsFiles |= fileType == FileType.FILE;
      }
      // Once both flags are set, the remaining pairs cannot change the result.
      if (myContainsDirs && myContainsFiles) {
        break;
      }
    }
  }

  public String getPath() {
    // For a single root, local mode shows the local URL or, when there is no local file, the path
    // that the mapping derives from the remote item.
    if (myDirectories.size() == 1) {
      DiffRoot pair = myDirectories.get(0);
      if (myLocal) {
        if (pair.getLocal() != null) {
          return pair.getLocal().getPresentableUrl();
        }
        return pair.getMapping().mapToLocalPath(pair.getRemote(), myServer);
      }
      return myServer.getPresentablePath(pair.getRemote());
    }
    // bit 0: contains directories, bit 1: contains files
    int state = 0;
    state += myContainsDirs ? 1 : 0;
    state += myContainsFiles ? 2 : 0;
    // Example: roots with one folder and one file give state 1 + 2 = 3, passed with 1 for local or
    // 0 for remote; if every root is a missing remote item the state is 0.
    return WDBundle.message("composite.diff.element.name", state, myLocal ? 1 : 0);
  }

  @NotNull
  public String getName() {
    // The name is empty; the node is labelled through getPath and getPresentablePath.
    return "";
  }

  public long getSize() {
    // As a container, the node reports -1 for both size and timestamp.
    return -1;
  }

  public long getTimeStamp() {
    return -1;
  }

  public boolean isContainer() {
    return true;
  }

  @Override
  public DiffElement[] getChildren() {
    // When the settings hide excluded files, a new array keeps only the item elements that are not
    // flagged excluded; otherwise the cached array itself is returned.
    if (!SyncLocalVsRemoteAction.isExcludedFileHidden(myDiffSettings)) {
      return myChildren;
    } else {
      ArrayList<DiffElement> elements = new ArrayList<DiffElement>();
      for (DiffElement element : myChildren) {
        if ((element instanceof LocalItemDiffElement &&
             !(((LocalItemDiffElement)element).isExcluded())) ||
            (element instanceof RemoteItemDiffElement &&
            !(((RemoteItemDiffElement)element).isExcluded()))) {
          elements.add(element);
        }
      }
      return elements.toArray(new DiffElement[elements.size()]);
    }
  }

  public byte[] getContent() {
    return null;
  }

  @Nullable
  @Override
  public Object getValue() {
    return null;
  }

  public void refresh(boolean userInitiated) throws IOException {
    // Refresh reloads the roots first; the children and type flags are rebuilt only if that step
    // returns normally.
    if (myLocal) {
      localRefreshFiles(userInitiated);
    } else {
      remoteRefreshFiles(userInitiated);
    }
    initializeChildren();
    initializeContainedTypes();
  }

  private void remoteRefreshFiles(boolean userInitiated) throws IOException {
    // A non-user refresh leaves remote items untouched, but the children are still rebuilt
    // afterwards.
    if (!userInitiated) return;
    for (DiffRoot pair : myDirectories) {
      final FileObject file = pair.getRemote();
      try {
        // Each remote root is refreshed through the connection; the first failure is logged and
        // rethrown as an IOException with a message from PublishUtils, which ends the loop and
        // skips the rebuild.
        myConnection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
          public void run() throws FileSystemException {
            file.refresh();
          }
        }, null);
      } catch (FileSystemException e) {
        LOG.warn(e);
        throw new IOException(PublishUtils.getMessage(e, true), e);
      }
    }
  }

  private void localRefreshFiles(boolean userInitiated) {
    List<DiffRoot> freshDirectories = new ArrayList<DiffRoot>(myDirectories.size());
    for (DiffRoot diffRoot : myDirectories) {
      // The local path is derived again from the remote item, so a local file created or deleted
      // since the last pass is picked up; a null vFile yields a pair with no local side, which
      // initializeChildren then skips.
      String localPath = diffRoot.getMapping().mapToLocalPath(diffRoot.getRemote(), myServer);
      VirtualFile vFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
      if (vFile != null) {
        VirtualFileDiffElement.refreshFile(userInitiated, vFile);
      }
      freshDirectories.add(DiffRoot.create(vFile, diffRoot.getRemote(), diffRoot.getMapping()));
    }
    // The field is final, so the list is refilled in place; this also changes the list object that
    // was handed to the constructor.
    myDirectories.clear();
    myDirectories.addAll(freshDirectories);
  }

  public String getPresentablePath() {
    if (myDirectories.size() == 1) {
      if(myLocal) {
        return getPath();
      }
      // A single remote root is titled with its remote path and the server name.
      return WDBundle.message("remote.diff.title.0.on.server.1", myServer.getPresentablePath(myDirectories.get(0).getRemote()), myServer.getName());
    }
    int state = 0;
    state += myContainsDirs ? 1 : 0;
    state += myContainsFiles ? 2 : 0;
    // The argument order differs from getPath: local flag, then state, then the server name, which
    // is empty in local mode.
    return WDBundle.message("composite.diff.element.presentable.path", myLocal ? 1 : 0, state, myLocal ? "" : myServer.getName());
  }

  public boolean isOperationsEnabled() {
    return true;
  }

  public void copyTo(DiffElement container, Ref<String> errorMessage, Ref<DiffElement> diffElement, Runnable onFinish, DiffElement target, String relativePath) {
    // Callers are expected to copy or delete the child elements instead of this container.
    throw new IllegalStateException("It's container diff element, and it shouldn't be copied itself.");
  }

  public void delete(Ref<String> errorMessage, Runnable onFinish) {
    throw new IllegalStateException("It's container diff element, and it shouldn't be deleted itself.");
  }

  public static class LocalCompositeDiffElement extends CompositeDiffElement {
    private LocalCompositeDiffElement(@NotNull List<DiffRoot> directories,
                                      @NotNull PublishConfig config,
                                      @NotNull WebServerConfig server,
                                      @NotNull DirDiffSettings diffSettings,
                                      @NotNull Project project) throws FileSystemException {
      // The connection is null in local mode; myConnection is used only in the remote branches.
      super(directories, true, config, server, diffSettings, project, null);
    }
  }

  public static class RemoteCompositeDiffElement extends CompositeDiffElement implements RemoteDiffElement {
    private RemoteCompositeDiffElement(@NotNull List<DiffRoot> directories,
                                       @NotNull WebServerConfig server,
                                       @NotNull DirDiffSettings diffSettings,
                                       @NotNull Project project,
                                       @NotNull RemoteConnection connection) throws FileSystemException {
      // The remote variant looks up the project's PublishConfig rather than taking one as an
      // argument.
      super(directories, false, PublishConfig.getInstance(project), server, diffSettings, project, connection);
    }

    @NotNull
    @Override
    public RemoteConnection getConnection() {
      // Gives RemoteDiffElement users the connection that was used to refresh the remote roots.
      return myConnection;
    }

    @NotNull
    @Override
    public Project getProject() {
      return myProject;
    }
  }
}
