package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The not yet applied project data that a tab provider edits across all servers: mappings and
 * excluded paths by server id, and the default server. Each provider has its own holder.
 */
public class SharedDataHolder {
  /**
   * Keyed by server id. Getters return these maps themselves, and setters keep the given map, so
   * edits through either change the holder directly.
   */
  private Map<String, List<DeploymentPathMapping>> myMappings = new HashMap<String, List<DeploymentPathMapping>>();
  private Map<String, List<ExcludedPath>> myExcludedPaths = new HashMap<String, List<ExcludedPath>>();
  /**
   * Starts as (null, null), meaning no default server. No listeners are told about this initial
   * value.
   */
  private Pair<String, String> myDefaultServer = Pair.create(null, null);
  private final EventDispatcher<ChangeListener> myDefaultServerDispatcher = EventDispatcher.create(ChangeListener.class);

  @NotNull
  public Map<String, List<DeploymentPathMapping>> getMappings() {
    return myMappings;
  }

  public void setMappings(@NotNull Map<String, List<DeploymentPathMapping>> mappings) {
    myMappings = mappings;
  }

  @NotNull
  public Map<String, List<ExcludedPath>> getExcludedPaths() {
    return myExcludedPaths;
  }

  public void setExcludedPaths(@NotNull Map<String, List<ExcludedPath>> excludedPaths) {
    myExcludedPaths = excludedPaths;
  }

  /**
   * Never null; both parts are null when there is no default server.
   */
  @NotNull
  public Pair<String, String> getDefaultServerIdAndName() {
    return myDefaultServer;
  }

  /**
   * Goes through the two-argument form so that this overload also notifies listeners.
   */
  public void setDefaultServer(@NotNull Pair<String, String> idAndName) {
    setDefaultServer(idAndName.first, idAndName.second);
  }

  /**
   * Every call notifies the default server listeners, also when the value is unchanged.
   */
  public void setDefaultServer(@Nullable String id, @Nullable String name) {
    // The field is set before notifying, so listeners read the new pair.
    myDefaultServer = Pair.create(id, name);
    // The event carries only this holder as its source. Listeners must read the new value through
    // getDefaultServerIdAndName.
    myDefaultServerDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }

  /**
   * The listener is dropped when parentDisposable is disposed.
   */
  public void addDefaultServerListener(@NotNull ChangeListener listener, @NotNull Disposable parentDisposable) {
    myDefaultServerDispatcher.addListener(listener, parentDisposable);
  }
}
