/*
 * Implements V8's JSON request/response protocol on top of a MessageWriter. send writes a request
 * with a new sequence number, registers a pending promise under that number and hands the bytes to
 * the writer. The transport calls processIncoming for each whole message. Events go to the
 * EventMap, and a response settles and removes the pending request whose seq equals its
 * request_seq. Successful responses are also kept as lastSuccessResponse so that callbacks can
 * read their refs.
 */
package org.jetbrains.v8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.sdk.internal.v8native.protocol.input.SuccessCommandResponse;
import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.rpc.CommandProcessor;
import org.jetbrains.rpc.MessageWriter;

/**
 * Sends requests with increasing seq numbers and settles each request's promise when the response with that
 * request_seq arrives; events go to the event map. The transport calls processIncoming with each whole JSON message,
 * one at a time.
 */
public class V8CommandProcessor {
  private final MessageWriter messageWriter;
  private final EventMap eventMap;

  private final AtomicInteger currentSequence = new AtomicInteger();
  /**
   * send may run on any thread while processIncoming runs on the transport's thread, so the map is
   * concurrent.
   */
  private final Map<Integer, PendingRequest<?>> pendingRequests = new ConcurrentHashMap<Integer, PendingRequest<?>>();

  private volatile SuccessCommandResponse lastSuccessResponse;

  public V8CommandProcessor(@NotNull MessageWriter messageWriter, @NotNull EventMap eventMap) {
    this.messageWriter = messageWriter;
    this.eventMap = eventMap;
  }

  @NotNull
  public <T> Promise<T> send(@NotNull V8Request<T> request) {
    // Numbers start at 1 and never repeat within one processor, so each response finds exactly one
    // request.
    int seq = currentSequence.incrementAndGet();
    AsyncPromise<T> promise = new AsyncPromise<T>();
    StringWriter out = new StringWriter();
    try {
      JsonWriter writer = new JsonWriter(out);
      // Produces for example {"seq":3,"type":"request","command":"evaluate","arguments":{...}},
      // with the arguments written by the request itself.
      writer.beginObject().name("seq").value(seq).name("type").value("request").name("command").value(request.getCommand());
      writer.name("arguments").beginObject();
      request.writeArguments(writer);
      writer.endObject().endObject().close();
    }
    catch (IOException e) {
      // A request that cannot be serialized is rejected before it is registered or sent.
      promise.setError(e);
      return promise;
    }

    // Registered before sending, so that a response arriving right away still finds its request.
    pendingRequests.put(seq, new PendingRequest<T>(request, promise));
    if (!messageWriter.send(Unpooled.copiedBuffer(out.toString(), StandardCharsets.UTF_8))) {
      pendingRequests.remove(seq);
      promise.setError(new RuntimeException("Cannot send request " + request.getCommand()));
    }
    return promise;
  }

  /**
   * The last response with success true. Read it in the callback of the request it answers.
   */
  public SuccessCommandResponse lastSuccessResponse() {
    return lastSuccessResponse;
  }

  public void processIncoming(@NotNull String json) {
    // Parsing happens before any dispatch; a message that is not a JSON object throws to the
    // transport's caller.
    JsonObject message = JsonParser.parseString(json).getAsJsonObject();
    JsonElement type = message.get("type");
    if (type != null && "event".equals(type.getAsString())) {
      try {
        eventMap.handleEvent(message);
      }
      catch (Throwable e) {
        CommandProcessor.LOG.error("Cannot handle event " + message.get("event"), e);
      }
      return;
    }

    JsonElement requestSeq = message.get("request_seq");
    // remove makes each request settle once: a second response with the same request_seq is only
    // logged.
    PendingRequest<?> pendingRequest = requestSeq == null ? null : pendingRequests.remove(requestSeq.getAsInt());
    if (pendingRequest == null) {
      CommandProcessor.LOG.warn("Response to no pending request: " + json);
      return;
    }

    JsonElement success = message.get("success");
    if (success != null && success.getAsBoolean()) {
      SuccessCommandResponse response = new SuccessCommandResponse(message);
      // Set before resolving, so that the request's callbacks, which run in this call, read the
      // response they answer.
      lastSuccessResponse = response;
      pendingRequest.resolve(response.body());
    }
    else {
      JsonElement errorMessage = message.get("message");
      // A failed response, or one without success, rejects with the server's message, or "Request
      // failed" when none is given.
      pendingRequest.promise.setError(new RuntimeException(errorMessage == null || errorMessage.isJsonNull() ? "Request failed" : errorMessage.getAsString()));
    }
  }

  private static final class PendingRequest<T> {
    final V8Request<T> request;
    final AsyncPromise<T> promise;

    PendingRequest(V8Request<T> request, AsyncPromise<T> promise) {
      this.request = request;
      this.promise = promise;
    }

    void resolve(JsonElement body) {
      T result;
      try {
        // Parse errors in the body reject the promise instead of escaping into processIncoming.
        result = request.readResult(body);
      }
      catch (Throwable e) {
        promise.setError(e);
        return;
      }
      promise.setResult(result);
    }
  }
}
