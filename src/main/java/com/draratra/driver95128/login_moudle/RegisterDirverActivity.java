/*
 * Shows a driver registration form whose text rows, photo tiles, company row and car rows are
 * built from a server-supplied form description, then submits the entered values as one map.
 * initView loads the stored user token and the intent extras, builds the two lists, requests
 * upload settings, and either renders a form passed in the intent or fetches one first.
 * initInfoView fills baseList, imgList and the optional rows from registerTypeInfoBean. Each photo
 * goes from showChooseDialog through onActivityResult and putImg, which uploads it to BOS storage
 * on a worker thread, to loadImg, which records its public URL in strImgUrl. checkValue re-checks
 * the whole form after every edit or pick and enables tv_push only when every visible input is
 * filled; pushDriverInfo then gathers the values and putInfoCallBack moves on to ExamineActivity.
 */
package com.draratra.driver95128.login_moudle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.CreateBucketResponse;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.adapters.RegisterDriverEditAdapter;
import com.draratra.driver95128.adapters.RegisterDriverImgAdapter;
import com.draratra.driver95128.beans.DriverInfoBean;
import com.draratra.driver95128.beans.PushDriverInfoBean;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.beans.ServiceTypeChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册信息表,默认显示当前服务类型需要的信息，未获取到则先请求默认数据
 */
public class RegisterDirverActivity extends BaseActivity {
    /**
     * Log tag shared by every log call in this screen.
     */
    private String tag = "RegisterDirverActivity";
    /**
     * Built once in putImg from the upload settings loaded at that moment and reused for every
     * later upload; a later keyCallBack response updates the fields but does not rebuild this
     * client.
     */
    private BosClient client;
    /**
     * bos账户管理
     */
    private String endpoint, bucket, imgurl, key, access, url;
    /**
     * all title
     */
    private TextView title_center, title_left, title_right;
    /**
     * Both lists sit inside scrollView and have nested scrolling turned off in initRecy, so the
     * outer NestedScrollView scrolls the whole form.
     */
    private RecyclerView recy_edit, recy_img;
    /**
     * Holds the bottom sheet most recently opened by showChooseDialog; each tile tap creates a new
     * one and replaces this reference.
     */
    private Dialog photoDialog;
    /**
     * Made visible by initInfoView only when the form has a company section or a car section.
     */
    private RelativeLayout rl_company, rl_care_layout;
    /**
     * tv_company_value carries the chosen company id as its view tag. tv_care_color and
     * tv_care_seat keep font_default until a picker switches them to font_middle, and checkValue
     * reads that typeface as the "picked" marker.
     */
    private TextView tv_company, tv_company_value, tv_care_title, tv_care_color, tv_care_seat, tv_care_line;
    private EditText edit_care_brand;
    /**
     * Made visible at the end of initInfoView, after the form has been rendered into it.
     */
    private NestedScrollView scrollView;
    /**
     * 展示数据
     */
    private List<RegisterTypeInfoBean.InformationBean.BaseBean> baseList = new ArrayList<>();
    /**
     * One entry per required photo; a tile's position also indexes strImgUrl and the image key
     * sent in pushDriverInfo.
     */
    private List<RegisterTypeInfoBean.InformationBean.ImageBean> imgList = new ArrayList<>();
    /**
     * The form description, taken from the "toExpand" intent extra or from okCallBack's response.
     */
    private RegisterTypeInfoBean registerTypeInfoBean;
    /**
     * Sized in initInfoView with one slot per image; loadImg fills a slot with the uploaded URL
     * and pushDriverInfo reads the slots in imgList order. It stays null when the form has no
     * images, and then no photo keys are sent.
     */
    private String[] strImgUrl;
    /**
     * tag:flag
     */
    private boolean againExamine;
    /**
     * values
     */
    private int menuId;//服务类型id
    /**
     * 0 means no order id. A nonzero value is sent with the submission and handed to
     * ExamineActivity, and the stored login state is then left unchanged.
     */
    private int takeId = 0;//接单id
    /**
     * adapter
     */
    private RegisterDriverEditAdapter editAdapter;
    /**
     * The adapter shares imgList with this activity, so appending to the list and notifying is
     * enough to show new tiles.
     */
    private RegisterDriverImgAdapter imgAdapter;
    /**
     * Submit button; its background and enabled state are set only by checkValueHandler.
     */
    private TextView tv_push;
    /**
     * info
     */
    private List<RegisterTypeInfoBean.CompanyListBean> companyList;
    /**
     * Picker options copied from the form in initInfoView; each picker method does nothing while
     * its list is null or empty.
     */
    private List<String> carSeats;
    private List<String> carColor;
    /**
     * Read from storage in initView; after a successful submission without takeId, its login state
     * is set to 2 and written back.
     */
    private UserBean userBean;
    /**
     * Sent with every request in this screen. getBaiDuKEY sends the user to login when it is null.
     */
    private String user_token;


