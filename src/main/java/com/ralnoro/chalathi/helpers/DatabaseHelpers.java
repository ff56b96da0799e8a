/*
 * Wraps AppControlDAO so that each public method builds a fresh DAO from the stored context, opens
 * it, performs exactly one create, update, delete or read on app control items, and closes it
 * again. No DAO is kept between calls, so the methods can be called in any order, and each call
 * pays for its own open and close.
 */
package com.ralnoro.chalathi.helpers;

import android.content.Context;

import com.ralnoro.chalathi.model.dao.AppControlDAO;
import com.ralnoro.chalathi.model.domain.AppControlDomain;

import java.util.List;

public class DatabaseHelpers {

    private static final String TAG = "DatabaseHelpers";

    /**
     * The only state kept; it is handed to every new AppControlDAO.
     */
    private  Context mContext;

    public DatabaseHelpers(Context mContext){
        this.mContext = mContext;
    }
    public long createAppControlItem(AppControlDomain appControlDomain){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        // The id returned by the DAO is captured before close so it can still be returned after
        // the DAO is shut.
        long appControlId = appControlDAO.createNewAppControlItem(appControlDomain);
        appControlDAO.close();

        return appControlId;
    }

    public void updateAppControlItem(AppControlDomain appControlDomain){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        appControlDAO.updateAppControlItem(appControlDomain);
        appControlDAO.close();
    }

    public void deleteAppControlItem(String appControlId){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        appControlDAO.deleteAppControlItemById(appControlId);
        appControlDAO.close();
    }

    public void deleteAllAppControlItems(){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        appControlDAO.deleteAllAppControlItems();
        appControlDAO.close();
    }

    public AppControlDomain getAppControlIemById(String appControlId){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        // The item is read into a local before closing so the lookup runs while the DAO is open;
        // whatever the DAO returns for an unknown id is passed through unchanged.
        AppControlDomain appControlDomain = appControlDAO.getAppControlItemById(appControlId);
        appControlDAO.close();
        return  appControlDomain;
    }

    //Based on package name, get the app control item from the database
    public AppControlDomain getAppControlItemByPackageName(String packageName){
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        AppControlDomain appControlDomain = appControlDAO.getAppControlItemByPackageName(packageName);
        appControlDAO.close();
        return  appControlDomain;
    }

    //To get all Apps for which control information is present
    public List<AppControlDomain> getAllAppControlItems() {
        AppControlDAO appControlDAO = new AppControlDAO(mContext);
        appControlDAO.open();
        List<AppControlDomain> appControlDomainList =  appControlDAO.getAllAppControlItems();
        appControlDAO.close();

        return appControlDomainList;
    }

}
