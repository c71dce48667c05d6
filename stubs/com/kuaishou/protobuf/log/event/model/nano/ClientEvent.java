/* A stand-in of the com.kuaishou client log event messages, written from their callers: plain
 * holders of what the app puts in a log event (the callers imported them from several packages;
 * this is the one form). Each field is named as its callers name it. */
package com.kuaishou.protobuf.log.event.model.nano;

import com.kuaishou.protobuf.log.content.model.nano.ClientContent;

public interface ClientEvent {
  final class UrlPackage {
    public int category;
    public int page;
    public String subPages;
    public String subPage;
    public String params;
    public String identity;
    public String url;
    public String pageUrl;
  }

  final class ElementPackage {
    public int type;
    public String name;
    public double value;
    public int action;
    public String params;
  }

  final class ResultPackage {
    public String message;
    public long timeCost;
  }

  final class ClickEvent {
    public int type;
    public UrlPackage urlPackage;
    public ElementPackage elementPackage;
    public ClientContent.ContentPackage contentPackage;
    public UrlPackage referUrlPackage;
    public ElementPackage referElementPackage;
    public String extraMessage;
  }

  /** How the app was started: source (1 launcher, 6 push), cold or warm, and how long it took. */
  final class LaunchEvent {
    public int source;
    public boolean cold;
    public long timeCost;
  }
}
