/* A stand-in of the Kwai widget library's KwaiDiffUtil, written from its callers: puts a new list
 * into one segment of a KwaiRecyclerAdapter and works out, with the support library's DiffUtil,
 * the item changes to tell the adapter (same item: equals; same content: ContentComparable). */
package com.kwai.android.widget.support.recycler.adapter.utils;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KwaiDiffUtil {
  public interface ContentComparable<T> {
    boolean contentEquals(T other);
  }

  public static final class Instance {
    private Instance() {}

    public static KwaiDiffUtil newIns() {
      return new KwaiDiffUtil();
    }
  }

  /** A worked-out change, told to the adapter by dispatchUpdatesToAdapter. */
  public static final class Result {
    private final KwaiRecyclerAdapter adapter;
    private final DiffUtil.DiffResult diff;
    private final int offset;

    Result(KwaiRecyclerAdapter adapter, DiffUtil.DiffResult diff, int offset) {
      this.adapter = adapter;
      this.diff = diff;
      this.offset = offset;
    }

    public void dispatchUpdatesToAdapter() {
      diff.dispatchUpdatesTo(new ListUpdateCallback() {
        @Override public void onInserted(int position, int count) { adapter.notifyItemRangeInserted(position + offset, count); }
        @Override public void onRemoved(int position, int count) { adapter.notifyItemRangeRemoved(position + offset, count); }
        @Override public void onMoved(int from, int to) { adapter.notifyItemMoved(from + offset, to + offset); }
        @Override public void onChanged(int position, int count, Object payload) {
          adapter.notifyItemRangeChanged(position + offset, count, payload);
        }
      });
    }
  }

  @SuppressWarnings("unchecked")
  public Result calculateDiffHeaderAndUpdate(KwaiRecyclerAdapter adapter, List newList) {
    List copy = copy(newList);
    DiffUtil.DiffResult diff = diff(adapter.getHeaderDataList(), copy);
    adapter.setHeaderDataList(copy);
    return new Result(adapter, diff, 0);
  }

  @SuppressWarnings("unchecked")
  public Result calculateDiffInnerItemAndUpdate(KwaiRecyclerAdapter adapter, List newList) {
    List copy = copy(newList);
    DiffUtil.DiffResult diff = diff(adapter.getInnerItemDataList(), copy);
    adapter.setInnerItemDataList(copy);
    return new Result(adapter, diff, adapter.getHeaderDataList().size());
  }

  @SuppressWarnings("unchecked")
  public Result calculateDiffFooterAndUpdate(KwaiRecyclerAdapter adapter, List newList) {
    List copy = copy(newList);
    DiffUtil.DiffResult diff = diff(adapter.getFooterDataList(), copy);
    adapter.setFooterDataList(copy);
    return new Result(adapter, diff,
        adapter.getHeaderDataList().size() + adapter.getInnerItemDataList().size());
  }

  private static List copy(List list) {
    return list != null ? new ArrayList<>(list) : new ArrayList<>();
  }

  private static DiffUtil.DiffResult diff(final List oldList, final List newList) {
    return DiffUtil.calculateDiff(new DiffUtil.Callback() {
      @Override public int getOldListSize() { return oldList.size(); }
      @Override public int getNewListSize() { return newList.size(); }
      @Override public boolean areItemsTheSame(int o, int n) { return Objects.equals(oldList.get(o), newList.get(n)); }
      @SuppressWarnings("unchecked")
      @Override public boolean areContentsTheSame(int o, int n) {
        Object a = oldList.get(o);
        Object b = newList.get(n);
        if (a instanceof ContentComparable && b != null && a.getClass() == b.getClass()) {
          return ((ContentComparable) a).contentEquals(b);
        }
        return Objects.equals(a, b);
      }
    });
  }
}
