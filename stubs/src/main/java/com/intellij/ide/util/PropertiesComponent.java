// Stand-in for the host IDE's PropertiesComponent: string properties of the application (options/other.xml) or a
// project (.idea/workspace.xml).
package com.intellij.ide.util;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

@State(name = "PropertiesComponent", storages = {@Storage(file = "$APP_CONFIG$/other.xml"), @Storage(file = "$WORKSPACE_FILE$")})
public class PropertiesComponent implements PersistentStateComponent<PropertiesComponent.Values> {
  private Values myValues = new Values();

  public static PropertiesComponent getInstance() {
    return ServiceManager.getService(PropertiesComponent.class);
  }

  public static PropertiesComponent getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PropertiesComponent.class);
  }

  @Nullable
  public synchronized String getValue(@NotNull String name) {
    return myValues.values.get(name);
  }

  public synchronized void setValue(@NotNull String name, @Nullable String value) {
    // A null value is stored under the key here, so isValueSet stays true, while the IDE's class
    // removes the key instead.
    myValues.values.put(name, value);
  }

  public synchronized boolean isValueSet(@NotNull String name) {
    return myValues.values.containsKey(name);
  }

  public synchronized Values getState() {
    return myValues;
  }

  public synchronized void loadState(Values state) {
    myValues = state;
  }

  public static class Values {
    public Map<String, String> values = new HashMap<>();
  }
}
