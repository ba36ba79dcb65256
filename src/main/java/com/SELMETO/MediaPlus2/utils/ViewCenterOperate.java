/*
 * Binds the fly and ptz control views of an activity layout and drives them from one click
 * listener. The constructor looks every view up and sets its starting visibility. onClick then
 * toggles groups of views, reading one view's visibility as the state of its whole group. The two
 * zoom buttons are the only ones that send commands, through ControlCMD with a zoom constant.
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
public class ViewCenterOperate implements View.OnClickListener {
    /**
     * Views are looked up once in the constructor, so the activity must have set its content
     * layout before this class is created; otherwise findViewById returns null and the
     * setVisibility calls that follow throw.
     */
    private Activity activity;
    private TextView space, hight, speed;
    private View btn_fly_, bg_fly_1, layout_fly_show, fly, ptz, gusture, ptzUp, ptzDown, ptzLeft, ptzRight, radar, ptzMagnify, ptzReduce, seekbarVertical, seekbarHorizontal;

    public ViewCenterOperate(Activity act) {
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

        // Every control starts hidden except ptzMagnify and ptzReduce, which are forced visible so
        // they can be used at once.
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
        ptzMagnify.setVisibility(View.VISIBLE);
        ptzReduce.setVisibility(View.VISIBLE);
        seekbarVertical.setVisibility(View.INVISIBLE);
        seekbarHorizontal.setVisibility(View.INVISIBLE);

        // The three TextViews and the two seekbars get no listener here, so their clicks never
        // reach onClick.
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

    /**
     * arg0 is the clicked view and dispatch is by its id, so a registered view without a matching
     * case has its click ignored.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_fly_:
                // layout_fly_show stands for the whole panel's state. Showing brings back only the
                // first row of fly, ptz and gusture; hiding also hides the ptz arrows, the
                // seekbars and radar, so the panel reopens with those sub-groups closed.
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
            // This id and the arrow and radar ids below are registered but have no action, so
            // their clicks are consumed without effect.
            case R.id.fly:
                break;
            case R.id.ptz:
                // ptzUp's visibility decides the toggle for all four arrows and both seekbars,
                // which stay in step because they are only ever changed together.
                if (ptzUp.getVisibility() == View.INVISIBLE) {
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
                // Each gusture click flips radar alone; hiding the fly panel also resets it to
                // hidden.
                if (radar.getVisibility() == View.INVISIBLE) {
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
                // ptzMagnify sends AEE_CONTROL_ZOOM_OUT and ptzReduce below sends
                // AEE_CONTROL_ZOOM_IN. The reply is cast to boolean, so a reply that is not a
                // Boolean throws ClassCastException and a null one throws NullPointerException
                // inside the callback.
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
