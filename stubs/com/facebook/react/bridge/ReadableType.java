/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.bridge;

public enum ReadableType {
  Null,
  Boolean,
  Number,
  String,
  Map,
  Array;

  static ReadableType of(Object value) {
    if (value == null) {
      return Null;
    } else if (value instanceof Boolean) {
      return Boolean;
    } else if (value instanceof Number) {
      return Number;
    } else if (value instanceof String) {
      return String;
    } else if (value instanceof ReadableMap) {
      return Map;
    }
    return Array;
  }
}
