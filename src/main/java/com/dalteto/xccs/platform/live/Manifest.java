/*
 * Holds the permission string for push messages, scoped to the application ID.
 */
package com.dalteto.xccs.platform.live;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dalteto.letai.platform.live.permission.JPUSH_MESSAGE";
  }
}
