/*
 * Declares the extension point through which plugins contribute extra tabs and related behaviour
 * to the deployment server settings. For each edited server, createTab receives a
 * ServerStateProvider exposing that server's current edited state, id and name, change
 * notification and password updates. The remaining methods all take a SharedDataHolder and cover
 * copying, comparing, applying and resetting the provider's own data across the list of servers,
 * plus reacting to created or deleted items.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public interface DeploymentConfigurableTabProvider {

  @SuppressWarnings("HardCodedStringLiteral")
  ExtensionPointName<DeploymentConfigurableTabProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.webDeployment.deploymentConfigurableTabProvider");

  /**
   * compute, inherited from Computable, yields the state of the server as currently edited;
   * DeploymentConfigurableForm implements this by delegating to its connection form.
   */
  interface ServerStateProvider extends Computable<WebServerConfig> {
    void addListener(ChangeListener l, Disposable parentDisposable);

    String getServerId();

    String getServerName();

    void updatePassword(WebServerConfig state);
  }

  @Nullable
  DeploymentConfigurableTab createTab(@Nullable Project project, ServerStateProvider serverStateProvider, @NotNull SharedDataHolder sharedDataHolder);

  void copyData(Project project, WebServerConfig sourceServer, WebServerConfig destServer, @NotNull SharedDataHolder sharedDataHolder);

  boolean dataIsEqual(Project project, WebServerConfig server1, WebServerConfig server2, @NotNull SharedDataHolder sharedDataHolder);

  boolean isNonServerDataModified(Project project, @NotNull SharedDataHolder sharedDataHolder);

  void reset(Project project, @NotNull SharedDataHolder sharedDataHolder);

  void apply(Project project, List<WebServerConfig> servers, @NotNull SharedDataHolder sharedDataHolder);

  void onItemCreated(Project project, WebServerConfig webServerConfig, List<WebServerConfig> currentItems, @NotNull SharedDataHolder holder);

  void onItemDeleted(Project project, WebServerConfig item, List<WebServerConfig> currentItems, @NotNull SharedDataHolder holder);

  void createActions(boolean dialog, Project project, ArrayList<AnAction> actions, Computable<WebServerConfig> selectedServerReference,
                     Runnable runnable, @NotNull SharedDataHolder holder);

  boolean isDisplayInBold(Project project, final WebServerConfig webServerConfig, @NotNull SharedDataHolder holder);
}
