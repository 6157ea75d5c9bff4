/*
 * Stand-in for ironSource's Placement (the SDK is on no registry): the placement a reward was given for. SDKIaa
 * reads nothing of it.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}
