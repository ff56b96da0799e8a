/*
 * Stores and reads controlled-app rows in the SQLite table "appControlTable", where each row holds
 * an id and a package name mapped to AppControlDomain. The constructor only creates the FitnessDB
 * helper, so open() must run before any insert, update, delete or query, because they all use the
 * database field it sets. close() closes the helper. Each read turns rows into objects through
 * cursorToAppControl and closes its cursor in a finally block. Single-row lookups return null when
 * nothing matches.
 */
package com.ralnoro.chalathi.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoro.chalathi.model.FitnessDB;
import com.ralnoro.chalathi.model.domain.AppControlDomain;

import java.util.ArrayList;
import java.util.List;

public class AppControlDAO {
    private static final String TAG = "AppControlDAO";
    // Database fields
    public SQLiteDatabase database;
    /**
     * Projection used only by getAllAppControlItems; cursorToAppControl reads both columns by
     * name, so neither can be dropped from this list.
     */
    private String[] AllColumns = {"appControlId", "appControlPackageName"};
    private FitnessDB dbHelper;
    public AppControlDAO(Context context) {

        dbHelper = new FitnessDB(context);

    }
    public void open() {
        // Until this runs, database stays null and every other data method fails on it.
        database = dbHelper.getWritableDatabase();

    }
    public void close() {
        dbHelper.close();
    }
    public long createNewAppControlItem(AppControlDomain appControlDomainItem) {
        ContentValues values = new ContentValues();

        // Only the package name is written; appControlId is left out, so its value comes from the
        // table's own schema. insert returns the new row id, or -1 if the insert fails.
        values.put("appControlPackageName", appControlDomainItem.getAppPackageName());
        return database.insert("appControlTable", null,values);

    }

    /**
     * App Control Update fx
     */

    public long updateAppControlItem(AppControlDomain appControlDomainItem) {
        String appControlID = String.valueOf(appControlDomainItem.getAppControlId());
        ContentValues values = new ContentValues();
        values.put("appControlPackageName", appControlDomainItem.getAppPackageName());

        // Matches the row whose id equals the item's id and returns how many rows changed, so 0
        // means no such row.
        return database.update("appControlTable", values,("appControlId" + " =?"),new String[] {appControlID});
    }

    /**
     * Delete based on App Control ID
     * @param appControlDomainItemID
     */
    public void deleteAppControlItemById(String appControlDomainItemID) {
        database.delete("appControlTable", ("appControlId" + " =?"),new String[] {appControlDomainItemID});

    }

    /**
     * Delete All App Control Items
     * For Reset App Data fx
     */
    public void deleteAllAppControlItems() {
        // A null where clause removes every row in the table.
        database.delete("appControlTable", null,null);

    }

    /**
     * GetAppControl Items by ID
     */
    public AppControlDomain getAppControlItemById(String appControlDomainItemID) {
        String selectQuery = "SELECT * FROM "+"appControlTable"+" " + "WHERE "
                + "appControlId"+ " = ?";
        Cursor cursor = null;
        AppControlDomain appControlDomainItem = null;
        try{
            cursor = database.rawQuery(selectQuery, new String[] {String.valueOf(appControlDomainItemID)});
            if (cursor != null) {

                // Only the first matching row is read; any later rows with the same value are
                // ignored.
                if (cursor.moveToFirst()) {

                    appControlDomainItem = cursorToAppControl(cursor);

                }
            }
        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        return appControlDomainItem;
    }

    /**
     * GetAppControl Items by Package name
     */
    public AppControlDomain getAppControlItemByPackageName(String packageName) {
        String selectQuery = "SELECT * FROM "+"appControlTable"+" " + "WHERE "
                + "appControlPackageName"+ " = ?";
        Cursor cursor = null;
        AppControlDomain appControlDomainItem = null;
        try{
            // String.valueOf turns a null packageName into the text "null", so the query runs and
            // usually matches nothing instead of throwing.
            cursor = database.rawQuery(selectQuery, new String[] {String.valueOf(packageName)});
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    appControlDomainItem = cursorToAppControl(cursor);

                }
            }
        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        return appControlDomainItem;
    }

    public List<AppControlDomain> getAllAppControlItems() {
        List<AppControlDomain> appControlDomainList = new ArrayList<>();

        Cursor cursor = null;
        try{
            cursor = database.query("appControlTable",
                    AllColumns, null, null, null, null, null);

            // On an empty table moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppControlDomain appControlDomainItem = cursorToAppControl(cursor);
                appControlDomainList.add(appControlDomainItem);
                cursor.moveToNext();
            }

        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        return appControlDomainList;
    }

    /**
     * Reading Cursor and filling in the App Control Data Model
     * */
    public AppControlDomain cursorToAppControl(Cursor cursor) {
        AppControlDomain  appControlDomain= new AppControlDomain();
        // Columns are looked up by name, so this works both for the SELECT * queries and for the
        // AllColumns projection.
        appControlDomain.setAppControlId(cursor.getLong(cursor.getColumnIndex("appControlId")));
        appControlDomain.setAppPackageName(cursor.getString(cursor.getColumnIndex("appControlPackageName")));

         return appControlDomain;
    }

}
