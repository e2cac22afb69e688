/* Stand-in for React Native (not rebuilt: its bridge needs native libraries); see README. */
package com.facebook.react.uimanager;

import java.util.List;

public class ViewManagerRegistry {
  public ViewManagerRegistry(List<ViewManager> viewManagers) {
  }
}
