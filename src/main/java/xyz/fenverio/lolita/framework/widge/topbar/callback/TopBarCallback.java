package xyz.fenverio.lolita.framework.widge.topbar.callback;

/** A top bar whose title others set. */
public interface TopBarCallback {
    void setTitleContent(String titleText);
}
