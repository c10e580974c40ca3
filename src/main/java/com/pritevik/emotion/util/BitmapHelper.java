/*
 * Bitmap helpers for building emotion images: stacking layers, flattening onto white, tinting,
 * scaling, placing a text image on content, decoding resources and capturing views. Head images
 * come from the files "saved_head" and "saved_Retina_head". When a file is missing, the
 * application's data model is asked to refresh it and the file is read once more; failing that, a
 * default drawable scaled by the screen scale is used. getTintedHead chains these steps: it picks
 * the head by item class, fits it to the frame, scales it to the edit area, then tints it.
 * scaleBitmap recycles its source whenever it makes a new bitmap, so callers must stop using the
 * source after scaling.
 */
package com.pritevik.emotion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pritevik.emotion.EmotionApplication;
import com.pritevik.emotion.R;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.model.EmotionItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapHelper {
    
    /**
     * Values of the item's getClasses() that getTintedHead maps to the normal or the retina head.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RETINA = 1;
    
    private static final String TAG = "EmotionBitmapDispose";
    private static final String PLACEHOLDER_PATTERN = "{%n}";
    private static Bitmap cachedHead;
    private static Bitmap cachedRetinaHead;

    @SuppressWarnings("resource")
    public static Bitmap mergeBitmaps(ArrayList<Bitmap> bitmaps){
        Bitmap merged = null;
        Log.v(TAG, "create a new bitmap");
        
        if(bitmaps == null){
            return merged;
        }
        
        Canvas mCanvas = null;
        Bitmap bitmap = null;
        for(int i = 0; i < bitmaps.size(); i++){
            bitmap = bitmaps.get(i);
            if(bitmap == null){
                continue;
            }
            if(mCanvas == null){
                merged = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(merged);
            }
            mCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        // no canvas exists when the list holds no bitmap
        if(mCanvas != null){
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
            mCanvas.setBitmap(null); 
        }

        return merged;
    }
    
    @SuppressWarnings("resource")
    public static Bitmap flattenOnWhite(Bitmap bitmap) {
        Bitmap mutableBitmap = null;
        if(bitmap != null){
            mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mutableBitmap);
            mCanvas.drawColor(Color.WHITE);
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
            
        }
        return mutableBitmap;
    }
    
    private static void drawRotated(Bitmap bitmap, Paint paint, float left, float top, int bitmapHeight,
            int bitmapWidth, float angle, Canvas canvas){
        canvas.rotate(angle, left + bitmapWidth / 2, top + bitmapHeight / 2);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmapWidth, top + bitmapHeight), paint);
        canvas.restore();
    }

    private static void drawWithFilter(Bitmap bitmap, Paint paint, Canvas canvas){
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();    
    }
    
    /**
     * Takes the saved head, or the default head scaled by the screen scale, then scales it by the
     * frame-to-screen ratio. For example, a 540x960 frame on a 1080x1920 screen scales it by 0.5
     * on both axes. Each scaling step recycles the bitmap it replaces.
     */
    public static Bitmap getScaledHead(Context context, Bitmap frameImg, int head_type){
        Bitmap headImg = getSavedHead(context);
        
        if(headImg == null){
            headImg = decodeResource(context, R.drawable.emotion_def_head);
            headImg = scaleBitmap(headImg, ScreenUtils.getWidthScale(context), 
                    ScreenUtils.getHeightScale(context));
        }
        
        headImg = scaleBitmap(headImg, (float)frameImg.getWidth() / ScreenUtils.getScreenWidth(context), 
                (float)frameImg.getHeight() / ScreenUtils.getScreenHeight());

        return headImg;
    }
    
    /**
     * If the file is missing, asks the data model to create it and reads once more. This can
     * still return null.
     */
    public static Bitmap getSavedHead(Context context){
        Bitmap headImg = StorageUtils.readBitmapFile(context, "saved_head");
        
        if(headImg == null){
            ((EmotionApplication)context.getApplicationContext()).dataModel.startHeadRefresh();
            headImg = StorageUtils.readBitmapFile(context, "saved_head");
        }
        
        return headImg;
    }

    /**
     * Same steps as getScaledHead, using the retina saved file and the retina default drawable.
     */
    public static Bitmap getScaledRetinaHead(Context context, Bitmap frameImg, int head_type) {
        Bitmap headImg = null;
        if (headImg == null || headImg.isRecycled()) {
            headImg = getSavedRetinaHead(context);
            if (headImg == null) {
                headImg = decodeResource(context, R.drawable.emotion_retina_def_head);
                headImg = scaleBitmap(headImg, ScreenUtils.getWidthScale(context),
                        ScreenUtils.getHeightScale(context));
            }
            headImg = scaleBitmap(headImg, (float) frameImg.getWidth() / ScreenUtils.getScreenWidth(context),
                    (float) frameImg.getHeight() / ScreenUtils.getScreenHeight());
        }
        return headImg;
    }

    /**
     * Like getSavedHead but for the retina file, calling refreshRetinaHead on a miss. Can return
     * null.
     */
    public static Bitmap getSavedRetinaHead(Context context){
    	Bitmap headImg = StorageUtils.readBitmapFile(context, "saved_Retina_head");
        
        if(headImg == null){
            ((EmotionApplication)context.getApplicationContext()).dataModel.refreshRetinaHead();
            headImg = StorageUtils.readBitmapFile(context, "saved_Retina_head");
        }
        return headImg;
    }
    
    /**
     * Returns null when the item class is neither TYPE_NORMAL nor TYPE_RETINA. Color.parseColor
     * throws on a malformed fill or background color string.
     */
    public static Bitmap getTintedHead(Context context, EmotionItem itemInfo, Bitmap frameImg, int head_type){
        Bitmap tintedHead = null;
        // reference sizes the head bounds are given in
        int baseWidth = 864;
        int baseHeight = 360;
        String headColorStr = itemInfo.getBackground();
        int srcColor = Color.parseColor(EmotionPreferences.getInstance(context).getHeadFillColor());
        int dstColor = Color.parseColor(headColorStr);
        int headType = itemInfo.getClasses();
        String[] bounds = itemInfo.getEditArea().split(":");
        // Fields 2 and 3 of the edit area are the head width and height in the base size. Fewer
        // than four fields throw ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        float headWidth = Integer.valueOf(bounds[2]);
        float headHeight = Integer.valueOf(bounds[3]);
        Bitmap headImg;
        // After the switch the base is 360x360 for normal heads and 864x864 for retina heads. The
        // default case zeroes the base, but with no head no division happens.
        switch(headType){
            case TYPE_NORMAL:
                headImg = getScaledHead(context, frameImg, head_type);
                baseWidth = 360;
                break;
            case TYPE_RETINA:
                headImg = getScaledRetinaHead(context, frameImg, head_type);
                baseHeight = 864;
                break;
            default:
                baseHeight = 0;
                baseWidth = 0;
                headImg = null;
                break;
        }
        if(headImg != null){
            // Example: a normal head whose edit area width and height are both 180 is scaled by
            // 180/360 = 0.5 on each axis.
            Bitmap scaledHead = scaleBitmap(headImg, headWidth / baseWidth, headHeight / baseHeight);
            tintedHead = tintBitmap(scaledHead, srcColor, dstColor);
            // tintBitmap has already drawn the scaled head into a new bitmap, so the intermediate
            // can be released.
            EmotionUtils.recycleBitmap(scaledHead);
        }
        return tintedHead;
    }
    
    /**
     * Draws content, then textImg at the item's detail position, into a new ARGB_4444 bitmap the
     * size of content. Null content or an OutOfMemoryError gives null. A null textImg gives a
     * plain copy of content.
     */
    public static Bitmap compoundTextBitmap(Bitmap content, Bitmap textImg, EmotionItem itemInfo, float densityScale){
    	Bitmap compoundBitmap = null;
    	try{
	        Paint paint = new Paint();  
	        paint.setAntiAlias(true);
	        if(content != null){
	        	String sizeStr = itemInfo.getDetail().getPosition();
	        	String[] position = null;
	        	if(!TextUtils.isEmpty(sizeStr)){
	        		position = sizeStr.split(":");
	        	}
	        	int top = 0, left = 0;
	        	// The position reads "top:left" and is scaled by densityScale, so "10:20" at scale
	        	// 2 puts the text at top 20, left 40. An empty or one-field string leaves the text
	        	// at 0,0.
	        	if(position != null && position.length >= 2){
	        		top = (int)(Integer.valueOf(position[0]) * densityScale);
		        	left = (int)(Integer.valueOf(position[1]) * densityScale);
	        	}
	        	Bitmap newBitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), 
	        			Bitmap.Config.ARGB_4444);
	            Canvas cas = new Canvas(newBitmap);  
	            cas.drawBitmap(content, 0, 0, paint);  
	            if(textImg != null){
	                cas.drawBitmap(textImg, left, top, paint);  
	            }
	            cas.save(Canvas.ALL_SAVE_FLAG);
	            cas.restore();  
	            compoundBitmap = newBitmap;
	        }
    	}catch(OutOfMemoryError e){
    		Log.v(TAG, "compoundTextBitmap OutOfMemoryError");
    	}
        
        return compoundBitmap;  
    }
    
    @SuppressWarnings("resource")
    public static Bitmap tintBitmap(Bitmap inputBitmap, int srcColor, int dstColor) {
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (outputBitmap != null) {
                Canvas canvas = new Canvas(outputBitmap);
                Paint paint = new Paint();
                float r, g, b, a = 0.0f;
                
                // Because this is double division, a zero channel in srcColor gives Infinity, or
                // NaN when the dst channel is also zero, rather than an exception.
                r = (float) (Color.red(dstColor) * 1.0 / Color.red(srcColor));
                g = (float) (Color.green(dstColor) * 1.0 / Color.green(srcColor));
                b = (float) (Color.blue(dstColor) * 1.0 / Color.blue(srcColor));
                a = (float) (Color.alpha(dstColor) * 1.0 / Color.alpha(srcColor));
                
            
                Log.i("main", "R：G：B=" + r + "：" + g + "：" + b);
                // A row-major 4x5 color matrix: each row computes one output channel from R, G, B,
                // A and an offset. Only the diagonal is set, so each channel scales on its own
                // with no offset.
                float[] src = new float[] { r, 0, 0, 0, 0,  // red
                                            0, g, 0, 0, 0,  // green
                                            0, 0, b, 0, 0,  // blue
                                            0, 0, 0, a, 0 };// alpha
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.reset();
                colorMatrix.set(src);
                paint.setAntiAlias(true);
                paint.setColorFilter(new ColorMatrixColorFilter(src));
                
                canvas.drawBitmap(inputBitmap, new Matrix(), paint);
            }

        } catch (OutOfMemoryError e) {
            outputBitmap = null;
        } catch(Exception e) {
            outputBitmap = null;
        }

        return outputBitmap;
    }
    
    /**
     * The drawable must be a BitmapDrawable or the cast throws ClassCastException. The bitmap is
     * scaled with filtering, and the drawable's bitmap is not recycled here.
     */
    public static Bitmap scaleDrawable(Drawable drawable,float sX,float sY){
        Bitmap b = ((BitmapDrawable)drawable).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postScale(sX, sY);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }
    
    /**
     * Uses the smaller factor on both axes, so the result fits both limits and keeps its aspect
     * ratio. For example, 0.5 and 0.8 both become 0.5. The source is recycled as in scaleBitmap.
     */
    public static Bitmap scaleUniform(Bitmap srcBitmap, float sX, float sY){
        float scale = sX;
        
        if(sX > sY){
            scale = sY;
        }
        
        return scaleBitmap(srcBitmap, scale, scale);
    }
    
    @SuppressWarnings("resource")
    public static Bitmap scaleBitmap(Bitmap srcBitmap, float scaleWidth, float scaleHeight){
        Bitmap scaledBitmap = null;
        
        if(scaleWidth != 0 && scaleHeight != 0 && srcBitmap != null){
            if(scaleWidth == 1 && scaleHeight == 1){
                scaledBitmap = srcBitmap;
            }else{
                int w = srcBitmap.getWidth();
                int h = srcBitmap.getHeight();
                Matrix matrix = new Matrix();
                
                matrix.postScale(scaleWidth, scaleHeight);
                Log.v(TAG, "scaleImg scaleWidth:" + scaleWidth);
                Log.v(TAG, "scaleImg scaleHeight:" + scaleHeight);
                
                try{
                	scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);
                }catch(OutOfMemoryError e){
                    Log.e(TAG, "scaleImg OutOfMemoryError");
                    scaledBitmap = null;
                }catch(Exception e){
                    Log.e(TAG, "scaleImg Exception");
                    scaledBitmap = null;
                }
                
                EmotionUtils.recycleBitmap(srcBitmap);
            }
        }
        
        return scaledBitmap;
    }
    
    /**
     * Mutable ARGB_8888 copy drawn at the origin. Null gives null, and the input is not recycled.
     */
    public static Bitmap copyBitmap(Bitmap bitmap){
        Canvas mCanvas;
        Bitmap mutableBitmap = null;
        if(bitmap != null){
            mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mutableBitmap);
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
            mCanvas.setBitmap(null); 
        }
        
        return mutableBitmap;
    }

    /**
     * Decodes through openRawResource and decodeStream with no density set, so the bitmap keeps
     * the file's pixel size. A null context gives null.
     */
    public static Bitmap decodeResource(Context context, int resId){
        Bitmap bitmap = null;
        
        if(context != null){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }

    /**
     * Renders the view into an ARGB_4444 bitmap of its measured size, so the view must be measured
     * first. A zero size makes createBitmap throw; that is caught and gives null, as does an
     * OutOfMemoryError.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if(view != null){
        	try{
        		Bitmap captured = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                view.draw(new Canvas(captured));
                bitmap = captured;
        	}catch(Exception e){
        		Log.v(TAG, "loadBitmapFromView e:" + e);
        	}catch(OutOfMemoryError e){
        		Log.v(TAG, "loadBitmapFromView OutOfMemoryError");
        	}
        }
        
        return bitmap;
    }
    
    /**
     * Returns the saved head, or the default head scaled by the screen scale, with no fitting to a
     * frame.
     */
    public static Bitmap getHead(Context context){
        Bitmap headImg = getSavedHead(context);
        
        if(headImg == null){
            headImg = decodeResource(context, R.drawable.emotion_def_head);
            headImg = scaleBitmap(headImg, ScreenUtils.getWidthScale(context), 
                    ScreenUtils.getHeightScale(context));
        }
        
        return headImg;
    }
    /**
     * Same steps as getSavedHead: read, refresh on a miss, read once more. Can return null.
     */
    public static Bitmap getCachedHead(Context context){
        Bitmap headImg = StorageUtils.readBitmapFile(context, "saved_head");
        
        if(headImg == null){
            ((EmotionApplication)context.getApplicationContext()).dataModel.startHeadRefresh();
            headImg = StorageUtils.readBitmapFile(context, "saved_head");
        }
        
        return headImg;
    }
    /**
     * Retina counterpart of getHead.
     */
    public static Bitmap getRetinaHead(Context context) {
        Bitmap headImg = getSavedRetinaHead(context);
        if (headImg == null) {
            headImg = decodeResource(context, R.drawable.emotion_retina_def_head);
            headImg = scaleBitmap(headImg, ScreenUtils.getWidthScale(context),
                    ScreenUtils.getHeightScale(context));
        }
        return headImg;
    }

    /**
     * Same steps as getSavedRetinaHead.
     */
    public static Bitmap getCachedRetinaHead(Context context) {
        Bitmap headImg = StorageUtils.readBitmapFile(context, "saved_Retina_head");
        if (headImg == null) {
            ((EmotionApplication) context.getApplicationContext()).dataModel.refreshRetinaHead();
            headImg = StorageUtils.readBitmapFile(context, "saved_Retina_head");
        }
        return headImg;
    }
}
