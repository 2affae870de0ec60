/*
 * Debugs two scripts held by an in-process V8BackendStandIn the way a host debugger would. main
 * builds the backend's scripts, scope objects and a three-frame stack, starts it, then connects
 * over a loopback socket through SocketVm. SocketVm's reader thread feeds each framed message to
 * the command processor, and its write method sends requests back. Events reach main through a
 * listener that fills a script list and a queue of suspend contexts. The run goes in order:
 * connect, list scripts, show a source, suspend, print the stack and variables, evaluate, step
 * over and resume; the backend is stopped in every case.
 */
import io.netty.buffer.ByteBuf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.EvaluateResult;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.StepAction;
import org.jetbrains.debugger.SuspendContext;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.values.ObjectValue;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.v8.V8Script;
import org.jetbrains.v8.V8Vm;
import standin.V8BackendStandIn;

/**
 * Debugs the two scripts beside this file in the V8 backend stand-in the way a host debugger would:
 * attach, list scripts, show a source, suspend, show the stack and variables, evaluate, step, resume.
 * Run from the repository root: java -cp CLASSPATH 005_v8/example/V8Example.java [example folder]
 */
public class V8Example {
  /** The caller's part: a V8Vm whose transport is a socket with Content-Length framing. */
  static final class SocketVm extends V8Vm {
    /**
     * Only the synchronized write uses this stream, so two requests sent from different threads
     * cannot interleave their bytes.
     */
    private final OutputStream out;

    SocketVm(DebugEventListener listener, final Socket socket) throws IOException {
      // The context filter accepts every context, so scripts from any V8 context are kept.
      super(listener, context -> true);
      // Requests are small and the caller waits for each answer, so they are sent at once rather
      // than held for batching.
      socket.setTcpNoDelay(true);
      out = socket.getOutputStream();
      final InputStream in = new BufferedInputStream(socket.getInputStream());
      // This thread is the only reader of the input. readMessage returning null (end of stream)
      // ends the loop, empty messages are skipped, and an IOException (the socket being closed)
      // ends the thread quietly.
      Thread reader = new Thread(() -> {
        try {
          String message;
          while ((message = V8BackendStandIn.readMessage(in)) != null) {
            if (!message.isEmpty()) getCommandProcessor().processIncoming(message);
          }
        }
        catch (IOException ignored) {
        }
      }, "V8 reader");
      // As a daemon, the reader blocked in a read does not keep the JVM alive after main returns.
      reader.setDaemon(true);
      reader.start();
    }

    void connect(AsyncPromise<Vm> result) {
      // The promise settles once the handshake is done; main waits on it before it asks for
      // anything.
      startCommunication(result);
    }

    @Override
    protected synchronized boolean write(ByteBuf content) {
      // getBytes with an explicit index copies the readable bytes without moving the buffer's
      // reader index.
      byte[] bytes = new byte[content.readableBytes()];
      content.getBytes(content.readerIndex(), bytes);
      try {
        V8BackendStandIn.writeMessage(out, bytes);
        return true;
      }
      catch (IOException e) {
        // A false result makes V8CommandProcessor.send drop the pending request and reject its
        // promise.
        return false;
      }
    }
  }

