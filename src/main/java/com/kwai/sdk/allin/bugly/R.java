package com.kwai.sdk.allin.bugly;

public final class R {
}
