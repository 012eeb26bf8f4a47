/*
 * Shows the fisheye display modes that a camera capability lists, split into a top-mount group and
 * a wall-mount group, and lets the user pick one. newInstance packs the capability into the
 * arguments, and onViewCreated reads it back before building the view. Only the views for listed
 * modes are made visible and given click handlers. A click reports the mode to the host's listener
 * and then recolours every option. The current mode is read back from the listener each time, so
 * the host owns the selection and must attach the listener for clicks to have any effect.
 */
package cn.dravanix.merchant.tplink.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dravanix.merchant.databinding.FragmentFishEyeDisplayModeBinding
import cn.dravanix.merchant.tplink.player.EXTRA_FISHEYE_CAPABILITY

import com.jaltatia.render.common.DisplayMode
import com.jaltatia.smbcloudbizcommon.R
import com.jaltatia.smbcloudbizcommon.base.CommonBaseFragment
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKFishEyeCapability

class FishEyeDisplayModeFragment : CommonBaseFragment() {

    companion object {
        /**
         * Holds the fully qualified class name, so every instance yields the same string.
         */
        val displayModeTag = FishEyeDisplayModeFragment::class.java.name
        /**
         * Stores the capability under EXTRA_FISHEYE_CAPABILITY. initData reads it back with the
         * same key. Because it lives in the arguments, the fragment manager keeps it when it
         * recreates the fragment.
         */
        fun newInstance(fisheyeCapability: SMBCloudSDKFishEyeCapability):FishEyeDisplayModeFragment{
            val args = Bundle().apply {
                putParcelable(EXTRA_FISHEYE_CAPABILITY,fisheyeCapability)
            }
            return FishEyeDisplayModeFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * The fragment never stores the selected mode. It asks currentDisplayMode right after each
     * onSelectDisplayMode call, so the host must update that value inside onSelectDisplayMode or
     * the highlight will not move.
     */
    interface FishEyeModeSelectListener {
        val currentDisplayMode: DisplayMode?
        fun onSelectDisplayMode(displayMode: DisplayMode)
    }

    /**
     * Assigned in onCreateView. Touching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentFishEyeDisplayModeBinding
    /**
     * Set by the host after creating the fragment. While it is null, clicks only recolour the
     * options with the wall plane default.
     */
    var fishEyeModeSelectListener: FishEyeModeSelectListener? = null
    /**
     * Starts as an empty capability and stays that way if the arguments lack the key.
     */
    private var fisheyeCapability = SMBCloudSDKFishEyeCapability()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager inserts the returned root itself.
        binding = FragmentFishEyeDisplayModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first, because initView reads fisheyeCapability to decide which
        // options to show.
        initData()
        initView()
    }

    private fun initData() {
        // Null when there are no arguments or no value under the key. In that case it falls back
        // to a fresh empty capability.
        fisheyeCapability = arguments?.getParcelable<SMBCloudSDKFishEyeCapability?>(EXTRA_FISHEYE_CAPABILITY)
            ?: SMBCloudSDKFishEyeCapability()
    }

    /**
     * Paints the selection first, then walks each list of modes. A listed mode gets its view shown
     * and a click handler. Modes outside the handled cases are ignored, and a repeated mode just
     * reassigns the same handler.
     */
    private fun initView() {
        updateSelectState()
        // A null list skips the whole top-mount group.
        fisheyeCapability.transTopDisplayModes?.let {
            it.forEach { displayMode ->
                when (displayMode) {
                    DisplayMode.FisheyeWinPlaneTop -> {
                        binding.FisheyeWinPlaneTop.visibility = View.VISIBLE
                        binding.FisheyeWinPlaneTop.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.FisheyeWinPlaneTopQuad -> {
                        binding.FisheyeWinPlaneTopQuad.visibility = View.VISIBLE
                        binding.FisheyeWinPlaneTopQuad.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.Fisheye180D -> {
                        binding.Fisheye180D.visibility = View.VISIBLE
                        binding.Fisheye180D.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.Fisheye360D -> {
                        binding.Fisheye360D.visibility = View.VISIBLE
                        binding.Fisheye360D.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.FisheyeCylinder -> {
                        binding.FisheyeCylinder.visibility = View.VISIBLE
                        binding.FisheyeCylinder.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    else -> {}
                }
            }
        }

        // Each wall mode has two views, such as FisheyeWinPlaneWall and FisheyeWinPlaneWall2. Both
        // are shown and both report the same mode, so they highlight together.
        fisheyeCapability.transWallDisplayModes?.let {
            it.forEach { displayMode ->
                when (displayMode) {
                    DisplayMode.FisheyeWinPlaneWall -> {
                        binding.FisheyeWinPlaneWall.visibility = View.VISIBLE
                        binding.FisheyeWinPlaneWall2.visibility = View.VISIBLE
                        binding.FisheyeWinPlaneWall.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                        binding.FisheyeWinPlaneWall2.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.FisheyeLongitude -> {
                        binding.FisheyeLongitude.visibility = View.VISIBLE
                        binding.FisheyeLongitude2.visibility = View.VISIBLE
                        binding.FisheyeLongitude.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                        binding.FisheyeLongitude2.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    DisplayMode.FisheyeWinLatitude -> {
                        binding.FisheyeWinLatitude.visibility = View.VISIBLE
                        binding.FisheyeWinLatitude2.visibility = View.VISIBLE
                        binding.FisheyeWinLatitude.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                        binding.FisheyeWinLatitude2.setOnClickListener {
                            fishEyeModeSelectListener?.onSelectDisplayMode(displayMode)
                            updateSelectState()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Recolours all eleven option views, hidden ones included, against one mode. For example, a
     * current mode of Fisheye180D turns only Fisheye180D blue. FisheyeLongitude turns both
     * FisheyeLongitude and FisheyeLongitude2 blue. A mode handled by none of these comparisons
     * leaves every option black.
     */
    private fun updateSelectState() {
        // Without a listener or a reported mode, the wall plane mode counts as selected
        val currentDisplayMode = fishEyeModeSelectListener?.currentDisplayMode
            ?: DisplayMode.FisheyeWinPlaneWall

        isViewSelected(
            binding.FisheyeWinPlaneTop,
            currentDisplayMode == DisplayMode.FisheyeWinPlaneTop
        )
        isViewSelected(
            binding.FisheyeWinPlaneTopQuad,
            currentDisplayMode == DisplayMode.FisheyeWinPlaneTopQuad
        )
        isViewSelected(binding.Fisheye180D, currentDisplayMode == DisplayMode.Fisheye180D)
        isViewSelected(binding.Fisheye360D, currentDisplayMode == DisplayMode.Fisheye360D)
        isViewSelected(binding.FisheyeCylinder, currentDisplayMode == DisplayMode.FisheyeCylinder)
        isViewSelected(binding.FisheyeWinPlaneWall, currentDisplayMode == DisplayMode.FisheyeWinPlaneWall)
        isViewSelected(binding.FisheyeWinPlaneWall2, currentDisplayMode == DisplayMode.FisheyeWinPlaneWall)
        isViewSelected(binding.FisheyeLongitude, currentDisplayMode == DisplayMode.FisheyeLongitude)
        isViewSelected(binding.FisheyeLongitude2, currentDisplayMode == DisplayMode.FisheyeLongitude)
        isViewSelected(binding.FisheyeWinLatitude, currentDisplayMode == DisplayMode.FisheyeWinLatitude)
        isViewSelected(binding.FisheyeWinLatitude2, currentDisplayMode == DisplayMode.FisheyeWinLatitude)
    }

    /**
     * Returns nothing and only sets the text colour: blue_dark when enable is true, black_80
     * otherwise. The colour is resolved against the view's own context on every call.
     */
    private fun isViewSelected(textView: TextView, enable:Boolean){
        textView.setTextColor(ContextCompat.getColor(textView.context, if (enable) R.color.blue_dark else R.color.black_80))
    }

}
