// Stand-in for the host IDE's ModifiableModuleModel: module renames that take effect on commit.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only renames are kept here, while the real model also adds, removes and loads modules before
 * commit.
 */
public class ModifiableModuleModel {
  private final Module[] myModules;
  private final Map<Module, String> myNewNames = new LinkedHashMap<>();

  ModifiableModuleModel(Module[] modules) {
    myModules = modules;
  }

  public void renameModule(@NotNull Module module, @NotNull String newName) throws ModuleWithNameAlreadyExists {
    for (Module other : myModules) {
      if (other != module && newName.equals(myNewNames.getOrDefault(other, other.getName()))) {
        throw new ModuleWithNameAlreadyExists(newName);
      }
    }
    myNewNames.put(module, newName);
  }

  public void commit() {
    myNewNames.forEach(Module::setName);
  }
}
