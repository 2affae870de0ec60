/*
 * Keeps a concurrent registry of V8 scripts, keyed by the integer id the debuggee assigns. The
 * registry is filled from handles handed to addScript, or from scripts requests sent through the
 * VM's command processor. Lookups by id, URL or function check the map first. getOrLoadScript and
 * resolveScripts query the remote side only for ids that are not yet known, and they register
 * every returned handle together with the refs of the last successful response. Additions and
 * removals are reported to the VM's debug listener, while reset empties the map without notifying
 * it.
 */
package org.jetbrains.v8;

import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.Enumeration;
import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.ChangeLiveBody;
import org.chromium.sdk.internal.v8native.protocol.input.ScriptHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.output.ChangeLiveMessage;
import org.chromium.sdk.internal.v8native.protocol.output.ScriptsMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.ScriptManagerBase;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.v8.liveEditProtocol.LiveEditResult;
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult;
import org.jetbrains.v8.protocol.V8ProtocolUtil;
import org.jetbrains.v8.value.FunctionReference;
import org.jetbrains.v8.value.V8Function;

public class V8ScriptManager extends ScriptManagerBase<V8Script> {
  /**
   * Shared across threads; in addScript, putIfAbsent decides which of two concurrently created
   * V8Script objects for the same id is kept.
   */
  private final ConcurrentIntObjectMap<V8Script> idToScript = ContainerUtil.createConcurrentIntObjectMap();

  private final V8ContextFilter contextFilter;
  private final V8Vm vm;

  V8ScriptManager(V8ContextFilter contextFilter, @NotNull V8Vm vm) {
    this.contextFilter = contextFilter;
    this.vm = vm;
  }

  @Override
  @NotNull
  protected Promise<String> loadScriptSource(@NotNull V8Script script) {
    // Asks for the one script with this id, with its source included; a match is expected at index
    // 0 of the reply.
    Promise<List<ScriptHandle>> promise = vm.getCommandProcessor().send(new ScriptsMessage().includeSource(true).types(7).id(script.id));
    return promise.then(new Function<List<ScriptHandle>, String>() {
      @Override
      public String fun(List<ScriptHandle> result) {
        // An empty reply means the remote side has no script with this id, so an exception is
        // thrown instead of returning null.
        if (result.isEmpty()) {
          throw new RuntimeException("The script did not arrive (bad id?)");
        }

        return result.get(0).source();
      }
    });
  }

  @NotNull
  public Promise<?> setSourceOnRemote(@NotNull final Script script, @NotNull CharSequence newSource, final boolean preview) {
    Promise<ChangeLiveBody> promise = vm.getCommandProcessor().send(new ChangeLiveMessage(((V8Script)script).id, newSource, preview));
    return promise.then(new Function<ChangeLiveBody, ScriptLiveChangeResult>() {
      @Override
      public ScriptLiveChangeResult fun(final ChangeLiveBody body) {
        LiveEditResult resultDescription = body.getResultDescription();
        // A preview only checks the change. Only a real apply passes null to setSource and tells
        // the listener that the content changed.
        if (!preview) {
          setSource((V8Script)script, null);
          vm.getDebugListener().scriptContentChanged(script);
        }
        // Read now because doRecommended may run later, after this body is gone.
        final boolean stepInRecommended = body.stepin_recommended();
        assert resultDescription != null;
        return new ScriptLiveChangeResult(resultDescription) {
          @Override
          public void doRecommended() {
            // Stepping in is only possible while the VM is suspended. Otherwise, a modified stack
            // triggers a rebuild of the current suspend context.
            if (stepInRecommended) {
              V8SuspendContext suspendContext = vm.getSuspendContextManager().getContext();
              if (suspendContext != null) {
                vm.getSuspendContextManager().continueVm(StepAction.IN, 0);
              }
            }
            else if (description.stack_modified()) {
              vm.getSuspendContextManager().startRebuildCurrentContext();
            }
          }
        };
      }
    });
  }

  /**
   * Iteration stops at the first false returned by the processor.
   */
  public void forEachScript(@NotNull Processor<Script> scriptProcessor) {
    Enumeration<V8Script> scripts = idToScript.elements();
    while (scripts.hasMoreElements()) {
      if (!scriptProcessor.process(scripts.nextElement())) {
        return;
      }
    }
  }

  @NotNull
  public Promise<Void> resolveScripts(@NotNull TIntHashSet unresolvedScriptIds) {
    // Sends one request for the whole id set rather than one per id.
    Promise<List<ScriptHandle>> promise = vm.getCommandProcessor().send(new ScriptsMessage().ids(unresolvedScriptIds));
    return promise.then(new Function<List<ScriptHandle>, Void>() {
      @Override
      public Void fun(final List<ScriptHandle> handles) {
        for (ScriptHandle handle : handles) {
          // Refs come from the command processor's last successful response, which must be this
          // reply for the handles to resolve correctly.
          addScript(handle, vm.getCommandProcessor().lastSuccessResponse().refs());
        }
        return null;
      }
    });
  }

