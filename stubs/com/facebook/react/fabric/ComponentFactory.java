/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.fabric;

/** Fabric's component factory; the new architecture is off, so it holds nothing. */
public class ComponentFactory {
}
