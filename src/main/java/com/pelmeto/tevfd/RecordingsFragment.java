/*
 * Shows the list of recorded calls fetched from the REST service and opens CallActivity for the
 * tapped one. onActivityCreated wires the activity's swipe-to-refresh layout and toolbar progress
 * bar, then starts the first fetch, and each later swipe runs the same fetch. A successful fetch
 * stores the calls in mCalls and either creates a RecordingAdapter or refills the existing one.
 * Item taps read from mCalls to build the intent extras.
 */
package com.pelmeto.tevfd;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelmeto.tevfd.Adapters.RecordingAdapter;
import com.pelmeto.tevfd.ApiObjects.Call;
import com.pelmeto.tevfd.ApiObjects.CallsResponse;
import com.pelmeto.tevfd.Utilities.RestClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecordingsFragment extends ListFragment {

    private ProgressBar mProgressBar;
    /**
     * The latest fetched list, null until the first success. onListItemClick resolves tapped
     * positions against it.
     */
    protected List<Call> mCalls;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_recordings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up in the host activity rather than in the fragment's own layout,
        // so the activity layout must contain both ids.
        mProgressBar = (ProgressBar) getActivity().findViewById(R.id.toolbar_progress_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        retrieveCalls();
    }

    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getActivity().setProgressBarIndeterminateVisibility(true);

            retrieveCalls();
        }
    };

    private void retrieveCalls(){

        mProgressBar.setVisibility(View.VISIBLE);

        // Retrofit delivers success or failure asynchronously, so either callback may arrive after
        // the fragment's view is gone.
        RestClient.get().getCalls(new Callback<CallsResponse>() {
            @Override
            public void success(CallsResponse callsResponse, Response response) {
                // No view means the user has left the screen, so there is no list to fill.
                if (getView() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);

                // The adapter, whether created or refilled, receives this same response's list, so
                // positions in mCalls match the rows shown.
                mCalls = callsResponse.getCalls();

                // The swipe spinner runs only when a swipe started this fetch; the first load from
                // onActivityCreated has none.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // The adapter is created once, and later fetches refill it so the list view keeps
                // the same adapter.
                if (getListView().getAdapter() == null){
                    RecordingAdapter adapter = new RecordingAdapter(getListView().
                            getContext(), callsResponse.getCalls());
                    setListAdapter(adapter);
                }
                else {
                    ((RecordingAdapter)getListView().getAdapter()).refill(callsResponse.getCalls());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getView() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(),
                        "There was a problem retrieving calls.",
                        Toast.LENGTH_SHORT).show();
                System.out.println("Error data ->>>>>>" + error.getMessage());
                mProgressBar.setVisibility(View.GONE);
                // Failure stops the swipe spinner without first checking isRefreshing.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Call call = mCalls.get(position);
        String stationName = call.getStation();
        String timestamp = call.getTimestamp();
        String filename = call.getFilename();
        // The call's filename is appended to the callResourceUrl string resource to form the
        // stream url.
        String url = getString(R.string.callResourceUrl) + filename;

        Intent intent = new Intent(getActivity(), CallActivity.class);
        // These extra keys must match the ones CallActivity reads in onCreate.
        intent.putExtra("stationName", stationName);
        intent.putExtra("time", timestamp);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
