// Stand-in for the modified commons-vfs2 HTTP options: the served 2.0 builder's members the served providers read, plus setCreatorName and setSoTimeout, which are only stored (the served 2.0 HTTP client factory reads no timeout).
package org.apache.commons.vfs2.provider.http;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticator;

public class HttpFileSystemConfigBuilder extends FileSystemConfigBuilder {
  private static final HttpFileSystemConfigBuilder BUILDER = new HttpFileSystemConfigBuilder("http.");

  protected HttpFileSystemConfigBuilder(String prefix) {
    super(prefix);
  }

  public static HttpFileSystemConfigBuilder getInstance() {
    return BUILDER;
  }

  /** The WebDAV builder overrides this; on plain HTTP the name is only stored. */
  public void setCreatorName(FileSystemOptions opts, String creatorName) {
    setParam(opts, "creatorName", creatorName);
  }

  public void setSoTimeout(FileSystemOptions opts, int soTimeout) {
    setParam(opts, "soTimeout", soTimeout);
  }

  public String getUrlCharset(FileSystemOptions opts) {
    return getString(opts, "urlCharset");
  }

  public String getProxyHost(FileSystemOptions opts) {
    return getString(opts, "proxyHost");
  }

  public int getProxyPort(FileSystemOptions opts) {
    return getInteger(opts, "proxyPort", 0);
  }

  public UserAuthenticator getProxyAuthenticator(FileSystemOptions opts) {
    return (UserAuthenticator)getParam(opts, "proxyAuthenticator");
  }

  public Cookie[] getCookies(FileSystemOptions opts) {
    return (Cookie[])getParam(opts, "cookies");
  }

  public int getMaxTotalConnections(FileSystemOptions opts) {
    return getInteger(opts, "http.connection-manager.max-total", 50);
  }

  public int getMaxConnectionsPerHost(FileSystemOptions opts) {
    return getInteger(opts, "http.connection-manager.max-per-host", 5);
  }

  public boolean isPreemptiveAuth(FileSystemOptions opts) {
    return getBoolean(opts, "preemptiveAuth", Boolean.FALSE);
  }

  @Override
  protected Class<? extends FileSystem> getConfigClass() {
    return HttpFileSystem.class;
  }
}
