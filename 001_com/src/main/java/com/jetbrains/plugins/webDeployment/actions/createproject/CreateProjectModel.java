/*
 * Holds the state shared by the create-web-project wizard steps: the scenario, the chosen server
 * and remote path, the local path, project name and web path, a publish config, and two path
 * multimaps. Setters cascade resets, so picking a different server clears the remote path and web
 * path, and a new remote path clears the web path. Servers offered for a scenario come from the
 * global server list, filtered by the scenario's access types.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateProjectModel extends UserDataHolderBase {

  /**
   * Each constant lists the access types its servers may use. NoServer has an empty array, so
   * getServers returns an empty list for it.
   */
  public enum Scenario {
    LocalServer(AccessType.LOCAL),
    MountedServer(AccessType.MOUNT),
    FtpSftpServer(AccessType.FTP, AccessType.FTPS, AccessType.SFTP),
    NoServer;

    public final AccessType[] accessTypes;

    Scenario(AccessType... accessTypes) {
      this.accessTypes = accessTypes;
    }
  }

  public Scenario scenario;

  private WebServerConfig server;
  private WebServerConfig.RemotePath serverPath;
  public String localPath;
  public String projectName;
  public String webPath;

  private PublishConfig config;
  /**
   * Starts true and changes only through setDefaultConfigUsed; ChooseServerStep reads it to pick
   * its previous step.
   */
  private boolean isDefaultConfigUsed = true;

  private final MultiMap<String, WebServerConfig.RemotePath> myRemoteActionPaths =
    new MultiMap<String, WebServerConfig.RemotePath>();
  private final MultiMap<String, VirtualFile> myLocalActionPaths = new MultiMap<String, VirtualFile>();

  public CreateProjectModel() {
    resetConfig();
  }

  public WebServerConfig getServer() {
    return server;
  }

  /**
   * Compares by identity, so passing the same instance keeps the path and web path. Any other
   * value, including null, clears both before storing.
   */
  public void setServer(WebServerConfig server) {
    if (this.server != server) {
      setServerPath(null);
      webPath = null;
    }
    this.server = server;
  }

  public WebServerConfig.RemotePath getServerPath() {
    return serverPath;
  }

  public void setServerPath(@Nullable WebServerConfig.RemotePath serverPath) {
    // Comparing.equal handles nulls, so setting an equal path again keeps webPath.
    if (!Comparing.equal(this.serverPath, serverPath)) {
      this.serverPath = serverPath;
      webPath = null;
    }
  }

  public List<WebServerConfig> getServersForCurrentScenario() {
    return getServers(scenario);
  }

  /**
   * For FtpSftpServer this keeps servers whose access type is FTP, FTPS or SFTP, in the manager's
   * order.
   */
  public static List<WebServerConfig> getServers(Scenario scenario) {
    List<WebServerConfig> result = new ArrayList<WebServerConfig>();
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      if (ArrayUtil.contains(server.getFileTransferConfig().getAccessType(),
                             scenario.accessTypes)) {
        result.add(server);
      }
    }
    return result;
  }

  /**
   * Copies the default project's publish settings into a fresh config. On later calls the previous
   * config's excluded paths and path mappings are carried over, so a reset keeps them. The
   * constructor's first call has a null config and takes only the defaults.
   */
  public void resetConfig() {
    Project project = ProjectManager.getInstance().getDefaultProject();
    PublishConfig currentPublishConfig = PublishConfig.getInstance(project);
    PublishConfig newConfig = new PublishConfig(null, UltimateVerifier.getInstance());
    currentPublishConfig.copyTo(newConfig);
    if (config != null) {
      newConfig.setExcludedPaths(config.getAllExcludedPaths());
      newConfig.setPathMappings(config.getAllPathMappings());
    }
    config = newConfig;
  }

  public PublishConfig getConfig() {
    return config;
  }

  public boolean isDefaultConfigUsed() {
    return isDefaultConfigUsed;
  }

  public void setDefaultConfigUsed(boolean defaultConfigUsed) {
    isDefaultConfigUsed = defaultConfigUsed;
  }

  @NotNull
  public MultiMap<String, WebServerConfig.RemotePath> getRemoteActionPaths() {
    return myRemoteActionPaths;
  }

  @NotNull
  public MultiMap<String, VirtualFile> getLocalActionPaths() {
    return myLocalActionPaths;
  }
}
