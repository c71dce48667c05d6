package com.kwai.kanas.page;

public final class PageElement {
  public final String name;
  public final String value;

  public PageElement(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public final String toString() {
    return "element(" + name + ", " + value + ")";
  }
}
