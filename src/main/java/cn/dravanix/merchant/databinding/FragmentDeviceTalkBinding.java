/*
 * Gives typed access to the eight views of the fragment_device_talk layout under a
 * ConstraintLayout root. The inflate methods inflate the layout without attaching it during
 * inflation, optionally add it to the parent, and pass the root to bind. bind looks up each child
 * by id in a fixed order and treats every one as required. The first absent view ends the lookups
 * and is named in a NullPointerException, so a returned binding never holds a null field.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.jaltatia.smbcloudbizcommon.base.TouchButton;

/**
 * Built only through bind. The fields are final and fixed to the views found at that moment.
 */
public final class FragmentDeviceTalkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nvrAudioCancelTv;

  @NonNull
  public final TextView nvrAudioSetVolumeTv;

  @NonNull
  public final TextView talkAudioNoticeTv;

  @NonNull
  public final ProgressBar talkAudioProgressBar;

  @NonNull
  public final TextView talkAudioTypeSwitchEnableTv;

  @NonNull
  public final TextView talkAudioTypeTv;

  @NonNull
  public final TouchButton talkStartAudioButton;

  @NonNull
  public final AppCompatImageView talkSwitchAudioModeIv;

  private FragmentDeviceTalkBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nvrAudioCancelTv, @NonNull TextView nvrAudioSetVolumeTv,
      @NonNull TextView talkAudioNoticeTv, @NonNull ProgressBar talkAudioProgressBar,
      @NonNull TextView talkAudioTypeSwitchEnableTv, @NonNull TextView talkAudioTypeTv,
      @NonNull TouchButton talkStartAudioButton,
      @NonNull AppCompatImageView talkSwitchAudioModeIv) {
    this.rootView = rootView;
    this.nvrAudioCancelTv = nvrAudioCancelTv;
    this.nvrAudioSetVolumeTv = nvrAudioSetVolumeTv;
    this.talkAudioNoticeTv = talkAudioNoticeTv;
    this.talkAudioProgressBar = talkAudioProgressBar;
    this.talkAudioTypeSwitchEnableTv = talkAudioTypeSwitchEnableTv;
    this.talkAudioTypeTv = talkAudioTypeTv;
    this.talkStartAudioButton = talkStartAudioButton;
    this.talkSwitchAudioModeIv = talkSwitchAudioModeIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is added with addView after
   * inflation. The layout root, not the parent, is what gets bound either way.
   */
  @NonNull
  public static FragmentDeviceTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_device_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceTalkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. For
    // example, if talk_audio_notice_tv is absent, the message names that id and the five views
    // after it are never looked up.
    missingId: {
      id = R.id.nvr_audio_cancel_tv;
      TextView nvrAudioCancelTv = ViewBindings.findChildViewById(rootView, id);
      if (nvrAudioCancelTv == null) {
        break missingId;
      }

      id = R.id.nvr_audio_setVolume_tv;
      TextView nvrAudioSetVolumeTv = ViewBindings.findChildViewById(rootView, id);
      if (nvrAudioSetVolumeTv == null) {
        break missingId;
      }

      id = R.id.talk_audio_notice_tv;
      TextView talkAudioNoticeTv = ViewBindings.findChildViewById(rootView, id);
      if (talkAudioNoticeTv == null) {
        break missingId;
      }

      id = R.id.talk_audio__progress_bar;
      ProgressBar talkAudioProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (talkAudioProgressBar == null) {
        break missingId;
      }

      id = R.id.talk_audio_type_switch_enable_tv;
      TextView talkAudioTypeSwitchEnableTv = ViewBindings.findChildViewById(rootView, id);
      if (talkAudioTypeSwitchEnableTv == null) {
        break missingId;
      }

      id = R.id.talk_audio_type_tv;
      TextView talkAudioTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (talkAudioTypeTv == null) {
        break missingId;
      }

      id = R.id.talk_start_audio_button;
      // The lookup's generic return type makes this assignment a cast, so a view with this id that
      // is not a TouchButton throws ClassCastException instead of breaking out.
      TouchButton talkStartAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (talkStartAudioButton == null) {
        break missingId;
      }

      id = R.id.talk_switch_audio_mode_iv;
      AppCompatImageView talkSwitchAudioModeIv = ViewBindings.findChildViewById(rootView, id);
      if (talkSwitchAudioModeIv == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null. The root cast here throws
      // ClassCastException if the bound view is not a ConstraintLayout.
      return new FragmentDeviceTalkBinding((ConstraintLayout) rootView, nvrAudioCancelTv,
          nvrAudioSetVolumeTv, talkAudioNoticeTv, talkAudioProgressBar, talkAudioTypeSwitchEnableTv,
          talkAudioTypeTv, talkStartAudioButton, talkSwitchAudioModeIv);
    }
    // Runs only after a break. getResourceName gives the package:type/entry form of the failed id
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
