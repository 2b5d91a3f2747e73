/*
 * Shows a title above suggestion buttons that wrap into horizontally centred rows, and passes a
 * tapped button's text to the listener set by setListener. setSuggestions removes all children and
 * builds the title plus one button per suggestion. onMeasure then positions every child by
 * rewriting its frame margins, and sets the height to the bottom of the last row. Positions live
 * in the children's layout params, so each measure pass recomputes them.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalritix.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestions extends FrameLayout {
    private static final int BUTTON_ORDER_ID = 1;

    private Context mCtx;

    private List<String> mSearchSuggestions;

    private String mTitle;
    
    private OnSearchSelectedListener mSelectListener;

    public interface OnSearchSelectedListener {
        void onSearchSelected(String searchText);    
    }

    /**
     * Sends the tapped button's text, which is the suggestion it was built from.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectListener.onSearchSelected(((Button) v).getText().toString());
        }
    };

    public SearchSuggestions(Context context) {
        super(context);
        init(context);
    }

    public SearchSuggestions(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchSuggestions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mCtx = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super measures the children first, so their measured sizes are ready for the row maths
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewPadding = (int)mCtx.getResources().getDimension(R.dimen.search_suggestions_title_padding);

        // Rows may span the available width minus one view padding; a button fits only if the row
        // plus its width stays strictly below this.
        int width = MeasureSpec.getSize(widthMeasureSpec) - viewPadding;
        int currentTopMargin = viewPadding;
        int currentRowWidth = 0;
        int n = getChildCount();
        int padding = (int) mCtx.getResources().getDimension(R.dimen.search_suggestions_view_padding);
        List<Button> buttonRow = new ArrayList<Button>();
        int h = 0;

        // lay out the title and the search buttons in centred rows
        for (int i = 0; i < n; ++i) {
            View view = getChildAt(i);
            LayoutParams params = (LayoutParams)view.getLayoutParams();
            // Gravity is cleared so each child is placed from the top-left corner by its margins
            // alone.
            params.gravity = Gravity.NO_GRAVITY;

            // Checked before TextView because a Button is also a TextView; otherwise every button
            // would be handled as the title.
            if( view instanceof Button ) {
                // if we have enough room left on current row with it just add it.
                if ((view.getMeasuredWidth() + currentRowWidth) < width) {
                    // The left margin is assigned, not added to, so the centring offset added
                    // later does not build up across measure passes.
                    params.leftMargin = currentRowWidth + padding;
                    currentRowWidth = currentRowWidth + view.getMeasuredWidth() + padding;
                    buttonRow.add( (Button)view );
                } else { // not enough room so break to next row
                    // centre the row
                    centreRow(buttonRow, width, currentRowWidth, padding, viewPadding);
                    buttonRow.clear();
                    buttonRow.add( (Button)view );
                    // move onto next row.
                    params.leftMargin = padding;
                    currentRowWidth = view.getMeasuredWidth() + padding;
                    // Each new row starts lower by the height of the button that opens it, plus
                    // padding.
                    currentTopMargin += view.getMeasuredHeight() + padding;
                }

                // record the row height we have got to
                h = currentTopMargin +  view.getMeasuredHeight() + padding;
                // align the top of the row along the line
                params.topMargin = currentTopMargin;
            } else if ( view instanceof TextView ) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                lp.topMargin = viewPadding;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                // The title resets the top line to just below itself, with view padding above and
                // below.
                currentTopMargin = view.getMeasuredHeight() + viewPadding + viewPadding;
                h = currentTopMargin;
            }
        }

        // centre the row
        centreRow(buttonRow, width, currentRowWidth, padding, viewPadding);

        // Width stays as super measured it. Height is the bottom of the last row plus padding, or
        // 0 with no children.
        setMeasuredDimension(getMeasuredWidth(), h);
    }

    private void centreRow(List<Button> buttonRow, int width, int currentRowWidth, int padding, int viewPadding) {
        // Half the unused span: the full width (width + viewPadding) less the row width and one
        // trailing padding. E.g. (500 + 20 - 420 - 10) / 2 = 45 is added to each button's margin.
        int leftPadding = ((width + viewPadding) - currentRowWidth - padding) / 2;

        for (Button btn : buttonRow) {
            LayoutParams p = (LayoutParams) btn.getLayoutParams();
            p.leftMargin += leftPadding;
        }
    }

    public void setListener(OnSearchSelectedListener listener) {
        mSelectListener = listener;
    }

    public void setSuggestions(List<String> suggestions, String title) {
        mSearchSuggestions = suggestions;
        mTitle = title;
        // Rebuilds from scratch, so calling again replaces the previous title and buttons.
        removeAllViews();
        createViews();
    }

    private void createViews(){
        int x = 0;
        TextView title = new TextView(mCtx);
        title.setText(mTitle);
        // The same dimension serves as the title's side padding and, in pixels, as its text size.
        title.setPadding((int) mCtx.getResources().getDimension(R.dimen.search_suggestions_title), 0, (int) mCtx.getResources().getDimension(R.dimen.search_suggestions_title), 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCtx.getResources().getDimension(R.dimen.search_suggestions_title));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(Color.BLACK);

        addView(title);

        for (String suggestion : mSearchSuggestions) {
            Button btnSearch = new Button(mCtx);
            x++;
            btnSearch.setLayoutParams(new  LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
            // Tags count from 1 in suggestion order.
            btnSearch.setTag(x); 
            btnSearch.setText(suggestion);
                
            btnSearch.setTextColor(getResources().getColor(R.color.voucher_button_color));
                
            btnSearch.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.selectable_outline_blue_button));
            btnSearch.setOnClickListener(onClickListener);

            addView(btnSearch);
        }
        
        // Requests a new measure so onMeasure lays out the new children.
        requestLayout();
    }
}
