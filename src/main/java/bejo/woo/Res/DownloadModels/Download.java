/*
 * One downloadable file entry; getString picks the label to show for it.
 */
package bejo.woo.Res.DownloadModels;

public class Download {

    public String download_url;
    public String download_name = "";
    public String downloads_remaining;
    public FileModel file;
    public String base_file_name;

    public class FileModel {
        public String file = "";
        public String name = "";
    }

    public String getString() {
        // An empty download_name falls back to the URL, but a null name is returned as is, because
        // equals is called on the literal.
        return "".equals(download_name) ? download_url : download_name;
    }
}
