/*
 * Base for a V8 debugger connection that owns the script, breakpoint and suspend context managers
 * and the command processor, while subclasses supply the transport by implementing write.
 * startCommunication runs the handshake: it requests the VM version, which sets the flags for
 * value modification and regexp breakpoints, then optionally evaluates debuggerSupport.js in the
 * VM. The connection result completes whether or not that evaluation succeeds. Once the install
 * attempt settles, the script list is loaded and, if the VM is already paused with no context, one
 * is built from the top frame.
 */
package org.jetbrains.v8;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.SystemProperties;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.codec.Charsets;
import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.chromium.sdk.internal.v8native.protocol.input.ScriptHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.output.FrameMessage;
import org.chromium.sdk.internal.v8native.protocol.output.ScriptsMessage;
import org.chromium.sdk.internal.v8native.protocol.output.VersionMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.EvaluateContext;
import org.jetbrains.debugger.EvaluateResult;
import org.jetbrains.debugger.ExceptionCatchMode;
import org.jetbrains.debugger.ValueModifier;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.VmBase;
import org.jetbrains.rpc.CommandProcessor;
import org.jetbrains.rpc.MessageWriter;
import org.jetbrains.v8.protocol.GetFrames;
import org.jetbrains.v8.protocol.GetFramesResult;
import org.jetbrains.v8.value.V8ValueManager;

