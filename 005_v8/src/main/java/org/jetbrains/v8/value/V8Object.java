/*
 * Represents an object known only from a value mirror. Its type is fixed at construction, its
 * class name and text are read from the mirror handle, and its properties are loaded lazily by a
 * VariablesHost that asks the value manager for the properties of the handle id. Without a handle,
 * the ref is -1 and the class name and text are null.
 */
package org.jetbrains.v8.value;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.ValueModifier;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariablesHost;
import org.jetbrains.debugger.values.ObjectValue;
import org.jetbrains.debugger.values.ValueType;

/**
 * A remote object. Made from a value mirror (handle), its properties are read through the object's descriptor,
 * fetched by its handle id.
 */
public class V8Object implements ObjectValue, ValueModifier {
  private final ValueType type;
  @Nullable
  private final ValueHandle handle;

  protected VariablesHost<V8ValueManager> childrenManager;

  public V8Object(@NotNull ValueType type, @Nullable ValueHandle handle, @NotNull V8ValueManager valueManager) {
    this.type = type;
    this.handle = handle;

    initChildrenManager(valueManager);
  }

  /**
   * This is called from the constructor; because it is protected, a subclass override runs before
   * that subclass's own fields are initialized.
   */
  protected void initChildrenManager(@NotNull final V8ValueManager valueManager) {
    childrenManager = new VariablesHost<V8ValueManager>(valueManager) {
      @NotNull
      @Override
      protected Promise<List<Variable>> load() {
        // getRef is read when the load happens; with a null handle it passes -1 to loadProperties.
        return valueManager.loadProperties(getRef());
      }
    };
  }

  @NotNull
  @Override
  public ValueType getType() {
    return type;
  }

  public int getRef() {
    return handle == null ? -1 : handle.handle();
  }

  @Nullable
  @Override
  public String getClassName() {
    return handle == null ? null : handle.className();
  }

  @Nullable
  @Override
  public String getValueString() {
    return handle == null ? null : handle.text();
  }

  @NotNull
  @Override
  public VariablesHost<V8ValueManager> getVariablesHost() {
    return childrenManager;
  }
}
