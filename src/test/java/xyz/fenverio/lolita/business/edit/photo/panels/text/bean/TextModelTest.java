package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class TextModelTest {

  @Test
  public void newTextStartsInTheBoldFontAndItsCloneKeepsIt() {
    AppConfig.application = RuntimeEnvironment.getApplication();

    TextModel model = new TextModel();

    assertNotNull(model.typeface);
    assertSame(Font.TYPEFACE_BOLD.getTypeface(), model.typeface);
    assertNotSame(Font.TYPEFACE_REGULAR.getTypeface(), model.typeface);
    assertSame(model.typeface, ((TextModel) model.clone()).typeface);
  }
}
