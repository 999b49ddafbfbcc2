/*
 * Shows a driver's work screen: today's income, order-taking settings, online-time hours, type
 * chips and a list of system messages kept in a local database, plus the buttons that start and
 * stop taking orders. On first creation it reads the saved user, asks WorkManager to initialise
 * the driver state with this fragment as its WorkListener, binds the views, registers with
 * EventBus and loads stored messages. Later changes arrive as EventBus events delivered on the
 * main thread or as WorkListener callbacks, and each one rewrites some views, while clicks only
 * forward to WorkManager. The handlers, the load-more listener and the adapter all share one
 * message list, so each change to it is followed by notifyDataSetChanged and the empty placeholder
 * is toggled with it.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkListener;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.ExpressedActivity;
import com.draratra.driver95128.activitys.MessageCenterActivity;
import com.draratra.driver95128.adapters.SystemMessageAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.ClearOnLineTimeBean;
import com.draratra.driver95128.beans.ClearSysMsgBean;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.EventBusChangeCareType;
import com.draratra.driver95128.beans.EventBusInitDriverState;
import com.draratra.driver95128.beans.EventBusInitDriverType;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.InitWorkFragmentBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.SaveReceiptBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.TodayIncomeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.PointWaitBar;
import com.draratra.driver95128.utils.SerializeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.sentry.core.Sentry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the WorkListener handed to WorkManager, and as an EventBus subscriber from bindView
 * until onDestroy.
 */
public class WorkFragment extends Fragment implements WorkListener {
    /**
     * Root view inflated once per fragment instance and reused on later onCreateView calls, so
     * every field below is bound only once.
     */
    private View fragment_work;
    private RecyclerView recy_work;
    //系统消息
    private List<SysMsgBean> sysMsgBeanList = new ArrayList<>();
    /**
     * Stays null when no saved user is found; then no messages are loaded or inserted, and the
     * driver-state event opens LoginActivity instead.
     */
    private UserBean userBean;
    /**
     * Built over the same sysMsgBeanList instance that the handlers edit, so it only sees changes
     * after notifyDataSetChanged.
     */
    private SystemMessageAdapter systemMessageAdapter;
    private SmartRefreshLayout refresh_layout;
    private RelativeLayout rl_work_top;
    private RelativeLayout rl_main_layout;
    private TextView tv_today_title;
    private TextView tv_today_value;
    private RelativeLayout rl_top_layout;
    private TextView tv_top_line_one;
    private TextView tv_line_two;
    private RelativeLayout rl_off_work;
    private ImageView iv_app_name;
    private RelativeLayout rl_sysmsg_title;
    private TextView tv_sysmsg_title;
    private TextView tv_receipt_range;
    private RelativeLayout rl_card_type;
    private TextView tv_service_time;
    private TextView tv_service_time_slot;
    private LinearLayout ll_default_msg;
    private RelativeLayout rl_default_sysmsg;
    private TextView tv_service_time_value;
    private TextView tv_receipt_set_value;
    private TextView tv_receipt_set;
    private TextView tv_receipt_range_value;
    private TextView tv_service_time_slot_value;
    private TextView tv_work;
    private RelativeLayout rl_work;
    private ImageButton ib_care_type;
    private TextView tv_off_work;
    private TextView tv_line_three;
    private LinearLayout ll_service_time;
    private LinearLayout ll_bottom_layout;
    private LinearLayout ll_expressed_layout;
    private TextView tv_value;
    private RelativeLayout rl_expressed;
    private ImageButton ib_expressed;
    private TextView tv_expressed_num;
    private PointWaitBar wait_progress;
    private TextView tv_title;
    private HorizontalScrollView horScollView;
    private LinearLayout ll_driver_type;
    /**
     * One LayoutParams object shared by every chip that refreshDriverType creates, giving each
     * chip an 8dp right margin.
     */
    private LinearLayout.LayoutParams driverTypeParams;
    /**
     * Last formatted service-hours text, kept so that onResume can write it back into
     * tv_service_time_value.
     */
    private String work_duration;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only on the first call, which keeps EventBus.register from running twice for
        // the same instance. A later call returns the cached view instead, after detaching it from
        // its old parent, because a View that already has a parent cannot be added to another one.
        if (fragment_work==null) {
            fragment_work = inflater.inflate(R.layout.fragment_work,container,false);
            // The stored object is cast to UserBean without a type check; when nothing is stored,
            // userBean stays null and the driver state is not initialised here.
            Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
            if (user!=null) {
                userBean = (UserBean) user;
                // Passes this fragment as the listener, which is how startWorkListener,
                // endWorkListener and the care-type callbacks below get their calls.
                WorkManager.getInstance().initDriverState(getActivity(),this,userBean.getToken(),userBean.getUid());
                // The empty-string prefix turns the values into text, so a null phone or uid
                // becomes the tag text "null" rather than a null tag value.
                Sentry.setTag("userName","" + userBean.getPhone());
                Sentry.setTag("uid","" + userBean.getUid());
            }
            //控制间距的参数
            driverTypeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            driverTypeParams.rightMargin = MyUtils.dip2px(getActivity(),8);//单位dp
            // bindView must come first, because the other init methods style or wire the views it
            // assigns. initRecy also relies on userBean already being read above.
            bindView(fragment_work);
            initClick();
            initNightColor();
            initRecy();
        }else {
            if (fragment_work.getParent()!=null) {
                ((ViewGroup)fragment_work.getParent()).removeView(fragment_work);
            }
        }

