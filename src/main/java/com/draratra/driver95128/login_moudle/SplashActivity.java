/*
 * Chooses one of three startup screens, then opens the screen that matches the stored login. When
 * the stored app info marks a first open, or none is stored, a three-page guide asks for location,
 * file and phone permissions in turn, and granting the phone permission leaves for the login
 * screen. Otherwise the stored token is checked with the server and unexpired stored ad images or
 * a default screen are shown. The token reply, a request failure or a missing stored user starts a
 * countdown whose end or skip tap calls startActivity. isOverdue, loginState and userToken carry
 * the check's result to startActivity, and startIndex lets only its first call navigate.
 */
package com.draratra.driver95128.login_moudle;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.adapters.SplashAdatper;
import com.draratra.driver95128.beans.AdDateBean;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.ControlScrollViewPager;
import com.draratra.driver95128.utils.FixedSpeedScroller;
import com.draratra.driver95128.utils.GlideImageNoRadiusLoader;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TimeUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private RelativeLayout rl_guidance, rl_advertis_layout, rl_default_layout;
    private ControlScrollViewPager splash_viewpager;
    private TextView time_skip;
    private Banner banner;
    private ImageView bottom_img;
    private RadioButton rb_dot_one, rb_dot_two, rb_dot_three;
    private List<View> mViewList;
    private List<String> mImageList;
    /**
     * Stays true when no app info is stored, so that case gets the permission guide and no token
     * check.
     */
    private Boolean isFirtOpen = true;
    private String tag = "SplashActivity";
    /**
     * Set by the token check before any countdown runs; true sends startActivity to the login
     * screen with no token extra.
     */
    private Boolean isOverdue = false;
    private AppInfoBean appInfoBean;
    private String userToken;
    /**
     * Read from the stored user together with userToken; stays 0 when no user is stored, which
     * only matters when isOverdue is false.
     */
    private int loginState;

    /**
     * Success, server rejection and failure each start the countdown, so the splash moves on once
     * the request completes.
     */
    private OkCallBack checkToken = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int errorCode) {
            Log.e(tag, "checkToken_fail" + e.getMessage());
            // A network failure counts as an expired token, which sends the user to login.
            isOverdue = true;
            Log.e(tag, "checkToken_failed");
            countDown();
        }

        @Override
        public void onResponse(int code, String response) {
            Log.e(tag, "checkToken_sucess=" + response);
            try {
                // Started before parsing, so a malformed reply still leads to navigation when the
                // countdown ends.
                countDown();
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");

                if (ret == Constants.SUCCESS) {
                    Log.e(tag, "checkToken_sucess=未过期");
                    isOverdue = false;
                } else {
                    // Non-success codes are passed to MyUtils.checkRet before the token is marked
                    // expired.
                    MyUtils.checkRet(SplashActivity.this, ret);
                    Log.e(tag, "checkToken_sucess=过期");
                    isOverdue = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply checks nothing, as a failed request.
                isOverdue = true;
            }
        }
    };

    /**
     * Registers with MyActivityManager before the layout is built, and initView may already send
     * the token request from here. The stored colour setting is then copied into
     * Constants.isNinghtColor when one exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));//透明状态栏
        QMUIStatusBarHelper.setStatusBarDarkMode(this);//状态栏字体颜色
        MyActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_splash);
        initView();
        initClick();
        Object oj = SerializeUtils.readServiceListFromFile(Constants.COLOR_TYPE);
        if (oj != null) {
            ChangeClorBean clorBean = (ChangeClorBean) oj;
            Constants.isNinghtColor = clorBean.getIsNinght();
        }
    }

    /**
     * Binds the shared views, then picks the guide, ad or default layout from the stored app info
     * and ad data.
     */
    private void initView() {
        rl_default_layout = findViewById(R.id.rl_default_layout);
        rl_advertis_layout = findViewById(R.id.rl_advertis_layout);
        rl_guidance = findViewById(R.id.rl_guidance);
        time_skip = findViewById(R.id.time_skip);
        bottom_img = findViewById(R.id.bottom_img);
        Object oj = SerializeUtils.readServiceListFromFile(Constants.APP_INFO);
        if (oj != null) {
            appInfoBean = (AppInfoBean) oj;
            isFirtOpen = appInfoBean.getFirst();
        }

        Log.e(tag, "isFirtOpen=" + isFirtOpen);

        // The guide path skips checkToken and countDown, so moving on from it depends on the phone
        // permission being granted.
        if (isFirtOpen) {
            showGuide();
        } else {
            checkToken();
            Object o = SerializeUtils.readServiceListFromFile(Constants.AD_BEAN);
            if (o != null) {
                AdDateBean adDateBean = (AdDateBean) o;
                // Missing data, a null start list or an empty one all fall back to the default
                // layout.
                if (adDateBean != null && adDateBean.getData() != null && adDateBean.getData().getStart() != null && adDateBean.getData().getStart().size() > 0) {
                    List<AdDateBean.DataBean.StartBean> start = adDateBean.getData().getStart();
                    // The current time and each ad end time are formatted in the same pattern
                    // before TimeUtil compares them as strings.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String str = formatter.format(curDate);
                    mImageList = new ArrayList<>();
                    TimeUtil timeUtil = new TimeUtil();
                    for (int i = 0; i < start.size(); i++) {
                        // Keeps an image only when compareTwoTime returns true for now against its
                        // end time; if no image passes, the default layout is shown.
                        if (timeUtil.compareTwoTime(str, formatter.format(new Date(start.get(i).getEndTime())))) {
                            mImageList.add(start.get(i).getImg());
                        }
                    }
                    Log.e(tag, "mImageList=" + mImageList.size());
                    if (mImageList.size() != 0) {
                        showAdvertisLayout(mImageList);
                    } else {
                        showDefaultLayout();
                    }
                } else {
                    showDefaultLayout();
                }
            } else {
                showDefaultLayout();
            }
        }
    }

    /**
     * Without a stored user no request is sent: the token counts as expired and the countdown
     * starts at once, leading to login.
     */
    private void checkToken() {
        Object oj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        Log.e(tag, "userBean=null: " + (oj == null));
        if (oj != null) {
            UserBean userBean = (UserBean) oj;
            loginState = userBean.getLoginState();
            userToken = userBean.getToken();
            RequestManager.getInstance().requestCheckToken(checkToken, userBean.getToken());
        } else {
            isOverdue = true;
            countDown();
        }
    }

    /**
     * Hides the ad and default layouts and the skip label, then fills the pager with three
     * inflated pages, each holding one permission card.
     */
    private void showGuide() {
        rl_default_layout.setVisibility(View.GONE);
        rl_guidance.setVisibility(View.VISIBLE);
        rl_advertis_layout.setVisibility(View.GONE);
        time_skip.setVisibility(View.GONE);
        splash_viewpager = findViewById(R.id.splash_viewpager);
        splash_viewpager.setScanScroll(true);
        rb_dot_one = findViewById(R.id.rb_dot_one);
        rb_dot_two = findViewById(R.id.rb_dot_two);
        rb_dot_three = findViewById(R.id.rb_dot_three);
        mViewList = new ArrayList<>();

        LayoutInflater lf = LayoutInflater.from(this);
        View view1 = lf.inflate(R.layout.layout_splash_one, null);
        View view2 = lf.inflate(R.layout.layout_splash_two, null);
        View view3 = lf.inflate(R.layout.layout_splash_three, null);

        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);

        splash_viewpager.addOnPageChangeListener(pagerLister);
        splash_viewpager.setAdapter(new SplashAdatper(mViewList));

        // Sets page changes to a fixed 300 ms scroll, used both by swipes and by the jumps made
        // after a granted permission.
        controlViewPagerSpeed(SplashActivity.this, splash_viewpager, 300);
        // The location card is on the first page, file on the second, phone on the third; granting
        // each one advances the pager in that order.
        view1.findViewById(R.id.card_open_location).setOnClickListener(onclick);
        view2.findViewById(R.id.card_open_file).setOnClickListener(onclick);
        view3.findViewById(R.id.card_open_phone).setOnClickListener(onclick);
        Log.e(tag, "引导页");
    }

    /**
     * The skip label is hidden here, so the countdown runs to its end with nothing to tap.
     */
    private void showDefaultLayout() {
        Log.e(tag, "默认页");
        rl_default_layout.setVisibility(View.VISIBLE);
        rl_guidance.setVisibility(View.GONE);
        rl_advertis_layout.setVisibility(View.GONE);
        time_skip.setVisibility(View.GONE);
    }

    /**
     * Shows the stored ad images as a stacking banner that rotates every 3 seconds; this is the
     * only layout that shows the skip label.
     */
    private void showAdvertisLayout(List<String> stringList) {
        Log.e(tag, "广告页");
        rl_default_layout.setVisibility(View.GONE);
        rl_guidance.setVisibility(View.GONE);
        rl_advertis_layout.setVisibility(View.VISIBLE);
        banner = findViewById(R.id.banner);
        banner.setImages(stringList);
        banner.setImageLoader(new GlideImageNoRadiusLoader());
        banner.setDelayTime(3000);
        banner.setBannerAnimation(Transformer.Stack);
        banner.start();
        time_skip.setVisibility(View.VISIBLE);
    }

    /**
     * Counts down Constants.SPLASH_DOWN_TIME seconds, ticking once a second, then calls
     * startActivity.
     */
    private void countDown() {
        CountDownTimer countDownTimer = new CountDownTimer(Constants.SPLASH_DOWN_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: with 2400 ms left the label reads the skip text
                // followed by 2.
                time_skip.setText(getString(R.string.skip) + " " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                startActivity();
            }
        }.start();
        time_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first stops the pending finish; calling onFinish directly then
                // navigates at once, and the startIndex guard blocks any second navigation.
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    /*请求权限回调*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. A file grant moves to the third guide page, a
        // location grant to the second, and a phone grant ends the guide.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(tag, "requestCode=" + requestCode);
        Log.e(tag, "grantResults=" + grantResults);
        switch (requestCode) {
            case Constants.PERMISSION_FILE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    splash_viewpager.setCurrentItem(2);
                } else {
                    for (String permission : permissions) {
                        // shouldShowRequestPermissionRationale returns false once the user has
                        // chosen not to be asked again, so only a settings hint is shown;
                        // otherwise the explaining dialog offers to ask again.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            MyUtils.showToast("请前往权限设置页面,开启文件存储权限");
                        } else {
                            showPermissionDialog(Constants.PERMISSION_FILE_CODE);
                        }
                    }
                }
                break;
            case Constants.PERMISSION_PHONE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Forcing isOverdue means the guide ends at the login screen whatever
                    // loginState holds.
                    isOverdue = true;
                    startActivity();
                } else {
                    for (String permission : permissions) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            MyUtils.showToast("请前往权限设置页面,开启电话权限");
                        } else {
                            showPermissionDialog(Constants.PERMISSION_PHONE_CODE);
                        }
                    }
                }
                break;
            case Constants.LOCATION_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    splash_viewpager.setCurrentItem(1);
                } else {
                    for (String permission : permissions) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            MyUtils.showToast("请前往权限设置页面,开启定位权限");
                        } else {
                            showPermissionDialog(Constants.LOCATION_PERMISSION_CODE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a modal dialog explaining the permission for the given request code; confirm asks for
     * that permission again, and cancel calls removeALLActivity on MyActivityManager.
     */
    private void showPermissionDialog(final int permission) {
        final Dialog permissionDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_permission, null);
        Window window = permissionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        permissionDialog.setContentView(view);
        // Neither back nor an outside tap closes it, so the user must choose confirm or cancel.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
        permissionDialog.show();
        //设置软件窗口大小
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied after show(), making the dialog span the screen width with a height that fits
        // its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView tv_permission_title = permissionDialog.findViewById(R.id.tv_permission_title);
        TextView tv_permission_tip = permissionDialog.findViewById(R.id.tv_permission_tip);
        switch (permission) {
            case Constants.PERMISSION_FILE_CODE:
                tv_permission_title.setText("请开启文件存储权限");
                tv_permission_tip.setText(R.string.open_file_tip);
                break;
            case Constants.LOCATION_PERMISSION_CODE:
                tv_permission_title.setText("请开启定位权限");
                tv_permission_tip.setText(R.string.open_location_tip);
                break;
            case Constants.PERMISSION_PHONE_CODE:
                tv_permission_title.setText("请开启电话权限");
                tv_permission_tip.setText("缺少电话权限,软件将无法获取手机状态信息");
                break;
        }
        TextView tv_confirm = permissionDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (permission) {
                    case Constants.PERMISSION_FILE_CODE:
                        MyUtils.requestPermissions(SplashActivity.this, Constants.PERMISSION_FILE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case Constants.LOCATION_PERMISSION_CODE:
                        // From this dialog both coarse and fine location are requested, whereas
                        // the guide card requests coarse only.
                        MyUtils.requestPermissions(SplashActivity.this, Constants.LOCATION_PERMISSION_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                        break;
                    case Constants.PERMISSION_PHONE_CODE:
                        MyUtils.requestPermissions(SplashActivity.this, Constants.PERMISSION_PHONE_CODE, Manifest.permission.READ_PHONE_STATE);
                        break;
                }
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
            }
        });
        permissionDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                // Declining here goes to MyActivityManager.removeALLActivity instead of continuing
                // the guide.
                MyActivityManager.getInstance().removeALLActivity();
            }
        });
    }

    protected void initClick() {
    }

    /*监听viewpager切换，更新指示圆点*/
    private ViewPager.OnPageChangeListener pagerLister = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Dots fill cumulatively: on page index 1 the first two are checked and the third cleared.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(false);
                    rb_dot_three.setChecked(false);
                    break;
                case 1:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(true);
                    rb_dot_three.setChecked(false);
                    break;
                case 2:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(true);
                    rb_dot_three.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Handles the guide's permission cards; MyNoDoubleClickListener filters repeated taps before
     * onNoDoubleClick runs.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.card_open_file:
                    MyUtils.requestPermissions(SplashActivity.this, Constants.PERMISSION_FILE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case R.id.card_open_location:
                    MyUtils.requestPermissions(SplashActivity.this, Constants.LOCATION_PERMISSION_CODE, Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case R.id.card_open_phone:
                    MyUtils.requestPermissions(SplashActivity.this, Constants.PERMISSION_PHONE_CODE, Manifest.permission.READ_PHONE_STATE);
                    break;
                case R.id.time_skip:
                    startActivity();
                    break;
            }
        }
    };

    /**
     * Counts navigation attempts; once it is above zero startActivity returns at once, since the
     * countdown's end, a skip tap and a phone permission grant can each call it.
     */
    private int startIndex = 0;

    /**
     * Routes by the token check result and the stored login state.
     */
    private void startActivity() {
        if (startIndex > 0) {
            return;
        }
        startIndex++;
        Intent intent;
        Log.e(tag, "isOverdue=" + isOverdue);
        Log.e(tag, "loginState=" + loginState);
        // An expired or unchecked token opens login without the token extra.
        if (isOverdue) {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        } else {
            // State 0 and unknown values open login, 1 the driver recruitment screen, 2 and 3 the
            // examination screen, each passing the stored token; 4 to 6 open the main screen
            // without it.
            switch (loginState) {
                case 0:
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("user_token", userToken);
                    break;
                case 1:
                    intent = new Intent(SplashActivity.this, DriverRecruitActivity.class);
                    intent.putExtra("user_token", userToken);
                    break;
                case 2:
                    intent = new Intent(SplashActivity.this, ExamineActivity.class);
                    intent.putExtra("user_token", userToken);
                    break;
                case 3:
                    intent = new Intent(SplashActivity.this, ExamineActivity.class);
                    intent.putExtra("user_token", userToken);
                    break;
                case 4:
                case 5:
                case 6:
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    break;
                default:
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("user_token", userToken);
                    break;
            }
        }
        // No new screen is started if this activity is already finishing, but it is still passed
        // to the manager below.
        if (!isFinishing()) {
            startActivity(intent);
        }
        // Hands this activity to MyActivityManager.removeActivity once navigation has been
        // decided, whether or not a screen was started.
        MyActivityManager.getInstance().removeActivity(SplashActivity.this);
    }

    //控制viewpager滑动速度
    private void controlViewPagerSpeed(Context context, ViewPager viewPager, int millisecond) {
        // Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller of
        // the given duration and an accelerating curve.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
            scroller.setmDuration(millisecond);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
