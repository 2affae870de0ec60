/*
 * Models one frame of a suspended VM for the debugger API. Either public constructor copies the
 * frame's index, position and name from a plain V8 frame or from a descriptor, and both pass
 * through one private constructor. That constructor wraps each named scope as a V8Scope and builds
 * an evaluation context bound to the frame index. Both use the suspend context's value manager, so
 * the values of every frame belong to that one suspension.
 */
package org.jetbrains.v8;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.EvaluateContext;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Script;
import org.jetbrains.v8.protocol.FrameDescriptor;
import org.jetbrains.v8.protocol.ScopeDescriptor;
import org.jetbrains.v8.value.V8Scope;
import org.jetbrains.v8.value.V8ValueManager;

/**
 * A frame of a suspension, from a plain V8 frame (FrameInfo) or from a debugger-support frame descriptor. Both
 * name the frame's scope objects; their variables are loaded on request.
 */
public class V8CallFrame implements CallFrame {
  private final int index;
  @Nullable
  private final Script script;
  private final int line;
  private final int column;
  private final String functionName;
  private final List<Scope> scopes;
  private final EvaluateContext evaluateContext;

  public V8CallFrame(@NotNull FrameInfo frameInfo, @NotNull V8SuspendContext context, @Nullable Script script, int line, int column) {
    // When the function has an empty name, its inferred name is used instead, for example the
    // variable an anonymous function was assigned to.
    this(frameInfo.index(), context, script, line, column,
         StringUtil.isEmpty(frameInfo.func().name()) ? frameInfo.func().inferredName() : frameInfo.func().name(), frameInfo.scopes());
  }

  public V8CallFrame(@NotNull FrameDescriptor descriptor, @NotNull V8SuspendContext context, @Nullable Script script) {
    this(descriptor.index(), context, script, descriptor.line(), descriptor.column(), descriptor.functionName(), descriptor.scopes());
  }

  private V8CallFrame(int index, V8SuspendContext context, Script script, int line, int column, String functionName,
                      @Nullable List<ScopeDescriptor> scopeDescriptors) {
    this.index = index;
    this.script = script;
    this.line = line;
    this.column = column;
    this.functionName = functionName;

    // V8SuspendContext always creates a V8ValueManager, so this cast holds for contexts built by
    // that class.
    V8ValueManager valueManager = (V8ValueManager)context.getValueManager();
    scopes = new ArrayList<Scope>();
    // A frame without scope descriptors gets an empty list, never null, which matches
    // getVariableScopes' NotNull.
    if (scopeDescriptors != null) {
      for (ScopeDescriptor descriptor : scopeDescriptors) {
        scopes.add(new V8Scope(null, descriptor, valueManager));
      }
    }
    // Expressions evaluated here run in this frame because the context passes its index with each
    // request.
    evaluateContext = new V8EvaluateContext(valueManager, index);
  }

  public int getIndex() {
    return index;
  }

  @Nullable
  public Script getScript() {
    return script;
  }

  @Nullable
  @Override
  public String getFunctionName() {
    return functionName;
  }

  @Override
  public int getLine() {
    return line;
  }

  @Override
  public int getColumn() {
    return column;
  }

  @NotNull
  @Override
  public List<Scope> getVariableScopes() {
    return scopes;
  }

  @NotNull
  @Override
  public EvaluateContext getEvaluateContext() {
    return evaluateContext;
  }
}
