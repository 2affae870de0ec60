// Stand-in for the host IDE's ProjectManager: the open projects, the default project and close listeners.
package com.intellij.openapi.project;

import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import standin.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private final Map<Project, List<ProjectManagerListener>> myListeners = new ConcurrentHashMap<>();

  public static ProjectManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }

  @NotNull
  public Project getDefaultProject() {
    return Host.getDefaultProject();
  }

  public void addProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
    myListeners.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void removeProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
    List<ProjectManagerListener> listeners = myListeners.get(project);
    if (listeners != null) listeners.remove(listener);
  }

  /** Called by the host when it has opened a project. */
  public void projectOpened(@NotNull Project project) {
    myOpenProjects.add(project);
  }

  /** Asks the listeners, then disposes the project; returns false if a listener refused. */
  public boolean closeProject(@NotNull Project project) {
    for (ProjectManagerListener listener : new ArrayList<>(myListeners.getOrDefault(project, List.of()))) {
      if (!listener.canCloseProject(project)) return false;
    }
    myOpenProjects.remove(project);
    myListeners.remove(project);
    Disposer.dispose(project);
    return true;
  }
}
