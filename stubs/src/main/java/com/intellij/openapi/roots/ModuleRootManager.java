// Stand-in for the host IDE's ModuleRootManager: the content and excluded roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(Module module) {
    myModule = module;
  }

  public static ModuleRootManager getInstance(@NotNull Module module) {
    return new ModuleRootManager(module);
  }

  @NotNull
  public VirtualFile[] getContentRoots() {
    // Only the one root from Module is returned, while the real manager lists the file of every
    // content entry.
    return new VirtualFile[]{myModule.getContentRoot()};
  }

  @NotNull
  public VirtualFile[] getExcludeRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (String url : myModule.getExcludeUrls()) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
      if (file != null) result.add(file);
    }
    return result.toArray(new VirtualFile[0]);
  }

  @NotNull
  public ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(myModule);
  }
}
