package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EventDispatcher;
import com.intellij.util.containers.MultiMap;

import java.util.EventListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * A folder tree in which the project root is chosen and folders are marked with the local
 * ActionTypeDescription kinds (test, excluded, resource roots).
 */
public class FileChooserForm implements Disposable {
  private final FileChooserDescriptor myDescriptor;
  private final EventDispatcher<StateChangeListener> myDispatcher = EventDispatcher.create(StateChangeListener.class);

  public FileChooserForm(FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    myDescriptor = descriptor;
  }

  @Nullable
  public JComponent createTitlePane() {
    throw new UnsupportedOperationException("WD-6");
  }

  public JComponent createCenterPanel() {
    throw new UnsupportedOperationException("WD-6");
  }

  public void addListener(StateChangeListener listener) {
    myDispatcher.addListener(listener);
  }

  @Nullable
  public VirtualFile getProjectRoot() {
    throw new UnsupportedOperationException("WD-6");
  }

  /**
   * Marked folders by ActionTypeDescription key.
   */
  public MultiMap<String, VirtualFile> getActionPaths() {
    throw new UnsupportedOperationException("WD-6");
  }

  public JComponent getPreferredFocusedComponent() {
    throw new UnsupportedOperationException("WD-6");
  }

  public void dispose() {
  }

  public interface StateChangeListener extends EventListener {
    void stateChanged();
  }
}
