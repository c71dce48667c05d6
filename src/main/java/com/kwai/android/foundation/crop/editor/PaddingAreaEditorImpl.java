/*
 * Controls how the padding area around the first track asset is filled. Every setter writes into
 * the project object shared with CropContext, and only finish pushes the change to the preview
 * through syncProject. Image and blur settings live under trackAssets[0].paddingAreaOptions, and
 * each setter creates any missing nested option objects first. Setters return this so calls can be
 * chained before finish.
 */
package com.kwai.android.foundation.crop.editor;

import android.graphics.Color;

import com.kwai.android.foundation.crop.editor.api.PaddingAreaEditor;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 关于填充区域的编辑状态类
 */
public final class PaddingAreaEditorImpl implements PaddingAreaEditor {

  private EditorSdk2.VideoEditorProject    project;
  private CropContext                   controller;

  PaddingAreaEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public PaddingAreaEditor setMarginColorBlack() {
    // This sets the project-wide margin colour, not the per-track padding options. Each 0-255
    // channel of opaque black is divided by 255 into the 0..1 floats that createRGBAColor takes.
    project.marginColor = EditorSdk2Utils.createRGBAColor(Color.red(Color.BLACK) / 255f, Color.green(Color.BLACK) / 255f, Color.blue(Color.BLACK) / 255f,
        Color.alpha(Color.BLACK) / 255f);
    return this;
  }

  @Override
  public PaddingAreaEditor setMarginColor(int argbColor) {
    // Dividing each channel by 255 turns 0x80FF0000 into red 1.0, green 0, blue 0 and alpha about
    // 0.502.
    EditorSdk2.Color color = EditorSdk2Utils.createRGBAColor(Color.red(argbColor) / 255f, Color.green(argbColor) / 255f, Color.blue(argbColor) / 255f,
        Color.alpha(argbColor) / 255f);

    // The options are null after clearPaddingArea, so they are rebuilt here on demand. open starts
    // the track with an empty instance.
    if (project.trackAssets[0].paddingAreaOptions == null) {
      project.trackAssets[0].paddingAreaOptions   = new EditorSdk2.PaddingAreaOptions();
    }
    project.trackAssets[0].paddingAreaOptions.color = color;

    return this;
  }

  @Override
  public PaddingAreaEditor setPaddingImage(String imagePath) {
    if (project.trackAssets[0].paddingAreaOptions == null) {
      project.trackAssets[0].paddingAreaOptions   = new EditorSdk2.PaddingAreaOptions();
    } else {
      // 改用图片填充,不再使用当前帧
      project.trackAssets[0].paddingAreaOptions.useCurrentFrame   = false;
    }
    // An existing image options object is kept, so blur settings from setBlurBackground survive
    // and only the path changes.
    if (project.trackAssets[0].paddingAreaOptions.image == null) {
      project.trackAssets[0].paddingAreaOptions.image   = new EditorSdk2.PaddingAreaImageOptions();
    }

    project.trackAssets[0].paddingAreaOptions.image.path = imagePath;
    return this;
  }

  @Override
  public PaddingAreaEditor setBlurBackground() {
    if (project.trackAssets[0].paddingAreaOptions == null) {
      project.trackAssets[0].paddingAreaOptions   = new EditorSdk2.PaddingAreaOptions();
    }
    // This shares the same image options object as setPaddingImage, so an image path set earlier
    // is kept when blur is switched on.
    if (project.trackAssets[0].paddingAreaOptions.image == null) {
      project.trackAssets[0].paddingAreaOptions.image   = new EditorSdk2.PaddingAreaImageOptions();
    }
    if (project.trackAssets[0].paddingAreaOptions.image.blurOptions == null) {
      project.trackAssets[0].paddingAreaOptions.image.blurOptions     = new EditorSdk2.BlurOptions();
    }
    project.trackAssets[0].paddingAreaOptions.image.blurOptions.type  = 1;
    project.trackAssets[0].paddingAreaOptions.image.blurOptions.gaussianBlurRadius  = 0.03f;

    return this;
  }

  @Override
  public PaddingAreaEditor clearPaddingArea() {
    // Dropping the whole options object removes colour, image, blur and the current-frame flag at
    // once. Later setters rebuild it from empty.
    project.trackAssets[0].paddingAreaOptions = null;
    return this;
  }
  @Override
  public CropContext finish() {
    // Pushes the edited project to the preview player, if there is one, and returns the context so
    // the caller leaves this editor's chain.
    controller.syncProject();
    return controller;
  }
}
