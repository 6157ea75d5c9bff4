/*
 * Builds the bar in its constructor. It inflates the layout, moves the input row and the emoticon
 * page out of it into the FuncLayout (the row as the view always shown, the page under key 1),
 * then wires the emoji button and the box's touches and text changes. The bar's height follows the
 * keyboard through onSoftKeyboardHeight, which is fed by a KeyboardStatePopupWindow that exists
 * only between attach and detach. setAdapters builds the tabs and the pages from one list, index
 * for index. The getters hand the chat page the views it wires itself.
 */
package com.prilano.imlibrary.emojikeyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.view.KeyboardStatePopupWindow;
import com.prilano.imlibrary.emojikeyboard.adpater.PageSetAdapter;
import com.prilano.imlibrary.emojikeyboard.widget.EmoticonsEditText;
import com.prilano.imlibrary.emojikeyboard.widget.FuncLayout;
import com.prilano.imlibrary.emojikeyboard.widget.NoScrollViewPager;

import java.util.List;

import kotlin.Unit;
import utils.KeyboardUtils;

/**
 * The chat page's input bar. Its FuncLayout shows the input row (hold-to-talk, the input box with
 * the emoji, album and camera buttons, send; the record panel takes the box's place while a voice
 * message records) and under it, when open, the emoticon page: one page for each page set
 * (emojis, stickers), with a tab for each. Above the row is the mention list. While the bar is on
 * screen a KeyboardStatePopupWindow measures the soft keyboard, and the FuncLayout grows by its
 * height so that the row stays above it (the chat page keeps the window full screen, which the
 * keyboard does not resize).
 */
public class XhsEmoticonsKeyBoard extends LinearLayout {
    /**
     * Key under which the emoticon page is registered, and by which toggleFunc, getCurrentFuncKey
     * and updateLayoutHeight refer to it.
     */
    private static final int FUNC_TYPE_EMOTICON = 1;

