/*
 * Stores and reads a friend flag per number in the local greenDAO database. updateWxContact
 * inserts a row for an unseen number or overwrites the flag on the first row matching it, and
 * queryWxContact reads that same first match, returning 0 when there is none.
 */
package com.kc.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.greendaodemo.gen.DaoMaster;
import com.greendaodemo.gen.DaoSession;
import com.greendaodemo.gen.WxContactDao;
import com.kc.common.entry.WxContact;

import java.util.List;

public class WxContactHelper {

    public static void updateWxContact(Context context,int isFriend,String number) {
        WxContactDao wxContactDao=getDao(context);
        List<WxContact> contactList= wxContactDao.queryBuilder().where(WxContactDao.Properties.Number.eq(number)).list();
        // Works as an upsert keyed by number; if several rows share the number, only the first
        // returned is updated.
        if(contactList==null||contactList.size()==0){
            WxContact wxContact=new WxContact();
            wxContact.setIsFriend(isFriend);
            wxContact.setNumber(number);
            wxContactDao.insert(wxContact);
        }else{
            WxContact wxContact=contactList.get(0);
            wxContact.setIsFriend(isFriend);
            wxContactDao.update(wxContact);
        }
    }


    public static int queryWxContact(Context context,String number) {
        WxContactDao wxContactDao=getDao(context);
        List<WxContact> contactList= wxContactDao.queryBuilder().where(WxContactDao.Properties.Number.eq(number)).list();
        if(contactList==null||contactList.size()==0){
            // 0 stands for a number with no stored row, so callers cannot tell it from a stored
            // flag of 0.
            return 0;
        }else{
            return contactList.get(0).getIsFriend();
        }
    }

    private static WxContactDao  getDao(Context context){
        // Each call opens the database named "xdtx" through the generated DevOpenHelper, which
        // creates the schema on first open, and builds a fresh session on it.
        DaoMaster.DevOpenHelper devOpenHelper=new DaoMaster.DevOpenHelper(context, "xdtx", null);
        SQLiteDatabase sqLiteDatabase= devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster=new DaoMaster(sqLiteDatabase);
        DaoSession daoSession=daoMaster.newSession();
        return daoSession.getWxContactDao();
    }
}
