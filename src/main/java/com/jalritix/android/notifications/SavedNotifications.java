/*
 * Keeps the list of received notifications in a static field and mirrors it as Gson JSON in the
 * private file "mybookmarks". init must run first, because it sets the Context that saving,
 * deleting and lazy loading use. Each init call rereads the file and replaces the in-memory list.
 * Callers add to the list and then call saveBookmarks, which rewrites the whole file.
 */
package com.jalritix.android.notifications;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalritix.android.general.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SavedNotifications {

    private static Context ctx;
    /**
     * Shared by all callers; it is null until the first load, and after loadBookmarks returns it
     * is non-null.
     */
    public static ArrayList<NotificationMessage> notifications;

    public static void init(Context context) {
        ctx = context;
        loadBookmarks(context);
    }

    /**
     * Overwrites the file with the whole list. A null list is written as the JSON literal null,
     * which loads back as an empty list.
     */
    public static void saveBookmarks() {
        FileOutputStream fos = null;
        try {
            fos = ctx.openFileOutput("mybookmarks", Context.MODE_PRIVATE);
            Gson gSon = new Gson();
            String serialized = gSon.toJson(notifications);
            fos.write(serialized.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadBookmarks(Context context) {
        File f = new File(context.getFilesDir(), "mybookmarks");
        // Creating an empty file on first run lets openFileInput succeed; empty text makes Gson
        // return null, which becomes an empty list below.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        StringBuffer data = new StringBuffer("");

        FileInputStream in = null;
        try {
            in = context.openFileInput("mybookmarks");
            byte[] buffer = new byte[1024];
            // collect all bytes first so multi-byte characters are not split between chunks
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            data.append(bytes.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        GsonBuilder builder = new GsonBuilder();
        Gson gSon = builder.create();

        try {
            // Gson builds an ArrayList for the List type and fills each NotificationMessage field
            // by reflection.
            notifications = (ArrayList<NotificationMessage>)gSon.fromJson(data.toString(), new TypeToken<List< NotificationMessage >>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            L.d("SavedNotifications", "This is saved", data.toString());
            // Unreadable JSON is logged and the file is deleted. The list keeps its previous
            // value, or becomes empty if there was none.
            deleteSavedNotificationsFile();
        }

        if (notifications == null) notifications = new ArrayList<NotificationMessage>();
    }

    private static void deleteSavedNotificationsFile() {
        File f = new File(ctx.getFilesDir(), "mybookmarks");
        f.delete();
    }

    public static void addNotification(NotificationMessage message) {
        // Loads lazily through ctx, so init must have run at least once.
        if (notifications == null) loadBookmarks(ctx);
        notifications.add(message);
    }

    /**
     * NotificationMessage does not override equals, so only the same instance is removed; a null
     * list makes this a no-op.
     */
    public static void removeNotification(NotificationMessage message) {
        if (notifications != null)
            notifications.remove(message);
    }

    public static void showInfo() {
        if (notifications == null) {
            L.d("SavedNotifications", "showInfo", "No SAVED notifications");
        } else {
            for (int n = 0; n < notifications.size(); n++) {
                L.d("SavedNotifications", "showInfo", "Notification " + n + " - " + notifications.get(n).getDetails());
            }
        }
    }
}
