/*
 * Keeps the last cold-start reply as JSON in the cold data file (coldData/cold_data.data, which a
 * language change deletes).
 */
package xyz.fenverio.lolita.business.main.home.launcher.store;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import cn.xuhao.android.lib.utils.L;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

public final class ColdStartStore {
  private ColdStartStore() {
  }

  private static File file() {
    return new File(AppStorageDirs.getColdDataDir(), "cold_data.data");
  }

  /** The stored reply, or null when none was stored or it cannot be read. */
  public static ColdStartBean load() {
    File file = file();
    if (!file.exists()) {
      return null;
    }
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, ColdStartBean.class);
    } catch (Exception e) {
      L.e("ColdStartStore", "load", e);
      return null;
    }
  }

  public static void save(ColdStartBean bean) {
    File file = file();
    file.getParentFile().mkdirs();
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      new Gson().toJson(bean, writer);
    } catch (Exception e) {
      L.e("ColdStartStore", "save", e);
    }
  }
}
