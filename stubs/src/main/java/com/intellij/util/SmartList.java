// Stand-in for the host IDE's SmartList: a list made for few elements.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList(E element) {
    add(element);
  }
}
