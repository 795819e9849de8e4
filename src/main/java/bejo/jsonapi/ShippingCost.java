/*
 * Turns shipping cost entries, whose amounts are kept as numeric strings, into parsed methods with
 * an integer fee. getMethods maps a list through getMethod, which parses each amount and picks one
 * fee rule; the nested ShippingCostParsed holds the result.
 */
package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

public class ShippingCost {
    public String method_id = "";
    public String title = "Shipping Method...";
    public String cost = "0";
    public String extra_cost = "0";
    public String insurance_cost = "0";
    public String no_class_cost = "0";
    public String min_amount = "0";

    public static List<ShippingCostParsed> getMethods(List<ShippingCost> ships){
        List<ShippingCostParsed> res = new ArrayList<>();
        // Null or empty input yields an empty, non-null list.
        if(ships == null || ships.size() == 0) return res;
        for(ShippingCost sh:ships){res.add(sh.getMethod());}
        return res;
    }

    public ShippingCostParsed getMethod(){
        int cost = toInteger(this.cost);
        int extra_cost = toInteger(this.extra_cost);
        int insurance_cost = toInteger(this.insurance_cost);
        int no_class_cost = toInteger(this.no_class_cost);
        int min_amount = toInteger(this.min_amount);
        ShippingCostParsed parsed;

        // Precedence: a positive min_amount wins and is flagged, else a positive no_class_cost,
        // else the sum of the rest; e.g. cost "10", extra "5", insurance "2" and others "0" give
        // fee 17.
        if(min_amount > 0)
            parsed =  new ShippingCostParsed(min_amount,true,title,method_id);
        else if(no_class_cost>0)
            parsed =  new ShippingCostParsed(no_class_cost,false,title,method_id);
        else{
            int fee = insurance_cost+cost+extra_cost;
            parsed =  new ShippingCostParsed(fee,false,title,method_id);
        }

        return parsed;
    }

    private int toInteger(String str){
        int i=0;
        // Any null or unparsable string, such as "12.5", becomes 0.
        try{i = Integer.parseInt(str);}catch(Exception e){}
        return i;
    }

    public static class ShippingCostParsed{
        public int fee = 0;
        public boolean is_min_amount;
        public String title;
        public String method_id;

        public ShippingCostParsed(int fee, boolean is_min_amount, String title, String method_id) {
            this.fee = fee;
            this.is_min_amount = is_min_amount;
            this.title = title;
            this.method_id = method_id;
        }
    }
}
