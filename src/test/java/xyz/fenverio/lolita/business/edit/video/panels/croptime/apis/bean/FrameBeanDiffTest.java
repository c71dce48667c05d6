package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A frame strip update redraws only the frames whose picture path changed (FrameBean identity is its index). */
@RunWith(RobolectricTestRunner.class)
public class FrameBeanDiffTest {
  @Test
  public void newPathRedrawsOnlyThatFrame() {
    KwaiRecyclerAdapter<RecyclerView.ViewHolder, Object, FrameBean, Object> adapter =
        new KwaiRecyclerAdapter<RecyclerView.ViewHolder, Object, FrameBean, Object>() {
          @Override
          public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
            return null;
          }

          @Override
          public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position, int innerPosition, FrameBean data) {}
        };
    adapter.setInnerItemDataList(Arrays.asList(new FrameBean(0, 0, 1), new FrameBean(1, 1, 2)));
    List<String> changes = new ArrayList<>();
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeChanged(int start, int count, Object payload) {
        changes.add("changed " + start + "+" + count);
      }

      @Override
      public void onItemRangeInserted(int start, int count) {
        changes.add("inserted " + start + "+" + count);
      }
    });

    List<FrameBean> next = adapter.getInnerItemDataListBeNewone();
    FrameBean second = next.get(1).copy();
    second.framePath = "/frames/1.jpg";
    next.set(1, second);
    FrameBean firstMoved = next.get(0).copy();
    firstMoved.endSeconds = 5;
    next.set(0, firstMoved);
    KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(adapter, next).dispatchUpdatesToAdapter();

    assertEquals(Arrays.asList("changed 1+1"), changes);
    assertEquals("/frames/1.jpg", adapter.getInnerItemDataList().get(1).framePath);
  }
}
