/*
 * Backs the order-grabbing settings screen, where the driver picks route style, voice, screen-on,
 * which order types to listen for, pickup distance, the time window for reservation orders and day
 * or night map colours. onCreateView fills every widget from the static fields in Constants, then
 * sends all clicks through one shared listener that keeps each pair of options in step and reveals
 * the save button on the first change. Distance and order-type taps write to Constants straight
 * away. The other choices stay in the widgets until save, which posts them through RequestManager.
 * On a successful reply, okCallBack copies the server's values back into Constants and
 * now_progress, stores the colour choice in a file and posts EventBus events.
 */
package com.draratra.driver95128.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.NaviSetActivity;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.SaveReceiptBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.xw.repo.BubbleSeekBar;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Description  : 抢单设置Fragment
 */

public class SetReceiptFragment extends Fragment {

    /**
     * The click listener checks one button of each open/close or plan/straight pair and unchecks
     * its partner by hand.
     */
    private RadioButton rb_plan;                //规划线路
    private RadioButton rb_straight;            //直线线路
    /**
     * These two checkboxes are never both left unchecked. Their combination becomes the preference
     * code sent on save: 0 for real-time only, 1 for reservation only, 2 for both.
     */
    private CheckBox rb_lietening_real_time;    //监听实时订单
    private CheckBox rb_lietening_order;        //监听预约订单
    private RadioButton rb_screen_open;         //屏幕常亮
    private RadioButton rb_screen_close;        //屏幕常亮
    private RadioButton rb_voice_open;          //语音提示
    private RadioButton rb_voice_close;         //语音提示
    /**
     * Shows the chosen distance as text, for example "3公里", including custom values above 5.
     */
    private TextView tv_distance_kilometre;     //公里数
    private BubbleSeekBar buddle_seekbar;       //拖动条
    private ScrollView scrollView;              //滚动条
    /**
     * The five distance buttons act as a filled bar: for a distance N, buttons one to N are
     * checked and the rest are unchecked.
     */
    private RadioButton rb_distance_one;        //接单距离
    private RadioButton rb_distance_two;        //接单距离
    private RadioButton rb_distance_three;      //接单距离
    private RadioButton rb_distance_four;       //接单距离
    private RadioButton rb_distance_five;       //接单距离
    private RadioButton rb_color_day;       //日间模式
    private RadioButton rb_color_night;     //夜间模式
    private RelativeLayout rl_navi_set;     //导航缩放设置
    /**
     * Tapping this row opens the two-step time picker. The row is visible only while reservation
     * orders are being listened to.
     */
    private RelativeLayout rl_lister_order_time;//时间
    /**
     * Holds the window start as "HH:mm" text. timeToSecond converts it to seconds when saving.
     */
    private TextView tv_lister_start;
    private TextView tv_lister_end;
    /**
     * Starts hidden. showSaveButton reveals it on the first change.
     */
    private TextView tv_save;        //保存按钮隐藏

    /**
     * The distance in km that was last applied to the widgets. setBuddle_seekbar changes nothing
     * when it is asked for this same value. The save request sends it as the range.
     */
    private int now_progress = 1;                   //当前拖动进度

    /**
     * Read from the stored UserBean in onCreateView and sent with the save request.
     */
    private String userToken;

    private String tag = "SetReceiptFragment";
    private TextView tv_custom_distance;

