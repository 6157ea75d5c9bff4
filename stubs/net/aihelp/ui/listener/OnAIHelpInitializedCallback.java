/*
 * Stand-in for AIHelp's initialisation callback (AIHelp is on no registry): told once support is ready.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}
