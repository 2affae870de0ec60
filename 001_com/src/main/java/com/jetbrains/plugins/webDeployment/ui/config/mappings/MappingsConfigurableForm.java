package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.ProjectTopics;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootAdapter;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ex.MultiLineLabel;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HoverHyperlinkLabel;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ChangesTrackingTableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.LocalPathCellEditor;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.WarningIconCellRenderer;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTab;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.SharedDataHolder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappingsConfigurableForm implements Disposable {
    private JPanel myContentPane;
    private TableView<DeploymentPathMapping> myPathsTable;
    private JLabel myMessageLabel;
    private HyperlinkLabel myFixLink;
    private MultiLineLabel myLegendLabel;
    private JButton myUseAsDefaultButton;
    private JPanel myComplexViewPanel;
    private JPanel mySimpleViewPanel;
    private JTextField myWebPathField;
    private HoverHyperlinkLabel myUrlLabel;
    private TextFieldWithBrowseButton myLocalPathField;
    private TextFieldWithBrowseButton myDeployPathField;
    private JLabel myLocalPathLabel;
    private JLabel myDeployPathLabel;
    private JLabel myWebPathLabel;
    private JButton myAddAnotherMappingButton;
    private JPanel myTablePanel;

    private List<DeploymentPathMapping> myPathMappings;

    private final Project myProject;
    private final Map<DeploymentPathMapping, String> myWarnings = new HashMap<DeploymentPathMapping, String>();
    @Nullable private Runnable myFixRunnable;

    private final DeploymentConfigurableTabProvider.ServerStateProvider myServerStateProvider;
    private final SharedDataHolder mySharedData;


    private interface SetterColumn {
        void doSetValue(final DeploymentPathMapping o, final String value);
    }

    private class IconColumn extends ColumnInfo<DeploymentPathMapping, Object> {
        public IconColumn() {
            super(" ");
        }

        public String valueOf(DeploymentPathMapping pathMapping) {
            return null;
        }

        @Override
        public int getWidth(JTable table) {
            return UIUtil.getBalloonWarningIcon().getIconWidth() + 2;
        }

        @Override
        public TableCellRenderer getRenderer(DeploymentPathMapping pathMapping) {
            return new WarningIconCellRenderer(new NullableComputable<String>() {
                @Override
                public String compute() {
                    return myWarnings.get(pathMapping);
                }
            });
        }
    }

    private class LocalPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
        private final Comparator<DeploymentPathMapping> COMPARATOR = createComparator(this);

        public LocalPathColumn() {
            super(WDBundle.message("local.path.column.name"));
        }

        public String valueOf(DeploymentPathMapping pathMapping) {
            return pathMapping.getLocalPath();
        }

        @Override
        public boolean isCellEditable(DeploymentPathMapping pathMapping) {
            return true;
        }

        @Override
        public void setValue(final DeploymentPathMapping o, final String value) {
            doSetValue(o, value);
            updateMessage(null, null);
        }

        @Override
        public void doSetValue(DeploymentPathMapping o, String value) {
            o.setLocalPath(value);
        }

        @Override
        public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
            return new LocalPathCellEditor(WDBundle.message("mappings.choose.local.path.title"), myProject);
        }

        @Nullable
        @Override
        public Comparator<DeploymentPathMapping> getComparator() {
            return COMPARATOR;
        }
    }

    private class DeployPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
        private final Comparator<DeploymentPathMapping> COMPARATOR = createComparator(this);

        private DeployPathColumn() {
            super(WDBundle.message("deploy.path.column.name"));
        }

        public String valueOf(DeploymentPathMapping pathMapping) {
            return pathMapping.getDeployPath();
        }

        @Override
        public boolean isCellEditable(DeploymentPathMapping pathMapping) {
            return true;
        }

        @Override
        public void setValue(final DeploymentPathMapping o, final String value) {
            doSetValue(o, value);
            updateMessage(null, null);
        }

        @Override
        public void doSetValue(DeploymentPathMapping o, String value) {
            o.setDeployPath(value);
        }

        @Override
        public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
            return new LocalPathCellEditor(myProject) {
                @Override
                @NotNull
                protected ActionListener createActionListener(final JTable table) {
                    return new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            chooseRemotePath(myComponent.getChildComponent(), true, WDBundle.message("choose.deployment.path"),
                                             myServerStateProvider, myProject, myContentPane);
                        }
                    };
                }
            };
        }

        @Nullable
        public Comparator<DeploymentPathMapping> getComparator() {
            return COMPARATOR;
        }
    }

    private class WebPathColumn extends ColumnInfo<DeploymentPathMapping, String> implements SetterColumn {
        private final Comparator<DeploymentPathMapping> COMPARATOR = createComparator(this);

        private WebPathColumn() {
            super(WDBundle.message("web.path.column.name"));
        }

        public String valueOf(DeploymentPathMapping pathMapping) {
            return pathMapping.getWebPath();
        }

        @Override
        public boolean isCellEditable(DeploymentPathMapping pathMapping) {
            return true;
        }

        @Override
        public void setValue(final DeploymentPathMapping o, final String value) {
            doSetValue(o, value);
            updateMessage(null, null);
        }

        @Override
        public void doSetValue(DeploymentPathMapping o, String value) {
            o.setWebPath(value);
        }

        @Override
        public TableCellEditor getEditor(DeploymentPathMapping pathMapping) {
            return new AbstractTableCellEditor() {
                JTextField myComponent;

                @Override
                public Object getCellEditorValue() {
                    return myComponent.getText();
                }

                @Override
                public Component getTableCellEditorComponent(final JTable table,
                                                             final Object value,
                                                             final boolean isSelected,
                                                             final int row,
                                                             final int column) {
                    myComponent = new JTextField();
                    myComponent.setText((String)value);
                    return myComponent;
                }
            };
        }

        @Nullable
        public Comparator<DeploymentPathMapping> getComparator() {
            return COMPARATOR;
        }
    }

    @NotNull
    private static Comparator<DeploymentPathMapping> createComparator(final ColumnInfo<DeploymentPathMapping, String> column) {
        @NotNull final Comparator comparator = new Comparator<DeploymentPathMapping>() {
            public int compare(DeploymentPathMapping o1, DeploymentPathMapping o2) {
                return StringUtil.compare(column.valueOf(o1), column.valueOf(o2), false);
            }
        };
        return comparator;
    }

    private void createUIComponents() {
        myPathsTable = new ChangesTrackingTableView<DeploymentPathMapping>() {
            @Override
            protected void onCellValueChanged(final int row, final int column, final Object value) {
                final DeploymentPathMapping mapping = myPathMappings.get(row);
                DeploymentPathMapping override = mapping.clone();
                final ColumnInfo columnInfo = ((ListTableModel)myPathsTable.getModel()).getColumnInfos()[column];
                ((SetterColumn)columnInfo).doSetValue(override, (String)value);
                updateMessage(mapping, override);
            }

            @Override
            protected void onEditingStopped() {
                updateMessage(null, null);
            }
        };
        myPathsTable.setRowHeight(Math.max(UIUtil.getBalloonWarningIcon().getIconHeight() + 2, new JTextField().getPreferredSize().height));
        myTablePanel = ToolbarDecorator.createDecorator(myPathsTable).setAddAction(new AnActionButtonRunnable() {
                public void run(AnActionButton button) {
                    addMapping();
                }
            }
        ).setRemoveAction(new AnActionButtonRunnable() {
            public void run(AnActionButton button) {
                myPathsTable.stopEditing();
                final int minSelectedIndex = myPathsTable.getSelectionModel().getMinSelectionIndex();
                if (minSelectedIndex == -1) return;
                int[] selectedIndices = myPathsTable.getSelectedRows();
                NavigableSet<Integer> modelIndices = new TreeSet<Integer>();
                for (int selectedIndex : selectedIndices) {
                    int modelIndex = myPathsTable.convertRowIndexToModel(selectedIndex);
                    modelIndices.add(modelIndex);
                }
                modelIndices = modelIndices.descendingSet();
                final ListTableModel<DeploymentPathMapping> model = myPathsTable.getListTableModel();
                for (Integer entry : modelIndices) {
                    model.removeRow(entry);
                }
                updateUi();
                final int index = Math.min(minSelectedIndex, myPathsTable.getRowCount() - 1);
                if (index != -1) {
                    myPathsTable.setRowSelectionInterval(index, index);
                }
            }
        }).disableUpDownActions().createPanel();
        myUrlLabel = new HoverHyperlinkLabel(null);
    }

    public MappingsConfigurableForm(final Project project,
                                    final DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider,
                                    final SharedDataHolder sharedData, Disposable parentDisposable) {
        $$$setupUI$$$();
        Disposer.register(parentDisposable, this);
        myProject = project;
        myServerStateProvider = serverStateProvider;
        mySharedData = sharedData;
        mySharedData.addDefaultServerListener(new ChangeListener() {
            @Override
            public void stateChanged(@NotNull final ChangeEvent e) {
                updateUseAsDefaultButton();
            }
          }, this);
        project.getMessageBus().connect(project).subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootAdapter() {
            @Override
            public void rootsChanged(final ModuleRootEvent event) {
                if (myPathMappings == null) return;
                updateMessage(null, null);
            }
        });
        myServerStateProvider.addListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                WebServerConfig state = myServerStateProvider.compute();
                Pair<String, String> defaultServer = mySharedData.getDefaultServerIdAndName();
                if (state.getId().equals(defaultServer.first)) {
                    mySharedData.setDefaultServer(state.getId(), state.getName());
                }
                updateLegend(state);
                updateUi();
            }
          }, this);
        myFixLink.setHyperlinkText(WDBundle.message("fix"));
        myFixLink.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && myFixRunnable != null) {
                    myFixRunnable.run();
                }
            }
        });

        myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
        myUseAsDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mySharedData.setDefaultServer(myServerStateProvider.getServerId(), myServerStateProvider.getServerName());
                updateUseAsDefaultButton();
            }
        });

        myLocalPathLabel.setLabelFor(myLocalPathField);
        myDeployPathLabel.setLabelFor(myDeployPathField);

        myLocalPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent documentEvent) {
                if (myPathMappings.isEmpty()) myPathMappings.add(new DeploymentPathMapping());
                myPathMappings.get(0).setLocalPath(myLocalPathField.getText());
                updateMessage(null, null);
            }
        });

        myDeployPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent documentEvent) {
                if (myPathMappings.isEmpty()) myPathMappings.add(new DeploymentPathMapping());
                myPathMappings.get(0).setDeployPath(myDeployPathField.getText());
                updateMessage(null, null);
            }
        });

        myWebPathField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent documentEvent) {
                if (myPathMappings.isEmpty()) myPathMappings.add(new DeploymentPathMapping());
                myPathMappings.get(0).setWebPath(myWebPathField.getText());
                updateMessage(null, null);
                updateUrl();
            }
        });

        myUrlLabel.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                BrowserUtil.browse(myUrlLabel.getOriginalText());
            }
        });

        myAddAnotherMappingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addMapping();
            }
        });

        final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
        myLocalPathField.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener(
          null, "", myLocalPathField, myProject, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));

        myDeployPathField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseRemotePath(myDeployPathField.getTextField(), true, WDBundle.message("choose.deployment.path"),
                                 myServerStateProvider, myProject, myContentPane);
            }
        });
    }

    private void addMapping() {
        myPathMappings.add(new DeploymentPathMapping());
        if (myPathMappings.size() == 1) myPathMappings.add(new DeploymentPathMapping());
        updateUi();
        if (myPathMappings.size() >= 2) {
            final int row = myPathMappings.size() - 1;
            myPathsTable.getSelectionModel().setSelectionInterval(row, row);
            myPathsTable.scrollRectToVisible(myPathsTable.getCellRect(row, 0, true));
            if (StringUtil.isEmpty(myPathMappings.get(0).getLocalPath())) myPathsTable.editCellAt(0, 1);
            else myPathsTable.editCellAt(row, 1);
            IdeFocusManager.getInstance(myProject).requestFocus(myPathsTable.getEditorComponent(), true);
        }
    }

    private void updateUrl() {
        String url = DeploymentPathUtils.joinWebPath(myServerStateProvider.compute().getUrl(), myWebPathField.getText());
        myUrlLabel.setText(url);
    }

    public void addItemPresentationChangeListener(@NotNull final DeploymentConfigurableTab.ItemPresentationChangeListener listener,
                                                  final Disposable parentDisposable) {
        mySharedData.addDefaultServerListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                listener.presentationChanged(mySharedData.getDefaultServerIdAndName().first == myServerStateProvider.getServerId());
            }
        }, parentDisposable);
    }

    private void updateUi() {
        final WebServerConfig server = myServerStateProvider.compute();
        final String serverName = myServerStateProvider.getServerName();
        if (myPathMappings.size() < 2) {
            mySimpleViewPanel.setVisible(true);
            myComplexViewPanel.setVisible(false);
            if (server != null && server.needsTransfer()) {
                myDeployPathLabel.setVisible(true);
                myDeployPathField.setVisible(true);
                final String text;
                if (server.getFileTransferConfig().getAccessType() == AccessType.MOUNT) {
                    text = WDBundle.message("mappings.deploy.path.label.mounted",
                                            StringUtil.isNotEmpty(serverName) ? "'" + serverName + "'" : "",
                                            FileUtil.toSystemDependentName(server.getFileTransferConfig().getMountedFolder()));
                }
                else {
                    text = WDBundle.message("mappings.deploy.path.label.protocolbased",
                                            StringUtil.isNotEmpty(serverName) ? "'" + serverName + "'" : "");
                }
                myDeployPathLabel.setText(text);
            }
            else {
                myDeployPathLabel.setVisible(false);
                myDeployPathField.setVisible(false);
            }
            myLocalPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getLocalPath());
            myDeployPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getDeployPath());
            myWebPathLabel.setText(WDBundle.message("mappings.web.path.label",
                                                    StringUtil.isNotEmpty(serverName) ? "'" + serverName + "'" : ""));
            myWebPathField.setText(myPathMappings.isEmpty() ? null : myPathMappings.get(0).getWebPath());
            updateUrl();
            updateMessage(null, null);
        }
        else {
            if (myPathsTable.isEditing()) myPathsTable.stopEditing();
            mySimpleViewPanel.setVisible(false);
            myComplexViewPanel.setVisible(true);

            ColumnInfo[] columns;
            if (server != null && !server.needsTransfer()) {
                columns = new ColumnInfo[]{
                  new IconColumn(),
                  new LocalPathColumn(),
                  new WebPathColumn()
                };
            }
            else {
                columns = new ColumnInfo[]{
                  new IconColumn(),
                  new LocalPathColumn(),
                  new DeployPathColumn(),
                  new WebPathColumn()
                };
            }
            myPathsTable.setModelAndUpdateColumns(new ListTableModel(columns, myPathMappings, -1));
            updateMessage(null, null);
        }
    }

    public JComponent getContentPane() {
        return myContentPane;
    }

    public boolean isModified() {
        if (myPathsTable.getCellEditor() != null) {
            DeploymentPathMapping original = myPathMappings.get(myPathsTable.getEditingRow());
            final DeploymentPathMapping override = original.clone();
            final ColumnInfo columnInfo = ((ListTableModel)myPathsTable.getModel()).getColumnInfos()[myPathsTable.getEditingColumn()];
            ((SetterColumn)columnInfo).doSetValue(override, (String)myPathsTable.getCellEditor().getCellEditorValue());
            if (!original.equals(override)) return true;
        }
        final List<DeploymentPathMapping> configMappings = mySharedData.getMappings().get(myServerStateProvider.getServerId());
        if (configMappings.size() != myPathMappings.size()) return true;
        for (int i = 0; i < myPathMappings.size(); i++) {
            if (!myPathMappings.get(i).equals(configMappings.get(i))) return true;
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
        myPathsTable.stopEditing();
        mySharedData.getMappings().put(serverId, PublishConfig.cloneMappings(myPathMappings, false));
    }

    public void reset() {
        myPathsTable.stopEditing();
        final List<DeploymentPathMapping> mappings = mySharedData.getMappings().get(myServerStateProvider.getServerId());
        myPathMappings = PublishConfig.cloneMappings(mappings, false);
        updateUseAsDefaultButton();
        updateUi();
        updateLegend(myServerStateProvider.compute());
    }

    private void updateUseAsDefaultButton() {
        myUseAsDefaultButton.setEnabled(mySharedData.getDefaultServerIdAndName().first != myServerStateProvider.getServerId());
    }

    private void updateLegend(@Nullable WebServerConfig server) {
        String host = server != null ? server.getFileTransferConfig().getHost() : null;
        String rootFolder = server != null ? server.getFileTransferConfig().getRootFolder() : null;
        String url = server != null ? server.getUrl() : null;
        String accessType;
        if (server != null) {
            accessType = server.getFileTransferConfig().getAccessType().getTitle();
        }
        else {
            final StringBuilder sb = new StringBuilder();
            for (AccessType p : AccessType.values()) {
                if (sb.length() > 0) sb.append("/");
                sb.append(p.getTitle());
            }
            accessType = sb.toString();
        }
        String deployPathText;
        if (server != null) {
            if (server.needsTransfer()) {
                if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
                    deployPathText = WDBundle
                      .message("legend.deploy.path.text.remote", accessType, StringUtil.isNotEmpty(host) ? " '" + host + rootFolder + "'" : "");
                }
                else {
                    final String mounted = server.getFileTransferConfig().getMountedFolder();
                    deployPathText = WDBundle.message("legend.deploy.path.text.mounted", StringUtil.isNotEmpty(mounted) ? " '" + mounted + "'" : "");
                }
            }
            else {
                deployPathText = "";
            }
        }
        else {
            deployPathText = WDBundle.message("legend.deploy.path.text.no.server");
        }
        myLegendLabel.setText(WDBundle.message("legend.text",
                                               deployPathText,
                                               StringUtil.isNotEmpty(url) && !"http://".equals(url) ? ": " + url : ""
        ));
    }

    private void updateMessage(@Nullable DeploymentPathMapping mapping, @Nullable DeploymentPathMapping override) {
        final Pair<String, Runnable> messageAndFix = validate(mapping, override);
        if (messageAndFix != null) {
            myMessageLabel.setText(messageAndFix.first);
            myMessageLabel.setVisible(true);
            myFixRunnable = messageAndFix.second;
            myFixLink.setVisible(myFixRunnable != null);
        }
        else {
            myMessageLabel.setVisible(false);
            myFixLink.setVisible(false);
            myFixRunnable = null;
        }
        myPathsTable.repaint();
    }

    @Nullable
    private Pair<String, Runnable> validate(@Nullable DeploymentPathMapping original, @Nullable DeploymentPathMapping override) {
        if (myPathMappings == null || myProject.isDisposed()) return null;
        final ProjectFileIndex index = ProjectRootManager.getInstance(myProject).getFileIndex();
        final Set<String> unmappedContentRoots = new HashSet<String>();
        for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
          unmappedContentRoots.add(contentRoot.getPresentableUrl());
        }
        final WebServerConfig server = myServerStateProvider.compute();
        final Map<String, DeploymentPathMapping> existing = new HashMap<String, DeploymentPathMapping>();
        String mappingsMessage = null;
        final List<DeploymentPathMapping> mappingsToValidate = myPathMappings.isEmpty() ?
                                                               Collections.singletonList(new DeploymentPathMapping()) : myPathMappings;
        for (DeploymentPathMapping pathMapping : mappingsToValidate) {
            final DeploymentPathMapping effective = pathMapping == original ? override : pathMapping;
            final String message = validate(server, effective, index, unmappedContentRoots, mappingsToValidate.size() == 1);
            myWarnings.put(pathMapping, message);
            if (mappingsMessage == null) mappingsMessage = message;
            if (StringUtil.isNotEmpty(effective.getLocalPath())) {
                String localPath = effective.getPresentableLocalPath();
                if (!SystemInfo.isFileSystemCaseSensitive) localPath = localPath.toLowerCase();
                DeploymentPathMapping existingMapping = existing.put(localPath, pathMapping);
                if (existingMapping != null) {
                    if (myWarnings.get(existingMapping) == null) {
                        myWarnings.put(existingMapping, WDBundle.message("duplicate.local.path"));
                    }
                    if (myWarnings.get(pathMapping) == null) {
                        myWarnings.put(pathMapping, WDBundle.message("duplicate.local.path"));
                    }
                }
            }
        }
        if (mappingsMessage != null) return Pair.create(mappingsMessage, null);
        if (!unmappedContentRoots.isEmpty()) {
            final Runnable fix = new Runnable() {
                @Override
                public void run() {
                    if (myPathsTable.isEditing()) myPathsTable.stopEditing();
                    final Collection<DeploymentPathMapping> missingMappings = new ArrayList<DeploymentPathMapping>(unmappedContentRoots.size());
                    for (String contentRoot : unmappedContentRoots) {
                        final DeploymentPathMapping mapping = new DeploymentPathMapping();
                        mapping.setLocalPath(contentRoot);
                        missingMappings.add(mapping);
                    }
                    myPathMappings.addAll(missingMappings);
                    updateUi();
                }
            };
            String message;
            if (unmappedContentRoots.size() == 1) {
                message = WDBundle.message("content.root.is.not.mapped", unmappedContentRoots.iterator().next());
            }
            else {
                message = WDBundle.message("content.roots.are.not.mapped");
            }
            return Pair.create(message, fix);
        }
        return null;
    }

    @Nullable
    private static String validate(final WebServerConfig server, final DeploymentPathMapping pathMapping,
                                   @NotNull final ProjectFileIndex index,
                                   @Nullable final Set<String> unmappedContentRoots,
                                   boolean single) {
        if (StringUtil.isEmpty(pathMapping.getLocalPath())) return WDBundle.message("local.path.is.empty");
        if (server.getFileTransferConfig().getAccessType() != AccessType.LOCAL) {
            if (StringUtil.isEmpty(pathMapping.getDeployPath())) {
                if (single) return WDBundle.message("deploy.path.is.empty");
                else return WDBundle.message("deploy.path.is.empty.for", pathMapping.getPresentableLocalPath());
            }
            final String s = DeploymentPathMapping.validateDeployPath(pathMapping.getDeployPath(), server.getFileTransferConfig().getAccessType().isProtocolBased());
            if (s != null) return s;
        }
        if (StringUtil.isEmpty(pathMapping.getWebPath())) {
            if (single) return WDBundle.message("web.path.is.empty");
            else return WDBundle.message("web.path.is.empty.for", pathMapping.getPresentableLocalPath());
        }
        final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(pathMapping.getPresentableLocalPath());
        if (file == null) {
            return WDBundle.message("local.item.not.found", pathMapping.getPresentableLocalPath());
        }
        final VirtualFile contentRoot = index.getContentRootForFile(file);
        if (contentRoot == null) {
            return WDBundle.message("item.is.out.of.project", pathMapping.getPresentableLocalPath());
        }
        if (unmappedContentRoots != null) unmappedContentRoots.remove(contentRoot.getPresentableUrl());
        return null;
    }

    public JComponent getPreferredFocusedComponent() {
        if (myPathMappings.size() > 1) return myPathsTable;
        if (StringUtil.isEmpty(myLocalPathField.getText())) return myLocalPathField.getTextField();
        if (StringUtil.isEmpty(myDeployPathField.getText())) return myDeployPathField.getTextField();
        if (StringUtil.isEmpty(myWebPathField.getText())) return myWebPathField;
        return myLocalPathField.getTextField();
    }

    @Override
    public void dispose() {
    }

    public static void chooseRemotePath(final JTextField textField,
                                        boolean foldersOnly,
                                        final String title,
                                        final DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider,
                                        final Project project,
                                        final JPanel contentPane) {
        WebServerConfig server = serverStateProvider.compute();
        final String error = server.getFileTransferConfig().validateFast();
        if (error != null) {
            Messages.showErrorDialog(contentPane, WDBundle.message("server.invalid", serverStateProvider.getServerName(), error));
            return;
        }
        if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
            final WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(textField.getText());
            final ServerBrowserDialog d = new ServerBrowserDialog(project, server, title, foldersOnly, FileTransferConfig.Origin.Default,
                                                                  initialPath);
            d.show();
            serverStateProvider.updatePassword(server);
            if (d.isOK()) {
                final WebServerConfig.RemotePath path = d.getPath();
                if (path != null) textField.setText(path.path);
            }
        }
        else {
            final Ref<VirtualFile> mountedRoot = new Ref();
            ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
                public void run() {
                    mountedRoot.set(LocalFileSystem.getInstance().findFileByPath(server.getFileTransferConfig().getMountedFolder()));
                }
            }, WDBundle.message("resolving.mounted.root"), false, project);
            if (mountedRoot.isNull() || !mountedRoot.get().isValid()) {
                Messages.showErrorDialog(contentPane,
                                         WDBundle.message("mounted.folder.not.found",
                                                          FileUtil.toSystemDependentName(server.getFileTransferConfig().getMountedFolder()))
                );
                return;
            }
            final FileChooserDescriptor d = new FileChooserDescriptor(false, true, false, true, false, false) {
                @Override
                public boolean isFileSelectable(VirtualFile file) {
                    return VfsUtilCore.isAncestor(mountedRoot.get(), file, false);
                }
            };
            d.setTitle(title);
            final String relativePath = textField.getText();

            final VirtualFile file = FileChooser.chooseFile(d, textField, project,
                                                            VfsUtilCore.findRelativeFile(relativePath, mountedRoot.get()));
            if (file != null) {
                String newRelativePath = VfsUtilCore.getRelativePath(file, mountedRoot.get(), File.separatorChar);
                if (newRelativePath.length() == 0) newRelativePath = File.separator;
                textField.setText(newRelativePath);
            }
        }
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
        myContentPane.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myContentPane.add(panel1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      null, null, null, 0, false));
        myMessageLabel = new JLabel();
        myMessageLabel.setText("Label");
        panel1.add(myMessageLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                       null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        myFixLink = new HyperlinkLabel();
        panel1.add(myFixLink, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  null, null, null, 0, false));
        myUseAsDefaultButton = new JButton();
        myUseAsDefaultButton.setText("Use this server as default");
        myUseAsDefaultButton.setMnemonic('U');
        myUseAsDefaultButton.setDisplayedMnemonicIndex(0);
        myContentPane.add(myUseAsDefaultButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        myComplexViewPanel = new JPanel();
        myComplexViewPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myContentPane.add(myComplexViewPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                  GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                                  GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                  GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                  null, null, null, 0, false));
        myLegendLabel = new MultiLineLabel();
        myLegendLabel.setText("legend");
        myComplexViewPanel.add(myLegendLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                                  GridConstraints.FILL_HORIZONTAL,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  null, null, null, 0, false));
        myComplexViewPanel.add(myTablePanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                 GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                 null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Paths:");
        label1.setDisplayedMnemonic('P');
        label1.setDisplayedMnemonicIndex(0);
        myComplexViewPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                           new Dimension(478, 14), null, 0, false));
        mySimpleViewPanel = new JPanel();
        mySimpleViewPanel.setLayout(new GridLayoutManager(12, 3, new Insets(0, 0, 0, 0), 0, -1, false, false));
        myContentPane.add(mySimpleViewPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 null, null, null, 0, false));
        myLocalPathField = new TextFieldWithBrowseButton();
        mySimpleViewPanel.add(myLocalPathField, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                                                                    GridConstraints.FILL_HORIZONTAL,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    null, null, null, 0, false));
        myDeployPathLabel = new JLabel();
        myDeployPathLabel.setText("Deployment path on server:");
        myDeployPathLabel.setDisplayedMnemonic('E');
        myDeployPathLabel.setDisplayedMnemonicIndex(1);
        mySimpleViewPanel.add(myDeployPathLabel, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                     GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                                     null, null, null, 0, false));
        myWebPathLabel = new JLabel();
        myWebPathLabel.setText("Web path on server (open in browser):");
        myWebPathLabel.setDisplayedMnemonic('W');
        myWebPathLabel.setDisplayedMnemonicIndex(0);
        mySimpleViewPanel.add(myWebPathLabel, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                                  null, null, null, 0, false));
        myDeployPathField = new TextFieldWithBrowseButton.NoPathCompletion();
        mySimpleViewPanel.add(myDeployPathField, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                                                                     GridConstraints.FILL_HORIZONTAL,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     null, null, null, 0, false));
        myWebPathField = new JTextField();
        mySimpleViewPanel.add(myWebPathField, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                  GridConstraints.FILL_HORIZONTAL,
                                                                  GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0,
                                                                  false));
        myUrlLabel.setText("http://");
        mySimpleViewPanel.add(myUrlLabel, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              null, null, null, 1, false));
        final JLabel label2 = new JLabel();
        label2.setText("Project URL:");
        mySimpleViewPanel.add(label2, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                          null, 0, false));
        myLocalPathLabel = new JLabel();
        myLocalPathLabel.setText("Local path:");
        myLocalPathLabel.setDisplayedMnemonic('L');
        myLocalPathLabel.setDisplayedMnemonicIndex(0);
        mySimpleViewPanel.add(myLocalPathLabel, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                                    null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        mySimpleViewPanel.add(spacer2, new GridConstraints(9, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                           GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer3 = new Spacer();
        mySimpleViewPanel.add(spacer3, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                           null, new Dimension(-1, 5), null, 0, false));
        final Spacer spacer4 = new Spacer();
        mySimpleViewPanel.add(spacer4, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                           null, new Dimension(-1, 5), null, 0, false));
        final Spacer spacer5 = new Spacer();
        mySimpleViewPanel.add(spacer5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
                                                           null, new Dimension(-1, 5), null, 0, false));
        myAddAnotherMappingButton = new JButton();
        myAddAnotherMappingButton.setText("Add another mapping");
        myAddAnotherMappingButton.setMnemonic('D');
        myAddAnotherMappingButton.setDisplayedMnemonicIndex(1);
        mySimpleViewPanel.add(myAddAnotherMappingButton, new GridConstraints(10, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                             GridConstraints.FILL_NONE,
                                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                             GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer6 = new Spacer();
        myContentPane.add(spacer6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                       GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                       null, 0, false));
        myWebPathLabel.setLabelFor(myWebPathField);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myContentPane;
    }
}
