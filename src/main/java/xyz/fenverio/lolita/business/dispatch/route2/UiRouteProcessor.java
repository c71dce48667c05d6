package xyz.fenverio.lolita.business.dispatch.route2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.utils.L;

import java.util.List;

/**
 * One link in a chain of UI route steps. Each step runs on the main thread, then hands off to
 * mNextProcessor unless it set mIntercepted.
 */
public abstract class UiRouteProcessor {
  public Handler handler;
  public UiRouteProcessor mNextProcessor;
  protected List<String> mParams;
  protected boolean mIntercepted;
  protected Bundle mBundle;

  public UiRouteProcessor(List<String> routeNames, Bundle args) {
    this.mParams = routeNames;
    handler = new Handler(Looper.getMainLooper());
    this.mBundle = args;
  }

  public final void process(final Context context) {
    L.d("AbsUiRouteProcessor", "process() called with: context = [" + context + "]");
    // A null context ends the chain silently: no step runs and the end event is never published.
    if (context == null) {
      return;
    }
    UiRouteProcessor processor = this;
    // Always posted, even from the main thread, so handleUi runs on a later loop turn and never
    // inside the caller's stack.
    handler.post(() -> processor.dispatchStep(context));
  }

  private void dispatchStep(Context context) {
    handleUi(context);
    // An intercepting step must call dispatchNext or finish itself, or the end event never fires.
    if (!mIntercepted) {
      dispatchNext(context);
    }
  }

  public final void dispatchNext(Context context) {
    if (mNextProcessor != null) {
      mNextProcessor.process(context);
    } else {
      finish();
    }
  }

  /**
   * Only the last step in the chain reaches this. Clearing mNextProcessor stops a reused processor
   * from re-entering the old chain.
   */
  public final void finish() {
    mNextProcessor = null;
    EventPublish.publish("EVENT_DISPATCHER_END_EVENT");
  }

  public void onReset() {
  }

  protected abstract void handleUi(Context context);
}
