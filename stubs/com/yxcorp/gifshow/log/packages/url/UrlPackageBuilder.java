/* A stand-in of com.yxcorp.gifshow.log's UrlPackageBuilder, written from its callers: fills a
 * UrlPackage from a page number and link. */
package com.yxcorp.gifshow.log.packages.url;

import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;

public final class UrlPackageBuilder {
  public int category;
  public int page;
  public String url;
  public String params;

  public ClientEvent.UrlPackage build() {
    ClientEvent.UrlPackage p = new ClientEvent.UrlPackage();
    p.category = category;
    p.page = page;
    p.url = url;
    p.params = params;
    return p;
  }
}
