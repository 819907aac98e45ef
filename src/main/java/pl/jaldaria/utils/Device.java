/*
 * Static helpers that share no state; callers pass a Context or a File. The helpers that use
 * content providers, files or EGL log their failures and return null or a fallback instead of
 * throwing, so callers must check the results.
 */
package pl.jaldaria.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Device helpers: network state, files and media, GL limits, developer options.
 */
public class Device {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline, and so does a network that is not
        // yet connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Media-scans the file, so the gallery sees it.
     */
    public static void refreshSd(File file, Context ctx) {
        // The scan runs asynchronously with no callback, so the file may not be in the gallery yet
        // when this returns.
        MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The local path of a file or content Uri; null when the file isn't local.
     */
    public static String getPath(Context context, Uri uri) {
        // Any scheme other than file or content reaches the final return null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is asked for. A provider that returns no row ends in null,
                // a null value in the column is returned as null, and a runtime error is logged
                // and also ends in null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Logger.e(e, "getPath error");
            } finally {
                // Runs on every exit, including the return from inside the try.
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * The file's bytes in Base64; null when it can't be read.
     */
    public static String getBase64ofFile(File file, Context context) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, so the whole content sits in memory
            // before it is encoded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            Logger.e(e, "getBase64ofFile error");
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

    /**
     * The largest pbuffer width of the EGL configs, 2048 when EGL gives none.
     */
    public static int maxTextureSize(Context context) {
        int max = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            // The first call, with no array, only learns how many configs there are; the second
            // fills an array of that size.
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int[] size = new int[1];
            for (EGLConfig config : configs) {
                // The same one-element array is reused for every config.
                egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, size);
                max = Math.max(max, size[0]);
            }
            egl.eglTerminate(display);
        } catch (RuntimeException e) {
            Logger.e(e, "maxTextureSize error");
        }
        // A thrown error, or configs that all report 0, gives 2048.
        return max > 0 ? max : 2048;
    }

    /**
     * True when the developer option "Don't keep activities" is on. From API 17 the System
     * setting reads its Settings.Global value.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFinishActivitiesOptionEnabled(Context context) {
        // A missing setting counts as off because the default is 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }
}
