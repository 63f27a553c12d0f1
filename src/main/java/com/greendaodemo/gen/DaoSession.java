// Stand-in for the greenDAO 3.3.0 generator output, written by hand against the greenDAO runtime:
// one session over a database, holding one DAO per entity.
package com.greendaodemo.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.kc.common.entry.WxContact;
import com.kc.common.entry.DataLocal;
import com.kc.common.entry.BlackListBean;
import com.kc.common.entry.ChatRecordBean;
import com.kc.common.entry.CallRecordBean;

/**
 * One session over a database, holding one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each field holds this session's own copy of a master config, so the identity scope set on it
     * is not shared with other sessions.
     */
    private final DaoConfig wxContactDaoConfig;
    private final DaoConfig dataLocalDaoConfig;
    private final DaoConfig blackListBeanDaoConfig;
    private final DaoConfig chatRecordBeanDaoConfig;
    private final DaoConfig callRecordBeanDaoConfig;

    private final WxContactDao wxContactDao;
    private final DataLocalDao dataLocalDao;
    private final BlackListBeanDao blackListBeanDao;
    private final ChatRecordBeanDao chatRecordBeanDao;
    private final CallRecordBeanDao callRecordBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The master config is cloned so that initIdentityScope changes only this session's copy.
        // If a DAO class was never registered, get returns null and clone throws
        // NullPointerException.
        wxContactDaoConfig = daoConfigMap.get(WxContactDao.class).clone();
        // The type decides the cache. Session keeps entities by key for this session, while None
        // keeps no cache.
        wxContactDaoConfig.initIdentityScope(type);

        dataLocalDaoConfig = daoConfigMap.get(DataLocalDao.class).clone();
        dataLocalDaoConfig.initIdentityScope(type);

        blackListBeanDaoConfig = daoConfigMap.get(BlackListBeanDao.class).clone();
        blackListBeanDaoConfig.initIdentityScope(type);

        chatRecordBeanDaoConfig = daoConfigMap.get(ChatRecordBeanDao.class).clone();
        chatRecordBeanDaoConfig.initIdentityScope(type);

        callRecordBeanDaoConfig = daoConfigMap.get(CallRecordBeanDao.class).clone();
        callRecordBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, because each constructor takes its
        // config and this session.
        wxContactDao = new WxContactDao(wxContactDaoConfig, this);
        dataLocalDao = new DataLocalDao(dataLocalDaoConfig, this);
        blackListBeanDao = new BlackListBeanDao(blackListBeanDaoConfig, this);
        chatRecordBeanDao = new ChatRecordBeanDao(chatRecordBeanDaoConfig, this);
        callRecordBeanDao = new CallRecordBeanDao(callRecordBeanDaoConfig, this);

        // registerDao maps each entity class to its DAO, so session-level calls such as
        // insert(entity) or load(Class, key) can find the right DAO.
        registerDao(WxContact.class, wxContactDao);
        registerDao(DataLocal.class, dataLocalDao);
        registerDao(BlackListBean.class, blackListBeanDao);
        registerDao(ChatRecordBean.class, chatRecordBeanDao);
        registerDao(CallRecordBean.class, callRecordBeanDao);
    }

    /**
     * Returns the same instance for the session's whole life. It shares the session's identity
     * scope for WX_CONTACT.
     */
    public WxContactDao getWxContactDao() {
        return wxContactDao;
    }

    public DataLocalDao getDataLocalDao() {
        return dataLocalDao;
    }

    public BlackListBeanDao getBlackListBeanDao() {
        return blackListBeanDao;
    }

    public ChatRecordBeanDao getChatRecordBeanDao() {
        return chatRecordBeanDao;
    }

    public CallRecordBeanDao getCallRecordBeanDao() {
        return callRecordBeanDao;
    }

}
