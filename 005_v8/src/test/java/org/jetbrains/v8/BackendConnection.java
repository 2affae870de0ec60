/*
 * Connects a V8Vm over a loopback socket to a backend started in the same process. Outgoing
 * messages go out through write with the backend's framing, and a daemon reader thread passes each
 * non-empty incoming message to the command processor. The debug listener appends reported scripts
 * and suspend contexts to thread-safe collections that the tests read. await, awaitError and
 * settle turn promises into blocking calls with a ten-second limit; connect comes first and close
 * last.
 */
package org.jetbrains.v8;

import io.netty.buffer.ByteBuf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.sdk.internal.v8native.protocol.input.ContextHandle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.CallFrame;
import org.jetbrains.debugger.DebugEventListener;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.SuspendContext;
import org.jetbrains.debugger.Vm;
import standin.V8BackendStandIn;

/**
 * A host-side connection for the tests: a V8Vm over a socket (Content-Length framing) to a backend stand-in, with a
 * listener that records what the library reports.
 */
class BackendConnection extends V8Vm implements AutoCloseable {
  /**
   * A relative path, so it is resolved against the working directory.
   */
  static final File EXAMPLE = new File("example");

  final V8BackendStandIn backend;
  final List<Script> added;
  final List<Script> removed;
  final List<Script> changed;
  final BlockingQueue<SuspendContext> suspended;
  private final Socket socket;
  private final OutputStream out;

  /** The example program's state (the two scripts of example/): describe() called by main() called by the top level. */
  static V8BackendStandIn exampleBackend(String version) throws IOException {
    V8BackendStandIn backend = new V8BackendStandIn(version);
    V8BackendStandIn.Script app = backend.addScript(new File(EXAMPLE, "app.js"));
    V8BackendStandIn.Script util = backend.addScript(new File(EXAMPLE, "util.js"));
    V8BackendStandIn.Value main = backend.function("main", app, 1, 13);
    V8BackendStandIn.Value describe = backend.function("describe", util, 1, 17, backend.scope(V8BackendStandIn.CLOSURE).put("base", backend.number(10)));
    V8BackendStandIn.Scope global = backend.scope(V8BackendStandIn.GLOBAL).put("main", main).put("describe", describe);
    V8BackendStandIn.Value point = backend.object("Point").put("x", backend.number(1)).put("y", backend.number(2));
    V8BackendStandIn.Value list = backend.array(backend.number(10), backend.number(20), backend.number(30));
    // The same point and list values appear in both local scopes, and each of the three frames
    // also lists the global scope.
    backend.setStack(
      backend.frame(describe, 2, 2, backend.scope(V8BackendStandIn.LOCAL).put("point", point).put("list", list)
        .put("name", backend.string("first")).put("flag", backend.bool(true)).put("sum", backend.undefined()), global),
      backend.frame(main, 4, 14, backend.scope(V8BackendStandIn.LOCAL).put("point", point).put("list", list), global),
      backend.frame(backend.function("", app, 0, 0), 8, 0, global));
    backend.setRunning(true);
    return backend;
  }

  /** Starts the backend, attaches, and waits until its scripts are reported. */
  static BackendConnection connect(V8BackendStandIn backend, int scriptCount) throws Exception {
    // The collections are created here and passed to the constructor, because the anonymous
    // listener given to super cannot read this object's fields before super returns.
    BackendConnection connection = new BackendConnection(backend, new CopyOnWriteArrayList<Script>(), new CopyOnWriteArrayList<Script>(),
                                                         new CopyOnWriteArrayList<Script>(), new LinkedBlockingQueue<SuspendContext>());
    AsyncPromise<Vm> connected = new AsyncPromise<Vm>();
    // startCommunication settles connected; await blocks for up to ten seconds and fails if the
    // promise is rejected.
    connection.startCommunication(connected);
    await(connected);
    // Polls every 25 ms for at most 200 rounds, about five seconds. If fewer than scriptCount
    // scripts arrive, it returns anyway and leaves the check to the caller.
    for (int i = 0; i < 200 && connection.added.size() < scriptCount; i++) {
      Thread.sleep(25);
    }
    return connection;
  }

