/*
 * Shows the driver's personal-centre tab. It inflates the layout, binds every view, wires one
 * shared click listener and styles the page for day or night mode. A user object read from a file
 * when the view is created decides where most taps go: with none saved, those taps open the login
 * screen instead of the target page. Profile details (head image, name, plate, score, company) are
 * fetched on resume until a response has been parsed, and again on each head-change event, then
 * parsed from JSON into the views. The fragment registers with the default EventBus in
 * onCreateView and unregisters in onDestroy, so its two event handlers only run between those
 * calls.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.util.MyLogger;
import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.ErrorCheckActivity;
import com.draratra.driver95128.activitys.InvitationPasengerActivity;
import com.draratra.driver95128.activitys.MessageCenterActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.activitys.TimeManagementActivity;
import com.draratra.driver95128.activitys.UserInfoActivity;
import com.draratra.driver95128.activitys.WalletActivity;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.ChangeHeadImageBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.UserCenterInfoBean;
import com.draratra.driver95128.collect_money.CollectMoneyActivity;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps every view reference as a field because initNightColor, the click listener and the
 * response callback all reach the same views after creation. All of them are assigned in bindView,
 * which has to run before anything else touches them.
 */
public class MyFragment extends Fragment{

    private RelativeLayout rl_head_layout;
    private ImageView iv_user_head;
    private TextView tv_company;
    private ImageView iv_my_top_bg;
    private TextView tv_fraction;
    private TextView tv_user_plate;
    private TextView tv_user_name;
    private AppCompatRatingBar my_ratingbar;
    private LinearLayout ll_my_center;
    private LinearLayout ll_main_bg;
    private LinearLayout ll_my_bottom;
    private TextView tv_message;
    private TextView tv_location_list;
    private TextView tv_my_line;
    private TextView tv_error_check;
    private ImageView iv_arrow_right_zero;
    private TextView tv_set_receipt;
    private TextView tv_line_zero;
    private ImageView iv_message;
    private ImageView iv_location_list;
    private TextView tv_line_one;
    private TextView tv_line_two;
    private TextView tv_collect_money;
    private RelativeLayout rl_time;
    private ImageView iv_set_receipt;
    private ImageView iv_error_check;
    private ImageView iv_arrow_right_one;
    private ImageView iv_arrow_right_two;
    private ImageView iv_arrow_right_three;
    private ImageView iv_arrow_right_four;
    private ImageView tv_arrow_right;
    private ImageView iv_time;
    private TextView tv_time;
    private RelativeLayout rl_collect_money;
    private TextView tv_time_line;
    private ImageView iv_time_arrow_right;
    /**
     * Set only in onCreateView from the serialized file. Null means no saved login, and most click
     * branches treat that as a reason to open LoginActivity.
     */
    private UserBean userBean;
    /**
     * Last parsed profile response. It is replaced on every onResponse, whatever its ret code.
     */
    private UserCenterInfoBean userCenterInfoBean;
    /**
     * Circle-crop Glide options with the default head as placeholder. They are built in bindView
     * only when an activity is attached, and onResponse reuses them for the downloaded head image.
     */
    private RequestOptions options;
    private TextView my_wallet;
    private TextView my_apprentice;
    private TextView my_passenger;
    private TextView my_svip;
    private RelativeLayout rl_set_receipt;
    private RelativeLayout rl_error_check;
    private RelativeLayout rl_message;
    private RelativeLayout rl_location_list;
    /**
     * Created by setMyWakeup. wakeUpStart dereferences it, so setMyWakeup has to run first.
     */
    private MyWakeup myWakeup;
    /**
     * Created in setMyWakeup on the calling thread's Looper. It receives messages from both
     * MyLogger and the wakeup listener and forwards each one to handleMsg.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // bindView must come before initClick. initClick calls setOnClickListener on the fields
        // bindView assigns, and bindView also applies the day or night colours to those same
        // fields.
        bindView(view);
        //创建点击事件
        initClick();
        // Reads the user saved under Constants.USER_BEAN. A non-null result is cast to UserBean,
        // so the file must hold that type or the cast throws ClassCastException.
        Object serviceObj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (serviceObj != null) {
            userBean = (UserBean) serviceObj;
        }else{
            // With no saved user, the name shows the not-logged-in text and userBean stays null,
            // which keeps onResume from fetching the profile.
            tv_user_name.setText("未登陆");
        }
        // Registered only after the views are bound, so the event handlers, which restyle and
        // reload views, never run before the fields exist. Matched by unregister in onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }
    /**
     * Looks up each view by id in fragment_my and caches it. An id missing from that layout gives
     * a null field that later calls dereference.
     */
    private void bindView(View view) {
        rl_head_layout = (RelativeLayout) view.findViewById(R.id.rl_head_layout);
        iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        iv_my_top_bg = (ImageView) view.findViewById(R.id.iv_my_top_bg);
        tv_fraction = (TextView) view.findViewById(R.id.tv_fraction);
        tv_user_plate = (TextView) view.findViewById(R.id.tv_user_plate);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        my_ratingbar = (AppCompatRatingBar) view.findViewById(R.id.my_ratingbar);
        ll_my_center = (LinearLayout) view.findViewById(R.id.ll_my_center);
        ll_main_bg = (LinearLayout) view.findViewById(R.id.ll_main_bg);
        ll_my_bottom = (LinearLayout) view.findViewById(R.id.ll_my_bottom);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_location_list = (TextView) view.findViewById(R.id.tv_location_list);
        tv_my_line = (TextView) view.findViewById(R.id.tv_my_line);
        tv_error_check = (TextView) view.findViewById(R.id.tv_error_check);
        iv_arrow_right_zero = (ImageView) view.findViewById(R.id.iv_arrow_right_zero);
        tv_set_receipt = (TextView) view.findViewById(R.id.tv_set_receipt);
        tv_line_zero = (TextView) view.findViewById(R.id.tv_line_zero);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        iv_location_list = (ImageView) view.findViewById(R.id.iv_location_list);
        tv_line_one = (TextView) view.findViewById(R.id.tv_line_one);
        tv_line_two = (TextView) view.findViewById(R.id.tv_line_two);
        tv_collect_money = (TextView) view.findViewById(R.id.tv_collect_money);
        rl_time = (RelativeLayout) view.findViewById(R.id.rl_time);
        iv_set_receipt = (ImageView) view.findViewById(R.id.iv_set_receipt);
        iv_error_check = (ImageView) view.findViewById(R.id.iv_error_check);
        iv_arrow_right_one = (ImageView) view.findViewById(R.id.iv_arrow_right_one);
        iv_arrow_right_two = (ImageView) view.findViewById(R.id.iv_arrow_right_two);
        iv_arrow_right_three = (ImageView) view.findViewById(R.id.iv_arrow_right_three);
        iv_arrow_right_four = (ImageView) view.findViewById(R.id.iv_arrow_right_four);
        tv_arrow_right = (ImageView) view.findViewById(R.id.tv_arrow_right);
        iv_time = (ImageView) view.findViewById(R.id.iv_time);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        rl_collect_money = (RelativeLayout) view.findViewById(R.id.rl_collect_money);
        tv_time_line = (TextView) view.findViewById(R.id.tv_time_line);
        iv_time_arrow_right = (ImageView) view.findViewById(R.id.iv_time_arrow_right);
        // getActivity() is null while the fragment is detached. The Glide options and the default
        // circular head are set up only when it is not null.
        if(getActivity()!=null){
            options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_diver_head)
                    .transform(new GlideCircleTransform(getActivity()));
            // Loads the bundled default head through the circle transform, so the avatar is round
            // before any profile response arrives.
            Glide.with(this).load(R.mipmap.icon_default_diver_head).apply(options).into(iv_user_head);
        }
        my_wallet = (TextView) view.findViewById(R.id.my_wallet);
        my_apprentice = (TextView) view.findViewById(R.id.my_apprentice);
        my_passenger = (TextView) view.findViewById(R.id.my_passenger);
        my_svip = (TextView) view.findViewById(R.id.my_svip);
        rl_set_receipt = (RelativeLayout) view.findViewById(R.id.rl_set_receipt);
        rl_error_check = (RelativeLayout) view.findViewById(R.id.rl_error_check);
        rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
        // Last lookup before styling. initNightColor, called right after, needs every styled view,
        // including these labels, already assigned.
        rl_location_list = (RelativeLayout) view.findViewById(R.id.rl_location_list);
        //夜间模式颜色
        initNightColor();
    }
    /**
     * Every clickable row and label shares the single onclick listener, which dispatches on view
     * id. A new clickable view needs both a registration here and a case in that switch.
     */
    private void initClick(){
        my_wallet.setOnClickListener(onclick);
        my_apprentice.setOnClickListener(onclick);
        my_passenger.setOnClickListener(onclick);
        my_svip.setOnClickListener(onclick);
        rl_head_layout.setOnClickListener(onclick);
        rl_set_receipt.setOnClickListener(onclick);
        rl_error_check.setOnClickListener(onclick);
        rl_message.setOnClickListener(onclick);
        rl_location_list.setOnClickListener(onclick);
        rl_time.setOnClickListener(onclick);
        rl_collect_money.setOnClickListener(onclick);
    }
    /**
     * Clicks arrive through MyClickListener's onclick(View) hook. Most branches check userBean and
     * open LoginActivity when it is null; the my_passenger branch opens its page without that
     * check.
     */
    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            // Returns early when detached, because every branch builds its Intent with
            // getActivity() as the context.
            if(getActivity()==null){
                return;
            }
            Intent intent;
            switch (v.getId()){
                case R.id.my_wallet:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.my_apprentice:
                    if(userBean==null){
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;
                    }
                    // The apprentice page URL is a template from Constants.WEB_URLS. A null or
                    // empty template shows an error message and returns without opening anything.
                    String disciple = Constants.WEB_URLS.getDisciple();
                    if(disciple==null||TextUtils.isEmpty(disciple)){
                        MyUtils.showErrorMsg("信息异常");
                        return;
                    }
                    intent = new Intent(getActivity(),MyWebActivity.class);
                    // Fills the placeholders. With uid 42 and token abc, a template holding
                    // {:DRIVER_ID} and {:JWT} gets 42 and abc in their places. replace swaps every
                    // occurrence and leaves a template without them unchanged. The token must be
                    // non-null, because String.replace throws NullPointerException on a null
                    // replacement.
                    String urlOne = disciple.replace("{:DRIVER_ID}", "" + userBean.getUid());
                    String urlOneJwt = urlOne.replace("{:JWT}", userBean.getToken());
                    intent.putExtra(Constants.WEB_URL,urlOneJwt);
                    startActivity(intent);
                    break;
                case R.id.my_passenger:
                    startActivity(new Intent(getActivity(),InvitationPasengerActivity.class));
                    break;
                case R.id.my_svip:
                    if(userBean!=null){
                        // SVIP opens only while WorkManager reports the driver as working.
                        // Otherwise a toast asks them to start work first.
                        if(WorkManager.getInstance().isWorking){
                            startActivity(new Intent(getActivity(),SVIPActivity.class));
                        }else{
                            MyUtils.showToast("请上班后再开启svip接单");
                        }
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_message:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(),MessageCenterActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_location_list:
                    if(userBean==null){
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;
                    }
                    // Same template handling as the apprentice branch, using the glory_local URL
                    // and the same uid and token substitutions.
                    String glory_local = Constants.WEB_URLS.getGlory_local();
                    if(glory_local==null||TextUtils.isEmpty(glory_local)){
                        MyUtils.showErrorMsg("信息异常");
                        return;
                    }
                    intent = new Intent(getActivity(),MyWebActivity.class);
                    String urlTwo = glory_local.replace("{:DRIVER_ID}", "" + userBean.getUid());
                    String urlTwoJwt = urlTwo.replace("{:JWT}", userBean.getToken());
                    intent.putExtra(Constants.WEB_URL,urlTwoJwt);
                    startActivity(intent);
                    break;
                case R.id.rl_error_check:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(),ErrorCheckActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_set_receipt:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(),SetReceiptActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_time:
                    if(getActivity()!=null){
                        if(userBean!=null){
                            startActivity(new Intent(getActivity(),TimeManagementActivity.class));
                        }else{
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                    break;
                case R.id.rl_collect_money:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(),CollectMoneyActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    // Logs the login state on every tap of the collect-money row, whichever page
                    // was opened.
                    Log.e("MyFragment",  "userLoggedIn="+(userBean!=null));
                    break;
                case R.id.rl_head_layout:
                    if(userBean!=null){
                        startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * 获取个人中心信息（头像、姓名、车牌、评分、公司）
     */
    private NoTipOkCallBack noTipOkCallBack = new NoTipOkCallBack() {

        // Failures are only logged. The views keep what they showed and userCenterInfoBean is not
        // touched, so while no response has ever been parsed the next onResume fetches again.
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e("MyFragment", "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("MyFragment", "result=" + result);
            // Parses the whole result into a UserCenterInfoBean. Any response that parses leaves
            // the field non-null, even when ret is not success, which stops onResume from fetching
            // again.
            Gson gson = new Gson();
            userCenterInfoBean = gson.fromJson(result, new TypeToken<UserCenterInfoBean>() {
            }.getType());
            // Only a ret equal to Constants.SUCCESS fills the views. Other codes go to
            // MyUtils.checkRet and show the server's msg.
            if(userCenterInfoBean.getRet()==Constants.SUCCESS){
                UserCenterInfoBean.DataBean data = userCenterInfoBean.getData();
                String head_img = data.getHead_img();
                // An empty or missing head image leaves the current avatar in place, whether that
                // is the default or an earlier download.
                if(head_img!=null&&!TextUtils.isEmpty(head_img)){
                    if(getActivity()!=null){
                        // Reuses the circle options built in bindView, so the downloaded head gets
                        // the same placeholder and crop as the default.
                        Glide.with(getActivity()).load(head_img).apply(options).into(iv_user_head);
                    }
                }
                tv_user_name.setText(data.getReal_name());
                tv_user_plate.setText(data.getVehicle_no());
                // The score is cast to float for both the rating bar and the label. Because float
                // concatenation always prints a decimal, a score of 4.5 reads 4.5分 and a whole 5
                // reads 5.0分.
                float fraction = (float) data.getScore();
                my_ratingbar.setRating(fraction);
                tv_fraction.setText(fraction +"分");
                tv_company.setText(data.getCom_name());
                // The rating bar and score label become visible only after a successful response,
                // and nothing in this class hides them again.
                my_ratingbar.setVisibility(View.VISIBLE);
                tv_fraction.setVisibility(View.VISIBLE);
            }else{
                // Error handling is skipped entirely when detached, so a response that arrives
                // after the fragment leaves its activity shows nothing.
                if(getActivity()!=null){
                    MyUtils.checkRet(getActivity(),userCenterInfoBean.getRet());
                    MyUtils.showErrorMsg(userCenterInfoBean.getMsg());
                }
            }
        }
    };

    /**
     * Requests the profile with the saved token, and the result comes back through
     * noTipOkCallBack. onResume checks that userBean is non-null before calling this.
     */
    private void initData() {
        Log.e("MyFragment", "initData");
        RequestManager.getInstance().requestGetUserHead(noTipOkCallBack,userBean.getToken());
    }


    /**
     * Runs on the main thread because the response path updates views. Any head-change event
     * starts a fresh profile fetch, even if an earlier one succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeHeadImageBean event) {
        if(event!=null){
            Log.e("MyFragment", "更换头像");
            //更换了头像后重新获取个人信息
            initData();
        }
    }

    /**
     * 接受普通界面和黑暗界面的切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean event) {
        // Re-applies the colour set for the current Constants.isNinghtColor value. The handler
        // reads that flag, not any data in the event.
        if(event!=null){
            initNightColor();
        }
    }
    /**
     * Matches the register call in onCreateView, so the bus stops delivering events to this
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 更改夜间模式颜色
     */
    private void initNightColor() {
        // A false flag selects the day styles and true selects the night styles. Both branches
        // style the same set of views, so a view added to one branch must also go in the other, or
        // a mode switch leaves it in the old look. getResources() needs the fragment attached.
        if(!Constants.isNinghtColor){
            iv_my_top_bg.setImageResource(R.mipmap.icon_my_top_bg);
            ll_main_bg.setBackgroundResource(R.color.background_gray);
            ll_my_center.setBackgroundResource(R.drawable.shape_white_4dp);
            ll_my_bottom.setBackgroundResource(R.color.white);
            my_wallet.setTextColor(getResources().getColor(R.color.main_title_color));
            my_apprentice.setTextColor(getResources().getColor(R.color.main_title_color));
            my_passenger.setTextColor(getResources().getColor(R.color.main_title_color));
            my_svip.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_message.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_location_list.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_error_check.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_set_receipt.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_my_line.setBackgroundResource(R.color.background_gray);
            tv_line_one.setBackgroundResource(R.color.cut_up_color);
            tv_line_two.setBackgroundResource(R.color.cut_up_color);
            iv_arrow_right_one.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_two.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_three.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_four.setImageResource(R.mipmap.icon_arrow_right_gray);
            // In day mode the header arrow uses the white variant, unlike the gray row arrows
            // below it.
            tv_arrow_right.setImageResource(R.mipmap.icon_arrow_right_white);
            tv_user_plate.setTextColor(getResources().getColor(R.color.white));
            tv_fraction.setTextColor(getResources().getColor(R.color.white));
            tv_company.setTextColor(getResources().getColor(R.color.white));
            tv_time.setTextColor(getResources().getColor(R.color.main_title_color));
            iv_time_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray);
            tv_time_line.setBackgroundResource(R.color.ling_gray_bg);
            //收钱的样式
            tv_collect_money.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_line_zero.setBackgroundResource(R.color.ling_gray_bg);
            iv_arrow_right_zero.setImageResource(R.mipmap.icon_arrow_right_gray);
        }else{
            // Night branch: the same views as the day branch, switched to the night drawables and
            // colour resources.
            iv_my_top_bg.setImageResource(R.mipmap.icon_my_top_bg_night);
            ll_main_bg.setBackgroundResource(R.color.night_111D29);
            ll_my_center.setBackgroundResource(R.drawable.shape_night_4dp);
            ll_my_bottom.setBackgroundResource(R.color.night_13212E);
            my_wallet.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_apprentice.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_passenger.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_svip.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_message.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_location_list.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_error_check.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_set_receipt.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_my_line.setBackgroundResource(R.color.night_111D29);
            tv_line_one.setBackgroundResource(R.color.night_line);
            tv_line_two.setBackgroundResource(R.color.night_line);
            //收钱的样式
            tv_collect_money.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            iv_arrow_right_one.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_two.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_three.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_four.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            // In night mode the header arrow uses the same gray night icon as the row arrows.
            tv_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            tv_user_plate.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_fraction.setTextColor(getResources().getColor(R.color.night_78838D));
            tv_company.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_time.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            iv_time_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            tv_time_line.setBackgroundResource(R.color.night_line);
            tv_line_zero.setBackgroundResource(R.color.night_line);
            iv_arrow_right_zero.setImageResource(R.mipmap.icon_arrow_right_gray_night);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when no response has been parsed yet, the view exists and a user is saved.
        // userCenterInfoBean is set by any parsed response, including a non-200 one. After that,
        // resuming never refetches; only a ChangeHeadImageBean event does.
        if(userCenterInfoBean ==null && iv_user_head!=null && userBean!=null){
            initData();
        }
    }

    /**
     * Builds the wakeup pipeline in order: a Handler that forwards to handleMsg, MyLogger pointed
     * at that Handler, a RecogWakeupListener posting to it, then a MyWakeup bound to the current
     * activity. getActivity() is passed as it is, so the fragment should be attached.
     */
    private void setMyWakeup() {
        Log.e("MyFragment", "setMyWakeup");
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };
        MyLogger.setHandler(handler);
        // 注册输出事件
        RecogWakeupListener wakeupListener = new RecogWakeupListener(handler);
        // 初始化唤醒对象
        myWakeup = new MyWakeup(getActivity(), wakeupListener);
    }

    /**
     * Only logs the message object. Messages with a null obj are ignored.
     */
    private void handleMsg(Message msg) {
        if (msg.obj != null) {
            Log.e("MyFragment", "name=" + msg.obj.toString());
        }

    }
    /**
     * Starts listening with a fresh parameter map, which requires setMyWakeup to have created
     * myWakeup first. TreeMap only keeps the keys sorted and does not change what is sent.
     */
    private void wakeUpStart() {
        Log.e("MyFragment", "wakeUpStart");
        Map<String, Object> params = new TreeMap<String, Object>();
        // The only options passed are audio-volume reporting turned off and a keyword file read
        // from the app's assets.
        params.put("accept-audio-volume", false);
        params.put("kws-file", "assets:///WakeUp.bin");
        myWakeup.start(params);
    }
}
