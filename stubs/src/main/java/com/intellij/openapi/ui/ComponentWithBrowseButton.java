// Stand-in for the host IDE's ComponentWithBrowseButton: a component with a "..." button beside it.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements Disposable {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(Comp component, @Nullable ActionListener browseActionListener) {
    super(new BorderLayout(2, 0));
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() {
    return myComponent;
  }

  public JButton getButton() {
    return myBrowseButton;
  }

  public void addActionListener(ActionListener listener) {
    myBrowseButton.addActionListener(listener);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myComponent.setEnabled(enabled);
    myBrowseButton.setEnabled(enabled);
  }

  /** Subclasses release what they hold; children registered with the Disposer go with it. */
  @Override
  public void dispose() {
  }

  /** Lets the user pick a local file and puts its path into the component. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    private final String myTitle;
    private ComponentWithBrowseButton<T> myTextComponent;
    private final Project myProject;
    private final FileChooserDescriptor myFileChooserDescriptor;
    private final TextComponentAccessor<T> myAccessor;

    public BrowseFolderActionListener(@Nullable String title, @Nullable String description, @Nullable ComponentWithBrowseButton<T> textField,
                                      @Nullable Project project, FileChooserDescriptor fileChooserDescriptor,
                                      TextComponentAccessor<T> accessor) {
      myTitle = title;
      myTextComponent = textField;
      myProject = project;
      myFileChooserDescriptor = fileChooserDescriptor;
      myAccessor = accessor;
    }

    void setOwnerComponent(ComponentWithBrowseButton<T> component) {
      myTextComponent = component;
    }

    @NotNull
    protected String getComponentText() {
      return myAccessor.getText(myTextComponent.getChildComponent()).trim();
    }

    @Nullable
    protected VirtualFile getInitialFile() {
      String path = getComponentText();
      // A path that does not exist gives null here, while the real listener falls back to the
      // nearest existing parent folder.
      return path.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The description argument is dropped and the title is set on the shared descriptor itself,
      // while the real listener applies both title and description to a copy.
      if (myTitle != null) myFileChooserDescriptor.setTitle(myTitle);
      VirtualFile chosen = FileChooser.chooseFile(myFileChooserDescriptor, myTextComponent, myProject, getInitialFile());
      if (chosen != null) myAccessor.setText(myTextComponent.getChildComponent(), FileUtil.toSystemDependentName(chosen.getPath()));
    }
  }
}
