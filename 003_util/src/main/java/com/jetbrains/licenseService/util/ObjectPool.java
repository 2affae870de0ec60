package com.jetbrains.licenseService.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps up to a given number of released objects for reuse. allocate() hands out a kept object, or
 * a new one from the factory when none is kept.
 */
public class ObjectPool<T> {
  /**
   * create and onAllocate run outside the pool's lock, so they may be slow without blocking
   * release.
   */
  public interface Factory<T> {
    T create();

    void onAllocate(T item);

    void onRelease(T item);
  }

  public static class Item<T> {
    private final ObjectPool<T> myPool;
    private final T myObject;

    private Item(ObjectPool<T> pool, T object) {
      myPool = pool;
      myObject = object;
    }

    public T get() {
      return myObject;
    }

    public void release() {
      myPool.release(myObject);
    }
  }

  private final int myCapacity;
  private final Factory<T> myFactory;
  private final Deque<T> myFree = new ArrayDeque<T>();

  public ObjectPool(int capacity, Factory<T> factory) {
    myCapacity = capacity;
    myFactory = factory;
  }

  public Item<T> allocate() {
    T object;
    synchronized (myFree) {
      // Polls from the front where release pushes, so the most recently released object is reused
      // first.
      object = myFree.poll();
    }
    if (object == null) {
      object = myFactory.create();
    }
    myFactory.onAllocate(object);
    return new Item<T>(this, object);
  }

  private void release(T object) {
    // onRelease runs even when the pool is full and the object is dropped; a capacity of 0 keeps
    // nothing.
    myFactory.onRelease(object);
    synchronized (myFree) {
      if (myFree.size() < myCapacity) {
        myFree.push(object);
      }
    }
  }
}
