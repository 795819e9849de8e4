/*
 * Response carrying a list of Author entries beside the status fields inherited from Response.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Author;

import java.util.List;

public class ResAuthors extends Response {
    public List<Author> authors;
}
