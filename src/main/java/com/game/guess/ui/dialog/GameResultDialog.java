/*
 * Shows the result of one round and closes itself about five seconds after show. onCreate picks a
 * draw layout or a win or lose layout from result and the sign of score, and loads both players'
 * avatars by id. show starts a main-looper Handler whose delayed message 0 dismisses the dialog.
 * The dismiss listener clears that handler, so the timer does nothing after a manual dismiss.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.guess.R;
import com.game.guess.core.MainApp;
import com.game.guess.message.Player;
import com.game.guess.message.manager.MemberTable;

public class GameResultDialog extends Dialog {

    private int result;
    private int winnerId;
    private int loserId;
    private int score;

    private Handler handler;

    public GameResultDialog(Context context, int result, int winnerId, int loserId, int score, String reason) {
        super(context, R.style.CustomDialog);
        this.result = result;
        this.winnerId = winnerId;
        this.loserId = loserId;
        this.score = score;
        // The listener is set in the constructor, so whatever dismisses the dialog clears the
        // pending auto-close message and drops the handler.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_game_result);

        View playerLayout = findViewById(R.id.playerLayout);
        ImageView titleBgView = findViewById(R.id.titleBgIv);
        ImageView titleIconView = findViewById(R.id.titleIconTv);
        TextView hintView = findViewById(R.id.hintTv);
        TextView scoreView = findViewById(R.id.resultTv);
        View coinView = findViewById(R.id.coinIv);

        // result 3 means a draw
        if (result == 3) {
            titleBgView.setBackgroundResource(R.drawable.bg_game_result_dialog_title_win);
            titleIconView.setImageResource(R.drawable.bg_game_judge_dogfall);

            playerLayout.setVisibility(View.GONE);
            coinView.setVisibility(View.GONE);

            hintView.setText(R.string.this_time_is_dogfall);
            scoreView.setText(R.string.without_winner_or_loser);
            scoreView.setTextColor(Color.LTGRAY);
        } else {
            // Outside a draw, only a negative score gives the lose art; zero and positive scores
            // both get the win background and icon.
            titleBgView.setBackgroundResource(score < 0 ? R.drawable.bg_game_result_dialog_title_lose : R.drawable.bg_game_result_dialog_title_win);
            titleIconView.setImageResource(score < 0 ? R.drawable.bg_game_judge_lose : R.drawable.bg_game_judge_win);

            // A positive score is shown with an explicit plus: 12 becomes "+12". A negative one
            // goes through string concatenation, so -8 shows as "-8".
            if (score > 0) {
                hintView.setText(R.string.congratulation_to_win);
                scoreView.setText("+" + score);
            } else {
                // A zero score hides the hint, the score and the coin, and shows the encourage
                // view instead, under the win title.
                if (score == 0) {
                    View encourageView = findViewById(R.id.encourageTv);

                    encourageView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    scoreView.setVisibility(View.GONE);
                    coinView.setVisibility(View.GONE);
                } else {
                    hintView.setText(R.string.it_is_a_pity);
                    scoreView.setText("" + score);
                }
            }

            ImageView winnerHeaderView = findViewById(R.id.winnerHeaderIv);
            ImageView loserHeaderView = findViewById(R.id.loserHeaderIv);

            // Players are looked up in the app-wide member table; an id with no entry leaves that
            // avatar view as the layout set it. In the draw branch, avatars are not loaded and the
            // player row is hidden.
            MemberTable memberTable = MainApp.getInstance().getMemberTable();
            Player winner = memberTable.getById(winnerId);
            if (winner != null) {
                Glide.with(getContext())
                        .load(winner.getAvatarUrl())
                        .apply(MainApp.getInstance().getAvatarOptions())
                        .into(winnerHeaderView);
            }
            Player loser = memberTable.getById(loserId);
            if (loser != null) {
                Glide.with(getContext())
                        .load(loser.getAvatarUrl())
                        .apply(MainApp.getInstance().getAvatarOptions())
                        .into(loserHeaderView);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The handler is created after super.show(), so the five-second timer counts from when the
        // dialog appears.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        dismiss();
                        break;
                }
            }
        };
        // Sends message 0, which handleMessage maps to dismiss, after 5000 ms on the main thread.
        handler.sendEmptyMessageDelayed(0, 5000);
    }
}
