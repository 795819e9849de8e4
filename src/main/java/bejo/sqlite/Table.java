package bejo.sqlite;

import android.content.Context;

/**
 * Subclasses set the SQL and name fields before calling init, because DB copies them at
 * construction.
 */
public class Table {

    String CRETAE_SQL_PATH = "";
    String UPGRADE_SQL_PATH = "";
    String TableName = "";
    Context context ;

    public Table(Context c) {
        this.context = c;
    }

    protected DB db ;
    /**
     * Create and upgrade strings are captured here; changing them later has no effect on this DB.
     */
    protected void init(){db = new DB(context, this.CRETAE_SQL_PATH, this.UPGRADE_SQL_PATH);}
    public String getCreate(){return  CRETAE_SQL_PATH;}
    public String getUpgrade(){return  UPGRADE_SQL_PATH;}
    public String getTableName(){return TableName;}


}
