/*
 * Background task that copies or moves items dropped in the remote browser onto a target folder,
 * covering upload, download and server-side moves. The constructor derives titles from the two
 * direction flags, drops sources nested inside other sources, and takes the connection from the
 * tree. buildOperationsList resolves each source's name under the target and expands it into
 * TransferOperations. Transfers between local and remote become a recursive copy, plus deletes
 * when moving. Remote-to-remote transfers become RemoteMove operations, with a UI-thread prompt
 * before overwriting a file or merging a folder. A "do not ask" answer is remembered separately
 * for folders and files for the rest of the task. Executed operations schedule remote targets for
 * selection or record affected roots.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.keymap.impl.IdeKeyEventDispatcher;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ultimate.UltimateVerifier;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathChecker;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExtendedNotificationBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.NameScope;
import org.jetbrains.annotations.NotNull;

class DnDTask extends ExtendedNotificationBrowserTask {
  private static final Logger LOG = Logger.getInstance(DnDTask.class.getName());
  private final Tree myTree;
  private final WebServerConfig myServer;
  private final Collection<FileObject> mySourceFiles;
  private final FileObject myTarget;
  /**
   * At least one direction flag must be true; with both false, getActionName throws
   * IllegalStateException.
   */
  private final boolean myRemoteSource;
  private final boolean myRemoteTarget;
  private final boolean myMoving;
  private final RemoteConnection myConnection;
  /**
   * Created lazily by getDoNotAskOption; each holds the remembered answer for its kind of item
   * across all sources of this task.
   */
  private MyDoNotAskOption myFoldersDoNotAsk;
  private MyDoNotAskOption myFilesDoNotAsk;

  public DnDTask(final Project project,
                 final ServerTree tree,
                 final WebServerConfig server,
                 final Collection<FileObject> sourceFiles,
                 final FileObject target,
                 final boolean remoteSource,
                 final boolean remoteTarget, boolean moving) {
    // Both titles are computed statically before any field is set. Modality follows whether the
    // tree sits in a modal context.
    super(project,
          ConnectionOwnerFactory.createConnectionOwner(project, tree),
          project != null ? PublishConfig.getInstance(project) : new PublishConfig(null, UltimateVerifier.getInstance()), server,
          getTaskTitle(remoteSource, remoteTarget, moving),
          IdeKeyEventDispatcher.isModalContext(tree),
          tree,
          getErrorTitle(remoteSource, remoteTarget, server, sourceFiles, target, moving),
          DeploymentRevisionTracker.DEAF,
          remoteTarget, remoteSource && remoteTarget);
    myTree = tree;
    myServer = server;
    mySourceFiles = filterChildren(sourceFiles);
    myTarget = target;
    myRemoteSource = remoteSource;
    myRemoteTarget = remoteTarget;
    myMoving = moving;
    // The connection is read from the tree's data context and handed back through
    // getExistingConnection.
    myConnection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(tree);
  }

  /**
   * Keeps a file only if no file in the collection is its ancestor; for /a and /a/b only /a
   * remains, since /a/b would be transferred as part of /a. The check compares every pair, so cost
   * grows quadratically with the number of files.
   */
  private static Collection<FileObject> filterChildren(final Collection<FileObject> files) {
    final Collection<FileObject> result = new ArrayList<FileObject>();
    for (FileObject file : files) {
      boolean add = true;
      final FileName fileName = file.getName();
      for (FileObject probableParent : files) {
        if (fileName.isAncestor(probableParent.getName())) {
          add = false;
          break;
        }
      }
      if (add) {
        result.add(file);
      }
    }
    return result;
  }

  private static String getErrorTitle(final boolean remoteSource,
                                      final boolean remoteTarget,
                                      final WebServerConfig serverConfig,
                                      final Collection<FileObject> sourceFiles,
                                      final FileObject targetFile, boolean moving) {
    // The error title has the form "<action> <sources> to <target>", with each side described as
    // remote or local according to its flag.
    final String sourceFilesDescription = RemoteMoveProvider.getFilesDescription(sourceFiles, serverConfig, true, remoteSource);
    final String targetDescription = RemoteMoveProvider.getFileDescription(targetFile, serverConfig, true, remoteTarget);
    return WDBundle.message("0.1.to.2", getActionName(remoteSource, remoteTarget, moving), sourceFilesDescription, targetDescription);
  }

  /**
   * Both sides remote gives a move. A remote source gives "move from server" or "download", and a
   * remote target gives "move to server" or "upload", depending on moving. For example,
   * remoteSource=true, remoteTarget=false, moving=false yields download.
   */
  private static String getActionName(final boolean remoteSource, final boolean remoteTarget, boolean moving) {
    if (remoteSource && remoteTarget) {
      return WDBundle.message("action.move");
    }
    if (remoteSource) {
      return moving ? WDBundle.message("action.move.from.server") : WDBundle.message("action.download");
    }
    if (remoteTarget) {
      return moving ? WDBundle.message("action.move.to.server") : WDBundle.message("action.upload");
    }
    throw new IllegalStateException("Totally local operations have nothing to do with deployment.");
  }

  private static String getTaskTitle(final boolean remoteSource, final boolean remoteTarget, boolean moving) {
    if (remoteSource && remoteTarget) {
      return WDBundle.message("move.error.title");
    }
    if (remoteSource && moving) {
      return WDBundle.message("action.move.items.from.server");
    }
    if (remoteTarget && moving) {
      return WDBundle.message("action.move.items.to.server");
    }
    return WDBundle.message("0.items", getActionName(remoteSource, remoteTarget, moving));
  }

  @Override
  protected TransferTask.ListBased.ResultWithErrors buildOperationsList(final ExecutionContext context) {
    context.getProgressIndicator().checkCanceled();
    context.getProgressIndicator().setText(
      WDBundle.message("processing.0", WDBundle.message("files", mySourceFiles.size(), mySourceFiles.size())));
    // Overwriting checks are switched off for the context; remote-to-remote conflicts are asked
    // about in addPureRemoteMove instead.
    context.setIgnoreOverwriting(true);
    final List<TransferOperation> operations = new LinkedList<TransferOperation>();
    final List<String> messages = new LinkedList<String>();
    for (FileObject source : mySourceFiles) {
      try {
        // Each source lands as a same-named child of the target: source /x/readme and target /y
        // resolve to /y/readme.
        final FileObject newFile = myTarget.resolveFile(source.getName().getBaseName(), NameScope.CHILD);
        addOperations(source, newFile, operations, context);
      }
      catch (FileSystemException ex) {
        final String sourcePath =
          myRemoteSource ? context.getServer().getPresentablePath(source) : DeploymentPathUtils.getLocalPath(source);
        messages.add(getFailureMessage(sourcePath));
      }
    }
    return new TransferTask.ListBased.ResultWithErrors(operations, DeploymentPathUtils.ErrorsAndExclusions.reportErrors(messages));
  }

  private String getFailureMessage(final String sourcePath) {
    return WDBundle.message("failed.to.0.1", getActionName(myRemoteSource, myRemoteTarget, myMoving).toLowerCase(), sourcePath);
  }

  private void addOperations(final FileObject source,
                             final FileObject target, final List<TransferOperation> operations,
                             @NotNull final ExecutionContext context) throws FileSystemException {
    if (myRemoteSource && myRemoteTarget) {
      addPureRemoteMove(source, target, operations, context);
    }
    else if (myRemoteSource == myRemoteTarget) {
      throw new IllegalStateException("Totally local operations have nothing to do with deployment.");
    }
    else {
      // A new checker is created per top-level source, so duplicate detection covers only that
      // source's tree.
      final DeploymentPathChecker checker = new DeploymentPathChecker();
      checker.initProcessing();
      addLoadOperations(source, target, operations, checker);
    }
  }

  private void addLoadOperations(final FileObject source, final FileObject target, final List<TransferOperation> operations,
                                 @NotNull final DeploymentPathChecker checker) throws FileSystemException {
    // A path already seen in this walk is taken as a recursive symlink and skipped with a warning,
    // so the recursion below terminates.
    final FileObject previousObject = checker.getAlreadyProcessedFileObject(source);
    if (previousObject != null) {
      final String errorMessage =
        "Skipping duplicate path: " + source.getName().getPath() + " looks like a recursive symlink to " +
        previousObject.getName().getPath();
      LOG.warn(errorMessage);
      return;
    }
    final FileType type = source.getType();
    // For a file, the copy is queued first and, when moving, the delete of the source after it.
    // The target is selected in the tree only when it is on the server.
    if (type == FileType.FILE) {
      operations.add(new TransferOperation.Copy(source, target) {
        @Override
        public void execute(ExecutionContext context) throws FileSystemException {
          super.execute(context);
          if (myRemoteTarget) {
            context.scheduleForSelection(myServer.getRemotePath(target), myTree);
          }
        }
      });
      if (myMoving) {
        operations.add(new TransferOperation.Delete(source, false, false) {
          @Override
          public void execute(ExecutionContext context) throws FileSystemException {
            super.execute(context);
            context.addAffectedRoot(source.getName(), myRemoteSource);
          }
        });
      }
    }
    else if (type == FileType.IMAGINARY) {
      // nothing to transfer
    }
    else {
      // The target folder is created only if missing. Children are queued recursively, and the
      // source folder's delete comes after all of them.
      if (!target.exists()) {
        operations.add(new TransferOperation.CreateFolder(target));
      }
      final FileObject[] children = source.getChildren();
      for (FileObject child : children) {
        final FileObject newFile = target.resolveFile(child.getName().getBaseName(), NameScope.CHILD);
        addLoadOperations(child, newFile, operations, checker);
      }
      if (myMoving) {
        operations.add(new TransferOperation.Delete(source, true, false) {
          @Override
          public void execute(ExecutionContext context) throws FileSystemException {
            super.execute(context);
            context.addAffectedRoot(source.getName(), myRemoteSource);
          }
        });
      }
    }
  }

  // returns whether the source was moved completely
  private boolean addPureRemoteMove(final FileObject source, final FileObject target, final List<TransferOperation> operations,
                                    final ExecutionContext context) throws FileSystemException {
    // Returns true only when the whole source was queued for moving; the caller uses this to
    // decide whether the source folder may be deleted. Moving an item onto itself queues nothing
    // and returns false.
    if (target.equals(source)) return false;
    final boolean equalNames;
    // Names are compared with the server's case sensitivity, so on a case-insensitive server
    // "Readme" and "README" count as a conflict.
    if (context.getServer().isCaseSensitive()) {
      equalNames = source.getName().getBaseName().equals(target.getName().getBaseName());
    } else {
      equalNames = source.getName().getBaseName().equalsIgnoreCase(target.getName().getBaseName());
    }
    if (equalNames && target.exists()) {
      final boolean isFolder = source.getType() == FileType.FOLDER;
      final Ref<Integer> resultRef = new Ref<Integer>();
      final MyDoNotAskOption doNotAskOption = getDoNotAskOption(isFolder);
      // Once the user has ticked "do not ask" for this kind of item, the stored exit code answers
      // without a dialog.
      if (doNotAskOption.isSelected) {
        resultRef.set(doNotAskOption.exitCode);
      } else {
        // The prompt runs on the UI thread with any modality so it can appear while the task runs
        // in the background. The call blocks until the user answers.
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
          @Override
          public void run() {
            final String message = WDBundle.message(isFolder ? "merge.folder.message" : "overwrite.file.message",
                                              context.getServer().getPresentablePath(target));
            resultRef.set(MessageDialogBuilder.yesNoCancel(WDBundle.message("move.error.title"), message).project(getProject()).
              doNotAsk(doNotAskOption).show());
          }
        }, ModalityState.any());
      }

      if (resultRef.get() == Messages.YES) {
        boolean totalMove = true;
        // Confirming a folder merges it. Each child is handled recursively, and the source folder
        // is deleted only if every child moved. A child the user declines leaves the source folder
        // in place.
        if (isFolder) {
          final FileObject[] children = source.getChildren();
          for (FileObject child : children) {
            FileObject newFile = target.resolveFile(child.getName().getBaseName(), NameScope.CHILD);
            totalMove &= addPureRemoteMove(child, newFile, operations, context);
          }
          if (totalMove) {
            operations.add(new TransferOperation.Delete(source, true, false));
          }

          return totalMove;
        }
        else {
          // Confirming a file queues a move with its final flag set, unlike the conflict-free move
          // below; after execution the target is selected.
          operations.add(new TransferOperation.RemoteMove(source, target, source.getType() == FileType.FOLDER, true) {
            @Override
            public void execute(ExecutionContext context) throws FileSystemException {
              super.execute(context);
              context.scheduleForSelection(myServer.getRemotePath(target), myTree);
            }
          });
          return true;
        }
      } else if (resultRef.get() == Messages.CANCEL) {
        // Cancel aborts building the whole list. No, or any other exit code, skips just this item
        // and reports it as not moved.
        throw new ProcessCanceledException();
      }
      return false;
    } else {
      // With no conflict, a plain move is queued and its target selected after execution.
      operations.add(new TransferOperation.RemoteMove(source, target, source.getType() == FileType.FOLDER, false) {
        @Override
        public void execute(ExecutionContext context) throws FileSystemException {
          super.execute(context);
          context.scheduleForSelection(myServer.getRemotePath(target), myTree);
        }
      });
    }
    return true;
  }

  @Override
  protected RemoteConnection getExistingConnection() {
    return myConnection;
  }

  @Override
  protected boolean stopOnFirstError() {
    // The first failing operation stops the task.
    return true;
  }

  private MyDoNotAskOption getDoNotAskOption(boolean isFolder) {
    if (isFolder) {
      if (myFoldersDoNotAsk == null) {
        myFoldersDoNotAsk = new MyDoNotAskOption(true);
      }
      return myFoldersDoNotAsk;
    } else {
      if (myFilesDoNotAsk == null) {
        myFilesDoNotAsk = new MyDoNotAskOption(false);
      }
      return myFilesDoNotAsk;
    }
  }

  /**
   * Keeps the dialog's "do not ask" state: isSelected tells addPureRemoteMove to skip the prompt
   * and reuse exitCode.
   */
  private static class MyDoNotAskOption implements DialogWrapper.DoNotAskOption {
    private boolean isSelected;
    private int exitCode;

    private final boolean myIsFolder;

    private MyDoNotAskOption(boolean isFolder) {
      myIsFolder = isFolder;
    }

    @Override
    public boolean isToBeShown() {
      return true;
    }

    @Override
    public void setToBeShown(boolean value, int exitCode) {
      // The dialog passes false when the user ticks the checkbox, so isSelected becomes true.
      isSelected = ! value;
      this.exitCode = exitCode;
    }

    @Override
    public boolean canBeHidden() {
      return true;
    }

    @Override
    public boolean shouldSaveOptionsOnCancel() {
      // Returning false means a ticked checkbox is not remembered when the dialog is cancelled.
      return false;
    }

    @NotNull
    @Override
    public String getDoNotShowMessage() {
      // The argument selects the folder (1) or file (0) wording of the same message.
      return WDBundle.message("use.it.for.all.0",  myIsFolder ? 1 : 0);
    }
  }
}
