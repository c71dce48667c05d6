/* A stand-in of the Kwai widget library's KwaiRecyclerAdapter, written from its callers: an
 * adapter over three lists shown one after another (header data, inner item data, footer data),
 * each segment with its own create and bind hooks. View types carry their segment (KwaiViewType). */
package com.kwai.android.widget.support.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class KwaiRecyclerAdapter<VH extends RecyclerView.ViewHolder, H, I, F>
    extends RecyclerView.Adapter<VH> {
  public boolean isRtl;
  private List<H> mHeaderDataList = new ArrayList<>();
  private List<I> mInnerItemDataList = new ArrayList<>();
  private List<F> mFooterDataList = new ArrayList<>();

  public List<H> getHeaderDataList() { return mHeaderDataList; }

  public List<I> getInnerItemDataList() { return mInnerItemDataList; }

  public List<F> getFooterDataList() { return mFooterDataList; }

  public List<H> getHeaderDataListBeNewone() { return new ArrayList<>(mHeaderDataList); }

  public List<I> getInnerItemDataListBeNewone() { return new ArrayList<>(mInnerItemDataList); }

  public List<F> getFooterDataListBeNewone() { return new ArrayList<>(mFooterDataList); }

  /** Replaces the list without notifying; KwaiDiffUtil or notifyDataSetChanged tells the view. */
  public void setHeaderDataList(List<H> list) { mHeaderDataList = list != null ? list : new ArrayList<>(); }

  public void setInnerItemDataList(List<I> list) { mInnerItemDataList = list != null ? list : new ArrayList<>(); }

  public void setFooterDataList(List<F> list) { mFooterDataList = list != null ? list : new ArrayList<>(); }

  @Override
  public int getItemCount() {
    return mHeaderDataList.size() + mInnerItemDataList.size() + mFooterDataList.size();
  }

  @Override
  public int getItemViewType(int position) {
    int headers = mHeaderDataList.size();
    int inner = mInnerItemDataList.size();
    if (position < headers) {
      return getHeaderViewType(position);
    }
    if (position < headers + inner) {
      return getInnerItemViewType(position - headers);
    }
    return getFooterViewType(position - headers - inner);
  }

  public int getHeaderViewType(int headerPosition) {
    return KwaiViewType.makeKwaiViewType(0, KwaiViewType.HEADER);
  }

  public int getInnerItemViewType(int innerPosition) {
    return KwaiViewType.makeKwaiViewType(0, KwaiViewType.INNER);
  }

  public int getFooterViewType(int footerPosition) {
    return KwaiViewType.makeKwaiViewType(0, KwaiViewType.FOOTER);
  }

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (KwaiViewType.getSegment(viewType)) {
      case KwaiViewType.HEADER:
        return onCreateHeaderViewHolder(parent, viewType);
      case KwaiViewType.FOOTER:
        return onCreateFooterViewHolder(parent, viewType);
      default:
        return onCreateInnerItemViewHolder(parent, viewType);
    }
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    int headers = mHeaderDataList.size();
    int inner = mInnerItemDataList.size();
    if (position < headers) {
      onBindHeaderViewHolder(holder, position, position, mHeaderDataList.get(position));
    } else if (position < headers + inner) {
      onBindInnerItemItemViewHolder(holder, position, position - headers, mInnerItemDataList.get(position - headers));
    } else {
      int footer = position - headers - inner;
      onBindFooterViewHolder(holder, position, footer, mFooterDataList.get(footer));
    }
  }

  public VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
    throw new IllegalStateException(getClass().getName() + " has header data but makes no header view");
  }

  public VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    throw new IllegalStateException(getClass().getName() + " has footer data but makes no footer view");
  }

  public abstract VH onCreateInnerItemViewHolder(ViewGroup parent, int viewType);

  public void onBindHeaderViewHolder(VH holder, int position, int headerPosition, H headerData) {}

  public abstract void onBindInnerItemItemViewHolder(VH holder, int position, int innerPosition, I innerItemData);

  public void onBindFooterViewHolder(VH holder, int position, int footerPosition, F footerData) {}
}
