/*
 * Represents a remote V8 object known by its handle id, and builds its child variables either from
 * property descriptors that arrived with the object or by asking the VM for them. createVariables
 * turns descriptors into variables. Any descriptor whose value or accessor function the value
 * manager does not yet know is collected, fetched in a single GetObjects request, stored, and then
 * its slot is filled. getIndexedProperties asks for a slice of indexed elements and hands the
 * consumer either ranges, primitive values, or variables built through createVariables. Each
 * asynchronous step checks whether the value manager is obsolete before it stores results.
 */
package org.jetbrains.v8.value;

import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntArrayList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.ObsolescentFunction;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.ObjectPropertyImpl;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.VariablesHost;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.IndexedVariablesConsumer;
import org.jetbrains.debugger.values.PrimitiveValue;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueManager;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.V8Vm;
import org.jetbrains.v8.protocol.GetIndexedProperties;
import org.jetbrains.v8.protocol.GetIndexedPropertiesResult;
import org.jetbrains.v8.protocol.GetObjects;
import org.jetbrains.v8.protocol.GetObjectsResult;
import org.jetbrains.v8.protocol.GetPropertiesResult;
import org.jetbrains.v8.protocol.ObjectDescriptor;
import org.jetbrains.v8.protocol.PropertyDescriptor;
import org.jetbrains.v8.protocol.Requests;

public class ObjectReference extends V8Object {
  protected final int id;

  private final String className;
  private final String description;

  /**
   * Descriptors that came with the object. Only the first load uses them, and it then clears the
   * field so later loads query the VM. Null when there are none, because nullize turns an empty
   * list into null.
   */
  volatile List<PropertyDescriptor> preloadedPropertyDescriptors;

  public ObjectReference(@NotNull ValueType type, @NotNull ObjectDescriptor descriptor, @NotNull final V8ValueManager valueManager) {
    super(type, null, valueManager);

    id = descriptor.id();
    className = descriptor.className();
    // Falls back to the class name when the descriptor carries no description.
    description = ObjectUtils.chooseNotNull(descriptor.description(), className);
    preloadedPropertyDescriptors = ContainerUtil.nullize(descriptor.properties());
  }

  @Override
  protected void initChildrenManager(@NotNull final V8ValueManager valueManager) {
    childrenManager = new VariablesHost<V8ValueManager>(valueManager) {
      @NotNull
      @Override
      protected Promise<List<Variable>> load() {
        // Reads the volatile field once into a local, so the null check and the use see the same
        // list.
        final List<PropertyDescriptor> list = preloadedPropertyDescriptors;
        if (list != null) {
          preloadedPropertyDescriptors = null;
          //noinspection unchecked
          return createVariables(list, true);
        }
        else if (valueManager.isObsolete()) {
          //noinspection unchecked
          return ValueManager.reject();
        }
        else {
          // The boolean argument is true for every reference except an ArrayReference.
          return valueManager.getVm().getCommandProcessor().send(Requests.getProperties(id, !(ObjectReference.this instanceof ArrayReference)))
            .then(new AsyncFunction<GetPropertiesResult, List<Variable>>() {
              @NotNull
              @Override
              public Promise<List<Variable>> fun(final GetPropertiesResult result) {
                if (valueManager.isObsolete()) {
                  //noinspection unchecked
                  return ValueManager.reject();
                }

                // Storing the returned objects first lets createVariables resolve them locally, so
                // fewer ids are left for a GetObjects round trip.
                valueManager.store(result.objects());
                return createVariables(result.properties(), true);
              }
            });
        }
      }
    };
  }

  @Override
  public int getRef() {
    return id;
  }

  @Override
  @Nullable
  public String getClassName() {
    return className;
  }

  @Override
  @Nullable
  public String getValueString() {
    return description;
  }

