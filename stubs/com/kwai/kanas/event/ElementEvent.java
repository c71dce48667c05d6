// Stand-in of Kanas' ElementEvent (not served), written from its callers (ImMessageEvents): an
// element action and its params.
package com.kwai.kanas.event;

public final class ElementEvent {
  private final String action;
  private final String params;

  private ElementEvent(Builder b) {
    action = b.action;
    params = b.params;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getAction() { return action; }
  public String getParams() { return params; }

  public static final class Builder {
    private String action;
    private String params;

    public Builder action(String v) { action = v; return this; }
    public Builder params(String v) { params = v; return this; }
    public ElementEvent build() { return new ElementEvent(this); }
  }
}
