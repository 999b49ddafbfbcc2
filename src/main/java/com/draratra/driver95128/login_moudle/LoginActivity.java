/*
 * Collects a phone number and routes the user onward. In login mode it asks the server whether the
 * number is registered and has a password, then opens PasswordActivity or a picture-code dialog.
 * In forgot- or change-password mode, chosen by intent extras, it goes straight to the dialog. The
 * dialog loads a base64 image with its key and code length, reloads it every 30 seconds while
 * shown, and auto-submits the typed code with the phone number and key. On success it opens
 * RegisterVerficationActivity. Plain login mode also saves an AppInfoBean marked not-first and
 * stops TTS.
 */
package com.draratra.driver95128.login_moudle;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.CodeUtils;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextInputEditText mEtPhoneNo;
    private ImageView mIvDelete;
    private TextView tv_user_agreement;
    private TextView mTvNext;
    private TextView tv_input_tip, tv_input_tip_value;
    private LinearLayout ll_user_agreement;
    private RelativeLayout rl_top_layout;
    private TextView title_left;
    private Dialog verficationDialog;
    private ImageView iv_verfication_img;
    private TextView tv_verfication_refresh;
    private EditText edit_verfication;
    private CodeUtils codeUtils;
    private Dialog otherPhoneDialog;
    /**
     * Set from the "isForgetPwd" extra; in this mode the login check is skipped and the code
     * dialog opens directly.
     */
    private boolean isForgetPwd;
    /**
     * Set from the "isChangePwd" extra; it also skips the login check, and it makes the next
     * screen receive isForgetPwd true.
     */
    private boolean isChangePwd;
    /**
     * Holds the last code submitted by verficationCode.
     */
    String verfication;

    /**
     * Runs 30 seconds with 1-second ticks that do nothing. When it finishes it fetches a fresh
     * image, but only while the dialog is showing. It is cancelled and restarted on each image
     * load and cancelled in onPause.
     */
    private CountDownTimer downTimer = new CountDownTimer(30000,1000) {
        @Override
        public void onTick(long l) {
        }
        @Override
        public void onFinish() {
            if (verficationDialog != null && verficationDialog.isShowing()){
                getImageCode();
            }
        }
    };
    /**
     * Key from the latest image response; it is sent together with the typed code so the server
     * can match the two.
     */
    private String imgKey;
    /**
     * Expected code length as text, starting at "4" and replaced by each image response's "width".
     * The dialog label and the auto-submit length both read it.
     */
    private String imgWidth = "4";

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_login);
        mEtPhoneNo =  findViewById(R.id.et_input_phone);
        mIvDelete =  findViewById(R.id.iv_delete);
        tv_user_agreement =  findViewById(R.id.tv_user_agreement);
        mTvNext =  findViewById(R.id.tv_next_step);
        tv_input_tip =  findViewById(R.id.tv_input_tip);
        tv_input_tip_value =  findViewById(R.id.tv_input_tip_value);
        ll_user_agreement =  findViewById(R.id.ll_user_agreement);
        rl_top_layout =  findViewById(R.id.rl_top_layout);
        title_left =  findViewById(R.id.title_left);
        mTvNext.setTypeface(MyApplication.getInstance().font_middle);

        Intent intent = getIntent();
        isForgetPwd = intent.getBooleanExtra("isForgetPwd",false);
        boolean isOthrePhone = intent.getBooleanExtra("isOthrePhone",false);
        isChangePwd  = intent.getBooleanExtra("isChangePwd",false);
        // The "isOthrePhone" extra shows a notice dialog that can only be closed with its confirm
        // button.
        if (isOthrePhone){
            showOtherPhoneDialog();
        }

        if (isForgetPwd){
            tv_input_tip.setText("忘记密码");
            tv_input_tip_value.setText("请输入你的手机号码");
            tv_input_tip_value.setVisibility(View.VISIBLE);
            ll_user_agreement.setVisibility(View.GONE);
        }
        // Change mode also reveals the top bar, which holds the back button. Forget mode only
        // changes the texts and hides the agreement row.
        if (isChangePwd){
            tv_input_tip.setText("修改密码");
            rl_top_layout.setVisibility(View.VISIBLE);
            tv_input_tip_value.setText("请输入你的手机号码");
            tv_input_tip_value.setVisibility(View.VISIBLE);
            ll_user_agreement.setVisibility(View.GONE);
        }else {
            // Runs only when neither flag is set. It saves an AppInfoBean with first set to false
            // to Constants.APP_INFO, then stops speech.
            if (!isForgetPwd){//设置第一次登录
                AppInfoBean appInfoBean = new AppInfoBean();
                appInfoBean.setFirst(false);
                SerializeUtils.writeToFile(Constants.APP_INFO,appInfoBean);
                Say.stopTTS();
            }
        }
    }

    @Override
    protected void initClick() {
        mIvDelete.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        title_left.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        mEtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // The clear icon shows only while the field has text.
                if (mEtPhoneNo.getText().length()>0){
                    mIvDelete.setVisibility(View.VISIBLE);
                }else {
                    mIvDelete.setVisibility(View.GONE);
                }
                // Displays the number as 3-4-4 groups. Typing the 4th digit makes the text "1381"
                // with start 3, which is rewritten to "138 1". Typing the 8th digit makes "138
                // 12345" with start 8, which becomes "138 1234 5". The nested change from setText
                // starts at 0, so it does not reformat again.
                if (start==3||start==8){
                    if (count!=0){
                        mEtPhoneNo.setText(handlerDisplay(charSequence));
                        // setText puts the cursor at the start, so it is moved back to the end.
                        mEtPhoneNo.setSelection(mEtPhoneNo.getText().length());
                    }
                }
                // 13 characters means 11 digits plus the two inserted spaces; only then is the
                // next button enabled.
                if (mEtPhoneNo.getText().length()==13){
                    mTvNext.setEnabled(true);
                    mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                }else {
                    mTvNext.setEnabled(false);
                    mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Inserts a space before the last character and assumes the new character was typed at the
     * end: "1381" gives "138 1". Callers only use it after an insertion at index 3 or 8, so the
     * text is never empty here.
     */
    private String handlerDisplay(CharSequence charSequence) {
        int lastIndex = charSequence.length()-1;
        return charSequence.subSequence(0,lastIndex)+" "+charSequence.charAt(lastIndex);
    }


    /**
     * Handles the login check. uid 0 means the number is not registered, so an image is fetched,
     * and that callback opens the dialog because none is showing. A registered number with a
     * non-zero pwd goes to the password screen with the spaces stripped; pwd 0 opens the code
     * dialog.
     */
    private OkCallBack okCallBack =  new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            // The progress dialog is dismissed before parsing, so it is already gone if the JSON
            // is malformed.
            MyUtils.dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS){
                    JSONObject valueObject  = jsonObject.getJSONObject("data");
                    int uid = valueObject.getInt("uid");
                    Log.e("tyl","uid="+uid);
                    //pwd不为0跳转到密码输入页面,为0显示验证码
                    if (uid == 0){//该用户没有注册
                        getImageCode();
                    }else {
                        int pwd = valueObject.getInt("pwd");
                        if (pwd != 0){
                            Intent intent  = new Intent(LoginActivity.this,PasswordActivity.class);
                            intent.putExtra("isSetPassword",false);
                            intent.putExtra(Constants.PHONE_NUM,mEtPhoneNo.getText().toString().replaceAll(" ",""));
                            startActivity(intent);
                            // Repeated dismissal after starting the password screen; the first one
                            // at the top of onResponse already ran.
                            MyUtils.dismissProgress();
                        }else {//跳转到验证码界面
                            showVerfication(null);
                        }
                    }
                }else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }
    };

    /**
     * Handles the submitted picture code. On success the server's code width and key are forwarded
     * to RegisterVerficationActivity, together with the phone number without spaces.
     */
    private OkCallBack verficationCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl","onResponse="+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int code_num = data.getInt("width");
                    String code_key = data.getString("key");
                    // The dialog and its refresh timer are closed before leaving, so no image
                    // reload fires after this point.
                    if (verficationDialog != null){
                        verficationDialog.dismiss();
                        downTimer.cancel();
                    }
                    Log.e("tyl","code_num="+code_num);
                    Intent intent = new Intent(LoginActivity.this, RegisterVerficationActivity.class);
                    intent.putExtra(Constants.PHONE_NUM, mEtPhoneNo.getText().toString().replaceAll(" ",""));
                    intent.putExtra(Constants.CODE_NUM,code_num);
                    intent.putExtra(Constants.CODE_KEY,code_key);
                    // Change mode is sent on as forget-password, so both flows follow the same
                    // path on the next screen.
                    if (isChangePwd){
                        intent.putExtra("isForgetPwd",true);
                    }else {
                        intent.putExtra("isForgetPwd",isForgetPwd);
                    }
                    startActivity(intent);
                    MyUtils.dismissProgress();
                } else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    String msg = jsonObject.getString("msg");
                    // If the SMS could not be sent, the dialog closes. Any other error clears the
                    // input and loads a new image, so the user retries against a fresh key.
                    if (msg.equals("短信验证码发送失败")){
                        if (verficationDialog != null){
                            verficationDialog.dismiss();
                            downTimer.cancel();
                        }
                    }else {
                        if (edit_verfication != null){
                            // Clearing the field triggers its watcher with length 0, which never
                            // equals the code length, so nothing is resubmitted.
                            edit_verfication.setText("");
                        }
                        getImageCode();
                    }
                    MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }
    };

    /**
     * Loads a new picture code and stores its key and width. If the dialog is already showing, the
     * image is drawn into it; otherwise a new dialog is opened with the image. A failed request
     * only shows a toast.
     */
    private OkCallBack imageCodeOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.showToast("验证码获取失败，请稍后再试");
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl","onResponse="+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    //{"ret":200,"msg":"ok","data":{"image":"base64图片","key":"验证key","width":4}}
                    JSONObject data = jsonObject.getJSONObject("data");
                    String imgurl = data.getString("image");
                    imgKey = data.getString("key");
                    imgWidth = data.getString("width");
                    Log.e("tyl","imgurl="+imgurl);
                    // This check also fails when an earlier dialog exists but has been dismissed;
                    // a new dialog is then built.
                    if (iv_verfication_img != null && verficationDialog != null && verficationDialog.isShowing()){
                        if (imgurl != null && !TextUtils.isEmpty(imgurl)){
                            byte[] bytes = base64DecodeByte(imgurl);
                            // DATA caches the decoded source bytes on disk, not the transformed
                            // image.
                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                            Log.e("tyl","bytes="+bytes);
                            Glide.with(LoginActivity.this).load(bytes).apply(requestOptions).into(iv_verfication_img);
                            if (downTimer != null){
                                downTimer.cancel();
                                // The 30-second countdown restarts from each freshly shown image.
                                downTimer.start();
                            }
                        }

                    }else {
                        showVerfication(imgurl);
                    }
                }else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                mEtPhoneNo.setText("");
                break;
            case R.id.title_left:
                MyActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.tv_next_step:
                String phoneNumber = mEtPhoneNo.getText().toString().replaceAll(" ","");
                // Forget and change modes skip the registration check, since they only need the
                // picture code and then an SMS step.
                if (isForgetPwd || isChangePwd){
                    showVerfication(null);
                }else {
                    MyUtils.showProgress(LoginActivity.this,"登录检测中");
                    RequestManager.getInstance().loginCheck(okCallBack,phoneNumber);
                }
                break;
            case R.id.tv_user_agreement:
                Intent intent = new Intent(LoginActivity.this, MyWebActivity.class);
                intent.putExtra(Constants.WEB_URL, Constants.PrivacyRule);
                startActivity(intent);
                break;
        }
    }

    //显示验证码Dialog
    private void showVerfication(String imgBase64) {
        // Each call builds a new Dialog and replaces the image, refresh and input view fields with
        // that dialog's views.
        verficationDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_verfication_img, null);
        verficationDialog.setContentView(view);
        verficationDialog.show();
        Window window = verficationDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        iv_verfication_img = verficationDialog.findViewById(R.id.iv_verfication_img);
        tv_verfication_refresh = verficationDialog.findViewById(R.id.tv_verfication_refresh);
        TextView tv_char_num = verficationDialog.findViewById(R.id.tv_char_num);
        // On the null path the label shows the width from the previous response, or "4", until the
        // new image arrives.
        tv_char_num.setText(imgWidth+"位字符(不区分大小写)");
        tv_verfication_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImageCode();
            }
        });

        edit_verfication = verficationDialog.findViewById(R.id.edit_verfication);
        edit_verfication.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String verfiCode = edit_verfication.getText().toString();
                // Falls back to 4 when imgWidth is null. With width "4", typing the 4th character
                // sends the code; a 5th character does not send again.
                int codeNum = 4;
                if (imgWidth != null){
                    codeNum = Integer.parseInt(imgWidth);
                }
                if (verfiCode.length() == codeNum){
                    verficationCode(verfiCode);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // With no image given, one is fetched; its callback finds this dialog showing and loads
        // into it. A given image is decoded and shown at once.
        if (imgBase64 == null){
            getImageCode();
        }else {
            byte[] bytes = base64DecodeByte(imgBase64);
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(this).load(bytes).apply(requestOptions).into(iv_verfication_img);
            if (downTimer != null){
                downTimer.cancel();
                downTimer.start();
            }
        }

    }

    /**
     * Sends the code, the phone number without spaces and the imgKey from the last image response;
     * the reply goes to verficationCallBack.
     */
    private void verficationCode(String verfiCode) {
        this.verfication = verfiCode;
        String phoneNumber = mEtPhoneNo.getText().toString().replaceAll(" ","");
        RequestManager.getInstance().verificationImgCode(verficationCallBack,verfiCode,phoneNumber,imgKey);
    }

    private void getImageCode() {
        Log.e("tyl","getImageCode");
        RequestManager.getInstance().getImageVerification(imageCodeOkCallBack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is not restarted on resume; it starts again only when the next image is
        // loaded.
        if (downTimer != null){
            downTimer.cancel();
        }
    }

    /**
     * base64转为byte数组
     *
     */
    public static byte[] base64DecodeByte(String base64Code) {
        return Base64.decode(base64Code.getBytes(),Base64.DEFAULT);
    }

    //显示换着手机登录Dialog
    private void showOtherPhoneDialog() {
        // The dialog is built on the activity MyActivityManager reports as current, not on this
        // instance.
        otherPhoneDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_other_phone_login, null);
        Window window = otherPhoneDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        otherPhoneDialog.setContentView(view);
        // Neither an outside touch nor the back key closes it; only the confirm button does.
        otherPhoneDialog.setCanceledOnTouchOutside(false);
        otherPhoneDialog.setCancelable(false);
        otherPhoneDialog.show();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        TextView tv_confirm = otherPhoneDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherPhoneDialog != null) {
                    otherPhoneDialog.dismiss();
                }
            }
        });
    }

}
