package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.CellEditorComponentWithBrowseButton;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.table.IconTableCellRenderer;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.config.mappings.MappingsConfigurableForm;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExcludedPathsConfigurableForm implements Disposable {
  private static final LayeredIcon WARNING_FOLDER_ICON =
    new LayeredIcon(PlatformIcons.FOLDER_ICON, AllIcons.General.WarningDecorator);

  private static final Comparator<ExcludedPath> EXCLUDED_PATH_COMPARATOR =
    new Comparator<ExcludedPath>() {
      @Override
      public int compare(ExcludedPath o1, ExcludedPath o2) {
        if (o1 == null && o2 == null) {
          return 0;
        }

        if (o1 == null) {
          return -1;
        }

        if (o2 == null) {
          return 1;
        }

        if (o1.isLocal() != o2.isLocal()) {
          return o1.isLocal() ? 1 : -1;
        }
        return StringUtil.compare(o1.getPath(), o2.getPath(), false);
      }
    };

  private class ExcludedPathColumnInfo extends ColumnInfo<ExcludedPath, String> {
    private ExcludedPathColumnInfo() {
      super("   ");
    }

    public String valueOf(ExcludedPath item) {
      return item.getPath();
    }

    public boolean isCellEditable(ExcludedPath item) {
      return true;
    }

    public void setValue(ExcludedPath item, String value) {
      item.setPath(value);
      updateMessage();
    }

    @Nullable
    public Comparator<ExcludedPath> getComparator() {
      return EXCLUDED_PATH_COMPARATOR;
    }

    @Override
    public TableCellEditor getEditor(final ExcludedPath path) {
      return new AbstractTableCellEditor() {
        CellEditorComponentWithBrowseButton<JTextField> myComponent;

        public Object getCellEditorValue() {
          return myComponent.getChildComponent().getText();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          if (path.isLocal()) {
            TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
            final FileChooserDescriptor fileOrFolderDescriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor();
            field.addActionListener(
              new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(null, "", field, myProject, fileOrFolderDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
                @Nullable
                @Override
                protected VirtualFile getInitialFile() {
                  String directoryName = getComponentText();
                  if (directoryName.length() == 0) {
                    return null;
                  }

                  directoryName = directoryName.replace(File.separatorChar, '/');

                  if (!FileUtil.isAbsolute(directoryName)) return null;

                  // walk up to the nearest existing parent directory
                  VirtualFile file = LocalFileSystem.getInstance().findFileByPath(directoryName);
                  while (file == null && directoryName.length() > 0) {
                    int pos = directoryName.lastIndexOf('/');
                    if (pos <= 0) {
                      break;
                    }
                    directoryName = directoryName.substring(0, pos);
                    file = LocalFileSystem.getInstance().findFileByPath(directoryName);
                  }
                  return file;
                }
              });
            myComponent = new CellEditorComponentWithBrowseButton<JTextField>(field, this);
          } else {
            ActionListener listener = new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                MappingsConfigurableForm.chooseRemotePath(myComponent.getChildComponent(), false, WDBundle.message("choose.remote.excluded.path.title"), myServerStateProvider, myProject, myContentPane);
              }
            };
            myComponent = new CellEditorComponentWithBrowseButton<JTextField>((new TextFieldWithBrowseButton.NoPathCompletion(listener)), this);
          }

          myComponent.getChildComponent().setText((String) value);
          return myComponent;
        }
      };
    }
  }

  private class PathIconColumnInfo extends ColumnInfo<ExcludedPath, ExcludedPath> {
    private PathIconColumnInfo() {
      super("");
    }

    public ExcludedPath valueOf(ExcludedPath item) {
      return item;
    }

    public boolean isCellEditable(ExcludedPath item) {
      return false;
    }

    @Override
    public int getWidth(JTable table) {
      return PlatformIcons.FOLDER_ICON.getIconWidth() + 2;
    }

    @Override
    public TableCellRenderer getRenderer(ExcludedPath excludedPath) {
      return new IconTableCellRenderer<ExcludedPath>() {
        protected boolean isCenterAlignment() {
          return true;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
          super.getTableCellRendererComponent(table, value, selected, focus, row, column);
          setText("");
          return this;
        }

        @Nullable
        protected Icon getIcon(@NotNull final ExcludedPath value, final JTable table, final int row) {
          if (!value.isLocal()) {
            return myServerStateProvider.compute().getFileTransferConfig().getIcon();
          }

          String pathName = value.getPath();
          pathName = pathName.replace(File.separatorChar, '/');
          boolean warn = false;

          if (!FileUtil.isAbsolute(pathName)) {
            warn = true;
          } else {
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(pathName);
            if (file == null) {
              warn = true;
            } else if (myFileIndex.getContentRootForFile(file) == null) {
              warn = true;
            }
          }

          return warn ? WARNING_FOLDER_ICON : PlatformIcons.FOLDER_ICON;
        }
      };
    }
  }

  private JBLabel myExcludedPathsLegendLabel;

  private JButton myAddLocalPathButton;
  private JButton myAddRemotePathButton;
  private JButton myRemoveExcludedPathButton;
  private JPanel myContentPane;
  private TableView<ExcludedPath> myExcludedPathsTable;
  private JPanel mySettingsPanel;
  private JPanel myLocalServerPanel;
  private JLabel myMessageLabel;

  private final Project myProject;
  private final DeploymentConfigurableTabProvider.ServerStateProvider myServerStateProvider;
  private final SharedDataHolder mySharedData;
  private final ProjectFileIndex myFileIndex;

  private void createUIComponents() {
    myExcludedPathsTable = new TableView<ExcludedPath>();
    myExcludedPathsTable.setModelAndUpdateColumns(new ListTableModel<ExcludedPath>(
      new ColumnInfo[] {
        new PathIconColumnInfo(),
        new ExcludedPathColumnInfo()
      }
    ));

    myExcludedPathsTable.setRowHeight(Math.max(PlatformIcons.FOLDER_ICON.getIconHeight() + 2,
                                               new JTextField().getPreferredSize().height));

    myExcludedPathsTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          updateRemoveExcludedPathButton();
        }
      }
    );

    myExcludedPathsTable.getModel().addTableModelListener(
      new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
          updateMessage();
        }
      }
    );
  }

  public ExcludedPathsConfigurableForm(Project project, DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider, SharedDataHolder sharedData, Disposable parentDisposable) {
    $$$setupUI$$$();
    Disposer.register(parentDisposable, this);

    myProject = project;
    myServerStateProvider = serverStateProvider;
    mySharedData = sharedData;
    myFileIndex = ProjectRootManager.getInstance(myProject).getFileIndex();

    myServerStateProvider.addListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        final WebServerConfig server = myServerStateProvider.compute();
        final boolean local = server == null || !server.needsTransfer();
        myLocalServerPanel.setVisible(local);
        mySettingsPanel.setVisible(!local);
      }
    }, this);

    class AddPathActionListener implements ActionListener {
      private final boolean isLocal;

      AddPathActionListener(boolean isLocal) {
        this.isLocal = isLocal;
      }

      public void actionPerformed(ActionEvent e) {
        myExcludedPathsTable.stopEditing();

        final ExcludedPath item = new ExcludedPath("", isLocal);
        int modelIndex = myExcludedPathsTable.getListTableModel().getRowCount();
        myExcludedPathsTable.getListTableModel().insertRow(modelIndex, item);

        int row = myExcludedPathsTable.convertRowIndexToView(modelIndex);
        myExcludedPathsTable.getSelectionModel().setSelectionInterval(row, row);
        myExcludedPathsTable.scrollRectToVisible(myExcludedPathsTable.getCellRect(row, 0, true));
        myExcludedPathsTable.editCellAt(row, 1);

        IdeFocusManager.getInstance(myProject).requestFocus(myExcludedPathsTable.getEditorComponent(), true);
      }
    }

    myAddLocalPathButton.addActionListener(new AddPathActionListener(true));
    myAddRemotePathButton.addActionListener(new AddPathActionListener(false));

    myRemoveExcludedPathButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        myExcludedPathsTable.stopEditing();

        final int minSelectedIndex = myExcludedPathsTable.getSelectionModel().getMinSelectionIndex();
        if (minSelectedIndex == -1) return;
        final int[] selectedIndices = myExcludedPathsTable.getSelectedRows();
        NavigableSet<Integer> modelIndices = new TreeSet<Integer>();
        for (int selectedIndex : selectedIndices) {
          int modelIndex = myExcludedPathsTable.convertRowIndexToModel(selectedIndex);
          modelIndices.add(modelIndex);
        }
        // remove from the highest index down so earlier removals don't shift later ones
        modelIndices = modelIndices.descendingSet();
        final ListTableModel<ExcludedPath> model = myExcludedPathsTable.getListTableModel();
        for (Integer entry : modelIndices) {
          model.removeRow(entry);
        }

        int index = Math.min(minSelectedIndex, myExcludedPathsTable.getRowCount() - 1);
        if (index != -1) {
          myExcludedPathsTable.setRowSelectionInterval(index, index);
        }
      }
    });

    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
    myMessageLabel.setVisible(false);

    myExcludedPathsLegendLabel.setText(WDBundle.message("excluded.settings.legend"));
  }

  private void updateMessage() {
    for (ExcludedPath path : myExcludedPathsTable.getItems()) {
      if (path.isLocal()) {
        String pathName = path.getPath();
        pathName = pathName.replace(File.separatorChar, '/');

        if (!FileUtil.isAbsolute(pathName)) {
          myMessageLabel.setText(WDBundle.message("path.is.not.absolute", path.getPath()));
          myMessageLabel.setVisible(true);
          return;
        }

        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(pathName);
        if (file == null) {
          myMessageLabel.setText(WDBundle.message("local.item.not.found", path.getPath()));
          myMessageLabel.setVisible(true);
          return;
        } else if (myFileIndex.getContentRootForFile(file) == null) {
          myMessageLabel.setText(WDBundle.message("item.is.out.of.project", path.getPath()));
          myMessageLabel.setVisible(true);
          return;
        }
      }
    }

    myMessageLabel.setVisible(false);
  }

  public void addItemPresentationChangeListener(final DeploymentConfigurableTab.ItemPresentationChangeListener listener, Disposable disposable) {
    mySharedData.addDefaultServerListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        listener.presentationChanged(Objects.equals(mySharedData.getDefaultServerIdAndName().first, myServerStateProvider.getServerId()));
      }
    }, disposable);
  }

  private void updateRemoveExcludedPathButton() {
    myRemoveExcludedPathButton.setEnabled(myExcludedPathsTable.getSelectedRow() != -1);
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public boolean isModified() {
    final List<ExcludedPath> currentExcludedPaths = myExcludedPathsTable.getItems();

    if (myExcludedPathsTable.getCellEditor() != null) {
      final ExcludedPath original = currentExcludedPaths.get(myExcludedPathsTable.getEditingRow());
      ExcludedPath override = original.clone();
      override.setPath((String) myExcludedPathsTable.getCellEditor().getCellEditorValue());
      if (!original.equals(override)) return true;
    }

    List<ExcludedPath> oldExcludedPaths = getExcludedPaths();
    if (oldExcludedPaths.size() != currentExcludedPaths.size()) {
      return true;
    }

    for (int i = 0; i < currentExcludedPaths.size(); i++) {
      if (!currentExcludedPaths.get(i).equals(oldExcludedPaths.get(i))) {
        return true;
      }
    }

    return false;
  }

  public void apply() {
    applyTo(myServerStateProvider.getServerId());
  }

  public void applyTo(WebServerConfig server) {
    applyTo(server.getId());
  }

  public void applyTo(String serverId) {
    myExcludedPathsTable.stopEditing();
    mySharedData.getExcludedPaths().put(serverId, PublishConfig.cloneExcludedPaths(myExcludedPathsTable.getItems()));
    }

  public void reset() {
    myExcludedPathsTable.stopEditing();
    List<ExcludedPath> excludedPaths = getExcludedPaths();
    myExcludedPathsTable.getListTableModel().setItems(PublishConfig.cloneExcludedPaths(excludedPaths));
    updateRemoveExcludedPathButton();
  }

  @NotNull
  private List<ExcludedPath> getExcludedPaths() {
    final List<ExcludedPath> excludedPaths = mySharedData.getExcludedPaths().get(myServerStateProvider.getServerId());
    return excludedPaths == null ? new ArrayList<ExcludedPath>() : excludedPaths;
  }

  public JComponent getPreferredFocusedComponent() {
    if (myExcludedPathsTable.getRowCount() > 1) return myExcludedPathsTable;
    return myAddLocalPathButton;
  }

  public void dispose() {
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    mySettingsPanel = new JPanel();
    mySettingsPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(mySettingsPanel, new GridConstraints(1, 0, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myExcludedPathsLegendLabel = new JBLabel();
    myExcludedPathsLegendLabel.setText("");
    mySettingsPanel.add(myExcludedPathsLegendLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    mySettingsPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    scrollPane1.setViewportView(myExcludedPathsTable);
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mySettingsPanel.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myAddLocalPathButton = new JButton();
    {
      final String msgId = ResourceBundle.getBundle("messages/WDBundle").getString("add.local.excluded.path");
      loadButtonText(myAddLocalPathButton, msgId);
    }
    panel1.add(myAddLocalPathButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAddRemotePathButton = new JButton();
    {
      final String msgId = ResourceBundle.getBundle("messages/WDBundle").getString("add.remote.excluded.path");
      loadButtonText(myAddRemotePathButton, msgId);
    }
    panel1.add(myAddRemotePathButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myRemoveExcludedPathButton = new JButton();
    {
      final String msgId = ResourceBundle.getBundle("messages/WDBundle").getString("remove.excluded.path");
      loadButtonText(myRemoveExcludedPathButton, msgId);
    }
    panel1.add(myRemoveExcludedPathButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    myLocalServerPanel = new JPanel();
    myLocalServerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(myLocalServerPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    {
      final String msgId = ResourceBundle.getBundle("messages/WDBundle").getString("setting.is.not.available.for.local.server");
      loadLabelText(label1, msgId);
    }
    myLocalServerPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMessageLabel = new JLabel();
    myMessageLabel.setText("");
    myContentPane.add(myMessageLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel component, final String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  private void loadButtonText(AbstractButton component, final String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
