/*
 * Response wrapper holding a list of attribute terms under terms.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

import java.util.List;

public class ResAttrebiuteTerms extends Response {
    public List<AttrebiuteTerms> terms;
}
