/*
 * Base of every response type: shared status, error and paging fields, a JSON dump through Gson,
 * and a status check.
 */
package bejo.jsonapi.Res;

import com.google.gson.Gson;

public class Response {
    public String method="";
    public String joapp_api_version;
    public int joapp_api_version_code = 0;
    public String joapp_api_apk_url = "";
    public String status = "";
    public String error = "";
    public String description;
    public String details = "";
    public int v =200;
    public String post_view = "";
    public boolean isCache = false;
    public int count_total = -2;


    public int count;
    public int pages;

    public String StrJSON(){
        Gson gson = new Gson();
        // Serializes with the runtime class so that the fields of a subclass are included.
        return  gson.toJson(this,this.getClass());
    }
    /**
     * Reports an error unless error is empty and status is exactly "ok"; a null error or status
     * throws instead.
     */
    public boolean hasError(){
        if(error.length() > 0)return true;
        if(status.equals("error")) return true;
        if(!status.equals("ok")) return true;

        return  false;
    }
    /**
     * A null response gives an empty string, and any serialization failure is swallowed the same
     * way, so logging never throws.
     */
    public static String getLog(Response response){
        String s = "";
        try{
            s= response == null ? "" : response.StrJSON();
        }catch(Exception e){}
        return  s;
    }
}
