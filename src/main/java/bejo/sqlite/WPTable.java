/*
 * Stores a single text value in the WPTable table, creating the table on first use. setText
 * replaces any stored row, getText reads it back, and existTxt checks its length.
 */
package bejo.sqlite;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class WPTable extends Table {

    public WPTable(Context c) {
        super(c);
        this.TableName = "WPTable";
        this.CREATE_SQL = "CREATE TABLE \"WPTable\" (" +
                "\"_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"txt\"  TEXT" +
                ");";
        // An upgrade reruns the create statement.
        this.UPGRADE_SQL = CREATE_SQL;
        super.init();
    }

    public void setText(String txt){
        // The shared file runs onCreate only once, with whichever SQL opened it first, so the
        // table is checked and created here.
        if(!db.existTable(this.TableName)) db.onCreate(db.getWritableDatabase());

        ContentValues cv = new ContentValues();
        cv.put("txt", txt);
        // The table keeps one text: the old row goes before the new one is added.
        db.getWritableDatabase().delete(this.TableName, null, null);
        db.getWritableDatabase().insert(this.TableName,"_id",cv);

    }

    public String getText(){
        if(!db.existTable(this.TableName)) db.onCreate(db.getWritableDatabase());

        List<HashMap<String, Object>> dt = db.select("select * from "+this.TableName);
        // Returns text only when exactly one row exists, i.e. after a setText.
        if(dt.size() != 1 ) return  "";
         return dt.get(0).get("txt").toString();

    }

    public boolean existTxt(){
        if(!db.existTable(this.TableName)) db.onCreate(db.getWritableDatabase());
        String txt = getText();
        // Text counts as present only beyond 20 characters; shorter or missing text gives false.
        if(txt.length() > 20) return true;
        return  false;
    }


}
