/*
 * Keeps each server's excluded paths in the shared data holder, but only for a real, non-default
 * project. reset loads the paths from the project's PublishConfig for every known server. copyData
 * and onItemDeleted keep that map in step as servers are copied or removed. apply writes the map
 * back through DeploymentConfigurable.filterExistingServers for the current server list. For a
 * null or default project each method does nothing or returns a neutral value, and createTab
 * returns a stub tab that shows a message. This provider adds no actions, creates no entry for a
 * new server and never bolds a server.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExcludedPathsConfigurableTabProvider implements DeploymentConfigurableTabProvider {

  @Override
  public DeploymentConfigurableTab createTab(@Nullable Project project, ServerStateProvider serverStateProvider, @NotNull SharedDataHolder sharedData) {
    // A null or default project gets a stub that reuses the real tab's title and weight, so the
    // tab keeps its place while showing only a message.
    if (project != null && !project.isDefault()) {
      return new ExcludedPathsConfigurableTab(project, serverStateProvider, sharedData);
    } else {
      return new DeploymentConfigurableTabStub(ExcludedPathsConfigurableTab.TITLE, ExcludedPathsConfigurableTab.WEIGHT, WDBundle.message("excluded.paths.tab.stub.text"));
    }
  }

  @Override
  public void copyData(Project project, WebServerConfig from, WebServerConfig to, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // The target id is mapped to whatever the source id maps to, so dataIsEqual then reports the
      // two servers as equal. If the source has no entry, the value looked up is null.
      sharedData.getExcludedPaths().put(to.getId(), sharedData.getExcludedPaths().get(from.getId()));
    }
  }
  @Override
  public boolean dataIsEqual(Project project, WebServerConfig o1, WebServerConfig o2, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      final List<ExcludedPath> ex1 = sharedData.getExcludedPaths().get(o1.getId());
      final List<ExcludedPath> ex2 = sharedData.getExcludedPaths().get(o2.getId());
      // Comparing.equal is null-safe, so two servers that both lack an entry count as equal.
      // Otherwise the lists are compared with List.equals.
      return Comparing.equal(ex1, ex2);
    }
    // Without a real project no paths are held, so any two servers are treated as equal.
    return true;
  }

  @Override
  public boolean isNonServerDataModified(Project project, @NotNull SharedDataHolder sharedData) {
    // Excluded paths live only per server, so nothing outside the servers can be modified.
    return false;
  }

  @Override
  public void reset(Project project, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      PublishConfig publishConfig = PublishConfig.getInstance(project);
      final Map<String, List<ExcludedPath>> excludedPaths = new HashMap<String, List<ExcludedPath>>();
      // A fresh map with one entry per known server replaces the holder's map outright, so entries
      // left from an earlier editing session do not carry over.
      for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
        excludedPaths.put(server.getId(), publishConfig.getExcludedPaths(server.getId()));
      }
      sharedData.setExcludedPaths(excludedPaths);
    }
  }

  @Override
  public void apply(Project project, List<WebServerConfig> currentServers, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      PublishConfig config = PublishConfig.getInstance(project);
      Map<String, List<ExcludedPath>> paths = sharedData.getExcludedPaths();
      // The map goes through filterExistingServers with the current server list before it is
      // stored in PublishConfig.
      config.setExcludedPaths(DeploymentConfigurable.filterExistingServers(paths, currentServers));
    }
  }

  @Override
  public void onItemCreated(Project project, WebServerConfig newItem, List<WebServerConfig> currentItems, @NotNull SharedDataHolder sharedData) {

  }

  @Override
  public void onItemDeleted(Project project, WebServerConfig item, List<WebServerConfig> currentItems, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // Dropping the deleted server's entry keeps it out of the map that apply later writes.
      sharedData.getExcludedPaths().remove(item.getId());
    }
  }

  @Override
  public void createActions(boolean fromPopup, Project project, ArrayList<AnAction> result, Computable<WebServerConfig> selectionProvider, Runnable updater, @NotNull SharedDataHolder sharedData) {

  }

  @Override
  public boolean isDisplayInBold(Project project, WebServerConfig item, @NotNull SharedDataHolder sharedData) {
    return false;
  }
}
