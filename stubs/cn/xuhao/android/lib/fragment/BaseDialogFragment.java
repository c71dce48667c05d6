/* Stand-in of cn.xuhao.android.lib.fragment.BaseDialogFragment (library not served), written from
 * its callers: a DialogFragment showing the layout of getLayoutRes. onCreate: parseBundle
 * (arguments); after the view is made: findViews, initObjects, initData, setListener. Window
 * helpers set its gravity, background and size; the dismiss listener hears every dismissal. */
package cn.xuhao.android.lib.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialogFragment extends DialogFragment {
    private View mRoot;
    private boolean mAllCancelable = true;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutRes(), container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initObjects();
        initData();
        setListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(mAllCancelable);
        }
    }

    public int getLayoutRes() {
        return 0;
    }

    public void parseBundle(Bundle args) {
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    public View getRoot() {
        return mRoot;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRoot.findViewById(id);
    }

    /** Whether back and a touch outside may close the dialog. */
    public void setAllCancelable(boolean cancelable) {
        mAllCancelable = cancelable;
        setCancelable(cancelable);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private Window window() {
        return getDialog() == null ? null : getDialog().getWindow();
    }

    public void setDialogGravity(int gravity) {
        if (window() != null) window().setGravity(gravity);
    }

    /** Background of the dialog window, from a colour resource. */
    public void setDialogBgColor(int colorRes) {
        if (window() != null) window().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
    }

    /** Width as a share of the screen width; the height wraps the content. */
    public void setDialogSizePercent(float widthPercent) {
        setDialogSizeExactly((int) (getScreenWidth() * widthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDialogSizeExactly(int width, int height) {
        if (window() != null) window().setLayout(width, height);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return getResources().getDisplayMetrics();
    }
}
