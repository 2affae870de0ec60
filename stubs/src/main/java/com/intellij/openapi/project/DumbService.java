// Stand-in for the host IDE's DumbService: this host has no indexing, so a project is never in dumb mode.
package com.intellij.openapi.project;

public class DumbService {
  public static boolean isDumb(Project project) {
    return false;
  }
}
