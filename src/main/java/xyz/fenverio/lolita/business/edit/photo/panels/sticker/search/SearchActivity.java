/*
 * Carries a tab's keywords into the search screen and hands them to both search presenters. start
 * packs the tab id, name and keywords into the intent. parseBundle reads only the keywords back.
 * initObjects builds a top bar presenter and a results presenter over the two views in the layout,
 * and gives both the same keyword list.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter.StickerSearchTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

/** Sticker search, opened from a sticker tab's search cell with the tab's keywords. */
public class SearchActivity extends AppBaseActivity {
    /**
     * Stays null unless parseBundle gets a bundle. A missing extra also leaves it null, and null
     * is then passed to both view proxies.
     */
    private List<String> mKeywords;

    public static void start(Fragment fragment, int tabId, String tabName, List<String> keywords) {
        Intent intent = new Intent(fragment.getContext(), SearchActivity.class);
        intent.putExtra("EXTRA_TAB_ID", tabId);
        intent.putExtra("EXTRA_TAB_NAME", tabName);
        // The extra needs an ArrayList, so the keywords are copied into one. A null list becomes
        // an empty list, so the receiving side never reads a null extra that start wrote.
        intent.putStringArrayListExtra("EXTRA_TAB_KEYWORDS",
                keywords == null ? new ArrayList<>() : new ArrayList<>(keywords));
        fragment.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.edit_sticker_search_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (bundle != null) {
            // getStringArrayList returns null when the extra is absent, so this can still be null.
            mKeywords = bundle.getStringArrayList("EXTRA_TAB_KEYWORDS");
        }
    }

    @Override
    public void initObjects() {
        StickerSearchTopBarPresenter topBarPresenter = new StickerSearchTopBarPresenter(
                new StickerSearchTopBarViewProxy(this, R.id.edit_photo_sticker_search_top_bar, mKeywords));
        // The results presenter is kept only in the top bar presenter's public field. That field
        // is the only link between the two presenters built here.
        topBarPresenter.mStickerSearchRecyclerPresenter = new StickerSearchRecyclerPresenter(
                new StickerSearchRecyclerViewProxy(this, R.id.edit_photo_sticker_search_content), mKeywords);
    }
}
