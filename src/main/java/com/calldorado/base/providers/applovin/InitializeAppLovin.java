/*
 * Holds one shared string, extraInfo, in a static field behind a singleton's getter and setter,
 * and describeWaterfall appends it to each waterfall summary.
 */
package com.calldorado.base.providers.applovin;

import kotlin.jvm.internal.Intrinsics;

public final class InitializeAppLovin {
   public static final InitializeAppLovin instance = new InitializeAppLovin();
   public static String extraInfo = "";

   private InitializeAppLovin() {
   }

   public final String getExtraInfo() {
      return extraInfo;
   }

   public final void setExtraInfo(String value) {
      Intrinsics.checkNotNullParameter(value, "<set-?>");
      extraInfo = value;
   }
}
