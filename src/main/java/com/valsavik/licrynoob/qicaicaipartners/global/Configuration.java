/*
 * Saves a Properties set to a file named "configuration" inside an app-private directory of the
 * same name, and reads it back. The instance is a lazily created singleton with no state of its
 * own, so both methods rebuild the same path on each call. The other constants are shared key
 * names and colour resource ids.
 */
package com.valsavik.licrynoob.qicaicaipartners.global;

import android.content.Context;

import com.valsavik.licrynoob.qicaicaipartners.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration {

    public static final int[] PROGRESS_COLORS = {R.color.colorGreen, R.color.colorYellow};

    /**
     * 配置文件
     */
    public static final String CONFIGURATION = "configuration";
    public static final String COOKIE = "cookie";
    public static final String MESSAGE_USER_ID = "userId";
    public static final String SP_NAME = "mei_ty.sp";

    private static Configuration sConfiguration;

    private Configuration() {

    }

    public static Configuration getInstance() {
        if (sConfiguration == null) {
            sConfiguration = new Configuration();
        }

        return sConfiguration;
    }

    /**
     * 把Properties写入配置文件
     * @param properties
     */
    public void setProperties(Properties properties) {
        FileOutputStream fos = null;
        // getDir creates the private directory when it does not yet exist, so only the file itself
        // can be missing.
        File dirConf = LocalApplication.getInstance().getDir(CONFIGURATION, Context.MODE_PRIVATE);
        File conf = new File(dirConf, CONFIGURATION);

        try {
            // Opening without append truncates the file, so each call replaces every stored
            // property rather than merging with them.
            fos = new FileOutputStream(conf);

            //将Properties中的属性列表（键和元素对）写入输出流
            properties.store(fos, null);
            fos.flush();
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no sign that the save failed.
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

    public Properties getProperties() {
        Properties properties = new Properties();
        File dirConf = LocalApplication.getInstance().getDir(CONFIGURATION, Context.MODE_PRIVATE);

        FileInputStream fis = null;

        try {
            // This is the same path that setProperties builds with new File(dirConf,
            // CONFIGURATION).
            fis = new FileInputStream(dirConf.getPath() + File.separator + CONFIGURATION);
            //Properties可以保存JVM和系统的Key/Values的集合，也可以保存从流中读入的集合
            properties.load(fis);
        } catch (IOException e) {
            // Before the first save the file does not exist, and the FileNotFoundException is an
            // IOException, so the method returns an empty Properties.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

}
