/*
 * Stores and loads objects as JSON with Gson, one UTF-8 file per key in an xc_cache folder under
 * the cache directory. Reading a missing or unreadable file gives null, and write failures are
 * only logged.
 */
package com.qihoo.smarthome.sweeper.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Objects cached as JSON files under the app's cache directory, one file per key. */
public class XCCacheManager {
    private final File dir;

    private XCCacheManager(Context context) {
        dir = new File(context.getCacheDir(), "xc_cache");
    }

    /**
     * Each call builds a new instance; instances share nothing except the directory path.
     */
    public static XCCacheManager getInstance(Context context) {
        return new XCCacheManager(context);
    }

    /** The object stored under key, or null when there is none. */
    public <T> T getObject(String key, Class<T> clazz) {
        File file = new File(dir, key);
        // A missing key, or a directory with the key's name, returns null before any parsing.
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, clazz);
        } catch (IOException | RuntimeException e) {
            Logger.error("getObject(" + key + ") failed: " + e);
            return null;
        }
    }

    /** Stores value as JSON under key. */
    public void putObject(String key, Object value) {
        // Creates the folder on the first write; its result is not checked, so a failure shows up
        // as the stream's IOException.
        dir.mkdirs();
        // FileOutputStream truncates any existing file for the key before Gson writes to it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, key)), StandardCharsets.UTF_8)) {
            new Gson().toJson(value, writer);
        } catch (IOException | RuntimeException e) {
            Logger.error("putObject(" + key + ") failed: " + e);
        }
    }
}
