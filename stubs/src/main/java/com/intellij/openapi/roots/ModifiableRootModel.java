// Stand-in for the host IDE's ModifiableRootModel: a copy of a module's roots; commit writes it back and tells
// PROJECT_ROOTS subscribers.
package com.intellij.openapi.roots;

import com.intellij.ProjectTopics;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

public class ModifiableRootModel {
  private final Module myModule;
  private final ContentEntry myEntry;

  ModifiableRootModel(@NotNull Module module) {
    myModule = module;
    myEntry = new ContentEntry(module.getContentRoot().getUrl(), module.getExcludeUrls(), module.getSourceFolders());
  }

  @NotNull
  public ContentEntry[] getContentEntries() {
    return new ContentEntry[]{myEntry};
  }

  public void commit() {
    myModule.getExcludeUrls().clear();
    myModule.getExcludeUrls().addAll(myEntry.myExcludeUrls);
    myModule.getSourceFolders().clear();
    myModule.getSourceFolders().putAll(myEntry.mySourceFolders);
    myModule.getProject().getMessageBus().syncPublisher(ProjectTopics.PROJECT_ROOTS).rootsChanged(new ModuleRootEvent(myModule.getProject()));
  }
}
