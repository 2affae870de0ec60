package org.jetbrains.v8;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.EvaluateResult;
import org.jetbrains.debugger.ExceptionCatchMode;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.SuspendContext;
import org.jetbrains.debugger.ValueModifier;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.IndexedVariablesConsumer;
import org.jetbrains.debugger.values.ObjectValue;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult;
import org.jetbrains.v8.value.ObjectReference;
import org.junit.After;
import org.junit.Test;
import standin.V8BackendStandIn;

import static org.jetbrains.v8.BackendConnection.await;
import static org.jetbrains.v8.BackendConnection.awaitError;
import static org.jetbrains.v8.BackendConnection.frames;
import static org.junit.Assert.*;

/**
 * Each job of the V8 client, over a socket to the backend stand-in holding the example program.
 */
public class V8JobsTest {
  /**
   * The connection of the running test, kept in a field so tearDown closes it even when an
   * assertion fails partway through.
   */
  private BackendConnection connection;

  /**
   * Opens a connection to a fresh example backend reporting the given VM version, and remembers it
   * for tearDown. valueModificationFollowsVersion calls this twice and closes the first connection
   * itself.
   */
  private BackendConnection connect(String version) throws Exception {
    connection = BackendConnection.connect(BackendConnection.exampleBackend(version), 2);
    return connection;
  }

  @After
  public void tearDown() throws Exception {
    // Null when a test failed before connecting, so there is nothing to close then.
    if (connection != null) {
      connection.close();
    }
  }

  @Test
  public void attachListsScriptsAndFollowsCompileAndCollect() throws Exception {
    // Attaching must report both scripts of the example, then follow a later compile and its
    // collection through the added and removed lists.
    connect("3.14.5");
    assertEquals(2, connection.added.size());
    assertTrue(connection.added.get(0).getUrl().toString().endsWith("app.js"));
    assertEquals(Script.Type.NORMAL, connection.added.get(1).getType());

    File file = File.createTempFile("compiled", ".js");
    file.deleteOnExit();
    Files.write(file.toPath(), "var late = 1;".getBytes(StandardCharsets.UTF_8));
    V8BackendStandIn.Script late = connection.backend.addScript(file);
    // The compile event arrives asynchronously, so this polls every 25 ms for up to 200 rounds,
    // about 5 seconds, until a third script appears. A timeout falls through to the assertion
    // below.
    for (int i = 0; i < 200 && connection.added.size() < 3; i++) Thread.sleep(25);
    assertNotNull(connection.getScriptManager().findScriptByUrl(file.getAbsolutePath()));

    connection.backend.collectScript(late);
    // Polls the same way for the collection event. The removed script must be the very object that
    // was added, not an equal copy, and lookup by URL then finds nothing.
    for (int i = 0; i < 200 && connection.removed.isEmpty(); i++) Thread.sleep(25);
    assertSame(connection.added.get(2), connection.removed.get(0));
    assertNull(connection.getScriptManager().findScriptByUrl(file.getAbsolutePath()));
  }

  @Test
  public void scriptSourceAndFindByUrl() throws Exception {
    connect("3.14.5");
    File util = new File(BackendConnection.EXAMPLE, "util.js");
    V8Script script = (V8Script)connection.getScriptManager().findScriptByUrl(util.getAbsolutePath());
    assertNotNull(script);
    // The source fetched from the backend must equal the file on disk, decoded as UTF-8.
    assertEquals(new String(Files.readAllBytes(util.toPath()), StandardCharsets.UTF_8), await(connection.getScriptManager().getSource(script)));
    // A URL that no script has gives null rather than an error.
    assertNull(connection.getScriptManager().findScriptByUrl(new File("missing.js").getAbsolutePath()));
  }

  @Test
  public void suspendGivesCallStack() throws Exception {
    connect("3.14.5");
    CallFrame[] frames = frames(connection.suspend());
    assertEquals(3, frames.length);
    assertEquals("describe", frames[0].getFunctionName());
    assertEquals("main", frames[1].getFunctionName());
    assertEquals(4, frames[1].getLine());
    assertEquals(14, frames[1].getColumn());
    assertTrue(((V8CallFrame)frames[0]).getScript().getUrl().toString().endsWith("util.js"));
    assertTrue(((V8CallFrame)frames[2]).getScript().getUrl().toString().endsWith("app.js"));

    // the program stops by itself: a break event
    await(connection.getSuspendContextManager().continueVm(StepAction.CONTINUE, 1));
    // Resuming first leaves the VM running, so the pause shows up as a new suspension rather than
    // the one from suspend.
    connection.backend.pause();
    assertEquals("describe", connection.nextSuspended().getTopFrame().getFunctionName());
  }