  /**
   * Builds one variable per descriptor at the same index. Accessor properties become
   * ObjectPropertyImpl and the rest become VariableImpl through createValue. Ids the value manager
   * cannot resolve are queued in unresolvedObjects and their slots stay null until the GetObjects
   * response fills them. updateCacheStamp decides whether the children cache stamp is refreshed;
   * getIndexedProperties passes false.
   */
  @SuppressWarnings("Duplicates")
  protected final Promise<List<Variable>> createVariables(@NotNull List<PropertyDescriptor> propertyDescriptors, final boolean updateCacheStamp) {
    final Variable[] variables = new Variable[propertyDescriptors.size()];

    TIntArrayList unresolvedObjects = null;
    for (int i = 0; i < propertyDescriptors.size(); i++) {
      PropertyDescriptor propertyDescriptor = propertyDescriptors.get(i);
      // A getter or setter id of -1 means that accessor is absent.
      if (propertyDescriptor.getter() != -1 || propertyDescriptor.setter() != -1) {
        FunctionValue getter;
        if (propertyDescriptor.getter() == -1) {
          getter = null;
        }
        else {
          getter = (FunctionValue)childrenManager.valueManager.getValue(propertyDescriptor.getter());
          if (getter == null) {
            if (unresolvedObjects == null) {
              unresolvedObjects = new TIntArrayList();
            }

            unresolvedObjects.add(propertyDescriptor.getter());
            // The setter is queued here as well because the continue skips the setter lookup
            // below. For example, with an unknown getter 7 and setter 9, both 7 and 9 are
            // requested.
            if (propertyDescriptor.setter() != -1) {
              unresolvedObjects.add(propertyDescriptor.setter());
            }
            continue;
          }
        }

        FunctionValue setter;
        if (propertyDescriptor.setter() == -1) {
          setter = null;
        }
        else {
          setter = (FunctionValue)childrenManager.valueManager.getValue(propertyDescriptor.setter());
          if (setter == null) {
            if (unresolvedObjects == null) {
              unresolvedObjects = new TIntArrayList();
            }

            unresolvedObjects.add(propertyDescriptor.setter());
            continue;
          }
        }

        variables[i] = new ObjectPropertyImpl(propertyDescriptor.name(), null, getter, setter, this, true);
        continue;
      }

      Value value = childrenManager.valueManager.createValue(propertyDescriptor);
      if (value == null) {
        if (unresolvedObjects == null) {
          unresolvedObjects = new TIntArrayList();
        }

        int objectId = propertyDescriptor.objectId();
        // createValue returned null, so the descriptor must point at an object by a non-negative
        // id.
        assert objectId >= 0;
        unresolvedObjects.add(objectId);
      }
      else {
        variables[i] = new VariableImpl(propertyDescriptor.name(), value, this);
      }
    }

    if (unresolvedObjects == null) {
      if (updateCacheStamp) {
        childrenManager.updateCacheStamp();
      }
      return Promise.resolve(Arrays.asList(variables));
    }
    else {
      // A stale value manager gets a rejection instead of a new request.
      if (childrenManager.valueManager.isObsolete()) {
        //noinspection unchecked
        return ValueManager.reject();
      }

      // A separate promise lets the rejected branch still complete with placeholder variables
      // instead of passing the error on.
      final AsyncPromise<List<Variable>> promise = new AsyncPromise<List<Variable>>();
      childrenManager.valueManager.getVm().getCommandProcessor().send(new GetObjects(unresolvedObjects))
        .then(new ObsolescentFunction<GetObjectsResult, List<Variable>>() {
          @Override
          public boolean isObsolete() {
            return childrenManager.valueManager.isObsolete();
          }

          @Override
          public List<Variable> fun(GetObjectsResult result) {
            childrenManager.valueManager.store(result.objects());
            int length = variables.length;
            // Only the null slots need work; variables resolved in the first pass are kept as they
            // are.
            for (int i = 0; i < length; i++) {
              if (variables[i] == null) {
                PropertyDescriptor propertyDescriptor = propertyDescriptors.get(i);
                if (propertyDescriptor.getter() != -1 || propertyDescriptor.setter() != -1) {
                  Value aGetter = childrenManager.valueManager.getValue(propertyDescriptor.getter());
                  // After the store, every accessor id must resolve to a function. Anything else
                  // is an inconsistent response and fails the chain.
                  if (propertyDescriptor.getter() != -1 && !(aGetter instanceof FunctionValue)) {
                    throw new IllegalStateException();
                  }

                  FunctionValue getter = propertyDescriptor.getter() == -1 ? null : (FunctionValue)aGetter;
                  Value aSetter = childrenManager.valueManager.getValue(propertyDescriptor.setter());
                  if (propertyDescriptor.setter() != -1 && !(aSetter instanceof FunctionValue)) {
                    throw new IllegalStateException();
                  }

                  FunctionValue setter = propertyDescriptor.setter() == -1 ? null : (FunctionValue)aSetter;
                  variables[i] = new ObjectPropertyImpl(propertyDescriptor.name(), null, getter, setter, ObjectReference.this, true);
                }
                else {
                  Value value = childrenManager.valueManager.createValue(propertyDescriptor);
                  // If the descriptor still cannot be resolved, a string placeholder is shown
                  // instead of leaving a null in the list.
                  if (value == null) {
                    value =
                      new PrimitiveValue(ValueType.STRING, "Internal error, please create issue at https://youtrack.jetbrains.com/dashboard#newissue=yes");
                  }
                  variables[i] = new VariableImpl(propertyDescriptor.name(), value, ObjectReference.this);
                }
              }
            }

            if (updateCacheStamp) {
              childrenManager.updateCacheStamp();
            }
            return Arrays.asList(variables);
          }
        })
        .done(new Consumer<List<Variable>>() {
          @Override
          public void consume(List<Variable> variables) {
            promise.setResult(variables);
          }
        })
        .rejected(new Consumer<Throwable>() {
          @Override
          public void consume(Throwable error) {
            // On failure every unfilled slot gets a placeholder string, so the caller still
            // receives a complete list. Only if filling the slots throws is the promise rejected.
            try {
              int length = variables.length;
              for (int i = 0; i < length; i++) {
                if (variables[i] == null) {
                  variables[i] = new VariableImpl(propertyDescriptors.get(i).name(), new PrimitiveValue(ValueType.STRING, "internal error: cannot get object"));
                }
              }
            }
            catch (Throwable e) {
              promise.setError(e);
              return;
            }

            promise.setResult(Arrays.asList(variables));
          }
        });
      return promise;
    }
  }

