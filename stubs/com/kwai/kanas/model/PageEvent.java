// Stand-in of Kanas' PageEvent (com.kwai.kanas.model; the same thing callers also import as
// com.kwai.kanas.event.PageEvent; not served), written from its callers (PageRecord,
// ActivityPageRecord, ImMessageEvents). A page is known by its identity, which is its name
// unless set.
package com.kwai.kanas.model;

public final class PageEvent {
  private final String name;
  private final String identity;
  private final String params;
  private final String details;
  private final int pageType;
  private final int actionType;
  private final CommonParams commonParams;
  private final Integer pageNumPerLaunchSession;
  private final Long sessionCostInSeconds;

  private PageEvent(Builder b) {
    name = b.name;
    identity = b.identity != null ? b.identity : b.name;
    params = b.params;
    details = b.details;
    pageType = b.pageType;
    actionType = b.actionType;
    commonParams = b.commonParams != null ? b.commonParams : CommonParams.builder().build();
    pageNumPerLaunchSession = b.pageNumPerLaunchSession;
    sessionCostInSeconds = b.sessionCostInSeconds;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getName() { return name; }
  public String getIdentity() { return identity; }
  public String getParams() { return params; }
  public String getDetails() { return details; }
  public int getPageType() { return pageType; }
  public int getActionType() { return actionType; }
  public CommonParams getCommonParams() { return commonParams; }
  public Integer getPageNumPerLaunchSession() { return pageNumPerLaunchSession; }
  public Long getSessionCostInSeconds() { return sessionCostInSeconds; }

  public static final class Builder {
    private String name;
    private String identity;
    private String params;
    private String details;
    private int pageType;
    private int actionType;
    private CommonParams commonParams;
    private Integer pageNumPerLaunchSession;
    private Long sessionCostInSeconds;

    public Builder name(String v) { name = v; return this; }
    /** The page's name, as ImMessageEvents calls it. */
    public Builder page(String v) { return name(v); }
    public Builder identity(String v) { identity = v; return this; }
    public Builder params(String v) { params = v; return this; }
    public Builder details(String v) { details = v; return this; }
    public Builder pageType(int v) { pageType = v; return this; }
    public Builder actionType(int v) { actionType = v; return this; }
    public Builder commonParams(CommonParams v) { commonParams = v; return this; }
    public Builder pageNumPerLaunchSession(Integer v) { pageNumPerLaunchSession = v; return this; }
    public Builder sessionCostInSeconds(Long v) { sessionCostInSeconds = v; return this; }
    public PageEvent build() { return new PageEvent(this); }
  }
}
