/*
 * Renders chat history rows, placing passenger messages on the left and every other sender on the
 * right, each with a round avatar loaded by Glide. convert decides for each row whether to show a
 * time label by replaying the earlier messages in list order, then fills the side that matches the
 * sender and hides the other. getTime turns a message time into label text that gets shorter the
 * closer it is to the current year and month.
 */
package com.draratra.driver95128.adapters;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draratra.driver95128.R;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.utils.GlideCircleTransform;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Time labels depend on lastTime, the time of the last labelled message before the row in the
 * list. It is worked out again from the list on each convert call, so whether a label shows
 * depends on list order, not on the order rows are bound.
 */
public class ChatMessageAdapter extends BaseQuickAdapter<MsgHistoryBean, BaseViewHolder> {

    private long lastTime = 0;
    /**
     * This is the gap above which a new time label is shown: 60 * 5 * 1000 = 300000 ms, five
     * minutes.
     */
    private long showTime = 60 * 5 * 1000;

    /**
     * Both option sets show a placeholder while loading and crop the avatar to a circle with
     * GlideCircleTransform.
     */
    private final RequestOptions leftOptions = new RequestOptions()
            .placeholder(R.mipmap.icon_passenger_default_head)
            .transform(new GlideCircleTransform(mContext));

    private final RequestOptions rightOptions = new RequestOptions()
            .placeholder(R.mipmap.icon_default_diver_head)
            .transform(new GlideCircleTransform(mContext));

    /**
     * 司机头像
     */
    private String driverHead;

    /**
     * 乘客头像
     */
    private String passengerHead;

    public ChatMessageAdapter(int layoutResId, @Nullable List<MsgHistoryBean> data, String driverHead, String passengerHead) {
        super(layoutResId, data);
        this.driverHead = driverHead;
        this.passengerHead = passengerHead;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgHistoryBean item) {
        // Timestamps are scaled by 1000 to milliseconds. With times 1000, 1100 and 1400 s, the
        // first is labelled, the second is 100000 ms after it and hidden, and the third is 400000
        // ms after the first labelled one and labelled.
        long time = item.getTimestamp() * 1000;
        lastTime = 0;
        // indexOf matches by equals and returns the first match, so only the messages before that
        // index are replayed.
        for (MsgHistoryBean earlier : mData.subList(0, mData.indexOf(item))) {
            if (earlier.getTimestamp() * 1000 - lastTime > showTime) {
                lastTime = earlier.getTimestamp() * 1000;
            }
        }
        TextView tvTime = helper.getView(R.id.tv_time);
        if (time - lastTime > showTime) {
            lastTime = time;
            tvTime.setText(getTime(time));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }

        // Both bubbles are set on every bind because holders are reused; sendUser 0 is the
        // passenger, and any other value is the driver.
        if (item.getSendUser() == 0) {//乘客发送的消息
            helper.setVisible(R.id.rl_left_message, true);
            helper.setGone(R.id.rl_right_message, false);
            helper.setText(R.id.tv_left_message, item.getMsgValue());
            ImageView imageView = helper.getView(R.id.iv_left_head);
            // A null or empty head url falls back to the default passenger picture.
            if (passengerHead != null && !TextUtils.isEmpty(passengerHead)) {
                Glide.with(mContext).load(passengerHead).apply(leftOptions).into(imageView);
            } else {
                Glide.with(mContext).load(R.mipmap.icon_passenger_default_head).apply(leftOptions).into(imageView);
            }
        } else {
            helper.setVisible(R.id.rl_right_message, true);
            helper.setGone(R.id.rl_left_message, false);
            helper.setText(R.id.tv_right_message, item.getMsgValue());
            ImageView imageView = helper.getView(R.id.iv_right_head);
            // The driver side uses the same fallback, with the driver placeholder.
            if (driverHead != null && !TextUtils.isEmpty(driverHead)) {
                Glide.with(mContext).load(driverHead).apply(rightOptions).into(imageView);
            } else {
                Glide.with(mContext).load(R.mipmap.icon_default_diver_head).apply(rightOptions).into(imageView);
            }
        }

    }

    /**
     * Hours, minutes and seconds are padded to two digits, while month and day are not. Only year
     * and month are compared, so a message from any day of the current month shows just the time,
     * and a message from a different year adds the year.
     */
    private String getTime(long timeInMillis) {

        int currentYear;
        int currentMonth;//月份是从0开始的,要比正常的月份小1
        Calendar currentCalendar = Calendar.getInstance();
        currentYear = currentCalendar.get(Calendar.YEAR);
        currentMonth = currentCalendar.get(Calendar.MONTH);
        currentMonth += 1;

        Calendar itemCalendar = Calendar.getInstance();
        itemCalendar.setTime(new Date(timeInMillis));
        int itemYear = itemCalendar.get(Calendar.YEAR);
        int itemMonth = itemCalendar.get(Calendar.MONTH);
        itemMonth += 1;
        int itemDay = itemCalendar.get(Calendar.DAY_OF_MONTH);
        int itemHour = itemCalendar.get(Calendar.HOUR_OF_DAY);
        int itemMin = itemCalendar.get(Calendar.MINUTE);
        int itemSec = itemCalendar.get(Calendar.SECOND);
        String hour = "";
        String min = "";
        if (itemHour < 10) {
            hour = "0" + itemHour;
        } else {
            hour = itemHour + "";
        }
        if (itemMin < 10) {
            min = "0" + itemMin;
        } else {
            min = itemMin + "";
        }
        String sec = itemSec < 10 ? "0" + itemSec : itemSec + "";
        if (currentYear == itemYear) {
            if (currentMonth == itemMonth) {
                return hour + ":" + min + ":" + sec;
            } else {
                return itemMonth + "月" + itemDay + "日 " + hour + ":" + min + ":" + sec;
            }
        } else {
            return itemYear + "年" + itemMonth + "月" + itemDay + "日 " + hour + ":" + min + ":" + sec;
        }

    }
}
