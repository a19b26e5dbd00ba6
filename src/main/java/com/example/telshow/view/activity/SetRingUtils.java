/*
 * Static helpers for the system media store: setRingtone registers an audio file by its absolute
 * path and makes it the default incoming-call ringtone, and scannerMediaFile lists the file paths
 * of internal alarm sounds.
 */
package com.example.telshow.view.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetRingUtils {

    /**
     * 将 path 指向的音频文件登记到媒体库并设为默认来电铃声，title 为铃声标题。该文件必须存在。
     */

    public static void setRingtone(String path, String title, Context context) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true); //告诉系统是否是铃声，默认为false
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);//不作为通知音和闹铃
        cv.put(MediaStore.Audio.Media.IS_ALARM, false);
        cv.put(MediaStore.MediaColumns.DATA, path); // 此处的path为被设置为铃声歌曲的绝对路径
        cv.put(MediaStore.MediaColumns.TITLE, title);
        cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*"); // mime_type为歌曲mime类型
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path); // 根据上述资源路径取得表示该内容的uri地址
        // Any earlier row for the same path is deleted first, so repeated calls leave a single row
        // per file and insert returns a fresh URI.
        context.getContentResolver().delete(uri,MediaStore.MediaColumns.DATA + "=\"" + path + "\"",null);
        Uri ringtoneUri = context.getContentResolver().insert(uri, cv);
        // The list it returns is not used here.
        scannerMediaFile(context);
        //最后，设置为默认的铃声
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
    }

    /**
     * Returns the DATA paths of internal-storage audio rows whose IS_ALARM is not 0, in ascending
     * _ID order. It returns null if the query yields no cursor and an empty list if no rows match.
     */
    public static List<String> scannerMediaFile(Context mContext){
        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE
        };
        //查询内部存储中的闹铃音频
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                columns,
                MediaStore.Audio.Media.IS_ALARM + " != ?",
                new String[]{"0"},
                MediaStore.Audio.Media._ID + " asc");
        if (cursor == null){
            return null;
        }
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Index 1 is DATA because the columns array puts _ID first, DATA second and TITLE
            // third.
            String path = cursor.getString(1); // 1表示该列为歌曲路径
            list.add(path);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns true if the path already exists, as a file or a directory; otherwise returns whether
     * creating it, along with any missing parents, succeeded.
     */
    private static boolean isFolder(String path){
        boolean flag = false;
        File file = new File(path);
        if (file.exists()){
            flag = true;
        } else {
            flag = file.mkdirs();
        }
        return flag;
    }


}
