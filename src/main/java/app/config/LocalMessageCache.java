/*
 * Holds one process-wide list of pending chat rows that pages add to and remove from directly. The
 * list is public and not synchronized, and removeMessage drops the first entry that is equal to
 * the one given.
 */
package app.config;

import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's pending rows that outlive a chat page, such as videos still compressing: the page
 * opened next shows them again.
 */
public class LocalMessageCache {
    private static final LocalMessageCache instance = new LocalMessageCache();

    public final List<LocalAppMessageBean> messages = new ArrayList<>();

    public static LocalMessageCache getInstance() {
        return instance;
    }

    public void addMessage(LocalAppMessageBean message) {
        messages.add(message);
    }

    public void removeMessage(LocalAppMessageBean message) {
        messages.remove(message);
    }
}
