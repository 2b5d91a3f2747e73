/*
 * Stand-in for the supertooltips library's ToolTip (its served 3.0.0 has no ToolTip.withWidth,
 * which the app calls), written from the app's utils/ToolTips* classes: what a tooltip shows
 * (text, background and text colour, width, shadow) and how it appears (grown out of the view it
 * points at, or at once).
 */
package com.nhaarman.supertooltips;

public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW,
        NONE
    }

    CharSequence text;
    int color = 0xFF333333;
    int textColor = 0xFFFFFFFF;
    int width;
    boolean shadow;
    AnimationType animationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** The width of the tooltip's text box in pixels; 0 wraps the text. */
    public ToolTip withWidth(int width) {
        this.width = width;
        return this;
    }

    public ToolTip withShadow() {
        this.shadow = true;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }
}