    /**
     * One listener serves every clickable widget, which registerClick wires in initClick, so each
     * case below is keyed by view id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view) {
            // Any change except opening the navigation zoom screen counts as an edit and brings up
            // the save button.
            if (view.getId() != R.id.rl_navi_set) {
                showSaveButton();
            }
            switch (view.getId()) {
                case R.id.rb_plan://规划线路
                    rb_straight.setChecked(false);
                    rb_plan.setChecked(true);
                    break;
                case R.id.rb_voice_open://语音提示
                    rb_voice_open.setChecked(true);
                    rb_voice_close.setChecked(false);
                    break;
                case R.id.rb_straight://直线线路
                    rb_straight.setChecked(true);
                    rb_plan.setChecked(false);
                    break;
                case R.id.rb_voice_close:
                    rb_voice_open.setChecked(false);
                    rb_voice_close.setChecked(true);
                    break;
                case R.id.rb_screen_open://屏幕常亮
                    rb_screen_open.setChecked(true);
                    rb_screen_close.setChecked(false);
                    break;
                case R.id.rb_screen_close:
                    rb_screen_open.setChecked(false);
                    rb_screen_close.setChecked(true);
                    break;
                // A CheckBox has already toggled when onClick runs, so isChecked gives the new
                // state. If the user unchecks real-time while reservation is also off, both read
                // false, real-time is re-checked and initReceiptType leaves the type unchanged.
                case R.id.rb_lietening_real_time: {//监听实时订单
                    boolean isRealTime = rb_lietening_real_time.isChecked();
                    boolean isLaterOrder = rb_lietening_order.isChecked();
                    if (!isRealTime && !isLaterOrder) {
                        rb_lietening_real_time.setChecked(true);
                    }
                    initReceiptType(isRealTime, isLaterOrder);
                    break;
                }
                // Same rule as the real-time case, and this case also shows or hides the time row.
                // For example, if real-time is on and the user ticks reservation, both read true,
                // the row appears and the type becomes 2.
                case R.id.rb_lietening_order:
                    boolean isRealTime2 = rb_lietening_real_time.isChecked();
                    boolean isLaterOrder2 = rb_lietening_order.isChecked();
                    if (!isRealTime2 && !isLaterOrder2) {
                        rb_lietening_order.setChecked(true);
                    } else {
                        if (isLaterOrder2) { //预约单
                            rl_lister_order_time.setVisibility(View.VISIBLE);
                        } else {
                            rl_lister_order_time.setVisibility(View.GONE);
                        }
                    }
                    initReceiptType(isRealTime2, isLaterOrder2);
                    break;
                case R.id.rl_navi_set://导航缩放设置
                    startActivity(new Intent(getActivity(), NaviSetActivity.class));
                    break;
                // The five buttons map to distances 1 to 5 km. setBuddle_seekbar redraws the
                // filled bar and stores the value.
                case R.id.rb_distance_one:
                    setBuddle_seekbar(1);
                    break;
                case R.id.rb_distance_two:
                    setBuddle_seekbar(2);
                    break;
                case R.id.rb_distance_three:
                    setBuddle_seekbar(3);
                    break;
                case R.id.rb_distance_four:
                    setBuddle_seekbar(4);
                    break;
                case R.id.rb_distance_five:
                    setBuddle_seekbar(5);
                    break;
                case R.id.rb_color_day: //日间模式
                    rb_color_day.setChecked(true);
                    rb_color_night.setChecked(false);
                    break;
                case R.id.rb_color_night://夜间模式
                    rb_color_day.setChecked(false);
                    rb_color_night.setChecked(true);
                    break;
                case R.id.tv_custom_distance://自定义距离
                    setCustomDistanceDialog();
                    break;
                // Collects the current widget state into the request parameters. The progress
                // dialog shown here is dismissed in okCallBack.onResponse.
                case R.id.tv_save://保存
                    MyUtils.showProgress(getActivity(), null);
                    int rangs = now_progress;       //获取距离
                    boolean isRealTime = rb_lietening_real_time.isChecked();
                    boolean isLaterOrder = rb_lietening_order.isChecked();
                    // The final else also covers both boxes unchecked, which the click handling
                    // above prevents.
                    int preference;                 //订单类型 -实时单 延迟单
                    if (isRealTime && !isLaterOrder) {
                        preference = 0;                //仅监听实时订单
                    } else if (!isRealTime && isLaterOrder) {
                        preference = 1;                //仅监听延时订单
                    } else {                        //实时单和预约单都选择，监听两种
                        preference = 2;
                    }
                    // Route code is 2 for the planned route and 1 for a straight line. Screen and
                    // voice codes are 1 for on and 0 for off.
                    int pattern = rb_plan.isChecked() ? 2 : 1;      //线路  1为默认直线 2为规划线路
                    int candela = rb_screen_open.isChecked() ? 1 : 0; //屏幕是否常量 1为常量，0不常量
                    int voice = rb_voice_open.isChecked() ? 1 : 0; //是否开启语音提示 1为开启，0为关闭

                    // The "HH:mm" labels are sent as seconds since midnight in string form. For
                    // example, "09:30" becomes "34200".
                    String startTime = tv_lister_start.getText().toString();
                    String endTime = tv_lister_end.getText().toString();
                    String yy_time_on = timeToSecond(startTime);
                    String yy_time_off = timeToSecond(endTime);
                    RequestManager.getInstance().requestSaveReceiptSet(okCallBack,
                            userToken, rangs, preference, yy_time_on, yy_time_off, pattern, candela, voice);
                    break;
                case R.id.rl_lister_order_time: //监听预约订单
                    showTimePickerDialog();
                    break;
            }
        }
    };

    //储存成功消息
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "save_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "save_onResponse=" + response);
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            // Parses the whole reply into SaveReceiptBean. Its ret code decides between applying
            // the data and handing the code to MyUtils.checkRet.
            SaveReceiptBean saveReceiptBean = gson.fromJson(response, new TypeToken<SaveReceiptBean>() {
            }.getType());
            if (saveReceiptBean.getRet() == Constants.SUCCESS) {
                SaveReceiptBean.DataBean data = saveReceiptBean.getData();
                if (data != null) {
                    int rangs = data.getRanges();
                    int preference = data.getPreference();
                    int yy_time_on = data.getYy_time_on();  //预约单开始时间
                    int yy_time_off = data.getYy_time_off();//预约单结束时间
                    // The route, screen and voice values arrive as strings and are parsed to int.
                    // The start and end times arrive as seconds.
                    int pattern = Integer.parseInt(data.getPattern());      //导航线路设置
                    int candela = Integer.parseInt(data.getCandela());      //屏幕是否常亮  1为常量，0不常量
                    int voice = Integer.parseInt(data.getVoice());          //是否开启语音播报 1为开启，0为关闭

                    // Writes the server's confirmed values into the shared Constants. initView
                    // reads these fields the next time the screen is built.
                    Constants.LISTER_ORDER_DISTANCE = rangs;
                    Constants.LISTER_ORDER_TYPE = preference;
                    // The server's route code 1 means straight line, which matches the code sent
                    // on save.
                    Constants.WAY_TYPE_IS_LINE = pattern == 1;
                    Constants.IS_SCREENT_LIGHT = candela == 1;
                    Constants.isOpenVoice = voice == 1;
                    Constants.LISTER_ORDER_START_TIME = yy_time_on;
                    Constants.LISTER_ORDER_END_TIME = yy_time_off;
                    // Syncs now_progress with the saved range, so a later tap on the same distance
                    // is treated as no change.
                    now_progress = rangs;

                    // The colour mode is not part of the request. It comes from the radio button,
                    // is written to a file under Constants.COLOR_TYPE and is broadcast.
                    final ChangeClorBean colorBean = new ChangeClorBean();
                    boolean isNightColor = rb_color_night.isChecked();
                    colorBean.setIsNinght(isNightColor);
                    Constants.isNinghtColor = rb_color_night.isChecked();
                    SerializeUtils.writeToFile(Constants.COLOR_TYPE, colorBean);
                    EventBus.getDefault().post(colorBean);               //发送EventBus通知修改地图主题颜色
                    // Also posts the saved DataBean itself for any other EventBus subscriber.
                    EventBus.getDefault().post(data);

                }
            } else {
                // A non-success ret code goes to MyUtils.checkRet together with the activity.
                MyUtils.checkRet(getActivity(), saveReceiptBean.getRet());
            }
            // The server's message is shown on both the success and failure paths.
            MyUtils.showErrorMsg(saveReceiptBean.getMsg());
        }
    };

    /**
     * These hold the zero-padded start time between the two confirm steps of the time picker, and
     * the end time chosen in the second step.
     */
    private String startHour = "";
    private String startMinute = "";
    private String endHour = "";
    private String endMinute = "";
    /**
     * True while the picker is asking for the start time. showTimePickerDialog resets it to true
     * each time it opens.
     */
    private Boolean isStartTime = true;

