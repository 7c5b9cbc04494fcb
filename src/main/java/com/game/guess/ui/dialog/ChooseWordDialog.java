/*
 * Presents four candidate words from a JSON array plus a swap button and a cost line, and reports
 * the user's pick through OptionsDialogListener. The constructor and loadChoices fill the same
 * four-slot choices array. The click handlers read that array when the click happens, so a refresh
 * through loadChoices changes what a later click reports. The dialog cannot be cancelled by back
 * or by touching outside, so it closes only when the caller dismisses it.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseWordDialog extends Dialog {

    /**
     * One candidate: the server id and the word text taken from its "qword" key.
     */
    class ChoiceItem {
        int id;
        String word;
    }

    private ChoiceItem[] choices;

    private int cost;

    private TextView costView;
    private TextView firstChoice;
    private TextView secondChoice;
    private TextView thirdChoice;
    private TextView fourthChoice;

    private View exchangeView;
    private OptionsDialogListener listener;

    /**
     * Reads only indexes 0 to 3; an array with fewer than four objects, or an entry missing "id"
     * or "qword", makes the org.json getters throw JSONException out of the constructor. Extra
     * entries are ignored.
     */
    public ChooseWordDialog(Context context, JSONArray choices, int cost, OptionsDialogListener listener) throws JSONException {
        super(context, R.style.CustomDialog);
        this.cost = cost;
        this.listener = listener;
        //返回四个选项
        this.choices = new ChoiceItem[4];
        for (int i = 0; i < 4; i++) {
            JSONObject jsonObject = choices.getJSONObject(i);
            this.choices[i] = new ChoiceItem();
            this.choices[i].id = jsonObject.getInt("id");
            this.choices[i].word = jsonObject.getString("qword");
        }
    }

    private void showChoices() {
        firstChoice.setText(choices[0].word);
        secondChoice.setText(choices[1].word);
        thirdChoice.setText(choices[2].word);
        fourthChoice.setText(choices[3].word);
    }

    private void onChoiceClicked(ChoiceItem item) {
        if (listener != null) {
            listener.onChoose(item.id, item.word);
        }
    }

    /**
     * Each word handler looks up choices[i] at click time rather than capturing an item. After
     * loadChoices swaps slot 2, tapping the third view reports the new id and word.
     */
    private void bindClicks() {
        firstChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceClicked(choices[0]);
            }
        });
        secondChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceClicked(choices[1]);
            }
        });
        thirdChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceClicked(choices[2]);
            }
        });
        fourthChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceClicked(choices[3]);
            }
        });

        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExchange();
            }
        });
    }

    /**
     * Updates the stored cost too, so a later onCreate shows the new value; before that there is
     * no view to update.
     */
    public void setCost(int cost) {
        this.cost = cost;
        if (costView != null) {
            costView.setText(StringUtils.getResString(getContext(), R.string.need_cost, cost));
        }
    }

    /**
     * Overwrites all four slots and then redraws them, so it must be called after onCreate,
     * because showChoices writes to the TextViews. The same JSONException rules as the constructor
     * apply, and a throw partway through leaves the earlier slots already replaced.
     */
    public void loadChoices(JSONArray choices) throws JSONException {
        for (int i = 0; i < 4; i++) {
            JSONObject jsonObject = choices.getJSONObject(i);
            this.choices[i] = new ChoiceItem();
            this.choices[i].id = jsonObject.getInt("id");
            this.choices[i].word = jsonObject.getString("qword");
        }

        showChoices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cost text is built from the stored cost, which setCost may have changed before the
        // dialog was first shown.
        setContentView(R.layout.dialog_choose_word);

        firstChoice = findViewById(R.id.choice1);
        secondChoice = findViewById(R.id.choice2);
        thirdChoice = findViewById(R.id.choice3);
        fourthChoice = findViewById(R.id.choice4);
        exchangeView = findViewById(R.id.exchangeTv);
        costView = findViewById(R.id.costTv);

        costView.setText(StringUtils.getResString(getContext(), R.string.need_cost, cost));

        showChoices();
        bindClicks();
        // The dialog cannot be cancelled by back or by an outside touch, so it closes only when
        // code dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface OptionsDialogListener {
        void onChoose(int id, String word);

        void onExchange();
    }
}
