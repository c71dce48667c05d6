/*
 * Applies fonts to the edit text that is shared under a CacheStorage key, and downloads fonts that
 * are not on disk yet. A tap goes through onFontItemClicked. A Downloaded font goes straight to
 * apply. A NoDownload font is marked downloading and fetched with OkHttp on a new thread into
 * <id>.ttf. The result is posted back to the view's thread, where it is applied or reset to
 * NoDownload. A tap on a font that is still downloading does nothing. The edit text's tag holds
 * the applied font id: apply writes it and markDownloaded reads it back.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import android.graphics.Typeface;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.FontTypefaceCache;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontRecyclerViewProxy;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;

/**
 * The font list. A tap on the default font or a downloaded one applies it to the text being
 * edited; a tap on another downloads it to the font dir as &lt;id&gt;.ttf first.
 */
public class EditTextFontRecyclerPresenter extends BasePresenter<EditTextFontRecyclerViewProxy> {
    public EditTextFontLoadDataPresenter mLoadDataPresenter;
    public boolean isSlidingToLast;

    public EditTextFontRecyclerPresenter(EditTextFontRecyclerViewProxy view) {
        super(view);
    }

    /**
     * The path depends only on the id, so a file at this path is what counts as downloaded.
     */
    private static File fontFile(FontBean bean) {
        return new File(AppStorageDirs.getFontDir(), bean.getId() + ".ttf");
    }

    /** Marks fonts already on disk as downloaded and the edit text's font as selected. */
    void markDownloaded(List<Object> list) {
        AutoResizeEditText editText = editText();
        Object current = editText == null ? null : editText.getTag(R.id.edit_font_typeface_position_id);
        for (Object o : list) {
            FontBean bean = (FontBean) o;
            // The default font has no file and is already Downloaded.
            if (!bean.isDefault() && fontFile(bean).isFile()) {
                bean.setDownloadStatus(FontBean.DownloadStatus.Downloaded);
            }
            bean.setSelected(bean.getId().equals(current == null ? "-1" : current));
        }
    }

    /**
     * Null when nothing is cached under the key. Both callers check for it.
     */
    private static AutoResizeEditText editText() {
        return (AutoResizeEditText) CacheStorage.get("CACHE_EDIT_TEXT_VIEW_INSTANCE");
    }

    public void onFontItemClicked(FontBean bean) {
        if (bean.getDownloadStatus() == FontBean.DownloadStatus.Downloaded) {
            apply(bean, false);
        } else if (bean.getDownloadStatus() == FontBean.DownloadStatus.NoDownload) {
            // The status is set before the thread starts, so a second tap matches neither branch
            // until the download ends.
            bean.setDownloadStatus(FontBean.DownloadStatus.downloading);
            mView.mFontAdapter.notifyDataSetChanged();
            new Thread(() -> {
                boolean ok;
                // Both the response and its stream are closed when the block exits.
                try (Response response = new OkHttpClient().newCall(
                        new Request.Builder().url(bean.getUrl()).build()).execute();
                     InputStream in = response.body().byteStream()) {
                    // A non-2xx reply writes nothing and counts as failed.
                    ok = response.isSuccessful();
                    if (ok) {
                        FileRenamer.copyToFile(in, fontFile(bean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partly written file, which isFile would otherwise count as
                    // downloaded.
                    fontFile(bean).delete();
                    ok = false;
                }
                boolean done = ok;
                // Status, adapter and edit text are updated on the view's thread, not the download
                // thread.
                mView.getAndroidView().post(() -> {
                    bean.setDownloadStatus(done ? FontBean.DownloadStatus.Downloaded
                            : FontBean.DownloadStatus.NoDownload);
                    if (done) {
                        apply(bean, true);
                    } else {
                        mView.mFontAdapter.notifyDataSetChanged();
                    }
                });
            }).start();
        }
    }

    /**
     * Uses the bold built-in typeface for the default font and the cached file typeface for the
     * others. With no typeface or no edit text it returns before the tag, the selection or the log
     * change.
     */
    private void apply(FontBean bean, boolean isDownload) {
        Typeface typeface = bean.isDefault() ? Font.TYPEFACE_BOLD.getTypeface()
                : FontTypefaceCache.loadTypeface(fontFile(bean));
        AutoResizeEditText editText = editText();
        if (typeface == null || editText == null) {
            return;
        }
        editText.setTypeface(typeface);
        // This is the tag markDownloaded compares ids against on later pages.
        editText.setTag(R.id.edit_font_typeface_position_id, bean.getId());
        for (Object o : mView.mFontAdapter.getInnerItemDataList()) {
            ((FontBean) o).setSelected(o == bean);
        }
        mView.mFontAdapter.notifyDataSetChanged();
        // isDownload is true only when this font was applied right after its download finished.
        EditEventLogger.logWordFont(bean.getId(), isDownload);
    }
}
