/** The photo editor's tests draw in native graphics, where Fresco decodes the photo (still images). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package xyz.fenverio.lolita.business.edit.photo;

import org.robolectric.annotation.GraphicsMode;
