package com.norsalio.HPMT30Config_APP.utils.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileOperate {

    private static String TAG = "FileOperate_infos";

    /**
     * Writes content as UTF-8 to path, e.g. <external storage>/MT30Param/<name>.txt, replacing an
     * existing file and creating the missing directories first. Returns false if anything fails.
     */
    public static boolean saveFile(String content, String path) {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveFile: " + e);
            return false;
        }
    }
}
