// Stand-in for the host debugger's ValueType: the kinds of script values. The ordinal goes on the wire, keep the order.
package org.jetbrains.debugger.values;

public enum ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NULL, UNDEFINED
}
