// Stand-in for the host IDE's IndexableSetContributor: adds files outside the project to what is indexed.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class IndexableSetContributor {
  public static final ExtensionPointName<IndexableSetContributor> EP_NAME = ExtensionPointName.create("com.intellij.indexedRootsProvider");

  @NotNull
  public abstract Set<VirtualFile> getAdditionalRootsToIndex();
}
