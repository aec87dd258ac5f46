package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stand-in for a rate-this-app prompt. It counts launches and days since install, and shows a
 * dialog once both are reached; its buttons only tell the listener. No store is contacted.
 */
public class a_2 {
    static final String PREFS = "rate_prompt";
    static final String INSTALL_DATE = "install_date";
    static final String LAUNCHES = "launches";
    static final String REMIND_DATE = "remind_date";
    static final String DONE = "done";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static a_2 instance;

    private SharedPreferences prefs;
    private int installDays = 10;
    private int launches = 10;
    private int remindDays = 1;
    private boolean showLater = true;
    private e listener;

    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return instance;
    }

    /** Days after install. */
    public a_2 b(int days) {
        installDays = days;
        return this;
    }

    /** Launches. */
    public a_2 a(int times) {
        launches = times;
        return this;
    }

    /** Days between reminders. */
    public a_2 c(int days) {
        remindDays = days;
        return this;
    }

    /** Show a "later" button. */
    public a_2 a(boolean later) {
        showLater = later;
        return this;
    }

    /** Debug: no effect here. */
    public a_2 b(boolean debug) {
        return this;
    }

    public a_2 a(e clickListener) {
        listener = clickListener;
        return this;
    }

    /** Records this launch. */
    public void a() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(INSTALL_DATE, 0) == 0) {
            editor.putLong(INSTALL_DATE, now);
        }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    /** Shows the prompt once the recorded launches and days are reached. */
    public static void a(Activity activity) {
        a_2 settings = a((Context) activity);
        if (settings.shouldShow()) {
            settings.show(activity);
        }
    }

    boolean shouldShow() {
        long now = System.currentTimeMillis();
        return !prefs.getBoolean(DONE, false)
                && prefs.getInt(LAUNCHES, 0) >= launches
                && now - prefs.getLong(INSTALL_DATE, now) >= installDays * DAY
                && now - prefs.getLong(REMIND_DATE, 0) >= remindDays * DAY;
    }

    private void show(Activity activity) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply();
                } else {
                    prefs.edit().putBoolean(DONE, true).apply();
                }
                if (listener != null) {
                    listener.a(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", click)
                .setNegativeButton("No, thanks", click);
        if (showLater) {
            builder.setNeutralButton("Later", click);
        }
        builder.show();
    }
}
