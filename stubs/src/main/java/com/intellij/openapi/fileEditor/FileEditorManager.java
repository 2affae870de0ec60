// Stand-in for the host IDE's FileEditorManager: a project's editor area (a window with one tab per open file), telling the
// FILE_EDITOR_MANAGER topic of openings, closings and selection.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.fileEditor.impl.EditorWindowHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FileEditorManager {
  private static final Map<Project, FileEditorManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;
  private final Map<VirtualFile, FileEditor[]> myEditors = new LinkedHashMap<>();
  private final Map<FileEditor, FileEditorProvider> myProviders = new HashMap<>();
  private final Map<FileEditor, JPanel> myTopPanels = new HashMap<>();
  private final List<VirtualFile> myTabFiles = new ArrayList<>();
  private final JTabbedPane myTabs = new JTabbedPane();
  private final EditorArea myComponent = new EditorArea(new EditorWindow(this));
  private JFrame myFrame;

  private FileEditorManager(@NotNull Project project) {
    myProject = project;
    myTabs.addChangeListener(e -> publisher().selectionChanged(new FileEditorManagerEvent(getSelectedFile())));
  }

  @NotNull
  public static synchronized FileEditorManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, FileEditorManager::new);
  }

  /** Opens {@code file} in a tab (or selects its tab); returns its editors, none when no provider accepts the file. */
  @NotNull
  public FileEditor[] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    FileEditor[] editors = myEditors.get(file);
    if (editors == null) {
      FileEditorProvider[] providers = FileEditorProviderManager.getInstance().getProviders(myProject, file);
      if (providers.length == 0) return new FileEditor[0];
      editors = new FileEditor[providers.length];
      for (int i = 0; i < providers.length; i++) {
        editors[i] = providers[i].createEditor(myProject, file);
        myProviders.put(editors[i], providers[i]);
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        myTopPanels.put(editors[i], top);
      }
      myEditors.put(file, editors);
      JPanel tab = new JPanel(new BorderLayout());
      // Only the first editor's component is shown; when a file has several editors, the IDE shows
      // one sub-tab for each provider.
      tab.add(myTopPanels.get(editors[0]), BorderLayout.NORTH);
      tab.add(editors[0].getComponent(), BorderLayout.CENTER);
      myTabFiles.add(file);
      myTabs.addTab(getTitle(file), tab);
      myTabs.setTabComponentAt(myTabs.getTabCount() - 1, createTabComponent(file));
      publisher().fileOpened(this, file);
      showArea();
    }
    myTabs.setSelectedIndex(myTabFiles.indexOf(file));
    if (focusEditor) editors[0].getComponent().requestFocusInWindow();
    return editors;
  }

  /**
   * This is private here, so files close only through a tab's close button or the window; the
   * IDE's FileEditorManager offers closeFile publicly.
   */
  private void closeFile(@NotNull VirtualFile file) {
    FileEditor[] editors = myEditors.remove(file);
    if (editors == null) return;
    int index = myTabFiles.indexOf(file);
    myTabFiles.remove(index);
    myTabs.removeTabAt(index);
    for (FileEditor editor : editors) {
      myTopPanels.remove(editor);
      myProviders.remove(editor).disposeEditor(editor);
    }
    publisher().fileClosed(this, file);
  }

  @NotNull
  public VirtualFile[] getOpenFiles() {
    return myTabFiles.toArray(new VirtualFile[0]);
  }

  public boolean isFileOpen(@NotNull VirtualFile file) {
    return myEditors.containsKey(file);
  }

  @NotNull
  public FileEditor[] getAllEditors(@NotNull VirtualFile file) {
    FileEditor[] editors = myEditors.get(file);
    return editors == null ? new FileEditor[0] : editors;
  }

  @Nullable
  public FileEditor getSelectedEditor(@NotNull VirtualFile file) {
    // This always gives the first provider's editor, while the IDE gives whichever of the file's
    // editors is selected.
    FileEditor[] editors = myEditors.get(file);
    return editors == null ? null : editors[0];
  }

  /** Shows {@code component} above the editor (e.g. a notification panel). */
  public void addTopComponent(@NotNull FileEditor editor, @NotNull JComponent component) {
    JPanel top = myTopPanels.get(editor);
    if (top == null) return;
    top.add(component);
    top.revalidate();
  }

  public void removeTopComponent(@NotNull FileEditor editor, @NotNull JComponent component) {
    JPanel top = myTopPanels.get(editor);
    if (top == null) return;
    top.remove(component);
    top.revalidate();
    top.repaint();
  }

  /** Shows the editor area in its own window (unless headless); closing the window closes the files. */
  private void showArea() {
    // Unlike the IDE, which shows editors as tabs inside its main frame, this stub opens a
    // separate window on the first opened file, and closing that window closes every open file.
    if (myFrame != null || GraphicsEnvironment.isHeadless()) return;
    myFrame = new JFrame(myProject.getName());
    myFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    myFrame.setContentPane(myComponent);
    myFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        myFrame = null;
        for (VirtualFile file : getOpenFiles()) closeFile(file);
      }
    });
    myFrame.setSize(900, 700);
    myFrame.setVisible(true);
  }

  @Nullable
  private VirtualFile getSelectedFile() {
    int index = myTabs.getSelectedIndex();
    return index < 0 || index >= myTabFiles.size() ? null : myTabFiles.get(index);
  }

  @NotNull
  private FileEditorManagerListener publisher() {
    return myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
  }

  /** The first title the tab title providers give, else the file's presentable name. */
  @NotNull
  private String getTitle(@NotNull VirtualFile file) {
    for (EditorTabTitleProvider provider : EditorTabTitleProvider.EP_NAME.getExtensions()) {
      String title = provider.getEditorTabTitle(myProject, file);
      if (title != null) return title;
    }
    return file.getPresentableName();
  }

  @NotNull
  private JComponent createTabComponent(@NotNull VirtualFile file) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setOpaque(false);
    panel.add(new JLabel(getTitle(file)));
    panel.add(Box.createHorizontalStrut(4));
    JButton close = new JButton("\u00d7");
    close.setBorder(null);
    close.setContentAreaFilled(false);
    close.addActionListener(e -> closeFile(file));
    panel.add(close);
    return panel;
  }

  /** Answers the project and the selected file for the actions performed in the editor area. */
  private class EditorArea extends JPanel implements EditorWindowHolder, DataProvider {
    private final EditorWindow myWindow;

    EditorArea(EditorWindow window) {
      super(new BorderLayout());
      myWindow = window;
      add(myTabs, BorderLayout.CENTER);
    }

    @NotNull
    @Override
    public EditorWindow getEditorWindow() {
      return myWindow;
    }

    @Nullable
    @Override
    public Object getData(@NotNull String dataId) {
      if (CommonDataKeys.PROJECT.is(dataId)) return myProject;
      if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return getSelectedFile();
      if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) return getSelectedFile() == null ? null : new VirtualFile[]{getSelectedFile()};
      return null;
    }
  }
}
