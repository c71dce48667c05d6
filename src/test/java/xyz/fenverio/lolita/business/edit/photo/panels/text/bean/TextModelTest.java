package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.framework.data.Font;

@RunWith(RobolectricTestRunner.class)
public class TextModelTest {

  @Test
  public void newTextStartsInTheBoldFontAndItsCloneKeepsIt() {

    TextModel model = new TextModel();

    assertNotNull(model.typeface);
    assertSame(Font.TYPEFACE_BOLD.getTypeface(), model.typeface);
    assertNotSame(Font.TYPEFACE_REGULAR.getTypeface(), model.typeface);
    assertSame(model.typeface, ((TextModel) model.clone()).typeface);
  }
}
