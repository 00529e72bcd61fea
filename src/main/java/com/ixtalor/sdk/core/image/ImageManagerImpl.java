package com.ixtalor.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载: 后台下载解码, 内存缓存, 列表复用时忽略过期结果
 */
public final class ImageManagerImpl {

    private static volatile ImageManagerImpl instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageManagerImpl with() {
        if (instance == null) {
            synchronized (ImageManagerImpl.class) {
                if (instance == null) {
                    instance = new ImageManagerImpl();
                }
            }
        }
        return instance;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        view.setTag(url);
        Bitmap cached = url != null ? cache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (options != null) {
            view.setImageResource(options.placeholderId);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogHelper.e("加载图片失败：" + url + " " + e.getMessage());
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    cache.put(url, result);
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag()) && result != null) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
