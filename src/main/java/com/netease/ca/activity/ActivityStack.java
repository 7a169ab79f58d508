/*
 * Keeps a process-wide stack of open activities, oldest first and the current one on top, and runs
 * navigation from it. Launches start from the top entry, may first finish entries back to an
 * earlier instance of the target class, and play a fade transition through reflection. Other
 * methods pop, remove, reorder or finish entries, or notify the entry below the top.
 */
package com.netease.ca.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.Stack;

public final class ActivityStack {
    private static ActivityStack instance;
    private int enterAnim = android.R.anim.fade_in;
    private int exitAnim = android.R.anim.fade_out;
    /**
     * Raw stack of Activity; index 0 is the oldest entry and lastElement() is the current one.
     */
    private Stack stack;

    private ActivityStack() {
        stack = new Stack();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public final void push(Activity activity) {
        stack.push(activity);
    }

    /**
     * Uses the entry at size-2: for [A, B] with A a BaseActivity, this calls
     * A.onReturnFromActivity(B.class, bundle). With fewer than two entries it does nothing.
     */
    public final void notifyPreviousActivity(Bundle bundle) {
        int i = stack.size();
        Activity activity;
        Activity activity2;
        if (i < 2) {
            activity = null;
        } else {
            activity = (Activity) stack.get(i - 2);
        }
        if (activity != null && (activity instanceof BaseActivity)) {
            BaseActivity previous = (BaseActivity) activity;
            if (stack.size() > 0) {
                activity2 = (Activity) stack.lastElement();
            } else {
                activity2 = null;
            }
            previous.onReturnFromActivity(activity2.getClass(), bundle);
        }
    }

    public final void launchActivity(Class activityClass) {
        launchActivityWithOptions(activityClass, null);
    }

    /**
     * Does nothing on an empty stack, since the top entry is the Intent's Context. The flags of
     * the passed args are rewritten in place, so the caller's object changes.
     */
    public final void launchActivityWithOptions(Class activityClass, LaunchArgs args) {
        if (stack.size() > 0) {
            if (args == null) {
                args = new LaunchArgs();
            }
            Activity activity = (Activity) stack.lastElement();
            // clear-top: finish the stacked activities above the target class
            if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & args.flags) != 0) {
                // Clears FLAG_ACTIVITY_CLEAR_TOP and sets SINGLE_TOP and REORDER_TO_FRONT instead,
                // because the entries above the target are finished by hand below.
                args.flags = ~Intent.FLAG_ACTIVITY_CLEAR_TOP & args.flags;
                args.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | args.flags;
                // Walks down from the entry below the top, removing and finishing each one until
                // it reaches the target class; going downward keeps lower indices valid after each
                // remove. Launching B from [A, B, C, D] leaves [A, B, D]; with no match only D
                // stays.
                for (int i = -2 + stack.size(); i >= 0; i--) {
                    Activity activity1 = (Activity) stack.get(i);
                    if (activity1.getClass().equals(activityClass)) {
                        break;
                    }
                    stack.remove(i);
                    activity1.finish();
                }

            }
            Intent intent = new Intent(activity, activityClass);
            intent.addFlags(args.flags);
            if (args.extras != null) {
                intent.putExtras(args.extras);
            }
            activity.startActivity(intent);
            // transition animation, applied only where the platform provides it
            try {
                Method method = android.app.Activity.class
                        .getMethod("overridePendingTransition", new Class[]{
                                Integer.TYPE, Integer.TYPE
                        });
                Object aobj[] = new Object[2];
                aobj[0] = Integer.valueOf(enterAnim);
                aobj[1] = Integer.valueOf(exitAnim);
                method.invoke(activity, aobj);
            } catch (Exception exception) {
            }
            // clearTop finishes the launching activity but leaves it on the stack.
            if (args.clearTop) {
                activity.finish();
            }
        }
    }

    /**
     * Removes the top entry before finishing it; an empty stack is a no-op.
     */
    public final void popActivity() {
        int i = stack.size();
        if (i > 0) {
            Activity activity = (Activity) stack.lastElement();
            stack.remove(i - 1);
            activity.finish();
        }
    }

    /**
     * Drops the last occurrence without finishing it.
     */
    public final void removeActivity(Activity activity) {
        if (!stack.isEmpty()) {
            int i = stack.lastIndexOf(activity);
            if (i >= 0) {
                stack.remove(i);
            }
        }
    }

    /**
     * Finishes entries from the top down, then empties the stack.
     */
    public final void finishAll() {
        for (int i = -1 + stack.size(); i >= 0; i--) {
            ((Activity) stack.elementAt(i)).finish();
        }

        stack.clear();
    }

    /**
     * Moves the last occurrence to the top; an activity that is not stacked is ignored.
     */
    public final void bringToFront(Activity activity) {
        int i = stack.lastIndexOf(activity);
        if (i != -1) {
            stack.remove(i);
            stack.push(activity);
        }
    }
}
