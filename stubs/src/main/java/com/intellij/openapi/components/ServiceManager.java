// Stand-in for the host IDE's ServiceManager: services registered in plugin.xml, created on first request by the host.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import standin.HostApplication;
import standin.HostProject;

public class ServiceManager {
  public static <T> T getService(Class<T> serviceClass) {
    return ((HostApplication)ApplicationManager.getApplication()).getContainer().getService(serviceClass);
  }

  public static <T> T getService(Project project, Class<T> serviceClass) {
    // HostProject only; the IDE takes any.
    return ((HostProject)project).getContainer().getService(serviceClass);
  }
}
