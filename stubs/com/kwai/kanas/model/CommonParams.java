// Stand-in of Kanas' CommonParams (com.kwai.kanas.model, not served), written from its callers
// (PageRecord): the common fields of an event, made by a builder.
package com.kwai.kanas.model;

public final class CommonParams {
  private final String category;
  private final String subCategory;
  private final boolean encryption;
  private final int priority;

  private CommonParams(Builder b) {
    category = b.category;
    subCategory = b.subCategory;
    encryption = b.encryption;
    priority = b.priority;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getCategory() { return category; }
  public String getSubCategory() { return subCategory; }
  public boolean getEncryption() { return encryption; }
  public int getPriority() { return priority; }

  @Override
  public String toString() {
    return "CommonParams{" + category + ", " + subCategory + ", " + encryption + ", " + priority + "}";
  }

  public static final class Builder {
    private String category = "";
    private String subCategory = "";
    private boolean encryption;
    private int priority;

    public Builder category(String v) { category = v; return this; }
    public Builder subCategory(String v) { subCategory = v; return this; }
    public Builder encryption(boolean v) { encryption = v; return this; }
    public Builder priority(int v) { priority = v; return this; }
    public CommonParams build() { return new CommonParams(this); }
  }
}
