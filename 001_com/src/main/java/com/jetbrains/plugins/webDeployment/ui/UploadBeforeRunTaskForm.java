package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.LocalPathCellEditor;
import com.intellij.util.ui.ValidatingTableEditor;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.Nullable;

public class UploadBeforeRunTaskForm implements Disposable {
  private JPanel myContentPane;
  private JPanel myTablePanel;
  private WebServerCombo myServerCombo;

  private void createUIComponents() {
    myServerCombo = new WebServerCombo(true, -1, true);
    myServerCombo.setPreferredSize(new Dimension(200, myServerCombo.getPreferredSize().height));
  }

  private static class PathWrapper implements Cloneable {
    public String path;

    public PathWrapper(String path) {
      this.path = path;
    }

    @Override
    public PathWrapper clone() {
      try {
        return (PathWrapper)super.clone();
      } catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  private final ValidatingTableEditor<PathWrapper> myTableEditor;
  private final Project myProject;

  public UploadBeforeRunTaskForm(final Project project, List<String> paths, Pair<String, String> serverIdAndName) {
    $$$setupUI$$$();

    myServerCombo.setProject(project);
    myServerCombo.reset(serverIdAndName);
    myServerCombo.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        updateUi();
      }
    });

    ArrayList<PathWrapper> items = new ArrayList<PathWrapper>(paths.size());
    for (String path : paths) {
      items.add(new PathWrapper(path));
    }

    myProject = project;

    myTableEditor = new ValidatingTableEditor<PathWrapper>() {
      @Override
      protected PathWrapper cloneOf(PathWrapper prop) {
        return prop.clone();
      }

      @Override
      protected PathWrapper createItem() {
        return new PathWrapper("");
      }

      @Nullable
      @Override
      protected Pair<String, Fix> validate(List<PathWrapper> items, List<String> warnings) {
        return UploadBeforeRunTaskForm.this.validate(items, warnings);
      }
    };

    myTablePanel.add(myTableEditor.getContentPane(), BorderLayout.CENTER);
    myTableEditor.setModel(new ColumnInfo[]{new LocalPathColumn()}, items);
    myTableEditor.setTableHeader(null);
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  @Nullable
  private Pair<String, ValidatingTableEditor.Fix> validate(List<PathWrapper> items, List<String> warnings) {
    PublishConfig publishConfig = PublishConfig.getInstance(myProject);

    if (getServerIdAndName() == null || StringUtil.isEmpty(getServerIdAndName().first) && StringUtil.isEmpty(getServerIdAndName().second)) {
      return Pair.create(WDBundle.message("server.is.not.specified"), null);
    }

    WebServerConfig serverConfig = WebServersConfigManager.getInstance().findServer(getServerIdAndName().first);
    if (serverConfig == null) {
      return Pair.create(WDBundle.message("server.not.exists", getServerIdAndName().second), null);
    }

    {
      String error = serverConfig.validateFast();
      if (error != null) {
        return Pair.create(WDBundle.message("server.invalid", serverConfig.getName(), error), null);
      }
    }

    Map<String, PathWrapper> localPaths = new HashMap<String, PathWrapper>();
    String message = null;

    for (int i = 0; i < items.size(); i++) {
      PathWrapper pathWrapper = items.get(i);

      String currentMessage = validate(pathWrapper.path, publishConfig, serverConfig);
      warnings.set(i, currentMessage);
      if (message == null) {
        message = currentMessage;
      }

      if (StringUtil.isNotEmpty(pathWrapper.path)) {
        //noinspection CaseInsensitiveStringComparison
        PathWrapper prevPathWrapper = localPaths.put(pathWrapper.path.toLowerCase().replace(File.separatorChar, '/'), pathWrapper);
        if (prevPathWrapper != null) {
          int idx = items.indexOf(prevPathWrapper);
          if (warnings.get(idx) == null) {
            warnings.set(idx, WDBundle.message("duplicate.local.path"));
          }
          if (warnings.get(i) == null) {
            warnings.set(i, WDBundle.message("duplicate.local.path"));
          }
        }
      }
    }

    if (message != null) {
      return Pair.create(message, null);
    }

    return null;
  }

  @Nullable
  private static String validate(String localPath, PublishConfig publishConfig, WebServerConfig serverConfig) {
    if (StringUtil.isEmpty(localPath)) {
      return WDBundle.message("upload.path.is.empty");
    }
    if (!(new File(localPath)).isAbsolute()) {
      return WDBundle.message("path.is.not.absolute", localPath);
    }

    VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(localPath);
    if (localFile == null) {
      return WDBundle.message("local.item.not.found", localPath);
    }
    if (!PublishActionUtil.checkMapping(publishConfig, serverConfig, localPath, true)) {
      return WDBundle.message("no.relevant.mapping.for.0", localPath);
    }
    return null;
  }

  public List<String> getPaths() {
    List<PathWrapper> items = myTableEditor.getItems();

    List<String> paths = new ArrayList<String>(items.size());
    for (PathWrapper item : items) {
      if (StringUtil.isNotEmpty(item.path)) {
        paths.add(item.path);
      }
    }
    return paths;
  }

  public Pair<String, String> getServerIdAndName() {
    return myServerCombo.getSelectedIdAndName();
  }

  public JComponent getPreferredFocusedComponent() {
    return myTableEditor.getPreferredFocusedComponent();
  }

  public void updateUi() {
    myTableEditor.updateMessage(-1, null);
  }

  @Override
  public void dispose() {
    Disposer.dispose(myServerCombo);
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
    myContentPane.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    label1.setText("Local roots to upload:");
    label1.setDisplayedMnemonic('L');
    label1.setDisplayedMnemonicIndex(0);
    myContentPane.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTablePanel = new JPanel();
    myTablePanel.setLayout(new BorderLayout(0, 0));
    myContentPane.add(myTablePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myContentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel1.add(myServerCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel1.add(new Spacer(), new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JLabel label2 = new JLabel();
    this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("messages/WDBundle").getString("UploadBeforeRunTaskForm.server"));
    panel1.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    label2.setLabelFor(myServerCombo);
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
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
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

  private class LocalPathColumn extends ColumnInfo<PathWrapper, String> implements ValidatingTableEditor.RowHeightProvider {
    public LocalPathColumn() {
      super(WDBundle.message("local.path.column.name"));
    }

    @Nullable
    @Override
    public String valueOf(PathWrapper prop) {
      return prop.path;
    }

    @Override
    public void setValue(PathWrapper prop, String value) {
      prop.path = value;
    }

    @Nullable
    @Override
    public TableCellEditor getEditor(PathWrapper propertyWrapper) {
      return new LocalPathCellEditor(myProject);
    }

    @Override
    public int getRowHeight() {
      return new JTextField().getPreferredSize().height + 1;
    }

    @Override
    public boolean isCellEditable(PathWrapper pathWrapper) {
      return true;
    }
  }
}
