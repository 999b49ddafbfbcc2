/*
 * Runs the driver's chat screen for one order. It reads the stored user, requests chat info for
 * the order, and on a successful reply sets the title, the passenger's MQTT topic and both
 * avatars, then builds the message list and the quick-phrase list and loads the order's stored
 * messages. Sending publishes a JSON payload to the passenger topic; only a successful publish
 * adds the message to the list and the database. Incoming MsgHistoryBean events add messages, and
 * an OffWorkBean event closes the screen. The isSend and isScrolled flags decide whether a scroll
 * that comes to rest should collapse the keyboard and the quick-phrase panel.
 */
package com.draratra.driver95128.chat_messages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.ChatMessageAdapter;
import com.draratra.driver95128.adapters.ChatQuickEditAdapter;
import com.draratra.driver95128.beans.ChatUserInfoBean;
import com.draratra.driver95128.beans.ClearChatMsgNumBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyChatActivity extends BaseActivity {

    private RecyclerView recy_quick_edit,recy_message;
    private ChatQuickEditAdapter chatQuickEditAdapter;
    private EditText edit_message;
    private ImageView iv_quick_edit,iv_keyboard;
    private TextView tv_send_message;
    private TextView title_left, title_center;
    /**
     * Stays 0 when the intent has no "orderId" extra; loadHistoryMessage then returns without
     * reading the database, and incoming events match only messages whose order id is also 0.
     */
    private long orderId = 0;
    /**
     * Empty until the chat-info reply arrives, so a publish before that goes to an empty topic
     * name.
     */
    private String passengerTopic = "";
    private String tag = MyChatActivity.class.getSimpleName();
    private List<String> quickList = new ArrayList<>();
    private String passenger_head = "";
    private String driver_head = "";
    private int psId;
    private ChatMessageAdapter chatMessageAdapter;
    private List<MsgHistoryBean> messageList = new ArrayList<>();
    /**
     * Set just before a quick phrase is sent; the next onTextChanged call clears it and returns
     * early, so that one text change does not toggle the input icons.
     */
    private Boolean isQuickClick = false;//判断是否是点击了快语
    /**
     * Running sum of vertical scroll deltas from onScrolled, starting at 0.
     */
    private int scrollY = 0;//判断滑动的RecyclerView
    /**
     * Set by focus gain, a successful send or an incoming message; the next idle scroll state
     * clears it and skips the collapse, so scrolls the code starts itself keep the keyboard open.
     */
    private Boolean isSend = false;//判断是否点击了发送消息
    private Boolean isScrolled = false;//判断是不是滑动了RecyclerView
    private int uid;
    private String driverName;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Hides the navigation bar in immersive mode before the layout is inflated.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(lp);
        View view = getLayoutInflater().inflate(R.layout.activity_chatview,null);
        setContentView(view);
        new KeyboardUtil(MyChatActivity.this, view);
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        iv_quick_edit = findViewById(R.id.iv_quick_edit);
        iv_keyboard = findViewById(R.id.iv_keyboard);
        tv_send_message = findViewById(R.id.tv_send_message);
        edit_message = findViewById(R.id.edit_message);
        recy_message = findViewById(R.id.recy_message);
        recy_quick_edit = findViewById(R.id.recy_quick_edit);
        // Registered before the chat-info request, so events can arrive before chatMessageAdapter
        // exists; onDestroy unregisters.
        EventBus.getDefault().register(this);
        orderId = getIntent().getLongExtra("orderId",0);
        initData();
    }


    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_send_message.setOnClickListener(noDoubleClickListener);
        iv_keyboard.setOnClickListener(onclick);
        iv_quick_edit.setOnClickListener(onclick);
        edit_message.setOnClickListener(onclick);
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    isSend = true;
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                }
            }
        });
        //监听输入框的变化
        edit_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The early return also skips the icon update for that one change, leaving the row
                // as it was.
                if (isQuickClick){
                    isQuickClick = false;
                    return;
                }
                String content = edit_message.getText().toString();
                // Any text shows only the send button; empty text shows only the quick-phrase
                // icon. The keyboard icon is hidden in both cases.
                if (content != null && content.length()>0){
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.GONE);
                    tv_send_message.setVisibility(View.VISIBLE);
                }else {
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.VISIBLE);
                    tv_send_message.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        //监听键盘的回车事件
        edit_message.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event, which IME action buttons give, and any key other than Enter return
                // false, so the system handles them.
                if(event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode() ){
                    return  false ;//不是回车键则返回
                }
                //按下回车键后执行发送操作
                if(event.getAction() == KeyEvent.ACTION_UP){
                    String  content = edit_message.getText().toString();
                    // Empty input is consumed without sending.
                    if (content == null || TextUtils.isEmpty(content)){
                       return true;
                    }
                    sendMessage(content);
                }
                return  true ;
            }
        });
    }

    /**
     * Called once, from a successful chat-info reply, so both lists and their adapters exist only
     * after the server has answered.
     */
    private void initRecy(ChatUserInfoBean.DataBean dataBean) {
        recy_message.setLayoutManager(new LinearLayoutManager(MyChatActivity.this, LinearLayoutManager.VERTICAL, false));
        recy_quick_edit.setLayoutManager(new LinearLayoutManager(MyChatActivity.this, LinearLayoutManager.VERTICAL, false));

        chatQuickEditAdapter = new ChatQuickEditAdapter(MyChatActivity.this, quickList);
        recy_quick_edit.setAdapter(chatQuickEditAdapter);

        chatMessageAdapter = new ChatMessageAdapter(R.layout.item_chat_message, messageList,driver_head,passenger_head);
        String reMind = dataBean.getRemind();
        String title = dataBean.getTitle();
        // The header is added only when the remind text is non-empty; a missing title becomes "".
        if (reMind != null && !TextUtils.isEmpty(reMind)){
            Log.e(tag,"addHeadView");
            View headView = getLayoutInflater().inflate(R.layout.layout_chat_headview, null);
            TextView tv_redmind_value = headView.findViewById(R.id.tv_redmind_value);
            TextView tv_remind_title = headView.findViewById(R.id.tv_remind_title);
            tv_redmind_value.setText(reMind);
            tv_remind_title.setText(title == null ? "" : title);
            chatMessageAdapter.addHeaderView(headView);
        }
        //列表动画
        chatMessageAdapter.openLoadAnimation(1);
        recy_message.setAdapter(chatMessageAdapter);
        List<String> quick_input = dataBean.getQuick_input();
        // The server's quick phrases replace the five built-in ones only when the list is non-null
        // and non-empty.
        if (quick_input != null && quick_input.size() > 0){
            quickList.addAll(quick_input);
        }else {
            quickList.addAll(getDefaultQuickEdit());
        }

        chatQuickEditAdapter.notifyDataSetChanged();
        // Must run after the message adapter is created, because loadHistoryMessage notifies it
        // and scrolls to its last item.
        loadHistoryMessage();   //加载数据库里的消息
        chatQuickEditAdapter.setOnItemClickListener(new ChatQuickEditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Log.e(tag,"sendMessage");
                //点击发送消息
                String text = quickList.get(postion);
                if (text!= null && !TextUtils.isEmpty(text)){
                    isQuickClick = true;
                    sendMessage(text);
                }
            }
            @Override
            public void onItemLongClick(View view, int postion) {

            }
        });

        recy_message.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                  // The first check reduces to -dy > 30 and the second to dy > 30. For example, dy
                  // = 45 or dy = -45 in one callback sets the flag, while dy = 20 sets neither,
                  // even if many small deltas add up to more.
                  if (scrollY - (scrollY+dy) > 30){
                      isScrolled = true;
                  }
                if (scrollY + dy - scrollY > 30){
                    isScrolled = true;
                }
                scrollY = scrollY + dy;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state acts, so a drag and its fling are judged once, when the list
                // stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (isSend){
                        isSend = false;
                        isScrolled = false;
                        return;
                    }
                    /*如果isScroll 为TRUE 说明是滑动了列表，如果滑动超过30个像素就收起软键盘那一堆
                    * */
                    if (isScrolled){
                        // A user scroll of more than 30 pixels hides the keyboard and the
                        // quick-phrase panel, restores the quick-phrase icon and clears the draft.
                        KeyboardUtil.hideKeyboard(MyChatActivity.this);
                        recy_quick_edit.setVisibility(View.GONE);
                        iv_keyboard.setVisibility(View.GONE);
                        iv_quick_edit.setVisibility(View.VISIBLE);
                        tv_send_message.setVisibility(View.GONE);
                        edit_message.setText("");
                    }
                    //共用一个变量
                    isScrolled = false;
                }
            }
        });
    }

    private void initData() {
        // Without a stored user it opens login and removes this screen, and no chat request is
        // sent.
        Object object = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (object != null){
            UserBean userBean = (UserBean) object;
            uid = userBean.getUid();
            MyUtils.showProgress(MyChatActivity.this,null);
            RequestManager.getInstance().requestChatInfo(okCallBack,userBean.getToken(),orderId);
        }else {
            startActivity(new Intent(MyChatActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
        }
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onResponse(int flag, String result) {
            Log.e(tag,"result="+result);
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            // Only Constants.SUCCESS fills the screen; any other ret goes to checkRet and shows
            // the server's message.
            ChatUserInfoBean chatUserInfoBean = gson.fromJson(result, new TypeToken<ChatUserInfoBean>() {}.getType());
            if (chatUserInfoBean.getRet() == Constants.SUCCESS){
                ChatUserInfoBean.DataBean data = chatUserInfoBean.getData();
                ChatUserInfoBean.DataBean.PassengerBean passenger = data.getPassenger();
                String passenger_title = passenger.getNickname();
                if (passenger_title != null && !TextUtils.isEmpty(passenger_title)){
                    title_center.setText(passenger_title);
                }else {
                    // The fallback title is used when the passenger's nickname is null or empty.
                    title_center.setText("乘客");
                }
                psId = data.getPassenger().getId();
                // The passenger's id sets both the publish topic and the toId of each outgoing
                // message.
                passengerTopic = "/dache/p/"+psId;
                //passenger_head：  乘客的头像
                String passenger_head = passenger.getHead_img();
                if (passenger_head != null && !TextUtils.isEmpty(passenger_head)){
                    MyChatActivity.this.passenger_head = passenger_head;
                }

                String driver_head = data.getDriver().getHead_img();
                driverName = data.getDriver().getNickname();
                if (driver_head != null && !TextUtils.isEmpty(driver_head)){
                    MyChatActivity.this.driver_head = driver_head;
                }
                // Runs after the avatar fields are set, because the message adapter receives both
                // heads when initRecy builds it.
                initRecy(data);
            }else {
                MyUtils.checkRet(MyChatActivity.this,chatUserInfoBean.getRet());
                MyUtils.showErrorMsg(chatUserInfoBean.getMsg());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int flag) {

        }
    };

    //发送消息
    private void sendMessage(final String value) {
        try {
            // An empty driver name is stored back as "", so msgTitle is never null in the JSON or
            // the database.
            if (TextUtils.isEmpty(driverName)){
                driverName = "";
            }
            JSONObject jsonObject = new JSONObject();
            // Seconds rather than milliseconds: 12345678 ms becomes 12345. The stored copy takes
            // its own timestamp later, in onSuccess.
            jsonObject.put("timestamp",System.currentTimeMillis()/1000);
            jsonObject.put("msg_type","DRIVER_MSG");
            JSONObject dataObject = new JSONObject();
            dataObject.put("textMsg",value);
            dataObject.put("orderId",orderId);
            dataObject.put("fromId",uid);
            dataObject.put("toId",psId);
            dataObject.put("msgTitle",driverName);
            jsonObject.put("data",dataObject);
            Log.e(tag,"message="+jsonObject.toString());
            //推送消息
            int qos = 2;
            // The listener runs asynchronously after the publish call returns; the message appears
            // in the list and the database only in onSuccess, while a failure shows only a toast.
            MyMqttService.mqttAndroidClient.publish(passengerTopic, jsonObject.toString().getBytes(), qos, false, this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(tag,"onSuccess");
                    MsgHistoryBean msgHistoryBean = new MsgHistoryBean();
                    msgHistoryBean.setOrderId(orderId);
                    msgHistoryBean.setSendUser(1);
                    msgHistoryBean.setTimestamp(System.currentTimeMillis()/1000);
                    msgHistoryBean.setMsgValue(value);
                    msgHistoryBean.setUnReaded(1);
                    msgHistoryBean.setMsgTitle(driverName);
                    messageList.add(msgHistoryBean);
                    chatMessageAdapter.notifyDataSetChanged();//刷新数据源
                    //将自己发送的消息加载到数据库
                    DBManager.getInstance().insertChatMsg(msgHistoryBean);
                    // Prevents the idle state that ends the scroll below from collapsing the
                    // input.
                    isSend = true;
                    recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount()-1);
                    // Clears the draft only after a successful publish, so a failed send keeps the
                    // text for another try.
                    edit_message.setText("");
                }
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    MyUtils.showErrorMsg("消息发送失败");
                }
            });

        } catch (Exception e) {
            MyUtils.showErrorMsg("消息发送失败");
            e.printStackTrace();
        }
    }


    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View view) {
            switch (view.getId()){
                case R.id.title_left:
                    // The back title leaves the chat by removing this activity through
                    // MyActivityManager.
                    MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
                    break;
                case R.id.edit_message: //点击了输入框
                     /*隐藏掉快语再弹键盘*/
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                    break;
                case R.id.iv_keyboard:
                    // Swaps back from the quick-phrase panel to the keyboard and restores the
                    // quick-phrase icon.
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_quick_edit:
                    KeyboardUtil.hideKeyboard(MyChatActivity.this);
                    // The 200 ms delay gives the keyboard time to close before the quick-phrase
                    // panel appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recy_quick_edit.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                    iv_quick_edit.setVisibility(View.GONE);
                    iv_keyboard.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The send button uses the no-double-click listener, so fast repeated taps pass through
     * onNoDoubleClick, which decides whether a tap is sent.
     */
    private MyNoDoubleClickListener noDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()){
                case R.id.tv_send_message:
                    String content = edit_message.getText().toString();
                    // Empty input does nothing; unlike the Enter path, the text is left in place.
                    if (content == null || TextUtils.isEmpty(content)){
                        return;
                    }
                    sendMessage(content);
            }
        }
    };


    //订阅事件在主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MsgHistoryBean messageEvent){
        // Only messages for the open order are shown, once the list exists; one that came earlier is
        // in the database and shows with the history.
        if (messageEvent == null || orderId != messageEvent.getOrderId() || chatMessageAdapter == null){
            return;
        }
        //加载新的消息
        isSend = true;
        // The isSend flag set just above keeps the automatic scroll to the new message from
        // collapsing the input.
        messageList.add(messageEvent);
        chatMessageAdapter.notifyDataSetChanged();
        recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount()-1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean offWorkBean){
        // A logged-off event closes the chat whatever order it shows.
        MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
    }


    @Override
    protected void onResume() {
        // Each time the screen is shown, the chat notification is cancelled and the home screen is
        // told to clear its unread count.
        super.onResume();
        //取消聊天消息通知
        MyMqttService.getInstance(MyChatActivity.this).cancelChatMSgNotification();
        //通知首页消除未读消息
        EventBus.getDefault().post(new ClearChatMsgNumBean());
    }


    //默认的快语
    private List<String> getDefaultQuickEdit() {
        // Used only when the server gives no quick phrases.
        List<String> quickList = new ArrayList<>();
        quickList.add("您好，我的定位准确，请按导航来接我吧 ");
        quickList.add("我会准时到上车点，现在不方便接电话");
        quickList.add("我已到达上车点，希望您及时赶到哦");
        quickList.add("我马上到，请您稍等一下");
        quickList.add("对不起，我可能晚点到，请您稍等一下");
        return quickList;
    }

    //加载数据库里边的消息
    private void loadHistoryMessage(){
        // Order id 0 means no order was passed, so nothing is loaded.
        if (orderId == 0){
            return;
        }
        try {
            List<MsgHistoryBean> msgHistoryBeanList = DBManager.getInstance().queryChatMsg(orderId);
            if (msgHistoryBeanList == null || msgHistoryBeanList.size() <= 0){
                return;
            }
            // Each stored message gets unReaded set to 1 and is written back before display.
            for (int i = 0; i < msgHistoryBeanList.size(); i++) {
                MsgHistoryBean msgHistoryBean = msgHistoryBeanList.get(i);
                msgHistoryBean.setUnReaded(1);
                DBManager.getInstance().upChatMsg(msgHistoryBean);
            }
            // Stored messages go into the list before any message sent or received later, so the
            // list keeps database order followed by new arrivals.
            messageList.addAll(msgHistoryBeanList);
            chatMessageAdapter.notifyDataSetChanged();
            recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount()-1);
        }catch (Exception e){

        }
    }

    /**
     * 自动弹出软键盘
     *
     * @param et
     */
    private void showSoftInputFromWindow(final EditText et) {
        // The 100 ms delay lets focus and layout settle before the keyboard is asked for; focus is
        // requested again after setFocusableInTouchMode so the field can take it.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.showSoftInput(et, 0);
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in initView, so no events reach the activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
