/*
 * ViewModel that holds one chat page's state and makes two one-shot requests to GammaCore.
 * loadMembers and updateClicked each wrap the core's response LiveData in a OneTimeObserver and
 * publish the outcome through LiveData fields that the page observes. The remaining fields are
 * plain, and the page reads or writes them directly.
 */
package com.prilano.imlibrary.chat.activity.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.lifecycle.OneTimeObserver;
import com.prilano.imlibrary.chat.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.LocalMessageCache;
import windim.Windim;

/**
 * The state of one chat page: its session, the group's members, the mentions of the draft and whether older
 * messages remain.
 */
public class YsServiceVM extends ViewModel {
    public Windim.AppSession session;
    /**
     * Starts true, so the page may ask for older messages before any page has loaded.
     */
    public boolean hasMore = true;
    /** The group's members but the user, as an ArrayList. */
    public final MutableLiveData<List<Windim.User>> members = new MutableLiveData<>();
    /**
     * Mentions in the current draft; removeRemindUser drops every entry for a user, and this class
     * does not prevent duplicates.
     */
    public final List<Windim.RemindUser> remindUsers = new ArrayList<>();
    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<LocalAppMessageBean> messageChanged = new MutableLiveData<>();
    /** The oldest message of the first page while older ones remain; the adapter reads it once for row 0. */
    public LocalAppMessageBean previousMessage;
    /**
     * Set together with previousMessage by setOldestMessage and never cleared in this class.
     */
    public boolean hasPreviousMessage;

    public void setOldestMessage(LocalAppMessageBean message) {
        previousMessage = message;
        hasPreviousMessage = true;
    }

    public void loadMembers(Context context, Long groupId) {
        // LiveData.setValue must be called on the main thread, so loadMembers has to be called
        // there, and the response has to arrive there too.
        loadingState.setValue(true);
        new OneTimeObserver<Windim.AppGetGroupUserResponse>(GammaCore.getInstance().appGetGroupUser(groupId), null) {
            @Override
            public void onChanged(Windim.AppGetGroupUserResponse response) {
                super.onChanged(response);
                // Loading ends on any response, null included, but a null response publishes
                // neither members nor an error.
                loadingState.setValue(false);
                if (response != null && response.getStatus().getCode() == Windim.StatusCode.OK) {
                    // Copied into a new ArrayList, so each load publishes a new list object.
                    members.setValue(new ArrayList<>(Util.getUserFilterMySelf(response.getUserListList())));
                } else if (response != null) {
                    // A non-OK status publishes its message, looked up through
                    // Util.getResourceStringByStr, and members keeps its last value.
                    errorMessage.setValue(Util.getResourceStringByStr(context, response.getStatus().getMsg()));
                }
            }
        };
    }

    /** Tells the core that the message was played; the page then rebinds it through messageChanged. */
    public void updateClicked(Context context, Windim.AppMessage message) {
        new OneTimeObserver<Windim.AppClickMessageResponse>(GammaCore.getInstance().appClickMessage(message), null) {
            @Override
            public void onChanged(Windim.AppClickMessageResponse response) {
                super.onChanged(response);
                if (response != null && response.getStatus().getCode() == Windim.StatusCode.OK) {
                    // A copy with clicked set is built from the message passed in, not from the
                    // response, and is wrapped in a new row; a failed call changes nothing.
                    messageChanged.setValue(new LocalAppMessageBean(message.toBuilder().setClicked(true).build()));
                }
            }
        };
    }

    /** Drops a message that is still waiting on this device (a video being compressed). */
    public void removeMessage(Context context, LocalAppMessageBean message) {
        // Only the local cache changes; context is not used and no LiveData is updated.
        LocalMessageCache.getInstance().removeMessage(message);
    }

    public void removeRemindUser(Windim.User user) {
        for (Iterator<Windim.RemindUser> it = remindUsers.iterator(); it.hasNext(); ) {
            // Iterator.remove drops every entry for the user during the walk without a
            // ConcurrentModificationException; users are compared with equals.
            if (it.next().getUser().equals(user)) it.remove();
        }
    }
}
