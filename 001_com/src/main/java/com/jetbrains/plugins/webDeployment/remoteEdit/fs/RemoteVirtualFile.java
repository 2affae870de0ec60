package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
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
  private final FileObject myDestination;
  private final WebServerConfig myServerConfig;
  @Nullable private final RemoteConnection myConnection;
  @Nullable private final String myPresentableServerName;
  private volatile byte[] myContent;
  private volatile byte[] myLastSyncedContent;
  private volatile long myTimeStamp = System.currentTimeMillis();

  public RemoteVirtualFile(@NotNull FileObject destination, @NotNull WebServerConfig serverConfig, @NotNull byte[] content,
                           @Nullable RemoteConnection connection, @Nullable String presentableServerName) {
    myDestination = destination;
    myServerConfig = serverConfig;
    myConnection = connection;
    myPresentableServerName = presentableServerName;
    myContent = content;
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
    myLastSyncedContent = content;
  }

  /**
   * Whether the server's content differs from the content last synced.
   */
  public boolean isChanged(@NotNull byte[] remoteContent) {
    return !Arrays.equals(remoteContent, myLastSyncedContent);
  }

  /**
   * Whether the document's text differs from the content last synced; no document, no change.
   */
  public boolean isChanged(@Nullable Document document) {
    if (document == null) return false;
    return !getLastSyncedText().equals(document.getText());
  }

  private String getLastSyncedText() {
    return StringUtil.convertLineSeparators(new String(myLastSyncedContent, getCharset()));
  }

  public MergeVersion getContentMergeVersion() throws IOException {
    throw new UnsupportedOperationException("WD-4");
  }

  public static FileContent createDiffContentForMerge(Project project, byte[] content, String name) {
    throw new UnsupportedOperationException("WD-4");
  }

  public FileContent createLastSyncedDiffContentForMerge(Project project) {
    throw new UnsupportedOperationException("WD-4");
  }

  public DiffContent getLastSyncedDiffContent(Project project) {
    throw new UnsupportedOperationException("WD-4");
  }

  /**
   * Puts the content last synced back into the document.
   */
  public void revert(@NotNull Document document) {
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
        myContent = toByteArray();
        myTimeStamp = newTimeStamp > 0 ? newTimeStamp : System.currentTimeMillis();
      }
    };
  }

  @NotNull
  @Override
  public byte[] contentsToByteArray() throws IOException {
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
    if (postRunnable != null) postRunnable.run();
  }

  @NotNull
  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(myContent);
  }
}
