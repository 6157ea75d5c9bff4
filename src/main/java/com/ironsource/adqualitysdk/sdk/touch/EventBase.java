package com.ironsource.adqualitysdk.sdk.touch;

/** An event that {@link TaskExecutor} runs off the main thread. */
abstract class EventBase implements Runnable {
}
