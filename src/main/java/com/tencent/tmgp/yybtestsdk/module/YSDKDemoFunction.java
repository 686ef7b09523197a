package com.tencent.tmgp.yybtestsdk.module;

/** A sign-in glue function whose result is shown; used only as a type by IShowView. */
public class YSDKDemoFunction {
}
