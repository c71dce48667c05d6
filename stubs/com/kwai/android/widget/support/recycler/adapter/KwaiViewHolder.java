/* A stand-in of the Kwai widget library's KwaiViewHolder, written from its callers: a ViewHolder
 * over a layout inflated into its parent. */
package com.kwai.android.widget.support.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KwaiViewHolder extends RecyclerView.ViewHolder {
  public KwaiViewHolder(View itemView) {
    super(itemView);
  }

  public KwaiViewHolder(ViewGroup parent, int layoutResId) {
    this(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T findViewById(int id) {
    return (T) itemView.findViewById(id);
  }

  public int getKwaiItemViewType() {
    return getItemViewType();
  }
}
