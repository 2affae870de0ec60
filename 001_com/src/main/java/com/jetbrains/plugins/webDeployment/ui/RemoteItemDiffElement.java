/*
 * Represents one remote file or directory in a local-versus-remote directory diff, reading its
 * type, size and timestamp from the server once at construction and caching them. Children are
 * listed on demand through the connection, split into included and excluded arrays, and kept until
 * refresh or reset clears them. Content is fetched lazily, held softly, and shown either in a
 * read-only text editor or in an editor from the first matching provider; loading runs on a pooled
 * thread and the result is installed on the event thread, with a version counter so only the
 * newest request paints. Copy and delete are queued as transfer operations on a load component
 * taken from the diff settings, and a running flag lets only one of them be in progress per
 * element.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TransferableFileEditorState;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.reference.SoftReference;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.SyncLocalVsRemoteAction;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FilesCache;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteItemDiffElement extends DiffElement<FileObject> implements BackgroundOperatingDiffElement, RemoteDiffElement {

  private static final Logger LOG = Logger.getInstance(RemoteItemDiffElement.class.getName());

  /**
   * Shared zero-length result for hidden excluded directories, symbolic links and empty listings.
   */
  private static final RemoteItemDiffElement[] EMPTY = new RemoteItemDiffElement[0];
  /**
   * Returned by getSize and getTimeStamp for excluded elements while excluded files are hidden,
   * and stored as the timestamp of IMAGINARY files.
   */
  public static final int UNKNOWN_VALUE = -1;
  /**
   * Size limit of 1048576 bytes used by isTooBig; larger files are never downloaded by getContent
   * and get a label instead of a view.
   */
  private static final long MAX_SIZE = 1048576L;
  /**
   * Set by compareAndSet in copyTo and delete and cleared when the queued operation finishes or
   * the call exits early; while set, further copy or delete calls return at once and
   * isOperationsEnabled is false.
   */
  private final AtomicBoolean myOperationRunning = new AtomicBoolean(false);
  /**
   * Incremented on every getViewComponent call so late content loads can tell they are stale; the
   * object also serves as the monitor guarding the editor fields.
   */
  private final AtomicInteger myCurrentViewVersion = new AtomicInteger(0);
  /**
   * Starts true and is cleared while a view component is live; volatile because the pooled loading
   * thread and the event thread both read it.
   */
  private volatile boolean myIsViewComponentDisposed = true;

  private final Project myProject;
  @NotNull
  private final RemoteConnection myConnection;
  private final PublishConfig myConfig;
  private final WebServerConfig myServer;
  private final FileObject myFile;
  /**
   * Kind of the remote entry; IMAGINARY means the file does not exist on the server, which blocks
   * content, views and operations.
   */
  private final FileType myFileType;
  private final DirDiffSettings mySettings;
  /**
   * Only the caller of the root element can set this; children built in getChildren always pass
   * false and show their base name.
   */
  private final boolean myProvideFullPaths;
  /**
   * Root elements always report operations as enabled; children are created with false.
   */
  private final boolean myIsRoot;

  // size and timestamp are cached to avoid IO accesses, especially in EDT
  private long mySize;
  private long myLastModified;

  private Editor myTextEditor;
  private FileEditor myFileEditor;
  private FileEditorProvider myEditorProvider;
  /**
   * Not final because refresh recomputes it from the name-based exclusion rules.
   */
  private boolean myExcluded;
  private final DeploymentPathMapping myMapping;
  /**
   * Soft so the downloaded bytes can be reclaimed under memory pressure; getContent then downloads
   * again.
   */
  private SoftReference<byte[]> myCachedContent;
  /**
   * Included children from the last listing; null means not yet listed or invalidated by refresh
   * or reset.
   */
  private RemoteItemDiffElement[] myCachedChildren;
  /**
   * Excluded children, collected only when excluded files were shown at listing time; stays null
   * otherwise.
   */
  private RemoteItemDiffElement[] myCachedExcludedChildren;

  public RemoteItemDiffElement(RemoteConnection connection, WebServerConfig server, FileObject file,
                               Project project, PublishConfig config, boolean excluded,
                               DeploymentPathMapping mapping, DirDiffSettings settings, boolean provideFullPaths, boolean isRoot)
    throws FileSystemException {
    super();
    myConnection = connection;
    myServer = server;
    myFile = file;
    myProject = project;
    myExcluded = excluded;
    myMapping = mapping;
    myConfig = config;
    mySettings = settings;
    myProvideFullPaths = provideFullPaths;
    myIsRoot = isRoot;

    // Timestamp and size are read over the connection here, so construction does remote IO and may
    // throw.
    myFileType = ServerTreeNode.getFileType(file);
    if (FileType.IMAGINARY != myFileType) {
      final FileContent content = file.getContent();
      // Passes true for accurate timestamps unless the server's advanced options say NEVER.
      myLastModified = content.getLastModifiedTime(
        myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER);
      // Types without content, such as directories, get size 0.
      mySize = myFileType.hasContent() ? content.getSize() : 0;
    } else {
      myLastModified = UNKNOWN_VALUE;
      mySize = 0;
    }
  }

  @Override
  public String getPath() {
    return myServer.getPresentablePath(myFile);
  }

  @Override
  public String getPresentablePath() {
    return WDBundle.message("remote.diff.title.0.on.server.1", getShortPresentablePath(), myServer.getName());
  }

  protected String getShortPresentablePath() {
    return myServer.getPresentablePath(myFile);
  }

  @NotNull
  public String getName() {
    // With full paths the remote file is mapped to its local path and rendered relative to the
    // project base dir or a content root; otherwise only the base name is used.
    if (myProvideFullPaths) {
      final String localPath = myMapping.mapToLocalPath(myFile, myServer);
      return getRelativePathOfProjectFileInProject(localPath, myProject);
    } else {
      return myFile.getName().getBaseName();
    }
  }

  @Override
  public long getSize() {
    // Hidden excluded elements report an unknown size so the diff has nothing to compare.
    if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) {
      return UNKNOWN_VALUE;
    }
    return mySize;
  }

  public long getTimeStamp() {
    long result;
    if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) {
      result = UNKNOWN_VALUE;
    } else {
      result = myLastModified;
    }
    // Logs the cached timestamp even when the unknown value is returned.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Timestamp of " + myServer.getPresentablePath(myFile) + " is " + myLastModified);
    }
    return result;
  }

  public boolean isContainer() {
    return myFileType.hasChildren();
  }

  public RemoteItemDiffElement[] getChildren() throws IOException {
    // Callers must check isContainer first.
    LOG.assertTrue(isContainer());
    if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) {
      return EMPTY;
    }
    final boolean showExcluded = !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings);

    // Lists again when nothing is cached, or when excluded entries are now shown but were not
    // collected on the earlier pass. For example, a first call with excluded files hidden fills
    // only the included cache; a later call with them shown finds the excluded cache null and
    // rebuilds both.
    if (myCachedChildren == null || (showExcluded && myCachedExcludedChildren == null)) {
      // Links get empty caches so later calls do not query the server again.
      if (myFile.isSymbolicLink()) {
        // Do not create children for symbolic links.
        myCachedChildren = new RemoteItemDiffElement[0];
        myCachedExcludedChildren = new RemoteItemDiffElement[0];
        return EMPTY;
      }
      FileObject[] children = null;
      try {
        // The supplier hands back this element's own connection rather than opening another.
        children = ServerTreeNode.getChildren(myFile, myServer, new ThrowableComputable<RemoteConnection, FileSystemException>() {
          public RemoteConnection compute() throws FileSystemException {
            return myConnection;
          }
        });
      }
      catch (CustomFileSystemException e) {
        throw new IOException(e.getMessage(), e);
      }
      // An empty listing returns without filling the cache, so the next call lists the server
      // again.
      if (children.length == 0) {
        return EMPTY;
      }
      else {
        final List<RemoteItemDiffElement> result = new ArrayList<RemoteItemDiffElement>(children.length);
        final List<RemoteItemDiffElement> excludedResult = new ArrayList<RemoteItemDiffElement>(children.length);
        try {
          for (final FileObject child : children) {
            // Each child's exclusion check and construction run as a server operation because the
            // constructor reads content over the connection; excluded children are dropped
            // entirely when excluded files are hidden.
            myConnection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
              public void run() throws FileSystemException {
                final boolean excluded = SyncUtils.isExcludedRemoteOrCorresponding(child, myMapping, myServer, myConfig, mySettings);
                if (!excluded) {
                  result.add(
                    new RemoteItemDiffElement(myConnection, myServer, child, myProject, myConfig, excluded, myMapping, mySettings, false, false));
                } else if (showExcluded) {
                  excludedResult.add(
                    new RemoteItemDiffElement(myConnection, myServer, child, myProject, myConfig, excluded, myMapping, mySettings, false, false));
                }
              }
            }, null);
          }
        }
        catch (FileSystemException e) {
          throw new IOException(e.getMessage(), e);
        }

        myCachedChildren = result.toArray(new RemoteItemDiffElement[result.size()]);
        if (showExcluded) {
          myCachedExcludedChildren = excludedResult.toArray(new RemoteItemDiffElement[excludedResult.size()]);
        }
      }
    }

    // With excluded files shown, a fresh array is built each call with included children first,
    // then excluded ones.
    if (!showExcluded) return myCachedChildren;
    else {
      final RemoteItemDiffElement[] result = new RemoteItemDiffElement[myCachedChildren.length + myCachedExcludedChildren.length];
      System.arraycopy(myCachedChildren, 0, result, 0, myCachedChildren.length);
      System.arraycopy(myCachedExcludedChildren, 0, result, myCachedChildren.length, myCachedExcludedChildren.length);
      return result;
    }
  }

  @Nullable
  public byte[] getContent() throws IOException {
    // Null for hidden excluded files, an exception for missing ones, null again for files over
    // MAX_SIZE; otherwise cached bytes or a download.
    if (myExcluded && SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings)) return null;
    if (myFileType == FileType.IMAGINARY) {
      throw new IOException(WDBundle.message("file.0.can.not.be.found", myServer.getPresentablePath(myFile)));
    }
    if (isTooBig(this)) {
      return null;
    }
    byte[] result = getCachedRemoteContent();
    if (result == null) {
      // The download's IOException is carried out in the Pair because Computable cannot throw
      // checked exceptions, then rethrown on the calling thread.
      final Pair<byte[], IOException> resultPair = myConnection.executeServerOperation(new Computable<Pair<byte[], IOException>>() {
        @Override
        public Pair<byte[], IOException> compute() {
          try {
            return new Pair<byte[], IOException>(FileTransferUtil.getContent(myFile, null), null);
          }
          catch (IOException e) {
            return new Pair<byte[], IOException>(null, e);
          }
        }
      }, null);
      if (resultPair.getSecond() != null) {
        throw resultPair.getSecond();
      }
      result = resultPair.getFirst();
      myCachedContent = new SoftReference<byte[]>(result);
    }
    return result;
  }

  @NotNull
  protected DiffContent createDiffContent() throws IOException {
    // Must not be called for an excluded element while excluded files are hidden, since getContent
    // would return null.
    LOG.assertTrue(!isExcluded() || !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings));
    DiffContent content = CompareLocalVsRemoteTask.createRemoteContent(getContent(), getCharset(), getFileType(), myProject, myFile);
    // A null content from the factory is treated as an illegal state rather than returned.
    if (content == null) {
      throw new IllegalStateException();
    }
    return content;
  }

  public FileObject getValue() {
    return myFile;
  }

  public Icon getIcon() {
    Icon basicIcon = isContainer() ? PlatformIcons.FOLDER_ICON : getFileType().getIcon();
    // Missing files keep their usual icon with a warning decorator layered on top.
    if (myFileType == FileType.IMAGINARY) {
      return new LayeredIcon(basicIcon, AllIcons.General.WarningDecorator);
    }
    return basicIcon;
  }

  public JComponent getViewComponent(final Project project,
                                     final @Nullable DiffElement target,
                                     @NotNull final Disposable parentDisposable) {
    LOG.assertTrue(!isExcluded() || !SyncLocalVsRemoteAction.isExcludedFileHidden(mySettings));
    assert target == null || target instanceof LocalItemDiffElement;
    // Marks the view live and takes a new version before any early exit; the early exits set the
    // flag back because no editor is created for them.
    myIsViewComponentDisposed = false;
    final int version = myCurrentViewVersion.incrementAndGet();
    if (isTooBig(this)) {
      myIsViewComponentDisposed = true;
      return new JLabel(WDBundle.message("can.not.build.diff.for.file.0.file.is.too.big.and.there.are.too.many.changes", getPath()));
    }
    if (myFileType == FileType.IMAGINARY) {
      // todo add file content
      myIsViewComponentDisposed = true;
      return new JLabel(WDBundle.message("can.not.provide.content.of.file.0.probably.it.s.a.recursive.symlink", getPath()));
    }

    final Charset charset;
    // With a local counterpart its charset decodes the remote bytes; otherwise this element's own
    // charset is used.
    if (target != null) {
      charset = ((LocalItemDiffElement)target).getValue().getCharset();
    }
    else {
      charset = getCharset();
    }
    final com.intellij.openapi.fileTypes.FileType fileType = getFileType();

    final JPanel result = new JPanel(new BorderLayout());
    final byte[] cachedContent = getCachedRemoteContent();
    // Already cached bytes are shown synchronously; otherwise a loading panel is returned and the
    // download runs on a pooled thread.
    if (cachedContent != null) {
      setViewComponentContent(cachedContent, project, fileType, null, result, charset, version);
    } else {
      final JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), parentDisposable);
      loadingPanel.startLoading();
      result.add(loadingPanel, BorderLayout.CENTER);
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        public void run() {
          final byte[] content;
          try {
            // May block on the server, which is why this runs off the event thread.
            content = getContent();
          }
          catch (IOException e) {
            LOG.warn(e);
            // On failure the error label goes into the loading panel and no editor is created.
            setErrorReportingComponent(e, loadingPanel, loadingPanel);
            return;
          }
          // Editor creation is posted to the event thread with the version captured when the view
          // was requested.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              setViewComponentContent(content, project, fileType, loadingPanel, loadingPanel, charset, version);
            }
          });
        }
      });
    }
    return result;
  }

  private void setViewComponentContent(byte[] content, Project project,
                                       @NotNull com.intellij.openapi.fileTypes.FileType fileType,
                                       @Nullable JBLoadingPanel loadingPanel,
                                       JComponent container,
                                       Charset charset,
                                       int version) {
    // Holding the monitor keeps this from interleaving with disposeViewComponent and with the data
    // provider reading myFileEditor.
    synchronized (myCurrentViewVersion) {
      // they could have updated the content while we were pending this
      // don't save time for creating the view if it is already disposed
      // or there is other pending action which will paint up-to-date content
      if (myIsViewComponentDisposed || version < myCurrentViewVersion.get()) {
        return;
      }
      else {
        disposeViewComponent(false); // release any editor left from a previous update
      }
      final JComponent componentToSet;
      // Binary content is wrapped in a read-only virtual file and handed to editor providers; text
      // is decoded into a new document.
      if (fileType.isBinary()) {
        final VirtualFile vFile = getVirtualFile(content);

        final Trinity<JComponent,FileEditor,FileEditorProvider> trinity = getFromProviders(vFile, project);
        // Editor and provider fields are only overwritten when a provider produced them; with no
        // provider just a label is shown.
        if (trinity.getSecond() != null) {
          myFileEditor = trinity.getSecond();
        }
        if (trinity.getThird() != null) {
          myEditorProvider = trinity.getThird();
        }
        componentToSet = trinity.getFirst();
      }
      else {
        final EditorFactory editorFactory = EditorFactory.getInstance();
        // Line separators are normalized before the document is created, since documents hold text
        // with plain line feeds.
        final String documentText = StringUtil.convertLineSeparators(new String(content, charset));
        final Document document = editorFactory.createDocument(documentText);

        // The final true creates a viewer, so the remote text cannot be edited here.
        myTextEditor = editorFactory.createEditor(document, project, fileType, true);
        myTextEditor.getSettings().setFoldingOutlineShown(false);

        componentToSet = myTextEditor.getComponent();
      }
      // The spinner is stopped whether the new component is added or discarded.
      if (loadingPanel != null) {
        loadingPanel.stopLoading();
      }
      // If the view was disposed, the editor just created is released instead of being added.
      if (! myIsViewComponentDisposed) {
        container.add(componentToSet, BorderLayout.CENTER);
      } else {
        disposeViewComponent(false);
      }
    }
  }

  /**
   * Only the first provider is used; with none, a label is returned with null editor and provider.
   */
  static Trinity<JComponent, FileEditor, FileEditorProvider> getFromProviders(VirtualFile vFile, Project project) {
    final JComponent componentToSet;
    FileEditor fileEditor = null;
    FileEditorProvider editorProvider = null;
    final FileEditorProvider[] providers = FileEditorProviderManager.getInstance().getProviders(project, vFile);
    if (providers.length > 0) {
      fileEditor = providers[0].createEditor(project, vFile);
      editorProvider = providers[0];
      // Restores options saved from an earlier view before the component is taken.
      setCustomState(fileEditor);
      componentToSet = fileEditor.getComponent();
    } else {
      componentToSet = new JLabel(WDBundle.message("unknown.or.binary.file.type"));
    }
    return Trinity.create(componentToSet, fileEditor, editorProvider);
  }

  /**
   * Only TransferableFileEditorState carries options; each option present in the current state is
   * looked up under its persisted key.
   */
  private static void setCustomState(final FileEditor editor) {
    FileEditorState state;
    state = editor.getState(FileEditorStateLevel.FULL);
    if (state instanceof TransferableFileEditorState) {
      final TransferableFileEditorState editorState = (TransferableFileEditorState) state;
      final String id = editorState.getEditorId();
      final Map<String, String> options = new HashMap<String, String>();
      final PropertiesComponent properties = PropertiesComponent.getInstance();
      for (String key : editorState.getTransferableOptions().keySet()) {
        final String value = properties.getValue(getKey(id, key));
        if (value != null) {
          options.put(key, value);
        }
      }
      // Keys with no stored value are left out of the map passed to the state.
      editorState.setTransferableOptions(options);
      editor.setState(editorState);
    }
  }

  /**
   * Writes each transferable option to application properties under the key from getKey;
   * disposeViewComponent calls it before disposing a file editor so the next view can restore
   * them.
   */
  static void saveFileEditorState(FileEditor editor) {
    FileEditorState state = editor.getState(FileEditorStateLevel.FULL);
    if (state instanceof TransferableFileEditorState) {
      final TransferableFileEditorState editorState = (TransferableFileEditorState) state;
      final String id = editorState.getEditorId();
      final PropertiesComponent properties = PropertiesComponent.getInstance();
      final Map<String, String> options = editorState.getTransferableOptions();
      for (String key : options.keySet()) {
        properties.setValue(getKey(id, key), options.get(key));
      }
    }
  }

  @NonNls
  private static String getKey(String editorId, String key) {
    return "sync.dir.diff.editor.options." + editorId  + "." + key;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * Downloads this remote file to the local path its mapping gives and reports the new local
   * element through diffElement.
   */
  public void copyTo(final DiffElement container, final Ref<String> errorMessage, final Ref<DiffElement> diffElement,
                     final Runnable onFinish, final DiffElement targetElement, final String path) {
    // Excluded elements return without running onFinish.
    if (myExcluded) {
      return;
    }
    LOG.assertTrue(container instanceof LocalItemDiffElement || container instanceof CompositeDiffElement.LocalCompositeDiffElement,
                   container.getClass());
    // A second call while an operation is running returns without running onFinish.
    if (!myOperationRunning.compareAndSet(false, true)) {
      LOG.debug("Operation is still running on " + getShortPresentablePath());
      return;
    }
    // Any unsaved editor document for the local file is written to disk before the download
    // replaces the file.
    final String localPath = myMapping.mapToLocalPath(myFile, myServer);
    final VirtualFile childFile = LocalFileSystem.getInstance().findFileByPath(localPath);
    if (childFile != null) {
      final FileDocumentManager documentManager = FileDocumentManager.getInstance();
      final Document document = documentManager.getDocument(childFile);
      if (document != null) {
        documentManager.saveDocument(document);
      }
    }

    // The load component is read from the diff settings' custom map and must be present there.
    final SyncLoadComponent component = (SyncLoadComponent) mySettings.customSettings.get("syncLoadComponent");
    final FileObject target = DeploymentPathUtils.getLocalFile(localPath);
    // With no local file object for the mapped path, the skip is reported, onFinish runs and the
    // flag is cleared here, since no operation will do it.
    if (target == null) {
      LOG.warn("No child for download");
      final String message = getErrorMessage();
      errorMessage.set(message);
      component.reportSkipping(message);
      onFinish.run();
      myOperationRunning.set(false);
      return;
    }
    final TransferOperation operation = new TransferOperation.Copy(myFile, target) {
      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        try {
          if (targetElement != null) {
            // comparison discards overwriting
            context.setIgnoreOverwriting(true);
          }
          super.execute(context);
          // The local file system is refreshed so the downloaded file is found and a local diff
          // element can be built for it.
          final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
          if (file == null) {
            errorMessage.set(WDBundle.message("failed.to.create.local.file.0", localPath));
          } else {
            final DiffElement element = LocalItemDiffElement.createLocalElement(file, myMapping, myConfig, myServer, mySettings, myProject);
            diffElement.set(element);
          }
        } catch (FileSystemException e) {
          LOG.warn(e);
          errorMessage.set(WDBundle.message("failed.to.download.file.0", RemoteItemDiffElement.this.getPresentablePath()));
          throw e;
        } finally {
          // Runs on success and failure: overwrite checks are restored, onFinish runs on the event
          // thread and is waited for, then the element is released for new operations.
          context.setIgnoreOverwriting(false);
          ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
          myOperationRunning.set(false);
        }
      }
    };
    component.offerTransferOperation(operation, false);
  }

  private String getErrorMessage() {
    return WDBundle.message("failed.to.copy.file.0.1", getShortPresentablePath(), WDBundle.message("destination.differs.from.mapped.destination"));
  }

  /**
   * The flag is taken before the exclusion check, so the excluded path must clear it itself.
   */
  public void delete(final Ref<String> errorMessage, final Runnable onFinish) {
    if (!myOperationRunning.compareAndSet(false, true)) {
      LOG.debug("Operation is still running on " + getShortPresentablePath());
      return;
    }
    if (myExcluded) {
      LOG.debug("Excluded " + getPresentablePath());
      myOperationRunning.set(false);
      return;
    }
    final SyncLoadComponent component = (SyncLoadComponent) mySettings.customSettings.get("syncLoadComponent");
    final TransferOperation operation = new TransferOperation.Delete(myFile, false, true) {
      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        try {
          super.execute(context);
        } catch (FileSystemException e) {
          LOG.warn(e);
          // The error message is set before the exception goes on to the transfer machinery.
          errorMessage.set(WDBundle.message("failed.to.delete.remote.file.0", RemoteItemDiffElement.this.getPresentablePath()));
          throw e;
        } finally {
          // onFinish runs on the event thread and is waited for before the flag is cleared, on
          // both success and failure.
          ApplicationManager.getApplication().invokeAndWait(onFinish, ModalityState.defaultModalityState());
          myOperationRunning.set(false);
        }
      }
    };
    component.offerTransferOperation(operation, true);
  }

  @NotNull
  public RemoteConnection getConnection() {
    return myConnection;
  }

  @Nullable
  public byte[] getCachedRemoteContent() {
    return SoftReference.dereference(myCachedContent);
  }

  protected static void setErrorReportingComponent(IOException e, @Nullable final JBLoadingPanel loadingPanel, JComponent container) {
    // The error text is decapitalized to fit inside the bundle message; the label is placed at the
    // top of the container.
    final JLabel label = new JLabel(WDBundle.message("failed.to.load.content.0", StringUtil.decapitalize(PublishUtils.getMessage(e, true))));
    label.setIcon(UIUtil.getBalloonErrorIcon());
    if (loadingPanel != null) {
      loadingPanel.stopLoading();
    }
    container.add(label, BorderLayout.NORTH);
  }

  public void disposeViewComponent() {
    disposeViewComponent(true);
  }

  /**
   * External calls mark the view disposed so pending loads are dropped; internal calls from
   * setViewComponentContent only release editors.
   */
  private void disposeViewComponent(boolean isExternal) {
    synchronized (myCurrentViewVersion) {
      if (isExternal) {
        myIsViewComponentDisposed = true;
      }
      // A text editor is released through the factory; otherwise a file editor has its options
      // saved and is disposed by the provider that created it.
      if (myTextEditor != null) {
        EditorFactory.getInstance().releaseEditor(myTextEditor);
        myTextEditor = null;
      } else if (myFileEditor != null) {
        saveFileEditorState(myFileEditor);
        myEditorProvider.disposeEditor(myFileEditor);
        myEditorProvider = null;
        myFileEditor = null;
      }
    }
  }

  public boolean isOperationsEnabled() {
    // The root always allows operations; other elements are blocked when excluded, busy or
    // missing, and when their mapped local path is excluded by name, by the publish config or from
    // the project.
    if (myIsRoot) return true;
    if (myExcluded || myOperationRunning.get() || myFileType == FileType.IMAGINARY) return false;
    final String localPath = myMapping.mapToLocalPath(myFile, myServer);
    return !myConfig.isExcludedByName(localPath) && ! PublishConfig.isLocalPathExcluded(localPath, myServer, myConfig) &&
           !SyncUtils.isLocalPathExcludedFromProject(localPath, mySettings);
  }

  /**
   * The synchronous variants are rejected; work goes through the queued copyTo and delete.
   */
  public DiffElement<?> copyTo(final DiffElement container, final String relativePath) {
    throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.copyTo()");
  }

  public boolean delete() {
    throw new UnsupportedOperationException("Use BackgroundOperatingDiffElement.delete()");
  }

  protected boolean isExcluded() {
    return myExcluded;
  }

  public void refresh(boolean userInitiated) throws IOException {
    // Only user-initiated refreshes of existing files go to the server; other calls do nothing.
    if (userInitiated && myFileType != FileType.IMAGINARY) {
      try {
        myConnection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
          public void run() throws FileSystemException {
            // drop cached file objects so that up-to-date data is fetched from the server
            final FilesCache cache = PublishUtils.getManager().getFilesCache();
            final FileSystem fs = myFile.getFileSystem();
            // Drops this element and its already listed descendants from the file cache so refresh
            // reads current server data.
            clearFileSystemCache(RemoteItemDiffElement.this, cache, fs);
            myFile.refresh();
            final FileContent content = myFile.getContent();
            myLastModified = content.getLastModifiedTime(
              myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER);
            mySize = myFileType.hasContent() ? content.getSize() : 0;
            // Children and content caches are cleared so the next getChildren or getContent
            // queries the server.
            myCachedChildren = null;
            myCachedExcludedChildren = null;
            myCachedContent = null;
            // Exclusion is recomputed by name on the remote presentable path.
            myExcluded = Boolean.TRUE.equals(myConfig.isExcludedByName(myServer.getPresentablePath(myFile)));
          }
        }, null);
      } catch (FileSystemException e) {
        LOG.warn(e);
        throw new IOException(PublishUtils.getMessage(e, true), e);
      }
    }
  }

  /**
   * Recursion only reaches children already listed; unlisted subtrees are left in the cache.
   */
  private static void clearFileSystemCache(RemoteItemDiffElement element, FilesCache cache, FileSystem fileSystem) {
    cache.removeFile(fileSystem, element.getValue().getName());
    if (element.isContainer() && element.myCachedChildren != null) {
      for (RemoteItemDiffElement child : element.myCachedChildren) {
        clearFileSystemCache(child, cache, fileSystem);
      }
    }
  }

  /**
   * Installs known size, timestamp and content without a server round trip; null content clears
   * the content cache, and children are always dropped.
   */
  public void reset(long size, long timestamp, @Nullable byte[] content) {
    mySize = size;
    myLastModified = timestamp;
    if (content != null) {
      myCachedContent = new SoftReference<byte[]>(content);
    } else {
      myCachedContent = null;
    }
    myCachedChildren = null;
    myCachedExcludedChildren = null;
  }

  /**
   * Exposes the current provider-supplied file editor under FILE_EDITOR, read under the view
   * monitor; null for text views or when none exists.
   */
  public DataProvider getDataProvider(Project project) {
    return new DataProvider() {
      public Object getData(@NonNls String dataId) {
        if (PlatformDataKeys.FILE_EDITOR.is(dataId)) {
          synchronized (myCurrentViewVersion) {
            return myFileEditor;
          }
        }
        return null;
      }
    };
  }

  private VirtualFile getVirtualFile(byte[] content) {
    // Wraps the downloaded bytes so file editor providers can open them.
    return new RemoteReadOnlyVirtualFile(myFile, content, false);
  }

  @NotNull
  static String getRelativePathOfProjectFileInProject(@NotNull String localPath, Project project) {
    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null) {
      final String path = DeploymentPathUtils.getPathRemainder(baseDir.getPath(), localPath, SystemInfo.isFileSystemCaseSensitive);
      if (path != null) {
        return path.isEmpty() ? baseDir.getName() : path;
      }
    }
    // Then each content root in order; the first root that contains the path wins.
    final VirtualFile[] contentRoots = ProjectRootManager.getInstance(project).getContentRoots();
    for (VirtualFile contentRoot : contentRoots) {
      final String path = DeploymentPathUtils.getPathRemainder(contentRoot.getPath(), localPath, SystemInfo.isFileSystemCaseSensitive);
      if (path != null) {
        final String rootName = contentRoot.getName();
        boolean duplicatedName = false;
        for (VirtualFile otherRoot : contentRoots) {
          // Another root with the same name makes a root-relative label ambiguous, so the full
          // local path is returned instead.
          if (rootName.equals(otherRoot.getName()) && (! otherRoot.equals(contentRoot))) {
            duplicatedName = true;
            break;
          }
        }
        return duplicatedName ? localPath : (path.isEmpty() ? WDBundle.message("0.in.angle.brackets", contentRoot.getName()) :
                                             WDBundle.message("path.in.root.0.1", contentRoot.getName(), path));
      }
    }
    // Paths outside the base dir and every content root are shown as-is.
    return localPath;
  }

  public static boolean isTooBig(DiffElement element) {
    // Example: a size of 2000000 exceeds 1048576, so the file is too big; the unknown size of -1
    // never is.
    return element.getSize() > MAX_SIZE;
  }

  @Override
  public String toString() {
    // getName may map paths through the project, so this is not a plain field dump.
    return "RemoteItemDiffElement{" +
           "name=" + getName() +
           '}';
  }
}
