/*
 * Response whose single payload field is an Info object named controllers.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Info;

public class ResInfo extends Response {
    public Info controllers ;
}
