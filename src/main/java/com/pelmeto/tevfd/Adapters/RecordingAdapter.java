/*
 * Binds each Call to a row inflated from recording_item, showing its station and timestamp, and
 * lets the owner replace the whole list in place. Rows are recycled through a ViewHolder kept in
 * the view's tag, so the id lookups run only when a row is first inflated.
 */
package com.pelmeto.tevfd.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmeto.tevfd.ApiObjects.Call;
import com.pelmeto.tevfd.R;

import java.util.List;

public class RecordingAdapter extends ArrayAdapter<Call> {
    private Context mContext;
    private List<Call> mCalls;

    public RecordingAdapter(Context context, List<Call> calls){
        super(context, android.R.layout.simple_list_item_1, calls);
        mContext = context;
        // mCalls is the same list handed to the ArrayAdapter superclass, so the clear and addAll
        // in refill also change the count the superclass reports.
        mCalls = calls;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recording_item, null);
            holder = new ViewHolder();
            holder.stationLabel = (TextView)convertView.findViewById(R.id.stationLabel);
            holder.timeLabel = (TextView)convertView.findViewById(R.id.timeLabel);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        Call call = mCalls.get(position);
        String stationLabel = call.getStation();
        String timeLabel = call.getTimestamp();

        holder.stationLabel.setText(stationLabel);
        holder.timeLabel.setText(timeLabel);

        return convertView;
    }

    /**
     * Replaces the contents in place and then redraws. If recordings were the very same list
     * object as mCalls, clear would empty it first and the adapter would end up empty.
     */
    public void refill(List<Call> recordings){
        mCalls.clear();
        mCalls.addAll(recordings);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView stationLabel;
        TextView timeLabel;
    }
}
