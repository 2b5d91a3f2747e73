package com.jalritix.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that can show "nothing selected": setSelection(-1) shows the prompt in place of an
 * item and keeps the listener quiet until the user picks one, even when the pick is the item
 * already under the prompt.
 */
public class CustomSpinner extends AppCompatSpinner {

    private boolean mNothingSelected;
    private OnItemSelectedListener mListener;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mNothingSelected = false;
        super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
    }

    /**
     * A negative position clears the selection and shows the prompt.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0) {
            mNothingSelected = true;
            super.setSelection(0);
            // Layout keeps the view it already has for the selected item, so the prompt is shown on it.
            final View selected = getSelectedView();
            if (selected instanceof TextView) {
                ((TextView) selected).setText(getPrompt());
            }
            requestLayout();
            invalidate();
            return;
        }
        final boolean wasNothing = mNothingSelected;
        final boolean same = position == getSelectedItemPosition();
        mNothingSelected = false;
        super.setSelection(position);
        if (wasNothing) {
            requestLayout();
            invalidate();
            // The spinner reports only changes, and keeps showing the prompt view, so picking the
            // item under the prompt is shown and reported here.
            if (same && getSelectedView() != null) {
                getAdapter().getView(position, getSelectedView(), this);
            }
            if (same && mListener != null) {
                mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!mNothingSelected) {
                    mListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mListener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Hands everything to the caller's adapter, except that the closed spinner shows the prompt
     * while nothing is selected.
     */
    private class PromptAdapter implements SpinnerAdapter {
        private final SpinnerAdapter mAdapter;

        PromptAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mNothingSelected) {
                View view = mAdapter.getView(position, null, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText(getPrompt());
                }
                return view;
            }
            return mAdapter.getView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
