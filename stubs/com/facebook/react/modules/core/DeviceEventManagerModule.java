/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** The JS module that receives device events. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
