// Stand-in for the host IDE's ModuleWithNameAlreadyExists: a rename to a name another module has.
package com.intellij.openapi.module;

public class ModuleWithNameAlreadyExists extends Exception {
  public ModuleWithNameAlreadyExists(String moduleName) {
    super("Module '" + moduleName + "' already exists");
  }
}
