// Stand-in for the host IDE's Stack: a list used as a stack; iteration runs from the bottom.
package com.intellij.util.containers;

import java.util.ArrayList;

public class Stack<T> extends ArrayList<T> {
  public void push(T value) {
    add(value);
  }

  public T pop() {
    return remove(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }

  public T peek() {
    return get(size() - 1);
  }
}
