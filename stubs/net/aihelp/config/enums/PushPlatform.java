/*
 * Stand-in for AIHelp's PushPlatform (AIHelp is on no registry): the push service a token belongs to.
 */
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
