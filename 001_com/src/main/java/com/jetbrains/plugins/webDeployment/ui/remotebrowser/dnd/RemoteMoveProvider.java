/*
 * Moves and copies files between a remote server tree and the local project, by drag-and-drop and
 * by the clipboard. The tree's selected paths and the tree itself are stored as user data on a
 * throwaway plain-text PSI element. That element travels either through the PSI clipboard manager
 * or inside a TransferableWrapper drag bean. On the receiving side the paths are read back,
 * resolved to tree nodes through the tree's builder and turned into FileObjects, then handed to a
 * queued DnDTask. Paste into the remote tree first asks for confirmation in a MoveMessageDialog.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser.dnd;

import com.intellij.ide.PsiCopyPasteManager;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.TransferableWrapper;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.util.ObjectUtils;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteMoveProvider {
  /**
   * Both keys are needed to rebuild a paste. The paths key also marks an element as coming from
   * the remote tree, as isPsiFileFromRemoteHost and getPsiElementWithData test.
   */
  private static final Key<Collection<WebServerConfig.RemotePath>> REMOTE_PATHS_KEY = new Key<>("Deployment.dnd.remotePaths");
  private static final Key<ServerTree> REMOTE_SERVER_TREE_KEY = new Key<>("Deployment.dnd.remoteServerTree");

  private RemoteMoveProvider() {
  }


  /**
   * Null or empty input always fails. With rootAllowed, any non-empty array passes; otherwise a
   * single root node rejects the whole set.
   */
  public static boolean checkNotEmpty(ServerTreeNode[] nodesToMove, boolean rootAllowed) {
    if ((nodesToMove == null) || (nodesToMove.length == 0)) {
      return false;
    }
    if (rootAllowed ) {
      return true;
    }
    for (ServerTreeNode selectedNode : nodesToMove) {
      if (selectedNode.isRoot()) return false;
    }
    return true;
  }

  /**
   * A target lying under any source path is rejected, so a folder cannot be dropped into its own
   * subtree. For example, source /a and target /a/b fail. Case sensitivity comes from the server.
   */
  public static boolean isRemoteTargetValid(@Nullable Collection<WebServerConfig.RemotePath>source, WebServerConfig.RemotePath targetNode, boolean isCaseSensitive) {
    if (source == null || source.isEmpty() ) {
      return false;
    }

    for (WebServerConfig.RemotePath path : source) {
      if(DeploymentPathUtils.isAncestor(path.path, targetNode.path, isCaseSensitive)) {
        return false;
      }
    }
    return true;
  }

  /**
   * More than one file gives the bundle's "items" message with the count. Otherwise the single
   * file is described, so callers must pass at least one file, since an empty collection reaches
   * iterator().next().
   */
  public static String getFilesDescription(@NotNull Collection<FileObject> files, WebServerConfig server, boolean needQuotes, boolean remote) {
    int size = files.size();
    if (size > 1) {
      return WDBundle.message("items",  size, size);
    }
    else {
      return getFileDescription(files.iterator().next(), server, needQuotes, remote);
    }
  }

  /**
   * Remote files use the server's presentable path and local files their local path; needQuotes
   * wraps the result in single quotes.
   */
  public static String getFileDescription(@NotNull FileObject file, WebServerConfig server, boolean needQuotes, boolean remote) {
    String path;
    if (remote) {
      path = server.getPresentablePath(file);
    }
    else {
      path = DeploymentPathUtils.getLocalPath(file);
    }
    return needQuotes ? "'" + path + "'" : path;
  }

  /**
   * Either missing user-data entry ends the paste silently; the project and server come from the
   * tree that started the drag or cut.
   */
  public static void performRemoteToRemotePaste(PsiElement elementWithData, ServerTreeNode targetNode) {
    ServerTree tree = REMOTE_SERVER_TREE_KEY.get(elementWithData);
    if (tree == null) return;
    Collection<WebServerConfig.RemotePath> paths = REMOTE_PATHS_KEY.get(elementWithData);
    if (paths == null) return;
    performRemoteToRemotePaste(paths, targetNode, tree, tree.getProject(), tree.getServer());
  }

  public static void performRemoteToRemotePaste(Collection<WebServerConfig.RemotePath> sourcePaths, ServerTreeNode targetNode, ServerTree tree,
                                                Project project, WebServerConfig serverConfig) {
    if (targetNode == null) return;
    // A file target is replaced by its parent directory; if that parent has no server node,
    // nothing happens.
    if (!targetNode.isDirectory()) {
      targetNode = ServerTree.getServerTreeNode(tree.getPath(targetNode).getParentPath());
      if (targetNode == null) return;
    }

    // Paths that no longer resolve in the tree are dropped, and the paste stops if none remain.
    Collection<ServerTreeNode> sourceNodes = getServerNodes(sourcePaths, tree);
    if (sourceNodes.isEmpty()) return;

    FileObject targetFile = targetNode.getFileObject();
    Collection<FileObject> sourceFilesCollection = new ArrayList<>();
    for (ServerTreeNode node : sourceNodes) {
      sourceFilesCollection.add(node.getFileObject());
    }

    // The dialog's directory flag is taken from the first source node only, and the last argument
    // marks the sources as remote.
    MoveMessageDialog dialog = new MoveMessageDialog(tree, sourceFilesCollection, targetFile, serverConfig, sourceNodes.iterator().next().isDirectory(), true);
    if (!dialog.showAndGet()) return;

    // Across the three paste methods the DnDTask flags are: source is remote, target is remote,
    // move; remote-to-remote is always a move.
    new DnDTask(project, tree, serverConfig, sourceFilesCollection, targetFile, true, true, true).queue();
  }

  /**
   * Unlike the other paste paths, this one queues the task without a confirmation dialog.
   */
  public static void performRemoteToLocalPaste(PsiElement fileWithData, PsiElement target, boolean moving) {
    ServerTree tree = REMOTE_SERVER_TREE_KEY.get(fileWithData);
    if (tree == null) return;
    Collection<WebServerConfig.RemotePath> paths = REMOTE_PATHS_KEY.get(fileWithData);
    if (paths == null) return;

    if (target == null) return;
    PsiDirectory dir = null;
    // Any element inside a file resolves to that file's directory, so dropping onto a node inside
    // a file lands beside the file.
    if (target instanceof PsiDirectory) {
      dir = (PsiDirectory)target;
    }
    else {
      PsiFile file = target.getContainingFile();
      if (file != null) dir = file.getContainingDirectory();
    }

    if (dir == null) return;

    Collection<ServerTreeNode> sourceNodes = getServerNodes(paths, tree);
    if (sourceNodes.isEmpty()) return;

    // The local target FileObject is built from the directory's virtual-file path.
    FileObject targetFile = DeploymentPathUtils.getLocalFile(dir.getVirtualFile().getPath());
    Collection<FileObject> sourceFilesCollection = new ArrayList<>();
    for (ServerTreeNode node : sourceNodes) sourceFilesCollection.add(node.getFileObject());

    new DnDTask(tree.getProject(), tree, tree.getServer(), sourceFilesCollection, targetFile, true, false, moving).queue();
  }

  public static void performLocalToRemotePaste(Collection<VirtualFile> sourceFiles, ServerTreeNode targetNode, ServerTree tree,
                                               Project project, WebServerConfig serverConfig, boolean moving) {
    if (targetNode == null || sourceFiles.isEmpty()) return;
    if (!targetNode.isDirectory()) {
      targetNode = ServerTree.getServerTreeNode(tree.getPath(targetNode).getParentPath());
      if (targetNode == null) return;
    }
    FileObject targetFile = targetNode.getFileObject();
    Collection<FileObject> sourceFilesCollection = new ArrayList<>();
    // Files for which no local FileObject can be built are skipped.
    for (VirtualFile file : sourceFiles) {
      FileObject fileObject = DeploymentPathUtils.getLocalFile(file.getPath());
      if (fileObject != null) sourceFilesCollection.add(fileObject);
    }

    // The directory flag is read from the first VirtualFile of the original collection, which may
    // be one of the skipped files.
    MoveMessageDialog dialog = new MoveMessageDialog(tree, sourceFilesCollection, targetFile, serverConfig,
                                                     sourceFiles.iterator().next().isDirectory(), false);
    if (!dialog.showAndGet()) return;

    new DnDTask(project, tree, serverConfig, sourceFilesCollection, targetFile, false, true, moving).queue();
  }

  /**
   * The cast requires the tree's builder to be a WebServerTreeBuilder. Result order follows
   * remotePaths, and paths the builder cannot find are left out.
   */
  public static Collection<ServerTreeNode> getServerNodes(Collection<WebServerConfig.RemotePath> remotePaths, JTree tree) {
    Collection<ServerTreeNode> sourceNodes = new LinkedList<>();
    WebServerTreeBuilder webServerTreeBuilder = (WebServerTreeBuilder)AbstractTreeBuilder.getBuilderFor(tree);

    for (WebServerConfig.RemotePath sourcePath : remotePaths) {
      ServerTreeNode node = webServerTreeBuilder.findNode(sourcePath);
      if (node != null) {
        sourceNodes.add(node);
      }
    }
    return sourceNodes;
  }

  /**
   * The target must be a directory or file, and the first source must share its project; the
   * sources must then form exactly one remote-data element.
   */
  public static boolean isValidLocalTarget(PsiElement psiElement, PsiElement[] sources) {
    if((psiElement instanceof PsiDirectory) || (psiElement instanceof PsiFile)) {

      if(sources.length == 0 || sources[0].getProject() != psiElement.getProject()) {
        return false;
      }
      return isValidRemoteSource(sources);
    }
    return false;
  }

  public static boolean isValidRemoteSource(PsiElement[] sources) {
    return (sources.length == 1) && getPaths(sources[0]) != null;
  }

  /**
   * Wrapping the element in a DefaultMutableTreeNode is what lets extractPaths read it back as the
   * node's user object.
   */
  private static TreeNode[] getTreeNodes(ServerTree serverTree) {
    PsiElement element = createPsiElementWithData(serverTree);
    TreeNode node = new DefaultMutableTreeNode(element);
    return new TreeNode[]{node};
  }

  /**
   * Called on each drag request and each cut, so every call makes a new temporary element from the
   * tree's current selection.
   */
  @NotNull
  static PsiElement createPsiElementWithData(ServerTree serverTree) {
    // The selection passes through a ServerTreeNodes collection built with the server's case
    // sensitivity before the paths are collected.
    Collection<ServerTreeNode> nodes = new DistinctRootsCollections.ServerTreeNodes(serverTree.getSelectedNodes(),
                                                                                    serverTree.getServer().isCaseSensitive());
    Collection<WebServerConfig.RemotePath> paths = new ArrayList<>();
    for (ServerTreeNode node : nodes) {
      paths.add(node.getPath());
    }
    Project project = serverTree.getProject();
    // A tree without a project falls back to the default project, so the temporary file can still
    // be created.
    if (project == null) project = ProjectManager.getInstance().getDefaultProject();
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("tempRemote", PlainTextLanguage.INSTANCE, "");

    // The data sits on the first leaf PsiTreeUtil.firstChild yields for the empty "tempRemote"
    // file, and readers only look at user data, never at the file's text.
    PsiElement element = PsiTreeUtil.firstChild(file);
    element.putUserData(REMOTE_PATHS_KEY, paths);
    element.putUserData(REMOTE_SERVER_TREE_KEY, serverTree);
    return element;
  }

  private static boolean isPsiFileFromRemoteHost(@NotNull PsiElement element) {
    return element.getUserData(REMOTE_PATHS_KEY) != null;
  }

  /**
   * The clipboard manager fills copied[0] to tell copy from cut. Only a single clipboard element
   * that carries remote paths is returned.
   */
  @Nullable
  public static PsiElement getPsiElementWithData(@Nullable boolean[] copied) {
    PsiElement[] elements = PsiCopyPasteManager.getInstance().getElements(copied);
    if (elements == null || elements.length != 1) {
      return null;
    }
    PsiElement element = elements[0];
    if (element.getUserData(REMOTE_PATHS_KEY) == null) {
      return null;
    }

    return element;
  }

  /**
   * Copied contents give null, so only cut remote selections can be pasted.
   */
  @Nullable
  public static PsiElement getCutPsiElementWithData() {
    boolean[] copied = new boolean[1];
    PsiElement element = getPsiElementWithData(copied);
    if (copied[0]) {
      return null;
    }
    return element;
  }

  @Nullable
  public static Collection<WebServerConfig.RemotePath> getPaths(PsiElement fileWithData) {
    return REMOTE_PATHS_KEY.get(fileWithData);
  }

  @Nullable
  public static ServerTree getTree(PsiElement elementWithData) {
    return REMOTE_SERVER_TREE_KEY.get(elementWithData);
  }

  /**
   * Paste from remote needs a cut remote element whose tree is set, whose project matches the
   * context's project, and whose paths are non-empty. Pasting locally needs nothing more.
   */
  static boolean isFromRemotePasteEnabled(DataContext dataContext, boolean isToRemote) {
    PsiElement element = getCutPsiElementWithData();
    if(element == null) return false;
    ServerTree tree = REMOTE_SERVER_TREE_KEY.get(element);
    if (tree == null) return false;
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project != element.getProject()) return false;
    Collection<WebServerConfig.RemotePath> remoteSourcePaths = REMOTE_PATHS_KEY.get(element);
    if (remoteSourcePaths == null || remoteSourcePaths.isEmpty()) return false;

    if(!isToRemote) return true;

    // Pasting into the remote tree also needs exactly one selected server node, and that node must
    // not sit under any source path.
    ServerTreeNode[] treeNodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    if(treeNodes == null || treeNodes.length != 1) return false;

    return isRemoteTargetValid(remoteSourcePaths, treeNodes[0].getPath(), tree.getServer().isCaseSensitive());
  }

  /**
   * Drags whose attached object is not a TransferableWrapper, such as those from other components,
   * give null.
   */
  @Nullable
  static TreeNode[] extractNodes(DnDEvent event) {
    Object attachedObject = event.getAttachedObject();

    if (!(attachedObject instanceof TransferableWrapper)) {
      return null;
    }

    return ((TransferableWrapper)attachedObject).getTreeNodes();
  }

  /**
   * Only the first node is examined. A project mismatch gives null, so drags between projects are
   * refused.
   */
  @Nullable
  public static Collection<WebServerConfig.RemotePath> extractPaths(TreeNode[] nodes, Project project) {
    if( (nodes == null) || (nodes.length == 0) || !(nodes[0] instanceof DefaultMutableTreeNode) ) {
      return null;
    }

    Object userObject = ((DefaultMutableTreeNode)nodes[0]).getUserObject();
    if( !(userObject instanceof PsiElement) )
      return null;
    PsiElement element = (PsiElement)userObject;
    if(element.getProject() != project) return null;
    return REMOTE_PATHS_KEY.get(element);
  }

  /**
   * All or nothing: a node that is not a DefaultMutableTreeNode, a non-PSI user object, a
   * remote-marked element, or a missing or invalid file makes the whole result null.
   */
  @Nullable
  public static Collection<VirtualFile> extractVirtualFiles(TreeNode[] nodes) {
    if( (nodes == null) || (nodes.length == 0)) {
      return null;
    }

    Collection<VirtualFile> result = new ArrayList<>();
    for (TreeNode node : nodes) {
      if( !(node instanceof DefaultMutableTreeNode) ) return null;
      PsiElement psiElement = ObjectUtils.tryCast(AbstractProjectViewPane.extractUserObject((DefaultMutableTreeNode)node), PsiElement.class);
      if(psiElement == null || isPsiFileFromRemoteHost(psiElement))
        return null;

      PsiElement element;
      // Elements inside a file, such as a class or method, are mapped to their containing file.
      if( psiElement instanceof PsiFileSystemItem ) {
        element = (PsiFileSystemItem)psiElement;
      } else {
        element = psiElement.getContainingFile();
      }

      VirtualFile file = PsiUtilBase.asVirtualFile(element);
      if( file == null || !file.isValid()) return null;
      result.add(file);
    }
    return result;
  }

  static DnDDragStartBean createDragBean(final Point dragOrigin, final ServerTree tree) {
    // Tree nodes are built only when a receiver asks for them. No PSI elements or file list are
    // offered, so targets that take only files see nothing to drop.
    TransferableWrapper wrapper = new TransferableWrapper() {

      @Nullable
      @Override
      public TreeNode[] getTreeNodes() {
        return RemoteMoveProvider.getTreeNodes(tree);
      }

      @Nullable
      @Override
      public PsiElement[] getPsiElements() {
        return PsiElement.EMPTY_ARRAY;
      }

      @Nullable
      @Override
      public List<File> asFileList() {
        return null;
      }
    };
    return new DnDDragStartBean(wrapper, dragOrigin);
  }

  /**
   * Null or empty input fails, and every file must be on the local file system; one remote-backed
   * file rejects the set.
   */
  public static boolean isValidLocalSource(@Nullable Collection<VirtualFile> elements) {
    if(elements == null || elements.isEmpty()) return false;

    for (VirtualFile element : elements) {
      if(!element.isInLocalFileSystem()) {
        return false;
      }
    }

    return true;
  }
}
