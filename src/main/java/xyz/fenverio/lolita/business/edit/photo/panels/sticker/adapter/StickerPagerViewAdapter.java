/*
 * Pages sticker boards from mTabList, which callers fill directly through the public field. For
 * each position it creates a new StickerBoardFragment, and the fragment's arguments carry the tab
 * id, the position, the name and the keywords. Because this is a FragmentStatePagerAdapter, pages
 * can be destroyed and rebuilt through getItem, so the arguments are the only way a board learns
 * its tab.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.StickerBoardFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;

/** One sticker board page per cold-start sticker tab, titled with the tab's name. */
public class StickerPagerViewAdapter extends FragmentStatePagerAdapter {
    public List<StickerTab> mTabList = new ArrayList<>();
    private final StickerTabPagerPresenter mPresenter;

    public StickerPagerViewAdapter(StickerTabPagerPresenter presenter, FragmentManager fm) {
        super(fm);
        mPresenter = presenter;
    }

    @Override
    public Fragment getItem(int position) {
        StickerTab tab = mTabList.get(position);
        Bundle args = new Bundle();
        args.putInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID", tab.getId());
        args.putInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", position);
        args.putString("INITIAL_STICKER_BOARD_FRAGMENT_TAB_NAME", tab.getName());
        // A null keyword list becomes an empty one, so each board gets a non-null list.
        // putStringArrayList needs an ArrayList, hence the copy.
        args.putStringArrayList("INITIAL_STICKER_BOARD_FRAGMENT_TAB_KEYWORDS",
                tab.getKeywords() == null ? new ArrayList<>() : new ArrayList<>(tab.getKeywords()));
        StickerBoardFragment fragment = new StickerBoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages. getItem and getPageTitle have no such check and index
        // the list directly.
        return mTabList == null ? 0 : mTabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabList.get(position).getName();
    }
}
