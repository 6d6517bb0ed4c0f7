/*
 * Immutable AutoValue types that describe the app, the operating system and the device, grouped
 * under one SystemInfo. Each nested class exposes only abstract getters and a static create
 * factory. Callers build AppInfo, OsData and ClientInfo first and pass them to SystemInfo.create.
 * AppInfo, ClientInfo and SystemInfo are backed by AutoValue generated classes, while OsData is
 * backed by the hand-written OsDataValue.
 */
package app.system;

import com.google.auto.value.AutoValue;

import app.platform.PlatformType;

@AutoValue
public abstract class SystemInfo {

   public SystemInfo() {
   }

   /**
    * The three parts are handed on in appInfo, osData, clientInfo order, and the getters return
    * them unchanged.
    */
   public static app.system.SystemInfo create(app.system.SystemInfo.AppInfo appInfo, app.system.SystemInfo.OsData osData, app.system.SystemInfo.ClientInfo clientInfo) {
      return new AutoValue_SystemInfo(appInfo, osData, clientInfo);
   }

   public abstract app.system.SystemInfo.AppInfo getAppInfo();

   public abstract app.system.SystemInfo.ClientInfo getClientInfo();

   public abstract app.system.SystemInfo.OsData getOsData();

   @AutoValue
   public abstract static class OsData {
      public OsData() {
      }

      /**
       * Returns an OsDataValue, which throws NullPointerException for a null release or code name.
       */
      public static app.system.SystemInfo.OsData create(String osRelease, String osCodeName, boolean rooted) {
         return new OsDataValue(osRelease, osCodeName, rooted);
      }

      public abstract boolean isRooted();

      public abstract String getOsCodeName();

      public abstract String getOsRelease();
   }

   @AutoValue
   public abstract static class AppInfo {
      public AppInfo() {
      }

      /**
       * Arguments reach the generated constructor in this same order. Four of them are Strings, so
       * swapping two of them still compiles and silently mixes up the fields.
       */
      public static app.system.SystemInfo.AppInfo create(String packageName, String versionName, String installerId, String buildId, int versionCode, PlatformType platform) {
         return new AutoValue_SystemInfo_AppInfo(packageName, versionName, installerId, buildId, versionCode, platform);
      }

      public abstract String getPackageName();

      public abstract int getVersionCode();

      public abstract PlatformType getPlatform();

      public abstract String getVersionName();

      public abstract String getInstallerId();

      public abstract String getBuildId();
   }

   @AutoValue
   public abstract static class ClientInfo {
      public ClientInfo() {
      }

      /**
       * The memory values are long and the rest are int, boolean or String. Adjacent ints or
       * Strings, such as model and manufacturer, can be swapped without a compile error.
       */
      public static app.system.SystemInfo.ClientInfo create(int cpuCount, String model, int batteryLevel, long totalMemory, long freeMemory, boolean charging, int screenDensity, String manufacturer, String serial) {
         return new AutoValue_SystemInfo_ClientInfo(cpuCount, model, batteryLevel, totalMemory, freeMemory, charging, screenDensity, manufacturer, serial);
      }

      public abstract int getCpuCount();

      public abstract int getBatteryLevel();

      public abstract long getTotalMemory();

      public abstract boolean isCharging();

      public abstract String getManufacturer();

      public abstract String getModel();

      public abstract String getSerial();

      public abstract int getScreenDensity();

      public abstract long getFreeMemory();
   }
}