    /**
     * initView must run before initClick, because initClick registers listeners on the fields that
     * initView assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_receipt_layout, container, false);
        initView(view);
        initClick();

        // Without a stored user there is no token to save with. The login screen is started and
        // the host activity is removed from MyActivityManager, but the view is still returned.
        Object object = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (object != null) {
            UserBean userBean = (UserBean) object;
            userToken = userBean.getToken();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(getActivity());
        }

        return view;
    }

    /**
     * Looks up every widget, then sets each one from the matching Constants field so the screen
     * opens showing the current settings.
     */
    private void initView(View view) {
        rb_plan = (RadioButton) view.findViewById(R.id.rb_plan);
        rb_straight = (RadioButton) view.findViewById(R.id.rb_straight);
        rb_lietening_real_time = (CheckBox) view.findViewById(R.id.rb_lietening_real_time);
        rb_lietening_order = (CheckBox) view.findViewById(R.id.rb_lietening_order);
        rb_screen_open = (RadioButton) view.findViewById(R.id.rb_screen_open);
        rb_screen_close = (RadioButton) view.findViewById(R.id.rb_screen_close);
        rb_voice_open = (RadioButton) view.findViewById(R.id.rb_voice_open);
        rb_voice_close = (RadioButton) view.findViewById(R.id.rb_voice_close);
        buddle_seekbar = (BubbleSeekBar) view.findViewById(R.id.buddle_seekbar);
        rb_distance_one = (RadioButton) view.findViewById(R.id.rb_distance_one);
        rb_distance_two = (RadioButton) view.findViewById(R.id.rb_distance_two);
        rb_distance_three = (RadioButton) view.findViewById(R.id.rb_distance_three);
        rb_distance_four = (RadioButton) view.findViewById(R.id.rb_distance_four);
        rb_distance_five = (RadioButton) view.findViewById(R.id.rb_distance_five);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        tv_custom_distance = (TextView) view.findViewById(R.id.tv_custom_distance);
        tv_distance_kilometre = (TextView) view.findViewById(R.id.tv_distance_kilometre);
        rl_lister_order_time = (RelativeLayout) view.findViewById(R.id.rl_lister_order_time);
        tv_lister_start = (TextView) view.findViewById(R.id.tv_lister_start);
        tv_lister_end = (TextView) view.findViewById(R.id.tv_lister_end);
        tv_save = (TextView) view.findViewById(R.id.tv_save);

        rb_color_day = (RadioButton) view.findViewById(R.id.rb_color_day);
        rb_color_night = (RadioButton) view.findViewById(R.id.rb_color_night);

        rl_navi_set = (RelativeLayout) view.findViewById(R.id.rl_navi_set);

        //设置数据
        if (Constants.WAY_TYPE_IS_LINE) {
            rb_straight.setChecked(true);
            rb_plan.setChecked(false);
        } else {
            rb_plan.setChecked(true);
            rb_straight.setChecked(false);
        }

        if (Constants.isOpenVoice) {
            rb_voice_open.setChecked(true);
        } else {
            rb_voice_close.setChecked(true);
        }

        if (Constants.IS_SCREENT_LIGHT) {
            rb_screen_open.setChecked(true);
        } else {
            rb_screen_close.setChecked(true);
        }

        // Order type codes are 0 for real-time, 1 for reservation and 2 for both. Types 1 and 2
        // also show the time row. Any other value leaves the checkboxes and the row as the layout
        // defines them.
        switch (Constants.LISTER_ORDER_TYPE) {
            case 0:
                rb_lietening_real_time.setChecked(true);
                rb_lietening_order.setChecked(false);
                rl_lister_order_time.setVisibility(View.GONE);
                break;
            case 1:
                rb_lietening_real_time.setChecked(false);
                rb_lietening_order.setChecked(true);
                rl_lister_order_time.setVisibility(View.VISIBLE);
                break;
            case 2:
                rb_lietening_real_time.setChecked(true);
                rb_lietening_order.setChecked(true);
                rl_lister_order_time.setVisibility(View.VISIBLE);
                break;
        }
        //设置色彩
        if (!Constants.isNinghtColor) {
            rb_color_day.setChecked(true);
        } else {
            rb_color_night.setChecked(true);
        }

        // The stored seconds are shown as "HH:mm", so for example 75600 appears as "21:00".
        tv_lister_start.setText(initTime(Constants.LISTER_ORDER_START_TIME));  //监听预约单 开始时间
        tv_lister_end.setText(initTime(Constants.LISTER_ORDER_END_TIME));       //监听预约单 结束时间

        if (Constants.isNinghtColor) {
            rb_color_night.setChecked(true);
        } else {
            rb_color_day.setChecked(true);
        }

        // Applies the stored distance through the same path the buttons and seekbar use.
        setBuddle_seekbar(Constants.LISTER_ORDER_DISTANCE);

    }


