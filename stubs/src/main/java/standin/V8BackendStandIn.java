// Stand-in for a V8 debugger backend: a server on 127.0.0.1 speaking the V8 JSON debugger protocol over Content-Length framed TCP; no JavaScript engine, it answers from a plain program state it is given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program state is built with the methods below (scripts from .js files, values, scopes, frames
 * top first, a thrown exception); {@link #start()} opens the server. Step rules: "next" moves the top
 * frame one line down, "in" enters the next frame given by {@link #addStepInFrame} (else acts as
 * "next"), "out" pops the top frame; each step ends with a break event. A plain continue runs on
 * (frames are then hidden) unless a thrown exception matches the exception-break setting.
 */
public class V8BackendStandIn {
  public static final int GLOBAL = 0, LOCAL = 1, CLOSURE = 3;

  private final String myVersion;
  private final int myContextHandle;
  private int myNextHandle = 1;
  private int myNextScriptId = 10;
  private final Map<Integer, Script> myScripts = new LinkedHashMap<>();
  private final Map<Integer, Value> myValues = new ConcurrentHashMap<>();
  private final List<Frame> myStack = new ArrayList<>();
  private final Deque<Frame> myStepInFrames = new ArrayDeque<>();
  private final Map<String, Integer> myRequestCounts = new ConcurrentHashMap<>();
  private boolean myRunning;
  private boolean myRestarted;
  private boolean myBreakOnAll, myBreakOnUncaught;
  private Value myException;
  private boolean myExceptionUncaught;
  private boolean myDebuggerSupportInstalled;
  private ServerSocket myServer;
  private volatile Socket mySocket;
  private volatile OutputStream myOut;
  private int mySeq = 1;

  public V8BackendStandIn(String version) {
    myVersion = version;
    myContextHandle = newValue("context", null, null).handle;
  }

  // ---- program state ----

  public static final class Script {
    public final int id;
    public final String name;
    String mySource;

    Script(int id, String name, String source) {
      this.id = id;
      this.name = name;
      mySource = source;
    }

    int lineCount() {
      return mySource.split("\n", -1).length;
    }
  }

  /** A value: a primitive (type number, string, boolean, undefined, null) or an object, array or function with properties. */
  public static final class Value {
    public final int handle;
    final String myType;
    final Object myPrimitive;
    final String myClassName;
    final Map<String, Value> myProperties = new LinkedHashMap<>();
    String myFunctionName;
    Script myScript;
    int myLine, myColumn;
    final List<Scope> myScopes = new ArrayList<>();

    Value(int handle, String type, Object primitive, String className) {
      this.handle = handle;
      myType = type;
      myPrimitive = primitive;
      myClassName = className;
    }

    public Value put(String name, Value value) {
      myProperties.put(name, value);
      return this;
    }

    boolean isPrimitive() {
      return myClassName == null;
    }

    boolean isArray() {
      return "Array".equals(myClassName);
    }

    String text() {
      if (myType.equals("function")) return "function " + myFunctionName + "() { [code] }";
      if (!isPrimitive()) return "#<" + myClassName + ">";
      if (myPrimitive instanceof Double && (Double)myPrimitive == Math.rint((Double)myPrimitive)) return Long.toString(((Double)myPrimitive).longValue());
      return String.valueOf(myPrimitive != null ? myPrimitive : myType);
    }
  }

  public static final class Scope {
    public final int type;
    public final Value object;

    Scope(int type, Value object) {
      this.type = type;
      this.object = object;
    }

    public Scope put(String name, Value value) {
      object.put(name, value);
      return this;
    }
  }

  public static final class Frame {
    final Value myFunction;
    final Value myReceiver;
    int myLine, myColumn;
    final List<Scope> myScopes;

    Frame(Value function, Value receiver, int line, int column, List<Scope> scopes) {
      myFunction = function;
      myReceiver = receiver;
      myLine = line;
      myColumn = column;
      myScopes = scopes;
    }
  }

  private synchronized Value newValue(String type, Object primitive, String className) {
    Value value = new Value(myNextHandle++, type, primitive, className);
    myValues.put(value.handle, value);
    return value;
  }

  public Value number(double value) {
    return newValue("number", value, null);
  }

  public Value string(String value) {
    return newValue("string", value, null);
  }

  public Value bool(boolean value) {
    return newValue("boolean", value, null);
  }

  public Value undefined() {
    return newValue("undefined", null, null);
  }

  public Value nullValue() {
    return newValue("null", null, null);
  }

  public Value object(String className) {
    return newValue("object", null, className);
  }

  public Value array(Value... elements) {
    Value array = newValue("object", null, "Array");
    for (int i = 0; i < elements.length; i++) {
      array.put(Integer.toString(i), elements[i]);
    }
    return array.put("length", number(elements.length));
  }

  /** A function defined in the script at the given (0-based) position of its opening parenthesis, with its scopes. */
  public Value function(String name, Script script, int line, int column, Scope... scopes) {
    Value function = newValue("function", null, "Function");
    function.myFunctionName = name;
    function.myScript = script;
    function.myLine = line;
    function.myColumn = column;
    function.myScopes.addAll(Arrays.asList(scopes));
    return function;
  }

  public Scope scope(int type) {
    return new Scope(type, object("Object"));
  }

  /** A frame of the function at a 0-based line/column of its script, with its scopes (local first, global last). */
  public Frame frame(Value function, int line, int column, Scope... scopes) {
    return new Frame(function, object("Object"), line, column, new ArrayList<>(Arrays.asList(scopes)));
  }

  public Script addScript(File file) throws IOException {
    return addScript(file, true);
  }

  /** A script compiled while connected is announced with an afterCompile event unless announce is false (a missed event). */
  public synchronized Script addScript(File file, boolean announce) throws IOException {
    Script script = new Script(myNextScriptId++, file.getAbsolutePath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    myScripts.put(script.id, script);
    if (announce && myOut != null) {
      JsonObject body = new JsonObject();
      body.add("script", scriptJson(script, false));
      JsonArray refs = new JsonArray();
      refs.add(contextJson());
      sendEvent("afterCompile", body, refs);
    }
    return script;
  }

  /** Drops a script, as the VM's garbage collector would, and tells the client with a scriptCollected event. */
  public synchronized void collectScript(Script script) {
    myScripts.remove(script.id);
    JsonObject body = new JsonObject();
    JsonObject scriptId = new JsonObject();
    scriptId.addProperty("id", script.id);
    body.add("script", scriptId);
    sendEvent("scriptCollected", body, new JsonArray());
  }

  /** The call stack, top frame first. */
  public synchronized void setStack(Frame... frames) {
    myStack.clear();
    myStack.addAll(Arrays.asList(frames));
  }

  /** The frame a later step in enters. */
  public synchronized void addStepInFrame(Frame frame) {
    myStepInFrames.add(frame);
  }

  public synchronized void setRunning(boolean running) {
    myRunning = running;
  }

  public synchronized boolean isRunning() {
    return myRunning;
  }

  /** The top frame throws this value; the next resume pauses on it if the exception-break setting matches. */
  public synchronized void throwException(Value exception, boolean uncaught) {
    myException = exception;
    myExceptionUncaught = uncaught;
  }

  public int getRequestCount(String command) {
    Integer count = myRequestCounts.get(command);
    return count == null ? 0 : count;
  }

  /** The program stops (a debugger statement or breakpoint) at its top frame: a break event. */
  public synchronized void pause() {
    myRunning = false;
    sendBreak("break", null);
  }

  // ---- server ----

  public int start() throws IOException {
    myServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread thread = new Thread(this::acceptLoop, "V8 backend stand-in");
    thread.setDaemon(true);
    thread.start();
    return myServer.getLocalPort();
  }

  public void stop() throws IOException {
    myServer.close();
    Socket socket = mySocket;
    if (socket != null) socket.close();
  }

  private void acceptLoop() {
    while (!myServer.isClosed()) {
      try (Socket socket = myServer.accept()) {
        mySocket = socket;
        socket.setTcpNoDelay(true);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        synchronized (this) {
          myOut = socket.getOutputStream();
          myOut.write(("Type: connect\r\nV8-Version: " + myVersion + "\r\nProtocol-Version: 1\r\nEmbedding-Host: stand-in\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
          myOut.flush();
        }
        String message;
        while ((message = readMessage(in)) != null) {
          if (!message.isEmpty()) {
            handle(JsonParser.parseString(message).getAsJsonObject());
          }
        }
      }
      catch (IOException ignored) {
      }
      finally {
        synchronized (this) {
          myOut = null;
        }
      }
    }
  }

  /** Reads one framed message body, or null at the end of the stream (also used by the example's and tests' transport). */
  public static String readMessage(InputStream in) throws IOException {
    int length = -1;
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    while (true) {
      int c = in.read();
      if (c == -1) return null;
      if (c != '\n') {
        if (c != '\r') line.write(c);
        continue;
      }
      String header = line.toString("UTF-8");
      line.reset();
      if (header.isEmpty()) break;
      if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
    }
    byte[] body = in.readNBytes(Math.max(length, 0));
    return body.length < length ? null : new String(body, StandardCharsets.UTF_8);
  }

  private synchronized void send(JsonObject message) {
    if (myOut == null) return;
    message.addProperty("seq", mySeq++);
    try {
      writeMessage(myOut, message.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException ignored) {
    }
  }

  /** Writes one message body with its Content-Length header. */
  public static void writeMessage(OutputStream out, byte[] body) throws IOException {
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    frame.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    frame.write(body);
    frame.writeTo(out);
    out.flush();
  }

  private void sendEvent(String event, JsonObject body, JsonArray refs) {
    JsonObject message = new JsonObject();
    message.addProperty("type", "event");
    message.addProperty("event", event);
    message.add("body", body);
    message.add("refs", refs);
    message.addProperty("running", myRunning);
    send(message);
  }

  // ---- requests ----

  private static final class Failure extends RuntimeException {
    Failure(String message) {
      super(message);
    }
  }

  private synchronized void handle(JsonObject request) {
    String command = request.get("command").getAsString();
    myRequestCounts.merge(command, 1, Integer::sum);
    JsonObject args = request.has("arguments") && request.get("arguments").isJsonObject() ? request.getAsJsonObject("arguments") : new JsonObject();
    JsonObject response = new JsonObject();
    response.addProperty("type", "response");
    response.addProperty("request_seq", request.get("seq").getAsInt());
    response.addProperty("command", command);
    Set<Value> refs = new LinkedHashSet<>();
    List<Runnable> after = new ArrayList<>();
    try {
      JsonElement body = answer(command, args, refs, after);
      response.addProperty("success", true);
      if (body != null) response.add("body", body);
    }
    catch (Failure | IllegalStateException | IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
      response.addProperty("success", false);
      response.addProperty("message", e.getMessage() == null ? e.toString() : e.getMessage());
    }
    JsonArray refArray = new JsonArray();
    for (Value ref : refs) {
      refArray.add(ref.handle == myContextHandle ? contextJson() : valueJson(ref, null));
    }
    response.add("refs", refArray);
    response.addProperty("running", myRunning);
    send(response);
    for (Runnable runnable : after) {
      runnable.run();
    }
  }

  private JsonElement answer(String command, JsonObject args, Set<Value> refs, List<Runnable> after) {
    switch (command) {
      case "version": {
        JsonObject body = new JsonObject();
        body.addProperty("V8Version", myVersion);
        return body;
      }
      case "scripts":
        return scripts(args, refs);
      case "frame":
        return frameJson(frames().get(intArg(args, "number", 0)), refs);
      case "backtrace":
        return backtrace(args, refs);
      case "evaluate":
        return valueJson(evaluate(args), refs);
      case "suspend":
        if (!myRunning) return null;
        myRunning = false;
        if (!myStack.isEmpty()) after.add(() -> sendBreak("break", null));
        return null;
      case "continue":
        return resume(args.has("stepaction") ? args.get("stepaction").getAsString() : null, after);
      case "changelive":
        return changeLive(args);
      case "restartframe":
        return restartFrame(intArg(args, "frame", 0));
      case "setexceptionbreak": {
        String type = args.get("type").getAsString();
        boolean enabled = !args.has("enabled") || args.get("enabled").getAsBoolean();
        if (type.equals("all")) myBreakOnAll = enabled;
        else if (type.equals("uncaught")) myBreakOnUncaught = enabled;
        else throw new Failure("Unknown exception break type " + type);
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("enabled", enabled);
        return body;
      }
      default:
        // Standard V8 debugger commands that are not handled above, such as setbreakpoint,
        // clearbreakpoint, lookup, scope and source, fall through to the support commands here and
        // come back as "Unknown command" failures, whereas V8 answers them.
        return V8SupportCommands.answer(this, command, args);
    }
  }

  private static int intArg(JsonObject args, String name, int defaultValue) {
    return args.has(name) ? args.get(name).getAsInt() : defaultValue;
  }

  /** The frames the client can see: none while the program runs. */
  List<Frame> frames() {
    if (myRunning || myStack.isEmpty()) throw new Failure("No frames");
    return myStack;
  }

  Value lookup(int handle) {
    Value value = myValues.get(handle);
    if (value == null) throw new Failure("Object #" + handle + "# not found");
    return value;
  }

  public synchronized Script getScript(int id) {
    return myScripts.get(id);
  }

  boolean isDebuggerSupportInstalled() {
    return myDebuggerSupportInstalled;
  }

  private JsonArray scripts(JsonObject args, Set<Value> refs) {
    int types = intArg(args, "types", 4);
    boolean includeSource = args.has("includeSource") && args.get("includeSource").getAsBoolean();
    Set<Integer> ids = null;
    if (args.has("ids")) {
      ids = new LinkedHashSet<>();
      for (JsonElement id : args.getAsJsonArray("ids")) ids.add(id.getAsInt());
    }
    JsonArray result = new JsonArray();
    // every script here is a normal one (scriptType 2, types bit 4)
    if ((types & 4) != 0) {
      for (Script script : myScripts.values()) {
        if (ids == null || ids.contains(script.id)) {
          result.add(scriptJson(script, includeSource));
          refs.add(myValues.get(myContextHandle));
        }
      }
    }
    return result;
  }

  JsonObject scriptJson(Script script, boolean includeSource) {
    JsonObject json = new JsonObject();
    json.addProperty("handle", script.id);
    json.addProperty("type", "script");
    json.addProperty("name", script.name);
    json.addProperty("id", script.id);
    json.addProperty("lineOffset", 0);
    json.addProperty("columnOffset", 0);
    json.addProperty("lineCount", script.lineCount());
    json.addProperty("sourceLength", script.mySource.length());
    json.addProperty("scriptType", 2);
    json.add("context", ref(myContextHandle));
    if (includeSource) json.addProperty("source", script.mySource);
    return json;
  }

  private JsonObject contextJson() {
    JsonObject json = new JsonObject();
    json.addProperty("handle", myContextHandle);
    json.addProperty("type", "context");
    json.addProperty("data", "page,1");
    return json;
  }

  private static JsonObject ref(int handle) {
    JsonObject json = new JsonObject();
    json.addProperty("ref", handle);
    return json;
  }

  /** A value in the protocol's handle form; the values it references go to refs. */
  JsonObject valueJson(Value value, Set<Value> refs) {
    JsonObject json = new JsonObject();
    json.addProperty("handle", value.handle);
    json.addProperty("type", value.myType);
    if (value.isPrimitive()) {
      if (value.myPrimitive instanceof Double) json.addProperty("value", new BigDecimal(value.text()));
      else if (value.myPrimitive instanceof Boolean) json.addProperty("value", (Boolean)value.myPrimitive);
      else if (value.myPrimitive instanceof String) json.addProperty("value", (String)value.myPrimitive);
    }
    else {
      json.addProperty("className", value.myClassName);
      JsonArray properties = new JsonArray();
      for (Map.Entry<String, Value> entry : value.myProperties.entrySet()) {
        JsonObject property = ref(entry.getValue().handle);
        property.addProperty("name", entry.getKey());
        properties.add(property);
        if (refs != null) refs.add(entry.getValue());
      }
      json.add("properties", properties);
      if (value.myType.equals("function")) {
        json.addProperty("name", value.myFunctionName);
        json.addProperty("inferredName", "");
        json.addProperty("scriptId", value.myScript.id);
        json.addProperty("line", value.myLine);
        json.addProperty("column", value.myColumn);
        JsonArray scopes = new JsonArray();
        for (int i = 0; i < value.myScopes.size(); i++) scopes.add(scopeJson(value.myScopes.get(i), i));
        json.add("scopes", scopes);
      }
    }
    json.addProperty("text", value.text());
    return json;
  }

  static JsonObject scopeJson(Scope scope, int index) {
    JsonObject json = new JsonObject();
    json.addProperty("type", scope.type);
    json.addProperty("index", index);
    json.addProperty("objectId", scope.object.handle);
    return json;
  }

  JsonObject frameJson(Frame frame, Set<Value> refs) {
    int index = myStack.indexOf(frame);
    Script script = frame.myFunction.myScript;
    JsonObject json = new JsonObject();
    json.addProperty("type", "frame");
    json.addProperty("index", index);
    json.add("receiver", ref(frame.myReceiver.handle));
    JsonObject func = ref(frame.myFunction.handle);
    func.addProperty("type", "function");
    func.addProperty("name", frame.myFunction.myFunctionName);
    func.addProperty("inferredName", "");
    func.addProperty("scriptId", script.id);
    json.add("func", func);
    JsonObject scriptRef = ref(script.id);
    scriptRef.addProperty("scriptId", script.id);
    json.add("script", scriptRef);
    JsonArray scopes = new JsonArray();
    for (int i = 0; i < frame.myScopes.size(); i++) {
      Scope scope = frame.myScopes.get(i);
      scopes.add(scopeJson(scope, i));
    }
    json.addProperty("line", frame.myLine);
    json.addProperty("column", frame.myColumn);
    json.add("scopes", scopes);
    json.addProperty("text", "#" + index + " " + frame.myFunction.myFunctionName + "() " + script.name + " line " + (frame.myLine + 1) + " column " + (frame.myColumn + 1));
    refs.add(frame.myReceiver);
    refs.add(frame.myFunction);
    return json;
  }

  private JsonObject backtrace(JsonObject args, Set<Value> refs) {
    List<Frame> frames = myRunning ? new ArrayList<>() : myStack;
    // Only fromFrame and toFrame are read; V8's bottom argument, which counts frames from the
    // bottom of the stack, is ignored here.
    int from = Math.min(intArg(args, "fromFrame", 0), frames.size());
    int to = intArg(args, "toFrame", frames.size());
    to = to < 0 || to > frames.size() ? frames.size() : Math.max(to, from);
    JsonObject body = new JsonObject();
    body.addProperty("fromFrame", from);
    body.addProperty("toFrame", to);
    body.addProperty("totalFrames", frames.size());
    JsonArray array = new JsonArray();
    for (int i = from; i < to; i++) array.add(frameJson(frames.get(i), refs));
    body.add("frames", array);
    return body;
  }

  /** A name visible in the frame (scopes in order), optionally followed by .property parts; a global evaluate looks in the global scope or installs the debugger-support script. */
  private Value evaluate(JsonObject args) {
    // No JavaScript is run, unlike in V8, which evaluates any expression. Only a bare name is
    // looked up, first in additional_context, then in the frame's scopes, then in every frame's
    // global scopes, and then followed through dotted property names. For example, "a.b.c"
    // resolves a, then yields undefined for any missing b or c, while "1+2" or "f()" fails as a
    // ReferenceError on the whole text.
    String expression = args.get("expression").getAsString().trim();
    Map<String, Value> names = new LinkedHashMap<>();
    if (args.has("additional_context")) {
      for (JsonElement element : args.getAsJsonArray("additional_context")) {
        JsonObject context = element.getAsJsonObject();
        String type = context.has("type") ? context.get("type").getAsString() : null;
        Value value = context.has("handle") ? lookup(context.get("handle").getAsInt())
          : "string".equals(type) ? string(context.get("stringDescription").getAsString())
          : "number".equals(type) ? number(Double.parseDouble(context.get("stringDescription").getAsString()))
          : "boolean".equals(type) ? bool(Boolean.parseBoolean(context.get("stringDescription").getAsString()))
          : "null".equals(type) ? nullValue() : undefined();
        names.put(context.get("name").getAsString(), value);
      }
    }
    boolean global = args.has("global") && args.get("global").getAsBoolean();
    if (global && V8SupportCommands.isSupportScript(expression)) {
      myDebuggerSupportInstalled = true;
      return undefined();
    }
    List<Scope> scopes = new ArrayList<>();
    if (!global) scopes.addAll(frames().get(intArg(args, "frame", 0)).myScopes);
    for (Frame frame : myStack) {
      for (Scope scope : frame.myScopes) {
        if (scope.type == GLOBAL) scopes.add(scope);
      }
    }
    String[] parts = expression.split("\\.");
    Value value = names.get(parts[0]);
    for (int i = 0; i < scopes.size() && value == null; i++) {
      value = scopes.get(i).object.myProperties.get(parts[0]);
    }
    if (value == null) throw new Failure("ReferenceError: " + parts[0] + " is not defined");
    for (int i = 1; i < parts.length; i++) {
      Value property = value.myProperties.get(parts[i]);
      value = property != null ? property : undefined();
    }
    return value;
  }

  /**
   * Steps execute nothing, whereas V8 runs to the next statement actually reached. Here "next"
   * moves the top frame to column 0 of the following line, wherever that is. "in" enters only a
   * frame queued with addStepInFrame, or, just after restartframe, stays at the restarted frame.
   * "out" removes the top frame and leaves the caller's position unchanged. V8's stepcount
   * argument is ignored.
   */
  private JsonElement resume(String stepAction, List<Runnable> after) {
    if (myRunning) throw new Failure("VM is already running");
    if (stepAction == null) {
      if (myException != null && (myBreakOnAll || myExceptionUncaught && myBreakOnUncaught) && !myStack.isEmpty()) {
        Value exception = myException;
        myException = null;
        after.add(() -> sendBreak("exception", exception));
        return null;
      }
      myException = null;
      myRunning = true;
      return null;
    }
    if (stepAction.equals("out")) {
      myStack.remove(0);
    }
    else if (stepAction.equals("in") && (myRestarted || !myStepInFrames.isEmpty())) {
      if (!myRestarted) myStack.add(0, myStepInFrames.poll());
    }
    else if (stepAction.equals("in") || stepAction.equals("next")) {
      myStack.get(0).myLine++;
      myStack.get(0).myColumn = 0;
    }
    else {
      throw new Failure("Invalid stepaction argument \"" + stepAction + "\".");
    }
    myRestarted = false;
    if (myStack.isEmpty()) {
      myRunning = true;
      return null;
    }
    // the step runs and stops again at once
    myRunning = true;
    after.add(() -> sendBreak("break", null));
    return null;
  }

  private synchronized void sendBreak(String event, Value exception) {
    myRunning = false;
    Frame top = myStack.get(0);
    Script script = top.myFunction.myScript;
    // V8's break and exception event bodies also carry invocationText and sourceLineText; this
    // body has only the position and a short script description.
    JsonObject body = new JsonObject();
    body.addProperty("sourceLine", top.myLine);
    body.addProperty("sourceColumn", top.myColumn);
    JsonObject scriptJson = new JsonObject();
    scriptJson.addProperty("id", script.id);
    scriptJson.addProperty("name", script.name);
    scriptJson.addProperty("lineOffset", 0);
    scriptJson.addProperty("columnOffset", 0);
    scriptJson.addProperty("lineCount", script.lineCount());
    body.add("script", scriptJson);
    Set<Value> refs = new LinkedHashSet<>();
    if (exception != null) {
      body.addProperty("uncaught", myExceptionUncaught);
      body.add("exception", valueJson(exception, refs));
    }
    else {
      body.add("breakpoints", new JsonArray());
    }
    JsonArray refArray = new JsonArray();
    for (Value ref : refs) refArray.add(valueJson(ref, null));
    sendEvent(event, body, refArray);
  }

  private JsonObject changeLive(JsonObject args) {
    Script script = myScripts.get(args.get("script_id").getAsInt());
    if (script == null) throw new Failure("Script not found");
    String newSource = args.get("new_source").getAsString();
    boolean preview = args.has("preview_only") && args.get("preview_only").getAsBoolean();
    String[] oldLines = script.mySource.split("\n", -1), newLines = newSource.split("\n", -1);
    int firstChanged = 0;
    while (firstChanged < oldLines.length && firstChanged < newLines.length && oldLines[firstChanged].equals(newLines[firstChanged])) firstChanged++;
    boolean changed = !script.mySource.equals(newSource);
    // a frame of this script at or below the first changed line runs changed code: the stack is modified, and a step
    // in is recommended when that is the top frame
    boolean stackModified = false;
    for (Frame frame : myStack) {
      stackModified |= changed && frame.myFunction.myScript == script && frame.myLine >= firstChanged;
    }
    boolean stepIn = stackModified && !myStack.isEmpty() && myStack.get(0).myFunction.myScript == script;
    if (!preview) script.mySource = newSource;
    JsonObject result = new JsonObject();
    result.addProperty("updated", !preview && changed);
    result.addProperty("stack_modified", stackModified);
    result.addProperty("stack_update_needs_step_in", stepIn);
    JsonObject body = new JsonObject();
    // The change log is always empty here, while V8's live edit reports which functions changed.
    // stack_modified is decided only by whether a frame of this script sits at or below the first
    // differing line, not by which functions actually changed.
    body.add("change_log", new JsonArray());
    body.add("result", result);
    body.addProperty("stepin_recommended", stepIn);
    return body;
  }

  /** Drops the frames above the given one and puts it back at its function's start; a step in then stops there. */
  private JsonObject restartFrame(int index) {
    Frame frame = frames().get(index);
    myStack.subList(0, index).clear();
    frame.myLine = frame.myFunction.myLine;
    frame.myColumn = frame.myFunction.myColumn;
    myRestarted = true;
    JsonObject result = new JsonObject();
    result.addProperty("stack_update_needs_step_in", true);
    JsonObject body = new JsonObject();
    body.add("result", result);
    return body;
  }
}
