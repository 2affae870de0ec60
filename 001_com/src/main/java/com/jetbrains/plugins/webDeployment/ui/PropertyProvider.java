/*
 * Wraps one key in the project's PropertiesComponent store. readValue falls back to the default
 * only when no value is stored, and saveValue writes straight through, so nothing is cached here.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * One project-level stored string, with the value read when nothing is stored yet.
 */
public class PropertyProvider {
  private final Project myProject;
  private final String myKey;
  /**
   * May be null, in which case readValue returns null while nothing is stored.
   */
  private final String myDefaultValue;

  public PropertyProvider(@NotNull Project project, @NotNull String key, String defaultValue) {
    myProject = project;
    myKey = key;
    myDefaultValue = defaultValue;
  }

  public String readValue() {
    final String value = PropertiesComponent.getInstance(myProject).getValue(myKey);
    return value != null ? value : myDefaultValue;
  }

  public void saveValue(String value) {
    PropertiesComponent.getInstance(myProject).setValue(myKey, value);
  }
}