    /**
     * initRecy must run before initInfoView, because initInfoView notifies the adapters that
     * initRecy creates. getBaiDuKEY is started before the form is rendered, so the upload settings
     * are usually loaded before the user picks a photo.
     */
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        View mView = getLayoutInflater().inflate(R.layout.activity_register_driver, null);
        setContentView(mView);
        new KeyboardUtil(this, mView);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left = (TextView) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        recy_edit = (RecyclerView) findViewById(R.id.recy_edit);
        recy_img = (RecyclerView) findViewById(R.id.recy_img);
        scrollView = (NestedScrollView)findViewById(R.id.scrollView);
        tv_push = (TextView) findViewById(R.id.tv_push);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_company_value = (TextView) findViewById(R.id.tv_company_value);
        /*车辆信息*/
        tv_care_title = (TextView) findViewById(R.id.tv_care_title);
        rl_care_layout = (RelativeLayout) findViewById(R.id.rl_care_layout);
        tv_care_color = (TextView) findViewById(R.id.tv_care_color);
        edit_care_brand = (EditText) findViewById(R.id.edit_care_brand);
        tv_care_seat = (TextView) findViewById(R.id.tv_care_seat);
        tv_care_line = (TextView) findViewById(R.id.tv_care_line);
        /*init*/
        Object info = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (info != null) {
            userBean = (UserBean) info;
            user_token = userBean.getToken();
            // A stored user without a token shows an error, opens login and closes this screen;
            // initView still runs on to the end after this.
            if (user_token == null) {
                MyUtils.showErrorMsg("数据异常,请重新登录");
                startActivity(new Intent(this, LoginActivity.class));
                MyActivityManager.getInstance().removeActivity(this);
            }
        } else {
            // With no stored user, login is opened but this screen stays; getBaiDuKEY then sees a
            // null token and closes it.
            startActivity(new Intent(this, LoginActivity.class));
        }
        /*得到intent*/
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is absent.
        menuId = intent.getIntExtra("menuId", 0);//服务类型
        takeId = intent.getIntExtra("takeId", 0);//接单id
        // Re-submission mode shows title_right, whose click opens DriverRecruitActivity.
        againExamine = intent.getBooleanExtra("againExamine", false);
        if (againExamine) {
            title_right.setVisibility(View.VISIBLE);
        }
        // A form passed in by the caller; null means it must be fetched by menuId.
        registerTypeInfoBean = (RegisterTypeInfoBean) intent.getSerializableExtra("toExpand");

        initRecy();
        getBaiDuKEY();


