/*
 * Holds an opened remote file's current content in memory, together with the content last synced
 * with the server; both start as the same array. Saving goes through getOutputStream, which stores
 * the new bytes and time stamp and then queues an upload for each project that has the file open.
 * The two isChanged overloads compare server bytes or document text against the last synced
 * content, updateLastSyncedContent moves that baseline, and revert and the merge helpers read it.
 * Name, path and file system come from the FileObject and RemoteDeploymentFileSystem, so getPath
 * matches the registry key.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.testFramework.BinaryLightVirtualFile;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote file opened for editing: its content is held in memory, together with the content last
 * synced with the server, which tells whether the server's copy changed meanwhile.
 */
public class RemoteVirtualFile extends VirtualFile {
  /**
   * The file on the server; its base name is getName, and with the server config it forms getPath.
   */
  private final FileObject myDestination;
  private final WebServerConfig myServerConfig;
  @Nullable private final RemoteConnection myConnection;
  @Nullable private final String myPresentableServerName;
  /**
   * Volatile so a save or sync on one thread is seen by readers on another without locking; this
   * class only replaces these arrays and never changes them in place.
   */
  private volatile byte[] myContent;
  private volatile byte[] myLastSyncedContent;
  /**
   * Starts at creation time and is replaced on each save.
   */
  private volatile long myTimeStamp = System.currentTimeMillis();

  public RemoteVirtualFile(@NotNull FileObject destination, @NotNull WebServerConfig serverConfig, @NotNull byte[] content,
                           @Nullable RemoteConnection connection, @Nullable String presentableServerName) {
    myDestination = destination;
    myServerConfig = serverConfig;
    myConnection = connection;
    myPresentableServerName = presentableServerName;
    myContent = content;
    // The same array at first, so a freshly opened file counts as unchanged against the content it
    // was read with.
    myLastSyncedContent = content;
  }

  @NotNull
  public FileObject getDestination() {
    return myDestination;
  }

  @NotNull
  public WebServerConfig getServerConfig() {
    return myServerConfig;
  }

  @Nullable
  public RemoteConnection getConnection() {
    return myConnection;
  }

  @Nullable
  public String getPresentableServerName() {
    return myPresentableServerName;
  }

  @NotNull
  public WebServerConfig.RemotePath getRemotePath() {
    return myServerConfig.getRemotePath(myDestination);
  }

  public void updateLastSyncedContent(@NotNull byte[] content) {
    // Moves the baseline used by both isChanged overloads, revert and the merge and diff contents.
    myLastSyncedContent = content;
  }

  /**
   * Whether the server's content differs from the content last synced.
   */
  public boolean isChanged(@NotNull byte[] remoteContent) {
    // Compared byte for byte, so equal content in a different array still counts as unchanged.
    return !Arrays.equals(remoteContent, myLastSyncedContent);
  }

  /**
   * Whether the document's text differs from the content last synced; no document, no change.
   */
  public boolean isChanged(@Nullable Document document) {
    if (document == null) return false;
    // The synced side has its line separators normalized to "\n", as document text uses, so a file
    // saved with "a\r\nb" matches a document holding "a\nb" and is not reported as changed.
    return !getLastSyncedText().equals(document.getText());
  }

  private String getLastSyncedText() {
    // Decoded with this file's charset before the separators are normalized.
    return StringUtil.convertLineSeparators(new String(myLastSyncedContent, getCharset()));
  }

  /**
   * The document's text as the side of a merge that takes the result: the merged text is put into
   * the document and saved.
   */
  public MergeVersion getContentMergeVersion() throws IOException {
    final Document document = FileDocumentManager.getInstance().getDocument(this);
    // Without a document there is nothing to merge into, so this fails with the file's path in the
    // message.
    if (document == null) throw new IOException(getPath() + " has no text");
    return new MergeVersion.MergeDocumentVersion(document, document.getText()) {
      @Override
      protected void doApplyText(@NotNull final String text, final Project project) {
        // Document changes need a write action; saving afterwards writes through getOutputStream,
        // which stores the merged text and queues its upload.
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          @Override
          public void run() {
            myDocument.setText(text);
            FileDocumentManager.getInstance().saveDocument(myDocument);
          }
        });
      }
    };
  }

  public static FileContent createDiffContentForMerge(Project project, byte[] content, String name) {
    // The bytes are wrapped in an in-memory file so the merge tool can show content that exists on
    // no disk; the name goes with it for display.
    return new FileContent(project, new BinaryLightVirtualFile(name, content));
  }

  public FileContent createLastSyncedDiffContentForMerge(Project project) {
    return createDiffContentForMerge(project, myLastSyncedContent, getName());
  }

  public DiffContent getLastSyncedDiffContent(Project project) {
    // Built from the normalized last synced text, so it lines up with the document's text.
    return DiffContentFactory.getInstance().create(getLastSyncedText());
  }

  /**
   * Puts the content last synced back into the document.
   */
  public void revert(@NotNull Document document) {
    // Only the document changes; nothing is saved or uploaded here.
    document.setText(getLastSyncedText());
  }

  @NotNull
  @Override
  public String getName() {
    return myDestination.getName().getBaseName();
  }

  @NotNull
  @Override
  public VirtualFileSystem getFileSystem() {
    return RemoteDeploymentFileSystem.getInstance();
  }

  @NotNull
  @Override
  public String getPath() {
    // The same string RemoteDeploymentFileSystem uses as the registry key.
    return RemoteDeploymentFileSystem.constructPath(myDestination, myServerConfig);
  }

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  /**
   * Files stand alone: no parent and, below, no children.
   */
  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public OutputStream getOutputStream(Object requestor, final long newModificationStamp, final long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        // The bytes are taken only on close, so writes to the stream take effect once it is
        // closed.
        final byte[] content = toByteArray();
        myContent = content;
        // A positive requested stamp is kept; anything else, such as -1, is replaced by the
        // current time.
        myTimeStamp = newTimeStamp > 0 ? newTimeStamp : System.currentTimeMillis();
        // Saving uploads: the content goes to the server once the current event is done, so a
        // merge that saves can first take the server's copy as the last synced content.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            // Uploads once for each project that has the file open when this runs; if none has,
            // nothing is uploaded. The captured content is sent even if a later save has replaced
            // myContent.
            for (Project project : ProjectManager.getInstance().getOpenProjects()) {
              if (FileEditorManager.getInstance(project).isFileOpen(RemoteVirtualFile.this)) {
                RemoteEditedFilesUploadingService.getInstance(project).queueUpload(RemoteVirtualFile.this, content);
              }
            }
          }
        });
      }
    };
  }

  @NotNull
  @Override
  public byte[] contentsToByteArray() throws IOException {
    // Returns the held array itself, not a copy.
    return myContent;
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public long getLength() {
    return myContent.length;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    // The content lives in memory, so there is nothing to reload; the callback runs at once on the
    // calling thread.
    if (postRunnable != null) postRunnable.run();
  }

  @NotNull
  @Override
  public InputStream getInputStream() {
    // Each call gives a new stream over the content held at that moment.
    return new ByteArrayInputStream(myContent);
  }
}
