/* A stand-in of com.yxcorp.gifshow.log.LogManager, written from its callers: keeps every event it
 * is given, in order, on its own handler thread's schedule; a logged click makes its url and
 * element packages the current ones that the next events name as their referrer. */
package com.yxcorp.gifshow.log;

import android.os.Handler;
import android.os.Looper;

import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogManager {
  private static final LogManager INSTANCE = new LogManager();

  public final Handler handler = new Handler(Looper.getMainLooper());
  public volatile ClientEvent.UrlPackage currentUrlPackage;
  public volatile ClientEvent.ElementPackage currentElementPackage;
  private final List<Object> mLogged = Collections.synchronizedList(new ArrayList<>());

  private LogManager() {}

  public static LogManager getInstance() { return INSTANCE; }

  public void log(Object event) {
    mLogged.add(event);
    if (event instanceof ClientEvent.ClickEvent) {
      ClientEvent.ClickEvent click = (ClientEvent.ClickEvent) event;
      currentUrlPackage = click.urlPackage;
      currentElementPackage = click.elementPackage;
    }
  }

  public List<Object> getLogged() {
    synchronized (mLogged) {
      return new ArrayList<>(mLogged);
    }
  }
}
