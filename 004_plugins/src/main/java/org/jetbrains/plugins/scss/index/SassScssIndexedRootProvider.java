/*
 * Adds the bundled Sass standard-library stub file `sass_functions.scss` to the IDE's indexed
 * roots, so its declarations can be indexed with project files. The root set is cached in a
 * volatile field and rebuilt when it is first requested or when its files become invalid.
 */
package org.jetbrains.plugins.scss.index;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.AdditionalIndexableFileSet;
import com.intellij.util.indexing.IndexableSetContributor;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.plugins.sass.stdlib.SassScssStubMarker;

public class SassScssIndexedRootProvider extends IndexableSetContributor {
  private volatile Set<VirtualFile> myAdditionalRoots;

  public Set<VirtualFile> getAdditionalRootsToIndex() {
    Set<VirtualFile> result = myAdditionalRoots;

    // Concurrent callers may each rebuild the set; the last write wins, and the volatile field
    // makes it visible to other threads.
    if (result == null || AdditionalIndexableFileSet.filesInvalidated(result)) {
      myAdditionalRoots = result = Collections.singleton(findStdlibStubFile());
    }

    return result;
  }

  public static SassScssIndexedRootProvider getInstance() {
    return EP_NAME.findExtension(SassScssIndexedRootProvider.class);
  }

  private static VirtualFile findStdlibStubFile() {
    // The resource is looked up relative to the package of SassScssStubMarker, and the asserts
    // only check when assertions are enabled.
    URL resource = SassScssStubMarker.class.getResource("sass_functions.scss");
    assert resource != null;

    VirtualFile result = VfsUtil.findFileByURL(resource);
    assert result != null;

    return result;
  }
}
