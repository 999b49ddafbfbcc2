/*
 * Lets a user either set a new login password, using a login token passed in, or log in with phone
 * and password. The password's length and character mix are checked locally before it is sent
 * through RequestManager. On success the app saves a UserBean and opens the next screen chosen by
 * the returned status. initView reads the intent extras into fields that handlerLogin and both
 * callbacks use later, and initClick must run after it because it binds listeners to the views
 * found there. One length-and-character rule drives both the live button background and the submit
 * check.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.PwdCheckUtil;
import com.draratra.driver95128.utils.SerializeUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitleLeft;
    private EditText mEtPassword;
    private CheckBox mIvEye;
    private TextView mTvNext;
    private PwdCheckUtil pwdCheckUtil;
    /**
     * Token from the "login_token" extra; only the set-password request uses it, sending "" when
     * it is null.
     */
    private String login_token;
    /**
     * Required: an empty value closes the screen. It is sent with the login request and stored in
     * the UserBean by both callbacks.
     */
    private String phone;
    private TextView mTvForget;
    private TextView tv_input_login_password;
    /**
     * Chooses the mode: true sends a set-password request, false logs in. It defaults to false
     * when the extra is absent.
     */
    private boolean isSetPassword;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_password);

        tv_input_login_password = (TextView) findViewById(R.id.tv_input_login_password);
        mTvForget = (TextView) findViewById(R.id.tv_forget);
        Intent intent = getIntent();
        if (intent == null) {
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        login_token = intent.getStringExtra("login_token");
        phone = intent.getStringExtra(Constants.PHONE_NUM);
        isSetPassword = intent.getBooleanExtra("isSetPassword", false);
        // Set mode changes the heading and hides the forgot-password link; login mode shows the
        // link.
        if (isSetPassword){
            tv_input_login_password.setText("请设置登录密码");
            mTvForget.setVisibility(View.GONE);
        }else {
            mTvForget.setVisibility(View.VISIBLE);
        }
        // This return comes before the title, input, eye and next views are looked up, so those
        // fields stay null.
        if (TextUtils.isEmpty(phone)) {
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mTvTitleLeft = (TextView) findViewById(R.id.title_left);
        mEtPassword = (EditText) findViewById(R.id.et_input_password);
        mIvEye = (CheckBox) findViewById(R.id.iv_eye);
        mTvNext = (TextView) findViewById(R.id.tv_next_step);
        mTvNext.setTypeface(MyApplication.getInstance().font_middle);

    }

    @Override
    protected void initClick() {
        // initView closed the screen before binding the views, so there is nothing to listen on.
        if (isFinishing()) {
            return;
        }
        mTvTitleLeft.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvForget.setOnClickListener(this);

        mIvEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //如果选中，显示密码
                Log.e("tyl","b="+b);
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                mEtPassword.setSelection(mEtPassword.getText().length());
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-reads the whole field instead of using s, and replaces the shared
                // pwdCheckUtil field that checkEditState also assigns.
                pwdCheckUtil = new PwdCheckUtil();
                String pwd = mEtPassword.getText().toString();
                boolean hasLetterAndDigit = pwdCheckUtil.isLetterDigit(pwd);
                boolean hasLetterOrDigit = pwdCheckUtil.isLetterOrDigit(pwd);
                boolean hasSpecialChar = pwdCheckUtil.isSpecialChar(pwd);
                // Outside 8 to 16 characters the button always gets the error background, whatever
                // the characters. For example, "abc123" (6) or any 17-character text fails here.
                if (pwd.length() < 8 || pwd.length() > 16) {
                    // Only the background changes and the button stays clickable, so
                    // checkEditState repeats the same test on submit.
                    mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
                } else {
                    if (hasLetterAndDigit) {
                        mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                    } else {
                        if (hasLetterOrDigit && hasSpecialChar) {
                            mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                        } else {
                            mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                MyActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.tv_next_step:
                // The text is trimmed first, so surrounding spaces do not count toward the length:
                // " abcd1234 " is checked as 8 characters.
                checkEditState(mEtPassword.getText().toString().trim());
                break;
            case R.id.tv_forget:
                // Opens LoginActivity in forgot-password mode and removes this screen, so going
                // back does not return here.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isForgetPwd", true);
                startActivity(intent);
                MyActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    /**
     * On failure it shows a toast and sends nothing. For example, "short1" has length 6 and only
     * gets the length message.
     */
    private void checkEditState(String pwd) {
        pwdCheckUtil = new PwdCheckUtil();
        boolean hasLetterAndDigit = pwdCheckUtil.isLetterDigit(pwd);
        boolean hasLetterOrDigit = pwdCheckUtil.isLetterOrDigit(pwd);
        boolean hasSpecialChar = pwdCheckUtil.isSpecialChar(pwd);
        // Length must be 8 to 16 inclusive. Within that, the password passes if hasLetterAndDigit
        // holds, or if both hasLetterOrDigit and hasSpecialChar hold.
        if (pwd.length() < 8 || pwd.length() > 16) {
            MyUtils.showToast("请输入8-16位密码");
        } else {
            if (hasLetterAndDigit) {
                handlerLogin(pwd);
            } else {
                if (hasLetterOrDigit && hasSpecialChar) {
                    handlerLogin(pwd);
                } else {
                    MyUtils.showToast("密码需至少包含字母,数字,特殊符号中至少2种");
                }
            }
        }
    }

    /**
     * Shows a progress dialog that the matching callback's onResponse dismisses. Set mode sends
     * the checked pwd and the token. Login mode sends phone and the field's current text, which is
     * not trimmed.
     */
    private void handlerLogin(String pwd) {
        if (isSetPassword){
            MyUtils.showProgress(this,"数据提交中!");
            RequestManager.getInstance().requestSetPassword(okCallBack,pwd,login_token == null? "":login_token);
        }else {
            MyUtils.showProgress(this, "登录验证中");
            RequestManager.getInstance().requestPasswordLogin(pwdLoginCallBack, phone, mEtPassword.getText().toString());

        }

    }

    /**
     * Handles the set-password response. When ret equals SUCCESS it reads status, token and id
     * from data, saves them, opens the next screen and removes this one; any other ret goes to
     * checkRet and shows msg.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Only logs.
            Log.e("tyl","onFailure");
        }

        @Override
        public void onResponse(int id, String body) {
            MyUtils.dismissProgress();
            Log.e("tyl","setpassword_onResponse");
            try {
                JSONObject json = new JSONObject(body);
                // A missing "ret", "data", "status", "token" or "id" throws JSONException. That
                // jumps to the catch below, so nothing is saved and no screen opens.
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    int loginState = data.getInt("status");
                    String token = data.getString("token");
                    int userId = data.getInt("id");

                    UserBean userBean = new UserBean();
                    userBean.setUid(userId);
                    userBean.setPhone(phone);
                    userBean.setToken(token);
                    userBean.setLoginState(loginState);
                    // The user is written to storage before the next activity starts.
                    SerializeUtils.writeToFile(Constants.USER_BEAN, userBean);

                    Intent intent;
                    // Routing by status: 0, 1 and any unlisted value (e.g. 7) go to
                    // DriverRecruitActivity with the token. 2 and 3 go to ExamineActivity with
                    // isExamineing true or false. 4 to 6 go to MainActivity with isLogin and no
                    // token extra.
                    switch (loginState) {
                        case 0:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 1:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 2:
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("isExamineing",true);
                            intent.putExtra("user_token",token);
                            break;
                        case 3:
                            //审核被驳回
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("isExamineing",false);
                            intent.putExtra("user_token",token);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            intent = new Intent(PasswordActivity.this, MainActivity.class);
                            intent.putExtra("isLogin",true);
                            break;
                        default:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                    }
                    startActivity(intent);
                    // The server message is shown even on success, after the next screen has been
                    // started.
                    MyUtils.showErrorMsg(json.getString("msg"));
                    MyActivityManager.getInstance().removeActivity(PasswordActivity.this);
                } else {
                    MyUtils.checkRet(PasswordActivity.this, ret);
                    MyUtils.showErrorMsg(json.getString("msg"));
                }
            } catch (JSONException e) {
                // Only printed; the progress dialog was already dismissed at the top of
                // onResponse.
                e.printStackTrace();
            }

        }
    };

    /**
     * Handles the password-login response with the same parsing, saving and status routing as
     * okCallBack. Two things differ: ExamineActivity gets no isExamineing extra, and this screen
     * is removed after a delay instead of at once.
     */
    private OkCallBack pwdLoginCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String body) {
            Log.e("tyl", "result");
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(body);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    int loginState = data.getInt("status");
                    String token = data.getString("token");
                    int userId = data.getInt("id");

                    UserBean userBean = new UserBean();
                    userBean.setUid(userId);
                    userBean.setPhone(phone);
                    userBean.setToken(token);
                    userBean.setLoginState(loginState);
                    SerializeUtils.writeToFile(Constants.USER_BEAN, userBean);

                    Intent intent;
                    switch (loginState) {
                        case 0:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 1:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 2:
                            // Statuses 2 and 3 both open ExamineActivity carrying only the token,
                            // so it cannot tell them apart from the extras.
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 3:
                            //审核被驳回
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            intent = new Intent(PasswordActivity.this, MainActivity.class);
                            intent.putExtra("isLogin",true);
                            break;
                        default:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token",token);
                            break;
                    }

                    startActivity(intent);
                    //这里要有个缓冲
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                MyUtils.dismissProgress();
                                MyActivityManager.getInstance().removeActivity(PasswordActivity.this);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag. An interrupted sleep skips both the
                                // dismiss and the removal, so this screen stays in the manager.
                                Thread.currentThread().interrupt();
                            }

                        }
                    };
                    new Thread(runnable).start();
                } else {
                    // Non-success ret: checkRet runs first, then the server's msg is shown, and
                    // the screen stays open for another try.
                    MyUtils.checkRet(PasswordActivity.this, ret);
                    MyUtils.showErrorMsg(json.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed body only prints the stack trace; the user sees no message and stays
                // on this screen.
                e.printStackTrace();
            }
        }
    };


}
