// Stand-in for the host IDE's ProjectTopics: message-bus topics of a project.
package com.intellij;

import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
  public static final Topic<ModuleRootListener> PROJECT_ROOTS = Topic.create("project root changes", ModuleRootListener.class);

  private ProjectTopics() {
  }
}
