// Stand-in for Tencent MMKV (com.tencent.mmkv), whose native library cannot load on this JVM: a small key-value
// store per id, kept in memory and written through to a properties file <files dir>/mmkv/<id>.properties.
package com.tencent.mmkv;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
  private static String rootDir;
  private static final Map<String, MMKV> instances = new HashMap<>();

  private final File file;
  private final Properties values = new Properties();

  private MMKV(File file) {
    this.file = file;
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        values.load(in);
      } catch (IOException e) {
        throw new IllegalStateException("cannot read " + file, e);
      }
    }
  }

  public static String initialize(Context context) {
    File dir = new File(context.getFilesDir(), "mmkv");
    dir.mkdirs();
    synchronized (instances) {
      if (!dir.getAbsolutePath().equals(rootDir)) {
        instances.clear();
      }
      rootDir = dir.getAbsolutePath();
    }
    return rootDir;
  }

  public static MMKV mmkvWithID(String mmapID) {
    synchronized (instances) {
      if (rootDir == null) {
        throw new IllegalStateException("You should Call MMKV.initialize() first.");
      }
      MMKV kv = instances.get(mmapID);
      if (kv == null) {
        kv = new MMKV(new File(rootDir, mmapID + ".properties"));
        instances.put(mmapID, kv);
      }
      return kv;
    }
  }

  public synchronized String decodeString(String key) {
    return values.getProperty(key);
  }

  public synchronized boolean decodeBool(String key, boolean defaultValue) {
    String value = values.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public synchronized boolean encode(String key, String value) {
    if (value == null) {
      values.remove(key);
    } else {
      values.setProperty(key, value);
    }
    // Each write rewrites the whole properties file, and a failed write returns false while the
    // new value stays in memory; MMKV itself appends to a memory-mapped file.
    return save();
  }

  private boolean save() {
    try (OutputStream out = new FileOutputStream(file)) {
      values.store(out, null);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
