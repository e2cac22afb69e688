/* Stand-in for React Native's DoNotStrip annotation; see README. */
package com.facebook.proguard.annotations;

public @interface DoNotStrip {
}
