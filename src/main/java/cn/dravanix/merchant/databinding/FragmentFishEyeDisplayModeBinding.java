/*
 * Binds the fragment_fish_eye_display_mode layout to a LinearLayout root and eleven TextView
 * fields, so callers can reach each child without their own findViewById calls. Callers either
 * call inflate, which builds the view tree and passes it to bind, or call bind on a tree they
 * already have. bind resolves each child by id in a fixed order and creates the object only when
 * all eleven are found; otherwise it throws, so an instance never holds a null field.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

public final class FragmentFishEyeDisplayModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Fisheye180D;

  @NonNull
  public final TextView Fisheye360D;

  @NonNull
  public final TextView FisheyeCylinder;

  @NonNull
  public final TextView FisheyeLongitude;

  @NonNull
  public final TextView FisheyeLongitude2;

  @NonNull
  public final TextView FisheyeWinLatitude;

  @NonNull
  public final TextView FisheyeWinLatitude2;

  @NonNull
  public final TextView FisheyeWinPlaneTop;

  @NonNull
  public final TextView FisheyeWinPlaneTopQuad;

  @NonNull
  public final TextView FisheyeWinPlaneWall;

  @NonNull
  public final TextView FisheyeWinPlaneWall2;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private FragmentFishEyeDisplayModeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView Fisheye180D, @NonNull TextView Fisheye360D,
      @NonNull TextView FisheyeCylinder, @NonNull TextView FisheyeLongitude,
      @NonNull TextView FisheyeLongitude2, @NonNull TextView FisheyeWinLatitude,
      @NonNull TextView FisheyeWinLatitude2, @NonNull TextView FisheyeWinPlaneTop,
      @NonNull TextView FisheyeWinPlaneTopQuad, @NonNull TextView FisheyeWinPlaneWall,
      @NonNull TextView FisheyeWinPlaneWall2) {
    this.rootView = rootView;
    this.Fisheye180D = Fisheye180D;
    this.Fisheye360D = Fisheye360D;
    this.FisheyeCylinder = FisheyeCylinder;
    this.FisheyeLongitude = FisheyeLongitude;
    this.FisheyeLongitude2 = FisheyeLongitude2;
    this.FisheyeWinLatitude = FisheyeWinLatitude;
    this.FisheyeWinLatitude2 = FisheyeWinLatitude2;
    this.FisheyeWinPlaneTop = FisheyeWinPlaneTop;
    this.FisheyeWinPlaneTopQuad = FisheyeWinPlaneTopQuad;
    this.FisheyeWinPlaneWall = FisheyeWinPlaneWall;
    this.FisheyeWinPlaneWall2 = FisheyeWinPlaneWall2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFishEyeDisplayModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent-derived layout params and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFishEyeDisplayModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout params suited to it;
    // attaching is always done by the explicit addView below. attachToParent true therefore
    // requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_fish_eye_display_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFishEyeDisplayModeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss. For example, if only
      // FisheyeCylinder is absent, the first two finds succeed, id holds R.id.FisheyeCylinder at
      // the break, and the eight later ids are never searched.
      id = R.id.Fisheye180D;
      TextView Fisheye180D = ViewBindings.findChildViewById(rootView, id);
      if (Fisheye180D == null) {
        break missingId;
      }

      id = R.id.Fisheye360D;
      TextView Fisheye360D = ViewBindings.findChildViewById(rootView, id);
      if (Fisheye360D == null) {
        break missingId;
      }

      id = R.id.FisheyeCylinder;
      TextView FisheyeCylinder = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeCylinder == null) {
        break missingId;
      }

      id = R.id.FisheyeLongitude;
      TextView FisheyeLongitude = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeLongitude == null) {
        break missingId;
      }

      id = R.id.FisheyeLongitude2;
      TextView FisheyeLongitude2 = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeLongitude2 == null) {
        break missingId;
      }

      id = R.id.FisheyeWinLatitude;
      TextView FisheyeWinLatitude = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinLatitude == null) {
        break missingId;
      }

      id = R.id.FisheyeWinLatitude2;
      TextView FisheyeWinLatitude2 = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinLatitude2 == null) {
        break missingId;
      }

      id = R.id.FisheyeWinPlaneTop;
      TextView FisheyeWinPlaneTop = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinPlaneTop == null) {
        break missingId;
      }

      id = R.id.FisheyeWinPlaneTopQuad;
      TextView FisheyeWinPlaneTopQuad = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinPlaneTopQuad == null) {
        break missingId;
      }

      id = R.id.FisheyeWinPlaneWall;
      TextView FisheyeWinPlaneWall = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinPlaneWall == null) {
        break missingId;
      }

      id = R.id.FisheyeWinPlaneWall2;
      TextView FisheyeWinPlaneWall2 = ViewBindings.findChildViewById(rootView, id);
      if (FisheyeWinPlaneWall2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null. The cast throws ClassCastException
      // if the view handed to bind is not a LinearLayout.
      return new FragmentFishEyeDisplayModeBinding((LinearLayout) rootView, Fisheye180D,
          Fisheye360D, FisheyeCylinder, FisheyeLongitude, FisheyeLongitude2, FisheyeWinLatitude,
          FisheyeWinLatitude2, FisheyeWinPlaneTop, FisheyeWinPlaneTopQuad, FisheyeWinPlaneWall,
          FisheyeWinPlaneWall2);
    }
    // id is the one that failed. getResourceName turns it into its package:type/entry name, so the
    // message says which view is absent instead of giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