        // A form passed in is rendered at once. Otherwise initData shows progress and requests it,
        // and okCallBack renders it when the response arrives.
        if (registerTypeInfoBean != null) {
            initInfoView();
        } else {
            initData();
        }

    }

    /**
     * 初始化recycyRecyclerView
     */
    private void initRecy() {

        //线性布局，默认垂直显示
        recy_edit.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //创建适配器
        editAdapter = new RegisterDriverEditAdapter(this, baseList);
        recy_edit.setAdapter(editAdapter);

        // Photo tiles are laid out two per row.
        recy_img.setLayoutManager(new GridLayoutManager(this, 2));
        imgAdapter = new RegisterDriverImgAdapter(this, imgList);
        recy_img.setAdapter(imgAdapter);
        //禁止滑动
        recy_edit.setNestedScrollingEnabled(false);
        recy_img.setNestedScrollingEnabled(false);
        // A tile tap opens the photo chooser with request code SELECTOR_IMG + position, so loadImg
        // can recover the tile by subtracting SELECTOR_IMG again; for example, position 1 uses
        // SELECTOR_IMG + 1 and loadImg later works on child 1.
        imgAdapter.setOnItemClickListener(new RegisterDriverImgAdapter.OnItemClickListener() {
            @Override
            public void onImgClick(View imageView, int position) {
                Log.e(tag, "postion=" + position);
                hideKeyBoard();
                showChooseDialog(position + Constants.SELECTOR_IMG);
            }
        });
        // Every text change in a row re-runs checkValue, so the submit button tracks the form
        // live.
        editAdapter.setOnItemClickListener(new RegisterDriverEditAdapter.OnItemClickListener() {
            @Override
            public void editChangeLister() {
                checkValue();
            }

            @Override
            public void editFocusChangeLister(int softKeyBoardHeight,View view) {
                // On focus, scrolls the outer view to the focused view's own scroll offset minus
                // 240dp converted to pixels.
                scrollView.smoothScrollTo(0,view.getScrollY()-MyUtils.dip2px(RegisterDirverActivity.this,240));
            }
        });
    }

    /**
     * Fetches the form for menuId; okCallBack dismisses the progress when a response arrives.
     */
    private void initData() {
        Log.e(tag, "menuId=" + menuId);
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetRegisterDrivrForm(okCallBack, menuId, user_token);
    }

    /**
     * All buttons share one listener, which dispatches by view id.
     */
    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_push.setOnClickListener(onclick);
        rl_company.setOnClickListener(onclick);
        tv_care_color.setOnClickListener(onclick);
        tv_care_seat.setOnClickListener(onclick);
        /*车牌输入监听*/
        edit_care_brand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The typeface switches between empty and filled text. checkValue judges this
                // field by its text, not by its typeface.
                if (edit_care_brand.getText().length() > 0) {
                    edit_care_brand.setTypeface(MyApplication.getInstance().font_middle);

                } else {
                    edit_care_brand.setTypeface(MyApplication.getInstance().font_default);
                }
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化信息
     */
    private void initInfoView() {
        // Appends to baseList and imgList, which start empty, and the adapters share these same
        // list objects, so notifyDataSetChanged redraws them.
        if (registerTypeInfoBean != null) {
            RegisterTypeInfoBean.InformationBean informationBean = registerTypeInfoBean.getInformation();
            /*name*/
            title_center.setText(registerTypeInfoBean.getName() == null ? "" : registerTypeInfoBean.getName());
            /*set baseInfo*/
            if (informationBean.getBase() != null && informationBean.getBase().size() > 0) {
                baseList.addAll(informationBean.getBase());
                editAdapter.notifyDataSetChanged();
            }
            /*setImgList*/
            if (informationBean.getImage() != null && informationBean.getImage().size() > 0) {
                imgList.addAll(informationBean.getImage());
                // One slot per image; each slot stays null until that tile's upload finishes.
                strImgUrl = new String[informationBean.getImage().size()];
                imgAdapter.notifyDataSetChanged();
            }
            // The company row shows the section name and its default text; its tag stays null
            // until chooseCompany runs, and checkValue treats a null tag as not filled.
            if (informationBean.getCompany() != null) {
                rl_company.setVisibility(View.VISIBLE);
                tv_company.setText(informationBean.getCompany().getName());
                tv_company_value.setText(informationBean.getCompany().getDef());
            }
            // Each car info entry makes only its matching input visible; keys other than brand,
            // seats and vehicleColor are ignored.
            if (informationBean.getCar() != null) {
                rl_care_layout.setVisibility(View.VISIBLE);
                RegisterTypeInfoBean.InformationBean.CarBean carBean = informationBean.getCar();
                tv_care_title.setText(carBean.getName());
                // Seat and color start with the entry's name as placeholder text in font_default,
                // which is the typeface checkValue reads as "not picked yet".
                List<RegisterTypeInfoBean.InformationBean.CarBean.InfoBean> list = carBean.getInfo();
                for (int i = 0; i < list.size(); i++) {
                    switch (list.get(i).getKey()) {
                        case "brand":
                            tv_care_title.setVisibility(View.VISIBLE);
                            edit_care_brand.setVisibility(View.VISIBLE);
                            tv_care_line.setVisibility(View.VISIBLE);
                            edit_care_brand.setHint(list.get(i).getDef());
                            break;
                        case "seats":
                            tv_care_seat.setVisibility(View.VISIBLE);
                            tv_care_seat.setText(list.get(i).getName());
                            tv_care_seat.setTypeface(MyApplication.getInstance().font_default);
                            break;
                        case "vehicleColor":
                            tv_care_color.setVisibility(View.VISIBLE);
                            tv_care_color.setText(list.get(i).getName());
                            tv_care_color.setTypeface(MyApplication.getInstance().font_default);
                            break;
                    }

                }
            }
            /*公司*/
            companyList = registerTypeInfoBean.getCompanyList();
            carSeats = registerTypeInfoBean.getCarSeats();
            carColor = registerTypeInfoBean.getCarColor();
        }

        // Runs whether or not a form was present, so the scroll view is always shown once this
        // method runs.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the form request: the body is parsed with Gson into DriverInfoBean, and a SUCCESS
     * ret stores the data and renders it, while other codes go to MyUtils.checkRet. onFailure only
     * logs and does not dismiss the progress.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String str) {
            Log.e(tag, "result=" + str);
            MyUtils.dismissProgress();
            DriverInfoBean driverInfoBean = new Gson().fromJson(str, new TypeToken<DriverInfoBean>() {
            }.getType());
            if (driverInfoBean.getRet() == Constants.SUCCESS) {
                registerTypeInfoBean = driverInfoBean.getData();
                initInfoView();
            } else {
                MyUtils.checkRet(RegisterDirverActivity.this, driverInfoBean.getRet());
            }
        }
    };

    /**
     * 百度SDK上传图片
     */
    private String path = "";
    /**
     * Handles the upload settings request: on SUCCESS the six values in "data" are stored in
     * fields, which putImg checks before every upload. Other ret values go to checkRet and show
     * the server's msg; a JSON parse error is only printed.
     */
    private OkCallBack keyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "keyCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            // 响应中含有bos密钥,不写入日志
            Log.e(tag, "keyCallBack_result");
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    access = data.getString("access");
                    bucket = data.getString("bucket");
                    imgurl = data.getString("imgurl");
                    key = data.getString("key");
                    url = data.getString("url");
                    endpoint = data.getString("endpoint");
                } else {
                    MyUtils.checkRet(RegisterDirverActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * onClick
     */
    private MyClickListener onclick = new MyClickListener() {
        // Dispatches clicks by view id; ids not listed here do nothing.
        @Override
        protected void onclick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
                    break;
                // Reachable only in re-submission mode, where initView made title_right visible;
                // the token is handed on, and this screen is closed.
                case R.id.title_right:
                    Intent intent = new Intent(RegisterDirverActivity.this, DriverRecruitActivity.class);
                    intent.putExtra("user_token", user_token);
                    startActivity(intent);
                    MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
                    break;
                // The keyboard is hidden first in each picker case, so the bottom picker is not
                // covered by it.
                case R.id.rl_company:
                    hideKeyBoard();
                    chooseCompany();
                    break;
                case R.id.tv_care_seat:
                    hideKeyBoard();
                    chooseCareSeate();
                    break;
                case R.id.tv_care_color:
                    hideKeyBoard();
                    chooseCareColor();
                    break;
                case R.id.tv_push:
                    hideKeyBoard();
                    pushDriverInfo();
                    break;

            }
        }
    };

    /**
     * Called from initView and again from putImg when the upload settings are missing. Without a
     * token, it opens login and closes this screen.
     */
    private void getBaiDuKEY() {
        if (user_token != null) {
            RequestManager.getInstance().getBaiduKey(keyCallBack, user_token);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * 图片选择
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * A cancelled pick returns early and skips super. requestCode is the tile's SELECTOR_IMG +
     * position and is passed unchanged to putImg; only the first selected item is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            Log.e(tag, "图片选择结果回调 return");
            return;
        }
        Log.e(tag, "图片选择结果回调");
        // 图片或者视频选择回调
        selectList = PictureSelector.obtainMultipleResult(data);
        if (!selectList.isEmpty()) {
            Log.e(tag, "selectList!=null");
            LocalMedia media = selectList.get(0);
            // Path choice: cut but not compressed takes the cut path; compressed, with or without
            // cut, takes the compressed path; otherwise the original path. For example, cut and
            // compressed fails the first test and passes the second, so the compressed file is
            // uploaded.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            // The chosen path also stays in the field path, which loadImg later displays, so a
            // tile shows the local file most recently picked rather than downloading the uploaded
            // copy.
            if (path != null && !TextUtils.isEmpty(path)) {
                Log.e(tag, "putImg");
                putImg(path, requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the result of createBucket; it is written on the upload thread.
     */
    CreateBucketResponse response;

    /**
     * Aborts with a toast and a new settings request when imgurl, bucket, key or url is empty or
     * access is null; endpoint is not checked. After such an abort the user has to pick the photo
     * again.
     */
    private void putImg(final String tempPath, final int requestCode) {
        if (imgurl == null || TextUtils.isEmpty(imgurl) || bucket == null || TextUtils.isEmpty(bucket) || access == null || key == null || TextUtils.isEmpty(key) || url == null || TextUtils.isEmpty(url)) {
            MyUtils.showToast("数据异常,请稍后重试");
            getBaiDuKEY();
            return;
        }
        MyUtils.showProgress(this, "资料提交中");
        // 传入Bos Endpoint、AccessKey ID、AccessKey Secret创建BOSClient
        File fileImg = new File(tempPath);
        // A missing file dismisses the progress just shown and stops before any network work.
        if (!fileImg.exists()) {
            MyUtils.dismissProgress();
            MyUtils.showToast("未找到图片文件");
            return;
        }
        String fileName = fileImg.getName();
        Log.e(tag, "fileName=" + fileName);
        // Object keys are grouped by upload day in yyyyMMdd form.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        final String dateStr = format.format(new Date());
        Log.e(tag, "dateStr=" + dateStr);
        // The extension is the text after the last dot: "a.b.png" gives "png", and a name with no
        // dot gives "", so the object key then ends in a bare dot.
        final String fileExtension = !TextUtils.isEmpty(fileName) && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
        Log.e(tag, "fileExtension=" + fileExtension);
        // Later uploads reuse this client, so credentials that change after the first upload are
        // not applied to it.
        if (client == null) {
            BosClientConfiguration config = new BosClientConfiguration();
            config.setCredentials(new DefaultBceCredentials(key, access));

            config.setEndpoint(endpoint);
            client = new BosClient(config);
        }
        // The upload blocks on network calls, so it runs on its own thread. loadImg, which reads and
        // changes the list's views, runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // On the worker thread: the bucket is created if it does not exist, the file is
                // uploaded under a fresh key, and a presigned URL is generated to confirm the
                // object.
                try {
                    Log.e(tag, "bucket=" + bucket);
                    // 若bucket不存在，则创建bucket

                    if (!client.doesBucketExist(bucket)) {
                        response = client.createBucket(bucket);
                    }

                    // 准备上传文件
                    File file = new File(tempPath);
                    // 设置object key: imgurl/yyyyMMdd/UUID.扩展名
                    String obJectKey = imgurl + "/" + dateStr + "/" + getMyUUID() + "." + fileExtension;
                    Log.e(tag, "obJectKey" + obJectKey);
                    // 上传文件，获取上传结果
                    PutObjectResponse objectResponse = client.putObject(bucket, obJectKey, file);

                    // 生成链接地址 (指定endpoint或bucket的话，返回内容的外网链接)
                    URL objectUrlPath = client.generatePresignedUrl(bucket, obJectKey, -1);
                    // The upload counts as failed when the ETag is empty or the presigned URL is
                    // null or empty. The presigned URL is only checked; the URL stored for
                    // submission is built from url below.
                    if (TextUtils.isEmpty(objectResponse.getETag()) || objectUrlPath == null || TextUtils.isEmpty(objectUrlPath.toString())) {
                        uploadFailed("上传图片失败,请重试");
                        return;
                    }
                    // The public URL is url/imgurl/yyyyMMdd/<uuid>.<ext>, made by joining the
                    // settings' url and the object key with a slash.
                    final String str_url = url + "/" + obJectKey;
                    Log.e(tag, "str_url" + str_url);
                    // loadImg touches views, so it is handed back to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImg(requestCode, str_url);
                        }
                    });
                } catch (BceServiceException serviceException) {
                    MyUtils.dismissProgress();
                    if (serviceException.getMessage() != null) {
                        uploadFailed(serviceException.getErrorMessage());
                        Log.e(tag, "getMessage=" + serviceException.getMessage());
                    }
                } catch (BceClientException bceException) {
                    MyUtils.dismissProgress();
                    Log.e(tag, "BceClientException=" + bceException.getMessage());
                    uploadFailed("上传图片失败,请重试");
                }
            }
        }).start();

    }

    /** Reports a failed upload on the main thread (a toast can't be shown from the upload thread). */
    private void uploadFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyUtils.showErrorMsg(msg);
            }
        });
    }

    String str_url = null;

    /**
     * Acts only on the child of recy_img whose index equals requestCode − SELECTOR_IMG; for
     * example, SELECTOR_IMG + 1 selects child 1. The progress is dismissed whether or not a child
     * matched.
     */
    private void loadImg(int requestCode, final String imgUrl) {
        for (int i = 0; i < recy_img.getChildCount(); i++) {
            if ((requestCode - Constants.SELECTOR_IMG) == i) {
                if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                    // Hiding iv_img_add is what marks this tile as done for checkValue.
                    final ImageView img_add = (ImageView) recy_img.getChildAt(i).findViewById(R.id.iv_img_add);
                    final ImageView iv_img = (ImageView) recy_img.getChildAt(i).findViewById(R.id.iv_img);
                    // The URL is stored by child index, which pushDriverInfo later reads in
                    // imgList order.
                    if (strImgUrl != null) {
                        strImgUrl[i] = imgUrl;
                    }
                    // loadImg runs on the main thread, so this runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_add.setVisibility(View.GONE);
                            Glide.with(RegisterDirverActivity.this).load(path).into(iv_img);
                            checkValue();
                        }
                    });
                } else {
                    MyUtils.showToast("该图片不存在,或已损坏");
                }
            }
        }
        MyUtils.dismissProgress();
    }


    /**
     * checkValue
     */
    @SuppressLint("HandlerLeak")
    private Handler checkValueHandler = new Handler() {
        // arg1 1 greys out and disables the submit button; arg1 2 restores it and enables it. The
        // handler is created with the activity, so its messages run on the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                tv_push.setBackgroundResource(R.drawable.shape_register_driver_bg_error);
                tv_push.setEnabled(false);
            } else if (msg.arg1 == 2) {
                tv_push.setBackgroundResource(R.drawable.shape_register_driver_bg_success);
                tv_push.setEnabled(true);
            }
        }
    };

    /**
     * Rules are checked in order: text rows, photo tiles, brand, company, color, seats. The first
     * unmet rule sends 1 and returns, and sends 2 only if every rule passes; only visible inputs
     * are checked.
     */
    private void checkValue() {
        // A fresh Message is made on every call, because a Message cannot be sent twice.
        Message msg = new Message();

        // A row with its card layout hidden must have edit_value filled; otherwise its
        // edit_card_value must be filled. Only rows that currently have a child view are checked.
        for (int i = 0; i < recy_edit.getChildCount(); i++) {
            if (recy_edit.getChildAt(i).findViewById(R.id.rl_edit_card_layout).getVisibility() == View.GONE) {
                if (TextUtils.isEmpty(((EditText) recy_edit.getChildAt(i).findViewById(R.id.edit_value)).getText())) {
                    msg.arg1 = 1;
                    checkValueHandler.sendMessage(msg);
                    return;
                }
            } else if (TextUtils.isEmpty(((EditText) recy_edit.getChildAt(i).findViewById(R.id.edit_card_value)).getText())) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }
        }
        // Any tile still showing its add icon has no uploaded photo yet.
        for (int i = 0; i < recy_img.getChildCount(); i++) {
            if (recy_img.getChildAt(i).findViewById(R.id.iv_img_add).getVisibility() == View.VISIBLE) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }
        }
        // The brand is judged by its text, unlike color and seat, which are judged by their
        // typeface.
        if (edit_care_brand.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(edit_care_brand.getText())) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }
        }
        if (rl_company.getVisibility() == View.VISIBLE) {
            // The row shows the form's default text until chooseCompany sets the chosen id as tag.
            if (tv_company_value.getTag() == null) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }
        }
        // Compared by identity with the shared font_default object: an untouched seat or color row
        // still has font_default and keeps the button disabled, and a pick switches it to
        // font_middle.
        if (tv_care_color.getVisibility() == View.VISIBLE) {
            if (tv_care_color.getTypeface() == MyApplication.getInstance().font_default) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }
        }
        if (tv_care_seat.getVisibility() == View.VISIBLE) {
            if (tv_care_seat.getTypeface() == MyApplication.getInstance().font_default) {
                msg.arg1 = 1;
                checkValueHandler.sendMessage(msg);
                return;
            }

        }
        msg.arg1 = 2;
        checkValueHandler.sendMessage(msg);
    }

    /**
     * A random UUID, so every upload gets a distinct object key; uploading the same photo twice
     * stores two objects.
     */
    private String getMyUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * 选择公司
     */
    private void chooseCompany() {
        // The picker is titled with the section name and cannot be dismissed by tapping outside.
        // The chosen company's comId is stored as the row's tag, and pushDriverInfo sends that id
        // under the company key.
        if (companyList != null && companyList.size() > 0) {
            /*dialog 滑动选择器*/
            OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String comName = companyList.get(options1).getComName();
                    tv_company_value.setText(comName);
                    tv_company_value.setTextColor(getResources().getColor(R.color.main_title_color));
                    tv_company_value.setTypeface(MyApplication.getInstance().font_middle);
                    tv_company_value.setTag(companyList.get(options1).getComId());
                    checkValue();
                }
            }).setTitleText(tv_company.getText().toString()).setOutSideCancelable(false).build();
            pvCustomOptions.setPicker(companyList);
            pvCustomOptions.show();
        }
    }

    /**
     * 选择座位
     */
    private void chooseCareSeate() {
        // The picked string becomes the row text, and pushDriverInfo sends that text as "seats".
        if (carSeats != null && carSeats.size() > 0) {
            /*dialog 滑动选择器*/
            OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String seatStr = carSeats.get(options1);
                    tv_care_seat.setText(seatStr);
                    tv_care_seat.setTextColor(getResources().getColor(R.color.main_title_color));
                    tv_care_seat.setTypeface(MyApplication.getInstance().font_middle);
                    checkValue();
                }
            }).setTitleText("可乘车人数").setOutSideCancelable(false).build();
            pvCustomOptions.setPicker(carSeats);
            pvCustomOptions.show();
        }
    }

    /**
     * 车子颜色
     */
    private void chooseCareColor() {
        // The picked string becomes the row text, and pushDriverInfo sends that text as
        // "vehicleColor".
        if (carColor != null && carColor.size() > 0) {
            /*dialog 滑动选择器*/
            OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String colorStr = carColor.get(options1);
                    tv_care_color.setText(colorStr);
                    tv_care_color.setTextColor(getResources().getColor(R.color.main_title_color));
                    tv_care_color.setTypeface(MyApplication.getInstance().font_middle);
                    checkValue();
                }
            }).setTitleText("车辆颜色").setOutSideCancelable(false).build();
            pvCustomOptions.setPicker(carColor);
            pvCustomOptions.show();
        }
    }

    /**
     * 资料录取
     */
    private void pushDriverInfo() {
        // Builds one map from base fields, company id, car fields and photo URLs, then adds takeId
        // when it is nonzero, plus menuId and cityCode. A later put with the same key overwrites
        // an earlier one.
        HashMap<String, Object> infoMap = new HashMap<>();
        /*获取基本信息*/
        if (baseList != null && baseList.size() > 0) {
            for (int i = 0; i < baseList.size(); i++) {
                // Base row i is read from child i of recy_edit: "card" rows from edit_card_value,
                // other rows from edit_value, with all spaces removed, so "1234 5678" is sent as
                // "12345678". A row with no child view is left out of the map.
                if (baseList.get(i).getType().equals("card")) {
                    if (recy_edit.getChildAt(i) != null) {
                        if (recy_edit.getChildAt(i).findViewById(R.id.edit_card_value) != null) {
                            EditText e = (EditText) recy_edit.getChildAt(i).findViewById(R.id.edit_card_value);
                            infoMap.put(baseList.get(i).getKey(), e.getText().toString().replace(" ", ""));
                        }
                    }
                } else {
                    if (recy_edit.getChildAt(i) != null) {
                        if (recy_edit.getChildAt(i).findViewById(R.id.edit_value) != null) {
                            EditText e = (EditText) recy_edit.getChildAt(i).findViewById(R.id.edit_value);
                            infoMap.put(baseList.get(i).getKey(), e.getText().toString().replace(" ", ""));
                        }
                    }
                }
            }
        }
        /*公司*/
        if (rl_company.getVisibility() == View.VISIBLE) {
            // Sends the tag set by chooseCompany, which is the chosen comId, under the key the
            // form gives for the company.
            infoMap.put(registerTypeInfoBean.getInformation().getCompany().getKey(), tv_company_value.getTag());
        }
        // Each car entry sends its current input under a fixed key; other keys are skipped.
        if (registerTypeInfoBean != null && registerTypeInfoBean.getInformation() != null && registerTypeInfoBean.getInformation().getCar() != null) {
            List<RegisterTypeInfoBean.InformationBean.CarBean.InfoBean> infoBeanList = registerTypeInfoBean.getInformation().getCar().getInfo();
            if (infoBeanList != null && infoBeanList.size() > 0) {
                for (int i = 0; i < infoBeanList.size(); i++) {
                    switch (infoBeanList.get(i).getKey()) {
                        case "brand":
                            infoMap.put("brand", edit_care_brand.getText());
                            break;
                        case "seats":
                            infoMap.put("seats", tv_care_seat.getText());
                            break;
                        case "vehicleColor":
                            infoMap.put("vehicleColor", tv_care_color.getText());
                            break;
                    }
                }
            }
        }
        /*获取图片信息*/
        if (imgList != null && imgList.size() > 0) {
            // Photo keys come from the form's image list and values from strImgUrl by index; a
            // slot whose upload never finished is sent as null.
            if (strImgUrl != null) {
                for (int i = 0; i < imgList.size(); i++) {
                    infoMap.put(registerTypeInfoBean.getInformation().getImage().get(i).getKey(), strImgUrl[i]);
                }
            }
        }
        /*判断是否为接单资料或重新提交*/
        if (takeId != 0) {
            infoMap.put("takeId", takeId);
        }
        Log.e(tag, "takeId=" + takeId);
        Log.e(tag, "menuId=" + menuId);
        infoMap.put("menuId", menuId);
        // The city code is read from MyApplication's adCode.
        infoMap.put("cityCode", MyApplication.getInstance().adCode);
        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            Log.e(tag, "key=" + entry.getKey());
            Log.e(tag, "value=" + entry.getValue());
        }
        // putInfoCallBack dismisses this progress when a response arrives.
        MyUtils.showProgress(this, "资料提交中");
        RequestManager.getInstance().putDirverInfo(putInfoCallBack, user_token, infoMap);
    }

    /**
     * Handles the submission: on SUCCESS it closes DriverRecruitActivity if open, posts
     * ServiceTypeChangeBean on EventBus, and opens ExamineActivity. Any other ret shows the
     * server's msg and keeps the form, and onFailure only logs.
     */
    private OkCallBack putInfoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String str) {
            Log.e(tag, "onResponse=" + str);
            MyUtils.dismissProgress();
            PushDriverInfoBean pushDriverInfoBean = new Gson().fromJson(str, new TypeToken<PushDriverInfoBean>() {
            }.getType());
            // The success check uses the parsed ret field, so a malformed body is not treated as
            // success.
            if (pushDriverInfoBean.getRet() == Constants.SUCCESS) {
                MyUtils.showToast("资料上传成功");
                if (DriverRecruitActivity.driverRecruitActivity != null) {
                    MyActivityManager.getInstance().removeActivity(DriverRecruitActivity.driverRecruitActivity);
                }
                EventBus.getDefault().post(new ServiceTypeChangeBean());
                Intent intent = new Intent(RegisterDirverActivity.this, ExamineActivity.class);
                // An order-linked submission passes takeId on; a plain registration instead saves
                // login state 2 in the stored user.
                if (takeId != 0) {
                    intent.putExtra("takeId", takeId);
                } else {
                    userBean.setLoginState(2);
                    SerializeUtils.writeToFile(Constants.USER_BEAN, userBean);
                }
                startActivity(intent);
                MyActivityManager.getInstance().removeActivity(RegisterDirverActivity.this);
            } else {
                MyUtils.showErrorMsg(pushDriverInfoBean.getMsg());
            }
        }
    };

    /**
     * Hides the keyboard only when a view has focus and a window token, so it does nothing when
     * nothing is being edited.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 选择拍照或相册
     */
    private void showChooseDialog(final int i) {
        // i is the request code SELECTOR_IMG + position, passed to both camera and gallery so the
        // result reaches onActivityResult with the tile's code.
        photoDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_photo, null);
        final Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //添加动画
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        photoDialog.setContentView(view);
        //设置空白处可取消
        photoDialog.setCanceledOnTouchOutside(true);
        //显示dialog
        photoDialog.show();
        //需要在show()之后才能生效
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        window.setAttributes(params);

        TextView tv_cancel = (TextView) photoDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setTypeface(MyApplication.getInstance().font_middle);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });
        // Takes a photo with the camera and closes the sheet.
        photoDialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelector.create(RegisterDirverActivity.this).openCamera(PictureMimeType.ofImage()).forResult(i);
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });
        // Single image, no compression and no crop, so onActivityResult normally takes the
        // original-path branch for gallery picks.
        photoDialog.findViewById(R.id.tv_photo_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入相册
                PictureSelector.create(RegisterDirverActivity.this).openGallery(PictureMimeType.ofImage())// 仅图片
                        .selectionMode(PictureConfig.SINGLE)// 单选
                        .compress(false)// 是否压缩
                        .enableCrop(false)// 是否裁剪
                        .isCamera(false)// 是否显示拍照按钮
                        .isGif(false)// 是否显示gif图片
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(false)// 是否可预览视频
                        .forResult(i);
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }        //结果回调onActivityResult code
            }
        });
    }
}
