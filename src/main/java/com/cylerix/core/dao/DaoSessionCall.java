/*
 * Builds one unit of work over the call database from a DaoMasterCall's config map. Each of the
 * twelve DAO configs is cloned and given the requested identity scope, so entity caches belong to
 * this session alone. A DAO is then built on each clone, and the DAO is registered under its
 * entity class. Because of this registration, the generic session operations inherited from
 * AbstractDaoSession can find the right DAO from an entity's class. clearIdentityScopes empties
 * those per-session caches.
 */
package com.cylerix.core.dao;

import com.cylerix.core.dao.model.BlackNumber;
import com.cylerix.core.dao.model.CallNameInfo;
import com.cylerix.core.dao.model.GuideNumber;
import com.cylerix.core.dao.model.InterceptedNumber;
import com.cylerix.core.dao.model.MarkInfo;
import com.cylerix.core.dao.model.MarkItem;
import com.cylerix.core.dao.model.MarkType;
import com.cylerix.core.dao.model.PostNumber;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSessionCall extends AbstractDaoSession {

    /**
     * Private copies of the master's configs; the identity scope lives inside each copy, so two
     * sessions never share cached entities.
     */
    public final DaoConfig blackNumberDaoClone;
    public final DaoConfig interceptedNumberDaoClone;
    public final DaoConfig postNumberDaoClone;
    public final DaoConfig guideNumberDaoClone;
    public final DaoConfig markInfoDaoClone;
    public final DaoConfig markItemDaoClone;
    public final DaoConfig markTypeDaoClone;
    public final DaoConfig whiteNumberDaoClone;
    public final DaoConfig nonTraceCallsDaoClone;
    public final DaoConfig privateContactDaoClone;
    public final DaoConfig topContactDaoClone;
    public final DaoConfig callNameInfoDaoClone;

    /**
     * Created once in the constructor and exposed both as public fields and through the getters
     * below.
     */
    public final BlackNumberDao blackNumberDao;
    public final InterceptedNumberDao interceptedNumberDao;
    public final PostNumberDao postNumberDao;
    public final GuideNumberDao guideNumberDao;
    public final MarkInfoDao markInfoDao;
    public final MarkItemDao markItemDao;
    public final MarkTypeDao markTypeDao;
    public final WhiteNumberDao whiteNumberDao;
    public final NonTraceCallsDao nonTraceCallsDao;
    public final PrivateContactDao privateContactDao;
    public final TopContactDao topContactDao;
    public final CallNameInfoDao callNameInfoDao;

    public DaoSessionCall(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps the master's shared config untouched while this session installs its own
        // scope; get returns null for a class the master never registered, and clone then throws
        // NullPointerException.
        blackNumberDaoClone = daoConfigMap.get(BlackNumberDao.class).clone();
        blackNumberDaoClone.initIdentityScope(type);

        interceptedNumberDaoClone = daoConfigMap.get(InterceptedNumberDao.class).clone();
        interceptedNumberDaoClone.initIdentityScope(type);

        postNumberDaoClone = daoConfigMap.get(PostNumberDao.class).clone();
        postNumberDaoClone.initIdentityScope(type);

        guideNumberDaoClone = daoConfigMap.get(GuideNumberDao.class).clone();
        guideNumberDaoClone.initIdentityScope(type);

        markInfoDaoClone = daoConfigMap.get(MarkInfoDao.class).clone();
        markInfoDaoClone.initIdentityScope(type);

        markItemDaoClone = daoConfigMap.get(MarkItemDao.class).clone();
        markItemDaoClone.initIdentityScope(type);

        markTypeDaoClone = daoConfigMap.get(MarkTypeDao.class).clone();
        markTypeDaoClone.initIdentityScope(type);

        whiteNumberDaoClone = daoConfigMap.get(WhiteNumberDao.class).clone();
        whiteNumberDaoClone.initIdentityScope(type);

        nonTraceCallsDaoClone = daoConfigMap.get(NonTraceCallsDao.class).clone();
        nonTraceCallsDaoClone.initIdentityScope(type);

        privateContactDaoClone = daoConfigMap.get(PrivateContactDao.class).clone();
        privateContactDaoClone.initIdentityScope(type);

        topContactDaoClone = daoConfigMap.get(TopContactDao.class).clone();
        topContactDaoClone.initIdentityScope(type);

        callNameInfoDaoClone = daoConfigMap.get(CallNameInfoDao.class).clone();
        callNameInfoDaoClone.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, because each DAO takes its
        // config at construction.
        blackNumberDao = new BlackNumberDao(blackNumberDaoClone, this);
        interceptedNumberDao = new InterceptedNumberDao(interceptedNumberDaoClone, this);
        postNumberDao = new PostNumberDao(postNumberDaoClone, this);
        guideNumberDao = new GuideNumberDao(guideNumberDaoClone, this);
        markInfoDao = new MarkInfoDao(markInfoDaoClone, this);
        markItemDao = new MarkItemDao(markItemDaoClone, this);
        markTypeDao = new MarkTypeDao(markTypeDaoClone, this);
        whiteNumberDao = new WhiteNumberDao(whiteNumberDaoClone, this);
        nonTraceCallsDao = new NonTraceCallsDao(nonTraceCallsDaoClone, this);
        privateContactDao = new PrivateContactDao(privateContactDaoClone, this);
        topContactDao = new TopContactDao(topContactDaoClone, this);
        callNameInfoDao = new CallNameInfoDao(callNameInfoDaoClone, this);

        // Maps each entity class to its DAO so inherited calls such as insert or delete on a plain
        // entity object find the matching DAO.
        registerDao(BlackNumber.class, blackNumberDao);
        registerDao(InterceptedNumber.class, interceptedNumberDao);
        registerDao(PostNumber.class, postNumberDao);
        registerDao(GuideNumber.class, guideNumberDao);
        registerDao(MarkInfo.class, markInfoDao);
        registerDao(MarkItem.class, markItemDao);
        registerDao(MarkType.class, markTypeDao);
        registerDao(com.cylerix.core.dao.model.WhiteNumber.class, whiteNumberDao);
        registerDao(com.cylerix.core.dao.model.NonTraceCalls.class, nonTraceCallsDao);
        registerDao(com.cylerix.core.dao.model.PrivateContact.class, privateContactDao);
        registerDao(com.cylerix.core.dao.model.TopContact.class, topContactDao);
        registerDao(CallNameInfo.class, callNameInfoDao);
    }

    /**
     * Empties every cache so the next load reads from the database, for example after rows were
     * changed by raw SQL outside these DAOs.
     */
    public void clearIdentityScopes() {
        blackNumberDaoClone.clearIdentityScope();
        interceptedNumberDaoClone.clearIdentityScope();
        postNumberDaoClone.clearIdentityScope();
        guideNumberDaoClone.clearIdentityScope();
        markInfoDaoClone.clearIdentityScope();
        markItemDaoClone.clearIdentityScope();
        markTypeDaoClone.clearIdentityScope();
        whiteNumberDaoClone.clearIdentityScope();
        nonTraceCallsDaoClone.clearIdentityScope();
        privateContactDaoClone.clearIdentityScope();
        topContactDaoClone.clearIdentityScope();
        callNameInfoDaoClone.clearIdentityScope();
    }

    /**
     * Each getter returns the same instance as the matching public field.
     */
    public BlackNumberDao getBlackNumberDao() {
        return blackNumberDao;
    }

    public CallNameInfoDao getCallNameInfoDao() {
        return callNameInfoDao;
    }

    public GuideNumberDao getGuideNumberDao() {
        return guideNumberDao;
    }

    public InterceptedNumberDao getInterceptedNumberDao() {
        return interceptedNumberDao;
    }

    public MarkInfoDao getMarkInfoDao() {
        return markInfoDao;
    }

    public MarkItemDao getMarkItemDao() {
        return markItemDao;
    }

    public MarkTypeDao getMarkTypeDao() {
        return markTypeDao;
    }

    public NonTraceCallsDao getNonTraceCallsDao() {
        return nonTraceCallsDao;
    }

    public PostNumberDao getPostNumberDao() {
        return postNumberDao;
    }

    public PrivateContactDao getPrivateContactDao() {
        return privateContactDao;
    }

    public TopContactDao getTopContactDao() {
        return topContactDao;
    }

    public WhiteNumberDao getWhiteNumberDao() {
        return whiteNumberDao;
    }

    @Override
    public <T> void registerDao(Class<T> aClass, AbstractDao<T, ?> daoDao) {
        super.registerDao(aClass, daoDao);
    }

}
