/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.fabric;

/** Fabric's core components; the new architecture is off, so nothing is registered. */
public class CoreComponentsRegistry {
  public static CoreComponentsRegistry register(ComponentFactory componentFactory) {
    return new CoreComponentsRegistry();
  }
}
