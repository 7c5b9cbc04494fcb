/*
 * Lets a user submit one of two kinds of question: a play question made of an answer and a hint,
 * or a longer punishment question. Instances are created only through openDialog. onCreate
 * inflates the layout, then initViews finds the views, sets input filters and opens the play form,
 * and bindListeners wires the form switches and the confirm and cancel buttons. A confirm runs its
 * length checks, sends the text through ApiClient on the io scheduler and handles the reply on the
 * main thread. A successful reply shows a success toast and dismisses the dialog, and an error
 * leaves the dialog open so the user can retry.
 */
package com.game.guess.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.api.ApiResponse;
import com.game.guess.api.ApiClient;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.CodedIOException;
import com.game.guess.chat.InputFilters;
import com.game.guess.chat.KeyboardUtil;
import com.game.guess.chat.StringUtils;
import com.game.guess.chat.ToastUtils;
import com.game.guess.core.MainApp;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContributeQuestionDialog extends Dialog {

    private TextView titleView;

    private View selectLayout;
    private View playQuestionChoseLayout;
    private View punishQuestionChoseLayout;

    private View playQuestionLayout;
    private EditText answerEdit;
    private EditText tipsEdit;
    private TextView costView;
    private View playCancelView;
    private View playConfirmView;

    private View punishQuestionLayout;
    private EditText punishQuestionEdit;
    private View punishCancelView;
    private View punishConfirmView;

    private int cost;

    /**
     * Private, so openDialog is the only way in; the cost is shown only in the play form's cost
     * line.
     */
    private ContributeQuestionDialog(Activity activity, int cost) {
        super(activity, R.style.CustomDialog);
        this.cost = cost;
    }

    private void initViews() {
        titleView = findViewById(R.id.titleTv);

        selectLayout = findViewById(R.id.selectLl);
        playQuestionChoseLayout = findViewById(R.id.playQuestionChoseLl);
        punishQuestionChoseLayout = findViewById(R.id.punishQuestionChoseLl);

        playQuestionLayout = findViewById(R.id.playQuestionLl);
        answerEdit = findViewById(R.id.answerEt);
        tipsEdit = findViewById(R.id.tipsEt);
        costView = findViewById(R.id.costTv);
        playCancelView = findViewById(R.id.playCancelTv);
        playConfirmView = findViewById(R.id.playConfirmTv);

        punishQuestionLayout = findViewById(R.id.punishQuestionLl);
        punishQuestionEdit = findViewById(R.id.punishQuestionEt);
        punishCancelView = findViewById(R.id.punishCancelTv);
        punishConfirmView = findViewById(R.id.punishConfirmTv);

        titleView.setText(R.string.contribute_question);
        // One filter array is shared by the answer and hint fields: it uses the Chinese-only
        // filter and a limit of 5. The confirm handler checks the same limit of 5 again.
        InputFilter[] filters = new InputFilter[]{InputFilters.createChineseOnlyFilter(), InputFilters.createLengthFilter(5)};
        answerEdit.setFilters(filters);
        tipsEdit.setFilters(filters);

        // Punishment text uses the same Chinese-only filter, with a limit of 20 that matches the
        // confirm check.
        InputFilter[] filtersForPunish = new InputFilter[]{InputFilters.createChineseOnlyFilter(), InputFilters.createLengthFilter(20)};
        punishQuestionEdit.setFilters(filtersForPunish);

        // The play form is opened first, so selectLayout is hidden from the start and the two
        // chooser views only switch between forms.
        showPlayQuestion();
    }

    /**
     * Builds and shows the dialog in one call, with no reference handed back, so callers cannot
     * dismiss it from outside.
     */
    public static void openDialog(Activity activity, int cost) {
        ContributeQuestionDialog dialog = new ContributeQuestionDialog(activity, cost);
        dialog.show();
    }

    private void bindListeners() {
        playQuestionChoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayQuestion();
            }
        });
        punishQuestionChoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPunishQuestion();
            }
        });
        playCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        playConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // gets the matching toast, with the answer checked before the hint.
                String question = answerEdit.getText().toString().trim();
                String tips = tipsEdit.getText().toString().trim();
                if (question.length() == 0) {
                    ToastUtils.showToast(R.string.question_can_not_be_empty);
                    return;
                }
                if (tips.length() == 0) {
                    ToastUtils.showToast(R.string.tips_can_not_be_empty);
                    return;
                }
                // The limit applies to the trimmed text. For example, a 5-character answer passes,
                // and a 6-character one shows the toast with 5 filled into the message.
                if (question.length() > 5 || tips.length() > 5) {
                    ToastUtils.showToast(StringUtils.getResString(MainApp.getInstance(), R.string.title_and_tips_can_not_more_than_words, 5));
                    return;
                }

                // The request runs on the io scheduler and its callbacks run on the main thread,
                // so onNext can touch views and call dismiss.
                ApiClient.ApiService.getInstance()
                        .submitPlayQuestion(MainApp.getInstance().getUid(), question, tips)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            // The dialog stays open, so the user can edit and confirm again; the
                            // toast text comes from CodedIOException.getMessageOrDefault, given
                            // the generic failure string as its fallback.
                            @Override
                            public void onError(Throwable e) {
                                AppLogger.info("submitGuessQuestion(onError) : " + e.getMessage());
                                ToastUtils.showToast(CodedIOException.getMessageOrDefault(e, MainApp.getInstance().getString(R.string.contribute_question_fail)));
                            }

                            // Only a delivered response closes the dialog; the response body is
                            // not inspected.
                            @Override
                            public void onNext(ApiResponse value) {
                                ToastUtils.showToast(R.string.submit_success);
                                dismiss();
                            }
                        });
            }
        });
        punishCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        punishConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed title must have 1 to 20 characters; 21 or more shows the toast with
                // 20 filled into the message.
                String title = punishQuestionEdit.getText().toString().trim();
                if (title.length() == 0) {
                    ToastUtils.showToast(R.string.question_can_not_be_empty);
                    return;
                }
                if (title.length() > 20) {
                    ToastUtils.showToast(StringUtils.getResString(MainApp.getInstance(), R.string.punish_title_can_not_more_than_words, 20));
                    return;
                }
                ApiClient.ApiService.getInstance()
                        .submitPunishQuestion(MainApp.getInstance().getUid(), title)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.info("submitPunishQuestion(onError) : " + e.getMessage());
                                ToastUtils.showToast(CodedIOException.getMessageOrDefault(e, MainApp.getInstance().getString(R.string.contribute_question_fail)));
                            }

                            @Override
                            public void onNext(ApiResponse value) {
                                ToastUtils.showToast(R.string.submit_success);
                                dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Switches to the play form: it hides the chooser and the punishment form, then refreshes the
     * cost text from the stored cost.
     */
    private void showPlayQuestion() {
        titleView.setText(R.string.play_question);

        selectLayout.setVisibility(View.GONE);
        playQuestionLayout.setVisibility(View.VISIBLE);
        punishQuestionLayout.setVisibility(View.GONE);

        costView.setText(StringUtils.getResString(getContext(), R.string.post_question_cost, cost));
        // The keyboard request is posted 50 ms later on the field's own queue instead of being
        // made directly.
        answerEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (answerEdit != null) {
                    KeyboardUtil.showKeyboard(answerEdit);
                }
            }
        }, 50);
    }

    /**
     * Mirrors showPlayQuestion for the punishment form; no cost text is set for this form.
     */
    private void showPunishQuestion() {
        titleView.setText(R.string.punish_question);

        selectLayout.setVisibility(View.GONE);
        playQuestionLayout.setVisibility(View.GONE);
        punishQuestionLayout.setVisibility(View.VISIBLE);

        punishQuestionEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (punishQuestionEdit != null) {
                    KeyboardUtil.showKeyboard(punishQuestionEdit);
                }
            }
        }, 50);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_contribute_question);
        initViews();
        bindListeners();
    }
}