    private final FuncLayout funcLayout;
    private final EmoticonsEditText etChat;
    private final View btnVoice;
    private final View btnPressDownVoice;
    private final View btnSend;
    private final View btnTakePicture;
    private final View btnAlbum;
    private final View exploayView;
    private final View recordView;
    private final RecyclerView rlAtList;
    private final NoScrollViewPager pager;
    private final LinearLayout tabs;
    private boolean isCharRoomGroup;
    /**
     * Null until the first attach, and replaced by a new window on each attach.
     */
    private KeyboardStatePopupWindow keyboardState;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.gamma_sdk_view_emoticons_keyboard, this);
        funcLayout = findViewById(R.id.ly_kvml);
        View inputRow = findViewById(R.id.rl_send_view);
        View emoticonPage = findViewById(R.id.rl_emoji);
        // Both views leave this layout before the FuncLayout takes them, since a view can have
        // only one parent.
        removeView(inputRow);
        removeView(emoticonPage);
        funcLayout.setShowView(inputRow);
        funcLayout.addFuncView(FUNC_TYPE_EMOTICON, emoticonPage);

        etChat = findViewById(R.id.et_chat);
        btnVoice = findViewById(R.id.btn_voice);
        btnPressDownVoice = findViewById(R.id.iv_action_down);
        btnSend = findViewById(R.id.btn_send);
        btnTakePicture = findViewById(R.id.btn_take_capture);
        btnAlbum = findViewById(R.id.btn_album);
        exploayView = findViewById(R.id.cl_exploay);
        recordView = findViewById(R.id.cl_record_view);
        rlAtList = findViewById(R.id.rl_at_list);
        pager = findViewById(R.id.view_epv);
        tabs = findViewById(R.id.view_etv);

        findViewById(R.id.btn_face).setOnClickListener(v -> toggleEmoticonPage());
        // Touching the box closes the emoticon page; the soft keyboard then comes up for it.
        etChat.setOnTouchListener((v, event) -> {
            // Acts only on the down and only while a page is open; returning false lets the box
            // still take focus and place its cursor.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !funcLayout.isNoFuncSelected()) {
                funcLayout.reset();
            }
            return false;
        });
        // Send takes the place of hold-to-talk while there is text; in a chat room, always.
        etChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, an empty box in a chat room still shows send, while an empty box
                // elsewhere shows the voice button.
                boolean send = isCharRoomGroup || s.length() > 0;
                btnSend.setVisibility(send ? VISIBLE : GONE);
                btnVoice.setVisibility(send ? GONE : VISIBLE);
            }
        });
    }

    /** A second tap on the emoji button swaps the open page for the soft keyboard. */
    private void toggleEmoticonPage() {
        // Read before toggleFunc, so it holds the state from before the tap.
        boolean open = funcLayout.getCurrentFuncKey() == FUNC_TYPE_EMOTICON;
        funcLayout.toggleFunc(FUNC_TYPE_EMOTICON, open, etChat);
        if (open) {
            funcLayout.reset();
        } else {
            // When the page opens, the soft keyboard is closed so it does not cover the page.
            Util.closeSoftKeybord(etChat, getContext());
        }
    }

    private void onSoftKeyboardHeight(int height) {
        // A positive height means the keyboard is up; 0 or less means it is gone.
        if (height > 0) {
            // Casts the context, so the bar must be inflated with a FragmentActivity context or
            // this throws ClassCastException.
            KeyboardUtils.lockKeyboardHeight((FragmentActivity) getContext(), height);
            // An open emoticon page is closed when the keyboard comes up, so the two are never
            // shown together.
            if (!funcLayout.isNoFuncSelected()) {
                funcLayout.reset();
            }
            // Keyboard plus input row: a keyboard of 800 px over a row of 120 px gives a base
            // height of 920.
            funcLayout.setBaseHeight(height + funcLayout.getShowViewHeight());
            funcLayout.updateLayoutHeight(true, FUNC_TYPE_EMOTICON);
        } else {
            funcLayout.clearKeyboardShowing();
            // The height drops only when no page is open, so a page that replaced the keyboard
            // keeps its room.
            if (funcLayout.isNoFuncSelected()) {
                funcLayout.updateLayoutHeight(false, FUNC_TYPE_EMOTICON);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        keyboardState = new KeyboardStatePopupWindow((FragmentActivity) getContext());
        // The listener is a Kotlin function, hence the Unit return.
        keyboardState.setSoftInputListener(height -> {
            onSoftKeyboardHeight(height);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // keyboardState is set by the attach that came before, so each detach closes the window
        // that attach made.
        keyboardState.close();
        super.onDetachedFromWindow();
    }

    /** Closes the soft keyboard and the emoticon page. */
    public void hideKeyboard() {
        Util.closeSoftKeybord(etChat, getContext());
        if (!funcLayout.isNoFuncSelected()) {
            funcLayout.reset();
        }
    }

    public boolean isKeyboardShowing() {
        // False before the first attach, when no window exists yet.
        return keyboardState != null && keyboardState.isKeyboardOpen();
    }

    public void setAdapters(List<PageSetAdapter> adapters) {
        // Cleared first, so calling setAdapters again replaces the tabs instead of adding more.
        tabs.removeAllViews();
        for (int i = 0; i < adapters.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapters.get(i).title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(Util.dpToPxI(getContext(), 16), 0, Util.dpToPxI(getContext(), 16), 0);
            // Copied because the lambda needs an effectively final value; tab i opens page i,
            // since both come from the same list.
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabs.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapters.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a fresh grid with its PageSetAdapter's spanCount columns, built
                // when the pager asks for that position.
                RecyclerView grid = new RecyclerView(getContext());
                grid.setLayoutManager(new GridLayoutManager(getContext(), adapters.get(position).spanCount));
                grid.setAdapter(adapters.get(position));
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Works with isViewFromObject because instantiateItem returns the grid view itself
                // as the page's key.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    public void setFuncLayoutListener(FuncLayout.OnHeightChangeListener listener) {
        funcLayout.addHeightChangeListener(listener);
    }

    /**
     * Read only in afterTextChanged, so the send and voice buttons change only after the next edit
     * of the box.
     */
    public void setIsCharRoomGroup(boolean isCharRoomGroup) {
        this.isCharRoomGroup = isCharRoomGroup;
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    /** The input box, shown once the chat page has loaded its history. */
    public View getRditView() {
        // Returns the same view as getEtChat, typed as View.
        return etChat;
    }

    public View getRecordView() {
        return recordView;
    }

    public View getExploayView() {
        return exploayView;
    }

    public View getBtnVoice() {
        return btnVoice;
    }

    public View getBtnPressDownVoice() {
        return btnPressDownVoice;
    }

    public View getBtnSend() {
        return btnSend;
    }

    public View getmBtnTakePicture() {
        return btnTakePicture;
    }

    public View getmBtnAlbum() {
        return btnAlbum;
    }

    public RecyclerView getRlAtList() {
        return rlAtList;
    }
}
