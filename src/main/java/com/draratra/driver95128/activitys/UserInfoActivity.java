/*
 * Shows and edits a driver's profile: it loads the saved user from local storage, fetches the
 * profile with that user's token, fills the views and, separately, fetches object-storage upload
 * settings. Tapping a row opens a text dialog or picker that overwrites one TextView and reveals
 * title_right; tapping title_right maps the non-empty texts back to server codes and sends one
 * update request. A chosen or captured head photo comes back through onActivityResult, is uploaded
 * to a Baidu BOS bucket on a worker thread, then shown and saved as headImg. Later steps depend on
 * userToken from initData and the upload settings from keyCallBack.
 */
package com.draratra.driver95128.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.ChangeHeadImageBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.UserInfoBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {

    /**
     * Rows whose tap opens an editor or another screen; rl_card_type is also hidden when the
     * profile has no car model.
     */
    private RelativeLayout rl_card_type,rl_user_head,care_receipt_type;
    /**
     * Value labels that the profile response fills and the editors overwrite; saveDate reads its
     * request values back from these same labels.
     */
    private TextView title_left, title_center, tv_user_name, tv_phone_number, tv_sex, tv_race,
    tv_marriage, title_right, tv_language, tv_care_info, tv_edication, tv_care_num,
    tv_receipt_type, tv_user_num, tv_driver_num,  tv_job_num, tv_travel_num,
    tv_hometown, tv_hometown_address, tv_live_address, tv_company, tv_full_time_driver,
    tv_contract_start, tv_contract_end, tv_urgent_people, tv_urgent_phone, tv_urgent_address,
    tv_register_address_id, tv_seniority_time, tv_see_all;
    /**
     * Clickable or hideable rows. initClick wires most of them to the shared onclick listener,
     * which dispatches by view id.
     */
    private RelativeLayout rl_name, rl_telephone, rl_care_num, rl_education, rl_jon_layout,
            rl_traver_layout, rl_hometown_government_name, rl_hometown_government_address, rl_company,
            rl_full_driver, rl_seniority_time, rl_contract_start, rl_contract_end, rl_contact_address,
            rl_emergency_contact, rl_emergency_phone, rl_emergency_address, rl_register_address_id,
            rl_sex, rl_race, rl_marriage, rl_language;
    /**
     * Extra section that stays as laid out until tv_see_all is tapped, which makes it visible and
     * hides the tap target.
     */
    private LinearLayout ll_all_layout;
    private ImageView iv_user_head,iv_user_num,iv_driver_num,iv_job_num,iv_travel_num;
    /**
     * Circular-crop Glide options for the head image, built in bindView and used both for the
     * fetched image and for a newly uploaded one.
     */
    private RequestOptions options;
    private RequestOptions cardOption;//身份证等类型照片的options
    /**
     * Result of the picture selector; only its first entry is used, since the selector runs in
     * single-choice mode or camera mode.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String userToken;
    /**
     * Shared backing list for every options picker. Each picker refills it before showing, and its
     * select listener reads it when the user confirms, so the index options1 always refers to the
     * list of the picker currently open.
     */
    private List<String> pickerList;
    /**
     * Kept as a field so the gallery handler, takePhoto and the permission result path can all
     * dismiss the same chooser dialog.
     */
    private Dialog photoDialog;
    /**
     * User id from the saved user; it becomes one path segment of the uploaded head image's object
     * key.
     */
    private int uid;
    private String path="";
    private String tag=UserInfoActivity.class.getSimpleName();
    private ScrollView scrollView;
    /**
     * Education options from the profile response. The picker shows their names, and saveDate maps
     * the chosen name back to its num code; it stays null until the profile has loaded.
     */
    private List<UserInfoBean.EducationListBean> educationList;
    /**
     * Storage client created on the first upload from key, access and endpoint, then reused for
     * later uploads.
     */
    private BosClient client;
    /**
     * Bucket, endpoint, credentials and URL prefixes all come from keyCallBack; putImg refuses to
     * upload until they are filled.
     */
    private String bucket;
    private String endpoint;
    private String access;
    private String key;
    private String url;
    private String imgurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent with light mode before setContentView, so the layout
        // draws under a status bar with dark icons.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        MyActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_userinfo);
        cardOption = new RequestOptions()
        .placeholder(R.drawable.icon_userinfo_error)
        .error(R.drawable.icon_userinfo_error);
        // Order matters: views must be bound before listeners are set, and initData must set
        // userToken before getBaiDuKEY reads it. With no saved user, userToken stays null, so
        // getBaiDuKEY also routes to the login screen.
        bindView();
        initClick();
        initData();
        getBaiDuKEY();
    }

    private void bindView() {
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        rl_user_head = findViewById(R.id.rl_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        title_center.setText("个人信息");
        iv_user_head = findViewById(R.id.iv_user_head);
        options=new RequestOptions()
                .placeholder(R.color.transparent)
                .transform(new GlideCircleTransform(this));

        rl_name = findViewById(R.id.rl_name);
        rl_telephone = findViewById(R.id.rl_telephone);
        rl_card_type = findViewById(R.id.rl_card_type);
        rl_care_num = findViewById(R.id.rl_care_num);
        rl_contract_end = findViewById(R.id.rl_contract_end);
        care_receipt_type = findViewById(R.id.care_receipt_type);
        tv_see_all = findViewById(R.id.tv_see_all);
        ll_all_layout = findViewById(R.id.ll_all_layout);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        rl_register_address_id = findViewById(R.id.rl_register_address_id);
        tv_register_address_id = findViewById(R.id.tv_register_address_id);
        rl_sex = findViewById(R.id.rl_sex);
        tv_sex = findViewById(R.id.tv_sex);
        rl_race = findViewById(R.id.rl_race);
        tv_race = findViewById(R.id.tv_race);
        title_right = findViewById(R.id.title_right);
        rl_marriage = findViewById(R.id.rl_marriage);
        tv_marriage = findViewById(R.id.tv_marriage);
        rl_language = findViewById(R.id.rl_language);
        tv_language = findViewById(R.id.tv_language);
        tv_care_info = findViewById(R.id.tv_care_info);
        rl_education = findViewById(R.id.rl_education);
        tv_edication = findViewById(R.id.tv_edication);
        tv_care_num = findViewById(R.id.tv_care_num);
        tv_receipt_type = findViewById(R.id.tv_receipt_type);
        rl_jon_layout = findViewById(R.id.rl_jon_layout);
        rl_traver_layout = findViewById(R.id.rl_traver_layout);
        tv_user_num = findViewById(R.id.tv_user_num);
        iv_user_num = findViewById(R.id.iv_user_num);
        tv_driver_num = findViewById(R.id.tv_driver_num);
        iv_driver_num = findViewById(R.id.iv_driver_num);
        iv_job_num = findViewById(R.id.iv_job_num);
        tv_job_num = findViewById(R.id.tv_job_num);
        iv_travel_num = findViewById(R.id.iv_travel_num);
        tv_travel_num = findViewById(R.id.tv_travel_num);
        tv_hometown = findViewById(R.id.tv_hometown);
        tv_hometown_address = findViewById(R.id.tv_hometown_address);
        tv_live_address = findViewById(R.id.tv_live_address);
        rl_company = findViewById(R.id.rl_company);
        tv_company = findViewById(R.id.tv_company);
        tv_full_time_driver = findViewById(R.id.tv_full_time_driver);
        tv_contract_start = findViewById(R.id.tv_contract_start);
        tv_contract_end = findViewById(R.id.tv_contract_end);
        tv_urgent_people = findViewById(R.id.tv_urgent_people);
        tv_urgent_phone = findViewById(R.id.tv_urgent_phone);
        tv_urgent_address = findViewById(R.id.tv_urgent_address);
        rl_full_driver = findViewById(R.id.rl_full_driver);
        rl_seniority_time = findViewById(R.id.rl_seniority_time);
        rl_contract_start = findViewById(R.id.rl_contract_start);
        rl_hometown_government_name = findViewById(R.id.rl_hometown_government_name);
        rl_hometown_government_address = findViewById(R.id.rl_hometown_government_address);
        rl_contact_address = findViewById(R.id.rl_contact_address);
        rl_emergency_contact = findViewById(R.id.rl_emergency_contact);
        rl_emergency_phone = findViewById(R.id.rl_emergency_phone);
        rl_emergency_address = findViewById(R.id.rl_emergency_address);
        scrollView = findViewById(R.id.scrollView);
    }

    /**
     * One listener serves every clickable row and dispatches on view id. Ids that are wired in
     * initClick but have no case here fall to default and do nothing.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Closing goes through MyActivityManager, the same manager this activity
                // registered with in onCreate.
                case R.id.title_left:MyActivityManager.getInstance().removeActivity(UserInfoActivity.this);break;
                case R.id.rl_user_head:showChooseDialog();break;
                // Reveals the extra section and removes the tap target, so this runs at most once
                // per screen instance.
                case R.id.tv_see_all:ll_all_layout.setVisibility(View.VISIBLE);tv_see_all.setVisibility(View.GONE);break;
                case R.id.rl_register_address_id:showEditDialog("注册地行政区代码","请输入您的注册地行政区代码",InputType.TYPE_CLASS_NUMBER,tv_register_address_id);break;
                case R.id.rl_sex:chooseSex();break;
                case R.id.rl_race:showEditDialog("民族","请输入您的民族",InputType.TYPE_CLASS_TEXT,tv_race);break;
                case R.id.rl_marriage:chooseMarriage();break;
                case R.id.rl_language:showEditDialog("外语能力","请输入您的外语能力",InputType.TYPE_CLASS_TEXT,tv_language);break;
                case R.id.rl_education:showChooseEducation();break;
                case R.id.rl_full_driver:chooseFullTime();break;
                case R.id.rl_contract_start:chooseTime(tv_contract_start);break;
                case R.id.rl_contract_end:chooseTime(tv_contract_end) ;break;
                // title_right acts as the save button; each editor makes it visible once a value
                // changes.
                case R.id.title_right:saveDate();
                    break;
                case R.id.rl_hometown_government_name:showEditDialog("户口登记机关名称","请输入户口登记机关名称",InputType.TYPE_CLASS_TEXT,tv_hometown);break;
                case R.id.rl_hometown_government_address:showEditDialog("户口住址或长住地址","请输入户口住址或长住地址",InputType.TYPE_CLASS_TEXT,tv_hometown_address);break;
                case R.id.rl_contact_address:showEditDialog("通信地址","请输入通信地址",InputType.TYPE_CLASS_TEXT,tv_live_address);break;
                case R.id.rl_emergency_contact:showEditDialog("紧急联系人","请输入紧急联系人",InputType.TYPE_CLASS_TEXT,tv_urgent_people);break;
                case R.id.rl_emergency_phone:showEditDialog("紧急联系人电话","请输入紧急联系人电话",InputType.TYPE_CLASS_NUMBER,tv_urgent_phone);break;
                case R.id.rl_emergency_address:showEditDialog("紧急联系人地址","请输入紧急联系人地址",InputType.TYPE_CLASS_TEXT,tv_urgent_address);break;
                case R.id.care_receipt_type:
                    Intent intent=new Intent(UserInfoActivity.this, DriverServiceTypeActivity.class);
                    startActivity(intent);
                    break;
                default:break;
            }
        }
    };

    private void initClick() {
        title_left.setOnClickListener(onclick);
        rl_user_head.setOnClickListener(onclick);
        tv_see_all.setOnClickListener(onclick);
        rl_telephone.setOnClickListener(onclick);
        rl_register_address_id.setOnClickListener(onclick);
        rl_sex.setOnClickListener(onclick);
        rl_race.setOnClickListener(onclick);
        rl_marriage.setOnClickListener(onclick);
        rl_language.setOnClickListener(onclick);
        rl_education.setOnClickListener(onclick);
        rl_full_driver.setOnClickListener(onclick);
        rl_seniority_time.setOnClickListener(onclick);
        rl_contract_start.setOnClickListener(onclick);
        rl_contract_end.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        rl_hometown_government_name.setOnClickListener(onclick);
        rl_hometown_government_address.setOnClickListener(onclick);
        rl_contact_address.setOnClickListener(onclick);
        rl_emergency_contact.setOnClickListener(onclick);
        rl_emergency_phone.setOnClickListener(onclick);
        rl_emergency_address.setOnClickListener(onclick);
        care_receipt_type.setOnClickListener(onclick);
    }

    /**
     * Builds the picker from education names only when the profile delivered a non-empty list.
     * Otherwise, for example when the request has not returned yet, it shows an error toast
     * instead of an empty picker.
     */
    private void showChooseEducation(){
        if (educationList!=null && educationList.size()>0){
            pickerList = new ArrayList<>();
            for (int i=0;i<educationList.size();i++){
                pickerList.add(educationList.get(i).getName());
            }
            OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes pickerList, which mirrors educationList in order, so the
                    // saved name can later be mapped back to its num.
                    tv_edication.setText(pickerList.get(options1));
                    title_right.setVisibility(View.VISIBLE);
                }
            }).setTitleText("学历").setOutSideCancelable(false).build();
            pickerView.setPicker(pickerList);
            pickerView.show();
        }else {
            MyUtils.showToast("学历数据异常");
        }

    }

    /**
     * Handles only the selector's CHOOSE_REQUEST. It picks which file path of the first selected
     * item to upload, and hands it to putImg only when the path is non-empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("tyl","onActivityResult");
        // 图片选择结果回调
        if (requestCode==PictureConfig.CHOOSE_REQUEST) {
            selectList = PictureSelector.obtainMultipleResult(data);
            if (!selectList.isEmpty()) {
                LocalMedia media = selectList.get(0);
                // Preference order: a compressed file always wins because it is the final output;
                // the crop path is used only when the image was cropped but not compressed;
                // otherwise the original path is used.
                if(media.isCut() && !media.isCompressed()){
                    // 裁剪过
                    Log.e(tag,"裁剪过");
                    path= media.getCutPath();
                }else if (media.isCompressed() || (media.isCut() && media.isCompressed())){
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    Log.e(tag,"压缩过");
                    path = media.getCompressPath();
                }else {
                    Log.e(tag,"原图");
                    path = media.getPath();
                }
                if (path!=null && !TextUtils.isEmpty(path)) {
                    putImg(path);
                }
            }
        }

        // The superclass call comes after the custom handling, so requests other than
        // CHOOSE_REQUEST still reach the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Generic single-field editor: it sets the title and input type, and on confirm writes
     * non-empty input into the given TextView. The dialog cannot be cancelled by back or outside
     * taps; only the cancel and confirm buttons close it.
     */
    private void showEditDialog(String titleStr, String introduceStr, int inputtype, final TextView textView){
        final Dialog editDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_edit, null);
        Window window = editDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        editDialog.setContentView(inflate);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setCancelable(false);
        editDialog.show();
        // The window is widened to full screen width after show(); the height wraps the inflated
        // layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView title = editDialog.findViewById(R.id.tv_title);
        final EditText edit_value=editDialog.findViewById(R.id.edit_value);
        title.setText(titleStr);
        edit_value.setInputType(inputtype);
        TextView cancelView = editDialog.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDialog != null){
                    editDialog.dismiss();
                }
            }
        });

        // The keyboard is requested for the new field; see showSoftInputFromWindow for the delay.
        showSoftInputFromWindow(edit_value);


        TextView confirmView = editDialog.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input leaves the old value in place and does not reveal the save button,
                // so confirming with nothing typed never changes any data.
                if (!isEmpty(edit_value.getText().toString())){
                    textView.setText(edit_value.getText().toString());
                    title_right.setVisibility(View.VISIBLE);
                }
                if (editDialog != null){
                    editDialog.dismiss();
                }
            }
        });
    }

    /**
     * Waits 100 ms before focusing and asking for the keyboard, which gives the freshly shown
     * dialog time to attach its window and take focus. focusableInTouchMode is enabled between the
     * two requestFocus calls so the second call can take focus even in touch mode.
     */
    private void showSoftInputFromWindow(final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * Reads the serialized UserBean from local storage. If one exists, it keeps its token and uid
     * and starts the profile request behind a progress dialog; otherwise it opens the login screen
     * and removes this activity.
     */
    private void initData() {
        Object obj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (obj!=null){
            UserBean user= (UserBean) obj;
            userToken = user.getToken();
            uid=user.getUid();
            MyUtils.showProgress(this,null);
            RequestManager.getInstance().requestGetUserInfo(okCallBack,userToken);
        }else {
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * Profile callback. On a success ret it fills every field and stores educationList for later
     * editing and saving; on any other ret it passes the code to MyUtils.checkRet and shows the
     * server message.
     */
    private OkCallBack okCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag,"onResponse="+response);
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            UserInfoBean userInfoBean = gson.fromJson(response,
                    new TypeToken<UserInfoBean>() {
            }.getType());
            // Only on success does the scroll view become visible further down, so a failed load
            // leaves the form content hidden.
            if (userInfoBean.getRet()==Constants.SUCCESS){
                UserInfoBean.DataBean data = userInfoBean.getData();
                Glide.with(UserInfoActivity.this)    .load(data.getHeadImg())
                .apply(options)
                .into(iv_user_head);
                tv_user_name.setText(data.getRealName()==null ? "" : data.getRealName());
                tv_phone_number.setText(data.getPhone()==null ? "" : data.getPhone());

                // Optional sections: an empty car model, vehicle number or company name hides the
                // whole row instead of showing a blank value.
                if (isEmpty(data.getCarModel())){
                    rl_card_type.setVisibility(View.GONE);
                }else {
                    tv_care_info.setText(data.getCarModel());
                }
                if (isEmpty(data.getVehicleNo())){
                    rl_care_num.setVisibility(View.GONE);
                }else {
                    tv_care_num.setText(data.getVehicleNo());
                }
                tv_receipt_type.setText(data.getTakeType()==null ? "" : data.getTakeType());
                if (isEmpty(data.getComName())){
                    rl_company.setVisibility(View.GONE);
                }else {
                    tv_company.setText(data.getComName());
                }
                String idcard = data.getIdcard();
                if (!isEmpty(idcard)){
                    tv_user_num.setText(idcard);
                }
                String idcardImg = data.getIdcardImg();
                if (idcardImg != null && !TextUtils.isEmpty(idcardImg)){
                    Glide.with(UserInfoActivity.this)
                    .load(idcardImg)
                    .apply(cardOption)
                    .into(iv_user_num);
                }
                String drivingLicence = data.getDrivingLicence();
                if (!isEmpty(drivingLicence)){
                    tv_driver_num.setText(drivingLicence);
                }

                String drivimgImg = data.getDrivimgImg();
                if (!isEmpty(drivimgImg)){
                    Glide.with(UserInfoActivity.this)
                    .load(drivimgImg)
                    .apply(cardOption)
                    .into(iv_driver_num);
                }

                // The certificate row is shown only when its image exists; the number is filled
                // only inside that case, so a number without an image is never displayed.
                String certificateNo = data.getCertificateNo();
                String certificateImg = data.getCertificateImg();
                if (isEmpty(certificateImg)){
                    rl_jon_layout.setVisibility(View.GONE);
                }else {
                    if (!isEmpty(certificateNo)){
                        tv_job_num.setText(certificateNo);
                    }
                    if (!isEmpty(certificateImg)){
                        Glide.with(UserInfoActivity.this)
                        .load(certificateImg)
                        .apply(cardOption)
                        .into(iv_job_num);
                    }
                }


                // The photo row follows the same rule as the certificate row: an empty photoImg
                // hides the row, and its number is shown only alongside an image.
                String photo = data.getPhoto();
                String photoImg = data.getPhotoImg();
                if (isEmpty(photoImg)){
                    rl_traver_layout.setVisibility(View.GONE);
                }else {
                    if (!isEmpty(photo)){
                        tv_travel_num.setText(photo);
                    }
                    if (!isEmpty(photoImg)){
                        Glide.with(UserInfoActivity.this)
                        .load(photoImg)
                        .apply(cardOption)
                        .into(iv_travel_num);
                    }
                }


                tv_register_address_id.setText(data.getCity()==null ? "" : data.getCity());
                // Gender code 1 shows 男; any other value, including 0, shows 女.
                tv_sex.setText(data.getGender()==1 ? "男" : "女");
                tv_race.setText(data.getNation()==null ? "" : data.getNation());
                // Marital codes 1, 2 and 3 map to 已婚, 未婚 and 离异; any other code also displays 未婚.
                switch (data.getMaritalStatus()) {
                case 1:
                    tv_marriage.setText("已婚");
                    break;
                case 2:
                    tv_marriage.setText("未婚");
                    break;
                case 3:
                    tv_marriage.setText("离异");
                    break;
                default:
                    tv_marriage.setText("未婚");
                    break;
            }
            tv_language.setText(data.getLanguageLevel()==null ? "" : data.getLanguageLevel());
                tv_hometown.setText(data.getCensus()==null? "" : data.getCensus());
                tv_hometown_address.setText(data.getAddress() ==null? "" : data.getAddress());
                tv_live_address.setText(data.getContactAddress() ==null? "" : data.getContactAddress());
                // isFull 0 shows 否 and any non-zero value shows 是.
                tv_full_time_driver.setText(data.getIsFull()==0 ? "否" : "是");
                // Contract times arrive in seconds, and 0 means none is set and leaves the label
                // as it is. Multiplying by 1000L in long arithmetic gives milliseconds for Date;
                // for example 1500000000 seconds becomes 1500000000000 ms.
                if (data.getContractOn()!=0){
                    tv_contract_start.setText(getDate(data.getContractOn()*1000L));
                }
                if (data.getContractOff()!=0){
                    tv_contract_end.setText(getDate(data.getContractOff()*1000L));
                }
                tv_urgent_people.setText(data.getEmergencyContact()==null ? "" : data.getEmergencyContact());
                tv_urgent_phone.setText(data.getEmergencyContactPhone()==null ? "" : data.getEmergencyContactPhone());
                tv_urgent_address.setText(data.getEmergencyContactAddress()==null ? "" : data.getEmergencyContactAddress());
                scrollView.setVisibility(View.VISIBLE);
                educationList = data.getEducationList();
                String education = data.getEducation();
                // The stored education value is a num code. It is matched against each entry's num
                // to display that entry's name; with no match the label keeps its layout text.
                if (educationList!=null && educationList.size()>0){
                    if (education!=null && !TextUtils.isEmpty(education)){
                        for (int i=0;i<educationList.size();i++){
                            if (education.equals(educationList.get(i).getNum())){
                                String name = educationList.get(i).getName();
                                tv_edication.setText(name==null ? "" : name);
                            }
                        }
                    }
                }

            }else {
                MyUtils.checkRet(UserInfoActivity.this,userInfoBean.getRet());
                MyUtils.showErrorMsg(userInfoBean.getMsg());
            }

        }
    };

    /**
     * Treats null and the empty string alike, so callers can test optional server fields in one
     * call.
     */
    private Boolean isEmpty(String str){
        return str == null || TextUtils.isEmpty(str);
    }

    /**
     * Formats epoch milliseconds in the default locale and time zone; the pattern begins with a
     * space, so the result carries that leading space.
     */
    private String getDate(long l){
        Date date=new Date(l);
        SimpleDateFormat formatter=new SimpleDateFormat(" yyyy-MM-dd", Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Shows a two-option picker; index 0 is 男 and index 1 is 女, and saveDate maps these back to 1
     * and 2.
     */
    private void chooseSex(){
        pickerList = new ArrayList<>();
        pickerList.add("男");
        pickerList.add("女");
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_sex.setText(pickerList.get(options1));
                title_right.setVisibility(View.VISIBLE);
            }
        }).setTitleText("性别").setOutSideCancelable(false).build();
        pickerView.setPicker(pickerList);
        pickerView.show();
    }

    /**
     * The option order here differs from the server codes, but the label text, not the index, is
     * what saveDate converts, so the order does not affect the saved value.
     */
    private void chooseMarriage() {
        pickerList = new ArrayList<>();
        pickerList.add("未婚");
        pickerList.add("已婚");
        pickerList.add("离异");
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_marriage.setText(pickerList.get(options1));
                title_right.setVisibility(View.VISIBLE);
            }
        }).setTitleText("婚姻状况").setOutSideCancelable(false).build();
        pickerView.setPicker(pickerList);
        pickerView.show();
    }

    /**
     * Index 0 is 是 and index 1 is 否; saveDate turns 是 into 1 and anything else into 0.
     */
    private void chooseFullTime() {
        pickerList = new ArrayList<>();
        pickerList.add("是");
        pickerList.add("否");
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_full_time_driver.setText(pickerList.get(options1));
                title_right.setVisibility(View.VISIBLE);
            }
        }).setTitleText("是否专职驾驶员").setOutSideCancelable(false).build();
        pickerView.setPicker(pickerList);
        pickerView.show();
    }

    /**
     * Date picker that writes the chosen day as year-month-day into the given label, zero-padding
     * month and day. Calendar.MONTH is zero-based, hence the +1.
     */
    private void chooseTime(final TextView textView){
        TimePickerView pickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                String sYear=year+"";
                String sMonth=month+"";
                String sDay=day+"";
                String time=sYear+"-";
                // Padding example: month 3 and day 5 produce "-03-05", while month 11 and day 20
                // produce "-11-20", so dateToMillis can parse the result with yyyy-MM-dd.
                if (month<10){
                    time+=("0"+sMonth+"-");
                }else {
                    time+=(sMonth+"-");
                }
                if (day<10){
                    time+=("0"+sDay);
                }else {
                    time+=sDay;
                }
                textView.setText(time);
                title_right.setVisibility(View.VISIBLE);

            }
        }).build();
        pickerView.show();
    }

    /**
     * Builds the update body from the labels' current text. A field with empty text is left out of
     * the map entirely; text labels are converted back to the server's numeric codes. Then it
     * sends one update request with the token from initData.
     */
    private void saveDate() {
        MyUtils.showProgress(this,"资料上传中");
        Map<String, Object> map=new HashMap<>();
        CharSequence sex = tv_sex.getText();
        if (sex!=null && !TextUtils.isEmpty(sex)) {
            // 男 sends 1; any other non-empty text sends 2.
            map.put("gender", tv_sex.getText().toString().equals("男") ? 1 : 2);
        }
        //民族
        CharSequence race = tv_race.getText();
        if (race!=null && !TextUtils.isEmpty(race)) {
            map.put("nation", race.toString());
        }
        CharSequence marriage = tv_marriage.getText();
        if (marriage!=null && !TextUtils.isEmpty(marriage)) {
            //婚姻状况
            if (marriage.toString().equals("已婚")) {
                map.put("maritalStatus", 1);
            } else if (marriage.toString().equals("未婚")) {
                map.put("maritalStatus", 2);
            } else if (marriage.toString().equals("离异")) {
                map.put("maritalStatus", 3);
            } else {
                map.put("maritalStatus", 1);
            }
        }
        //外语水平
        CharSequence language = tv_language.getText();
        if (language!=null && !TextUtils.isEmpty(language)) {
            map.put("languageLevel", language.toString());
        }
        CharSequence education = tv_edication.getText();
        // Maps the displayed education name back to its num by scanning educationList; the last
        // matching entry wins. If nothing matches, eduNum stays empty and education is not sent.
        if (education!=null && !TextUtils.isEmpty(education) && educationList!=null) {
            String eduName = education.toString();
            String eduNum="";
            for (int i=0;i<educationList.size();i++){
                if (eduName.equals(educationList.get(i).getName())){
                    eduNum=educationList.get(i).getNum();
                }
            }
            if (eduNum!=null && !TextUtils.isEmpty(eduNum)){
                map.put("education", eduNum);
            }

        }
        CharSequence fullTime = tv_full_time_driver.getText();
        if (fullTime!=null && !TextUtils.isEmpty(fullTime)) {
            map.put("isFull", tv_full_time_driver.getText().toString().equals("是") ? 1 : 0);
        }
        // Contract dates go back as whole seconds in string form: dateToMillis(text)/1000. Text
        // that fails to parse yields 0 milliseconds, so "0" is sent.
        String startTime = tv_contract_start.getText().toString();
        if (startTime!=null && !TextUtils.isEmpty(startTime)) {
            map.put("contractOn", dateToMillis(startTime)/1000+"");
        }
        String endTime = tv_contract_end.getText().toString();
        if (endTime!=null && !TextUtils.isEmpty(endTime)) {
            map.put("contractOff", dateToMillis(endTime)/1000+"");
        }
        //注册地行政区代码
        CharSequence place = tv_register_address_id.getText();
        if (place!=null && !TextUtils.isEmpty(place)) {
            map.put("city", place.toString());
        }
        //户口登记机关名称
        CharSequence censusName = tv_hometown.getText();
        if (censusName!=null && !TextUtils.isEmpty(censusName)) {
            map.put("census", censusName.toString());
        }
        //户口住址或长住地址
        CharSequence censusAddress = tv_hometown_address.getText();
        if (censusAddress!=null && !TextUtils.isEmpty(censusAddress)) {
            map.put("address", censusAddress.toString());
        }
        //通信地址
        CharSequence contactAddress = tv_live_address.getText();
        if (contactAddress!=null && !TextUtils.isEmpty(contactAddress)) {
            map.put("contactAddress", contactAddress.toString());
        }
        CharSequence emergencyContact = tv_urgent_people.getText();
        if (emergencyContact!=null && !TextUtils.isEmpty(emergencyContact)) {
            map.put("emergencyContact", emergencyContact.toString());
        }
        CharSequence emergencyPhone = tv_urgent_phone.getText();
        if (emergencyPhone!=null && !TextUtils.isEmpty(emergencyPhone)) {
            map.put("emergencyContactPhone", emergencyPhone.toString());
        }
        CharSequence emergencyAddress = tv_urgent_address.getText();
        if (emergencyAddress!=null && !TextUtils.isEmpty(emergencyAddress)) {
            map.put("emergencyContactAddress", emergencyAddress.toString());
        }
        RequestManager.getInstance().requestUpDateDriverInfo(upDateCallBack,userToken,map);
    }

    /**
     * Update callback: it dismisses the progress dialog and shows the server's msg whatever the
     * ret value is. A body that is not JSON, or lacks msg, is only logged.
     */
    private OkCallBack upDateCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"upDateCallBack_onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag,"upDateCallBack_onResponse="+response);
            try {
                JSONObject object=new JSONObject(response);
                MyUtils.showErrorMsg(object.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses yyyy-MM-dd with Locale.CHINA into epoch milliseconds in the default time zone; on
     * ParseException it returns 0 instead of throwing.
     */
    public long dateToMillis(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long times = 0;
        try {

            Date date = sdr.parse(time);
            times = date.getTime();
            return times;
        } catch (ParseException e) {
            e.printStackTrace();
            return times;
        }
    }

    /**
     * Requests upload settings only when initData has set userToken; otherwise it sends the user
     * to the login screen and removes this activity.
     */
    private void getBaiDuKEY(){
        if (userToken!=null){
            RequestManager.getInstance().getBaiduKey(keyCallBack,userToken);
        }else {
            Intent intent1=new Intent(UserInfoActivity.this,LoginActivity.class);
            startActivity(intent1);
            MyActivityManager.getInstance().removeActivity(UserInfoActivity.this);
        }
    }

    /**
     * On a success ret it stores all six upload settings from data. Any missing key throws
     * JSONException, which is caught and logged, possibly leaving only some fields set; putImg
     * checks them before uploading.
     */
    private OkCallBack keyCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"keyCallBack_onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            try {
                JSONObject object=new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret==Constants.SUCCESS){
                    JSONObject jsonObject = object.getJSONObject("data");
                    access = jsonObject.getString("access");
                    bucket = jsonObject.getString("bucket");
                    imgurl = jsonObject.getString("imgurl");
                    key = jsonObject.getString("key");
                    url = jsonObject.getString("url");
                    endpoint = jsonObject.getString("endpoint");

                }else {
                    MyUtils.checkRet(UserInfoActivity.this,ret);
                    MyUtils.showErrorMsg(object.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requires imgurl, bucket, key and url to be non-empty and access to be non-null. If any check
     * fails, it shows a toast and requests the settings again, so a later pick can succeed; the
     * current image is not retried.
     */
    public void putImg(final String path){

        if (imgurl!=null && !TextUtils.isEmpty(imgurl) && bucket!=null && !TextUtils.isEmpty(bucket)
                && access!=null && key!=null && !TextUtils.isEmpty(key)
                && url!=null && !TextUtils.isEmpty(url)){

            final File file = new File(path);
            if (!file.exists()){
                MyUtils.showToast("未找到图片文件");
                return;
            }
            MyUtils.showProgress(this,"资料提交中");
            String fileName = file.getName();
            Log.e(tag,"fileName="+fileName);
            // The formatted date is only logged and takes no part in the object key.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = dataFormat.format(new Date());
            Log.e(tag,"dateStr="+dateStr);
            final String fileExtension;
            // The extension is the text after the last dot: "head.jpeg" gives "jpeg", while a name
            // without a dot gives "", leaving the key ending in a bare ".".
            if (TextUtils.isEmpty(fileName) || !fileName.contains(".")){
                fileExtension="";
            }else {
                fileExtension=fileName.substring(fileName.lastIndexOf(".")+1);
            }
            Log.e(tag,"fileExtension="+fileExtension);


            // The client is built once with key as the access key id and access as the secret,
            // then reused; changed settings from a later getBaiDuKEY call do not rebuild an
            // existing client.
            if (client==null){
                Log.e(tag,"client==null");
                BosClientConfiguration config = new BosClientConfiguration();
                config.setCredentials(new DefaultBceCredentials(key, access));
                config.setEndpoint(endpoint);
                client = new BosClient(config);
            }
           // Network calls to the storage service run on a plain background thread; loadImg moves
           // back to the UI thread for the view work.
           new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e(tag,"bucket="+bucket);
                        Log.e(tag,"client"+client.doesBucketExist(bucket));
                        // Creates the bucket if it is missing, then uploads the file under a fresh
                        // random name.
                        if (!client.doesBucketExist(bucket)) {
                            client.createBucket(bucket);
                        }
                        File file = new File(path);
                        Calendar calendar = Calendar.getInstance();
                        int month = calendar.get(Calendar.MONTH)+1;
                        // Key layout: imgurl/driverHeadImg/month/uid/uuid.ext, with an unpadded
                        // month. For example, month 7, uid 42 and extension jpg give
                        // imgurl/driverHeadImg/7/42/<uuid>.jpg.
                        final String obJectKey = imgurl+"/driverHeadImg/"+month+"/"+uid+"/"+getMyUUID()+"."+fileExtension;
                        Log.e(tag, "obJectKey" +obJectKey);
                        PutObjectResponse putObjectResponseFromFile = client.putObject(bucket, obJectKey,
                                file);
                        // The presigned URL and the ETag serve only as success checks; the URL
                        // that is shown and saved is built from the url prefix on the next lines.
                        URL presignedUrl = client.generatePresignedUrl(bucket,obJectKey,-1);
                        final String eTag = putObjectResponseFromFile.getETag();
                        if (TextUtils.isEmpty(eTag) || presignedUrl == null || TextUtils.isEmpty(presignedUrl.toString())) {
                            MyUtils.dismissProgress();
                            MyUtils.showToast("上传图片失败,请重试");
                            return;
                        }
                        // The public address is url + "/" + objectKey, which is what gets stored
                        // as headImg.
                        final String str_url= url +"/"+ obJectKey;
                        Log.e(tag,"str_url"+str_url);
                        loadImg(str_url);
                    } catch (BceServiceException bceServiceException) {
                        MyUtils.dismissProgress();
                        Log.e(tag, "getMessage=" + bceServiceException.getMessage());
                        Log.e(tag, "getErrorMessage=" + bceServiceException.getErrorMessage());
                    }catch (BceClientException e){
                        MyUtils.dismissProgress();
                        Log.e(tag,"1getMessage="+e.getMessage());
                        Log.e(tag,"1getLocalizedMessage="+e.getLocalizedMessage());
                    }
                }
            }).start();
        }else {
            MyUtils.showToast("数据异常,请稍后重试");
            getBaiDuKEY();
        }
    }

    /**
     * An empty URL ends the flow with a toast. Otherwise the new head image is shown, and the save
     * request is started on the UI thread, so the image appears before the server confirms the
     * change.
     */
    private void loadImg(final String headImgUrl){
        if (headImgUrl==null || TextUtils.isEmpty(headImgUrl)){
            MyUtils.dismissProgress();
            MyUtils.showToast("该图片不存在,或已损坏");
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(UserInfoActivity.this).load(headImgUrl).apply(options).into(iv_user_head);
                saveHeadImgDate(headImgUrl);
            }
        });
        Log.e(tag, "headImg=" +headImgUrl);
    }

    /**
     * A random UUID keeps each upload's object key distinct, so repeated uploads in the same month
     * by the same user do not overwrite each other.
     */
    private String getMyUUID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Sends only headImg, reusing the same update endpoint as saveDate; other profile fields are
     * not included in this request.
     */
    private void saveHeadImgDate(String headImgUrl) {
        Map<String, Object> map=new HashMap<>();
        map.put("headImg",headImgUrl);
        RequestManager.getInstance().requestUpDateDriverInfo(saveHeadCallBack,userToken,map);
    }

    /**
     * On a success ret it posts ChangeHeadImageBean on the default EventBus so other subscribers
     * can refresh the head image. It shows the server msg on success and failure alike.
     */
    private OkCallBack saveHeadCallBack=new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"upDateCallBack_onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag,"upDateCallBack_onResponse="+response);
            try {
                JSONObject object=new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret==Constants.SUCCESS){
                    EventBus.getDefault().post(new ChangeHeadImageBean());

                }else {
                    MyUtils.checkRet(UserInfoActivity.this,ret);

                }
                MyUtils.showErrorMsg(object.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //选择图片弹框
    private void showChooseDialog() {
        // Bottom-anchored chooser with zero decor padding and full width, so it spans the screen
        // edge to edge; tapping outside dismisses it.
        photoDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_choose_photo, null);
        Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0,0,0,0);
        photoDialog.setContentView(inflate);
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        photoDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoDialog != null){
                    photoDialog.dismiss();
                }
            }
        });

        photoDialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拍照
                takePhoto();

            }
        });
        photoDialog.findViewById(R.id.tv_photo_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择图片
                PictureSelector.create(UserInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .compress(true)
                        .enableCrop(true)
                        .isCamera(false)  //是否能拍照
                        .isGif(false) // 是否显示gif
                        .previewImage(true)//是否可预览图片
                        .previewVideo(false)//是否可预览视频
                        .circleDimmedLayer(true)
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .withAspectRatio(1 , 1 )// 裁剪比例
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                if (photoDialog != null){
                    photoDialog.dismiss();
                }


            }
        });
    }

    private void  takePhoto() {
        // Camera capture with the same compress and 1:1 circular crop settings as the gallery
        // path. Its result also arrives as CHOOSE_REQUEST, so onActivityResult handles both
        // sources the same way.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .enableCrop(true)
                .previewImage(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .withAspectRatio(1 , 1 )
                .forResult(PictureConfig.CHOOSE_REQUEST);
        if (photoDialog != null){
            photoDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 36 is handled. takePhoto runs when no result was denied; an empty
        // grantResults array also counts as granted here.
        if (requestCode==36){
            Boolean allGranted=true;
            for (int i=0;i<grantResults.length;i++){
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    allGranted=false;
                }
            }
            if (allGranted){
                takePhoto();
            }else {
                MyUtils.showErrorMsg("请开启相机权限");
            }
        }
    }
}
