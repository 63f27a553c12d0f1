/*
 * Keeps one ChatRecordBean row per recording file in a greenDAO database and updates it by file
 * name. insertTime creates the row with duration 0, and updateDuration adds 1 on each call, so
 * duration counts those calls. setHelp and setImportant overwrite the two flags, and
 * getChatRecordBean reads the row back. Each lookup uses the first row whose FileName matches and
 * does nothing, or returns null, when none does.
 */
package com.kc.chatrecord.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.greendaodemo.gen.ChatRecordBeanDao;
import com.greendaodemo.gen.DaoMaster;
import com.kc.common.entry.ChatRecordBean;

import java.util.List;

public class RecordTimeHelper {

    public static final String TAG = "com.kc.chatrecord.util.RecordTimeHelper";


    /**
     * Insert errors are not thrown; their message is appended to the log file through
     * LogUtils.saveToSDCard.
     */
    public static void insertTime(Context context, String serialNumber, String fileName, String time) {
        ChatRecordBean recordBean = new ChatRecordBean();
        recordBean.setFileName(fileName);
        recordBean.setSerialNumber(serialNumber);
        recordBean.setTime(time);
        recordBean.setDuration(0L);
        try {
            getDao(context).insertInTx(recordBean);
        } catch (Exception e) {
            LogUtils.saveToSDCard(e.getMessage());
        }
    }

    public static void updateDuration(Context context, String fileName) {
        ChatRecordBeanDao dao = getDao(context);

        // If several rows share the file name, only the first one returned is changed.
        List<ChatRecordBean> list = dao.queryBuilder().where(ChatRecordBeanDao.Properties.FileName.eq(fileName)).list();
        ChatRecordBean bean = null;
        if (list.size() != 0) {
            bean = list.get(0);
        }
        if (bean != null) {
            // Read, add one, write back, with no transaction around the pair.
            bean.setDuration(bean.getDuration() + 1L);
            dao.update(bean);
        }

    }

    public static void setHelp(Context context, String fileName, int isHelp) {

        ChatRecordBeanDao dao = getDao(context);

        List<ChatRecordBean> list = dao.queryBuilder().where(ChatRecordBeanDao.Properties.FileName.eq(fileName)).list();
        ChatRecordBean bean = null;
        if (list.size() != 0) {
            bean = list.get(0);
        }
        if (bean != null) {
            bean.setHelp(isHelp);
            dao.update(bean);
        }
    }

    public static void setImportant(Context context, String fileName, int isImportant) {

        ChatRecordBeanDao dao = getDao(context);

        List<ChatRecordBean> list = dao.queryBuilder().where(ChatRecordBeanDao.Properties.FileName.eq(fileName)).list();
        ChatRecordBean bean = null;
        if (list.size() != 0) {
            bean = list.get(0);
        }
        if (bean != null) {
            bean.setImportant(isImportant);
            dao.update(bean);
        }
    }

    public static ChatRecordBean getChatRecordBean(Context context, String fileName) {
        ChatRecordBeanDao dao = getDao(context);

        List<ChatRecordBean> list = dao.queryBuilder().where(ChatRecordBeanDao.Properties.FileName.eq(fileName)).list();
        if (list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }

    }

    /**
     * Removes every row in the table, not only rows for one serial number.
     */
    public static void deleteAll(Context context) {
        ChatRecordBeanDao dao = getDao(context);
        dao.deleteAll();

    }

    /**
     * Built once from the application context, so the cached helper holds no Activity.
     */
    private static DaoMaster.DevOpenHelper helper;

    /**
     * Opens database "xdtx" once through one kept helper, so every call shares its connection; each
     * call gets a new session on it. DevOpenHelper drops and recreates all tables when the schema
     * version changes.
     */
    private static synchronized ChatRecordBeanDao getDao(Context context) {
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "xdtx", null);
        }
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        DaoMaster master = new DaoMaster(writableDatabase);
        return master.newSession().getChatRecordBeanDao();
    }


}
