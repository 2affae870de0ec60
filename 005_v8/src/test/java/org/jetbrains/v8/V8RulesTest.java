/*
 * Checks rules the V8 jobs depend on. Frames must come back in index order, with unknown scripts
 * fetched in a single request. An empty stack must give an empty context. A value from an earlier
 * suspension must fail as obsolete without reaching the backend. Each test stores its connection
 * for tearDown, which also clears the system property the first test sets.
 */
package org.jetbrains.v8;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.SuspendContext;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.values.ObjectValue;
import org.junit.After;
import org.junit.Test;
import standin.V8BackendStandIn;

import static org.jetbrains.v8.BackendConnection.await;
import static org.jetbrains.v8.BackendConnection.awaitError;
import static org.jetbrains.v8.BackendConnection.frames;
import static org.junit.Assert.*;

/**
 * The rules the jobs rest on: frame order, one scripts request for unknown ids, "No frames", obsolete values.
 */
public class V8RulesTest {
  private BackendConnection connection;

  @After
  public void tearDown() throws Exception {
    // Clearing the property keeps the support mode chosen by one test from leaking into the
    // others.
    System.clearProperty("nodejs.debugger.use.jb.support");
    if (connection != null) {
      connection.close();
    }
  }

  @Test
  public void framesInIndexOrderWithUnknownScriptsResolvedByOneRequest() throws Exception {
    // Runs once with the property set to true and once set to false, opening and closing a
    // connection each time.
    for (String support : new String[]{"true", "false"}) {
      System.setProperty("nodejs.debugger.use.jb.support", support);
      connection = BackendConnection.connect(BackendConnection.exampleBackend("3.14.5"), 2);
      V8BackendStandIn backend = connection.backend;
      // scripts whose afterCompile the client missed
      V8BackendStandIn.Script first = backend.addScript(jsFile("function first() {}"), false);
      V8BackendStandIn.Script second = backend.addScript(jsFile("function second() {}"), false);
      // Four frames in which first appears twice, so both of its frames must share one script
      // object.
      backend.setStack(
        backend.frame(backend.function("describe", backend.getScript(11), 1, 17), 2, 2),
        backend.frame(backend.function("first", first, 0, 14), 0, 18),
        backend.frame(backend.function("second", second, 0, 15), 0, 19),
        backend.frame(backend.function("first", first, 0, 14), 0, 18));

      SuspendContext context = connection.suspend();
      // The count is taken after suspend, so only scripts requests made while building the frames
      // add to it; both unknown scripts must come in one request.
      int scriptsRequests = backend.getRequestCount("scripts");
      CallFrame[] frames = frames(context);
      assertEquals(support, 1, backend.getRequestCount("scripts") - scriptsRequests);
      // With support on, the count is reduced by one before comparing, so two getFrames requests
      // are expected in all; without support, exactly one backtrace.
      assertEquals(1, backend.getRequestCount(support.equals("true") ? "getFrames" : "backtrace") - (support.equals("true") ? 1 : 0));
      assertEquals(4, frames.length);
      for (int i = 0; i < frames.length; i++) {
        assertEquals(i, ((V8CallFrame)frames[i]).getIndex());
      }
      assertEquals(new File(second.name).toURI().getPath(), ((V8CallFrame)frames[2]).getScript().getUrl().getPath());
      assertSame(((V8CallFrame)frames[1]).getScript(), ((V8CallFrame)frames[3]).getScript());
      connection.close();
    }
    // Already closed inside the loop, so the field is cleared to keep tearDown from closing it
    // again.
    connection = null;
  }

  @Test
  public void noFramesGivesEmptyContext() throws Exception {
    V8BackendStandIn backend = BackendConnection.exampleBackend("3.14.5");
    // Calling setStack with no frames gives the backend an empty stack before the client connects.
    backend.setStack();
    connection = BackendConnection.connect(backend, 2);
    SuspendContext context = connection.suspend();
    assertNull(context.getTopFrame());
    assertEquals(0, frames(context).length);
  }

  @Test
  public void valuesOfEarlierSuspensionObsoleteAfterResume() throws Exception {
    connection = BackendConnection.connect(BackendConnection.exampleBackend("3.14.5"), 2);
    List<Variable> locals = V8JobsTest.variables(connection.suspend().getTopFrame().getVariableScopes().get(0));
    ObjectValue point = (ObjectValue)locals.get(0).getValue();
    await(connection.getSuspendContextManager().continueVm(StepAction.CONTINUE, 1));
    // The count is taken after resuming. An unchanged count afterwards shows that the obsolete
    // value failed without asking the backend.
    int requests = connection.backend.getRequestCount("getProperties");
    assertEquals("Obsolete", awaitError(point.getVariablesHost().get()).getMessage());
    assertEquals(requests, connection.backend.getRequestCount("getProperties"));
  }

  private static File jsFile(String text) throws Exception {
    File file = File.createTempFile("unknown", ".js");
    file.deleteOnExit();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }
}
