/*
 * Names the three sub-panels of the text editor: colour, font and keyboard.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

public enum EditTextPanel {
  Color, Font, KeyBoard;
}
