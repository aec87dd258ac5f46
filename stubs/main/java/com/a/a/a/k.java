package com.a.a.a;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for a one-time note shown over the screen: a title and a text on a tinted layer laid
 * over the activity's content; a tap on it hides it.
 */
public class k extends LinearLayout {

    k(Activity activity, int title, int text, int style, boolean hideOnTouchOutside) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(48, 48, 48, 48);
        TypedArray colors = activity.obtainStyledAttributes(style,
                new int[]{android.R.attr.colorBackground, android.R.attr.textColor});
        setBackgroundColor(colors.getColor(0, 0xE6000000));
        int textColor = colors.getColor(1, 0xFFFFFFFF);
        colors.recycle();
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(22);
        titleView.setTextColor(textColor);
        addView(titleView);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(textColor);
        addView(textView);
        setClickable(true);
        if (hideOnTouchOutside) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ViewGroup) getParent()).removeView(k.this);
                }
            });
        }
    }

    public static class a_2 {
        private final Activity activity;
        private int title;
        private int text;
        private int style;
        private boolean hideOnTouchOutside;

        public a_2(Activity activity, boolean blockTouches) {
            this.activity = activity;
        }

        /** Target. */
        public a_2 a(com.a.a.a.a.a_2 target) {
            return this;
        }

        /** Title. */
        public a_2 a(int titleRes) {
            title = titleRes;
            return this;
        }

        /** Text. */
        public a_2 b(int textRes) {
            text = textRes;
            return this;
        }

        /** Style. */
        public a_2 c(int styleRes) {
            style = styleRes;
            return this;
        }

        /** Hide when touched. */
        public a_2 b() {
            hideOnTouchOutside = true;
            return this;
        }

        /** Builds the note and shows it. */
        public k a() {
            k note = new k(activity, title, text, style, hideOnTouchOutside);
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(note,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            return note;
        }
    }
}