  @NotNull
  public Promise<Void> getIndexedProperties(int from, int to, int bucketThreshold, @NotNull final IndexedVariablesConsumer consumer, @Nullable final ValueType componentType) {
    GetIndexedProperties request = new GetIndexedProperties(id, bucketThreshold, from, to);
    if (componentType != null) {
      request.componentType(componentType.ordinal());
    }
    return childrenManager.valueManager.getVm().getCommandProcessor().send(request).then(new AsyncFunction<GetIndexedPropertiesResult, Void>() {
      @NotNull
      @Override
      public Promise<Void> fun(GetIndexedPropertiesResult result) {
        if (childrenManager.valueManager.isObsolete()) {
          // Results for a stale value manager are rejected rather than stored.
          return Promise.REJECTED;
        }

        childrenManager.valueManager.store(result.objects());
        // The objects are still stored, but nothing is delivered to a consumer that is no longer
        // interested.
        if (consumer.isObsolete()) {
          return Promise.DONE;
        }

        // Ranges come back when the VM groups the elements instead of listing them; they are
        // passed on as they are.
        if (result.ranges() != null) {
          consumer.consumeRanges(result.ranges());
          return Promise.DONE;
        }

        if (result.values() != null) {
          // Plain values are expected only when a component type was requested. Each value is
          // named by its absolute index: with from 10 and three values the names are 10, 11 and
          // 12.
          assert componentType != null;
          List<String> values = result.values();
          Variable[] variables = new Variable[values.size()];
          for (int i = 0, n = values.size(), index = from; i < n; ) {
            variables[i] = new VariableImpl(Integer.toString(index), new PrimitiveValue(componentType, values.get(i)), ObjectReference.this);
            i++;
            index++;
          }
          consumer.consumeVariables(Arrays.asList(variables));
          return Promise.DONE;
        }

        List<PropertyDescriptor> properties = result.properties();
        // A null or empty property list still reaches the consumer as an empty list.
        if (ContainerUtil.isEmpty(properties)) {
          consumer.consumeVariables(Collections.<Variable>emptyList());
          return Promise.DONE;
        }
        else {
          // Passes false so that loading a slice does not refresh the children cache stamp. The
          // consumer is checked again because createVariables may have waited on a GetObjects
          // request.
          return createVariables(properties, false).then(new Function<List<Variable>, Void>() {
            @Override
            public Void fun(List<Variable> variables) {
              if (!consumer.isObsolete()) {
                consumer.consumeVariables(variables);
              }
              return null;
            }
          });
        }
      }
    });
  }
}
