/*
 * Clipboard, delete and drag-and-drop support for a ServerTree, which hands it out as its cut,
 * copy, paste and delete provider. Cut and copy put one element describing the selection on the
 * IDE clipboard; paste either moves that remote selection into the target node or uploads project
 * files found on the clipboard, with RemoteMoveProvider doing the transfer. Delete asks the user,
 * then queues a background task of delete operations. Drag-and-drop takes the same two paths
 * through the handler installed on the tree, and RemoteHostCopyPasteListener redraws the tree when
 * the clipboard changes.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.ide.PsiCopyPasteManager;
import com.intellij.ide.dnd.TransferableWrapper;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.keymap.impl.IdeKeyEventDispatcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.ultimate.UltimateVerifier;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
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
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cut, copy and paste in the remote browser, and drag-and-drop onto it. Remote items cut in a server
 * tree are moved within the server when pasted into a folder; project files copied or cut in the
 * IDE are uploaded into it. Deleting selected remote items goes through here too.
 */
public class MoveCopyPasteSupport implements CutProvider, CopyProvider, PasteProvider, DeleteProvider {
  /**
   * The dragged TreeNode array itself is the transfer data; this flavor is the only one offered
   * and accepted.
   */
  private static final DataFlavor DRAG_FLAVOR = new DataFlavor(TreeNode[].class, "Dragged nodes");
  private final ServerTree myTree;

  public MoveCopyPasteSupport(@NotNull ServerTree tree) {
    myTree = tree;
    // JTree.setDragEnabled(true) throws HeadlessException in a headless environment, so dragging
    // is switched on only with a display.
    tree.setDragEnabled(!GraphicsEnvironment.isHeadless());
    tree.setTransferHandler(new DragAndDropHandler());
  }

  public void performCut(@NotNull DataContext dataContext) {
    putOnClipboard(true);
  }

  public boolean isCutEnabled(@NotNull DataContext dataContext) {
    // Cut, copy and delete are all enabled by this same selection check.
    return RemoteMoveProvider.checkNotEmpty(myTree.getSelectedNodes(), false);
  }

  public void performCopy(@NotNull DataContext dataContext) {
    putOnClipboard(false);
  }

  public boolean isCopyEnabled(@NotNull DataContext dataContext) {
    return isCutEnabled(dataContext);
  }

  /**
   * The selection travels as one element carrying the remote paths; a cut also marks the selected
   * nodes, so they show the cut colour.
   */
  private void putOnClipboard(boolean cut) {
    final PsiElement element = RemoteMoveProvider.createPsiElementWithData(myTree);
    final List<Object> cutElements = new ArrayList<Object>();
    if (cut) {
      // For a cut the clipboard element is marked as cut along with the nodes; a copy passes an
      // empty array, so nothing is marked.
      cutElements.add(element);
      for (ServerTreeNode node : myTree.getSelectedNodes()) cutElements.add(node);
    }
    CopyPasteManager.getInstance().setContents(new PsiCopyPasteManager.MyTransferable(new PsiElement[]{element}), cutElements.toArray());
  }

  public boolean isPasteEnabled(@NotNull DataContext dataContext) {
    final ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    // Remote-to-remote paste is checked first; otherwise an upload needs exactly one selected node
    // and clipboard content that getLocalFiles turns into files. The boolean array is discarded
    // here since only the file list matters.
    return RemoteMoveProvider.isFromRemotePasteEnabled(dataContext, true) ||
           nodes != null && nodes.length == 1 && RemoteMoveProvider.isValidLocalSource(getLocalFiles(new boolean[1]));
  }

