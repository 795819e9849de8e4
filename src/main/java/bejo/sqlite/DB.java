/*
 * Wraps one SQLite database file named JoAppDB, whose create and upgrade statements are supplied
 * by the caller. Statements run through docommand, while queries come back either as a list of
 * column-to-value maps from select or as a raw cursor from selectCursor. existTable checks the
 * schema catalogue for a table name.
 */
package bejo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sqlite Managment
 */
public class DB  extends SQLiteOpenHelper {
    static String DataBaseName = "JoAppDB";
    static  int DB_VERSION  = 1;
    String CREATE = "";
    String UPGRADE = "";

    public DB(Context context, String createSql, String upgradeSql) {
        // Every instance opens the same file and version, whichever table's SQL it was given.
        super(context, DataBaseName, null, DB_VERSION);
        UPGRADE = upgradeSql;
        CREATE = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {db.execSQL(CREATE);}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {db.execSQL(UPGRADE);}

    public void docommand(String sql){
        SQLiteDatabase d = getWritableDatabase();
        d.execSQL(sql);
    }

    public List<HashMap<String,Object>> select(String sql){
        SQLiteDatabase db = getReadableDatabase();
        List<HashMap<String,Object>> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        }catch (Exception e){
            // A failing query yields an empty list rather than an exception.
            return  rows;
        }

        // The moveToFirst and do-while walk needs at least one row, hence the early return.
        if(cursor.getCount()==0){ cursor.close(); return  rows;}
        cursor.moveToFirst();
        do {
            HashMap<String,Object> row = new HashMap<>();
            for (String col : cursor.getColumnNames()){
                int index = cursor.getColumnIndex(col);
                int type = cursor.getType(index);
                // Only integer and string columns are copied; null, float and blob values are left
                // out, so get on those columns returns null.
                if(type == Cursor.FIELD_TYPE_INTEGER)
                    row.put(col,cursor.getInt(index));
                else if(type == Cursor.FIELD_TYPE_STRING)
                    row.put(col,cursor.getString(index));
            }
            rows.add(row);
            cursor.moveToNext();
        } while(!cursor.isAfterLast());
        cursor.close();
        return rows;
    }
    public Cursor selectCursor(String sql){
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
        }catch (Exception e){}
        return cursor;
    }


    public boolean existTable(String TableName){
        // sqlite_master lists every table from its creation on; count(*) always yields one row,
        // so the answer is its value.
        Cursor res = getReadableDatabase().rawQuery("SELECT count(*) as c FROM sqlite_master WHERE type='table' AND name=?", new String[]{TableName});
        boolean exists = res.moveToFirst() && res.getInt(0) > 0;
        res.close();
        return exists;
    }

}
