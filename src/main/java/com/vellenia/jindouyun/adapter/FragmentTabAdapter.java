/*
 * Switches fragments in one container as the RadioGroup's checked button changes. The constructor
 * shows fragment 0 and registers itself as the group's listener, onCheckedChanged turns the
 * checked id into a child index, and showTab swaps the visible fragment, remembering it in
 * currentTab so the next switch knows which one to hide.
 */
package com.vellenia.jindouyun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one fragment of the list in the container, the one whose index matches the checked button
 * of the RadioGroup. Fragments switched away from are hidden, not removed, so they keep their
 * views.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private RadioGroup rgs;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    /**
     * Index of the fragment now shown; starts at 0 to match the fragment the constructor adds.
     */
    private int currentTab = 0;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .add(fragmentContentId, fragments.get(0)).commit();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Button i selects fragments[i], so the group's children must be in the same order as the
        // list; a checkedId of -1 from a cleared group matches no child and changes nothing.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
            }
        }
    }

    private void showTab(int index) {
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(fragments.get(currentTab));
        // A fragment is added on its first visit only, and shown again after that. Choosing the
        // tab already shown hides and shows it in one transaction, so it stays visible.
        if (!fragment.isAdded()) {
            ft.add(fragmentContentId, fragment);
        }
        ft.show(fragment).commit();
        currentTab = index;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
