/* Stand-in for ASimpleCache's ACache (not served by any registry): a small real file cache of
   Serializable objects in the app's cache directory (getCacheDir()/ACache). */
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One file per key under the cache directory; values are written with Java serialization.
 */
public class ACache {

    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /** The cache in {@code context.getCacheDir()/ACache}. */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /** Stores {@code value} under {@code key}, replacing what was there. */
    public synchronized void put(String key, Serializable value) {
        dir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The object stored under {@code key}, or null when there is none (or it cannot be read). */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Removes what is stored under {@code key}; true if something was removed. */
    public synchronized boolean remove(String key) {
        return file(key).delete();
    }
}
