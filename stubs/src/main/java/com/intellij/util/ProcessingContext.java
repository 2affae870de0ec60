// Stand-in for the host IDE's ProcessingContext: values shared between the steps of one completion.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myValues = new HashMap<>();

  public Object get(Object key) {
    return myValues.get(key);
  }

  public void put(Object key, Object value) {
    myValues.put(key, value);
  }
}
