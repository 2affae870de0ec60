// Stand-in for the host IDE's AdditionalIndexedRootsScope: a scope and the extra roots one IndexableSetContributor adds.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public class AdditionalIndexedRootsScope extends GlobalSearchScope {
  private final GlobalSearchScope myBaseScope;
  private final Class<? extends IndexableSetContributor> myProviderClass;

  public AdditionalIndexedRootsScope(@NotNull GlobalSearchScope baseScope, @NotNull Class<? extends IndexableSetContributor> providerClass) {
    myBaseScope = baseScope;
    myProviderClass = providerClass;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    if (myBaseScope.contains(file)) return true;
    IndexableSetContributor contributor = IndexableSetContributor.EP_NAME.findExtension(myProviderClass);
    if (contributor == null) return false;
    for (VirtualFile root : contributor.getAdditionalRootsToIndex()) {
      if (VfsUtil.isAncestor(new File(root.getPath()), new File(file.getPath()), false)) return true;
    }
    return false;
  }
}
