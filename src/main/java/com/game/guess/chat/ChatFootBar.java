/*
 * Drives a chat input bar that switches among a text field with keyboard, a hold-to-talk voice
 * button, a face panel and a tools panel. One mode field holds the current state, and setMode is
 * the only place that rewrites icons and visibilities for it; the listeners, the keyboard watcher
 * and the public methods all move the bar by calling setMode. Text is sent by storing a ChatMsg in
 * the app's message manager and then passing it to the host callback. Face picks arrive from
 * FacePager through handleInput, and KeyboardWatcher receives this object as its view-state
 * callback for panel height and keyboard visibility.
 */
package com.game.guess.chat;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.core.MainApp;
import com.game.guess.message.ChatMsg;
import com.game.guess.ui.GameEditText;
import com.game.guess.ui.audio.VoiceRecordController;
import com.game.guess.ui.face.FaceItem;
import com.game.guess.ui.face.FacePager;

public class ChatFootBar implements ChatInputListener, ViewStateCallback {
    /**
     * Host callback; it is used without a null check, so the constructor's callback must be
     * non-null.
     */
    private ChatFootBarCallback listener;

    private static final int STATE_HIDE = 0;
    private static final int STATE_SHOW_KEYBOARD = 1;
    private static final int STATE_SHOW_VIEW_RECORD = 2;
    private static final int STATE_SHOW_PANEL_FACE = 3;
    private static final int STATE_SHOW_PANEL_TOOLS = 4;
    /**
     * Holds one of the STATE_ constants and starts at STATE_HIDE as the int default, so an early
     * setMode(STATE_HIDE) changes nothing and the layout keeps its initial visibilities.
     */
    private int mode;

    /************************************************************************
     * 底bar
     ***********************************************************************/
    private View footBar;
    private GameEditText inputEt;
    private TextView audioPressText;
    private ImageView audioIcon;
    private ImageView faceIcon;
    private ImageView toolIcon;
    private View sendButton;
    private TextView maskingText;

    /**
     * Container below the bar that holds the face and tool panels and is sized to the keyboard
     * height.
     */
    private View panelRoot;
    /**
     * Shown only in keyboard mode; setKeyboardShowing treats panel and mask both being visible as
     * the keyboard layout.
     */
    private View maskView;
    private LinearLayout toolPanel;
    private RelativeLayout facePanel;
    private TextView sendImageButton;
    private FacePager emojiPanel;

    public ChatFootBar(Activity activity, View parent, ChatFootBarCallback callback) {
        this.listener = callback;

        footBar = parent.findViewById(R.id.chatFootBar);
        inputEt = parent.findViewById(R.id.inputEt);
        audioPressText = parent.findViewById(R.id.audioPressTv);
        audioIcon = parent.findViewById(R.id.audioIconIv);
        faceIcon = parent.findViewById(R.id.faceIv);
        toolIcon = parent.findViewById(R.id.toolIv);
        sendButton = parent.findViewById(R.id.sendTv);
        maskingText = parent.findViewById(R.id.maskingTv);

        panelRoot = parent.findViewById(R.id.panelRoot);
        maskView = parent.findViewById(R.id.maskView);
        toolPanel = parent.findViewById(R.id.toolPanel);
        facePanel = parent.findViewById(R.id.facePanel);
        sendImageButton = parent.findViewById(R.id.sendImgTv);

        // FacePager reports picks back through handleInput because this object is passed to it as
        // its listener.
        emojiPanel = new FacePager(activity, this);
        facePanel.addView(emojiPanel.getView());

        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);

