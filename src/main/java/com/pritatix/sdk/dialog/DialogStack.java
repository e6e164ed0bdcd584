package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open dialogs, newest on top: only the top one shows, the ones under it are hidden.
 */
public class DialogStack {
    private static final DialogStack INSTANCE = new DialogStack();

    private final List<IDialog> mDialogs = new ArrayList<>();
    private final List<Activity> mActivities = new ArrayList<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    /**
     * Hides the dialog on top and shows the new one.
     */
    public void push(IDialog dialog, Activity activity) {
        if (!mDialogs.isEmpty()) {
            mDialogs.get(mDialogs.size() - 1).hide();
        }
        mDialogs.add(dialog);
        mActivities.add(activity);
        dialog.show();
    }

    /**
     * Dismisses the dialog on top and displays the one under it.
     */
    public void pop(Activity activity) {
        if (mDialogs.isEmpty()) {
            return;
        }
        int top = mDialogs.size() - 1;
        mActivities.remove(top);
        mDialogs.remove(top).dismiss();
        if (top > 0) {
            mDialogs.get(top - 1).display();
        }
    }

    /**
     * Dismisses every dialog.
     */
    public void clear() {
        while (!mDialogs.isEmpty()) {
            mActivities.remove(mDialogs.size() - 1);
            mDialogs.remove(mDialogs.size() - 1).dismiss();
        }
    }

    /**
     * True when dialog is the one on top and belongs to that activity.
     */
    public boolean isShow(IDialog dialog, Activity activity) {
        int top = mDialogs.size() - 1;
        return top >= 0 && mDialogs.get(top) == dialog && mActivities.get(top) == activity;
    }
}