  @NotNull
  public Promise<Script> getScript(@NotNull FunctionValue function) {
    // A reference must be resolved before its script id is known. Any other value is cast to
    // V8Function, so other FunctionValue types fail with ClassCastException.
    if (function instanceof FunctionReference) {
      return function.resolve().then(new AsyncFunction<FunctionValue, Script>() {
        @NotNull
        @Override
        public Promise<Script> fun(FunctionValue value) {
          return getOrLoadScript(((FunctionReference)value).getScriptId());
        }
      });
    }

    return getOrLoadScript(((V8Function)function).getScriptId());
  }

  @NotNull
  public Promise<Script> getOrLoadScript(final int scriptId) {
    Script script = findScript(scriptId);
    if (script != null) {
      return Promise.resolve(script);
    }

    // Registered handles are looked up again through findScript, because addScript may reject a
    // handle. In that case the promise yields null.
    Promise<List<ScriptHandle>> promise = vm.getCommandProcessor().send(new ScriptsMessage(scriptId).types(7));
    return promise.then(new Function<List<ScriptHandle>, Script>() {
      @Override
      public Script fun(final List<ScriptHandle> handles) {
        for (ScriptHandle handle : handles) {
          addScript(handle, vm.getCommandProcessor().lastSuccessResponse().refs());
        }
        return findScript(scriptId);
      }
    });
  }

  @Nullable
  public Script getScript(@NotNull CallFrame frame) {
    return ((V8CallFrame)frame).getScript();
  }

  /**
   * For a known id, the existing script is reused and only its source is refreshed. If another
   * thread inserts the same id first, this call returns without notifying the listener.
   */
  public void addScript(@NotNull ScriptHandle scriptBody, @Nullable List<SomeHandle> refs) {
    V8Script script = idToScript.get(scriptBody.id());
    if (script == null) {
      script = createScript(scriptBody, refs, contextFilter);
      if (script == null) {
        return;
      }

      V8Script previous = idToScript.putIfAbsent(script.id, script);
      if (previous != null) {
        return;
      }
    }

    if (scriptBody.source() != null) {
      setSourceCode(scriptBody, script);
    }

    vm.getDebugListener().scriptAdded(script, null);
  }

  public void scriptCollected(int scriptId) {
    V8Script script = idToScript.remove(scriptId);
    if (script == null) {
      return;
    }
    vm.getDebugListener().scriptRemoved(script);
  }

  private void setSourceCode(ScriptHandle body, V8Script script) {
    String source = body.source();
    if (source != null && script != null) {
      setSource(script, source);
    }
  }

  public boolean containsScript(@NotNull Script script) {
    return script instanceof V8Script && idToScript.containsKey(((V8Script)script).id);
  }

  @Nullable
  public V8Script findScript(int id) {
    return idToScript.get(id);
  }

  public void reset() {
    idToScript.clear();
  }

  public V8ContextFilter getContextFilter() {
    return contextFilter;
  }

  /**
   * Returns null when validScript rejects the handle or its raw type has no Script.Type mapping;
   * an id of -1 throws instead.
   */
  @Nullable
  private static V8Script createScript(ScriptHandle script, @SuppressWarnings("NullableProblems") List<SomeHandle> handles, V8ContextFilter contextFilter) {
    script = V8ProtocolUtil.validScript(script, handles, contextFilter);
    if (script == null) {
      return null;
    }

    int rawScriptType = script.scriptType();
    Script.Type scriptType = V8ProtocolUtil.getScriptType(rawScriptType);
    if (scriptType == null) {
      return null;
    }

    int id = script.id();
    if (id == -1) {
      throw new RuntimeException("Null scriptHandle id");
    }

    return new V8Script(id, scriptType, script.name(), script.lineOffset(), script.columnOffset(), script.lineCount());
  }

  @Nullable
  public Script findScriptByUrl(@NotNull String rawUrl) {
    // rawUrl is read as a local file path. The comparison ignores URL parameters, and the first
    // matching script is returned.
    Url url = Urls.newLocalFileUrl(rawUrl);
    Enumeration<V8Script> scripts = idToScript.elements();
    while (scripts.hasMoreElements()) {
      V8Script script = scripts.nextElement();
      if (url.equalsIgnoreParameters(script.getUrl())) {
        return script;
      }
    }

    return null;
  }
}
