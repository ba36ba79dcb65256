/*
 * Lets the user pick one host setting from a list, where the integer extra "fromFlag" decides
 * which setting key is read and written. A background thread asks ControlCMD_01 for that key's
 * allowed options and fills the shared fields systemArrayName, systemArrayValue and settable. It
 * then posts initTitle to mHandler, which sets the title and only afterwards builds the adapter,
 * so the list is made from arrays the worker already filled. A tap maps the row back to an option,
 * sends a set command with the same key, and reports the reply in a toast. Each flag value must
 * map to the same key in initView, initTitle and initListener, or a tap would write a different
 * setting than the one listed.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD_01;
import com.SELMETO.MediaPlus2.aeezone.utils.AeeParams;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus3.R;

/**
 * 简单设置项选择界面，根据 fromFlag 获取并设置主机的单项配置
 */
public class SelectSimpleActivity extends BaseActivity {

    private TextView simpleSetTitle;
    private ListView settingDetail;
    /**
     * Read once from the intent with a default of 0, which matches no case anywhere, so nothing is
     * fetched, the title is left unchanged and the list stays empty.
     */
    private int fromFlag;
    /**从服务端获取的配置项*/
    protected SendMsg sendMsg;
    protected ReceiveMsg receiveMsg;
    /**
     * Display labels, one per list row. The worker resets this to an empty array before querying,
     * so the adapter gets an empty list rather than null when the query fails or no case matches.
     */
    protected String[] systemArrayName;
    /**
     * Raw option values, kept only for keys whose labels come from AeeParams. Index i here pairs
     * with systemArrayName[i]. The field stays null for video_resolution and photo_size, whose
     * options are shown and sent as received.
     */
    protected String[] systemArrayValue;

    protected boolean settable = false;// 判断此值当前是否可以设置

