/*
 * One attribute term; id -1 marks it as unset, and name and slug start empty.
 */
package bejo.woo.Res.ProductModels;

public class AttrebiuteTerms {

    public int id = -1;
    public String name = "";
    public String slug = "";
    public int count = 0;
}
