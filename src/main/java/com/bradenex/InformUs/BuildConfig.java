/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.bradenex.InformUs;

/**
 * Stands for the BuildConfig that the Android build generates for the prd flavor, release build
 * type, matching the $app_prdRelease names in DaggerIInformUsComponent.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradenex.InformUs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3";
}
