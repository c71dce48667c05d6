/*
 * Fills the color list, marks the color the edit text already uses, then applies each picked color
 * and logs a click event. The edit text comes from the cache entry that the bottom-bar presenter
 * writes in its onCreate, so that must run first.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.data.ColorPickerData;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRecyclerViewProxy;

public class ColorRecyclerPresenter extends BasePresenter<ColorRecyclerViewProxy>
    implements ColorPickerAdapter.OnColorSelectedListener {

  private AutoResizeEditText mEditText;
  private List<ColorPickerBean> mPickerBeanList;

  public ColorRecyclerPresenter(ColorRecyclerViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    CacheStorage.init();
    // This is the same view instance the bottom-bar presenter cached, so setting its color changes
    // the editor directly.
    mEditText = (AutoResizeEditText) CacheStorage.get("CACHE_EDIT_TEXT_VIEW_INSTANCE");

    mPickerBeanList = ColorPickerData.getColorPickerBeans();

    mView.mColorPickerAdapter.setInnerItemDataList(mPickerBeanList);
    mView.mColorPickerAdapter.notifyDataSetChanged();

    // Copies only the list, not the beans, so setting selected here changes the adapter's data.
    List<ColorPickerBean> pickerBeanList = new ArrayList<>(mPickerBeanList);

    // Preselect the color currently used by the edit text
    int color = mEditText.getCurrentTextColor();
    // Only the first bean whose color matches is marked; if none match, nothing is selected.
    for (ColorPickerBean colorPickerBean : pickerBeanList) {
      if (((ColorPickerColor) colorPickerBean.data).color == color) {
        colorPickerBean.selected = true;
        break;
      }
    }
    mView.mColorPickerAdapter.notifyDataSetChanged();
  }

  @Override
  public final void onColorSelected(int position, ColorPickerBean value) {
    // Clears every selection, then marks each bean equal to the picked one.
    List<ColorPickerBean> pickerBeanList = new ArrayList<>(mPickerBeanList);
    for (ColorPickerBean colorPickerBean : pickerBeanList) {
      colorPickerBean.selected = false;
      if (colorPickerBean.equals(value)) {
        colorPickerBean.selected = true;
      }
    }
    mView.mColorPickerAdapter.notifyDataSetChanged();
    if (mEditText != null) {
      mEditText.setTextColor(((ColorPickerColor) value.data).color);
    }

    // The color is written as a decimal signed int, e.g. 0xFFFF0000 becomes "-65536".
    String color = "" + ((ColorPickerColor) value.data).color;
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("color", color);

    // Logs the click with the color as JSON parameters, e.g. {"color":"-65536"}.
    KwaiEvent.getIns()
        .legacy()
        .clickEvent()
        .type(1)
        .urlPackagePage(30228)
        .elementPackageType(1)
        .urlPackageParams(new Gson().toJson(jsonObject))
        .elementPackageAction2("WORD_COLOR")
        .log();
  }
}
