// Stand-in for the host IDE's DirDiffTableModel: the rows of a folder comparison, one per differing (or shown) item,
// built off the event thread; copies and deletes a row's items through their own background operations.
package com.intellij.openapi.diff.impl.dir;

import com.intellij.ide.diff.BackgroundOperatingDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffModel;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows are built by walking both trees on a pooled thread, pairing children by name and descending
 * only where both sides are folders, and the new list replaces the old on the event thread. Each
 * row is a plain record holding a state string. Copy and delete go through the element's own
 * background operation; when it ends, only that one row is replaced or removed.
 */
public class DirDiffTableModel extends AbstractTableModel implements DirDiffModel {
  private static final String[] COLUMNS = {"Name", "Source", "State", "Target"};
  private final DiffElement mySource;
  private final DiffElement myTarget;
  private final DirDiffSettings mySettings;
  private volatile List<Row> myRows = new ArrayList<>();
  private volatile boolean myUpdating;

  public DirDiffTableModel(@NotNull DiffElement source, @NotNull DiffElement target, @NotNull DirDiffSettings settings) {
    mySource = source;
    myTarget = target;
    mySettings = settings;
  }

  @NotNull
  @Override
  public DirDiffSettings getSettings() {
    return mySettings;
  }

  public boolean isUpdating() {
    return myUpdating;
  }

  /** Compares the two trees again in the background, then shows the new rows. */
  @Override
  public void reloadModel(boolean userForced) {
    myUpdating = true;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<Row> rows = new ArrayList<>();
      try {
        compare(mySource, myTarget, "", rows);
      }
      catch (IOException e) {
        rows.add(new Row("", null, null, null, null, "Error: " + e.getMessage()));
      }
      SwingUtilities.invokeLater(() -> {
        myRows = rows;
        myUpdating = false;
        fireTableDataChanged();
      });
    });
  }

  private void compare(DiffElement source, DiffElement target, String prefix, List<Row> rows) throws IOException {
    Map<String, DiffElement[]> pairs = new TreeMap<>();
    for (DiffElement child : source.getChildren()) pairs.computeIfAbsent(child.getName(), k -> new DiffElement[2])[0] = child;
    for (DiffElement child : target.getChildren()) pairs.computeIfAbsent(child.getName(), k -> new DiffElement[2])[1] = child;
    for (Map.Entry<String, DiffElement[]> entry : pairs.entrySet()) {
      DiffElement s = entry.getValue()[0];
      DiffElement t = entry.getValue()[1];
      String path = prefix + entry.getKey();
      if (s != null && t != null && s.isContainer() && t.isContainer()) {
        compare(s, t, path + "/", rows);
        continue;
      }
      String state;
      boolean shown;
      if (t == null) {
        state = "Only in source";
        shown = mySettings.showNewOnSource;
      }
      else if (s == null) {
        state = "Only in target";
        shown = mySettings.showNewOnTarget;
      }
      else if (isEqual(s, t)) {
        state = "Equal";
        shown = mySettings.showEqual;
      }
      else {
        state = "Different";
        shown = mySettings.showDifferent;
      }
      if (s != null && !s.isOperationsEnabled() || t != null && !t.isOperationsEnabled()) state += " (excluded)";
      if (shown) rows.add(new Row(path, s, t, source, target, state));
    }
  }

  private boolean isEqual(DiffElement s, DiffElement t) throws IOException {
    if (s.isContainer() != t.isContainer()) return false;
    return switch (mySettings.compareMode) {
      case CONTENT -> Arrays.equals(s.getContent(), t.getContent());
      case TIMESTAMP -> s.getSize() == t.getSize() && Math.abs(s.getTimeStamp() - t.getTimeStamp()) <= mySettings.compareTimestampAccuracy;
    };
  }

  private static String describe(@Nullable DiffElement element) {
    if (element == null) return "";
    if (element.isContainer()) return "folder";
    return element.getSize() + " bytes, " + new Date(element.getTimeStamp());
  }

  /** The shown rows. */
  @NotNull
  public List<Row> getRows() {
    return myRows;
  }

  /**
   * Copies the row's item to the other side (to the target if {@code toTarget}), or deletes the item on one side, through
   * the item's background operation; when it finishes, the row shows the new state.
   */
  public void perform(@NotNull Row row, boolean toTarget, boolean delete) {
    DiffElement element = toTarget ? row.source() : row.target();
    if (!(element instanceof BackgroundOperatingDiffElement) || !element.isOperationsEnabled()) return;
    Ref<String> error = new Ref<>();
    Ref<DiffElement> copy = new Ref<>();
    Runnable onFinish = () -> {
      DiffElement s = delete && toTarget ? null : !delete && !toTarget ? copy.get() : row.source();
      DiffElement t = delete && !toTarget ? null : !delete && toTarget ? copy.get() : row.target();
      String state = error.get() != null ? "Error: " + error.get() : s == null ? "Only in target" : t == null ? "Only in source" : "Equal";
      List<Row> rows = new ArrayList<>(myRows);
      int index = rows.indexOf(row);
      if (index < 0) return;
      if (s == null && t == null || state.equals("Equal") && !mySettings.showEqual) {
        rows.remove(index);
      }
      else {
        rows.set(index, new Row(row.path(), s, t, row.sourceParent(), row.targetParent(), state));
      }
      myRows = rows;
      fireTableDataChanged();
    };
    if (delete) {
      ((BackgroundOperatingDiffElement)element).delete(error, onFinish);
    }
    else {
      ((BackgroundOperatingDiffElement)element).copyTo(toTarget ? row.targetParent() : row.sourceParent(), error, copy, onFinish,
                                                       toTarget ? row.target() : row.source(), row.path());
    }
  }

  /** One compared item: its path, the two sides (null where missing), the folders holding them and the state. */
  public record Row(String path, DiffElement source, DiffElement target, DiffElement sourceParent, DiffElement targetParent,
                    String state) {
  }

  @Override
  public int getRowCount() {
    return myRows.size();
  }

  @Override
  public int getColumnCount() {
    return COLUMNS.length;
  }

  @Override
  public String getColumnName(int column) {
    return COLUMNS[column];
  }

  @Override
  public Object getValueAt(int row, int column) {
    Row r = myRows.get(row);
    return switch (column) {
      case 0 -> r.path();
      case 1 -> describe(r.source());
      case 2 -> r.state();
      default -> describe(r.target());
    };
  }
}
