/*
 * Takes the page's activity in its constructor, but keeps no state and has no methods.
 */
package helper;

import androidx.fragment.app.FragmentActivity;

/**
 * The helper a chat page's adapter works with; a host may hand its own through ImClient.chatHelper.
 */
public class ChatHelper {
    public ChatHelper(FragmentActivity activity) {
    }
}
