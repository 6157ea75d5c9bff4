/*
 * Immutable value of one touch: int coordinates and two timestamps in public final fields set once
 * by the constructor, so it can be handed between threads as it is.
 */
package com.ironsource.adqualitysdk.sdk.touch;

/**
 * The latest touch down or up: where it was, when it was, and when the tap before it was
 * ({@code -1} where there is none).
 */
public final class TouchState {
    public final int x;
    public final int y;
    public final long eventTs;
    public final long prevTapTs;

    public TouchState(int x, int y, long eventTs, long prevTapTs) {
        this.x = x;
        this.y = y;
        this.eventTs = eventTs;
        this.prevTapTs = prevTapTs;
    }
}
