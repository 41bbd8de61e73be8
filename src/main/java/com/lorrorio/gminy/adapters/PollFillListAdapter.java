/*
 * Shows poll questions as numbered rows, each with a radio group for the answers Y, N and NA, and
 * records each choice under its question id in selectedAnswers. getView fills a new or reused row,
 * restores that question's saved choice and installs a listener that writes later choices back.
 * buildAnswers turns the recorded choices into JSON, but only once the number of answers matches
 * the number of questions.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.PollAnswer;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.PollQuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public class PollFillListAdapter extends ArrayAdapter<PollQuestion> {

    /**
     * Keyed by question id, not row position, so scrolling and row reuse cannot move an answer to
     * another question; choosing again for the same question overwrites the earlier answer.
     */
    private final LongSparseArray<PollAnswer> selectedAnswers = new LongSparseArray<>();

    static class ViewHolder {
        TextView tvName;
        RadioGroup rgAnswers;
    }

    private Activity mActivity;

    public PollFillListAdapter(Activity activity, PollQuestion[] questions) {
        super(activity, R.layout.list_item_poll_question, questions);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;

        if (convertView == null) {
            itemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_poll_question, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = itemView.findViewById(R.id.list_item_poll_question_TV_name);
            viewHolder.rgAnswers = itemView.findViewById(R.id.list_item_poll_question_RG_answers);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
        }

        final PollQuestion question = getItem(position);
        // Positions start at 0, so the first question is shown as number 1.
        int number = position + 1;

        if (question != null) {
            ViewHolder viewHolder = (ViewHolder) itemView.getTag();
            viewHolder.tvName.setText(mActivity.getString(R.string.poll_question_placeholder, number, question.text));
            // The listener is replaced on every bind so a recycled row writes answers under the
            // question it currently shows, and the row shows that question's own saved answer.
            viewHolder.rgAnswers.setOnCheckedChangeListener(null);
            // With no saved answer the check id is -1, which clears the group. The old listener
            // has already been removed, so this restore records nothing.
            PollAnswer saved = selectedAnswers.get(question.id);
            viewHolder.rgAnswers.check(saved == PollAnswer.Y ? R.id.list_item_poll_question_RB_Y
                    : saved == PollAnswer.N ? R.id.list_item_poll_question_RB_N
                    : saved == PollAnswer.NA ? R.id.list_item_poll_question_RB_NA : -1);
            viewHolder.rgAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any other checked id, including -1 from clearing, stores nothing.
                    switch (checkedId) {
                        case R.id.list_item_poll_question_RB_Y:
                            selectedAnswers.put(question.id, PollAnswer.Y);
                            break;
                        case R.id.list_item_poll_question_RB_N:
                            selectedAnswers.put(question.id, PollAnswer.N);
                            break;
                        case R.id.list_item_poll_question_RB_NA:
                            selectedAnswers.put(question.id, PollAnswer.NA);
                            break;
                    }
                }
            });
        }

        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns null when any question is unanswered, e.g. 3 questions with 2 answers gives 2 != 3
     * and null.
     */
    public String buildAnswers() {
        int size = selectedAnswers.size();
        if (size != getCount()) {
            return null;
        }
        List<PollQuestionAnswer> answers = new ArrayList<>();
        // LongSparseArray keeps its keys sorted, so the JSON lists answers by ascending question
        // id, not in list order.
        for (int i = 0; i < size; i++) {
            PollQuestionAnswer answer = new PollQuestionAnswer();
            answer.qId = selectedAnswers.keyAt(i);
            answer.answer = selectedAnswers.valueAt(i);
            answers.add(answer);
        }
        Gson gson = new Gson();
        return gson.toJson(answers);
    }
}
