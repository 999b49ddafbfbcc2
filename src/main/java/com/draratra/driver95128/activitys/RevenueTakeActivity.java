/*
 * Shows the withdrawal screen for either revenue or red-packet balance and submits a withdrawal to
 * the server. initView reads the cached user token and the withdrawal kind, binds views and starts
 * initData, whose callback fills the balance, the rules text and the first bound account. The text
 * watcher and the account picker both run checkEditType, which limits decimals and enables the
 * submit button. The button runs takeMoney, which turns the amount into an integer and finds the
 * account id for choosetype. A successful withdrawal clears the input and calls initData again.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.TakeMoneyBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.List;

import okhttp3.Call;

public class RevenueTakeActivity extends BaseActivity {
  private TextView title_left, title_center;
  private EditText edit_take_money;
  private RelativeLayout rl_take_change;
  private TextView tv_take_button;
  private ImageView iv_pay_img;
  private TextView tv_pay_type;
  private TextView tv_take_num;
  /**
   * Withdrawal kind read from the launching intent; bindView maps it to isRevenue.
   */
  private String take_type = "";
  /**
   * Maximum number of digits allowed after the decimal point, set from Constants.DECIMAL in
   * bindView.
   */
  private int digits;
  private TextView tv_rule_value;
  private String userToken;
  private TextView tv_has_money;
  /**
   * Latest server data for this screen; takeMoney reads its account list to find the account id to
   * submit.
   */
  private RevenueTakeBean.DataBean data;
  private String tag = RevenueTakeActivity.class.getSimpleName();
  private TextView tv_default_choose_blank;
  /**
   * Account type code of the selected account: 1, 2 or 3 as in the server's atype, 0 when none has
   * been picked and -1 when the picker returned a negative type.
   */
  private int choosetype = 0;
  private Boolean isRevenue = true;    //是 营收提现 否 则红包提现
  /**
   * Copied from the server response in okCallBack; until that response arrives it stays 0, so the
   * submit button only shows the not-allowed toast.
   */
  private int has_withdraw;    //1对应提现界面可操作， 0为不可操作

  @Override protected void initView() {
    setStatusBarTextColor(false);
    setContentView(R.layout.activity_revenue_take);
    take_type = getIntent().getStringExtra(Constants.TAKE_TYPE);
    // The logged-in user is read from a serialized file; without it the screen opens login and
    // removes itself from the activity stack.
    Object obj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
    if (obj != null) {
      UserBean userBean = (UserBean) obj;
      userToken = userBean.getToken();
    } else {
      startActivity(new Intent(this, LoginActivity.class));
      MyActivityManager.getInstance().removeActivity(this);
    }
    bindView();
    // The progress dialog opened here is dismissed in okCallBack.onResponse.
    MyUtils.showProgress(this, null);
    initData();
  }

  private void bindView() {
    title_left = (TextView) findViewById(R.id.title_left);
    edit_take_money = (EditText) findViewById(R.id.edit_take_money);
    edit_take_money.setTypeface(MyApplication.getInstance().font_middle);
    rl_take_change = (RelativeLayout) findViewById(R.id.rl_take_change);
    tv_take_button = (TextView) findViewById(R.id.tv_take_button);
    iv_pay_img = (ImageView) findViewById(R.id.iv_pay_img);
    tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
    tv_take_num = (TextView) findViewById(R.id.tv_take_num);
    title_center = (TextView) findViewById(R.id.title_center);
    tv_rule_value = (TextView) findViewById(R.id.tv_rule_value);
    tv_has_money = (TextView) findViewById(R.id.tv_has_money);
    tv_default_choose_blank = (TextView) findViewById(R.id.tv_default_choose_blank);

    // Only "red_packet" selects red-packet withdrawal; "revenue" and any other value fall back to
    // revenue.
    if (take_type.equals("revenue")) {
      title_center.setText("营收提现");
      isRevenue = true;
    } else if (take_type.equals("red_packet")) {
      title_center.setText("红包提现");
      isRevenue = false;
    } else {
      title_center.setText("营收提现");
      isRevenue = true;
    }
    digits = Constants.DECIMAL;
  }

  @Override protected void initClick() {
    title_left.setOnClickListener(onclick);
    rl_take_change.setOnClickListener(onclick);
    tv_default_choose_blank.setOnClickListener(onclick);
    tv_take_button.setOnClickListener(onclick);
    edit_take_money.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override public void onTextChanged(CharSequence cs, int start, int before, int count) {
        checkEditType();
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
  }

  /**
   * Cleans the amount text in place and enables the submit button only when an account row is
   * shown and the amount is neither empty nor a bare ".", "0" or "0.". Each setText here fires
   * onTextChanged again, so the method re-enters with the corrected text before the outer call
   * continues.
   */
  private void checkEditType() {
    // The blank prompt is visible when no account is chosen, so no amount can enable the button.
    if (tv_default_choose_blank.getVisibility() == View.VISIBLE) {
      tv_take_button.setBackgroundResource(R.drawable.shape_third_color_3dp);
      tv_take_button.setEnabled(false);
      return;
    }

    String temp = edit_take_money.getText().toString();

    //只能输入两个小数
    if (temp.contains(".")) {
      // Cuts extra decimals: with digits 2, "12.345" has 3 characters after the dot at index 2, so
      // it becomes substring(0, 5), "12.34".
      if (temp.length() - 1 - temp.indexOf(".") > digits) {
        temp = temp.substring(0, temp.indexOf(".") + digits + 1);
        edit_take_money.setText(temp);
        edit_take_money.setSelection(temp.length());
      }
    }
    // A lone "." becomes "0." and the cursor is put after the dot.
    if (temp.trim().equals(".")) {
      temp = "0" + temp;
      edit_take_money.setText(temp);
      edit_take_money.setSelection(2);
    }

    // A leading zero followed by anything but a dot is cut back to "0", so "05" becomes "0" while
    // "0.5" is kept.
    if (temp.startsWith("0") && temp.trim().length() > 1) {
      if (!temp.substring(1, 2).equals(".")) {
        edit_take_money.setText(temp.subSequence(0, 1));
        edit_take_money.setSelection(1);
        return;
      }
    }
    if (temp.length() > 0 && !temp.equals(".") && !temp.equals("0") && !temp.equals("0.")) {
      tv_take_button.setBackgroundResource(R.drawable.shape_main_color_3dp);
      tv_take_button.setEnabled(true);
    } else {
      tv_take_button.setBackgroundResource(R.drawable.shape_third_color_3dp);
      tv_take_button.setEnabled(false);
    }
  }

  private View.OnClickListener onclick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.title_left:
          MyActivityManager.getInstance().removeActivity(RevenueTakeActivity.this);
          break;
        // Both the selected-account row and the blank prompt open the same picker with the current
        // choosetype; the result comes back in onActivityResult.
        case R.id.rl_take_change:
          Intent intent = new Intent(RevenueTakeActivity.this, TakeChangeActivity.class);
          intent.putExtra("default_type", choosetype);
          startActivityForResult(intent, 1000);
          break;
        case R.id.tv_default_choose_blank:
          intent = new Intent(RevenueTakeActivity.this, TakeChangeActivity.class);
          intent.putExtra("default_type", choosetype);
          startActivityForResult(intent, 1000);
          break;
        case R.id.tv_take_button:
          if (has_withdraw == 1) {
            // choosetype 0 means no account was selected from the server data or the picker.
            if (choosetype == 0) {
              MyUtils.showToast("请先绑定银行账户");
            } else {
              takeMoney();
            }
          } else {
            MyUtils.showToast("当前不可提现");
          }
          break;
      }
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reacts to the result code 1000 set by the picker, not to the request code.
    if (resultCode == 1000) {
      // 选择页里可能新绑定了账户,重新加载账户列表
      RequestManager.getInstance().requestGetTake(reloadCallBack, userToken, isRevenue);
      int type = data.getIntExtra("choose_type", 0);
      String choose_value = data.getStringExtra("choose_value") == null ? "" : data.getStringExtra("choose_value");
      Log.e(tag, "type=" + type);
      Log.e(tag, "choose_value=" + choose_value);

      // A negative type hides the account row and shows the blank prompt, and choosetype -1 marks
      // that state.
      if (type >= 0) {
        tv_default_choose_blank.setVisibility(View.GONE);
        rl_take_change.setVisibility(View.VISIBLE);
      } else {
        choosetype = -1;
        tv_default_choose_blank.setVisibility(View.VISIBLE);
        rl_take_change.setVisibility(View.GONE);
      }

      // Picker positions differ from server atype codes: position 0 maps to code 2, 1 to 1 and 2
      // to 3, matching the atype switch in okCallBack. Other non-negative types leave choosetype
      // unchanged.
      switch (type) {
        case 0:
          // 支付宝
          iv_pay_img.setImageResource(R.mipmap.icon_zfb);
          tv_pay_type.setText("支付宝");
          tv_take_num.setText(choose_value);
          choosetype = 2;
          break;
        case 1:
          // 微信
          iv_pay_img.setImageResource(R.mipmap.icon_wx);
          tv_pay_type.setText("微信");
          tv_take_num.setText(choose_value);
          choosetype = 1;
          break;
        case 2:
          // 银行账户
          iv_pay_img.setImageResource(R.mipmap.icon_yl);
          tv_pay_type.setText("银行储蓄卡");
          tv_take_num.setText(choose_value);
          choosetype = 3;
          break;
        default:
          break;
      }
      // Re-checks the button, because showing or hiding the blank prompt changes whether it may be
      // enabled.
      checkEditType();
    }
  }

  private void initData() {
    RequestManager.getInstance().requestGetTake(okCallBack, userToken, isRevenue);
  }

  private OkCallBack okCallBack = new OkCallBack() {
    // A failed request is only logged.
    @Override public void onFailure(Call call, Exception e, int requestCode) {
      Log.e(tag, "onFailure=" + e.getMessage());
    }

    @Override public void onResponse(int requestCode, String response) {
      Log.e(tag, "onResponse=" + response);
      MyUtils.dismissProgress();
      RevenueTakeBean bean = new Gson().fromJson(response, new TypeToken<RevenueTakeBean>() {
      }.getType());
      if (bean.getRet() == Constants.SUCCESS) {
        data = bean.getData();
        tv_rule_value.setText(
            data.getRemark() == null ? getString(R.string.take_rule) : data.getRemark());
        // The balance is an integer amount that MyUtils.minuteToYuan converts for display.
        int money = data.getBalance();
        tv_has_money.setText("可用余额 " + MyUtils.minuteToYuan(money) + "元");

        has_withdraw = data.getHas_withdraw();

        // The first returned account is preselected. Its atype is used directly as choosetype, so
        // an atype other than 1, 2 or 3 shows the row but leaves the previous choosetype.
        List<RevenueTakeBean.DataBean.AccountsBean> accounts = data.getAccounts();
        if (accounts != null && accounts.size() > 0) {
          tv_default_choose_blank.setVisibility(View.GONE);
          rl_take_change.setVisibility(View.VISIBLE);
          RevenueTakeBean.DataBean.AccountsBean accountsBean = accounts.get(0);
          int atype = accountsBean.getAtype();
          String nick_name = accountsBean.getNickname() == null ? "" : accountsBean.getNickname();
          switch (atype) {
            case 1:
              // 微信
              iv_pay_img.setImageResource(R.mipmap.icon_wx);
              tv_pay_type.setText("微信");
              tv_take_num.setText(nick_name);
              choosetype = 1;
              break;
            case 2:
              // 支付宝
              iv_pay_img.setImageResource(R.mipmap.icon_zfb);
              tv_pay_type.setText("支付宝");
              tv_take_num.setText(nick_name);
              choosetype = 2;
              break;
            case 3:
              // 银行账户
              iv_pay_img.setImageResource(R.mipmap.icon_yl);
              tv_pay_type.setText("招商银行储蓄卡");
              tv_take_num.setText(nick_name);
              choosetype = 3;
              break;
          }
        } else {
          tv_default_choose_blank.setVisibility(View.VISIBLE);
          rl_take_change.setVisibility(View.GONE);
        }
      } else {
        MyUtils.checkRet(RevenueTakeActivity.this, bean.getRet());
        MyUtils.showErrorMsg(bean.getMsg());
      }
    }
  };

  private OkCallBack reloadCallBack = new OkCallBack() {
    @Override public void onFailure(Call call, Exception e, int requestCode) {
    }

    @Override public void onResponse(int requestCode, String response) {
      RevenueTakeBean bean = new Gson().fromJson(response, RevenueTakeBean.class);
      if (bean.getRet() == Constants.SUCCESS) {
        data = bean.getData();
      }
    }
  };

  /**
   * Submits the typed amount to the account matching choosetype. The accounts in data must be
   * loaded first, otherwise it dismisses the progress and shows a data error.
   */
  private void takeMoney() {
    Log.e(tag, "takeMoney");
    MyUtils.showProgress(this, "提现处理中");
    List<RevenueTakeBean.DataBean.AccountsBean> accounts = data.getAccounts();
    if (accounts != null && accounts.size() > 0 && choosetype != 0) {
      String takemoney = edit_take_money.getText().toString();
      // The button is enabled only for text checkEditType accepted, so this parse sees a decimal
      // number.
      Double aDouble = Double.parseDouble(takemoney);
      Log.e(tag, "takeMoney=" + aDouble);
      // Converts to hundredths with rounding rather than truncation: "12.34" gives 1234.0 and then
      // 1234, and rounding keeps values such as 0.29 * 100 = 28.999… at 29.
      int takeintMoney = (int) Math.round(aDouble * 100);
      Log.e(tag, "takeIntMoney=" + takeintMoney);

      int chooseId = -1;
      // The loop does not stop early, so the last account whose atype equals choosetype wins;
      // chooseId stays -1 when none match.
      for (int j = 0; j < accounts.size(); j++) {
        if (choosetype == accounts.get(j).getAtype()) {
          chooseId = accounts.get(j).getId();
        }
      }
      Log.e(tag, "chooseId=" + chooseId);

      RequestManager.getInstance()
          .requestTakeRevenue(takeMoneyCallBack, userToken, chooseId, takeintMoney, isRevenue);
    } else {
      MyUtils.dismissProgress();
      MyUtils.showToast("数据异常");
    }
  }

  private OkCallBack takeMoneyCallBack = new OkCallBack() {
    @Override public void onFailure(Call call, Exception e, int requestCode) {
      Log.e(tag, "takeMoneyCallBack_failure=" + e.getMessage());
    }

    @Override public void onResponse(int requestCode, String response) {
      MyUtils.dismissProgress();
      Log.e(tag, "takeMoneyCallBack_onResponse=" + response);
      TakeMoneyBean bean = new Gson().fromJson(response, new TypeToken<TakeMoneyBean>() {
      }.getType());
      if (bean.getRet() != Constants.SUCCESS) {
        MyUtils.checkRet(RevenueTakeActivity.this, bean.getRet());
      } else {
        // Clearing the input fires checkEditType, which disables the button. initData then reloads
        // the balance and accounts after the withdrawal. The server message is shown for both
        // success and failure.
        edit_take_money.setText("");
        initData();
      }
      MyUtils.showErrorMsg(bean.getMsg());
    }
  };
}
