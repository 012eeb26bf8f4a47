/*
 * Binds the device-control screen layout to typed fields. inflate loads
 * R.layout.activity_device_control, then bind looks up each of the nine child views by id and
 * hands them to the private constructor, so a binding object exists only when every view was
 * found. Callers reach the views through the public final fields and the layout root through
 * getRoot. The first view id that cannot be found ends bind with a NullPointerException naming
 * that id, so the layout and this class must keep the same ids and view types.
 */
package cn.dravanix.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.dravanix.merchant.R;

import com.jaltatia.smbcloudbizcommon.TitleBar;
import com.jaltatia.smbcloudbizcommon.dialog.VolumeSeekBar;

public final class ActivityDeviceControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout deviceControlMicrophoneLayout;

  @NonNull
  public final TextView deviceControlMicrophonePercentTv;

  @NonNull
  public final TextView deviceControlMicrophoneTv;

  @NonNull
  public final VolumeSeekBar deviceControlMicrophoneVolumeSeekbar;

  @NonNull
  public final ConstraintLayout deviceControlSpeakerLayout;

  @NonNull
  public final TextView deviceControlSpeakerPercentTv;

  @NonNull
  public final TextView deviceControlSpeakerTv;

  @NonNull
  public final VolumeSeekBar deviceControlSpeakerVolumeSeekbar;

  @NonNull
  public final TitleBar deviceControlTitleBar;

  /**
   * Private so that instances come only from bind, after every lookup has returned non-null; it
   * stores the references as given and checks nothing itself.
   */
  private ActivityDeviceControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout deviceControlMicrophoneLayout,
      @NonNull TextView deviceControlMicrophonePercentTv,
      @NonNull TextView deviceControlMicrophoneTv,
      @NonNull VolumeSeekBar deviceControlMicrophoneVolumeSeekbar,
      @NonNull ConstraintLayout deviceControlSpeakerLayout,
      @NonNull TextView deviceControlSpeakerPercentTv, @NonNull TextView deviceControlSpeakerTv,
      @NonNull VolumeSeekBar deviceControlSpeakerVolumeSeekbar,
      @NonNull TitleBar deviceControlTitleBar) {
    this.rootView = rootView;
    this.deviceControlMicrophoneLayout = deviceControlMicrophoneLayout;
    this.deviceControlMicrophonePercentTv = deviceControlMicrophonePercentTv;
    this.deviceControlMicrophoneTv = deviceControlMicrophoneTv;
    this.deviceControlMicrophoneVolumeSeekbar = deviceControlMicrophoneVolumeSeekbar;
    this.deviceControlSpeakerLayout = deviceControlSpeakerLayout;
    this.deviceControlSpeakerPercentTv = deviceControlSpeakerPercentTv;
    this.deviceControlSpeakerTv = deviceControlSpeakerTv;
    this.deviceControlSpeakerVolumeSeekbar = deviceControlSpeakerVolumeSeekbar;
    this.deviceControlTitleBar = deviceControlTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // while still returning the layout root itself; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_device_control, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores its id in id before searching, so when a check fails the break carries the
    // id of exactly that view to the code after the block.
    missingId: {
      id = R.id.device_control_microphone_layout;
      ConstraintLayout deviceControlMicrophoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlMicrophoneLayout == null) {
        break missingId;
      }

      id = R.id.device_control_microphone_percent_tv;
      TextView deviceControlMicrophonePercentTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlMicrophonePercentTv == null) {
        break missingId;
      }

      id = R.id.device_control_microphone_tv;
      TextView deviceControlMicrophoneTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlMicrophoneTv == null) {
        break missingId;
      }

      id = R.id.device_control_microphone_volume_seekbar;
      VolumeSeekBar deviceControlMicrophoneVolumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlMicrophoneVolumeSeekbar == null) {
        break missingId;
      }

      id = R.id.device_control_speaker_layout;
      ConstraintLayout deviceControlSpeakerLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlSpeakerLayout == null) {
        break missingId;
      }

      id = R.id.device_control_speaker_percent_tv;
      TextView deviceControlSpeakerPercentTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlSpeakerPercentTv == null) {
        break missingId;
      }

      id = R.id.device_control_speaker_tv;
      TextView deviceControlSpeakerTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlSpeakerTv == null) {
        break missingId;
      }

      id = R.id.device_control_speaker_volume_seekbar;
      VolumeSeekBar deviceControlSpeakerVolumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlSpeakerVolumeSeekbar == null) {
        break missingId;
      }

      id = R.id.device_control_title_bar;
      TitleBar deviceControlTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (deviceControlTitleBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null; the cast requires the view given to
      // bind to be a ConstraintLayout, otherwise a ClassCastException is thrown here instead.
      return new ActivityDeviceControlBinding((ConstraintLayout) rootView,
          deviceControlMicrophoneLayout, deviceControlMicrophonePercentTv,
          deviceControlMicrophoneTv, deviceControlMicrophoneVolumeSeekbar,
          deviceControlSpeakerLayout, deviceControlSpeakerPercentTv, deviceControlSpeakerTv,
          deviceControlSpeakerVolumeSeekbar, deviceControlTitleBar);
    }
    // getResourceName turns the int id into its full name of the form package:id/entry; for
    // example, a layout without device_control_title_bar passes the first eight checks and yields
    // a message ending in id/device_control_title_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
