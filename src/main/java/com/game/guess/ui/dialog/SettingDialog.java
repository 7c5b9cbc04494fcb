/*
 * Room settings menu: toggles sound, opens the member list, shows the rules, invites friends or
 * leaves the room, reporting each action through SettingListener. onCreate reads the current sound
 * setting from MainApp and wires the clicks. A rules view inside the same dialog reuses the title
 * and exit button, and the ruleShown flag makes that button only close the dialog.
 */
package com.game.guess.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.chat.ThrottledClickListener;
import com.game.guess.core.MainApp;
import com.game.guess.ui.divider.DividerLinearLayout;

public class SettingDialog extends Dialog {

    public interface SettingListener {
        void onSoundToggle(boolean isSoundOn);

        void onMemberList();

        void onExit();

        void onInvite();
    }

    private final String roomTitle;
    private final SettingListener listener;
    /**
     * Set when the rules are shown and never cleared, so for the rest of this instance's life the
     * exit button stops calling onExit.
     */
    private boolean ruleShown = false;
    private boolean soundOn = false;

    private TextView titleView;
    private DividerLinearLayout settingLayout;
    private View soundEffectLayout;
    private ImageView switchIv;
    private View memberListView;
    private View ruleView;
    private View inviteView;
    private TextView exitView;
    private TextView ruleContentView;

    public SettingDialog(Activity activity, String roomNum, SettingListener listener) {
        super(activity, R.style.CustomDialog);
        // The title is the room number passed in, with a fixed suffix added.
        this.roomTitle = roomNum + "号房间";
        this.listener = listener;
    }

    private void bindClicks() {
        soundEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag and the icon change here; any saving of the setting is up to
                // the listener.
                soundOn = !soundOn;
                updateSwitch();
                listener.onSoundToggle(soundOn);
            }
        });
        // Dismisses before notifying, so the member list opens with this dialog already closing; a
        // throttled listener subclass is used here instead of the plain listener the other rows
        // use.
        memberListView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
                listener.onMemberList();
            }
        });
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the dialog in place instead of opening another one: the settings list is
                // hidden, the rules text is shown, and the exit button is relabelled.
                ruleShown = true;
                titleView.setText(R.string.game_rule);
                exitView.setText(R.string.i_know);

                settingLayout.setVisibility(View.GONE);
                ruleContentView.setVisibility(View.VISIBLE);
                ruleContentView.setText(R.string.game_rule_content);
            }
        });
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onInvite();
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // In rules mode, the relabelled exit button just closes the dialog without leaving
                // the room.
                if (!ruleShown) {
                    listener.onExit();
                }
            }
        });
    }

    private void updateSwitch() {
        switchIv.setImageResource(soundOn ? R.drawable.bg_switch_button_on : R.drawable.bg_switch_button_off);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_setting);

        titleView = findViewById(R.id.titleTv);
        settingLayout = findViewById(R.id.settingLayout);
        soundEffectLayout = findViewById(R.id.soundEffectLayout);
        switchIv = findViewById(R.id.switchIv);
        memberListView = findViewById(R.id.memberListTv);
        ruleView = findViewById(R.id.ruleTv);
        inviteView = findViewById(R.id.inviteFriendTv);
        exitView = findViewById(R.id.exitTv);
        ruleContentView = findViewById(R.id.ruleContentTv);

        titleView.setText(roomTitle);
        ruleContentView.setVisibility(View.GONE);
        exitView.setText(R.string.exit_room);
        // The switch starts from the app's current setting each time onCreate runs, and
        // updateSwitch below draws that state.
        soundOn = MainApp.getInstance().isSoundEnabled();

        // Converts a 15 dp divider inset to pixels for the current screen.
        settingLayout.setDividerPadding(ScreenUtils.dpToPx(15.0F, getContext()));

        updateSwitch();
        bindClicks();
    }
}
