/*
 * Runs AppBootstrap.init on the application before the inherited onCreate, so bootstrap comes
 * first.
 */
package com.lanvilor;

import com.lanvilor.sdk.wrapper.utils.AppBootstrap;

public final class CloudApp_
  extends CloudApp
{

  @Override
  public final void onCreate()
  {
    AppBootstrap.init(this);
    super.onCreate();
  }

}