  @Test
  public void variablesOfObjectsArraysFunctionsAndPrimitives() throws Exception {
    connect("3.14.5");
    // Scope 0 must be the local one; scope 1, read further down, holds the function value at index
    // 1.
    List<Scope> scopes = connection.suspend().getTopFrame().getVariableScopes();
    assertEquals(Scope.Type.LOCAL, scopes.get(0).getType());
    List<Variable> locals = variables(scopes.get(0));
    assertEquals("point", locals.get(0).getName());
    assertEquals("x=1 y=2", describe(variables((ObjectValue)locals.get(0).getValue())));
    assertEquals(ValueType.STRING, locals.get(2).getValue().getType());
    assertEquals("first", locals.get(2).getValue().getValueString());
    assertEquals(ValueType.BOOLEAN, locals.get(3).getValue().getType());
    assertEquals("true", locals.get(3).getValue().getValueString());

    ObjectReference list = (ObjectReference)locals.get(1).getValue();
    assertEquals(ValueType.ARRAY, list.getType());
    // Starting at 0 with a threshold of 100 lists all three elements. Starting at 1 lists only 20
    // and 30.
    assertEquals("0=10 1=20 2=30", indexed(list, 0, 100, null));
    assertEquals("1=20 2=30", indexed(list, 1, 100, ValueType.NUMBER));
    // With a bucket threshold of 2, the three elements are not listed; the ranges 0 to 2 and 2 to
    // 3 come back instead.
    assertEquals("ranges [0, 2, 2, 3]", indexed(list, 0, 2, null));

    List<Variable> globals = variables(scopes.get(1));
    // Resolving the function value gives a value whose opening-parenthesis position and closure
    // scope are then checked.
    FunctionValue function = await(((FunctionValue)globals.get(1).getValue()).resolve());
    assertEquals(1, function.getOpenParenLine());
    assertEquals(17, function.getOpenParenColumn());
    Scope[] functionScopes = function.getScopes();
    assertEquals(Scope.Type.CLOSURE, functionScopes[0].getType());
    assertEquals("base=10", describe(variables(functionScopes[0])));
  }

  @Test
  public void evaluateInFrame() throws Exception {
    connect("3.14.5");
    CallFrame top = connection.suspend().getTopFrame();
    EvaluateResult result = await(top.getEvaluateContext().evaluate("point.y"));
    assertEquals(ValueType.NUMBER, result.value.getType());
    assertEquals("2", result.value.getValueString());
    assertEquals("first", await(top.getEvaluateContext().evaluate("name")).value.getValueString());
    // An unknown name fails the promise with the backend's not-defined message instead of yielding
    // a value.
    assertTrue(awaitError(top.getEvaluateContext().evaluate("nothing")).getMessage().contains("nothing is not defined"));
    // A function obtained by evaluation carries its position and scopes without the resolve step
    // used in the variables test.
    FunctionValue function = (FunctionValue)await(top.getEvaluateContext().evaluate("describe")).value;
    assertEquals(17, function.getOpenParenColumn());
    assertEquals("base=10", describe(variables(function.getScopes()[0])));
  }

  @Test
  public void resumeAndSteps() throws Exception {
    connect("3.14.5");
    V8SuspendContextManager manager = connection.getSuspendContextManager();
    connection.suspend();
    await(manager.continueVm(StepAction.OVER, 1));
    assertEquals(3, connection.nextSuspended().getTopFrame().getLine());

    V8BackendStandIn backend = connection.backend;
    backend.addStepInFrame(backend.frame(backend.function("helper", backend.getScript(11), 0, 15), 1, 2, backend.scope(V8BackendStandIn.LOCAL)));
    await(manager.continueVm(StepAction.IN, 1));
    assertEquals("helper", connection.nextSuspended().getTopFrame().getFunctionName());
    await(manager.continueVm(StepAction.OUT, 1));
    assertEquals("describe", connection.nextSuspended().getTopFrame().getFunctionName());
    await(manager.continueVm(StepAction.OUT, 1));
    CallFrame main = connection.nextSuspended().getTopFrame();
    assertEquals("main", main.getFunctionName());
    assertEquals(4, main.getLine());

    // A plain continue clears the suspend context and leaves the backend running.
    await(manager.continueVm(StepAction.CONTINUE, 1));
    assertNull(manager.getContext());
    assertTrue(backend.isRunning());
  }