  private BackendConnection(final V8BackendStandIn backend, final List<Script> added, final List<Script> removed, final List<Script> changed,
                            final BlockingQueue<SuspendContext> suspended) throws IOException {
    super(new DebugEventListener() {
      @Override
      public void scriptAdded(Script script, String sourceMapUrl) {
        added.add(script);
      }

      @Override
      public void scriptRemoved(Script script) {
        removed.add(script);
      }

      @Override
      public void scriptContentChanged(Script script) {
        changed.add(script);
      }

      @Override
      public void suspended(SuspendContext context) {
        suspended.add(context);
      }
    }, new V8ContextFilter() {
      @Override
      public boolean isContextOurs(@NotNull ContextHandle context) {
        // Every context counts as ours, so validScript keeps every script on this connection.
        return true;
      }
    });
    this.backend = backend;
    this.added = added;
    this.removed = removed;
    this.changed = changed;
    this.suspended = suspended;
    // The value that backend.start() returns is used as the port to connect to.
    socket = new Socket(InetAddress.getLoopbackAddress(), backend.start());
    // Disables Nagle's algorithm, so small protocol messages are sent at once instead of waiting
    // to be batched.
    socket.setTcpNoDelay(true);
    out = socket.getOutputStream();
    final InputStream in = new BufferedInputStream(socket.getInputStream());
    Thread reader = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String message;
          // readMessage returning null ends the loop. An IOException, such as the one raised once
          // close shuts the socket, also ends the thread quietly.
          while ((message = V8BackendStandIn.readMessage(in)) != null) {
            if (!message.isEmpty()) {
              getCommandProcessor().processIncoming(message);
            }
          }
        }
        catch (IOException ignored) {
        }
      }
    }, "V8 test reader");
    // As a daemon, the reader thread never keeps the JVM running.
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * It is synchronized, so bytes from concurrent callers never interleave on the stream. A failed
   * send is reported as false instead of being thrown.
   */
  @Override
  protected synchronized boolean write(ByteBuf content) {
    byte[] bytes = new byte[content.readableBytes()];
    // Reading at an explicit index copies the readable bytes without moving the reader index of
    // content.
    content.getBytes(content.readerIndex(), bytes);
    try {
      V8BackendStandIn.writeMessage(out, bytes);
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /** Suspends and gives the new context with its call frames. */
  SuspendContext suspend() throws Exception {
    // The suspend promise only confirms the command. The context itself arrives through the
    // listener and is taken from the suspended queue.
    await(getSuspendContextManager().suspend());
    return nextSuspended();
  }

  SuspendContext nextSuspended() throws InterruptedException {
    // Waits up to ten seconds; null means the wait timed out.
    SuspendContext context = suspended.poll(10, TimeUnit.SECONDS);
    if (context == null) {
      throw new AssertionError("not suspended");
    }
    return context;
  }

  static CallFrame[] frames(SuspendContext context) throws Exception {
    return await(context.getCallFrames());
  }

  static <T> T await(Promise<T> promise) throws Exception {
    Object result = settle(promise);
    if (result instanceof Throwable) {
      // The rejection is wrapped in an AssertionError that keeps the original error as its cause.
      throw new AssertionError("rejected: " + ((Throwable)result).getMessage(), (Throwable)result);
    }
    //noinspection unchecked
    return (T)result;
  }

  static Throwable awaitError(Promise<?> promise) throws Exception {
    Object result = settle(promise);
    if (!(result instanceof Throwable)) {
      throw new AssertionError("resolved: " + result);
    }
    return (Throwable)result;
  }

  @SuppressWarnings("unchecked")
  private static Object settle(Promise<?> anyPromise) throws InterruptedException {
    Promise<Object> promise = (Promise<Object>)anyPromise;
    // The latch is released by whichever of done or rejected fires first, and result holds that
    // value or error. If neither fires within ten seconds, "no answer" is thrown.
    final CountDownLatch latch = new CountDownLatch(1);
    final AtomicReference<Object> result = new AtomicReference<Object>();
    promise.done(new com.intellij.util.Consumer<Object>() {
      @Override
      public void consume(Object value) {
        result.set(value);
        latch.countDown();
      }
    });
    promise.rejected(new com.intellij.util.Consumer<Throwable>() {
      @Override
      public void consume(Throwable error) {
        result.set(error);
        latch.countDown();
      }
    });
    if (!latch.await(10, TimeUnit.SECONDS)) {
      throw new AssertionError("no answer");
    }
    return result.get();
  }

  @Override
  public void close() throws IOException {
    // Closing the socket makes the reader's blocked read fail, which ends that thread before the
    // backend is stopped.
    socket.close();
    backend.stop();
  }
}
