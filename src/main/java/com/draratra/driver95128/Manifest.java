/*
 * Custom permission name strings under the app's package, declared for the push-message receiver
 * and provider components, so code can refer to them by constant.
 */
package com.draratra.driver95128;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.chuxingjia.driver.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.chuxingjia.driver.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.chuxingjia.driver.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.chuxingjia.driver.permission.PUSH_WRITE_PROVIDER";

    public static final String XGPUSH_RECEIVE = "com.chuxingjia.driver.permission.XGPUSH_RECEIVE";
  }
}
