/*
 * Keeps a registry of remote files opened for editing, keyed by a path made of the server id in
 * angle brackets and the file's presentable path on that server.
 * constructFileByNodeServerAndContent creates a RemoteVirtualFile and registers it under its own
 * getPath, which is built by constructPath, so findFileByPath and checkAndGetFileIfOpened look it
 * up with the same string. checkAndGetFileIfOpened also drops entries that no open project still
 * shows in an editor. A single shared instance is used both here and by
 * RemoteVirtualFile.getFileSystem.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system of remote files opened for editing. A file's path is its server id in angle
 * brackets followed by its presentable path on the server.
 */
public class RemoteDeploymentFileSystem extends VirtualFileSystem {
  @NonNls public static final String PROTOCOL = "remoteDeployment";

  private static final RemoteDeploymentFileSystem ourInstance = new RemoteDeploymentFileSystem();

  /**
   * Keys are paths as produced by constructPath; registering a second file with the same path
   * replaces the first. The concurrent map lets lookups, puts and removals run without outside
   * locking.
   */
  private final Map<String, RemoteVirtualFile> myFiles = new ConcurrentHashMap<String, RemoteVirtualFile>();

  @NotNull
  public static RemoteDeploymentFileSystem getInstance() {
    return ourInstance;
  }

  @NotNull
  public static String constructPath(@NotNull FileObject file, @NotNull WebServerConfig server) {
    // For a server with id "s1" and a presentable path "/var/www/a.php" this gives
    // "<s1>/var/www/a.php".
    return "<" + server.getId() + ">" + server.getPresentablePath(file);
  }

  @NotNull
  public static String constructURL(@NotNull FileObject file, @NotNull WebServerConfig server) {
    return PROTOCOL + "://" + constructPath(file, server);
  }

  @NotNull
  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Nullable
  @Override
  public RemoteVirtualFile findFileByPath(@NotNull String path) {
    // Finds only files registered by constructFileByNodeServerAndContent and not yet dropped; any
    // other path gives null.
    return myFiles.get(path);
  }

  /**
   * @return the file of that URL if it is open in an editor
   */
  @Nullable
  public RemoteVirtualFile checkAndGetFileIfOpened(@NotNull String url) {
    final String prefix = PROTOCOL + "://";
    // Accepts either a full URL or a bare path; the prefix is stripped only when present.
    final String path = url.startsWith(prefix) ? url.substring(prefix.length()) : url;
    final RemoteVirtualFile file = myFiles.get(path);
    if (file == null) return null;
    // Every open project is checked, and the file is returned as soon as one of them has it open.
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (FileEditorManager.getInstance(project).isFileOpen(file)) return file;
    }
    // A file no longer open in any editor is forgotten; opening the URL again reads it anew.
    myFiles.remove(path);
    return null;
  }

  @NotNull
  public RemoteVirtualFile constructFileByNodeServerAndContent(@NotNull FileObject file,
                                                               @NotNull WebServerConfig server,
                                                               @NotNull byte[] content,
                                                               @Nullable RemoteConnection connection,
                                                               @Nullable String presentableServerName) {
    final RemoteVirtualFile result = new RemoteVirtualFile(file, server, content, connection, presentableServerName);
    // Registered under getPath, the same key that lookups use.
    myFiles.put(result.getPath(), result);
    return result;
  }
}
