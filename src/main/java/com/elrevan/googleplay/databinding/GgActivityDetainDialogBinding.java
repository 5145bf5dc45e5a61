// Stands in for the class that the Android Gradle plugin's viewBinding build feature generates from
// res/layout/gg_activity_detain_dialog.xml (this Maven build has no such generator): same fields,
// inflate/bind methods and missing-view check.
package com.elrevan.googleplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.iwgang.countdownview.CountdownView;
import com.airbnb.lottie.LottieAnimationView;
import com.elrevan.googleplay.R;

/**
 * Holds typed references to the views of the gg_activity_detain_dialog layout, looked up once in
 * bind so callers read fields instead of searching the tree. Every field is non-null, because bind
 * builds no instance when any view is missing.
 */
public final class GgActivityDetainDialogBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the given view to FrameLayout, so a root of
   * another class throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bg;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout saveLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final CountdownView countDown;

  @NonNull
  public final TextView ratio;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView continueBtn;

  @NonNull
  public final TextView payInfo;

  @NonNull
  public final TextView yj;

  @NonNull
  public final TextView restoreBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView useBtn;

  @NonNull
  public final TextView ppBtn;

  /**
   * Private: instances come only from bind, after every view was found.
   */
  private GgActivityDetainDialogBinding(@NonNull FrameLayout rootView,
      @NonNull View bg,
      @NonNull LinearLayout topLayout,
      @NonNull LinearLayout saveLayout,
      @NonNull LinearLayout bottomLayout,
      @NonNull LottieAnimationView lottieView,
      @NonNull CountdownView countDown,
      @NonNull TextView ratio,
      @NonNull TextView name,
      @NonNull TextView continueBtn,
      @NonNull TextView payInfo,
      @NonNull TextView yj,
      @NonNull TextView restoreBtn,
      @NonNull ImageView closeBtn,
      @NonNull TextView useBtn,
      @NonNull TextView ppBtn) {
    this.rootView = rootView;
    this.bg = bg;
    this.topLayout = topLayout;
    this.saveLayout = saveLayout;
    this.bottomLayout = bottomLayout;
    this.lottieView = lottieView;
    this.countDown = countDown;
    this.ratio = ratio;
    this.name = name;
    this.continueBtn = continueBtn;
    this.payInfo = payInfo;
    this.yj = yj;
    this.restoreBtn = restoreBtn;
    this.closeBtn = closeBtn;
    this.useBtn = useBtn;
    this.ppBtn = ppBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GgActivityDetainDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build layout params from,
    // so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GgActivityDetainDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the root itself. bind therefore gets the inflated
    // root, not the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.gg_activity_detain_dialog, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with null this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GgActivityDetainDialogBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was missing.
    int id;
    // The labelled block lets any failed lookup jump past the constructor straight to the error.
    // Lookups run in field order and stop at the first missing view.
    missingId: {
      id = R.id.bg;
      // findChildViewById searches only below the root, in each child's subtree. The root itself
      // is never matched, and a root that is not a ViewGroup makes this first lookup fail.
      View bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.topLayout;
      // The generic result is cast on assignment, so a view with this id but another class throws
      // ClassCastException rather than being reported missing.
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.saveLayout;
      LinearLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveLayout == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.countDown;
      CountdownView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.ratio;
      TextView ratio = ViewBindings.findChildViewById(rootView, id);
      if (ratio == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.continueBtn;
      TextView continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.payInfo;
      TextView payInfo = ViewBindings.findChildViewById(rootView, id);
      if (payInfo == null) {
        break missingId;
      }

      id = R.id.yj;
      TextView yj = ViewBindings.findChildViewById(rootView, id);
      if (yj == null) {
        break missingId;
      }

      id = R.id.restoreBtn;
      TextView restoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (restoreBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.useBtn;
      TextView useBtn = ViewBindings.findChildViewById(rootView, id);
      if (useBtn == null) {
        break missingId;
      }

      id = R.id.ppBtn;
      TextView ppBtn = ViewBindings.findChildViewById(rootView, id);
      if (ppBtn == null) {
        break missingId;
      }

      return new GgActivityDetainDialogBinding((FrameLayout) rootView, bg, topLayout, saveLayout, bottomLayout, lottieView, countDown, ratio, name, continueBtn, payInfo, yj, restoreBtn, closeBtn, useBtn, ppBtn);
    }
    // getResourceName gives the package:type/entry form, such as
    // com.elrevan.googleplay:id/closeBtn, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
