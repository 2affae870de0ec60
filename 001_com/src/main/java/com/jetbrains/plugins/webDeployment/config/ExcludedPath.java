/*
 * Holds one excluded path, either a local file path or a remote server path, and maps it to an XML
 * tag with "path" and "local" attributes. Local paths are written in system-independent form. Each
 * containment check asks a path-remainder helper about this path and the other one; a non-null
 * remainder counts as "this path is a parent". isParent compares two exclusions of the same kind
 * by sending them to the local or remote check. Equality and hashing use the stored path text and
 * the local flag together.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import org.apache.commons.vfs2.FileName;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@Tag("excludedPath")
public class ExcludedPath implements Cloneable {


  @NonNls public static final String EXCLUDED_PATH_TAG = "excludedPath";
  @NonNls public static final String PATH_ATTRIBUTE = "path";
  @NonNls public static final String LOCAL_ATTRIBUTE = "local";

  /**
   * The path as given, with no normalisation. For local entries it may use the platform's
   * separators until it is saved.
   */
  private String myPath;
  private boolean isLocal;

  public ExcludedPath() {

  }

  @SuppressWarnings({"NullableProblems"})
  public ExcludedPath(String path, boolean local) {
    myPath = path;
    isLocal = local;
  }

  @Transient
  public String getPath() {
    return myPath;
  }

  public void setPath(String path) {
    myPath = path;
  }

  /**
   * The serializer reads and writes the path only through this property, because getPath is
   * transient. A local "C:\a\b" is saved as "C:/a/b", while remote paths are saved unchanged. The
   * setter stores whatever it reads without converting it back.
   */
  @Attribute(PATH_ATTRIBUTE)
  public String getSerializedPath() {
    if (isLocal && myPath != null) {
      return FileUtil.toSystemIndependentName(myPath);
    }
    return myPath;
  }

  public void setSerializedPath(String path) {
    setPath(path);
  }

  public void setLocal(boolean local) {
    isLocal = local;
  }

  @Attribute(LOCAL_ATTRIBUTE)
  public boolean isLocal() {
    return isLocal;
  }

  /**
   * The caller must pass a local entry, which the assert enforces. An empty path on either side
   * never matches. Case sensitivity follows the host file system, so on a case-insensitive system
   * "/A" can be a parent of "/a/b".
   */
  public boolean isParentForLocalPath(String localPath) {
    assert isLocal;
    if (StringUtil.isEmpty(myPath) || StringUtil.isEmpty(localPath)) {
      return false;
    }
    final String remainder = DeploymentPathUtils.getPathRemainder(myPath, localPath, SystemInfo.isFileSystemCaseSensitive);
    return remainder != null;
  }

  /**
   * With equal set, the helper's remainder must also be empty, so only an exact match counts, not
   * a descendant.
   */
  public boolean isParentForRemotePath(final FileName remotePath, final boolean equal, WebServerConfig server) {
    assert !isLocal;
    if (StringUtil.isEmpty(myPath)) return false;
    final String remainder = DeploymentPathMapping.getPathRemainderForRemotePath(remotePath, server, myPath);
    return remainder != null && (!equal || remainder.length() == 0);
  }

  public boolean isParentForRemotePath(final WebServerConfig.RemotePath remotePath, WebServerConfig server) {
    assert !isLocal;
    if (StringUtil.isEmpty(myPath)) return false;
    final String remainder = DeploymentPathMapping.getPathRemainderForRemotePath(remotePath, server, myPath);
    return remainder != null;
  }

  /**
   * A local entry never nests under a remote one, or the other way round. A remote child's path is
   * wrapped in a RemotePath so that it is resolved against the given server config.
   */
  public boolean isParent(ExcludedPath child, final WebServerConfig config) {
    if (isLocal() != child.isLocal()) {
      return false;
    }
    if (isLocal()) {
      return isParentForLocalPath(child.getPath());
    }
    else {
      return isParentForRemotePath(new WebServerConfig.RemotePath(child.getPath()), config);
    }
  }

  /**
   * A shallow copy is enough here because both fields are a String and a boolean. The catch branch
   * cannot run, since the class implements Cloneable.
   */
  @Nullable
  @Override
  public ExcludedPath clone() {
    try {
      return (ExcludedPath)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Paths are compared as exact strings, so "C:\a" and "C:/a" count as different even when both
   * are local.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExcludedPath that = (ExcludedPath)o;

    if (isLocal != that.isLocal) return false;
    if (myPath != null ? !myPath.equals(that.myPath) : that.myPath != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myPath != null ? myPath.hashCode() : 0;
    result = 31 * result + (isLocal ? 1 : 0);
    return result;
  }
}