    /**
     * Registers the shared listener on every option and the save button, plus a seekbar listener.
     */
    private void initClick() {
        rb_plan.setOnClickListener(onclick);
        rb_straight.setOnClickListener(onclick);
        rb_lietening_real_time.setOnClickListener(onclick);
        rb_lietening_order.setOnClickListener(onclick);
        rb_screen_open.setOnClickListener(onclick);
        rb_screen_close.setOnClickListener(onclick);
        rb_voice_open.setOnClickListener(onclick);
        rb_voice_close.setOnClickListener(onclick);

        rb_distance_one.setOnClickListener(onclick);
        rb_distance_two.setOnClickListener(onclick);
        rb_distance_three.setOnClickListener(onclick);
        rb_distance_four.setOnClickListener(onclick);
        rb_distance_five.setOnClickListener(onclick);

        tv_custom_distance.setOnClickListener(onclick);     //自定义订单配送距离
        rl_lister_order_time.setOnClickListener(onclick);   //设置时间

        rb_color_day.setOnClickListener(onclick);   //设置日间模式
        rb_color_night.setOnClickListener(onclick); //设置夜间模式

        tv_save.setOnClickListener(onclick);        //保存设置

        rl_navi_set.setOnClickListener(onclick);    //设置导航缩放模式

        // Of the seekbar callbacks, only the release callback changes state. Dragging does nothing
        // until the finger lifts.
        buddle_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                showSaveButton();

                setBuddle_seekbar(progress);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.e("tyl", "getProgressOnFinally");
            }
        });


    }

    //设置拖动条进度
    private void setBuddle_seekbar(int progress) {
        if (progress != now_progress) {
            if (progress == 1) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(false);
                rb_distance_three.setChecked(false);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("1公里");
                Constants.LISTER_ORDER_DISTANCE = 1;
            } else if (progress == 2) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(false);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("2公里");
                Constants.LISTER_ORDER_DISTANCE = 2;
            } else if (progress == 3) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("3公里");
                Constants.LISTER_ORDER_DISTANCE = 3;
            } else if (progress == 4) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("4公里");
                Constants.LISTER_ORDER_DISTANCE = 4;
            } else if (progress == 5) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(true);
                tv_distance_kilometre.setText("5公里");
                Constants.LISTER_ORDER_DISTANCE = 5;
            } else {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(true);
                tv_distance_kilometre.setText(progress + "公里");
                Constants.LISTER_ORDER_DISTANCE = progress;
            }
            // Values above 5 are not placed on the bar at their own value. The bar is set to 6.0F
            // instead.
            if (progress <= 5) {     //拖动条只会响应为5的调剂，否则显示为灰色条
                buddle_seekbar.setProgress(progress);
            } else {
                buddle_seekbar.setProgress(6.0F);
            }
            now_progress = progress;
        }
    }

    //设置订单类型
    private void initReceiptType(Boolean isRealTime, Boolean isLaterOrder) {
        if (isRealTime && isLaterOrder) {
            Constants.LISTER_ORDER_TYPE = 2;
        } else if (isRealTime && !isLaterOrder) {
            Constants.LISTER_ORDER_TYPE = 0;
        } else if (!isRealTime && isLaterOrder) {
            Constants.LISTER_ORDER_TYPE = 1;
        }
    }


    /**
     * 设置自定义距离Dialog
     */
    private void setCustomDistanceDialog() {
        final Dialog customDialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_edit_distance, null);
        customDialog.setContentView(view);
        customDialog.show();
        // The window size is set after show() and applied through setAttributes, which makes the
        // dialog fill the width.
        Window window = customDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        View tv_cancel = customDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        TextView tv_confirm = (TextView) customDialog.findViewById(R.id.tv_confirm);
        final EditText edit_distance = (EditText) customDialog.findViewById(R.id.edit_distance);

        edit_distance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Input above 10 is cleared as it is typed, so typing "12" empties the field. This
                // keeps custom distances at 10 km or less.
                if (edit_distance.getText().toString() != null && !edit_distance.getText().toString().equals("")) {
                    if (Integer.parseInt(edit_distance.getText().toString()) > 10) {
                        edit_distance.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is ignored and the dialog stays open.
                String distance = edit_distance.getText().toString();
                if (distance != null && distance.length() > 0) {
                    tv_distance_kilometre.setText(distance + "公里");

                    // Mirrors setBuddle_seekbar's branch for values above 5, but does it directly:
                    // the bar goes to 6, all five buttons are checked, and now_progress and
                    // Constants take the typed value.
                    buddle_seekbar.setProgress(5 + 1);
                    rb_distance_one.setChecked(true);
                    rb_distance_two.setChecked(true);
                    rb_distance_three.setChecked(true);
                    rb_distance_four.setChecked(true);
                    rb_distance_five.setChecked(true);
                    customDialog.dismiss();
                    now_progress = Integer.parseInt(distance);
                    Constants.LISTER_ORDER_DISTANCE = Integer.parseInt(distance);
                }
            }
        });
    }


    /**
     * 显示自定义时间选择Dialog
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showTimePickerDialog() {
        final Dialog timePickerDialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_time_picker_dialog, null);
        Window window = timePickerDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        timePickerDialog.setContentView(view);
        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.show();

        // As in the distance dialog, the dialog is widened to full width after show().
        WindowManager.LayoutParams params = timePickerDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final TimePicker time_picker = (TimePicker) view.findViewById(R.id.time_picker);
        // The 24-hour view with a 09:00 default is the starting point for the start-time step.
        time_picker.setIs24HourView(true);
        time_picker.setHour(9);
        time_picker.setMinute(0);
        final TextView tv_time_title = (TextView) view.findViewById(R.id.tv_time_title);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        isStartTime = true;

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = time_picker.getHour();
                int minute = time_picker.getMinute();
                if (isStartTime) {  //若是开始时间,则设置结束时间
                    tv_time_title.setText("结束时间");
                    tv_confirm.setText("确认");
                    time_picker.setHour(21);
                    time_picker.setMinute(0);
                    // Pads each part to two digits, for example hour 9 becomes "09", so the label
                    // parses back cleanly in timeToSecond.
                    if (hour >= 10) {
                        startHour = hour + "";
                    } else {
                        startHour = "0" + hour;
                    }
                    if (minute >= 10) {
                        startMinute = minute + "";
                    } else {
                        startMinute = "0" + minute;
                    }
                    isStartTime = false;
                } else {    //若是结束时间，则保存时间并消失
                    if (hour >= 10) {
                        endHour = hour + "";
                    } else {
                        endHour = "0" + hour;
                    }
                    if (minute >= 10) {
                        endMinute = minute + "";
                    } else {
                        endMinute = "0" + minute;
                    }
                    // The labels change only here, after both times are picked. Saving reads them
                    // from these TextViews.
                    tv_lister_start.setText(startHour + ":" + startMinute);
                    tv_lister_end.setText(endHour + ":" + endMinute);
                    if (timePickerDialog != null) {
                        timePickerDialog.dismiss();
                    }
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePickerDialog != null) {
                    timePickerDialog.dismiss();
                }
            }
        });

    }

    /**
     * 显示出保存按钮
     */
    private void showSaveButton() {
        if (tv_save.getVisibility() != View.VISIBLE) {
            tv_save.setVisibility(View.VISIBLE);
            //滚动条滚动
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the visibility change instead of in the same pass, then
                    // scrolls by the ScrollView's own height.
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                }
            }, 500);
        }
    }

    /**
     * 初始化时间
     */
    private String initTime(int time) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        int surplus = time % 3600;
        if (time >= 3600) { //时
            hour = time / 3600;
            if (surplus != 0) {
                if (surplus >= 60) {
                    minute = surplus / 60;
                    second = surplus % 60;
                }
            }
        } else {
            minute = time / 60;
            second = time % 60;
        }

        // Hours and minutes are zero-padded to two digits. Hours are not capped, so 86400 becomes
        // "24:00".
        String result = hour < 10 ? "0" + hour : hour + "";
        result = result + ":";
        result = minute < 10 ? result + "0" + minute : result + minute;

        return result;
    }

    /**
     * Inverse of initTime for "HH:mm" text. For example, "21:00" gives 21*3600 + 0*60, so "75600".
     * The text needs a colon with numbers on both sides, and anything after a second colon is
     * ignored.
     */
    private String timeToSecond(String time) {
        String hour;
        String minute;
        String[] split = time.split(":");
        hour = split[0];
        minute = split[1];
        return (Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60) + "";
    }

}
