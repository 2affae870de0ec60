/*
 * Sets up and tears down, for each JUnit test, a host environment kept apart from the real one.
 * before() creates a temporary folder, points the IDE config, system and user-home properties into
 * it, starts the host and opens a project folder; after() undoes these and always deletes the
 * folder. Tests call sftpServer or ftpServer to start a loopback server over a folder of their own
 * and get a matching WebServerConfig, or mountedServer for a local copy target, then pass it to
 * deployTo, which registers it and stores the project's mapping and exclusions. reopen replaces
 * myProject, so callers must read the field again afterwards rather than keep the old project.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.HostFixture;

/**
 * Test support: a project opened by the host fixture, SFTP and FTP servers on 127.0.0.1 with OS-chosen ports serving
 * folders of their own, and server configurations pointing at them.
 */
public class DeploymentFixture extends ExternalResource {
  /**
   * Credentials shared by both servers and by every config built in server, so the servers accept
   * exactly what the configs send.
   */
  static final String USER = "deployer";
  static final String PASSWORD = "secret";

  /**
   * Used as a plain object rather than a rule, so before() must call create() itself before any
   * newFolder call.
   */
  final TemporaryFolder myTemp = new TemporaryFolder();
  File myProjectDir;
  Project myProject;
  /**
   * Each call to sftpServer or ftpServer replaces these references, and after() stops only the
   * servers held here.
   */
  private SshServer mySftp;
  private FtpServer myFtp;
  /**
   * The port the FTP listener really bound, known only after start because port 0 lets the OS
   * choose.
   */
  private int myFtpPort;
  /**
   * The previous user.home, as returned by setProperty, put back in after().
   */
  private String myUserHome;

  @Override
  protected void before() throws Throwable {
    myTemp.create();
    // Set before the host starts so it reads and writes its settings under the temporary folder.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    // the SSH known hosts of the test servers go to a home of the test's own
    myUserHome = System.setProperty("user.home", myTemp.newFolder("home").getPath());
    myProjectDir = myTemp.newFolder("project");
    // The host has to be started before a project can be opened in it.
    HostFixture.start();
    myProject = HostFixture.openProject(myProjectDir);
  }

  @Override
  protected void after() {
    try {
      // Clears any dialog answer a test installed, so it cannot carry over into the next test's
      // host.
      DialogWrapper.setTestAnswer(null);
      HostFixture.close();
      System.setProperty("user.home", myUserHome);
      if (mySftp != null) mySftp.stop(true);
      if (myFtp != null) myFtp.stop();
    }
    catch (Exception e) {
      // after() cannot throw checked exceptions, so failures are wrapped; the finally block still
      // deletes the folder.
      throw new IllegalStateException(e);
    }
    finally {
      myTemp.delete();
    }
  }

  /** Closes the host, saving every setting, and starts it again on the same project folder. */
  void reopen() throws Exception {
    HostFixture.close();
    HostFixture.start();
    myProject = HostFixture.openProject(myProjectDir);
  }

  File file(String relativePath, String text) throws Exception {
    // Paths are relative to the project folder; parent folders are made, so a nested path such as
    // "private/s.txt" can be written in one call, and existing content is overwritten.
    File file = new File(myProjectDir, relativePath);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
    return file;
  }

  /** An SFTP server whose file system is the given folder. */
  WebServerConfig sftpServer(String name, File root) throws Exception {
    mySftp = SshServer.setUpDefaultServer();
    mySftp.setHost("127.0.0.1");
    // Port 0 makes the OS pick a free port; getPort after start returns the bound one, which is
    // passed on to the config.
    mySftp.setPort(0);
    mySftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    mySftp.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
    mySftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    // The virtual file system roots every session at the folder, so remote "/" is that folder,
    // matching setRootFolder("/") in server.
    mySftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
    mySftp.start();
    return server(name, AccessType.SFTP, mySftp.getPort());
  }

