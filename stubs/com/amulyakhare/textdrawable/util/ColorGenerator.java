/* Replacement for the TextDrawable library, which no registry serves: only what this project calls; see README. */
package com.amulyakhare.textdrawable.util;

import java.util.List;

/** Picks a colour from a list by a key's hash, so the same key always gets the same colour. */
public class ColorGenerator {
  private final List<Integer> colors;

  private ColorGenerator(List<Integer> colors) {
    this.colors = colors;
  }

  public static ColorGenerator create(List<Integer> colorList) {
    return new ColorGenerator(colorList);
  }

  public int getColor(Object key) {
    return colors.get(Math.floorMod(key.hashCode(), colors.size()));
  }
}
