/*
 * Keeps a section label pinned over the top of a ListView. Every constructor registers the list as
 * its own scroll listener. setAdapter moves the adapter's transparent section view into the parent
 * FrameLayout, and each scroll callback relabels it from SectionListAdapter.getSectionName for the
 * first visible position. The header appears only when the adapter is a SectionListAdapter and the
 * list's direct parent is a FrameLayout at the time setAdapter runs.
 */
package com.ixtetor.ui.listviewfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.ui.R;

/**
 * A list of sections (SectionListAdapter) whose current section header stays pinned over its top:
 * the adapter's transparent section view, put into the parent FrameLayout on every setAdapter and
 * kept to the section of the first visible row while scrolling.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {

    private View pinnedHeader;

    public SectionListView(Context context) {
        super(context);
        // The list listens to its own scrolling; a later setOnScrollListener call by a caller
        // replaces this listener, and the header then stops following the scroll.
        super.setOnScrollListener(this);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        ViewParent parent = getParent();
        // The earlier header is detached first, so a header from a previous adapter does not stay
        // over the list.
        if (pinnedHeader != null && pinnedHeader.getParent() instanceof ViewGroup) {
            ((ViewGroup) pinnedHeader.getParent()).removeView(pinnedHeader);
        }
        pinnedHeader = null;
        if (adapter instanceof SectionListAdapter && parent instanceof FrameLayout) {
            pinnedHeader = ((SectionListAdapter) adapter).getTransparentSectionView();
            // getTransparentSectionView returns the same instance on every call, and it may still
            // be attached from an earlier call; addView rejects a view that already has a parent.
            if (pinnedHeader.getParent() instanceof ViewGroup) {
                ((ViewGroup) pinnedHeader.getParent()).removeView(pinnedHeader);
            }
            ((FrameLayout) parent).addView(pinnedHeader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            // Labels the header at once instead of waiting for the first scroll.
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    private void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeader == null || !(getAdapter() instanceof SectionListAdapter)) {
            return;
        }
        String section = ((SectionListAdapter) getAdapter()).getSectionName(firstVisibleItem);
        // A null label, for example from an empty list, hides the header but keeps its layout
        // space.
        if (section == null) {
            pinnedHeader.setVisibility(View.INVISIBLE);
        } else {
            pinnedHeader.setVisibility(View.VISIBLE);
            ((TextView) pinnedHeader.findViewById(R.id.listTextView)).setText(section);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updatePinnedHeader(firstVisibleItem);
    }
}
