// Stand-in for the host IDE's ContentEntry: a content root URL with the folders excluded under it and its source folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentEntry {
  private final String myUrl;
  final List<String> myExcludeUrls;
  final Map<String, Boolean> mySourceFolders;

  ContentEntry(@NotNull String url, @NotNull List<String> excludeUrls, @NotNull Map<String, Boolean> sourceFolders) {
    myUrl = url;
    myExcludeUrls = new ArrayList<>(excludeUrls);
    mySourceFolders = new HashMap<>(sourceFolders);
  }

  @NotNull
  public String getUrl() {
    return myUrl;
  }

  public void addExcludeFolder(@NotNull String url) {
    if (!myExcludeUrls.contains(url)) myExcludeUrls.add(url);
  }

  public void addSourceFolder(@NotNull VirtualFile file, boolean isTestSource) {
    mySourceFolders.put(file.getUrl(), isTestSource);
  }
}
