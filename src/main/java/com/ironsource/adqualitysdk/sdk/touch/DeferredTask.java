package com.ironsource.adqualitysdk.sdk.touch;

/** Work on views that is posted to the main thread, to run after the current layout pass. */
abstract class DeferredTask implements Runnable {
}
