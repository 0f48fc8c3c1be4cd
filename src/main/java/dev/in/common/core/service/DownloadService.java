/*
 * Refreshes cached promotional data in the background and stops itself when done. onStartCommand
 * calls checkUpdate, which fetches a JSON config on a worker thread and stores its sections in
 * CacheStore when its version is not older than the stored one. Given a cache directory with
 * enough free space, it then calls downloadAll. downloadAll runs updateAppIcons, updateCovers and
 * updateBackgrounds in turn on another thread; each reads a cached JSON string, downloads
 * referenced images not already present into the cache directory under hashed names, and stores
 * JSON holding local paths. Each path through checkUpdate ends by sending message 0 to
 * stopHandler, either directly or from downloadAll's finally block.
 */
package dev.in.common.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import utils.ConfigFetcher;
import utils.HashUtils;
import utils.NetworkUtils;
import utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.CacheStore;

public class DownloadService extends Service {

    private final int mode = Context.MODE_PRIVATE;


    /**
     * Created with the looper of the thread that builds the service, which is the main thread, so
     * worker threads can post message 0 and have stopSelf run there; other message codes are
     * ignored.
     */
    private Handler stopHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("checkUpdate", "stop.....");
                    DownloadService.this.stopSelf();
                    break;
            }
        }
    };

    private void updateAppIcons(Context context) {
        try {
            String exitAd = CacheStore.getAppIcons(context);
            // A missing or empty cache entry leaves the stored data untouched.
            if (exitAd != null && !exitAd.equals("")) {
                JSONArray jsonArray = new JSONArray(exitAd);
                JSONArray ex = new JSONArray();
                // Builds a new array holding only the entries whose icon is available locally.
                // Example: three entries where the second's download fails give a two-entry array
                // with local paths in app_icon. An entry without app_icon throws in getString, is
                // caught below, and is dropped too.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject single = jsonArray.getJSONObject(i);
                    boolean add = true;
                    try {
                        String url = single.getString("app_icon");
                        HashUtils hash = new HashUtils();
                        String fileName = hash.hash(url);
                        // The file name is the hash of the URL, so the same URL in any of the
                        // three lists maps to one file, and an existing file is reused without
                        // being downloaded or checked again.
                        File newFile = new File(CacheStore.getCacheDir(context) + "/" + fileName);
                        if (!newFile.exists()) {
                            add = false;
                            if (downloadFile(url, newFile) != null) {
                                add = true;
                            }
                        }
                        if (add) {
                            single.put("app_icon", newFile.getAbsolutePath());
                            ex.put(single);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stores the filtered array; if every entry fails, an empty array "[]" is stored.
                CacheStore.setExitAd(context, ex.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's absolute path after copying the whole body of an HTTP 200 response into
     * it, or null on any other status or on any exception or error. A failure caught below deletes
     * the file if it exists.
     */
    private String downloadFile(String uri, File file) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            Log.e("image url", code + "/" + uri);
            // Any status other than 200 returns null before the file is touched.
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            if (!file.exists() || file.length() == 0) {
                // 新建文件
                file.createNewFile();
            }
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return file.getAbsolutePath();
        } catch (Error error) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (file.exists()) {
                file.delete();
            }
            error.printStackTrace();
            return null;
        } catch (Exception e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
            return null;

        } finally {
            // Runs on every return, including the success path, closing both streams and releasing
            // the connection.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    private void updateCovers(Context context) {
        try {
            String exitAd = CacheStore.getCovers(context);
            if (exitAd == null || exitAd.equals("")) {
                return;
            }
            JSONArray jsonArray = new JSONArray(exitAd);
            // Unlike updateAppIcons, this keeps every entry: a URL is replaced by its local path
            // only when the file exists or downloads, and otherwise the remote URL stays.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject single = jsonArray.getJSONObject(i);
                String app_icon = single.optString("app_icon", "");
                String app_cover = single.optString("app_cover", "");
                String packagename = single.optString("package", "");
                try {
                    // Entries without a package name are left as they are.
                    if (!packagename.equals("") && !app_icon.equals("")) {
                        String url = app_icon;
                        boolean add = true;
                        HashUtils hash = new HashUtils();
                        String fileName = hash.hash(url);
                        File newFile = new File(CacheStore.getCacheDir(context) + "/" + fileName);
                        if (!newFile.exists()) {
                            if (downloadFile(url, newFile) == null) {
                                add = false;
                            }
                        }
                        if (add) {
                            single.put("app_icon", newFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Icon and cover have separate try blocks, so a failure on one still keeps the
                // other's local path.
                try {
                    if (!packagename.equals("") && !app_cover.equals("")) {
                        String url = app_cover;
                        boolean add = true;
                        HashUtils hash = new HashUtils();
                        String fileName = hash.hash(url);
                        File newFile = new File(CacheStore.getCacheDir(context) + "/" + fileName);
                        if (!newFile.exists()) {
                            if (downloadFile(url, newFile) == null) {
                                add = false;
                            }
                        }
                        if (add) {
                            single.put("app_cover", newFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The whole array, rewritten in place, is stored through CacheStore.setSelfAds.
            CacheStore.setSelfAds(context, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateBackgrounds(Context context) {
        try {
            String exitAd = CacheStore.getBackgrounds(context);
            if (exitAd == null || exitAd.equals("")) {
                return;
            }
            // Expects an object that maps each key to an array of entries, each with a bg_img URL.
            JSONObject jsonObject = new JSONObject(exitAd);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                JSONArray newJsonArray = new JSONArray();
                // Each array is rebuilt. An entry that is not an object or lacks bg_img throws, is
                // caught, and is left out; an entry whose download fails stays with its remote
                // URL.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject single = jsonArray.getJSONObject(i);
                        String bg_img = single.getString("bg_img");
                        HashUtils hash = new HashUtils();
                        String fileName = hash.hash(bg_img);
                        File newFile = new File(CacheStore.getCacheDir(context) + "/" + fileName);
                        boolean add = true;
                        if (!newFile.exists()) {
                            if (downloadFile(bg_img, newFile) == null) {
                                add = false;
                            }
                        }
                        if (add) {
                            single.put("bg_img", newFile.getAbsolutePath());
                        }
                        newJsonArray.put(single);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jsonObject.put(key, newJsonArray);
            }
            CacheStore.setSelfSpread(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void checkUpdate(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // Marked before the fetch, so a check counts even if the fetch or parsing
                        // then fails.
                        CacheStore.markChecked(context);
                        String result = new ConfigFetcher(context).fetch();
                        // An empty result or an empty JSON array means there is nothing to store,
                        // so the service stops.
                        if (result.equals("") || result.equals("[]")) {
                            stopHandler.sendEmptyMessage(0);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        // A config with the same version is applied again. Example: stored version
                        // 3 accepts remote 3 or 4 and rejects 2; a missing version reads as 0.
                        if (jsonObject.optInt("version") >= CacheStore.getVersion(context)) {
                            CacheStore.setVersion(context, jsonObject.optInt("version"));
                            // The update interval defaults to 5, and absent sections are stored as
                            // empty strings.
                            CacheStore.setUpdateInterval(context, jsonObject.optInt("update_interval", 5));
                            CacheStore.setTextAd(context, jsonObject.optString("textad", ""));
                            CacheStore.setUpdate(context, jsonObject.optString("update", ""));
                            CacheStore.setExitAd(context, jsonObject.optString("exitad", ""));
                            CacheStore.setSelfAds(context, jsonObject.optString("self_ads", ""));
                            CacheStore.setSelfSpread(context, jsonObject.optString("self_spread", ""));
                            CacheStore.setExtendsData(context,jsonObject.optString("extends_data",""));
                            String dir = CacheStore.getCacheDir(context);
                            // Downloads only when the cache path is non-empty and its free space,
                            // as reported by StorageUtils, exceeds 20; otherwise the service stops
                            // without fetching images.
                            if (!TextUtils.isEmpty(dir) && StorageUtils.getInstance().getFreeSpace(dir) > 20) {
                                downloadAll(context);
                            } else {
                                stopHandler.sendEmptyMessage(0);
                            }
                        } else {
                            stopHandler.sendEmptyMessage(0);
                        }
                    } else {
                        stopHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    stopHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                } catch (Error e) {
                    stopHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void downloadAll(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the three updates in order on their own thread; each catches its own JSON
                // errors, so one malformed list does not skip the rest.
                try {
                    updateAppIcons(context);
                    updateCovers(context);
                    updateBackgrounds(context);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The service stops here rather than in checkUpdate, once all downloads have
                    // ended, whether they succeeded or not.
                    stopHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("checkUpdate", "start.....");
        // Each start command begins a new check on a fresh thread, even if an earlier one is still
        // running.
        checkUpdate(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
