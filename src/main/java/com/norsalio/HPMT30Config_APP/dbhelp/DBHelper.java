package com.norsalio.HPMT30Config_APP.dbhelp;

import android.content.Context;

import com.norsalio.HPMT30Config_APP.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * All database reads and writes of the app, over the session from MyApplication. getInstance is
 * also called from the data-loading threads, so it is synchronized.
 *
 * Every list returned is a new ArrayList in insertion order that the caller may change, and every
 * entity in it is a new object: the keys are Void, so the session caches none.
 */
public class DBHelper {

    private static DBHelper instance;

    private childParamsDao mChildParamsDao;
    private downLoadItemDao mDownLoadItemDao;
    private faultHelpDao mFaultHelpDao;
    private modifiParamDao mModifiParamDao;
    private superParamDao mSuperParamDao;

    /**
     * The context is not kept; the session belongs to MyApplication.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    private DBHelper() {
        DaoSession daoSession = MyApplication.getBleDaoSession();
        mChildParamsDao = daoSession.getChildParamsDao();
        mDownLoadItemDao = daoSession.getDownLoadItemDao();
        mFaultHelpDao = daoSession.getFaultHelpDao();
        mModifiParamDao = daoSession.getModifiParamDao();
        mSuperParamDao = daoSession.getSuperParamDao();
    }

    /**
     * True if any group row of the set (for example "D") is stored.
     */
    public boolean isParamSaved(String set) {
        return mSuperParamDao.queryBuilder().where(superParamDao.Properties.ParamID.eq(set)).count() > 0;
    }

    public boolean isHelpSaved() {
        return mFaultHelpDao.count() > 0;
    }

    /**
     * Empties the bundled data (parameter groups, parameters and fault help) so it is loaded again.
     * The saved sets in MODIFI_PARAM and DOWN_LOAD_ITEM are kept.
     */
    public void clearAllParams() {
        mSuperParamDao.deleteAll();
        mChildParamsDao.deleteAll();
        mFaultHelpDao.deleteAll();
    }

    public void addTosuperParamsTable(superParam param) {
        mSuperParamDao.insert(param);
    }

    public void addTochildParamsTable(childParams param) {
        mChildParamsDao.insert(param);
    }

    public void addToHelpTable(faultHelp help) {
        mFaultHelpDao.insert(help);
    }

    /**
     * The group rows of one set ("D", "F", "Y" or "YYH").
     */
    public List<superParam> getsuperParams(String set) {
        return new ArrayList<>(mSuperParamDao.queryBuilder()
                .where(superParamDao.Properties.ParamID.eq(set)).orderRaw("rowid").list());
    }

    /**
     * The parameters of one group. A parameter's ParamID is its group's argsParam.
     */
    public List<childParams> getChildParams(String groupArgs) {
        return new ArrayList<>(mChildParamsDao.queryBuilder()
                .where(childParamsDao.Properties.ParamID.eq(groupArgs)).orderRaw("rowid").list());
    }

    public List<childParams> getAllChildParams() {
        return new ArrayList<>(mChildParamsDao.queryBuilder().orderRaw("rowid").list());
    }

    public List<faultHelp> getHelpData() {
        return new ArrayList<>(mFaultHelpDao.queryBuilder().orderRaw("rowid").list());
    }

    public void addToModitiParamsTable(modifiParam param) {
        mModifiParamDao.insert(param);
    }

    /**
     * The parameter values of one saved set.
     */
    public List<modifiParam> getModifiParam(String tag) {
        return new ArrayList<>(mModifiParamDao.queryBuilder()
                .where(modifiParamDao.Properties.Downloadtag.eq(tag)).orderRaw("rowid").list());
    }

    public void deleteModitiParamsTable(String tag) {
        mModifiParamDao.queryBuilder().where(modifiParamDao.Properties.Downloadtag.eq(tag))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteModitiParamsAll() {
        mModifiParamDao.deleteAll();
    }

    public void addHistoryParam(downLoadItem item) {
        mDownLoadItemDao.insert(item);
    }

    public List<downLoadItem> getHistoryData() {
        return new ArrayList<>(mDownLoadItemDao.queryBuilder().orderRaw("rowid").list());
    }

    public void deleteHistoryTable(String dwTag) {
        mDownLoadItemDao.queryBuilder().where(downLoadItemDao.Properties.DwTag.eq(dwTag))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Saves the item's new name. The rows have no key, so dao.update() cannot find them; the row is
     * matched by its dwTag instead.
     */
    public void UpdateHistoryData(downLoadItem item) {
        mDownLoadItemDao.getDatabase().execSQL("UPDATE \"" + downLoadItemDao.TABLENAME + "\" SET \""
                        + downLoadItemDao.Properties.DownName.columnName + "\"=? WHERE \""
                        + downLoadItemDao.Properties.DwTag.columnName + "\"=?",
                new Object[]{item.getDownName(), item.getDwTag()});
    }

}