public abstract class V8Vm extends VmBase implements org.jetbrains.debugger.Vm {
  /**
   * Loaded once, on first use, as a UTF-8 classpath resource beside V8Vm; a read failure is
   * rethrown unchecked.
   */
  private static final NotNullLazyValue<String> SCRIPT_DEBUGGER_SUPPORT_SOURCE = new NotNullLazyValue<String>() {
    @Override
    @NotNull
    protected String compute() {
      try {
        return FileUtil.loadTextAndClose(new InputStreamReader(V8Vm.class.getResourceAsStream("debuggerSupport.js"), Charsets.UTF_8));
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  };

  private final V8ScriptManager scriptManager;
  private final V8CommandProcessor commandProcessor;
  private final V8SuspendContextManager suspendContextManager;
  private final V8BreakpointManager breakpointManager;

  private volatile String vmVersion;
  volatile boolean regExpBreakpointSupported;
  private boolean valueModificationSupported;

  private volatile boolean hasJbDebuggerSupport;
  /**
   * Resolved or rejected by startCommunication depending on the support script install; the script
   * listing waits for it either way.
   */
  final ActionCallback jbDebuggerSupportInstalled = new ActionCallback();

  public V8Vm(@NotNull DebugEventListener debugEventListener, @NotNull V8ContextFilter contextFilter) {
    super(debugEventListener);

    scriptManager = new V8ScriptManager(contextFilter, this);
    breakpointManager = new V8BreakpointManager(this);
    // Every outgoing message goes to the subclass's write, and incoming events are routed through
    // an EventMap bound to this VM.
    commandProcessor = new V8CommandProcessor(new MessageWriter() {
      @Override
      protected boolean write(@NotNull ByteBuf content) {
        return V8Vm.this.write(content);
      }
    }, new EventMap(this));
    suspendContextManager = new V8SuspendContextManager(this);
  }

  protected abstract boolean write(@NotNull ByteBuf content);

  @NotNull
  @Override
  public V8ScriptManager getScriptManager() {
    return scriptManager;
  }

  public V8CommandProcessor getCommandProcessor() {
    return commandProcessor;
  }

  public String getVmVersion() {
    return vmVersion;
  }

  void setVmVersion(String vmVersion) {
    this.vmVersion = vmVersion;
    // Value modification needs at least 3.16; e.g. "3.15.2" compares below and disables it,
    // "3.16.1" enables it. Until a version arrives the flag stays false.
    valueModificationSupported = StringUtil.compareVersionNumbers(vmVersion, "3.16") >= 0;
    regExpBreakpointSupported = V8VersionFeatures.isRegExpBreakpointSupported(vmVersion);
  }

  @NotNull
  @Override
  public V8BreakpointManager getBreakpointManager() {
    return breakpointManager;
  }

  @NotNull
  @Override
  public V8SuspendContextManager getSuspendContextManager() {
    return suspendContextManager;
  }

  @NotNull
  public Promise<?> setBreakOnException(@NotNull ExceptionCatchMode catchMode) {
    return getBreakpointManager().setBreakOnException(catchMode);
  }

  protected void startCommunication(final AsyncPromise<Vm> connectionResult) {
    // Not awaited: the version-dependent flags are set whenever this reply arrives, independently
    // of the steps below.
    commandProcessor.send(new VersionMessage()).done(new Consumer<String>() {
      @Override
      public void consume(String version) {
        setVmVersion(version);
      }
    });

    // The system property defaults to true, so the support script is installed unless it is turned
    // off.
    if (SystemProperties.getBooleanProperty("nodejs.debugger.use.jb.support", true)) {
      String debuggerSupport;
      // Inside a jar the bundled resource is used. Otherwise the source file is read from the
      // pre-installed plugins path, or the bundled resource when that file cannot be read.
      if ("jar".equals(V8Vm.class.getResource("").getProtocol())) {
        debuggerSupport = SCRIPT_DEBUGGER_SUPPORT_SOURCE.getValue();
      }
      else {
        try {
          debuggerSupport = FileUtil.loadFile(new File(PathManager.getPreInstalledPluginsPath(), FileUtil.toSystemDependentName("JavaScriptDebugger/sdk/v8/backend/src/org/jetbrains/v8/debuggerSupport.js")));
          // Wrapped so an exception inside the script surfaces with its stack as the error
          // message; the bundled resource is used unwrapped.
          debuggerSupport = "try {" + debuggerSupport + "} catch (e) {throw new Error(e.stack)}";
        }
        catch (IOException e) {
          debuggerSupport = SCRIPT_DEBUGGER_SUPPORT_SOURCE.getValue();
        }
      }

      getEvaluateContext()
        .evaluate(debuggerSupport)
        .rejected(new Consumer<Throwable>() {
          @Override
          public void consume(Throwable error) {
            CommandProcessor.LOG.info("Cannot install our debugger support: " + error);
            // A failed install still completes the connection; only the installed callback is
            // rejected, with the error message.
            connectionResult.setResult(V8Vm.this);
            jbDebuggerSupportInstalled.reject(error.getMessage());
          }
        })
        .done(new Consumer<EvaluateResult>() {
          @Override
          public void consume(EvaluateResult value) {
            hasJbDebuggerSupport = true;
            connectionResult.setResult(V8Vm.this);
            jbDebuggerSupportInstalled.setDone();
          }
        });
    }
    else {
      connectionResult.setResult(this);
      jbDebuggerSupportInstalled.setDone();
    }

    // Runs after the install callback is either done or rejected, so scripts are listed in both
    // cases.
    jbDebuggerSupportInstalled.doWhenProcessed(new Runnable() {
      @Override
      public void run() {
        commandProcessor.send(new ScriptsMessage()).done(new Consumer<List<ScriptHandle>>() {
          @Override
          public void consume(List<ScriptHandle> scriptHandles) {
            // Read inside the scripts reply callback, so refs belong to that response, and each
            // script handle is registered together with them.
            List<SomeHandle> refs = getCommandProcessor().lastSuccessResponse().refs();
            for (ScriptHandle handle : scriptHandles) {
              getScriptManager().addScript(handle, refs);
            }

            // VM is already paused but no suspend context exists yet: build one from the top frame
            if (V8VersionFeatures.isRunningAccurate(vmVersion) && !commandProcessor.lastSuccessResponse().running() && suspendContextManager.getContext() == null) {
              // With the support script installed, GetFrames is limited to the first frame and
              // also returns its objects; otherwise the plain frame request is used.
              if (hasJbDebuggerSupport()) {
                getCommandProcessor().send(new GetFrames().from(0).to(1)).done(new Consumer<GetFramesResult>() {
                  @Override
                  public void consume(GetFramesResult result) {
                    // Checked again because a break event may have set a context while the frame
                    // request was in flight.
                    if (suspendContextManager.getContext() == null) {
                      suspendContextManager.createAndSetContextIfNotExists(result, false);
                    }
                  }
                });
              }
              else {
                getCommandProcessor().send(new FrameMessage()).done(new Consumer<FrameInfo>() {
                  @Override
                  public void consume(FrameInfo frameInfo) {
                    if (suspendContextManager.getContext() == null) {
                      suspendContextManager.createAndSetContextIfNotExists(frameInfo, false);
                    }
                  }
                });
              }
            }
          }
        });
      }
    });
  }

  @Nullable
  @Override
  public ValueModifier checkValueModifier(@NotNull ValueModifier valueModifier) {
    // Returns null while the VM version is unknown or below 3.16, which disables value
    // modification.
    return valueModificationSupported ? valueModifier : null;
  }

  @NotNull
  @Override
  public EvaluateContext getEvaluateContext() {
    V8SuspendContext context = suspendContextManager.getContext();
    // When not suspended, a new value manager for this VM is used, since there is no context to
    // take one from.
    return new V8EvaluateContext(context == null ? new V8ValueManager(this) : (V8ValueManager)context.getValueManager(), -1);
  }

  public boolean hasJbDebuggerSupport() {
    return hasJbDebuggerSupport;
  }
}
