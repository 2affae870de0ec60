/*
 * Holds one deployment server's persisted settings (id, name, web URL and a nested file transfer
 * configuration) and turns them into Commons VFS connection options for FTP, SFTP or FTPS. The XML
 * binding annotations map the getters onto a webServer element, and validation runs the transfer
 * config's checks before the URL check. getConnectionOptions builds a fresh options object on each
 * call, and when given a disconnect trigger it installs socket factories. Those factories record
 * every socket they open in an ItemHolder registered with the trigger, so a forced disconnect
 * closes all of them at once. The remaining methods map between remote paths, VFS file names and
 * display paths, choosing the protocol or local form by access type.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EventDispatcher;
import com.intellij.util.SystemProperties;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.SocketFactory;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import javax.net.ServerSocketFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.DefaultFTPFileEntryParserFactory;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.UserAuthenticator;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsMode;
import org.apache.commons.vfs2.provider.ftps.ServerSocketFactoryWrapper;
import org.apache.commons.vfs2.provider.ftps.SocketFactoryWrapper;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.webdav.WebdavFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("webServer")
public class WebServerConfig implements Cloneable {

  /**
   * Timeouts are in milliseconds and can be overridden by system properties, with 30000 as the
   * default. The FTP data timeout falls back to the FTP control timeout rather than to a fixed
   * number.
   */
  private static final int FTP_TIMEOUT = Integer
    .getInteger("com.jetbrains.plugins.webDeployment.ftp.timeout", 30 * 1000);
  private static final int FTP_DATA_TIMEOUT = Integer
    .getInteger("com.jetbrains.plugins.webDeployment.ftp.data_timeout", FTP_TIMEOUT);
  private static final int SFTP_TIMEOUT = Integer.getInteger("com.jetbrains.plugins.webDeployment.sftp.timeout", 30 * 1000);
  private static final int FTPS_DATA_TIMEOUT = Integer
    .getInteger("com.jetbrains.plugins.webDeployment.ftps.data_timeout", 30 * 1000);

  private static final Logger LOG = Logger.getInstance(WebServerConfig.class.getName());
  private static final Logger FTP_LOG = Logger.getInstance("com.jetbrains.plugins.webDeployment.ftp");
  private static final Logger FTPS_LOG = Logger.getInstance("com.jetbrains.plugins.webDeployment.ftps");

  public static final String DEFAULT_URL = "http://";

  private String myId;
  private String myName;
  /**
   * Starts as the bare scheme prefix, which validateUrl treats the same as an empty URL.
   */
  private String myUrl = DEFAULT_URL;
  @NotNull
  private FileTransferConfig myFileTransferConfig = new FileTransferConfig();

  public WebServerConfig() {
    this(null);
  }

  public WebServerConfig(final String id) {
    setId(id);
  }

  /**
   * Applies to newly created servers only: configurations loaded from storage keep whatever
   * protection level they were saved with.
   */
  public void initializeNewCreatedServer() {
    myFileTransferConfig.getAdvancedOptions().setDataChannelProtectionLevel(
      AdvancedOptionsConfig.DataChannelProtectionLevel.Private);
  }

  @Attribute("id")
  public String getId() {
    return myId;
  }

  public void setId(final String id) {
    myId = id;
  }

  @Attribute("name")
  public String getName() {
    return myName;
  }

  public void setName(final String name) {
    myName = name;
  }

  @Attribute("url")
  public String getUrl() {
    return myUrl;
  }

  public void setUrl(final String url) {
    myUrl = url;
  }

  @Property(surroundWithTag = false)
  @NotNull
  public FileTransferConfig getFileTransferConfig() {
    return myFileTransferConfig;
  }

  public void setFileTransferConfig(@NotNull final FileTransferConfig fileTransferConfig) {
    myFileTransferConfig = fileTransferConfig;
  }

  /**
   * Shallow copy plus a copy of the nested transfer config, so editing the clone's transfer
   * settings leaves the original untouched. The string fields are immutable and can be shared.
   */
  @Override
  public WebServerConfig clone() {
    try {
      final WebServerConfig clone = (WebServerConfig)super.clone();
      clone.setFileTransferConfig(myFileTransferConfig.clone());
      return clone;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * The transfer config is checked first and its error wins. The URL is checked only once the
   * transfer settings pass.
   */
  @Nullable
  public String validateSlow(final long timeout) throws TimeoutException {
    final String error = myFileTransferConfig.validateSlow(timeout);
    if (error != null) return error;
    return validateUrl();
  }

  @Nullable
  public String validateFast() {
    final String error = myFileTransferConfig.validateFast();
    if (error != null) return error;
    return validateUrl();
  }

  /**
   * Returns an empty options object for access types that are not protocol based, so local and
   * mounted servers get no settings. The creator name is set for every protocol type before
   * branching. Origin.Unchanged makes the login directory the root. Origin.Default overrides the
   * home folder with the configured root folder, and any other origin sets neither. A
   * FileSystemException is only logged, so the caller may receive partly filled options. The
   * IllegalStateException for an unknown type is not caught here.
   */
  public FileSystemOptions getConnectionOptions(@NotNull final ConnectionOwner connectionOwner,
                                                @NotNull final String title,
                                                final FileTransferConfig.Origin originOption,
                                                @Nullable final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger,
                                                @Nullable final ProgressIndicator pi) {
    final FileTransferConfig ftc = getFileTransferConfig();
    final FileSystemOptions options = new FileSystemOptions();
    if (!ftc.getAccessType().isProtocolBased()) return options;
    WebdavFileSystemConfigBuilder.getInstance().setCreatorName(options, connectionOwner.getHash());
    try {
      if (ftc.getAccessType() == AccessType.FTP) {
        FtpFileSystemConfigBuilder.getInstance().setSoTimeout(options, FTP_TIMEOUT);
        FtpFileSystemConfigBuilder.getInstance().setDataTimeout(options, FTP_DATA_TIMEOUT);
        // Anonymous login replaces both the user name and the password with fixed values, ignoring
        // whatever credentials are stored.
        final String userName = ftc.isAnonymous() ? "anonymous" : ftc.getUserName();
        final String password = ftc.isAnonymous() ? "user@example.com" : ftc.getPassword();
        final UserAuthenticator auth = new StaticUserAuthenticator(null, userName, password);
        DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, auth);
        FtpFileSystemConfigBuilder.getInstance().setShowHiddenFiles(options, ftc.getAdvancedOptions().isShowHiddenFiles());
        FtpFileSystemConfigBuilder.getInstance().setPassiveMode(options, ftc.getAdvancedOptions().isPassiveMode());
        FtpFileSystemConfigBuilder.getInstance()
          .setUserDirIsRoot(options, originOption == FileTransferConfig.Origin.Unchanged);
        if (originOption == FileTransferConfig.Origin.Default) {
          FtpFileSystemConfigBuilder.getInstance().setHomeFolderOverride(options, ftc.getRootFolder());
        }
        FtpFileSystemConfigBuilder.getInstance().setEntryParserFactory(options, new FTPFileEntryParserFactory(FTP_LOG));
        FtpFileSystemConfigBuilder.getInstance().setCompatibleMode(options, ftc.getAdvancedOptions().isCompatibilityMode());
        // nullize with true turns a blank or all-space encoding into null, leaving the encoding
        // unset instead of passing an empty name.
        FtpFileSystemConfigBuilder.getInstance()
          .setControlEncoding(options, StringUtil.nullize(ftc.getAdvancedOptions().getControlEncoding(), true));
        // Without a trigger the default socket factories are used, and a forced disconnect cannot
        // close these connections.
        if (disconnectTrigger != null) {
          FtpFileSystemConfigBuilder.getInstance()
            .setSocketFactory(options, MyFtpSocketFactoryBase.createInstance(disconnectTrigger));
          FtpFileSystemConfigBuilder.getInstance()
            .setServerSocketFactory(options, MyFtpServerSocketFactoryBase.createInstance(disconnectTrigger));
        }
        FtpFileSystemConfigBuilder.getInstance().setForceListCommand(options, ftc.getAdvancedOptions().isForceListCommand());
      } else if (ftc.getAccessType() == AccessType.SFTP) {
        SftpFileSystemConfigBuilder.getInstance().setTimeout(options, SFTP_TIMEOUT);
        WebServersConfigManager.getInstance().getSftpAdvancedOptions().applyTo(options);
        // With a key pair, the passphrase is passed in the authenticator's password slot and the
        // key file becomes the only identity. Otherwise an empty identity array is set, so
        // password authentication is used.
        if (ftc.isUseKeyPair()) {
          DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, new StaticUserAuthenticator(null,
                                                                                                                 ftc.getUserName(),
                                                                                                                 ftc.getPassphrase()));
          SftpFileSystemConfigBuilder.getInstance().setIdentities(options, new File[]{new File(ftc.getPrivateKeyFile())});
        }
        else {
          DefaultFileSystemConfigBuilder.getInstance()
            .setUserAuthenticator(options, new StaticUserAuthenticator(null, ftc.getUserName(), ftc.getPassword()));
          SftpFileSystemConfigBuilder.getInstance().setIdentities(options, new File[0]);
        }
        // With no configured file, the known hosts path is not set; the default file under the
        // user home is only created (with its .ssh folder) if absent.
        if (ftc.getKnownHostsFile() != null) {
          SftpFileSystemConfigBuilder.getInstance().setKnownHosts(options, new File(ftc.getKnownHostsFile()));
        }
        else {
          ensureExists(new File(SystemProperties.getUserHome(), ".ssh/known_hosts"));
        }
        // The user info object receives the transfer config, owner, title, this server and the
        // progress indicator.
        SftpFileSystemConfigBuilder.getInstance().setUserInfo(options, new SftpUserInfo(ftc, connectionOwner, title, this, pi));
        SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, originOption == FileTransferConfig.Origin.Unchanged);
        if (originOption == FileTransferConfig.Origin.Default) {
          SftpFileSystemConfigBuilder.getInstance().setHomeFolderOverride(options, ftc.getRootFolder());
        }
        if (LoggingSftpChannel.isEnabled()) {
          SftpFileSystemConfigBuilder.getInstance().setSftpChannelDecorator(options, LoggingSftpChannel.class);
        }
        SftpFileSystemConfigBuilder.getInstance()
          .setControlEncoding(options, StringUtil.nullize(ftc.getAdvancedOptions().getControlEncoding(), true));
        if (disconnectTrigger != null) SftpFileSystemConfigBuilder.getInstance().setSocketFactory(options, new MySftpSocketFactory(disconnectTrigger));
        if (SystemInfo.isJavaVersionAtLeast("1.7")) {
          //prefer interactive authentication methods over password
          SftpFileSystemConfigBuilder.getInstance().setPreferredAuthentications(options, "publickey,keyboard-interactive,password");
        }
        // JSch.setConfig is static, so this key exchange list applies to every JSch session in the
        // process, not just this server's.
        JSch.setConfig("kex", "diffie-hellman-group1-sha1,diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1,diffie-hellman-group-exchange-sha256");
      } else if (ftc.getAccessType() == AccessType.FTPS) {
        FtpsFileSystemConfigBuilder.getInstance().setDataTimeout(options, FTPS_DATA_TIMEOUT);
        final String userName = ftc.isAnonymous() ? "anonymous" : ftc.getUserName();
        final String password = ftc.isAnonymous() ? "user@example.com" : ftc.getPassword();
        final UserAuthenticator auth = new StaticUserAuthenticator(null, userName, password);
        DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options, auth);
        FtpsFileSystemConfigBuilder.getInstance().setShowHiddenFiles(options, ftc.getAdvancedOptions().isShowHiddenFiles());
        FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(options, ftc.getAdvancedOptions().isPassiveMode());
        FtpsFileSystemConfigBuilder.getInstance()
          .setUserDirIsRoot(options, originOption == FileTransferConfig.Origin.Unchanged);
        if (originOption == FileTransferConfig.Origin.Default) {
          FtpsFileSystemConfigBuilder.getInstance().setHomeFolderOverride(options, ftc.getRootFolder());
        }
        // Explicit mode is chosen only when the config says so; every other case gets implicit
        // mode.
        FtpsFileSystemConfigBuilder.getInstance().setFtpsMode(options, ftc.isFtpsExplicit() ? FtpsMode.EXPLICIT : FtpsMode.IMPLICIT);
        FtpsFileSystemConfigBuilder.getInstance().setEntryParserFactory(options, new FTPFileEntryParserFactory(FTPS_LOG));
        final AdvancedOptionsConfig.DataChannelProtectionLevel level = ftc.getAdvancedOptions().getDataChannelProtectionLevel();
        // The enum's own value is passed, not its name.
        FtpsFileSystemConfigBuilder.getInstance().setDataChannelProtectionLevel(options, level.getValue());
        if (disconnectTrigger != null) {
          FtpsFileSystemConfigBuilder.getInstance().setSocketFactoryWrapper(options, new MyFtpsSocketFactoryWrapper(disconnectTrigger));
          FtpsFileSystemConfigBuilder.getInstance().setServerSocketFactoryWrapper(options, new MyFtpsServerSocketFactoryWrapper(disconnectTrigger));
        }
        FtpFileSystemConfigBuilder.getInstance().setForceListCommand(options, ftc.getAdvancedOptions().isForceListCommand());
      } else {
        throw new IllegalStateException("Unknown access type " + ftc.getAccessType());
      }
    }
    catch (FileSystemException e) {
      LOG.error(e);
    }
    return options;
  }

  /**
   * Creates the parent folder and then an empty file if either is missing. Failures are logged as
   * warnings and never thrown, so callers continue either way.
   */
  private static void ensureExists(final File file) {
    try {
      if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) LOG.warn("failed to create folder " + file.getParent());
      if (!file.isFile() && !file.createNewFile()) LOG.warn("failed to create file " + file.getPath());
    }
    catch (IOException e) {
      LOG.warn(e);
    }
  }

  /**
   * Remote protocols are treated as case sensitive regardless of the server. Local and mounted
   * access follows the host file system.
   */
  public boolean isCaseSensitive() {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) return true;
    return SystemInfo.isFileSystemCaseSensitive;
  }

  /**
   * Compares the access type's default root with the configured one. The default must be non-null
   * because equals is called on it.
   */
  public boolean isDefaultRootFolder() {
    final FileTransferConfig c = getFileTransferConfig();
    return c.getAccessType().getDefaultRootFolder().equals(c.getRootFolder());
  }

  public boolean needsTransfer() {
    return getFileTransferConfig().getAccessType() != AccessType.LOCAL;
  }

  @Nullable
  public String validateUrl() {
    if (StringUtil.isEmptyOrSpaces(myUrl) || DEFAULT_URL.equalsIgnoreCase(myUrl)) {
      return WDBundle.message("url.is.empty");
    }
    final String url = myUrl.toLowerCase();
    if (!(url.startsWith("http://") || url.startsWith("https://"))) return WDBundle.message("url.is.invalid");
    return null;
  }

  @Nullable
  public String getNonBlockingWarnings() {
    return getFileTransferConfig().getNonBlockingWarnings();
  }

  /**
   * The id is not compared, so two servers with different ids but the same name, URL and transfer
   * settings are equal. hashCode uses the same three fields.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final WebServerConfig that = (WebServerConfig)o;

    if (!myFileTransferConfig.equals(that.myFileTransferConfig)) return false;
    if (myName != null ? !myName.equals(that.myName) : that.myName != null) return false;
    if (myUrl != null ? !myUrl.equals(that.myUrl) : that.myUrl != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName != null ? myName.hashCode() : 0;
    result = 31 * result + (myUrl != null ? myUrl.hashCode() : 0);
    result = 31 * result + myFileTransferConfig.hashCode();
    return result;
  }

  /**
   * Value wrapper for a server path string. It is compared by the string alone, and toString
   * returns the raw path.
   */
  public static class RemotePath {

    public final String path;

    public RemotePath(final String path) {
      this.path = path;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final RemotePath that = (RemotePath)o;

      if (path != null ? !path.equals(that.path) : that.path != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
      return path;
    }
  }

  public FileObject findFile(final FileSystem fs, final RemotePath remotePath) throws FileSystemException {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return fs.resolveFile(remotePath.path);
    }
    String path = remotePath.path;
    // we need to remove drive letter
    if (SystemInfo.isWindows) {
      final String drive = remotePath.path.substring(0, 2);
      path = path.substring(3, path.length());
      final String rootUri = fs.getRootURI();
      LOG.assertTrue(drive.equals(rootUri.substring(8, 10)));
    }
    return fs.resolveFile(path);
  }

  public String getPresentablePath(final FileObject file) {
    return getPresentablePath(file.getName());
  }

  /**
   * For protocol access the path is relative to the session root, so the configured root folder is
   * prefixed to show the full server path.
   */
  public String getPresentablePath(@NotNull final RemotePath path) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return DeploymentPathUtils.join(getFileTransferConfig().getRootFolder(), path.path);
    }
    return path.path;
  }

  /**
   * Same rule as the RemotePath overload, but local names are converted to a local path through
   * DeploymentPathUtils.
   */
  public String getPresentablePath(final FileName fileName) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return DeploymentPathUtils.join(getFileTransferConfig().getRootFolder(), fileName.getPath());
    }
    return DeploymentPathUtils.getLocalPath(fileName);
  }

  /**
   * Protocol sessions are rooted at "/", while local access uses the mounted folder with platform
   * separators.
   */
  public RemotePath getRootPath() {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) return new RemotePath("/");
    return new RemotePath(FileUtil.toSystemDependentName(getFileTransferConfig().getMountedFolder()));
  }

  public RemotePath getRemotePath(final FileObject file) {
    return getRemotePath(file.getName());
  }

  /**
   * Inverse of findFile's input: protocol names keep their VFS path, and local names become local
   * file paths.
   */
  public RemotePath getRemotePath(final FileName fileName) {
    if (getFileTransferConfig().getAccessType().isProtocolBased()) {
      return new RemotePath(fileName.getPath());
    }
    return new RemotePath(DeploymentPathUtils.getLocalPath(fileName));
  }

  /**
   * Each mapping for this server's id is checked. A mapping counts if its local path is valid and
   * either its deploy path is valid, or deployPathOnly is false and its web path is valid. Because
   * && binds tighter than ||, a valid deploy path alone suffices. An empty mapping list yields
   * false.
   */
  public boolean isUsedInProject(final Project project, final PublishConfig publishConfig, boolean deployPathOnly) {
    final List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(getId());
    final AccessType accessType = getFileTransferConfig().getAccessType();
    for (DeploymentPathMapping mapping : mappings) {
      if (mapping.isLocalPathValid() &&
          (mapping.isDeployPathValid(accessType.isProtocolBased()) || !deployPathOnly && mapping.isWebPathValid())) {
        return true;
      }
    }
    return false;
  }

  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Returns the name unchanged when it is unused, else appends the first free counter. With "Prod"
   * and existing names "Prod" and "Prod (1)", the result is "Prod (2)".
   */
  private static String getNonDuplicatingName(final String existingServerName, final Collection<String> otherNames) {
    if (otherNames.contains(existingServerName)) {
      int i = 1;
      String newName = existingServerName + " (" + i + ")";
      while (otherNames.contains(newName)) {
        i++;
        newName = existingServerName + " (" + i + ")";
      }
      return newName;
    }
    return existingServerName;
  }

  /**
   * Walks the list in order, so the first server keeps its name and later duplicates get numbered
   * suffixes. Each new name joins the taken set, so a renamed server also blocks later collisions
   * with its new name.
   */
  public static void fixDuplicatingNames(final List<WebServerConfig> servers) {
    final List<String> names = new ArrayList<String>(servers.size());
    for (WebServerConfig server : servers) {
      final String name = server.getName();
      final String newName = getNonDuplicatingName(name, names);
      server.setName(newName);
      names.add(newName);
    }
  }

  /**
   * Chooses FTP listing parsers and, when the given logger had debug enabled at construction,
   * wraps the parser to log each raw listing line. Later changes to the log level do not affect an
   * existing factory.
   */
  private static class FTPFileEntryParserFactory extends DefaultFTPFileEntryParserFactory {

    private final boolean myLoggingEnabled;
    private final Logger myLogger;

    private FTPFileEntryParserFactory(final Logger logger) {
      myLogger = logger;
      myLoggingEnabled = logger.isDebugEnabled();
    }

    @Override
    public FTPFileEntryParser createFileEntryParser(final String key) {
      // This key means the server did not answer the system-type query and a UNIX parser is
      // assumed, so a warning explains how to set the system type instead.
      if ("UNIX default system type provided by IDE".equals(key)) {
        LOG.warn(
          "Server does not provide SYST command, have to use UNIX system parser. Provide server's system with -Dorg.apache.commons.net.ftp.systemType.default=<SYSTEM>, where SYSTEM is one of " +
          "UNIX, VMS, WINDOWS, OS/2, OS/400, AS/400, MVS, WIN32");
      }
      FTPFileEntryParser parser;
      try {
        parser = super.createFileEntryParser(key);
      }
      catch (RuntimeException ex) {
        // Only keys beginning with WIN32 fall back to the WINDOWS parser. Any other failure is
        // rethrown to the caller.
        if (key.startsWith("WIN32")) {
          LOG.info("Failed to get parser for key " + key);
          parser = super.createFileEntryParser("WINDOWS");
        } else {
          throw ex;
        }
      }
      if (myLoggingEnabled) {
        final FTPFileEntryParser finalParser = parser;
        return new FTPFileEntryParser(){
            public FTPFile parseFTPEntry(final String listEntry) {
              return finalParser.parseFTPEntry(listEntry);
            }

            // Logs every line the parser reads, including the null returned at end of input.
            public String readNextEntry(final BufferedReader reader) throws IOException {
              final String line = finalParser.readNextEntry(reader);
              myLogger.debug(line);
              return line;
            }

            public List<String> preParse(final List<String> original) {
              return finalParser.preParse(original);
            }
        };
      }
      else return parser;
    }

    /**
     * Every instance equals every other, with a constant hash. Options built in separate calls
     * therefore still compare equal on this entry despite holding fresh factory objects.
     */
    @Override
    public boolean equals(final Object obj) {
      return obj instanceof FTPFileEntryParserFactory;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Collects sockets opened for one connection so the disconnect listener can close them all. Both
   * methods are synchronized, so a socket added during a disconnect is either closed in the loop
   * or sees the closed flag. After a disconnect, add closes the new item and throws IOException,
   * so a socket opened late never stays open.
   */
  private static abstract class ItemHolder <T> implements RemoteConnectionManager.ForceDisconnectListener {
    private Collection<T> myItems = new ArrayList<T>();
    private boolean myClosed;

    @Override
    public synchronized void forceDisconnect() {
      myClosed = true;
      for (T item : myItems) {
        close(item);
      }
    }

    /**
     * Implementations must tolerate items that are already closed.
     */
    protected abstract void close(final T item);

    public synchronized void add(final T item) throws IOException {
      if (myClosed) {
        close(item);
        throw new IOException("Connection closed");
      }
      myItems.add(item);
    }
  }

  /**
   * Close errors are swallowed, and already closed sockets are skipped, so one failing socket does
   * not stop the rest from closing.
   */
  private static ItemHolder<Socket> createDefaultSocketHolder() {
    return new ItemHolder<Socket>() {
      protected void close(final Socket socket) {
        if (!socket.isClosed()) {
          try {
            socket.close();
          }
          catch (IOException e) {
          }
        }
      }
    };
  }

  private static ItemHolder<ServerSocket> createDefaultServerSocketHolder() {
    return new ItemHolder<ServerSocket>() {
      protected void close(ServerSocket socket) {
        if (!socket.isClosed()) {
          try {
            socket.close();
          }
          catch (IOException e) {
          }
        }
      }
    };
  }

  /**
   * Delegates each socket creation and registers the result with the holder. If the holder was
   * already disconnected, the socket is closed and the create call throws IOException.
   */
  private static class MyFtpSocketFactoryBase extends javax.net.SocketFactory {
    private final javax.net.SocketFactory myDelegate;
    private final ItemHolder<Socket> mySockets;

    /**
     * Uses the platform default factory and registers a new holder with the trigger, so each call
     * yields an independent set of tracked sockets.
     */
    private static javax.net.SocketFactory createInstance(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      final javax.net.SocketFactory delegate = javax.net.SocketFactory.getDefault();
      final ItemHolder<Socket> sockets = createDefaultSocketHolder();
      final javax.net.SocketFactory factory = new MyFtpSocketFactoryBase(delegate, sockets);
      disconnectTrigger.addListener(sockets);
      return factory;
    }

    private MyFtpSocketFactoryBase(final javax.net.SocketFactory delegate, final ItemHolder<Socket> sockets) {
      myDelegate = delegate;
      mySockets = sockets;
    }

    public Socket createSocket(final String host, final int port) throws IOException {
      final Socket socket = myDelegate.createSocket(host, port);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort) throws IOException {
      final Socket socket = myDelegate.createSocket(host, port, localAddress, localPort);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(final InetAddress address, final int port) throws IOException {
      final Socket socket = myDelegate.createSocket(address, port);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
      throws IOException {
      final Socket socket = myDelegate.createSocket(address, port, localAddress, localPort);
      mySockets.add(socket);
      return socket;
    }

    public Socket createSocket() throws IOException {
      final Socket socket = myDelegate.createSocket();
      mySockets.add(socket);
      return socket;
    }

    /**
     * All instances compare equal and share a constant hash, for the same options comparison
     * reason as the parser factory.
     */
    @Override
    public boolean equals(final Object obj) {
      return obj instanceof MyFtpSocketFactoryBase;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Registers its one holder with the trigger at construction. Every factory returned by wrap
   * shares that holder, so one disconnect closes sockets from all of them.
   */
  private static class MyFtpsSocketFactoryWrapper implements SocketFactoryWrapper {

    final ItemHolder<Socket> mySockets = createDefaultSocketHolder();
    final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> myDisconnectTrigger;

    private MyFtpsSocketFactoryWrapper(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> trigger) {
      myDisconnectTrigger = trigger;
      myDisconnectTrigger.addListener(mySockets);
    }

    public javax.net.SocketFactory wrap(final javax.net.SocketFactory initialFactory) {
      return new MyFtpSocketFactoryBase(initialFactory, mySockets);
    }
  }

  /**
   * Server sockets used by data connections are tracked the same way, so a forced disconnect also
   * closes listening sockets.
   */
  private static class MyFtpServerSocketFactoryBase extends ServerSocketFactory {
    private final ServerSocketFactory myDelegate;
    private final ItemHolder<ServerSocket> mySockets;

    /**
     * Unlike the client factory, the holder is registered before the factory object exists. Either
     * order has the same effect.
     */
    private static ServerSocketFactory createInstance(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      final ServerSocketFactory delegate = ServerSocketFactory.getDefault();
      final ItemHolder<ServerSocket> sockets = createDefaultServerSocketHolder();
      disconnectTrigger.addListener(sockets);
      return new MyFtpServerSocketFactoryBase(delegate, sockets);
    }

    private MyFtpServerSocketFactoryBase(final ServerSocketFactory delegate, final ItemHolder<ServerSocket> sockets) {
      myDelegate = delegate;
      mySockets = sockets;
    }

    public ServerSocket createServerSocket() throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket();
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(final int port) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port);
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(final int port, final int backlog) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port, backlog);
      mySockets.add(socket);
      return socket;
    }

    public ServerSocket createServerSocket(final int port, final int backlog, final InetAddress bindAddress) throws IOException {
      final ServerSocket socket = myDelegate.createServerSocket(port, backlog, bindAddress);
      mySockets.add(socket);
      return socket;
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof MyFtpServerSocketFactoryBase;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Server socket counterpart of the FTPS wrapper: a single shared holder for all wrapped
   * factories.
   */
  private static class MyFtpsServerSocketFactoryWrapper implements ServerSocketFactoryWrapper {

    final ItemHolder<ServerSocket> mySockets = createDefaultServerSocketHolder();
    final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> myDisconnectTrigger;

    private MyFtpsServerSocketFactoryWrapper(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> trigger) {
      myDisconnectTrigger = trigger;
      myDisconnectTrigger.addListener(mySockets);
    }

    public ServerSocketFactory wrap(final ServerSocketFactory initialFactory) {
      return new MyFtpServerSocketFactoryBase(initialFactory, mySockets);
    }
  }

  /**
   * JSch socket factory that opens plain sockets and tracks them for forced disconnect. Streams
   * come straight from the socket with no wrapping.
   */
  private static class MySftpSocketFactory implements SocketFactory {

    private final ItemHolder<Socket> mySockets = createDefaultSocketHolder();

    public MySftpSocketFactory(final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> disconnectTrigger) {
      disconnectTrigger.addListener(mySockets);
    }

    public Socket createSocket(final String host, final int port) throws IOException {
      final Socket socket = new Socket(host, port);
      mySockets.add(socket);
      return socket;
    }

    public InputStream getInputStream(final Socket socket) throws IOException {
      return socket.getInputStream();
    }

    public OutputStream getOutputStream(final Socket socket) throws IOException {
      return socket.getOutputStream();
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof MySftpSocketFactory;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  }

  /**
   * Only name and id are printed. URL and transfer settings, including credentials, are left out.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("WebServerConfig{");
    sb.append("myName='").append(myName).append('\'');
    sb.append(", myId='").append(myId).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
