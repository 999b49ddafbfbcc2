/*
 * Stores the app's local data in greenDAO tables: location records, system messages, orders and
 * chat history. Every method reaches the tables through the DAO session held by MyApplication and
 * is called on the one instance from getInstance. Most list and single-row reads return null
 * instead of an empty result, so callers must check for null. Single-row updates delete the row
 * and insert the changed object again, so they depend on the matching query and delete methods.
 * queryLastOrder keeps lastOrderId between calls, so the order of orders it returns depends on
 * always using the same instance.
 */
package com.draratra.driver95128.green_dao;

import android.util.Log;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.services.LocateRecords;
import com.draratra.driver95128.services.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static DBManager dbManager;

    /**
     * Synchronized so two threads calling at the same time cannot each create their own instance.
     */
    public static synchronized DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    //Locate_Records

    public void insertLocateRecords(LocateRecords locateRecords, String userToken) {
        Log.e("MyApplication", "插入经纬度");
        int uid = locateRecords.getUid();
        // Loads every stored record for this uid, in the query's default order, so the pruning
        // below can pick rows by position.
        List<LocateRecords> locateRecordsList = MyApplication.getInstance().daoSession.getLocateRecordsDao().queryBuilder().where(LocateRecordsDao.
                Properties.Uid.eq(uid)).list();
        // Pruning only starts when more than 300 records are stored. With 301 records, positions
        // 0, 2, …, 300 are deleted (151 rows), leaving 150 before the new record is added.
        if (locateRecordsList != null && locateRecordsList.size() > 300) {
            // Thin out stored records by dropping every other one
            List<Long> longList = new ArrayList<>();
            int conut = 0;
            for (LocateRecords records : locateRecordsList) {
                if (conut % 2 == 0) {
                    longList.add(records.getId());
                }
                conut++;
            }
            // The chosen keys are deleted in one transaction.
            MyApplication.getInstance().daoSession.getLocateRecordsDao().deleteByKeyInTx(longList);
        }
        // The new record is inserted only after pruning, so it is never among the rows removed in
        // this call.
        MyApplication.getInstance().daoSession.getLocateRecordsDao().insert(locateRecords);
        // Each insert is followed by a call to LocationManager.upLocation with the same uid and
        // token.
        LocationManager.upLocation(uid, userToken, false);
    }

    public List<LocateRecords> getLocateRecords(int driver_uid) {
        // Returns at most 10 records for the driver in the query's default order, or null when
        // there are none.
        List<LocateRecords> locateRecordsList = MyApplication.getInstance().daoSession.getLocateRecordsDao().queryBuilder().where(LocateRecordsDao
                .Properties.Uid.eq(driver_uid)).limit(10).list();
        if (locateRecordsList != null && locateRecordsList.size() > 0) {
            return locateRecordsList;
        } else {
            return null;
        }
    }

    public void deleteLocateRecords(List<Long> longList) {
        try {
            // Any exception from the delete is ignored, so the caller cannot tell whether the rows
            // were removed.
            MyApplication.getInstance().daoSession.getLocateRecordsDao().deleteByKeyInTx(longList);
        } catch (Exception e) {

        }
    }


    //LocalSystemMsg

    public void insertSystemMsg(SysMsgBean sysMsgBean, UserBean userBean) {
        // Builds a local row from the server message. The nested content object is read three
        // times, so getContent() must not return null here.
        LocalSystemMsg localSystemMsg = new LocalSystemMsg();
        localSystemMsg.setAuto_time(sysMsgBean.getInsert_time());
        localSystemMsg.setContent(sysMsgBean.getContent().getContent());
        localSystemMsg.setTitle(sysMsgBean.getTitle());
        localSystemMsg.setMsgId(sysMsgBean.getId());
        localSystemMsg.setImage(sysMsgBean.getContent().getImage());
        localSystemMsg.setUri(sysMsgBean.getContent().getUri());
        // New messages start as unread (0). upDateLocalSysMsg later sets this to 1.
        localSystemMsg.setIsReadEd(0);
        // The uid is stored as a string, so query and queryAllSysMsg must be given the user id in
        // string form.
        localSystemMsg.setUserId("" + userBean.getUid());
        MyApplication.getInstance().daoSession.getLocalSystemMsgDao().insert(localSystemMsg);
    }

    public Boolean queryHasSysMsg(String sysMg_id) {
        // True when at least one local row has this message id.
        List<LocalSystemMsg> localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where
                (LocalSystemMsgDao.Properties.MsgId.eq(sysMg_id)).list();
        if (localSystemMsgList != null && localSystemMsgList.size() > 0) {
            return true;
        }
        return false;
    }

    public List<LocalSystemMsg> query(String driver_id, long oldestTime) {
        List<LocalSystemMsg> localSystemMsgList;
        // oldestTime works as a paging cursor, and 0 means the first page. With 0, the five newest
        // messages come back. With 1000, the next five messages whose Auto_time is below 1000 come
        // back, newest first.
        if (oldestTime != 0) {
            localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where(LocalSystemMsgDao.Properties.UserId
                    .eq(driver_id)).where(LocalSystemMsgDao.Properties.Auto_time.lt(oldestTime)).orderDesc(LocalSystemMsgDao.Properties.Auto_time).limit(5)
                    .list();
            Log.e("sysmsg", "查询更多=" + localSystemMsgList.size());
        } else {
            localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where(LocalSystemMsgDao.Properties.UserId
                    .eq(driver_id)).orderDesc(LocalSystemMsgDao.Properties.Auto_time).limit(5).list();
            Log.e("sysmsg", "初始化查询=" + localSystemMsgList.size());
        }
        if (localSystemMsgList != null && localSystemMsgList.size() > 0) {
            return localSystemMsgList;
        } else {
            return null;
        }
    }

    /**
     * Marks a message as read. Only the first row with this msgId is changed.
     */
    public void upDateLocalSysMsg(String msgId) {
        if (msgId != null) {
            List<LocalSystemMsg> localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where
                    (LocalSystemMsgDao.Properties.MsgId.eq(msgId)).list();
            if (localSystemMsgList != null && localSystemMsgList.size() > 0) {
                LocalSystemMsg localSystemMsg = localSystemMsgList.get(0);
                localSystemMsg.setIsReadEd(1);
                // The row is deleted by its local key, found through querySysMsgId, and then the
                // in-memory copy with IsReadEd set to 1 is inserted again.
                DBManager.getInstance().deleteSystemMsg(msgId);
                MyApplication.getInstance().daoSession.getLocalSystemMsgDao().insert(localSystemMsg);
            }
        }
    }


    public List<LocalSystemMsg> queryAllSysMsg(String userId) {
        // Returns all of the user's messages, newest first, or null when there are none.
        List<LocalSystemMsg> localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where
                (LocalSystemMsgDao.Properties.UserId.eq(userId)).orderDesc(LocalSystemMsgDao.Properties.Auto_time).list();
        if (localSystemMsgList != null && localSystemMsgList.size() > 0) {
            return localSystemMsgList;
        }
        return null;
    }

    /**
     * Maps a server message id to the local primary key of the first matching row, or returns 0
     * when no row matches.
     */
    public long querySysMsgId(String msgId) {
        List<LocalSystemMsg> localSystemMsgList = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder().where
                (LocalSystemMsgDao.Properties.MsgId.eq(msgId)).list();
        if (localSystemMsgList != null && localSystemMsgList.size() != 0) {
            LocalSystemMsg localSystemMsg = localSystemMsgList.get(0);
            return localSystemMsg.getId();
        } else {
            return 0;
        }
    }

    public void deleteSystemMsg(String msgId) {
        try {
            // Looks up the local key first and then deletes by it. Any exception is ignored.
            MyApplication.getInstance().daoSession.getLocalSystemMsgDao().deleteByKeyInTx(new Long[]{querySysMsgId(msgId)});
        } catch (Exception e) {

        }
    }

    public void deleteAllSystemMsg() {
        try {
            // Removes the messages of every user, not only those of the current user.
            MyApplication.getInstance().daoSession.getLocalSystemMsgDao().deleteAll();
        } catch (Exception e) {

        }
    }

    //OrderingBean

    public void insertOrder(OrderingBean orderingBean) {
        // Orders are unique by id. A second insert with the same id only writes a log line.
        if (!queryHasOrder(orderingBean.getId())) {
            MyApplication.getInstance().daoSession.getOrderingBeanDao().insert(orderingBean);
            Log.e("OrderManager", "插入订单消息");
        } else {
            Log.e("OrderManager", "插入订单失败,数据库中已有该订单");
        }
    }

    public OrderingBean queryOrder(long order_id) {
        // Returns the first row with this id, or null.
        List<OrderingBean> orderingBeans = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder().where(OrderingBeanDao.Properties
                .Id.eq(order_id)).list();
        if (orderingBeans != null && orderingBeans.size() > 0) {
            return orderingBeans.get(0);
        } else {
            return null;
        }
    }

    //操作orderId
    private long lastOrderId = 0;

    //查询一条记录
    public synchronized OrderingBean queryLastOrder() {
        // Orders with ReceiptOrder 0 are served first, and while any exists the same first row
        // comes back on every call, played or not. Otherwise the walk goes down by id from
        // lastOrderId over unplayed orders. lastOrderId lives only in this instance and starts at
        // 0, so the first call finds nothing and goes to the reset branch. With ids 5, 3, 1 the
        // calls return 5, 3, 1, then reset and return 5 again.
        List<OrderingBean> orderingBeans = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder().where(OrderingBeanDao
                .Properties.ReceiptOrder.eq(0)).list();
        if (orderingBeans != null && orderingBeans.size() > 0) {
            Log.e("OrderManager", "DBManger-派单");
        } else {
            Log.e("OrderManager", "DBManger-抢单");
            // The le bound still includes the id returned last time, but that row was marked
            // played, so the IsPlayed filter skips it.
            orderingBeans = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder().where(OrderingBeanDao.Properties.Id
                    .le(lastOrderId), OrderingBeanDao.Properties.IsPlayed.eq(0)).orderDesc(OrderingBeanDao.Properties.Id).limit(1).list();
        }
        if (orderingBeans != null && orderingBeans.size() > 0) {
            OrderingBean orderingBean = orderingBeans.get(0);
            // The order is marked played before it is saved, so the next call moves on to a lower
            // id.
            orderingBean.setPlayed(1);
            lastOrderId = orderingBean.getId();
            upDateOrder(orderingBean);
            return orderingBean;
        } else {//全部已读后,重置已读
            Log.e("OrderManager", "全部已读-全部重置已读状态");
            // queryAllOrder sorts by id descending, so element 0 is the highest id and the walk
            // starts from the top again.
            List<OrderingBean> allOrders = queryAllOrder();
            Log.e("OrderManager", "orderingBeans=" + allOrders);
            if (allOrders != null && allOrders.size() > 0) {
                for (int i = 0; i < allOrders.size(); i++) {
                    allOrders.get(i).setPlayed(0);
                }
                // All played flags are cleared in one transaction. Only then is the first order
                // marked and saved again through upDateOrder.
                upDateAllOrder(allOrders);
                allOrders.get(0).setPlayed(1);
                lastOrderId = allOrders.get(0).getId();
                upDateOrder(allOrders.get(0));
                return allOrders.get(0);
            }
        }
        // Null comes back only when the table has no orders at all.
        return null;
    }

    //查询所有
    public List<OrderingBean> queryAllOrder() {
        // Every order, highest id first, or null when the table is empty.
        List<OrderingBean> orderingBeans = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder().orderDesc(OrderingBeanDao
                .Properties.Id).list();
        if (orderingBeans != null && orderingBeans.size() > 0) {
            return orderingBeans;
        }
        return null;
    }

    //删除单条记录
    public void deleteOrder(long order_id) {
        try {
            // The row is looked up by id and then deleted. Any exception from the lookup or the
            // delete is ignored.
            OrderingBean orderingBean = queryOrder(order_id);
            MyApplication.getInstance().daoSession.getOrderingBeanDao().delete(orderingBean);
        } catch (Exception e) {

        }
    }

    //修改
    public void upDateOrder(OrderingBean orderingBean) {
        // Replaces the stored row by deleting by id and inserting the object again, so the whole
        // row takes the object's current values.
        if (orderingBean != null) {
            DBManager.getInstance().deleteOrder(orderingBean.getId());
            MyApplication.getInstance().daoSession.getOrderingBeanDao().insert(orderingBean);
        }
    }

    private void upDateAllOrder(List<OrderingBean> orderingBeans) {
        // Writes every order in one transaction. Unlike upDateOrder, it does not delete and
        // reinsert.
        MyApplication.getInstance().daoSession.getOrderingBeanDao().updateInTx(orderingBeans);
    }


    public Boolean queryHasOrder(long order_id) {
        // True when any order with this id is stored. insertOrder uses it to skip duplicates.
        List<OrderingBean> orderingBeans = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder().where(OrderingBeanDao.
                Properties.Id.eq(order_id)).list();
        if (orderingBeans != null && orderingBeans.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    //MsgHistoryBean  聊天消息记录

    public void insertChatMsg(MsgHistoryBean msgHistoryBean) {
        // A null message is not inserted; it only produces a log line.
        if (msgHistoryBean != null) {
            MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().insert(msgHistoryBean);
            Log.e("ChatActivity", "插入聊天消息");
        } else {
            Log.e("ChatActivity", "插入聊天消息失败");
        }

    }

    public List<MsgHistoryBean> queryChatMsg(long orderId) {
        // All chat messages for the order in the query's default order, or null when there are
        // none.
        List<MsgHistoryBean> msgHistoryBeans = MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().queryBuilder().where
                (MsgHistoryBeanDao.Properties.OrderId.eq(orderId)).list();
        if (msgHistoryBeans != null && msgHistoryBeans.size() > 0) {
            return msgHistoryBeans;
        } else {
            return null;
        }
    }

    public Boolean queryRepeatMessage(long orderId, String from_id, long sendTime) {
        // A message counts as a repeat when the order id and timestamp match. from_id plays no
        // part in the match, so two senders with the same timestamp in one order are treated as a
        // repeat.
        List<MsgHistoryBean> msgHistoryBeans = MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().queryBuilder().where
                (MsgHistoryBeanDao.Properties.OrderId.eq(orderId)).where(MsgHistoryBeanDao.Properties.Timestamp.eq(sendTime)).list();
        if (msgHistoryBeans != null && msgHistoryBeans.size() > 0) {
            Log.e("MyMqttService", "orderId=" + orderId);
            Log.e("MyMqttService", "sendTime=" + sendTime);
            return true;
        } else {
            return false;
        }
    }

    public int queryChatMsgUnReadNum(long orderId) {
        // Counts messages whose UnReaded field equals 0 and returns 0 when there are none.
        List<MsgHistoryBean> msgHistoryBeans = MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().queryBuilder().where
                (MsgHistoryBeanDao.Properties.OrderId.eq(orderId)).where(MsgHistoryBeanDao.Properties.UnReaded.eq(0)).list();
        if (msgHistoryBeans != null && msgHistoryBeans.size() > 0) {
            return msgHistoryBeans.size();
        }
        return 0;
    }

    public void upChatMsg(MsgHistoryBean msgHistoryBean) {
        // Updates a message by deleting it and inserting the same object again.
        MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().delete(msgHistoryBean);
        MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().insert(msgHistoryBean);
    }

    public void deleteMsgHistory(long order_id) {
        try {
            // When the order has no messages, queryChatMsg returns null. Calling size() on it
            // throws, the exception is caught, and nothing is deleted.
            List<MsgHistoryBean> msgHistoryBeans = queryChatMsg(order_id);
            for (int i = 0; i < msgHistoryBeans.size(); i++) {
                if (msgHistoryBeans.get(i) != null) {
                    MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().delete(msgHistoryBeans.get(i));
                }
            }
        } catch (Exception e) {

        }
    }
}
