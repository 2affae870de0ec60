// Stand-in for the host IDE's NamedItemsListEditor: edits working copies of a list of named items with add/remove/copy, applied as a whole.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.util.Cloner;
import com.intellij.openapi.util.Factory;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.DocumentAdapter;
import gnu.trove.Equality;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import java.awt.*;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class NamedItemsListEditor<T> extends MasterDetailsComponent {
  private final Namer<T> myNamer;
  private final Factory<T> myFactory;
  private final Cloner<T> myCloner;
  private final Equality<T> myComparer;
  private List<T> myItems;
  /** Working copy -> the item it was copied from (null for a new item). */
  private final Map<T, T> myOriginals = new IdentityHashMap<>();
  private final Map<T, UnnamedConfigurable> myConfigurables = new IdentityHashMap<>();

  protected NamedItemsListEditor(Namer<T> namer, @Nullable Factory<T> factory, Cloner<T> cloner, Equality<T> comparer, List<T> items) {
    myNamer = namer;
    myFactory = factory;
    myCloner = cloner;
    myComparer = comparer;
    myItems = new ArrayList<>(items);
  }

  protected abstract UnnamedConfigurable createConfigurable(T item);

  protected abstract String subjDisplayName();

  @Nullable
  protected T createItem() {
    return myFactory == null ? null : myFactory.create();
  }

  /** The items as last reset from or applied. */
  public List<T> getItems() {
    return myItems;
  }

  /** The working copies, in list order. */
  @SuppressWarnings("unchecked")
  protected List<T> getCurrentItems() {
    List<T> result = new ArrayList<>();
    for (int i = 0; i < myRoot.getChildCount(); i++) {
      result.add((T)((MyNode)myRoot.getChildAt(i)).getConfigurable().getEditableObject());
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public Object getSelectedItem() {
    return (T)getSelectedObject();
  }

  public void selectItem(T item) {
    selectNodeInTree(item);
  }

  protected UnnamedConfigurable getItemConfigurable(T item) {
    return myConfigurables.get(item);
  }

  protected void onItemCreated(T item) {
    addNewItem(item);
  }

  private void addNewItem(T item) {
    myOriginals.put(item, null);
    addItemNode(item);
    selectNodeInTree(item);
  }

  protected void onItemDeleted(Object item) {
    myOriginals.remove(item);
    myConfigurables.remove(item);
  }

  /** The item's form is built at once, so it is complete before its node can be selected. */
  private void addItemNode(T item) {
    UnnamedConfigurable configurable = createConfigurable(item);
    myConfigurables.put(item, configurable);
    ItemConfigurable itemConfigurable = new ItemConfigurable(item, configurable);
    itemConfigurable.createComponent();
    addNode(new MyNode(itemConfigurable), myRoot);
  }

  @Override
  /** Builds fresh copies of the items; the selected item stays selected. */
  public void reset() {
    Object selected = getSelectedObject();
    super.reset();
    myOriginals.clear();
    myConfigurables.clear();
    for (T item : myItems) {
      T copy = myCloner.cloneOf(item);
      myOriginals.put(copy, item);
      addItemNode(copy);
    }
    if (selected != null) selectNodeInTree(selected);
  }

  @Override
  public boolean isModified() {
    List<T> current = getCurrentItems();
    if (current.size() != myItems.size()) return true;
    for (T copy : current) {
      T original = myOriginals.get(copy);
      if (original == null || !myComparer.equals(original, copy)) return true;
    }
    return super.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    super.apply();
    myItems = getCurrentItems();
    for (T item : myItems) myOriginals.put(item, item);
  }

  @Override
  protected ArrayList<AnAction> createActions(boolean fromPopup) {
    ArrayList<AnAction> result = new ArrayList<>();
    result.add(new AnAction("Add " + subjDisplayName(), null, null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        T item = createItem();
        if (item != null) onItemCreated(item);
      }
    });
    result.add(new AnAction("Remove", null, null) {
      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(getSelectedObject() != null);
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Object item = getSelectedObject();
        if (item == null) return;
        removeNode(findNodeByObject(myRoot, item));
        onItemDeleted(item);
      }
    });
    result.add(new AnAction("Copy", null, null) {
      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(getSelectedObject() != null);
      }

      @SuppressWarnings("unchecked")
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // As with adding, no name is asked for here, so the copy keeps the name the cloner gave
        // it; the IDE's editor first asks for the copy's name.
        Object item = getSelectedObject();
        // A copy carries the data the cloner gave it; it is not announced as a new item.
        if (item != null) addNewItem(myCloner.copyOf((T)item));
      }
    });
    return result;
  }

  /** One item in the list: its name field above the item's own form. */
  private class ItemConfigurable extends NamedConfigurable<T> {
    private final T myItem;
    private final UnnamedConfigurable myConfigurable;
    private JComponent myComponent;

    ItemConfigurable(T item, UnnamedConfigurable configurable) {
      myItem = item;
      myConfigurable = configurable;
    }

    @Override
    public T getEditableObject() {
      return myItem;
    }

    @Override
    public String getDisplayName() {
      return myNamer.getName(myItem);
    }

    @Nullable
    @Override
    public Icon getIcon(boolean expanded) {
      return myConfigurable instanceof Iconable ? ((Iconable)myConfigurable).getIcon(0) : null;
    }

    @Override
    public JComponent createComponent() {
      if (myComponent == null) {
        JPanel panel = new JPanel(new BorderLayout());
        JTextField nameField = new JTextField(myNamer.getName(myItem));
        nameField.setEditable(myNamer.canRename(myItem));
        nameField.getDocument().addDocumentListener(new DocumentAdapter() {
          @Override
          protected void textChanged(DocumentEvent e) {
            myNamer.setName(myItem, nameField.getText());
            TREE_UPDATER.run();
          }
        });
        JPanel namePanel = new JPanel(new BorderLayout(5, 0));
        JLabel nameLabel = new JLabel("Name:");
        nameLabel.setLabelFor(nameField);
        namePanel.add(nameLabel, BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        panel.add(namePanel, BorderLayout.NORTH);
        JComponent form = myConfigurable.createComponent();
        if (form != null) panel.add(form, BorderLayout.CENTER);
        myComponent = panel;
      }
      return myComponent;
    }

    @Override
    public boolean isModified() {
      return myConfigurable.isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
      myConfigurable.apply();
    }

    @Override
    public void reset() {
      myConfigurable.reset();
    }

    @Override
    public void disposeUIResources() {
      myConfigurable.disposeUIResources();
      myComponent = null;
    }
  }
}
