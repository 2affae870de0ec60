// Debugger support: adds the commands getFrames, getObjects, getProperties and getIndexedProperties to V8's debug
// command processor. Values are described by id (mirror handle), className, description, type and properties.
(function (processor) {
  var TYPES = {number: "NUMBER", string: "STRING", "boolean": "BOOLEAN", undefined: "UNDEFINED", "null": "NULL", object: "OBJECT", regexp: "OBJECT", error: "OBJECT", date: "OBJECT"};

  function valueType(mirror) {
    return mirror.isArray() ? "ARRAY" : mirror.isFunction() ? "FUNCTION" : TYPES[mirror.type()] || "OBJECT";
  }

  // Frames and functions both answer scopeCount() and scope(i).
  function describeScopes(holder) {
    var scopes = [];
    for (var i = 0; i < holder.scopeCount(); i++) {
      var scope = holder.scope(i);
      scopes.push({type: scope.scopeType(), index: scope.scopeIndex(), objectId: scope.scopeObject().handle()});
    }
    return scopes;
  }

  function describeObject(mirror) {
    var result = {id: mirror.handle(), className: mirror.className(), description: mirror.toText(), type: valueType(mirror)};
    if (mirror.isFunction() && mirror.script()) {
      var position = mirror.sourceLocation();
      result.scriptId = mirror.script().id();
      result.line = position ? position.line : -1;
      result.column = position ? position.column : -1;
      result.scopes = describeScopes(mirror);
    }
    return result;
  }

  function describeProperty(name, property, objects) {
    var result = {name: String(name), objectId: -1, getter: -1, setter: -1};
    if (property.isAccessor && property.isAccessor()) {
      if (property.hasGetter()) {
        result.getter = property.getter().handle();
        objects.push(describeObject(property.getter()));
      }
      if (property.hasSetter()) {
        result.setter = property.setter().handle();
        objects.push(describeObject(property.setter()));
      }
      return result;
    }
    var value = property.value();
    result.valueType = valueType(value);
    if (value.isPrimitive()) {
      result.value = value.isString() ? value.value() : value.toText();
    }
    else {
      result.objectId = value.handle();
      objects.push(describeObject(value));
    }
    return result;
  }


  var commands = {
    getFrames: function (args) {
      var count = this.exec_state_.frameCount();
      if (count == 0) {
        throw new Error("No frames");
      }
      var frames = [], objects = [];
      for (var i = args.from || 0, to = args.to == null ? count : Math.min(args.to, count); i < to; i++) {
        var frame = this.exec_state_.frame(i), func = frame.func(), receiver = frame.receiver();
        frames.push({index: i, scriptId: func.script() ? func.script().id() : -1, line: frame.sourceLine(), column: frame.sourceColumn(),
                     functionName: func.name() || func.inferredName(), thisObject: receiver.isPrimitive() ? -1 : receiver.handle(), scopes: describeScopes(frame)});
        if (!receiver.isPrimitive()) {
          objects.push(describeObject(receiver));
        }
      }
      return {frames: frames, objects: objects};
    },

    getObjects: function (args) {
      var objects = [];
      for (var i = 0; i < args.ids.length; i++) {
        objects.push(describeObject(LookupMirror(args.ids[i])));
      }
      return {objects: objects};
    },

    getProperties: function (args) {
      var mirror = LookupMirror(args.id), names = mirror.propertyNames(), properties = [], objects = [];
      for (var i = 0; i < names.length; i++) {
        if (args.indexed || String(names[i] >>> 0) !== String(names[i])) {
          properties.push(describeProperty(names[i], mirror.property(names[i]), objects));
        }
      }
      return {properties: properties, objects: objects};
    },

    getIndexedProperties: function (args) {
      var mirror = LookupMirror(args.id), from = args.from, to = Math.min(args.to, mirror.length());
      if (to - from > args.bucketThreshold) {
        var ranges = [];
        for (var start = from; start < to; start += args.bucketThreshold) {
          ranges.push(start, Math.min(start + args.bucketThreshold, to));
        }
        return {ranges: ranges};
      }
      var values = [], properties = [], objects = [];
      for (var i = from; i < to; i++) {
        var property = mirror.property(String(i));
        if (args.componentType != null) {
          values.push(property.value().toText());
        }
        else {
          properties.push(describeProperty(i, property, objects));
        }
      }
      return args.componentType != null ? {values: values} : {properties: properties, objects: objects};
    }
  };

  var processDebugJSONRequest = processor.processDebugJSONRequest;
  processor.processDebugJSONRequest = function (json) {
    var request = JSON.parse(json);
    var command = commands[request.command];
    if (!command) {
      return processDebugJSONRequest.call(this, json);
    }

    var response = this.createResponse(request);
    try {
      response.body = command.call(this, request.arguments || {});
    }
    catch (e) {
      response.failed(String(e.message || e));
    }
    response.running = this.running_;
    return response.toJSONProtocol();
  };
})(DebugCommandProcessor.prototype);
