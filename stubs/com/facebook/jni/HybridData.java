/* Stand-in for React Native's HybridData (a native peer's handle); see README. */
package com.facebook.jni;

public class HybridData {
}
