/*
 * Builds one greenDAO session over a database and wires up five entity DAOs. For each DAO it
 * clones that DAO's config from the supplied map, gives the clone an identity scope of the
 * requested type, builds the DAO against this session, and registers it under its entity class.
 * The cloned configs belong to this session, so clear() empties only this session's caches. The
 * map must hold an entry for each of the five DAO classes, or the get(...).clone() call throws
 * NullPointerException.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig childParamsDaoConfig;
    private final DaoConfig downLoadItemDaoConfig;
    private final DaoConfig faultHelpDaoConfig;
    private final DaoConfig modifiParamDaoConfig;
    private final DaoConfig superParamDaoConfig;

    private final childParamsDao childParamsDao;
    private final downLoadItemDao downLoadItemDao;
    private final faultHelpDao faultHelpDao;
    private final modifiParamDao modifiParamDao;
    private final superParamDao superParamDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from any other session built from
        // the same map.
        childParamsDaoConfig = daoConfigMap.get(childParamsDao.class).clone();
        childParamsDaoConfig.initIdentityScope(type);

        downLoadItemDaoConfig = daoConfigMap.get(downLoadItemDao.class).clone();
        downLoadItemDaoConfig.initIdentityScope(type);

        faultHelpDaoConfig = daoConfigMap.get(faultHelpDao.class).clone();
        faultHelpDaoConfig.initIdentityScope(type);

        modifiParamDaoConfig = daoConfigMap.get(modifiParamDao.class).clone();
        modifiParamDaoConfig.initIdentityScope(type);

        superParamDaoConfig = daoConfigMap.get(superParamDao.class).clone();
        superParamDaoConfig.initIdentityScope(type);

        // Each DAO gets the config that already has its scope, plus this session, so entities it
        // loads share this session's cache.
        childParamsDao = new childParamsDao(childParamsDaoConfig, this);
        downLoadItemDao = new downLoadItemDao(downLoadItemDaoConfig, this);
        faultHelpDao = new faultHelpDao(faultHelpDaoConfig, this);
        modifiParamDao = new modifiParamDao(modifiParamDaoConfig, this);
        superParamDao = new superParamDao(superParamDaoConfig, this);

        // registerDao maps each entity class to its DAO, so the base session's generic entity
        // methods can find the right DAO for an object.
        registerDao(childParams.class, childParamsDao);
        registerDao(downLoadItem.class, downLoadItemDao);
        registerDao(faultHelp.class, faultHelpDao);
        registerDao(modifiParam.class, modifiParamDao);
        registerDao(superParam.class, superParamDao);
    }

    /**
     * Drops cached entities from all five identity scopes. Database rows are untouched, and later
     * loads rebuild objects from cursors.
     */
    public void clear() {
        childParamsDaoConfig.clearIdentityScope();
        downLoadItemDaoConfig.clearIdentityScope();
        faultHelpDaoConfig.clearIdentityScope();
        modifiParamDaoConfig.clearIdentityScope();
        superParamDaoConfig.clearIdentityScope();
    }

    public childParamsDao getChildParamsDao() {
        return childParamsDao;
    }

    public downLoadItemDao getDownLoadItemDao() {
        return downLoadItemDao;
    }

    public faultHelpDao getFaultHelpDao() {
        return faultHelpDao;
    }

    public modifiParamDao getModifiParamDao() {
        return modifiParamDao;
    }

    public superParamDao getSuperParamDao() {
        return superParamDao;
    }

}
