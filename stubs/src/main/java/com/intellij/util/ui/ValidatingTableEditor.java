// Stand-in for the host IDE's ValidatingTableEditor: an editable table of item copies with Add/Remove and a validation message below.
package com.intellij.util.ui;

import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.JTableHeader;
import java.awt.*;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ValidatingTableEditor<Item> {
  /** A repair offered beside a validation message. */
  public interface Fix extends Runnable {
  }

  /** A column that needs rows of at least this height. */
  public interface RowHeightProvider {
    int getRowHeight();
  }

  private final TableView<Item> myTable = new TableView<>();
  private final JLabel myMessageLabel = new JLabel();
  private final JButton myFixButton = new JButton("Fix");
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  private Fix myFix;

  public ValidatingTableEditor() {
    AnActionButtonRunnable add = button -> {
      myTable.stopEditing();
      myTable.getListTableModel().addRow(createItem());
      int row = myTable.getRowCount() - 1;
      myTable.getSelectionModel().setSelectionInterval(row, row);
      myTable.editCellAt(row, 0);
      updateMessage(-1, null);
    };
    AnActionButtonRunnable remove = button -> {
      myTable.stopEditing();
      int row = myTable.getSelectedRow();
      if (row >= 0) myTable.getListTableModel().removeRow(row);
      updateMessage(-1, null);
    };
    myContentPane.add(ToolbarDecorator.createDecorator(myTable).setAddAction(add).setRemoveAction(remove).createPanel(), BorderLayout.CENTER);
    JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    messagePanel.add(myMessageLabel);
    messagePanel.add(myFixButton);
    myFixButton.setVisible(false);
    myFixButton.addActionListener(e -> {
      if (myFix != null) myFix.run();
      updateMessage(-1, null);
    });
    myContentPane.add(messagePanel, BorderLayout.SOUTH);
    myTable.getModel().addTableModelListener(e -> updateMessage(-1, null));
  }

  protected abstract Item cloneOf(Item item);

  protected abstract Item createItem();

  /** The message and optional fix for the items, or null when they are fine; warnings get one entry per item. */
  @Nullable
  protected abstract Pair<String, Fix> validate(List<Item> items, List<String> warnings);

  public JComponent getContentPane() {
    return myContentPane;
  }

  /** Shows copies of the items in the given columns. */
  public void setModel(ColumnInfo[] columns, List<Item> items) {
    List<Item> copies = new ArrayList<>();
    for (Item item : items) copies.add(cloneOf(item));
    myTable.setModelAndUpdateColumns(new ListTableModel<>(columns, copies, -1));
    myTable.getModel().addTableModelListener(e -> updateMessage(-1, null));
    for (ColumnInfo column : columns) {
      if (column instanceof RowHeightProvider) {
        myTable.setRowHeight(Math.max(myTable.getRowHeight(), ((RowHeightProvider)column).getRowHeight()));
      }
    }
    updateMessage(-1, null);
  }

  public void setTableHeader(@Nullable JTableHeader header) {
    myTable.setTableHeader(header);
  }

  public List<Item> getItems() {
    return myTable.getListTableModel().getItems();
  }

  public JComponent getPreferredFocusedComponent() {
    return myTable;
  }

  /** Validates the items again and shows the result; index is the edited row, or -1. */
  public void updateMessage(int index, @Nullable Object value) {
    List<Item> items = getItems();
    List<String> warnings = new ArrayList<>(Collections.nCopies(items.size(), (String)null));
    Pair<String, Fix> result = validate(items, warnings);
    myMessageLabel.setText(result == null ? "" : result.first);
    myFix = result == null ? null : result.second;
    myFixButton.setVisible(myFix != null);
  }
}
