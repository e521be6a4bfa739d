/*
 * Holds cache records keyed by source address, in the order the sources were first written.
 * Setters create a record on demand through item(), while getters fall back to CacheItem.empty(),
 * so reading never adds a key. Only setStatus tells the listener of a change. The parcel and the
 * saved file share one format: writeToParcel writes the toJson text, and CREATOR parses it back
 * through fromJson.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.ActivityThread;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.CacheItem.CacheState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache records in memory, in the app's cache folder; travels between the cache services as a
 * parcel and is kept in a file as JSON.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    private CacheListener listener;

    /**
     * Any setter, even setProgress alone, makes hasItem true for that source from then on.
     */
    private CacheItem item(String src) {
        CacheItem item = items.get(src);
        if (item == null) {
            item = new CacheItem();
            items.put(src, item);
        }
        return item;
    }

    @Override
    public CacheItem getCacheItem(String src) {
        CacheItem item = items.get(src);
        // The empty record is returned but not stored, so a lookup of an unknown source leaves
        // hasItem false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {
        // Needs a running application, because the folder comes from
        // ActivityThread.currentApplication.
        return new File(ActivityThread.currentApplication().getCacheDir(), "audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String src, int progress) {
        item(src).progress = progress;
    }

    @Override
    public void setStatusWithProgress(String src, int progress, CacheState status) {
        // Progress is stored before setStatus fires the listener, so a listener that reads the
        // record sees the new progress too.
        item(src).progress = progress;
        setStatus(src, status);
    }

    @Override
    public void setStatus(String src, CacheState status) {
        item(src).state = status;
        // With no listener set, status changes are stored silently.
        if (listener != null) {
            listener.onStatusChanged(src, status);
        }
    }

    @Override
    public void setPath(String src, String path) {
        item(src).path = path;
    }

    @Override
    public void setFlag(String src, boolean flag) {
        item(src).flagged = flag;
    }

    @Override
    public boolean hasItem(String src) {
        return items.containsKey(src);
    }

    @Override
    public boolean isCached(String src) {
        // Reads only the flagged field, not the state, so a record can be flagged whatever its
        // status.
        return getCacheItem(src).flagged;
    }

    @Override
    public CacheState getStatus(String src) {
        return getCacheItem(src).state;
    }

    @Override
    public String getFilePath(String src) {
        return getCacheItem(src).path;
    }

    @Override
    public String getDownloadPath(String src) {
        return getFilePath(src) + FileDownloader.PARTIAL;
    }

    /** A name made from the address's hash, keeping its file extension. */
    @Override
    public String makeFilePath(String src) {
        String name = src.substring(src.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(getCacheDirPath(), Integer.toHexString(src.hashCode()) + extension).getPath();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // The state is saved by its enum name. An unknown name makes fromJson's valueOf throw
            // IllegalArgumentException, which AudioCacheLoader reports as ERROR.
            json.put(entry.getKey(), new JSONObject().put("state", item.state.name())
                    .put("progress", item.progress).put("path", item.path).put("flagged", item.flagged));
        }
        return json;
    }

    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String src = keys.next();
            // A missing or wrongly typed field throws JSONException, so one bad record fails the
            // whole load rather than being skipped.
            JSONObject record = json.getJSONObject(src);
            CacheItem item = map.item(src);
            item.state = CacheState.valueOf(record.getString("state"));
            item.progress = record.getInt("progress");
            item.path = record.getString("path");
            item.flagged = record.getBoolean("flagged");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            out.writeString(toJson().toString());
        } catch (JSONException e) {
            // Parcelable methods cannot throw checked exceptions, so the JSON error is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
