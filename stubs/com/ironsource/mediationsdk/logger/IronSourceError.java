/*
 * Stand-in for ironSource's IronSourceError (the SDK is on no registry): the error an ad show failed with. SDKIaa
 * reads nothing of it.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
