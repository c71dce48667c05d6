/*
 * A stand-in of the kwai widget library's KwaiDiffUtil, written from its callers: so far only the
 * contract of an item that tells whether its shown content changed.
 */
package com.kwai.android.widget.support.recycler.adapter.utils;

public class KwaiDiffUtil {

    public interface ContentComparable {
        boolean contentEquals(Object o);
    }
}
