/*
 * Checks whether the image for a reporter's path can be decoded from cacheDir. If it can, it puts
 * on the reporter a card head that HeadProducer builds from the EmotionItem given at construction.
 * The decoded file bitmap only proves the file is readable and is recycled at once; the bitmap
 * delivered is the composed head. HttpDownloadTask calls it after a download, and
 * ImageLoadRunnable calls it before one.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pritevik.emotion.headrender.HeadProducer;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.model.ImageItem;
import com.pritevik.emotion.util.EmotionUtils;

/**
 * 尝试从本地加载图片，加载成功后生成表情卡片头像并交给结果载体
 *
 */
public class LocalBitmapLoader implements LocalLoadStrategy {

    private Context appContext;
    private String cacheDir;
    private EmotionItem emotion;
    private int targetSize;
    private static final String logTag = "GetImageFromLoacl";
    public LocalBitmapLoader(Context context,String cacheDir, EmotionItem emotion, int targetSize) {
        // Keeping the application context means this strategy does not hold on to the caller's
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.cacheDir = cacheDir;
        this.emotion = emotion;
        this.targetSize = targetSize;
    }
    
    /** 
     * 尝试从本地文件系统加载图片。
     */
    public boolean tryLoadLocal(Object object) { 
        ImageItem reporter = (ImageItem)object;
        boolean loadSuccess = false;
        // The reporter's path must be set, or toString throws.
        Bitmap bitmap = EmotionUtils.loadBitmapFromLocalUrl(reporter.getPath().toString(), cacheDir);
        Log.v(logTag, "dealWithFromLocal bitmap:" + bitmap);
        if (bitmap == null) {
            loadSuccess = false;
        } else {
            // Recycled before composing, since only the head is handed on.
            EmotionUtils.recycleBitmap(bitmap);
              deliverBitmap(emotion, reporter);           
            // Returns true even when the composed head is null; callers then report a failure.
            loadSuccess = true;
        }
        return loadSuccess;
    }

    private void deliverBitmap(EmotionItem emotionItem, ImageItem reporter){
        Bitmap bitmap = HeadProducer.getInstance(appContext).composeCardHead(emotionItem);
        Log.v(logTag, "returnBitmap bitmap:" + bitmap);
        reporter.setBitmap(bitmap);
    }
}
