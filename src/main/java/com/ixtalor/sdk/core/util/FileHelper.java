package com.ixtalor.sdk.core.util;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileHelper {

    /**
     * 读取assets文件内容, 读取失败返回null
     */
    public static String getAssetsFileContent(String assetPath) {
        try (InputStream in = ApplicationWrapper.context().getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogHelper.e("读取" + assetPath + "失败：" + e.getMessage());
            return null;
        }
    }
}