  /**
   * Blocks the calling thread until the promise settles, for at most 10 seconds, and throws "no
   * answer" on timeout. Both outcomes store into one slot, so a stored Throwable is rethrown
   * wrapped in an IllegalStateException.
   */
  static <T> T await(Promise<T> promise) throws InterruptedException {
    final CountDownLatch latch = new CountDownLatch(1);
    final AtomicReference<Object> result = new AtomicReference<>();
    promise.done(value -> { result.set(value); latch.countDown(); });
    promise.rejected(error -> { result.set(error); latch.countDown(); });
    if (!latch.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("no answer");
    if (result.get() instanceof Throwable) throw new IllegalStateException((Throwable)result.get());
    //noinspection unchecked
    return (T)result.get();
  }

  public static void main(String[] args) throws Exception {
    // Without an argument the folder is taken relative to the working directory.
    File dir = new File(args.length > 0 ? args[0] : "005_v8/example");
    V8BackendStandIn backend = new V8BackendStandIn("3.14.5");
    V8BackendStandIn.Script app = backend.addScript(new File(dir, "app.js"));
    V8BackendStandIn.Script util = backend.addScript(new File(dir, "util.js"));
    V8BackendStandIn.Value main = backend.function("main", app, 1, 13);
    V8BackendStandIn.Value describe = backend.function("describe", util, 1, 17);
    V8BackendStandIn.Scope global = backend.scope(V8BackendStandIn.GLOBAL).put("main", main).put("describe", describe);
    V8BackendStandIn.Value point = backend.object("Object").put("x", backend.number(1)).put("y", backend.number(2));
    V8BackendStandIn.Value list = backend.array(backend.number(10), backend.number(20), backend.number(30));
    // The stack is given top frame first: describe in util.js, then main, then the unnamed top
    // level of app.js. Each function frame lists its local scope before the shared global scope,
    // and the top level has only the global one.
    backend.setStack(
      backend.frame(describe, 2, 2, backend.scope(V8BackendStandIn.LOCAL).put("point", point).put("list", list)
        .put("sum", backend.undefined()).put("text", backend.undefined()), global),
      backend.frame(main, 4, 14, backend.scope(V8BackendStandIn.LOCAL).put("point", point).put("list", list).put("label", backend.undefined()), global),
      backend.frame(backend.function("", app, 0, 0), 8, 0, global));
    backend.setRunning(true);
    int port = backend.start();

    // The listener is called from the reader thread while main reads these, so both collections
    // are thread-safe.
    final List<Script> scripts = new CopyOnWriteArrayList<>();
    final BlockingQueue<SuspendContext> suspended = new ArrayBlockingQueue<>(10);
    DebugEventListener listener = new DebugEventListener() {
      @Override
      public void scriptAdded(Script script, String sourceMapUrl) {
        scripts.add(script);
      }

      @Override
      public void suspended(SuspendContext context) {
        suspended.add(context);
      }
    };
    // Closing the socket here ends the reader thread; the finally stops the backend even when a
    // step fails.
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
      SocketVm vm = new SocketVm(listener, socket);
      AsyncPromise<Vm> connected = new AsyncPromise<>();
      vm.connect(connected);
      await(connected);
      // Scripts arrive asynchronously after connecting, so this polls up to 100 times at 50 ms (5
      // seconds) until both are known.
      for (int i = 0; i < 100 && scripts.size() < 2; i++) Thread.sleep(50);
      System.out.println("connected to V8 " + vm.getVmVersion() + "; scripts:");
      for (Script script : scripts) System.out.println("  " + script.getUrl());

      Script utilScript = vm.getScriptManager().findScriptByUrl(util.name);
      // getSource takes a V8Script, and the manager's scripts are V8Script instances.
      System.out.println("source of " + util.name + ":\n" + await(vm.getScriptManager().getSource((V8Script)utilScript)));

      await(vm.getSuspendContextManager().suspend());
      // The suspend promise only confirms the request; the context itself comes through the
      // listener's queue.
      SuspendContext context = suspended.poll(10, TimeUnit.SECONDS);
      System.out.println("suspended; call stack:");
      for (CallFrame frame : await(context.getCallFrames())) {
        System.out.println("  " + frame.getFunctionName() + "() line " + (frame.getLine() + 1) + " column " + (frame.getColumn() + 1));
      }
      CallFrame top = context.getTopFrame();
      System.out.println("variables of " + top.getFunctionName() + "():");
      for (Scope scope : top.getVariableScopes()) {
        // A scope's variables are not part of the frame and are fetched with one request for each
        // scope.
        for (Variable variable : await(scope.getVariablesHost().get())) {
          Value value = variable.getValue();
          System.out.print("  " + scope.getType() + " " + variable.getName() + " = " + value.getType() + " " + value.getValueString());
          // Only local objects are expanded, so point prints its x:1 y:2 and list its elements,
          // while the global scope's entries print without properties.
          if (value instanceof ObjectValue && scope.getType() == Scope.Type.LOCAL) {
            for (Variable property : await(((ObjectValue)value).getVariablesHost().get())) {
              System.out.print(" " + property.getName() + ":" + property.getValue().getValueString());
            }
          }
          System.out.println();
        }
      }
      // Evaluates in the top frame, where point's y was built as number 2, so this prints a number
      // type and 2.
      EvaluateResult result = await(top.getEvaluateContext().evaluate("point.y"));
      System.out.println("evaluate point.y = " + result.value.getType() + " " + result.value.getValueString());

      // One step over yields a new suspension, which arrives on the same queue as the first.
      await(vm.getSuspendContextManager().continueVm(StepAction.OVER, 1));
      CallFrame stepped = suspended.poll(10, TimeUnit.SECONDS).getTopFrame();
      System.out.println("stepped over to " + stepped.getFunctionName() + "() line " + (stepped.getLine() + 1));

      await(vm.getSuspendContextManager().continueVm(StepAction.CONTINUE, 1));
      // After CONTINUE the backend reports whether it is running again.
      System.out.println("resumed; backend running: " + backend.isRunning());
    }
    finally {
      backend.stop();
    }
  }
}
