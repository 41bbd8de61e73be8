/*
 * Renders a poll's results with one row per PollResult: the question text and a pie chart with a
 * custom legend. The constructor uses the poll's results array as the adapter data and keeps the
 * whole poll, so getTextForQuestion can find each result's question by id. Chart styling is
 * applied once when a row is inflated, and each bind replaces the chart data, slice colors and
 * legend entries.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;

import java.util.ArrayList;

public class PollResultsListAdapter extends ArrayAdapter<PollResult> {

    static class ViewHolder {
        TextView tvName;
        PieChart chart;
    }

    private Activity mActivity;
    private Poll mPoll;

    public PollResultsListAdapter(Activity activity, Poll poll) {
        super(activity, R.layout.list_item_poll_answer, poll.results);
        mActivity = activity;
        mPoll = poll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;

        if (convertView == null) {
            itemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_poll_answer, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = itemView.findViewById(R.id.list_item_poll_answer_TV_name);
            viewHolder.chart = itemView.findViewById(R.id.list_item_poll_answer_chart);
            // Styling is set only on inflation; a reused row keeps it, so only data-dependent
            // parts are set on bind.
            viewHolder.chart.getDescription().setEnabled(false);
            viewHolder.chart.getLegend().setTextColor(ContextCompat.getColor(mActivity, R.color.colorText));
            viewHolder.chart.getLegend().setTextSize(14);
            viewHolder.chart.setExtraBottomOffset(14);
            viewHolder.chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            viewHolder.chart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            viewHolder.chart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
            viewHolder.chart.setHoleRadius(75f);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
        }

        final PollResult result = getItem(position);

        if (result == null) {
            return itemView;
        }

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // Yields "" when no question in the poll has this result's id.
        String name = getTextForQuestion(result.qID);

        viewHolder.tvName.setText(name);
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<LegendEntry> legendEntries = new ArrayList<>();

        // Each answer adds one slice sized by its percent, and Y, N and NA answers also get a
        // legend entry with their own text and color.
        for (PollResultAnswer answer : result.answers) {
            entries.add(new PieEntry(answer.percent));

            LegendEntry entry = new LegendEntry();

            int textResId;
            int colorResId;

            switch (answer.text) {
                case Y:
                    textResId = R.string.poll_question_answer_y_value;
                    colorResId = R.color.colorPollResponseY;
                    break;

                case N:
                    textResId = R.string.poll_question_answer_n_value;
                    colorResId = R.color.colorPollResponseN;
                    break;

                case NA:
                    textResId = R.string.poll_question_answer_na_value;
                    colorResId = R.color.colorPollResponseNA;
                    break;

                // The slice for this answer was already added above; only its legend entry is
                // skipped.
                default:
                    continue;
            }

            // The percent is formatted into the answer's string resource, e.g. 40 fills the
            // placeholder in the Y text with 40.
            entry.label = mActivity.getString(textResId, answer.percent);
            entry.formColor = ContextCompat.getColor(mActivity, colorResId);

            legendEntries.add(entry);
        }

        // The question text serves as the data set label; slice values are not drawn on the chart.
        PieDataSet dataSet = new PieDataSet(entries, name);
        dataSet.setDrawValues(false);
        // Resource ids are resolved to colors through the activity and applied to slices by
        // position: the first slice takes the Y color, the second N and the third NA.
        dataSet.setColors(new int[] {R.color.colorPollResponseY,
                R.color.colorPollResponseN,
                R.color.colorPollResponseNA}, mActivity);
        PieData chartData = new PieData(dataSet);
        viewHolder.chart.setData(chartData);
        // Replaces the chart's generated legend with the entries built above, which carry the
        // formatted percentages.
        viewHolder.chart.getLegend().setCustom(legendEntries);

        return itemView;
    }

    /**
     * Linear search over the poll's questions; the first matching id wins.
     */
    private String getTextForQuestion(long qID) {
        for (PollQuestion question : mPoll.questions) {
            if (question.id == qID) {
                return question.text;
            }
        }

        return "";
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
