/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** The plain Java list behind Arguments.createArray. */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) values.get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) values.get(index)).doubleValue();
  }

  @Override
  public String getString(int index) {
    return (String) values.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) values.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  @Override
  public ReadableType getType(int index) {
    return ReadableType.of(values.get(index));
  }

  /** Nested maps and arrays become HashMaps and ArrayLists. */
  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(toJava(value));
    }
    return list;
  }

  /**
   * Nested values are converted recursively, so toArrayList and JavaOnlyMap.toHashMap return deep
   * copies, unlike React Native's JavaOnlyArray and JavaOnlyMap, which return shallow copies of
   * their entries.
   */
  static Object toJava(Object value) {
    if (value instanceof JavaOnlyMap) {
      return ((JavaOnlyMap) value).toHashMap();
    } else if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }

  @Override
  public void pushNull() {
    values.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    values.add(value);
  }

  @Override
  public void pushDouble(double value) {
    values.add(value);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    values.add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
