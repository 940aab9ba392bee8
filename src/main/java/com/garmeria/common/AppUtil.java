package com.garmeria.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AppUtil {

    private static final String INSTALLATION_FILE = "INSTALLATION";

    /**
     * A random id written to the app's files on the first call and read back on every later one,
     * so it lasts as long as the installation. Null when the file can be neither read nor written.
     */
    public static synchronized String getInstallationId(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION_FILE);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = in.read(bytes);
            in.close();
            return new String(bytes, 0, Math.max(read, 0), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
