/*
 * Response carrying a list of downloads, which starts as an empty list rather than null.
 */
package bejo.woo.Res.DownloadModels;

import bejo.jsonapi.Res.Response;

import java.util.ArrayList;
import java.util.List;

public class ResDownloads extends Response {
    public List<Download> downloads = new ArrayList<>();
}
