/*
 * Shows a notification with a title, a body and a dismiss control, inflated from a layout and
 * first filled from the NotificationView XML attributes. The body can be replaced later with
 * setContent, and the caller supplies what a dismiss click does.
 */
package com.jalritix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalritix.android.R;

/**
 * Notification view.
 */

public class NotificationView extends RelativeLayout {

    private View mDismiss;

    private TextView mTitle;

    private TextView mContent;

    public NotificationView(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes gives defaults, so no text is set and the
        // dismiss control stays visible.
        init(null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Only attaches the handler; hiding or removing the view on dismiss is up to the listener.
     */
    public void setOnDismisClickListener(OnClickListener listener) {
        mDismiss.setOnClickListener(listener);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_notification, this, true);

        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NotificationView);
        // Attributes are read by position in the NotificationView styleable array; a missing text
        // attribute gives null, and a missing dismiss flag gives true.
        String title = a.getString(1);
        String content = a.getString(0);
        boolean showDismiss = a.getBoolean(2, true);
        a.recycle();

        mTitle = (TextView) findViewById(R.id.notification_title);
        mContent = (TextView) findViewById(R.id.notification_content);
        mDismiss = findViewById(R.id.notification_dismiss);

        // A null title or content keeps whatever text the inflated layout already has.
        if (title != null) {
            mTitle.setText(title);
        }
        if (content != null) {
            mContent.setText(content);
        }

        mDismiss.setVisibility(showDismiss ? VISIBLE : GONE);
    }

    public void setContent(CharSequence content) {
        mContent.setText(content);
    }
}
