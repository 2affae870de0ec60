// Stand-in for the debugger-support extension commands a real V8 gets from the evaluated debuggerSupport.js: the V8 backend stand-in answers them from its program state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.V8BackendStandIn.Frame;
import standin.V8BackendStandIn.Value;

final class V8SupportCommands {
  private V8SupportCommands() {
  }

  /** The support script is recognised by the extension commands it defines; they are answered once it was evaluated. */
  static boolean isSupportScript(String expression) {
    // Any global evaluate whose text contains this name counts as installing the support commands,
    // and nothing in it is run; V8 would execute the script instead.
    return expression.contains("getIndexedProperties");
  }

  static JsonElement answer(V8BackendStandIn backend, String command, JsonObject args) {
    if (!backend.isDebuggerSupportInstalled() || !command.equals("getFrames") && !command.equals("getObjects") && !command.equals("getProperties") && !command.equals("getIndexedProperties")) {
      throw new IllegalStateException("Unknown command \"" + command + "\"");
    }
    JsonObject body = new JsonObject();
    Set<Value> objects = new LinkedHashSet<>();
    if (command.equals("getFrames")) {
      List<Frame> frames = backend.frames();
      int from = args.has("from") ? args.get("from").getAsInt() : 0;
      int to = args.has("to") && args.get("to").getAsInt() >= 0 ? Math.min(args.get("to").getAsInt(), frames.size()) : frames.size();
      JsonArray array = new JsonArray();
      for (int i = from; i < to; i++) {
        Frame frame = frames.get(i);
        JsonObject json = new JsonObject();
        json.addProperty("index", i);
        json.addProperty("scriptId", frame.myFunction.myScript.id);
        json.addProperty("line", frame.myLine);
        json.addProperty("column", frame.myColumn);
        json.addProperty("functionName", frame.myFunction.myFunctionName);
        json.addProperty("thisObject", frame.myReceiver.handle);
        objects.add(frame.myReceiver);
        JsonArray scopes = new JsonArray();
        for (int j = 0; j < frame.myScopes.size(); j++) scopes.add(V8BackendStandIn.scopeJson(frame.myScopes.get(j), j));
        json.add("scopes", scopes);
        array.add(json);
      }
      body.add("frames", array);
    }
    else if (command.equals("getObjects")) {
      for (JsonElement id : args.getAsJsonArray("ids")) objects.add(backend.lookup(id.getAsInt()));
    }
    else {
      Value object = backend.lookup(args.get("id").getAsInt());
      boolean indexed = !args.has("indexed") || args.get("indexed").getAsBoolean();
      if (command.equals("getProperties")) {
        body.add("properties", properties(object, true, 0, indexed ? Integer.MAX_VALUE : 0, objects));
      }
      else {
        int length = object.isArray() ? (int)(double)(Double)object.myProperties.get("length").myPrimitive : 0;
        int from = args.has("from") ? Math.max(0, args.get("from").getAsInt()) : 0;
        int to = args.has("to") && args.get("to").getAsInt() >= 0 ? Math.min(args.get("to").getAsInt(), length) : length;
        int bucket = args.has("bucketThreshold") ? args.get("bucketThreshold").getAsInt() : Integer.MAX_VALUE;
        if (to - from > bucket) {
          JsonArray ranges = new JsonArray();
          for (int start = from; start < to; start += bucket) {
            ranges.add(start);
            ranges.add(Math.min(start + bucket, to));
          }
          body.add("ranges", ranges);
        }
        else if (args.has("componentType")) {
          JsonArray values = new JsonArray();
          for (int i = from; i < to; i++) values.add(object.myProperties.get(Integer.toString(i)).text());
          body.add("values", values);
        }
        else {
          body.add("properties", properties(object, false, from, to, objects));
        }
      }
    }
    JsonArray array = new JsonArray();
    for (Value value : objects) array.add(objectDescriptor(backend, value));
    body.add("objects", array);
    return body;
  }

  /** The object's properties: the named ones if asked, and the array indices in [from, to). */
  private static JsonArray properties(Value object, boolean named, int from, int to, Set<Value> objects) {
    JsonArray properties = new JsonArray();
    for (Map.Entry<String, Value> entry : object.myProperties.entrySet()) {
      String name = entry.getKey();
      boolean index = object.isArray() && name.matches("\\d+");
      if (index ? Integer.parseInt(name) < from || Integer.parseInt(name) >= to : !named) continue;
      Value value = entry.getValue();
      JsonObject property = new JsonObject();
      property.addProperty("name", name);
      property.addProperty("valueType", typeName(value));
      property.addProperty("getter", -1);
      property.addProperty("setter", -1);
      if (value.isPrimitive()) {
        if (value.myPrimitive != null) property.addProperty("value", value.text());
        property.addProperty("objectId", -1);
      }
      else {
        property.addProperty("objectId", value.handle);
        objects.add(value);
      }
      properties.add(property);
    }
    return properties;
  }

  private static JsonObject objectDescriptor(V8BackendStandIn backend, Value value) {
    JsonObject json = new JsonObject();
    boolean function = value.myType.equals("function");
    json.addProperty("id", value.handle);
    json.addProperty("type", typeName(value));
    json.addProperty("className", value.myClassName);
    json.addProperty("description", value.isArray() ? "Array[" + (value.myProperties.size() - 1) + "]" : value.isPrimitive() || function ? value.text() : value.myClassName);
    json.addProperty("scriptId", function ? value.myScript.id : -1);
    json.addProperty("line", function ? value.myLine : -1);
    json.addProperty("column", function ? value.myColumn : -1);
    if (function) {
      JsonArray scopes = new JsonArray();
      for (int i = 0; i < value.myScopes.size(); i++) scopes.add(V8BackendStandIn.scopeJson(value.myScopes.get(i), i));
      json.add("scopes", scopes);
    }
    return json;
  }

  static String typeName(Value value) {
    switch (value.myType) {
      case "function": return "FUNCTION";
      case "object": return value.isArray() ? "ARRAY" : "OBJECT";
      default: return value.myType.toUpperCase();
    }
  }
}
