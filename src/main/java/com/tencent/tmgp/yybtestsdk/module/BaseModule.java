package com.tencent.tmgp.yybtestsdk.module;

/** A screen module of the sign-in glue; used only as a type by IShowView. */
public class BaseModule {
}