  public void performPaste(@NotNull DataContext dataContext) {
    if (!isPasteEnabled(dataContext)) return;
    // The first selected node is the paste target; isPasteEnabled has just passed, so in the
    // upload case exactly one node is selected.
    final ServerTreeNode target = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext)[0];
    if (RemoteMoveProvider.isFromRemotePasteEnabled(dataContext, true)) {
      RemoteMoveProvider.performRemoteToRemotePaste(RemoteMoveProvider.getCutPsiElementWithData(), target);
      // what was cut is moved once
      CopyPasteManager.getInstance().setContents(null);
      return;
    }
    // getLocalFiles sets copied[0] to true when the clipboard holds a copy, so the last argument
    // asks for a move only when the files were cut.
    final boolean[] copied = new boolean[1];
    final Collection<VirtualFile> files = getLocalFiles(copied);
    RemoteMoveProvider.performLocalToRemotePaste(files, target, myTree, myTree.getProject(), myTree.getServer(), !copied[0]);
  }

  public boolean canDeleteElement(@NotNull DataContext dataContext) {
    return isCutEnabled(dataContext);
  }

  /**
   * Deletes the selected remote items, each folder with everything below it, once the user agrees.
   */
  public void deleteElement(@NotNull DataContext dataContext) {
    final WebServerConfig server = myTree.getServer();
    final Project project = myTree.getProject();
    // A server is needed for its case sensitivity and for its name in the dialog.
    if (server == null || !canDeleteElement(dataContext)) return;
    final List<FileObject> files = new ArrayList<FileObject>();
    // The selection is reduced through DistinctRootsCollections, comparing paths with the server's
    // case sensitivity, before files are collected.
    for (ServerTreeNode node : new DistinctRootsCollections.ServerTreeNodes(myTree.getSelectedNodes(), server.isCaseSensitive())) {
      if (node.getFileObject() != null) files.add(node.getFileObject());
    }
    // A selection whose nodes have no file objects ends here, before any dialog is shown.
    if (files.isEmpty()) return;
    final String what = RemoteMoveProvider.getFilesDescription(files, server, true, true);
    if (Messages.showYesNoDialog(myTree, WDBundle.message("remote.delete.question", what, server.getName()), WDBundle.message("remote.delete.title"),
                                 Messages.getQuestionIcon()) != Messages.YES) {
      return;
    }
    // The tree's current connection is read once, before queuing, and the task reuses it through
    // getExistingConnection.
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(myTree);
    // Without a project a new PublishConfig is built in place of the project's one.
    new ExtendedNotificationBrowserTask(project, ConnectionOwnerFactory.createConnectionOwner(project, myTree),
                                        project != null ? PublishConfig.getInstance(project) : new PublishConfig(null, UltimateVerifier.getInstance()),
                                        server, WDBundle.message("transfer.delete.0", what), IdeKeyEventDispatcher.isModalContext(myTree), myTree,
                                        WDBundle.message("remote.delete.title"), DeploymentRevisionTracker.DEAF, true, true) {
      @Override
      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
        final List<TransferOperation> operations = new ArrayList<TransferOperation>();
        for (final FileObject file : files) {
          // Each item's type is read when the list is built inside the task, and tells the delete
          // operation whether it is removing a folder.
          operations.add(new TransferOperation.Delete(file, file.getType() == FileType.FOLDER, false) {
            @Override
            public void execute(ExecutionContext context) throws FileSystemException {
              super.execute(context);
              // Reached only when super.execute did not throw, so only items actually deleted are
              // recorded as affected roots.
              context.addAffectedRoot(file.getName(), true);
            }
          });
        }
        // Building the list collects no errors or exclusions of its own.
        return new TransferTask.ListBased.ResultWithErrors(operations, new DeploymentPathUtils.ErrorsAndExclusions());
      }

      @Override
      protected RemoteConnection getExistingConnection() {
        return connection;
      }
    }.queue();
  }

  /**
   * The files of the project elements on the clipboard; null when it holds remote items or
   * something that is not a file.
   */
  @Nullable
  private static Collection<VirtualFile> getLocalFiles(boolean[] copied) {
    final PsiElement[] elements = PsiCopyPasteManager.getInstance().getElements(copied);
    // Remote items on the clipboard belong to the remote paste path, so they give null here.
    if (elements == null || elements.length == 0 || RemoteMoveProvider.isValidRemoteSource(elements)) return null;
    final List<VirtualFile> files = new ArrayList<VirtualFile>();
    for (PsiElement element : elements) {
      final VirtualFile file = PsiUtilBase.asVirtualFile(element);
      // One element without a file makes the whole clipboard content unusable for upload.
      if (file == null) return null;
      files.add(file);
    }
    return files;
  }

  /**
   * Drags remote items out of the tree, and takes drops of remote items (moved within the server)
   * or of project files (uploaded) onto a node; without a drop location the selected node is the
   * target.
   */
  private class DragAndDropHandler extends TransferHandler {
    public int getSourceActions(JComponent c) {
      // Only a move is offered as the drag action.
      return MOVE;
    }

    /**
     * The dragged nodes are taken from the selection when the drag starts.
     */
    protected Transferable createTransferable(JComponent c) {
      // Returning null cancels the drag when the selection check fails.
      if (!RemoteMoveProvider.checkNotEmpty(myTree.getSelectedNodes(), false)) return null;
      // The tree nodes are captured when the drag starts, so later selection changes do not alter
      // what is dropped.
      final TreeNode[] nodes = ((TransferableWrapper)RemoteMoveProvider.createDragBean(null, myTree).getAttachedObject()).getTreeNodes();
      return new Transferable() {
        public DataFlavor[] getTransferDataFlavors() {
          return new DataFlavor[]{DRAG_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
          return DRAG_FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
          if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
          return nodes;
        }
      };
    }

    public boolean canImport(TransferSupport support) {
      // Any transfer carrying this flavor is accepted regardless of position; the target and
      // source checks happen in importData.
      return support.isDataFlavorSupported(DRAG_FLAVOR);
    }

    public boolean importData(TransferSupport support) {
      final TreeNode[] nodes;
      try {
        nodes = (TreeNode[])support.getTransferable().getTransferData(DRAG_FLAVOR);
      }
      catch (UnsupportedFlavorException | IOException e) {
        return false;
      }
      final ServerTreeNode target;
      if (support.isDrop()) {
        // On a drop the target is the node under the pointer; a path that does not end in a server
        // node gives null and the import fails.
        target = ServerTree.getServerTreeNode(((JTree.DropLocation)support.getDropLocation()).getPath());
      }
      else {
        // Without a drop the import needs exactly one selected node as its target.
        final ServerTreeNode[] selected = myTree.getSelectedNodes();
        target = selected.length == 1 ? selected[0] : null;
      }
      final WebServerConfig server = myTree.getServer();
      if (target == null || server == null) return false;
      // extractPaths returns null when the nodes are not remote items, which sends them to the
      // upload branch below.
      final Collection<WebServerConfig.RemotePath> paths = RemoteMoveProvider.extractPaths(nodes, myTree.getProject());
      if (paths != null) {
        // The dragged paths are checked against the target path with the server's case sensitivity
        // before anything is moved.
        if (!RemoteMoveProvider.isRemoteTargetValid(paths, target.getPath(), server.isCaseSensitive())) return false;
        RemoteMoveProvider.performRemoteToRemotePaste(paths, target, myTree, myTree.getProject(), server);
        return true;
      }
      final Collection<VirtualFile> files = RemoteMoveProvider.extractVirtualFiles(nodes);
      if (!RemoteMoveProvider.isValidLocalSource(files)) return false;
      // Dropped project files are passed false as the last argument, whereas a paste of cut files
      // passes true and asks for a move.
      RemoteMoveProvider.performLocalToRemotePaste(files, target, myTree, myTree.getProject(), server, false);
      return true;
    }
  }

  /**
   * When the clipboard changes, the whole tree is updated again, so nodes that were cut show (or
   * stop showing) the cut colour.
   */
  public static class RemoteHostCopyPasteListener implements CopyPasteManager.ContentChangedListener {
    private final AbstractTreeUpdater myUpdater;
    private final JTree myTree;

    public RemoteHostCopyPasteListener(AbstractTreeUpdater updater, JTree tree) {
      myUpdater = updater;
      myTree = tree;
    }

    public void contentChanged(Transferable oldTransferable, Transferable newTransferable) {
      // The update starts at the model's root so every loaded node is redrawn, both the previously
      // and the newly cut ones; a root of another type is ignored.
      final Object root = myTree.getModel().getRoot();
      if (root instanceof DefaultMutableTreeNode) {
        myUpdater.addSubtree((DefaultMutableTreeNode)root);
      }
    }
  }
}
