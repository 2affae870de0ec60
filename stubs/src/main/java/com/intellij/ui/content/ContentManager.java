// Stand-in for the host IDE's ContentManager: the tabs of one tool window, over a JTabbedPane.
package com.intellij.ui.content;

import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

public class ContentManager {
  private final List<Content> myContents = new ArrayList<>();
  private final JTabbedPane myTabs = new JTabbedPane();

  public JComponent getComponent() {
    return myTabs;
  }

  public void addContent(Content content) {
    myContents.add(content);
    myTabs.addTab(content.getDisplayName(), content.getIcon(), content.getComponent());
  }

  @Nullable
  public Content findContent(String displayName) {
    for (Content content : myContents) {
      if (content.getDisplayName().equals(displayName)) return content;
    }
    return null;
  }

  @Nullable
  public Content getContent(int index) {
    return index >= 0 && index < myContents.size() ? myContents.get(index) : null;
  }

  public void setSelectedContent(Content content) {
    myTabs.setSelectedIndex(myContents.indexOf(content));
  }

  public void removeAllContents(boolean dispose) {
    List<Content> contents = new ArrayList<>(myContents);
    myContents.clear();
    myTabs.removeAll();
    if (dispose) {
      for (Content content : contents) {
        if (content.getDisposer() != null) Disposer.dispose(content.getDisposer());
      }
    }
  }
}
