/*
 * One mapping of three strings: local, deploy and web path. None is ever null, because every
 * setter turns null into "". Every containment and mapping query reduces to
 * DeploymentPathUtils.getPathRemainder. A path lies under a root when a remainder exists, and
 * mapping joins that remainder onto the other side's root. Remote paths are compared in the form
 * WebServerConfig.getRemotePath gives. A server that is not protocol-based has its deploy path
 * joined onto the mounted folder with the platform separator and follows the local file system's
 * case rule. A protocol-based server uses its own case setting.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.io.File;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a local file or folder to a deploy path on a server and to a web path under the server's
 * URL. The local path is kept with '/' separators. The deploy path of a protocol-based server is
 * a path inside the connection; of a mounted folder, the part below the mounted folder.
 */
@Tag("mapping")
public class DeploymentPathMapping implements Cloneable {
  @NonNls private static final String LOCAL_ATTRIBUTE = "local";
  @NonNls private static final String DEPLOY_ATTRIBUTE = "deploy";
  @NonNls private static final String WEB_ATTRIBUTE = "web";

  private String myLocalPath = "";
  private String myDeployPath = "";
  private String myWebPath = "";

  /**
   * The setter goes through setLocalPath, so loaded values get '/' separators just like values set
   * in code.
   */
  @Attribute(LOCAL_ATTRIBUTE)
  public String getSerializedLocalPath() {
    return myLocalPath;
  }

  public void setSerializedLocalPath(String localPath) {
    setLocalPath(localPath);
  }

  /**
   * Transient, so only the "local" attribute is written and the path is not saved twice.
   */
  @Transient
  public String getLocalPath() {
    return myLocalPath;
  }

  public void setLocalPath(@Nullable String localPath) {
    // For example "C:\site\www" is kept as "C:/site/www".
    myLocalPath = localPath == null ? "" : FileUtil.toSystemIndependentName(localPath);
  }

  @Transient
  public String getPresentableLocalPath() {
    // Converts back for display, so on Windows "C:/site/www" shows as "C:\site\www".
    return FileUtil.toSystemDependentName(myLocalPath);
  }

  @Attribute(DEPLOY_ATTRIBUTE)
  public String getDeployPath() {
    return myDeployPath;
  }

  public void setDeployPath(@Nullable String deployPath) {
    myDeployPath = StringUtil.notNullize(deployPath);
  }

  @Attribute(WEB_ATTRIBUTE)
  public String getWebPath() {
    return myWebPath;
  }

  public void setWebPath(@Nullable String webPath) {
    myWebPath = StringUtil.notNullize(webPath);
  }

  public boolean isLocalPathValid() {
    return !StringUtil.isEmpty(myLocalPath);
  }

  /**
   * An empty deploy path counts as invalid here, even though validateDeployPath accepts it.
   */
  public boolean isDeployPathValid(boolean protocolBased) {
    return !StringUtil.isEmpty(myDeployPath) && validateDeployPath(myDeployPath, protocolBased) == null;
  }

  public boolean isWebPathValid() {
    return !StringUtil.isEmpty(myWebPath);
  }

  /**
   * @return an error message, or null if the path is fine: a path on a protocol-based server uses
   * '/' only
   */
  @Nullable
  public static String validateDeployPath(@Nullable String deployPath, boolean protocolBased) {
    // "www\html" gives an error for an SFTP server but null for a mounted folder, where
    // backslashes can be real separators.
    if (protocolBased && deployPath != null && deployPath.indexOf('\\') >= 0) {
      return WDBundle.message("deploy.path.contains.backslash", deployPath);
    }
    return null;
  }

  /**
   * Nothing is set at all.
   */
  public boolean isDegenerate() {
    return StringUtil.isEmpty(myLocalPath) && StringUtil.isEmpty(myDeployPath) && StringUtil.isEmpty(myWebPath);
  }

