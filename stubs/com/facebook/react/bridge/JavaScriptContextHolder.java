/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.bridge;

/** Holds the JS runtime's context; no runtime exists here. */
public class JavaScriptContextHolder {
}
