/*
 * Gives the project's overlays (animated sub assets) as a list, clears them and adds images placed
 * through a Placement; an export clears them, so the list is empty then.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.SubAssetEditor;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Works on the project object passed in, so its edits are visible to whoever shares that object;
 * finish is what calls controller.syncProject.
 */
public final class AnimatedSubAssetEditor implements SubAssetEditor {

  private EditorSdk2.VideoEditorProject project;
  private CropContext controller;

  AnimatedSubAssetEditor(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public List<EditorSdk2.AnimatedSubAsset> getSubAssets() {
    // A null array means no overlays, so callers always get a list.
    if (project.animatedSubAssets == null) {
      return new ArrayList<>();
    }
    // Arrays.asList is fixed-size, so it is wrapped in an ArrayList so add can append; editing the
    // returned list does not change the project until the list is assigned back.
    return new ArrayList<>(Arrays.asList(project.animatedSubAssets));
  }

  @Override
  public SubAssetEditor clear() {
    // getSubAssets reads null as empty.
    project.animatedSubAssets = null;
    return this;
  }

  @Override
  public Placement addImage(File file) {
    // The display range is built from 0 and the controller's duration.
    return add(file, controller.getDuration());
  }

  @Override
  public Placement addAnimatedImage(File file, double duration) {
    return add(file, duration);
  }

  private Placement add(File file, double duration) {
    EditorSdk2.AnimatedSubAsset asset = new EditorSdk2.AnimatedSubAsset();
    asset.assetPath = file.getAbsolutePath();
    asset.assetTransform = EditorSdk2Utils.createIdentityTransform();
    asset.displayRange = EditorSdk2Utils.createTimeRange(0, duration);
    List<EditorSdk2.AnimatedSubAsset> assets = getSubAssets();
    assets.add(asset);
    // The whole array is rebuilt with the new asset last; existing overlays keep their order.
    project.animatedSubAssets = assets.toArray(new EditorSdk2.AnimatedSubAsset[0]);
    // The Placement writes into this transform, which the stored asset still holds, so placement
    // calls made after add still change the project.
    EditorSdk2.AssetTransform transform = asset.assetTransform;
    return new Placement() {
      @Override public Placement rotation(double degrees) { transform.rotate = degrees; return this; }

      @Override public Placement centerX(double percent) { transform.positionX = percent; return this; }

      @Override public Placement centerY(double percent) { transform.positionY = percent; return this; }

      @Override public Placement scaleX(double percent) { transform.scaleX = percent; return this; }

      @Override public Placement scaleY(double percent) { transform.scaleY = percent; return this; }
    };
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
