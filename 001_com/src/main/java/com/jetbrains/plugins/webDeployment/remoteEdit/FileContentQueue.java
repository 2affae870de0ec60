/*
 * Holds remote files waiting for upload, together with the bytes to write to each, for a consumer
 * that takes them one file at a time. pushFile records the newest content for each file and adds
 * the file to a shared list. getNextFile takes files off that list and hands out each one with its
 * content, dropping list entries whose content was already handed out. One lock guards both
 * collections, and createContext builds a minimal execution context for uploading one file.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.HashMap;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class FileContentQueue {
  /**
   * Single monitor for both myQueue and myContentToSave, so that every push or take updates the
   * two collections together.
   */
  private final Object LOCK = new Object();

  /**
   * Files in the order they will be taken. A file pushed several times appears once per push,
   * while myContentToSave keeps only its newest content.
   */
  private final LinkedList<RemoteVirtualFile> myQueue = new LinkedList<>();
  /**
   * Newest content for each pending file. getNextFile removes the entry when it hands the file
   * out, which makes any remaining list entries for that file stale.
   */
  private final Map<RemoteVirtualFile, byte[]> myContentToSave = new HashMap<>();

  @Nullable
  public Pair<RemoteVirtualFile, byte[]> getNextFile() {
    // Loops only to step over stale entries and returns null once the list runs out. For example,
    // pushing A with c1, then B with d, then A with c2 leaves the list as A, B, A and the map as
    // A:c2, B:d. Calls then return A with c2, then B with d, then skip the last A and return null.
    while (true) {
      synchronized (LOCK) {
        final RemoteVirtualFile virtualFile = myQueue.poll();
        if (virtualFile == null) return null;
        final byte[] bytes = myContentToSave.remove(virtualFile);
        // Null here means an earlier entry for the same file already took its content.
        if (bytes == null) {
          continue;
        }
        return Pair.create(virtualFile, bytes);
      }
    }
  }

  /**
   * Replaces any content still waiting for this file, so only the latest bytes are handed out.
   */
  public void pushFile(final RemoteVirtualFile file, final byte[] content) {
    synchronized (LOCK) {
      myContentToSave.put(file, content);
      // push puts the file at the head of the list and poll also takes from the head, so the file
      // pushed most recently comes out first.
      myQueue.push(file);
    }
  }

  /**
   * Builds a new context on each call that carries only the project, progress indicator and
   * server. Most of its ExecutionContext methods throw UnsupportedOperationException, so only
   * callers that use the few it implements can work with it.
   */
  public ExecutionContext createContext(@NotNull final WebServerConfig config, @NotNull final Project project, @NotNull final ProgressIndicator pi) {
    return new MyExecutionContext(project, pi, config);
  }

  public boolean isEmpty() {
    synchronized (LOCK) {
      // True when either collection is empty. A list that holds only stale entries counts as empty
      // because the map is then empty.
      return myQueue.isEmpty() || myContentToSave.isEmpty();
    }
  }

  /**
   * Context for a single server-side write. It answers project, server and progress queries,
   * forwards progress fractions, ignores affected roots and throws UnsupportedOperationException
   * for the remaining operations.
   */
  private static class MyExecutionContext implements ExecutionContext {

    private final Project myProject;
    private final ProgressIndicator myPi;
    private final WebServerConfig myConfig;

    public MyExecutionContext(Project project, ProgressIndicator pi, WebServerConfig config) {
      myProject = project;
      myPi = pi;
      myConfig = config;
    }

    @Override
    public PublishConfig getConfig() {
      throw new UnsupportedOperationException("getConfig is not supported");
    }

    @Override
    public void incBytesTransmitted(long bytes) {
      throw new UnsupportedOperationException("incBytesTransmitted is not supported");
    }

    @Override
    public void incCounter(@PropertyKey(resourceBundle = "messages.WDBundle") String counterTitle) {
      throw new UnsupportedOperationException("incCounter is not supported");
    }

    @Override
    public void console(String message, ConsoleViewContentType viewContentType) {
      throw new UnsupportedOperationException("console is not supported");
    }

    @Override
    public boolean isMultipleOperations() {
      throw new UnsupportedOperationException("isMultipleOperations is not supported");
    }

    @Override
    public void showBalloon(String message, MessageType info) {
      throw new UnsupportedOperationException("showBalloon is not supported");
    }

    @Override
    public boolean promptForOverwrite(@Nullable FileObject srcObject, @NotNull FileObject target) throws IOException {
      throw new UnsupportedOperationException("promptForOverwrite is not supported");
    }

    @Override
    public boolean isServerSideModification() {
      return true;
    }

    @Override
    public boolean isTolerateSetPermissionsErrors() {
      throw new UnsupportedOperationException("isTolerateSetPermissionsErrors is not supported");
    }

    @Nullable
    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public boolean isCancellable() {
      return true;
    }

    @Override
    public DeploymentRevisionTracker getRevisionTracker() {
      throw new UnsupportedOperationException("getRevisionTracker is not supported");
    }

    @Override
    public void setCurrentFileFraction(double currentFraction) {
      // Progress of the current file goes straight to the indicator passed to createContext.
      myPi.setFraction(currentFraction);
    }

    @Override
    public void setIgnoreOverwriting(boolean ignore) {
      throw new UnsupportedOperationException("setIgnoreOverwriting is not supported");
    }

    /**
     * Accepts the call and does nothing, unlike the operations that throw.
     */
    @Override
    public void addAffectedRoot(FileName fileName, boolean remote) {
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
      return myPi;
    }

    @Override
    public FileObject findRemoteFile(WebServerConfig.RemotePath mappedPath, boolean checkFileExists) throws FileSystemException {
      throw new UnsupportedOperationException("findRemoteFile is not supported");
    }

    @Override
    public WebServerConfig getServer() {
      return myConfig;
    }

    @Override
    public void scheduleForSelection(WebServerConfig.RemotePath path, Object earlyNotification) {
      throw new UnsupportedOperationException("scheduleForSelection is not supported");
    }

    @Override
    public DeploymentMode getDeploymentMode() {
      throw new UnsupportedOperationException("getDeploymentMode is not supported");
    }
  }
}