        return fragment_work;
    }

    /**
     * Assigns every view field from the inflated layout, registers with EventBus and installs the
     * load-more listener that pages in more stored messages.
     */
    private void bindView(View fragment_work) {
        recy_work = (RecyclerView)fragment_work.findViewById(R.id.recy_work);
        tv_receipt_range = (TextView)fragment_work.findViewById(R.id.tv_receipt_range);
        tv_service_time_slot = (TextView)fragment_work.findViewById(R.id.tv_service_time_slot);
        tv_service_time = (TextView)fragment_work.findViewById(R.id.tv_service_time);
        tv_service_time_value = (TextView)fragment_work.findViewById(R.id.tv_service_time_value);
        tv_receipt_set_value = (TextView)fragment_work.findViewById(R.id.tv_receipt_set_value);
        tv_receipt_set = (TextView)fragment_work.findViewById(R.id.tv_receipt_set);
        tv_receipt_range_value = (TextView)fragment_work.findViewById(R.id.tv_receipt_range_value);
        tv_service_time_slot_value = (TextView)fragment_work.findViewById(R.id.tv_service_time_slot_value);
        refresh_layout = (SmartRefreshLayout)fragment_work.findViewById(R.id.refresh_layout);
        rl_work_top = (RelativeLayout)fragment_work.findViewById(R.id.rl_work_top);
        rl_main_layout = (RelativeLayout)fragment_work.findViewById(R.id.rl_main_layout);
        tv_today_title = (TextView)fragment_work.findViewById(R.id.tv_today_title);
        rl_card_type = (RelativeLayout)fragment_work.findViewById(R.id.rl_card_type);
        tv_today_value = (TextView)fragment_work.findViewById(R.id.tv_today_value);
        ib_care_type = (ImageButton)fragment_work.findViewById(R.id.ib_care_type);
        ll_expressed_layout = (LinearLayout)fragment_work.findViewById(R.id.ll_expressed_layout);
        rl_off_work = (RelativeLayout)fragment_work.findViewById(R.id.rl_off_work);
        tv_off_work = (TextView)fragment_work.findViewById(R.id.tv_off_work);
        tv_top_line_one = (TextView)fragment_work.findViewById(R.id.tv_top_line_one);
        rl_default_sysmsg = (RelativeLayout)fragment_work.findViewById(R.id.rl_default_sysmsg);
        rl_top_layout = (RelativeLayout) fragment_work.findViewById(R.id.rl_top_layout);
        tv_value = (TextView)fragment_work.findViewById(R.id.tv_value);
        ll_default_msg = (LinearLayout)fragment_work.findViewById(R.id.ll_default_msg);
        tv_expressed_num = (TextView)fragment_work.findViewById(R.id.tv_expressed_num);
        tv_line_two = (TextView)fragment_work.findViewById(R.id.tv_line_two);
        horScollView = (HorizontalScrollView) fragment_work.findViewById(R.id.horScollView);
        tv_work = (TextView)fragment_work.findViewById(R.id.tv_work);
        ib_expressed = (ImageButton)fragment_work.findViewById(R.id.ib_expressed);
        tv_line_three = (TextView)fragment_work.findViewById(R.id.tv_line_three);
        ll_service_time = (LinearLayout)fragment_work.findViewById(R.id.ll_service_time);
        rl_work = (RelativeLayout)fragment_work.findViewById(R.id.rl_work);
        tv_sysmsg_title = (TextView)fragment_work.findViewById(R.id.tv_sysmsg_title);
        ll_bottom_layout = (LinearLayout)fragment_work.findViewById(R.id.ll_bottom_layout);
        iv_app_name = (ImageView)fragment_work.findViewById(R.id.iv_app_name);
        rl_sysmsg_title = (RelativeLayout)fragment_work.findViewById(R.id.rl_sysmsg_title);
        tv_title = (TextView)fragment_work.findViewById(R.id.tv_title);
        wait_progress = (PointWaitBar)fragment_work.findViewById(R.id.wait_progress);
        ll_driver_type = (LinearLayout)fragment_work.findViewById(R.id.ll_driver_type);
        rl_expressed = (RelativeLayout) fragment_work.findViewById(R.id.rl_expressed);

        // Pairs with the unregister call in onDestroy. Because this runs inside the first-creation
        // branch of onCreateView, it happens once per fragment instance.
        EventBus.getDefault().register(this);


        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (userBean!=null) {
                    Log.e(tag,"加载更多系统消息");
                    // The cursor for the next page is the auto_time of the last message in the
                    // list, or 0 when the list is empty, which is the same value initRecy starts
                    // from. Messages prepended at index 0 by the SysMsgBean handler do not move
                    // this cursor.
                    long lastTime = sysMsgBeanList.isEmpty() ? 0L : sysMsgBeanList.get(sysMsgBeanList.size()-1).getAuto_time();
                    List<LocalSystemMsg> query = DBManager.getInstance().query("" + userBean.getUid(),lastTime);
                    if (query!=null) {
                        Log.e(tag,"loadMoreQuery!=null&&size="+query.size());
                        for (int i = 0;i<query.size();i++) {
                            SysMsgBean sysMsgBean = new SysMsgBean();
                            // A stored auto_time of zero or less is replaced with the current time
                            // in epoch seconds. If that row ends up last in the list, the replaced
                            // time becomes the next page's cursor.
                            if (query.get(i).getAuto_time()>0) {
                                sysMsgBean.setAuto_time(query.get(i).getAuto_time());
                            }else {
                                sysMsgBean.setAuto_time(System.currentTimeMillis()/1000);
                            }
                            SysMsgBean.ContentBean contentBean = new SysMsgBean.ContentBean();
                            contentBean.setContent(query.get(i).getContent());
                            sysMsgBean.setContent(contentBean);
                            sysMsgBean.setTitle(query.get(i).getTitle());
                            sysMsgBean.setDaoId(query.get(i).getId());
                            sysMsgBean.setId(query.get(i).getMsgId());
                            sysMsgBeanList.add(sysMsgBean);
                        }
                        // An empty but non-null result still lands here: nothing is added, the
                        // completion text is set, and loading more stays enabled.
                        systemMessageAdapter.notifyDataSetChanged();
                        // REFRESH_FOOTER_FINISH is a static field of ClassicsFooter, so this text
                        // change applies to the footer class as a whole and not just this layout.
                        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    }else {
                        Log.e(tag,"loadMoreQuery=null");
                        // Only a null query result switches the footer to its no-more-data text
                        // and stops further load-more events.
                        ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                        refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                    }
                    Log.e(tag,"finishRefresh");
                    //结束刷新
                    refreshLayout.finishRefresh();
                    // Both refresh and load-more are finished on every path, including the branch
                    // with no user, so the footer's loading state always ends.
                    refreshLayout.finishLoadMore();
                }else {
                    Log.e(tag,"finishRefresh2");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * All four clickable views share the single onclick listener, which tells them apart by view
     * id.
     */
    private void initClick() {
        ib_care_type.setOnClickListener(onclick);
        tv_off_work.setOnClickListener(onclick);
        rl_work.setOnClickListener(onclick);
        ib_expressed.setOnClickListener(onclick);

    }


    /**
     * Sets up the vertical message list and its item callbacks, then fills the list with the first
     * page of stored messages when a user is known.
     */
    private void initRecy() {
        recy_work.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        systemMessageAdapter = new SystemMessageAdapter(getActivity(),sysMsgBeanList);
        recy_work.setAdapter(systemMessageAdapter);
        systemMessageAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the message center only when OrderManager reports order type 0; for any
                // other type the tap does nothing.
                if (OrderManager.getInstance().getOrderType()==0) {
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                }

            }

            @Override
            public void onDeleteClick(View view, int position) {
                // The bounds check skips stale positions. The database row is deleted by getId(),
                // which holds the message id copied from getMsgId, and not by the local row id
                // kept in daoId.
                if (sysMsgBeanList.size()>position) {
                    DBManager.getInstance().deleteSystemMsg(sysMsgBeanList.get(position).getId());
                    sysMsgBeanList.remove(position);
                    systemMessageAdapter.notifyDataSetChanged();
                    // Deleting the last message brings back the empty-state placeholder.
                    if (sysMsgBeanList.size()==0) {
                        rl_default_sysmsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        if (userBean!=null) {
            Log.e(tag,"初始化系统消息");
            // Starts from cursor 0, the same first value the load-more listener uses when the list
            // is empty.
            List<LocalSystemMsg> query = DBManager.getInstance().query(""+userBean.getUid(),0L);
            if (query!=null) {
                Log.e(tag,"query="+query.size());
            }else {
                Log.e(tag,"query=null");
            }
            if (query!=null&&query.size()!=0) {
                for (int i = 0;i<query.size();i++) {
                    SysMsgBean sysMsgBean = new SysMsgBean();
                    // Unlike the load-more path, this copies auto_time as stored, even when it is
                    // zero or negative.
                    sysMsgBean.setAuto_time(query.get(i).getAuto_time());
                    SysMsgBean.ContentBean contentBean = new SysMsgBean.ContentBean();
                    contentBean.setContent(query.get(i).getContent());
                    sysMsgBean.setContent(contentBean);
                    sysMsgBean.setTitle(query.get(i).getTitle());
                    sysMsgBean.setDaoId(query.get(i).getId());
                    sysMsgBean.setId(query.get(i).getMsgId());
                    sysMsgBeanList.add(sysMsgBean);
                }
                rl_default_sysmsg.setVisibility(View.GONE);
                systemMessageAdapter.notifyDataSetChanged();
            }else {
                // Both a null result and an empty result show the placeholder.
                rl_default_sysmsg.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Applies driver settings: it rebuilds the type chips, fills the preference, range and
     * service-hours values, and shows or hides the reserved time slot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(UserBean.DriverStateBean.SettingBean settingBean) {
        if (settingBean!=null) {
            // Rebuilds the chips from the comma-separated take-types string; an empty or null
            // string leaves the chip row empty.
            refreshDriverType(settingBean.getTake_types_str());
            tv_receipt_set_value.setText(settingBean.getPreference_str());
            tv_receipt_range_value.setText(settingBean.getRanges()+"公里");

            String str = settingBean.getPreference_str();
            // The preference label is only ever made visible here; when the string is empty, it
            // keeps whatever visibility it had before.
            if (str!=null&&!TextUtils.isEmpty(str)) {
                tv_receipt_set.setVisibility(View.VISIBLE);
                tv_receipt_set_value.setText(settingBean.getPreference_str());
            }

            int ranges = settingBean.getRanges();
            tv_receipt_range.setVisibility(View.VISIBLE);
            tv_receipt_range_value.setText(ranges +"公里");
            // Caches the formatted hours for onResume. For example, a service time of 5400 gives
            // "1.5".
            work_duration = getServierTime(settingBean.getService_time());
            tv_service_time.setVisibility(View.VISIBLE);
            tv_service_time_value.setText(work_duration);
            // A non-zero preference shows the slot only if yy_time_str has text; with an empty
            // string, the slot keeps its previous state. A zero preference always hides the slot
            // and clears its text.
            if (settingBean.getPreference()!=0) {
                String yy_time_str = settingBean.getYy_time_str();
                if (yy_time_str!=null&&!TextUtils.isEmpty(yy_time_str)) {
                    tv_service_time_slot.setVisibility(View.VISIBLE);
                    tv_service_time_slot_value.setText(yy_time_str);
                }
            }else {
                tv_service_time_slot.setVisibility(View.GONE);
                tv_service_time_slot_value.setText("");
            }
        }
    }

    /**
     * Removes the old chips first, so repeated events replace the row instead of adding to it.
     * Splitting "a,b" gives two chips. String.split drops trailing empty pieces, so "a,b," also
     * gives two, while "a,,b" gives an empty chip in the middle.
     */
    private void refreshDriverType(String driverType) {
        ll_driver_type.removeAllViews();

        Log.e(tag,"driverType="+driverType);
        if (!TextUtils.isEmpty(driverType)) {
            String[] split = driverType.split(",");
            Log.e(tag,"split="+split.length);
            //控制上下左右间距
            int paddingLeft = MyUtils.dip2px(getActivity(),10);
            int paddingTop = MyUtils.dip2px(getActivity(),3);

            for (int i=0;i<split.length;i++) {
                TextView textView = new TextView(getActivity());

                // Chip colors are fixed when the chip is created. initNightColor does not touch
                // ll_driver_type, so existing chips keep their colors until the next rebuild.
                if (!Constants.isNinghtColor) {
                    textView.setTextColor(getResources().getColor(R.color.background_color));
                    textView.setBackgroundResource(R.drawable.shape_white_12dp);
                }else {
                    textView.setTextColor(getResources().getColor(R.color.night_717F8D));
                    textView.setBackgroundResource(R.drawable.shape_white_12dp_night);
                }
                textView.setGravity(Gravity.CENTER);// 居中
                // The single-argument setTextSize uses scaled pixels, so this is 14sp.
                textView.setTextSize(14);
                textView.setText(split[i]);
                textView.setPadding(paddingLeft,paddingTop,paddingLeft,paddingTop);
                Log.e(tag,"split[]="+split[i]);
                textView.setLayoutParams(driverTypeParams);
                ll_driver_type.addView(textView);

            }

        }
    }

    /**
     * Multiplies by 0.0002778 and rounds half-up to one decimal through BigDecimal, then turns the
     * double into text. For example, 3600 gives 1.00008 and then "1.0"; 9000 gives 2.5002 and then
     * "2.5"; 0 gives "0.0".
     */
    private String getServierTime(long serviceTime) {
        String hours = "" + BigDecimal.valueOf(0.0002778 * serviceTime).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

        return hours;
    }

    /**
     * Updates only the service-hours value. The text is cached in work_duration even when the view
     * is not bound yet, so onResume can still show it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverWorkTimeBean bean) {
        if (bean!=null) {
            work_duration = getServierTime(bean.getDuration());
            if (tv_service_time_value!=null) {
                tv_service_time_value.setText(work_duration);
            }

        }
    }
    /**
     * Mirrors the SettingBean handler for settings returned by a save. The int service time is
     * widened to long before it is formatted into hours.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SaveReceiptBean.DataBean dataBean) {
        if (dataBean!=null) {
            refreshDriverType(dataBean.getTake_types_str());
            tv_receipt_set_value.setText(dataBean.getPreference_str());


            tv_receipt_range_value.setText(dataBean.getRanges()+"公里");

            String str = dataBean.getPreference_str();
            if (str!=null&&!TextUtils.isEmpty(str)) {
                tv_receipt_set.setVisibility(View.VISIBLE);
                tv_receipt_set_value.setText(dataBean.getPreference_str());
            }

            int ranges = dataBean.getRanges();
            tv_receipt_range.setVisibility(View.VISIBLE);
            tv_receipt_range_value.setText(ranges +"公里");
            int service_time = dataBean.getService_time();

            tv_service_time.setVisibility(View.VISIBLE);
            work_duration = getServierTime(service_time);
            tv_service_time_value.setText(work_duration);
            if (dataBean.getPreference()!=0) {
                String yy_time_str = dataBean.getYy_time_str();
                if (yy_time_str!=null&&!TextUtils.isEmpty(yy_time_str)) {
                    tv_service_time_slot.setVisibility(View.VISIBLE);
                    tv_service_time_slot_value.setText(yy_time_str);
                }
            }else {
                tv_service_time_slot.setVisibility(View.GONE);
                tv_service_time_slot_value.setText("");
            }

        }
    }

    /**
     * Adds a pushed system message once. The id is checked against the database first, so a
     * duplicate push changes nothing. Nothing happens when no user is known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SysMsgBean sysMsgBean) {
        if (sysMsgBean!=null) {
            if (userBean!=null) {
                boolean hasSysMsg = DBManager.getInstance().queryHasSysMsg(sysMsgBean.getId());
                if (!hasSysMsg) {
                    Log.e(tag,"插入系统消息");
                    // insert_time is copied into auto_time before the insert, so the stored row
                    // and the visible item carry the same time.
                    sysMsgBean.setAuto_time(sysMsgBean.getInsert_time());
                    DBManager.getInstance().insertSystemMsg(sysMsgBean,userBean);
                    // Index 0 puts the new message at the top; the load-more cursor still reads
                    // the last element, so it is unaffected.
                    sysMsgBeanList.add(0,sysMsgBean);
                    rl_default_sysmsg.setVisibility(View.GONE);
                    systemMessageAdapter.notifyDataSetChanged();
                }
            }


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ExanineTypeChangeBean exanineTypeChangeBean) {
        // A null takeType is ignored, while an empty string reaches refreshDriverType and clears
        // every chip.
        if (exanineTypeChangeBean!=null&&exanineTypeChangeBean.getTakeType()!=null) {
            refreshDriverType(exanineTypeChangeBean.getTakeType());
        }
    }

    /**
     * The cached work_duration is reset with the displayed text, so onResume writes the cleared
     * value back into tv_service_time_value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearOnLineTimeBean clearOnLineTimeBean) {
        work_duration = "0.0";
        tv_service_time_value.setText(work_duration);
        // Today's income is reset on screen only; no cached copy exists, so it stays at this text
        // until the next TodayIncomeBean arrives.
        tv_today_value.setText("0.00");
    }

    /**
     * Only ever makes the message list visible, and only when a user is known; no handler here
     * hides it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(InitWorkFragmentBean initWorkFragmentBean) {
        if (initWorkFragmentBean!=null) {
            if (userBean!=null) {
                recy_work.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Unregisters in onDestroy rather than onDestroyView, to match the cached root view. Events
     * keep updating the views while they are detached, until the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the cached hours text; nothing is written while work_duration is still null or
        // empty.
        if (work_duration!=null&&!TextUtils.isEmpty(work_duration)) {
            tv_service_time_value.setText(work_duration);
        }
    }

    /**
     * Recolors the fixed views for the current night flag, then rebinds every list row so that the
     * adapter can style them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean changeClorBean) {
        if (changeClorBean!=null) {
            initNightColor();
            systemMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the same six sections together, based on whether the driver-type setup
     * succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusInitDriverType eventBusInitDriverType) {
        if (eventBusInitDriverType!=null) {
            if (eventBusInitDriverType.getSuccess()) {
                iv_app_name.setVisibility(View.VISIBLE);
                ll_service_time.setVisibility(View.VISIBLE);
                tv_sysmsg_title.setVisibility(View.VISIBLE);
                ll_default_msg.setVisibility(View.VISIBLE);
                ll_bottom_layout.setVisibility(View.VISIBLE);
                ll_expressed_layout.setVisibility(View.VISIBLE);
            }else {
                iv_app_name.setVisibility(View.GONE);
                ll_service_time.setVisibility(View.GONE);
                tv_sysmsg_title.setVisibility(View.GONE);
                ll_default_msg.setVisibility(View.GONE);
                ll_bottom_layout.setVisibility(View.GONE);
                ll_expressed_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears only the in-memory list and shows the placeholder; the database rows are not deleted
     * here. The next load-more then starts again from cursor 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearSysMsgBean clearSysMsgBean) {
        if (clearSysMsgBean!=null) {
            sysMsgBeanList.clear();
            rl_default_sysmsg.setVisibility(View.VISIBLE);
            systemMessageAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Runs the driver-state setup again when a user is known. Without one, it opens LoginActivity
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusInitDriverState eventBusInitDriverState) {

        if (userBean!=null) {
            WorkManager.getInstance().initDriverState(getActivity(),this,userBean.getToken(),userBean.getUid());
        }else {
            startActivity(new Intent(getActivity(),LoginActivity.class));
            Log.e(tag,"未登录");
        }
    }

    /**
     * The click code itself changes no views. Visible changes come back through the WorkListener
     * callbacks and event handlers in this class.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.ib_care_type:
                    //接单 空车or载客
                    WorkManager.getInstance().changeCareType();
                    break;
                case R.id.rl_work:
                    //开始接单
                    WorkManager.getInstance().startWork();
                    break;
                case R.id.tv_off_work:
                    //下班
                    WorkManager.getInstance().endWork();
                    break;
                case R.id.ib_expressed:
                    startActivity(new Intent(getActivity(), ExpressedActivity.class));
                    break;
            }
        }
    };
    /**
     * Although it is declared after the methods, the field initializer runs during construction,
     * so every method sees this value.
     */
    private String tag = "WorkFragment";



    /**
     * Applies one of two palettes, depending on Constants.isNinghtColor. In both palettes, the
     * care-type icon is chosen by order type: 0 picks the empty-car icon and any other value picks
     * the carrying icon.
     */
    private void initNightColor() {
        if (!Constants.isNinghtColor) {
            //正常
            rl_work_top.setBackgroundResource(R.drawable.shape_gradient_top_bg);
            tv_receipt_set.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_receipt_range.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_service_time.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_service_time_slot.setTextColor(getResources().getColor(R.color.third_title_color));

            rl_main_layout.setBackgroundResource(R.color.white);
            iv_app_name.setImageResource(R.mipmap.icon_app_name);
            rl_top_layout.setBackgroundResource(R.drawable.shape_white_4dp);
            tv_today_title.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_today_value.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_service_time.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_service_time_value.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_top_line_one.setBackgroundResource(R.color.ling_gray_bg);
            tv_line_two.setBackgroundResource(R.color.ling_gray_bg);
            tv_receipt_range_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_receipt_set_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_service_time_slot_value.setTextColor(getResources().getColor(R.color.main_color));
            rl_sysmsg_title.setBackgroundResource(R.drawable.shape_white_topleft_topright_6dp);
            tv_sysmsg_title.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_work.setTextColor(getResources().getColor(R.color.white));
            tv_off_work.setTextColor(getResources().getColor(R.color.white));
            tv_line_three.setBackgroundResource(R.color.ling_gray_bg);
            tv_title.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_value.setTextColor(getResources().getColor(R.color.second_title_color));
            if (OrderManager.getInstance().getOrderType()==0) {
                ib_care_type.setImageResource(R.mipmap.icon_empty_care);
            } else {
                ib_care_type.setImageResource(R.mipmap.icon_carrying);
            }

        }else {
            //夜间模式
            rl_work_top.setBackgroundResource(R.drawable.shape_gradient_top_bg_night);
            tv_receipt_set.setTextColor(getResources().getColor(R.color.night_364757));
            tv_receipt_range.setTextColor(getResources().getColor(R.color.night_364757));
            tv_service_time.setTextColor(getResources().getColor(R.color.night_364757));
            tv_service_time_slot.setTextColor(getResources().getColor(R.color.night_364757));

            iv_app_name.setImageResource(R.mipmap.icon_app_name_night);
            rl_main_layout.setBackgroundResource(R.color.night_13212E);
            rl_top_layout.setBackgroundResource(R.drawable.shape_white_4dp_night);
            tv_today_title.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_today_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_service_time.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_service_time_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_top_line_one.setBackgroundResource(R.color.night_line);
            tv_line_two.setBackgroundResource(R.color.night_line);
            tv_receipt_range_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_receipt_set_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_service_time_slot_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            rl_sysmsg_title.setBackgroundResource(R.drawable.shape_white_topleft_topright_6dp_night);
            tv_sysmsg_title.setTextColor(getResources().getColor(R.color.white));
            tv_work.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_off_work.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_line_three.setBackgroundResource(R.color.night_line);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            tv_value.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            if (OrderManager.getInstance().getOrderType()==0) {
                ib_care_type.setImageResource(R.mipmap.icon_empty_care_night);
            } else {
                ib_care_type.setImageResource(R.mipmap.icon_carrying_night);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(TodayIncomeBean todayIncomeBean) {
        // The income text is shown exactly as received; a null value leaves the previous text in
        // place.
        if (todayIncomeBean!=null&&todayIncomeBean.getTodayIncome()!=null) {
            tv_today_value.setText(todayIncomeBean.getTodayIncome());
        }
    }

    /**
     * isOpen only decides whether the care-type row is shown; everything else always switches to
     * the working state. Disabling rl_work blocks another start until endWorkListener re-enables
     * it. Because the parameter is a boxed Boolean, a null value throws when it is unboxed.
     */
    @Override
    public void startWorkListener(Boolean isOpen) {
        if (isOpen) {
            rl_card_type.setVisibility(View.VISIBLE);
        }else {
            rl_card_type.setVisibility(View.GONE);
        }
        tv_work.setText("接单中");
        wait_progress.setVisibility(View.VISIBLE);
        rl_off_work.setVisibility(View.VISIBLE);
        rl_work.setEnabled(false);
        rl_expressed.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startWorkListener and hides the care-type row. It also runs when an OffWorkBean
     * event arrives.
     */
    @Override
    public void endWorkListener() {
        rl_off_work.setVisibility(View.GONE);
        rl_card_type.setVisibility(View.GONE);
        tv_work.setText("接单上班");
        wait_progress.setVisibility(View.GONE);
        rl_work.setEnabled(true);
        rl_expressed.setVisibility(View.GONE);
    }

    /**
     * Forwards the car state from the event to one of the two listener callbacks below, so both
     * paths set the view in the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusChangeCareType eventBusChangeCareType) {
        if (eventBusChangeCareType!=null) {
            if (eventBusChangeCareType.getEmptyCare()) {
                initEmptyCareListener();
            }else {
                initCarryingListener();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean offWorkBean) {
        endWorkListener();
    }

    /**
     * Sets the empty-car icon for the current color mode and the working text. It leaves
     * rl_card_type and the enabled state of rl_work unchanged.
     */
    @Override
    public void initEmptyCareListener() {
        if (!Constants.isNinghtColor) {
            ib_care_type.setImageResource(R.mipmap.icon_empty_care);
        }else {
            ib_care_type.setImageResource(R.mipmap.icon_empty_care_night);
        }
        tv_work.setText("接单中");
        wait_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the empty-car case, but with the carrying icon and the carrying text.
     */
    @Override
    public void initCarryingListener() {
        if (!Constants.isNinghtColor) {
            ib_care_type.setImageResource(R.mipmap.icon_carrying);
        }else {
            ib_care_type.setImageResource(R.mipmap.icon_carrying_night);
        }
        tv_work.setText("载客中");
        wait_progress.setVisibility(View.VISIBLE);
    }


}
