package com.example.telshow.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.telshow.entity.DaoMaster;
import com.example.telshow.entity.DaoSession;

public class GreenDaoUtil {

    private static GreenDaoUtil instance;
    private DaoMaster.DevOpenHelper mHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;


    public GreenDaoUtil() {

    }

    /**
     * Creates the instance without opening the database. If this runs first, getInstance(Context)
     * later skips init because the instance already exists.
     */
    public static GreenDaoUtil getInstance() {
        if (instance == null) {
            instance = new GreenDaoUtil();
        }
        return instance;
    }

    public static GreenDaoUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GreenDaoUtil();
            instance.init(context);
        }
        return instance;
    }

    public void init(Context app) {

        mHelper = new DaoMaster.DevOpenHelper(app, "contacts_db", null);

        db = mHelper.getWritableDatabase();

        mDaoMaster = new DaoMaster(db);

        mDaoSession = mDaoMaster.newSession();

    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            throw new RuntimeException("please init");
        }
        return mDaoSession;

    }

    public SQLiteDatabase getDb() {
        if (db == null)
            throw new RuntimeException("please init");
        return db;
    }

}
