package xyz.fenverio.lolita.framework.widge.topbar.listener;

/**
 * UI 通讯回调
 */
public interface TopBarCallback {

  /**
   * TopBar UI 文字变化回调
   */
  void onTextChanged(String text);
}
