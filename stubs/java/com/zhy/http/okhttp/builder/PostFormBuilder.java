/* Stand-in for okhttputils' PostFormBuilder (not served by any registry), with the project's own
   files_pic addition. Collects url, text fields and files for request.RequestCall. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.entity.FilePicPostEntity;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder of a form POST. The calls may come in any order; each returns the builder.
 */
public class PostFormBuilder {

    /** One file part: form field name, file name sent, file. */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }

    private String url;
    /** Text fields in the order added; a name added twice keeps its last value. */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds a text field. A null value is skipped: the field is not sent. */
    public PostFormBuilder addParams(String key, String val) {
        if (val != null) {
            params.put(key, val);
        }
        return this;
    }

    /** Adds a file part; the request becomes multipart. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /**
     * The project's addition: adds every picture of the list as a file part under the form field
     * {@code name}, each with its own file name (getPicName) and file (getFile). The entities'
     * keyName is not used on the wire: the field name given here wins. A null list adds nothing.
     */
    public PostFormBuilder files_pic(String name, List<FilePicPostEntity> pics) {
        if (pics != null) {
            for (FilePicPostEntity pic : pics) {
                files.add(new FileInput(name, pic.getPicName(), pic.getFile()));
            }
        }
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, new LinkedHashMap<>(params), new ArrayList<>(files));
    }
}