        bindListeners();
    }

    private void setMode(int newMode) {
        // Repeated calls for the current mode are ignored, so the toggles decide the target mode
        // from visibility before calling.
        if (mode == newMode) return;
        AppLogger.info("ChatFootBar(setMode) : from " + mode + "" + newMode);
        mode = newMode;

        // These lines apply to every mode: each state's icon shows the keyboard glyph while that
        // state is active, so a tap on it goes back to typing.
        inputEt.setVisibility(mode == STATE_SHOW_VIEW_RECORD ? View.GONE : View.VISIBLE);
        audioPressText.setVisibility(mode == STATE_SHOW_VIEW_RECORD ? View.VISIBLE : View.GONE);
        audioIcon.setImageResource(mode == STATE_SHOW_VIEW_RECORD ? R.drawable.ic_tool_keyboard : R.drawable.ic_tool_voice);
        faceIcon.setImageResource(mode == STATE_SHOW_PANEL_FACE ? R.drawable.ic_tool_keyboard : R.drawable.ic_tool_face);
        toolIcon.setImageResource(mode == STATE_SHOW_PANEL_TOOLS ? R.drawable.ic_tool_keyboard : R.drawable.ic_tool_more);
        facePanel.setVisibility(mode == STATE_SHOW_PANEL_FACE ? View.VISIBLE : View.GONE);
        toolPanel.setVisibility(mode == STATE_SHOW_PANEL_TOOLS ? View.VISIBLE : View.GONE);

        // The switch then sets the keyboard, the panel container and the mask, which differ per
        // mode.
        switch (newMode) {
            case STATE_HIDE:
                KeyboardUtil.hideKeyboard(inputEt);
                inputEt.clearFocus();
                panelRoot.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                break;
            case STATE_SHOW_KEYBOARD:
                panelRoot.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                KeyboardUtil.showKeyboard(inputEt);

                // Whitespace-only text counts as empty, so "  " shows the tool icon rather than
                // the send button.
                if (inputEt.getText().toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    toolIcon.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    toolIcon.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_SHOW_VIEW_RECORD:
                KeyboardUtil.hideKeyboard(inputEt);
                inputEt.clearFocus();
                panelRoot.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                // The text field is hidden in record mode, so the send button is hidden even if
                // text remains.
                sendButton.setVisibility(View.GONE);
                toolIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_SHOW_PANEL_FACE:
            case STATE_SHOW_PANEL_TOOLS:
                KeyboardUtil.hideKeyboard(inputEt);
                inputEt.clearFocus();
                panelRoot.setVisibility(View.VISIBLE);
                // Panels take the keyboard's place in the same space, so the container stays
                // visible and the mask is hidden; the send button and tool icon keep their current
                // state.
                maskView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Wires every input view to mode changes; it is called once, from the constructor.
     */
    private void bindListeners() {

        //防止点击穿透
        footBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Outside record mode the bar does not switch itself but asks the host through
                // onVoiceRequested, and switchToVoice is the public way to enter record mode; in
                // record mode a tap returns to the keyboard.
                if (mode != STATE_SHOW_VIEW_RECORD) {
                    listener.onVoiceRequested();
                } else {
                    setMode(ChatFootBar.STATE_SHOW_KEYBOARD);
                }
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same send-or-tool rule as setMode's keyboard case while the user
                // types.
                if (s.toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    toolIcon.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    toolIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.info("ChatFootBar(onClick) : send");
                String text = inputEt.getText().toString().trim();
                if (text.length() == 0) {
                    ToastUtils.showToast(R.string.send_content_can_not_be_empty);
                    return;
                }
                ChatMsg message = ChatMsg.create(
                        1,
                        text,
                        null);
                // A null message is reported as a data error, and nothing is sent or cleared.
                if (message == null) {
                    ToastUtils.showToast(R.string.data_error);
                    return;
                }
                // The message is stored before the host sends it, and the field is cleared only
                // afterwards; clearing triggers afterTextChanged, which swaps the send button back
                // for the tool icon.
                MainApp.getInstance().getMessageManager().addMsg(message);
                listener.sendMessage(message);
                inputEt.setText("");
            }
        });

        sendImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.info("ChatFootBar(onClick) : sendImage");
                listener.sendImage();
            }
        });

        inputEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setMode(STATE_SHOW_KEYBOARD);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        toolIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the panel's visibility rather than mode, so a second tap on an
                // open panel goes back to the keyboard.
                boolean switchToPanel = toolPanel.getVisibility() != View.VISIBLE;
                AppLogger.info("ChatFootBar(mTool.onClick) : switchToPanel=" + switchToPanel);
                if (switchToPanel) {
                    setMode(STATE_SHOW_PANEL_TOOLS);
                } else {
                    setMode(STATE_SHOW_KEYBOARD);
                }
            }
        });

        faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the tool icon, applied to the face panel.
                boolean switchToPanel = facePanel.getVisibility() != View.VISIBLE;
                AppLogger.info("ChatFootBar(mFace.onClick) : switchToPanel=" + switchToPanel);
                if (switchToPanel) {
                    setMode(STATE_SHOW_PANEL_FACE);
                } else {
                    setMode(STATE_SHOW_KEYBOARD);
                }
            }
        });
    }

    public View getFootBar() {
        return footBar;
    }

    /**
     * 用于设置底部面板的高度
     */
    @Override
    public void setPanelHeight(int height) {

        // Skips the resize in layout-editor previews.
        if (panelRoot.isInEditMode()) {
            return;
        }

        AppLogger.info(String.format("refresh Height %d %d", panelRoot.getHeight(), height));
        if (panelRoot.getHeight() == height) {
            return;
        }

        // A change equal to the navigation bar height is taken as that bar appearing or
        // disappearing, not as a keyboard change. For example, a panel of 800 px, a new height of
        // 920 and a bar of 120 give a difference of 120, so the method returns.
        if (Math.abs(panelRoot.getHeight() - height) == ScreenUtils.getNavigationBarHeight(panelRoot.getContext())) {
            return;
        }

        // The incoming value only decides whether to resize; the height applied is the keyboard
        // height from ScreenUtils.
        height = ScreenUtils.getKeyboardHeight(panelRoot.getContext());

        ViewGroup.LayoutParams layoutParams = panelRoot.getLayoutParams();
        // When the panel has no layout params, new full-width ones are set; otherwise the height
        // is changed in place and a layout pass is requested.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            panelRoot.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = height;
            panelRoot.requestLayout();
        }

        // The face pager is refreshed after every resize.
        emojiPanel.refresh();
    }

    /**
     * 监听软键盘
     */
    public void watchKeyboard(final ViewGroup rootView) {

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardWatcher(rootView, this, new KeyboardWatcher.KeyboardWatcherListener() {
            @Override
            public void onKeyboardStateChanged(boolean isShowing) {

                AppLogger.info("ChatFootBar(onKeyboardShowing) : isShowing=" + isShowing);
                // Only keyboard mode collapses when the keyboard hides; panel modes hide the
                // keyboard themselves and must stay open.
                if (!isShowing && mode == STATE_SHOW_KEYBOARD) {
                    setMode(STATE_HIDE);
                }
            }
        }));
    }

    /**
     * 添加语音按压控制
     */
    public void attachVoiceController(VoiceRecordController controller) {
        if (audioPressText == null || controller == null) {
            return;
        }
        controller.attachTouchListener(audioPressText);
    }

    @Override
    public void handleInput(FaceItem data) {

        switch (data.getType()) {
            case FaceItem.TYPE_FACE: // 表情
                // The face's span is inserted at the cursor; a null span leaves the text
                // unchanged.
                int index = inputEt.getSelectionStart();
                SpannableString content = data.toSpannable();
                if (content == null) return;
                inputEt.getEditableText().insert(index, content);
                break;
            case FaceItem.TYPE_DELETE: // 删除
                // A DEL key-down is dispatched so the field handles it like a press of the
                // backspace key.
                inputEt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            default:
                break;
        }
    }

    @Override
    public void setKeyboardShowing(boolean showing) {

        // Only a hide matters here. When the keyboard closes while panel and mask are both
        // visible, the keyboard layout is collapsed without touching mode, which is left to the
        // watchKeyboard listener.
        if (showing) {
            return;
        }

        if (panelRoot.getVisibility() == View.VISIBLE && maskView.getVisibility() == View.VISIBLE) {
            panelRoot.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    public void setInputEnabled(boolean enable, String message) {

        AppLogger.info("ChatFootBar(setEnable) : enable=" + enable);
        // The bar always collapses first; a disabled bar is covered by maskingText, which shows a
        // default notice when message is null or empty.
        setMode(STATE_HIDE);

        maskingText.setVisibility(enable ? View.GONE : View.VISIBLE);
        if (!enable) {
            if (TextUtils.isEmpty(message)) {
                maskingText.setText(R.string.do_not_talk_when_drawing);
            } else {
                maskingText.setText(message);
            }
        }
    }

    public void releasePanel() {
        emojiPanel.onReset();
    }

    /**
     * Returns whether the panel area was open and has now been hidden, so a caller can tell
     * whether the action was consumed.
     */
    public boolean hidePanelIfShown() {
        if (panelRoot.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            setMode(STATE_HIDE);
            return true;
        }
    }

    public void switchToVoice() {
        setMode(STATE_SHOW_VIEW_RECORD);
    }

    public void hideAll() {
        setMode(STATE_HIDE);
    }

    @Override
    public int getPanelHeight() {
        // Measured height, which is 0 before the first layout pass.
        return panelRoot.getHeight();
    }

    /****************************************************************************************************
     * callback
     *****************************************************************************************************/
    public interface ChatFootBarCallback {
        /**
         * Receives a message that has already been added to the message manager.
         */
        void sendMessage(ChatMsg data);

        void sendImage();

        void onVoiceRequested();
    }
}
