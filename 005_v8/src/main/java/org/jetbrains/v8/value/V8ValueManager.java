package org.jetbrains.v8.value;

import com.intellij.util.Function;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntArrayList;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueManager;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.V8Vm;
import org.jetbrains.v8.protocol.GetObjects;
import org.jetbrains.v8.protocol.GetObjectsResult;
import org.jetbrains.v8.protocol.ObjectDescriptor;
import org.jetbrains.v8.protocol.PropertyDescriptor;

/**
 * The values of one suspension, by handle id. Objects come from object descriptors (debugger support) or from
 * value mirrors (refs). All of them become obsolete when the VM resumes.
 */
public class V8ValueManager extends ValueManager {
  private final V8Vm vm;
  /**
   * A concurrent map, so storing and lookups may run on different threads.
   */
  private final ConcurrentIntObjectMap<Value> idToValue = ContainerUtil.createConcurrentIntObjectMap();

  public V8ValueManager(@NotNull V8Vm vm) {
    this.vm = vm;
  }

  @NotNull
  public V8Vm getVm() {
    return vm;
  }

  /**
   * A stored descriptor replaces a value made from a mirror, because only descriptor-made objects can load properties.
   */
  public void store(@Nullable List<ObjectDescriptor> objects) {
    if (objects == null) {
      return;
    }
    for (ObjectDescriptor descriptor : objects) {
      // An ObjectReference already stored is kept, so the first descriptor for an id wins. A
      // mirror-made value is replaced.
      if (!(idToValue.get(descriptor.id()) instanceof ObjectReference)) {
        idToValue.put(descriptor.id(), createObject(descriptor));
      }
    }
  }

  @NotNull
  private ObjectReference createObject(@NotNull ObjectDescriptor descriptor) {
    // valueOf throws for a null type or a name that is not a ValueType constant.
    ValueType type = ValueType.valueOf(descriptor.type());
    if (type == ValueType.FUNCTION) {
      return new FunctionReference(descriptor, this);
    }
    return type == ValueType.ARRAY ? new ArrayReference(descriptor, this) : new ObjectReference(type, descriptor, this);
  }

  public void addHandleFromRefs(@NotNull SomeHandle handle) {
    ValueHandle valueHandle = handle.asValueHandle();
    // A handle that is not a value mirror gives null and is skipped.
    if (valueHandle != null) {
      createValue(valueHandle);
    }
  }

  /**
   * Gives the stored value for the mirror's handle, or makes and stores one from the mirror.
   */
  @NotNull
  public Value createValue(@NotNull ValueHandle handle) {
    // The stored value wins, so a descriptor-made ObjectReference is never displaced by a
    // mirror-made one.
    Value value = idToValue.get(handle.handle());
    if (value != null) {
      return value;
    }

    String type = handle.type();
    if ("function".equals(type)) {
      value = new V8Function(handle, this);
    }
    else if ("number".equals(type) || "string".equals(type) || "boolean".equals(type) || "null".equals(type) || "undefined".equals(type)) {
      // value comes before text. With neither, the type name itself becomes the text, e.g.
      // "undefined".
      String text = handle.value() == null ? handle.text() : handle.value();
      // The upper-cased JSON type names the constant, e.g. "number" gives NUMBER.
      value = new V8PrimitiveValue(handle.handle(), ValueType.valueOf(type.toUpperCase()), text == null ? type : text);
    }
    else {
      // Any other type becomes an object. Only the class name "Array" makes an array.
      value = new V8Object("Array".equals(handle.className()) ? ValueType.ARRAY : ValueType.OBJECT, handle, this);
    }

    // Negative handles are not stored, so each such mirror makes a new value.
    if (handle.handle() >= 0) {
      idToValue.put(handle.handle(), value);
    }
    return value;
  }

  @Nullable
  public Value getValue(int id) {
    return idToValue.get(id);
  }

  /**
   * A primitive property gives its value at once; an object property gives the stored object, or null when it is
   * not stored yet (the caller fetches it with GetObjects).
   */
  @Nullable
  public Value createValue(@NotNull PropertyDescriptor descriptor) {
    // A stored object comes back as is. One not stored yet gives null with no request sent.
    if (descriptor.objectId() != -1) {
      return getValue(descriptor.objectId());
    }

    ValueType type = ValueType.valueOf(descriptor.valueType());
    String text = descriptor.value();
    // Without text, the lowercase constant name is used, e.g. UNDEFINED gives "undefined".
    return new V8PrimitiveValue(-1, type, text == null ? type.name().toLowerCase() : text);
  }

  /**
   * The properties of the object with the given id (a scope object, or an object made from a mirror), read through
   * its descriptor-made ObjectReference.
   */
  @NotNull
  Promise<List<Variable>> loadProperties(int id) {
    // After a resume, ids no longer refer to this suspension's objects, so nothing is asked.
    if (isObsolete()) {
      return reject();
    }
    // This always loads through the descriptor-made object, even for a V8Object made from a
    // mirror.
    return getObject(id).then(new AsyncFunction<ObjectReference, List<Variable>>() {
      @NotNull
      @Override
      public Promise<List<Variable>> fun(ObjectReference object) {
        return object.getVariablesHost().get();
      }
    });
  }

  /**
   * The object with the given id as a descriptor-made ObjectReference, fetched with GetObjects when not stored.
   */
  @NotNull
  private Promise<ObjectReference> getObject(final int id) {
    Value value = getValue(id);
    if (value instanceof ObjectReference) {
      return Promise.resolve((ObjectReference)value);
    }
    TIntArrayList ids = new TIntArrayList();
    ids.add(id);
    return vm.getCommandProcessor().send(new GetObjects(ids)).then(new Function<GetObjectsResult, ObjectReference>() {
      @Override
      public ObjectReference fun(GetObjectsResult result) {
        // The result is stored before the lookup, so later calls find it without a request.
        store(result.objects());
        Value value = getValue(id);
        // The response may omit the id, or hold a type that fails to map. This throws rather than
        // returning null.
        if (!(value instanceof ObjectReference)) {
          throw new RuntimeException("Object " + id + " did not arrive");
        }
        return (ObjectReference)value;
      }
    });
  }
}
