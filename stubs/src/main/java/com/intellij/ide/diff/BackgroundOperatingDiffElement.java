// Stand-in for the host IDE's BackgroundOperatingDiffElement: a DiffElement whose copy and delete run in the background
// and report through callbacks.
package com.intellij.ide.diff;

import com.intellij.openapi.util.Ref;

public interface BackgroundOperatingDiffElement {
  void copyTo(DiffElement container, Ref<String> errorMessage, Ref<DiffElement> diffElement, Runnable onFinish, DiffElement target,
              String relativePath);

  void delete(Ref<String> errorMessage, Runnable onFinish);
}
