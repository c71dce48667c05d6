package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean;

/** The list's footer: a spinner while the next page loads. */
public class FontLoadMoreBean {
    private final boolean loading;

    public FontLoadMoreBean(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
