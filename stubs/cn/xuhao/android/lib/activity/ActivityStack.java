/* Stand-in of cn.xuhao.android.lib.activity.ActivityStack (library not served), written from its
 * callers: the live BaseActivity instances, oldest first (BaseActivity pushes itself in onCreate and
 * pops in onDestroy), and how many of them are started. */
package cn.xuhao.android.lib.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {
    private static final List<Activity> sStack = new ArrayList<>();
    private static final List<OnStackChangedListener> sListeners = new ArrayList<>();
    private static int sStarted;

    public interface OnStackChangedListener {
        void onPush(Activity activity);

        void onPop(Activity activity);
    }

    public static class OnStackChangedAdapter implements OnStackChangedListener {
        @Override
        public void onPush(Activity activity) {
        }

        @Override
        public void onPop(Activity activity) {
        }
    }

    static void push(Activity activity) {
        sStack.add(activity);
        for (OnStackChangedListener l : new ArrayList<>(sListeners)) {
            l.onPush(activity);
        }
    }

    static void pop(Activity activity) {
        if (sStack.remove(activity)) {
            for (OnStackChangedListener l : new ArrayList<>(sListeners)) {
                l.onPop(activity);
            }
        }
    }

    static void started(boolean started) {
        sStarted += started ? 1 : -1;
    }

    /** The top (newest) activity, or null when none is alive. */
    public static Activity takeInstance() {
        return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1);
    }

    public static Activity takeInstance(int index) {
        return sStack.get(index);
    }

    /** Index of the newest activity of that class, -1 when none is alive. */
    public static int indexOf(Class<? extends Activity> cls) {
        for (int i = sStack.size() - 1; i >= 0; i--) {
            if (sStack.get(i).getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    public static void addStackChangedListener(OnStackChangedListener listener) {
        sListeners.add(listener);
    }

    public static void removeStackChangedListener(OnStackChangedListener listener) {
        sListeners.remove(listener);
    }

    public static boolean isBackground() {
        return sStarted <= 0;
    }

    public static void exitApplication() {
        for (Activity activity : new ArrayList<>(sStack)) {
            activity.finish();
        }
    }

    public static String logStack() {
        StringBuilder sb = new StringBuilder("[");
        for (Activity activity : sStack) {
            sb.append(sb.length() > 1 ? ", " : "").append(activity.getClass().getSimpleName());
        }
        return sb.append(']').toString();
    }
}
