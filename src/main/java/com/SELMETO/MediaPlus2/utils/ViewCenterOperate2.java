/*
 * Binds the fly and ptz control views of an activity layout and handles their clicks from one
 * listener. The constructor finds each view and hides the panels, then onClick toggles view
 * groups, reading one member's visibility as the group's state. Only the ptzMagnify and ptzReduce
 * buttons act beyond the screen, sending a zoom command through ControlCMD.
 */
package com.SELMETO.MediaPlus2.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus3.R;

/**
 * 视图中心view操作
 *
 */
public class ViewCenterOperate2 implements View.OnClickListener {
    /**
     * All lookups happen in the constructor, so it must run after the activity's content view
     * holds these ids. A missing id leaves a null field, and the first setVisibility on it throws
     * NullPointerException.
     */
    private Activity activity;
    private TextView space, hight, speed;
    private View btn_fly_, bg_fly_1, layout_fly_show, fly, ptz, gusture, ptzUp, ptzDown, ptzLeft,ptzRight,radar, ptzMagnify, ptzReduce, seekbarVertical,seekbarHorizontal;

    /**
     * Taking the Activity rather than a View lets initView search the whole window content for
     * every id.
     */
    public ViewCenterOperate2(Activity act) {
        activity = act;
        initView();
    }

    private void initView() {
        space = (TextView) activity.findViewById(R.id.space);
        hight = (TextView) activity.findViewById(R.id.hight);
        speed = (TextView) activity.findViewById(R.id.speed);
        btn_fly_ = activity.findViewById(R.id.btn_fly_);
        bg_fly_1 = activity.findViewById(R.id.bg_fly_1);
        layout_fly_show = activity.findViewById(R.id.layout_fly_show);
        fly = activity.findViewById(R.id.fly);
        ptz = activity.findViewById(R.id.ptz);
        gusture = activity.findViewById(R.id.gusture);
        ptzUp = activity.findViewById(R.id.ptz_up);
        ptzDown = activity.findViewById(R.id.ptz_down);
        ptzLeft = activity.findViewById(R.id.ptz_left);
        ptzRight = activity.findViewById(R.id.ptz_right);
        radar = activity.findViewById(R.id.radar);
        ptzMagnify = activity.findViewById(R.id.ptz_magnify);
        ptzReduce = activity.findViewById(R.id.ptz_reduce);
        seekbarVertical = activity.findViewById(R.id.seekbar_vertical);
        seekbarHorizontal = activity.findViewById(R.id.seekbar_horizontal);

        // ptzMagnify and ptzReduce are not touched here, so they keep whatever visibility the
        // layout gives them; every other control starts hidden.
        layout_fly_show.setVisibility(View.INVISIBLE);
        btn_fly_.setVisibility(View.INVISIBLE);
        bg_fly_1.setVisibility(View.INVISIBLE);
        fly.setVisibility(View.INVISIBLE);
        ptz.setVisibility(View.INVISIBLE);
        gusture.setVisibility(View.INVISIBLE);
        ptzUp.setVisibility(View.INVISIBLE);
        ptzDown.setVisibility(View.INVISIBLE);
        ptzLeft.setVisibility(View.INVISIBLE);
        ptzRight.setVisibility(View.INVISIBLE);
        radar.setVisibility(View.INVISIBLE);
        seekbarVertical.setVisibility(View.INVISIBLE);
        seekbarHorizontal.setVisibility(View.INVISIBLE);

        // Only these eleven views are wired to onClick; the TextViews and both seekbars are not.
        btn_fly_.setOnClickListener(this);
        fly.setOnClickListener(this);
        ptz.setOnClickListener(this);
        gusture.setOnClickListener(this);
        ptzUp.setOnClickListener(this);
        ptzDown.setOnClickListener(this);
        ptzLeft.setOnClickListener(this);
        ptzRight.setOnClickListener(this);
        radar.setOnClickListener(this);
        ptzMagnify.setOnClickListener(this);
        ptzReduce.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        // Dispatch is by view id, and an id with no case falls through the switch silently.
        switch (arg0.getId()) {
            case R.id.btn_fly_:
                // The toggle reads layout_fly_show only. Opening shows the panel, its background
                // and the fly, ptz and gusture buttons; closing also hides the ptz arrows, the
                // seekbars and radar, so no sub-group stays open under a closed panel.
                if (layout_fly_show.getVisibility() == View.INVISIBLE) { // 飞行面板是否隐藏
                    layout_fly_show.setVisibility(View.VISIBLE);
                    bg_fly_1.setVisibility(View.VISIBLE);
                    fly.setVisibility(View.VISIBLE);
                    ptz.setVisibility(View.VISIBLE);
                    gusture.setVisibility(View.VISIBLE);
                } else {
                    layout_fly_show.setVisibility(View.INVISIBLE);
                    bg_fly_1.setVisibility(View.INVISIBLE);
                    fly.setVisibility(View.INVISIBLE);
                    ptz.setVisibility(View.INVISIBLE);
                    gusture.setVisibility(View.INVISIBLE);
                    ptzUp.setVisibility(View.INVISIBLE);
                    ptzDown.setVisibility(View.INVISIBLE);
                    ptzLeft.setVisibility(View.INVISIBLE);
                    ptzRight.setVisibility(View.INVISIBLE);
                    seekbarVertical.setVisibility(View.INVISIBLE);
                    seekbarHorizontal.setVisibility(View.INVISIBLE);
                    radar.setVisibility(View.INVISIBLE);
                }
                break;
            // Registered but empty cases, here and for the arrows and radar below, take the click
            // and do nothing.
            case R.id.fly:
                break;
            case R.id.ptz:
                // ptzUp serves as the flag for the four arrows and two seekbars; since they always
                // change together, checking one is enough.
                if (ptzUp.getVisibility() == View.INVISIBLE){
                    ptzUp.setVisibility(View.VISIBLE);
                    ptzDown.setVisibility(View.VISIBLE);
                    ptzLeft.setVisibility(View.VISIBLE);
                    ptzRight.setVisibility(View.VISIBLE);
                    seekbarVertical.setVisibility(View.VISIBLE);
                    seekbarHorizontal.setVisibility(View.VISIBLE);
                } else {
                    ptzUp.setVisibility(View.INVISIBLE);
                    ptzDown.setVisibility(View.INVISIBLE);
                    ptzLeft.setVisibility(View.INVISIBLE);
                    ptzRight.setVisibility(View.INVISIBLE);
                    seekbarVertical.setVisibility(View.INVISIBLE);
                    seekbarHorizontal.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.gusture:
                // radar flips on each gusture click, independent of the ptz group.
                if (radar.getVisibility() == View.INVISIBLE){
                    radar.setVisibility(View.VISIBLE);
                } else {
                    radar.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ptz_up:
                break;
            case R.id.ptz_down:
                break;
            case R.id.ptz_left:
                break;
            case R.id.ptz_right:
                break;
            case R.id.radar:
                break;
            case R.id.ptz_magnify:
                // ptzMagnify maps to AEE_CONTROL_ZOOM_OUT and ptzReduce to AEE_CONTROL_ZOOM_IN.
                // The callback unboxes the reply as boolean, which throws ClassCastException for a
                // non-Boolean reply and NullPointerException for null.
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        boolean flag = (boolean) object;
                    }
                }, Constants.AEE_CONTROL_ZOOM_OUT);
                break;
            case R.id.ptz_reduce:
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        boolean flag = (boolean) object;
                    }
                }, Constants.AEE_CONTROL_ZOOM_IN);
                break;

        }
    }
}