  /**
   * Holds no more than a default mapping: no deploy path, web path "/" or none, and the local path
   * empty or a content root of the project.
   */
  public boolean isEffectivelyEmpty(@Nullable Project project) {
    // Deploy path "" with web path "/" or "" passes this line; deploy path "" with web path "/app"
    // returns false.
    if (!StringUtil.isEmpty(myDeployPath) || !(StringUtil.isEmpty(myWebPath) || "/".equals(myWebPath))) return false;
    if (StringUtil.isEmpty(myLocalPath)) return true;
    // With no real project there are no roots to compare, so a set local path cannot be proven a
    // default one.
    if (project == null || project.isDefault()) return false;
    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null && myLocalPath.equals(baseDir.getPath())) return true;
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      if (myLocalPath.equals(root.getPath())) return true;
    }
    return false;
  }

  /**
   * @param isFile when true the mapping must lie strictly above the path
   */
  public boolean isParentForLocalPath(@Nullable String localPath, boolean isFile) {
    // Local paths follow the case rule of the local file system.
    return isParent(myLocalPath, localPath, isFile, SystemInfo.isFileSystemCaseSensitive);
  }

  public boolean isChildForLocalPath(@Nullable String localPath, boolean strict) {
    // The arguments are swapped: the given path must contain this mapping's local path, and strict
    // rejects the two being equal.
    return isParent(localPath, myLocalPath, strict, SystemInfo.isFileSystemCaseSensitive);
  }

  public boolean isParentForWebPath(@Nullable String webPath, boolean isFile) {
    // Web paths are always compared case-sensitively.
    return isParent(myWebPath, webPath, isFile, true);
  }

  public boolean isParentByWebPath(@NotNull DeploymentPathMapping other) {
    // Strict, so a mapping with the same web path is not its parent.
    return isParent(myWebPath, other.myWebPath, true, true);
  }

  public boolean isParentByDeployPath(@NotNull DeploymentPathMapping other, boolean caseSensitive) {
    return isParent(myDeployPath, other.myDeployPath, true, caseSensitive);
  }

  public boolean isParentForDeployPath(@NotNull FileName deployPath, boolean isFile, @NotNull WebServerConfig server) {
    return isParentForDeployPath(server.getRemotePath(deployPath), isFile, server);
  }

  public boolean isParentForDeployPath(@NotNull WebServerConfig.RemotePath deployPath, boolean isFile, @NotNull WebServerConfig server) {
    // A mapping without a deploy path matches no remote path.
    if (StringUtil.isEmpty(myDeployPath)) return false;
    return isParent(getRemoteDeployPath(server), deployPath.path, isFile, isCaseSensitive(server));
  }

  public boolean isChildForDeployPath(@NotNull FileName deployPath, boolean strict, @NotNull WebServerConfig server) {
    if (StringUtil.isEmpty(myDeployPath)) return false;
    return isParent(server.getRemotePath(deployPath).path, getRemoteDeployPath(server), strict, isCaseSensitive(server));
  }

  @Nullable
  public WebServerConfig.RemotePath mapToDeployPath(@NotNull String localPath, @NotNull WebServerConfig server) {
    // Null when localPath does not lie under this mapping's local path.
    final String remainder = DeploymentPathUtils.getPathRemainder(myLocalPath, localPath, SystemInfo.isFileSystemCaseSensitive);
    if (remainder == null || StringUtil.isEmpty(myDeployPath)) return null;
    // Protocol-based servers take '/' paths as they are; for a mounted folder the remainder is
    // turned into platform separators and joined onto the folder plus the deploy path.
    if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
      return new WebServerConfig.RemotePath(DeploymentPathUtils.join(myDeployPath, remainder, '/'));
    }
    return new WebServerConfig.RemotePath(
      DeploymentPathUtils.join(getRemoteDeployPath(server), FileUtil.toSystemDependentName(remainder), File.separatorChar));
  }

  @Nullable
  public String mapToLocalPath(@NotNull FileObject deployed, @NotNull WebServerConfig server) {
    return mapToLocalPath(deployed.getName(), server);
  }

  @Nullable
  public String mapToLocalPath(@NotNull FileName deployed, @NotNull WebServerConfig server) {
    return mapToLocalPath(server.getRemotePath(deployed), server);
  }

  @Nullable
  public String mapToLocalPath(@NotNull WebServerConfig.RemotePath deployed, @NotNull WebServerConfig server) {
    // Both sides must be set for the mapping to run backwards.
    if (StringUtil.isEmpty(myDeployPath) || StringUtil.isEmpty(myLocalPath)) return null;
    final String remainder = DeploymentPathUtils.getPathRemainder(getRemoteDeployPath(server), deployed.path, isCaseSensitive(server));
    // The remainder is turned into '/' separators to match the form the local path is kept in.
    return remainder == null ? null : DeploymentPathUtils.join(myLocalPath, FileUtil.toSystemIndependentName(remainder), '/');
  }

  @Nullable
  public FileObject mapToLocalFile(@NotNull FileObject deployed, @NotNull WebServerConfig server) throws FileSystemException {
    final String localPath = mapToLocalPath(deployed, server);
    // An unmapped file gives null and no local file is looked up.
    return localPath == null ? null : DeploymentPathUtils.getLocalFile(localPath);
  }

  @Nullable
  public String mapToWebPath(@NotNull String localPath) {
    final String remainder = DeploymentPathUtils.getPathRemainder(myLocalPath, localPath, SystemInfo.isFileSystemCaseSensitive);
    // No web path means no URL, even when the local path matches.
    if (remainder == null || StringUtil.isEmpty(myWebPath)) return null;
    return DeploymentPathUtils.join(myWebPath, remainder, '/');
  }

  /**
   * @param basePath a path in the form of the server's remote paths
   * @return the part of the remote path below basePath, or null if it is not there
   */
  @Nullable
  public static String getPathRemainderForRemotePath(@NotNull FileName remotePath, @NotNull WebServerConfig server, @NotNull String basePath) {
    return getPathRemainderForRemotePath(server.getRemotePath(remotePath), server, basePath);
  }

  @Nullable
  public static String getPathRemainderForRemotePath(@NotNull WebServerConfig.RemotePath remotePath, @NotNull WebServerConfig server,
                                                     @NotNull String basePath) {
    // Uses no mapping state; the caller gives basePath, which is compared with the same case rule
    // as the deploy paths.
    return DeploymentPathUtils.getPathRemainder(basePath, remotePath.path, isCaseSensitive(server));
  }

  /**
   * The deploy path in the form of the server's remote paths: for a mounted folder it is joined
   * to the folder.
   */
  private String getRemoteDeployPath(@NotNull WebServerConfig server) {
    final FileTransferConfig config = server.getFileTransferConfig();
    if (config.getAccessType().isProtocolBased()) return myDeployPath;
    // A null mounted folder is treated as "", and both parts are turned into platform separators
    // before joining.
    return DeploymentPathUtils.join(FileUtil.toSystemDependentName(StringUtil.notNullize(config.getMountedFolder())),
                                    FileUtil.toSystemDependentName(myDeployPath), File.separatorChar);
  }

  private static boolean isCaseSensitive(@NotNull WebServerConfig server) {
    // A mounted folder lives on this machine, so its case rule is the local file system's and not
    // the server's setting.
    return server.getFileTransferConfig().getAccessType().isProtocolBased() ? server.isCaseSensitive() : SystemInfo.isFileSystemCaseSensitive;
  }

  private static boolean isParent(@Nullable String parent, @Nullable String path, boolean strict, boolean caseSensitive) {
    // Empty on either side never matches, so an empty mapping contains nothing and nothing
    // contains it.
    if (StringUtil.isEmpty(parent) || StringUtil.isEmpty(path)) return false;
    final String remainder = DeploymentPathUtils.getPathRemainder(parent, path, caseSensitive);
    // A remainder of "" means the two paths are equal, which strict rejects.
    return remainder != null && (!strict || !remainder.isEmpty());
  }

  @Override
  public DeploymentPathMapping clone() {
    try {
      // A field-by-field copy is complete here because all fields are Strings.
      return (DeploymentPathMapping)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final DeploymentPathMapping that = (DeploymentPathMapping)o;
    // The fields are never null, so they are compared directly without null checks.
    return myLocalPath.equals(that.myLocalPath) && myDeployPath.equals(that.myDeployPath) && myWebPath.equals(that.myWebPath);
  }

  @Override
  public int hashCode() {
    int result = myLocalPath.hashCode();
    result = 31 * result + myDeployPath.hashCode();
    result = 31 * result + myWebPath.hashCode();
    return result;
  }
}
