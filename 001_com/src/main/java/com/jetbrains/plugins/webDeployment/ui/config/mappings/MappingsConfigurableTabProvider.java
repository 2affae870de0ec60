/*
 * Keeps each server's path mappings, plus one default server given as an id and name pair, in the
 * shared data holder for a real, non-default project. reset loads both from PublishConfig. Server
 * creation, copying and deletion keep them in step, and a toggle action lets the user pick the
 * default. apply saves the default only if it still names a current server, then saves the
 * mappings for the current servers. isNonServerDataModified reports changes to the default, and
 * isDisplayInBold marks it. For a null or default project createTab returns a stub tab and the
 * other methods do nothing or return neutral values.
 */
package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTab;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabStub;
import com.jetbrains.plugins.webDeployment.ui.config.SharedDataHolder;

import icons.WebDeploymentIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MappingsConfigurableTabProvider implements DeploymentConfigurableTabProvider {
  @Override
  public DeploymentConfigurableTab createTab(Project project, ServerStateProvider serverStateProvider, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      return new MappingsConfigurableTab(project, serverStateProvider, sharedData);
    } else {
      // The stub reuses the real tab's title and weight so its position stays the same.
      return new DeploymentConfigurableTabStub(MappingsConfigurableTab.TITLE, MappingsConfigurableTab.WEIGHT, WDBundle.message("mappings.tab.stub.text"));
    }
  }

  @Override
  public void reset(Project project, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      PublishConfig publishConfig = PublishConfig.getInstance(project);
      // The default server pair is loaded alongside the mappings, so later comparisons in
      // isNonServerDataModified start from the saved value.
      sharedData.setDefaultServer(publishConfig.getDefaultServerIdAndName());
      final Map<String, List<DeploymentPathMapping>> mappings = new HashMap<String, List<DeploymentPathMapping>>();
      for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
        // One entry per known server; the whole map replaces the holder's previous map.
        mappings.put(server.getId(), publishConfig.getPathMappings(server.getId()));
      }
      sharedData.setMappings(mappings);
    }
  }

  @Override
  public void apply(Project project, List<WebServerConfig> currentServers, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      final Pair<String,String> idAndName = sharedData.getDefaultServerIdAndName();
      boolean found = false;
      PublishConfig config = PublishConfig.getInstance(project);
      // The label lets break leave the whole if-block at the first matching server. For example,
      // with default id "a" and servers [a, b], the loop stores "a" with a's current name, sets
      // found and skips b.
      findServer:
      if (idAndName.first != null) {
        for (WebServerConfig server : currentServers) {
          if (server.getId().equals(idAndName.first)) {
            // The name is taken from the current server, not from the held pair, so a renamed
            // default is saved under its present name.
            config.setDefaultServerIdAndName(idAndName.first, server.getName());
            found = true;
            break findServer;
          }
        }
      }
      if (!found) {
        // Reached when the held id is null or matches no current server, for example after the
        // default server was deleted; the saved default is then cleared to nulls.
        config.setDefaultServerIdAndName(null, null);
      }
      Map<String, List<DeploymentPathMapping>> mappings = sharedData.getMappings();
      config.setPathMappings(DeploymentConfigurable.filterExistingServers(mappings, currentServers));
    }
  }

  @Override
  public boolean isNonServerDataModified(Project project, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      final PublishConfig config = PublishConfig.getInstance(project);
      // Pair equality compares both the id and the name, so a change to either one counts as
      // modified.
      return !sharedData.getDefaultServerIdAndName().equals(config.getDefaultServerIdAndName());
    } else {
      return false;
    }
  }

  @Override
  public void copyData(Project project, WebServerConfig from, WebServerConfig to, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // Maps the target id to the source's mapping list, or to null if the source has none.
      sharedData.getMappings().put(to.getId(), sharedData.getMappings().get(from.getId()));
    }
  }
  @Override
  public boolean dataIsEqual(Project project, WebServerConfig o1, WebServerConfig o2, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      final List<DeploymentPathMapping> m1 = sharedData.getMappings().get(o1.getId());
      final List<DeploymentPathMapping> m2 = sharedData.getMappings().get(o2.getId());
      // Null-safe, so two servers without mappings compare equal.
      return Comparing.equal(m1, m2);
    } else {
      return true;
    }
  }

  @Override
  public void onItemCreated(Project project, WebServerConfig newItem, List<WebServerConfig> currentItems, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      final ArrayList<DeploymentPathMapping> mappings = new ArrayList<DeploymentPathMapping>();
      // A new server starts with the mappings PublishConfig.addDefaultMappings puts into a fresh
      // list, rather than with no entry.
      PublishConfig.addDefaultMappings(project, mappings);
      sharedData.getMappings().put(newItem.getId(), mappings);
      // When currentItems is empty, the new server also becomes the default.
      if (currentItems.isEmpty()) {
        sharedData.setDefaultServer(newItem.getId(), newItem.getName());
      }
    }
  }

  @Override
  public void onItemDeleted(Project project, WebServerConfig item, List<WebServerConfig> currentItems, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // If the deleted server was the default, the default is cleared, so neither apply nor bold
      // display points at a removed server.
      if (Comparing.equal(sharedData.getDefaultServerIdAndName().first, item.getId())) {
        sharedData.setDefaultServer(null, null);
      }
      sharedData.getMappings().remove(item.getId());
    }
  }

  @Override
  public void createActions(boolean fromPopup, Project project, ArrayList<AnAction> result, Computable<WebServerConfig> selectionProvider, Runnable updater, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // The toggle action is offered only for a real project, where a default server can be
      // stored.
      result.add(new MyToggleDefaultServerAction(selectionProvider, fromPopup, updater, sharedData));
    }
  }

  @Override
  public boolean isDisplayInBold(Project project, WebServerConfig item, @NotNull SharedDataHolder sharedData) {
    if (project != null && !project.isDefault()) {
      // Only the server whose id equals the held default id is shown in bold.
      return Comparing.equal(sharedData.getDefaultServerIdAndName().first, item.getId());
    } else {
      return false;
    }
  }

  /**
   * Toggle action that shows and changes whether the selected server is the default in the shared
   * data holder, never in PublishConfig directly. DumbAware lets it run while indexes are being
   * built.
   */
  private static class MyToggleDefaultServerAction extends ToggleAction implements DumbAware {
    private final Computable<WebServerConfig> mySelectionProvider;
    private final boolean myFromPopup;
    private final Runnable myUpdater;
    @NotNull
    private final SharedDataHolder mySharedData;

    public MyToggleDefaultServerAction(Computable<WebServerConfig> selectionProvider,
                                       boolean fromPopup,
                                       Runnable updater,
                                       @NotNull SharedDataHolder sharedData) {
      super(WDBundle.message("use.as.default.action.text"), WDBundle.message("use.as.default.action.description"), WebDeploymentIcons.DefaultServer);
      mySelectionProvider = selectionProvider;
      myFromPopup = fromPopup;
      myUpdater = updater;
      mySharedData = sharedData;
    }

    @Override
    public void update(AnActionEvent e) {
      super.update(e);
      // The action is enabled only while a server is selected.
      final boolean enabled = mySelectionProvider.compute() != null;
      // In a popup, the text and description switch between the "use" and "don't use" wording, and
      // the item is hidden when nothing is selected. Elsewhere the fixed text stays and the action
      // is only disabled.
      if (myFromPopup) {
        final boolean selected = isSelected(e);
        final String text = selected ? WDBundle.message("dont.use.as.default.action.text") : WDBundle.message("use.as.default.action.text");
        e.getPresentation().setText(text);
        final String description = selected ? WDBundle.message("dont.use.as.default.action.description") : WDBundle.message("use.as.default.action.description");
        e.getPresentation().setDescription(description);
        e.getPresentation().setVisible(enabled);
      } else {
        e.getPresentation().setEnabled(enabled);
      }
    }

    @Override
    public boolean isSelected(final AnActionEvent e) {
      final WebServerConfig item = mySelectionProvider.compute();
      // With no selection, the action never appears selected.
      if (item == null) return false;
      final Pair<String, String> idAndName = mySharedData.getDefaultServerIdAndName();
      return Comparing.equal(item.getId(), idAndName.first);
    }

    @Override
    public void setSelected(final AnActionEvent e, final boolean state) {
      // Turning the toggle on records the selected server's id and name. Turning it off clears the
      // default to nulls, whichever server is selected.
      if (state) {
        final WebServerConfig item = mySelectionProvider.compute();
        mySharedData.setDefaultServer(item.getId(), item.getName());
      } else {
        mySharedData.setDefaultServer(null, null);
      }
      // The updater runs after every change so the caller can refresh what it shows, such as the
      // bold default entry.
      myUpdater.run();
    }
  }
}
