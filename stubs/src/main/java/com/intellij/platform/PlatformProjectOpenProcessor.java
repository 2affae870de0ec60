// Stand-in for the host IDE's PlatformProjectOpenProcessor: opens a folder as a project through the stand-in host.
package com.intellij.platform;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.io.File;

public class PlatformProjectOpenProcessor {
  private static final PlatformProjectOpenProcessor ourInstance = new PlatformProjectOpenProcessor();

  @NotNull
  public static PlatformProjectOpenProcessor getInstance() {
    return ourInstance;
  }

  @Nullable
  public Project doOpenProject(@NotNull VirtualFile baseDir, @Nullable Project projectToClose, boolean forceOpenInNewFrame) {
    // Ignores both last arguments, unlike the IDE.
    return Host.openProject(new File(baseDir.getPath()));
  }
}
