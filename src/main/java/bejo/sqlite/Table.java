/*
 * Base for table wrappers: a subclass sets the SQL and table name, then calls init to open a DB
 * with them.
 */
package bejo.sqlite;

import android.content.Context;

public class Table {

    String CREATE_SQL = "";
    String UPGRADE_SQL = "";
    String TableName = "";
    Context context ;

    public Table(Context c) {
        this.context = c;
    }

    protected DB db ;
    /**
     * Must run after the SQL fields are set, since DB copies them when constructed.
     */
    protected void init(){db = new DB(context, this.CREATE_SQL, this.UPGRADE_SQL);}
    public String getCreate(){return  CREATE_SQL;}
    public String getUpgrade(){return  UPGRADE_SQL;}
    public String getTableName(){return TableName;}


}