    /**
     * The host's current value, copied from AeeApplication in initTitle and, for most keys, turned
     * into a display name there.
     */
    private String  currentSetting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_aeecamera_selectsimple);
        // initView must run before initListener, because the listener is attached to the ListView
        // that initView looks up.
        initView();
        initListener();
    }
    private void initView() {
        simpleSetTitle=(TextView)findViewById(R.id.simple_set_title);
        settingDetail=(ListView)findViewById(R.id.setting_detail);
        settingDetail.setDivider(new ColorDrawable(Color.WHITE));
        settingDetail.setDividerHeight(1);

        fromFlag=getIntent().getIntExtra("fromFlag", 0);
        // The cmd call below returns the reply synchronously, so the query runs on its own thread
        // and only the UI update is posted back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                systemArrayName = new String[]{};
                try {
                    // Each case sends AMBA_GET_SINGLE_SETTING_OPTIONS for one key. It keeps the
                    // reply only when it is non-null, its rval is not negative and its param
                    // echoes the same key. Otherwise the arrays keep their earlier values, so the
                    // label array stays empty.
                    switch (fromFlag) {
                        case 32774:
                            // For the two resolution-style keys, the option strings are used
                            // directly as labels, and the click handler also sends them from
                            // systemArrayName.
                            sendMsg = new SendMsg("获取主机视频参数  配置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "video_resolution", null, 18);
                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("video_resolution")) {
                                    systemArrayName = AppUtil.getStringArray(receiveMsg.getOptions());  //获取分辨率数组
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32776:
                            sendMsg = new SendMsg("获取主机拍照参数  配置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_size", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("photo_size")) {
                                    systemArrayName = AppUtil.getStringArray(receiveMsg.getOptions());  //获取分辨率数组
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32777:
                            sendMsg = new SendMsg("快拍设置  配置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_shot_mode", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("photo_shot_mode")) {
                                    // The raw values are stored first and then mapped to labels in
                                    // the same order. The click handler sends
                                    // systemArrayValue[position], so both arrays must keep equal
                                    // length and matching order.
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("photo_shot_mode", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32783:
                            sendMsg = new SendMsg("自动持续连拍  配置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_tlm", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("photo_tlm")) {
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("photo_tlm", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32784:
                            sendMsg = new SendMsg("设置提示音", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "key_tone", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("key_tone")) {
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("key_tone", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32785:
                            sendMsg = new SendMsg("状态指示灯", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "setup_selflamp", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("setup_selflamp")) {
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("setup_selflamp", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32788:
                            sendMsg = new SendMsg("获取视角  配置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "video_standard", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("video_standard")) {
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("video_standard", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                        case 32789:
                            sendMsg = new SendMsg("DV端语言设置", AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "language", null, 18);

                            receiveMsg = ControlCMD_01.getInstance().cmd(sendMsg);
                            if (null != receiveMsg) {
                                if (receiveMsg.getRval() < 0) {

                                } else if (receiveMsg.getParam().equals("language")) {
                                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());  //获取选项值数组
                                    systemArrayName = AeeParams.getNamesFromValus("language", systemArrayValue);
                                    if (receiveMsg.getPermission().equals("settable")) {
                                        settable = true;
                                    } else {
                                        settable = false;
                                    }
                                }
                            }
                            break;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                settable = true;
                // View work is posted to mHandler, inherited from BaseActivity, so the title and
                // adapter are not set from this worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initTitle();
                    }
                });
            }
        }
        ).start();
    }
    private void initTitle() {
        // Read before the switch so the cases that convert it start from the raw value held by the
        // application object.
        currentSetting=AeeApplication.getInstance().value;
        // 32774 and 32776 share the resolution title. Those two and 32788 leave currentSetting as
        // the raw value, while the other cases replace it with its AeeParams display name.
        switch (fromFlag) {
            case 32776:
                simpleSetTitle.setText(R.string.resolution);
                break;
            case 32774:
                simpleSetTitle.setText(R.string.resolution);
                break;
            case 32777:
                simpleSetTitle.setText(R.string.photo_shot_mode);
                currentSetting=AeeParams.getNameFromTypeValue("photo_shot_mode",currentSetting);
                break;
            case 32783:
                simpleSetTitle.setText(R.string.photo_tlm);
                currentSetting=AeeParams.getNameFromTypeValue("photo_tlm",currentSetting);
                break;
            case 32784:
                simpleSetTitle.setText(R.string.setup_key_tone);
                currentSetting=AeeParams.getNameFromTypeValue("key_tone",currentSetting);
                break;
            case 32785:
                simpleSetTitle.setText(R.string.setup_selflamp);
                currentSetting=AeeParams.getNameFromTypeValue("setup_selflamp",currentSetting);
                break;
            case 32788:
                simpleSetTitle.setText(R.string.setup_system_type);
                break;
            case 32789:
                simpleSetTitle.setText(R.string.dv_language);
                currentSetting=AeeParams.getNameFromTypeValue("language",currentSetting);
                break;
        }
        // Called last so the adapter captures the arrays the worker filled; calling it before the
        // fetch finished would show the reset empty array.
        initSimpleSettingDatas();
    }

    //初始化简单设置指定项
    private void initSimpleSettingDatas() {
        //设定选项数据到ListView里
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, systemArrayName) {
            // Each row is a new TextView with white 18sp text and 15px padding on the left, top
            // and bottom; convertView is never reused. The label comes from systemArrayName, the
            // same array passed to the adapter, so position always indexes it within bounds.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(SelectSimpleActivity.this);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(18);
                tv.setPadding(15, 15, 0, 15);
                tv.setText(systemArrayName[position]);
                return tv;
            }
        };
        settingDetail.setAdapter(adapter);

    }

    /**
     * The handler reads the arrays at click time, after the adapter was set from them. An empty
     * list produces no clicks, so a failed fetch sends nothing.
     */
    private void initListener() {
        settingDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // These belong to the listener object and are overwritten by the matching case on each
            // click, then used to build the set message.
            String param = "";
            String type = "";

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is the adapter row, which follows the order of the fetched options.
                // For example, if key_tone returned the values a, b and c and row 1 is tapped,
                // param becomes b and type becomes key_tone.
                switch (fromFlag) {
                    case 32774:
                        param = systemArrayName[position];
                        type = "video_resolution";
                        break;
                    case 32776:
                        param = systemArrayName[position];
                        type = "photo_size";
                        break;
                    case 32777:
                        param = systemArrayValue[position];
                        type = "photo_shot_mode";
                        break;
                    case 32783:
                        param = systemArrayValue[position];
                        type = "photo_tlm";
                        break;
                    case 32784:
                        param = systemArrayValue[position];
                        type = "key_tone";
                        break;
                    case 32785:
                        param = systemArrayValue[position];
                        type = "setup_selflamp";
                        break;
                    case 32788:
                        param = systemArrayValue[position];
                        type = "video_standard";
                        break;
                    case 32789:
                        param = systemArrayValue[position];
                        type = "language";
                        break;
                }
                // The set message carries the chosen option and its key in the three-argument
                // form, unlike the five-argument form used for fetching.
                SendMsg msg = new SendMsg(AeeConstants.AMBA_SET_SETTING, param, type);
                // This cmd overload takes a callback and the message, and its reply arrives
                // through returnInfo instead of being returned.
                ControlCMD_01.getInstance().cmd(new ControlCMD_01.SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object info) {
                        // The reply arrives as Object and is cast to ReceiveMsg; a null reply
                        // passes the cast and is reported as failure below.
                        ReceiveMsg msg = (ReceiveMsg) info;
                        // A non-null reply with a non-negative rval is reported as success.
                        if (null != msg && msg.getRval() >= 0) {
                            ToastUtil.showInfo(R.string.set_success,true);
                        } else {
                            ToastUtil.showInfo(R.string.set_failed,true);
                        }
                    }
                }, msg);
            }
        });
    }
}
