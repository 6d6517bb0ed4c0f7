/*
 * Named states for an ad's loading and lifecycle, from NONE to START.
 */
package com.lanvilor.ads;

public enum AdLoadingState {
  NONE,
  LOADING,
  LOADED,
  FAIL,
  PAUSE,
  RESUME,
  START
}
