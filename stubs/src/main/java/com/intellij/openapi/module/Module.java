// Stand-in for the host IDE's Module: the one module of a project, whose content root is the project folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Module {
  private final Project myProject;
  private final VirtualFile myContentRoot;
  private volatile String myName;
  private final List<String> myExcludeUrls = new CopyOnWriteArrayList<>();
  private final Map<String, Boolean> mySourceFolders = new ConcurrentHashMap<>();

  public Module(@NotNull Project project, @NotNull String name, @NotNull VirtualFile contentRoot) {
    myProject = project;
    myName = name;
    myContentRoot = contentRoot;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  void setName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The content root, its excluded folder URLs and source folder URLs (true for test sources), kept by the roots model. */
  @NotNull
  public VirtualFile getContentRoot() {
    return myContentRoot;
  }

  @NotNull
  public List<String> getExcludeUrls() {
    return myExcludeUrls;
  }

  @NotNull
  public Map<String, Boolean> getSourceFolders() {
    return mySourceFolders;
  }

  /** An option the module file (.idea/name.iml) holds as an attribute of its root, such as its "type"; null if unset. */
  @Nullable
  public String getOptionValue(@NotNull String key) {
    File file = new File(myContentRoot.getPath(), ".idea/" + myName + ".iml");
    try {
      return file.isFile() ? new SAXBuilder().build(file).getRootElement().getAttributeValue(key) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