  /** An FTP server whose user's home is the given folder. */
  WebServerConfig ftpServer(String name, File root) throws Exception {
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    BaseUser user = new BaseUser();
    user.setName(USER);
    user.setPassword(PASSWORD);
    // As with SFTP, the FTP user's home is the folder, so remote "/" maps to it.
    user.setHomeDirectory(root.getPath());
    List<Authority> authorities = new ArrayList<Authority>();
    // Grants the user write access so uploads through FTP can create and change files.
    authorities.add(new WritePermission());
    user.setAuthorities(authorities);
    factory.getUserManager().save(user);
    myFtp = factory.createServer();
    myFtp.start();
    // The listener is looked up by the name "default" it was added under; that lookup needs the
    // concrete DefaultFtpServer type.
    myFtpPort = ((DefaultFtpServer)myFtp).getListener("default").getPort();
    return server(name, AccessType.FTP, myFtpPort);
  }

  private static WebServerConfig server(String name, AccessType type, int port) {
    // Each config takes a fresh id; deployTo keys the mapping and exclusions by this id.
    WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
    server.initializeNewCreatedServer();
    server.setName(name);
    server.getFileTransferConfig().setAccessType(type);
    server.getFileTransferConfig().setHost("127.0.0.1");
    server.getFileTransferConfig().setPort(port);
    server.getFileTransferConfig().setRootFolder("/");
    server.getFileTransferConfig().setUserName(USER);
    server.getFileTransferConfig().setPassword(PASSWORD, false);
    server.getFileTransferConfig().setStorePassword(true);
    return server;
  }

  /** A server that copies into a folder of this machine. */
  static WebServerConfig mountedServer(String name, File folder) {
    // Unlike server, this does not call initializeNewCreatedServer and sets no host, port or
    // credentials.
    WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
    server.setName(name);
    server.getFileTransferConfig().setAccessType(AccessType.MOUNT);
    server.getFileTransferConfig().setMountedFolder(folder.getPath());
    return server;
  }

  /** Registers the server, makes it the project's default and maps the project folder to the deployment path. */
  PublishConfig deployTo(WebServerConfig server, String deployPath, String... excludedLocalPaths) {
    // Copies the current list, appends the new server and sets the whole list, so servers
    // registered earlier in the same test stay registered.
    List<WebServerConfig> servers = new ArrayList<WebServerConfig>(WebServersConfigManager.getInstance().getServers(false));
    servers.add(server);
    WebServersConfigManager.getInstance().setServers(servers);
    PublishConfig config = PublishConfig.getInstance(myProject);
    config.setDefaultServer(server, server.getName());
    // One mapping from the whole project folder to deployPath; with deployPath "/" the project
    // file a.txt goes to /a.txt on the server.
    config.setPathMappings(server.getId(), List.of(mapping(myProjectDir.getPath(), deployPath)));
    List<ExcludedPath> excluded = new ArrayList<ExcludedPath>();
    // Each excluded path is relative to the project folder and is made absolute, so "private"
    // becomes the project folder's private subfolder.
    for (String path : excludedLocalPaths) excluded.add(new ExcludedPath(new File(myProjectDir, path).getPath(), true));
    config.setExcludedPaths(server.getId(), excluded);
    return config;
  }

  static DeploymentPathMapping mapping(String localPath, String deployPath) {
    DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(localPath);
    mapping.setDeployPath(deployPath);
    return mapping;
  }

  /** The text of the server's tab in the File Transfer tool window. */
  String transferLog(String serverName) throws Exception {
    // Waits for queued host work so the log already holds the output of transfers that have
    // started.
    HostFixture.waitForIdle();
    ToolWindow window = ToolWindowManager.getInstance(myProject).getToolWindow(FileTransferToolWindow.ID);
    // Returns an empty string rather than null when the tool window or the server's tab does not
    // exist, so callers can compare text directly.
    if (window == null) return "";
    Content content = window.getContentManager().findContent(serverName);
    return content == null ? "" : text(content.getComponent());
  }

  /**
   * Depth-first search that returns the text of the first JTextComponent in the tree, or null when
   * there is none.
   */
  private static String text(Component component) {
    if (component instanceof JTextComponent) return ((JTextComponent)component).getText();
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        String text = text(child);
        if (text != null) return text;
      }
    }
    return null;
  }

  /** Writes a file under a folder (a server's files), making its parent folders. */
  static File write(File root, String relativePath, String text) throws Exception {
    // Same as file, but under any folder, typically a server's root, so content is in place before
    // the server is browsed.
    File file = new File(root, relativePath);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
    return file;
  }
}