  @Test
  public void liveEditAndRestartFrame() throws Exception {
    connect("3.14.5");
    CallFrame[] frames = frames(connection.suspend());
    V8Script script = (V8Script)((V8CallFrame)frames[0]).getScript();
    // Turns the sum into a product in the script of the top frame, so the result reports the stack
    // as modified.
    String newSource = await(connection.getScriptManager().getSource(script)).replace("point.x + point.y", "point.x * point.y");
    ScriptLiveChangeResult result = (ScriptLiveChangeResult)await(connection.getScriptManager().setSourceOnRemote(script, newSource, false));
    assertTrue(result.description.stack_modified());
    assertTrue(result.description.updated());
    // The change listener must have seen this same script object, and a new source request returns
    // the edited text.
    assertSame(script, connection.changed.get(0));
    assertEquals(newSource, await(connection.getScriptManager().getSource(script)));

    assertTrue(await(connection.getSuspendContextManager().restartFrame((V8CallFrame)frames[1])));
    CallFrame restarted = connection.nextSuspended().getTopFrame();
    assertEquals("main", restarted.getFunctionName());
    assertEquals(1, restarted.getLine());
  }

  @Test
  public void breakOnException() throws Exception {
    connect("3.14.5");
    V8BackendStandIn backend = connection.backend;
    connection.suspend();
    await(connection.getBreakpointManager().setBreakOnException(ExceptionCatchMode.ALL));
    backend.throwException(backend.object("Error").put("message", backend.string("boom")), false);
    await(connection.getSuspendContextManager().continueVm(StepAction.CONTINUE, 1));
    assertEquals("describe", connection.nextSuspended().getTopFrame().getFunctionName());
    assertFalse(backend.isRunning());

    // a caught exception does not stop when only uncaught ones break
    await(connection.getBreakpointManager().setBreakOnException(ExceptionCatchMode.UNCAUGHT));
    backend.throwException(backend.string("caught"), false);
    await(connection.getSuspendContextManager().continueVm(StepAction.CONTINUE, 1));
    assertTrue(backend.isRunning());
  }

  @Test
  public void valueModificationFollowsVersion() throws Exception {
    // An empty ValueModifier; only its identity matters, since checkValueModifier either hands it
    // back or gives null.
    ValueModifier modifier = new ValueModifier() {
    };
    connect("3.14.5");
    assertEquals("3.14.5", connection.getVmVersion());
    // On 3.14.5 the modifier is refused with null, while on 3.16.0 the same object is returned.
    assertNull(connection.checkValueModifier(modifier));
    // Closed here because connect overwrites the field, and tearDown would otherwise close only
    // the second connection.
    connection.close();

    connect("3.16.0");
    assertEquals("3.16.0", connection.getVmVersion());
    assertSame(modifier, connection.checkValueModifier(modifier));
  }

  /**
   * Reads a scope's variables; the cast assumes the host's get() yields a promise of a variable
   * list.
   */
  static List<Variable> variables(Scope scope) throws Exception {
    //noinspection unchecked
    return await((org.jetbrains.concurrency.Promise<List<Variable>>)scope.getVariablesHost().get());
  }

  static List<Variable> variables(ObjectValue value) throws Exception {
    //noinspection unchecked
    return await((org.jetbrains.concurrency.Promise<List<Variable>>)value.getVariablesHost().get());
  }

  /**
   * Asks for the array's indexed properties from the given index and records what the consumer
   * receives: either name=value pairs, or the range bounds when the array is split into buckets.
   */
  static String indexed(ObjectReference array, int from, int bucketThreshold, ValueType componentType) throws Exception {
    final StringBuilder result = new StringBuilder();
    await(array.getIndexedProperties(from, 3, bucketThreshold, new IndexedVariablesConsumer() {
      @Override
      public boolean isObsolete() {
        return false;
      }

      @Override
      public void consumeRanges(int[] ranges) {
        result.append("ranges ").append(Arrays.toString(ranges));
      }

      @Override
      public void consumeVariables(List<Variable> variables) {
        result.append(describe(variables));
      }
    }, componentType));
    return result.toString();
  }

  static String describe(List<Variable> variables) {
    StringBuilder builder = new StringBuilder();
    for (Variable variable : variables) {
      Value value = variable.getValue();
      // A space goes only between pairs, so two variables give "x=1 y=2" with no trailing space.
      if (builder.length() > 0) builder.append(' ');
      // A variable without a value prints as name=null rather than failing.
      builder.append(variable.getName()).append('=').append(value == null ? null : value.getValueString());
    }
    return builder.toString();
  }
}
