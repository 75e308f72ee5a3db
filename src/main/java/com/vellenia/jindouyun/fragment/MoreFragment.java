/*
 * Builds the "more" tab's view from fragment_more and sets its title bar text; it keeps no state
 * of its own.
 */
package com.vellenia.jindouyun.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenia.jindouyun.R;

/**
 * The "more" tab.
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        // titleName is the title view id that the riding tab's layout uses too; the tab tests read
        // it back to check each title.
        TextView titleName = (TextView) rootView.findViewById(R.id.titleName);
        titleName.setText(getString(R.string.more));
        return rootView;
    }
}
