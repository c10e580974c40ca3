/*
 * Composites a card image: it paints the item's background colour, draws the card bitmap, draws
 * the head rotated at the item's edit area, then renders the nickname text through an inflated
 * layout and draws it at the item's text position. compose scales the head by the card-to-screen
 * ratio, and composeLayers then draws each layer in turn on a new bitmap the size of the card.
 * drawBackground pushes a canvas save, and the restore in drawRotated pops it to undo the head's
 * rotation, so drawBackground must run first. The head bitmaps passed in are recycled once the
 * result is built.
 */
package com.pritevik.emotion.headrender;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.pritevik.emotion.model.EmotionItem;
import com.pritevik.emotion.sceneaccess.EmotionInteractive;
import com.pritevik.emotion.util.BitmapHelper;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ScreenUtils;

public class CardHeadCompositor {
    private static final String TAG = "CardAndHeadCompound";
    private final static String NICK_PLACEHOLDER = "{%n}";

    /**
     * Passing a null card item or card bitmap returns the card bitmap unchanged, and the head is
     * then neither scaled nor recycled.
     */
    public Bitmap compose(Context context, Bitmap cardBitmap, EmotionItem card, Bitmap headBitmap) {
        return composeAll(context, cardBitmap, null, card, headBitmap);
    }

    private Bitmap composeAll(Context context, Bitmap cardBitmap, Bitmap arphicFontBitmap, EmotionItem cardItemData,
                              Bitmap headBitmap) {
        Bitmap compoundBitmap = cardBitmap;
        if (cardItemData != null && null != cardBitmap) {
            // The head is sized for the screen, so it is scaled to the card's size: a 720x1280
            // card on a 1080x1920 screen gives a factor of about 0.667 on each axis.
            float widthScale = (float) cardBitmap.getWidth() / ScreenUtils.getScreenWidth(context);
            float heightScale = (float) cardBitmap.getHeight() / ScreenUtils.getScreenHeight();
            Bitmap scaledHead = BitmapHelper.scaleBitmap(headBitmap, widthScale, heightScale);
            compoundBitmap =
                    composeLayers(context, scaledHead, cardBitmap, arphicFontBitmap, cardItemData);
            // Both the caller's head and its scaled copy are recycled here, so the caller must not
            // use headBitmap after compose returns.
            EmotionUtils.recycleBitmap(headBitmap);
            EmotionUtils.recycleBitmap(scaledHead);
        }

        return compoundBitmap;
    }

    private Bitmap composeLayers(Context context, Bitmap headBitmap, Bitmap cardBitmap,
                                      Bitmap arphicFontBitmap,
                                      EmotionItem cardItemData) {
        Bitmap compoundBitmap = cardBitmap;
        float rotatedAngle = 0;
        try {
            if (null == cardItemData) {
                return cardBitmap;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (null != cardBitmap) {
                String positionInfo = cardItemData.getEditArea();
                float headLeft = 0;
                float headTop = 0;
                ScreenUtils.initFromContext(context);
                float preciseWidthScale = ScreenUtils.getWidthScale(context);
                float preciseHeightScale = ScreenUtils.getHeightScale(context);
                // These ratios map screen coordinates onto the card; the edit-area offsets and the
                // text bitmap are both scaled by them.
                float scaleWidthRatio = (float) cardBitmap.getWidth() / ScreenUtils.getScreenWidth(context);
                float scaleHeightRatio = (float) cardBitmap.getHeight() / ScreenUtils.getScreenHeight(context);
                if (positionInfo != null) {
                    // position tag: [0] = top, [1] = left, [4] = rotation angle
                    String[] posInfo = positionInfo.split(":");
                    headLeft = preciseWidthScale * Float.valueOf(posInfo[1]) * scaleWidthRatio;
                    headTop = Float.valueOf(posInfo[0]) * preciseHeightScale * scaleHeightRatio;
                    rotatedAngle = Float.valueOf(posInfo[4]);
                }

                // RGB_565 has no alpha, so the background colour is painted first and shows
                // through wherever the card is transparent.
                Bitmap newBitmap = Bitmap.createBitmap(cardBitmap.getWidth(), cardBitmap.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(newBitmap);
                try {
                    // A missing or unparseable background string is only logged, and the canvas
                    // keeps the pixels it was created with.
                    canvas.drawColor(Color.parseColor(cardItemData.getBackground()));
                }catch (Exception e){
                    Log.e(TAG,"compoundAllBitmaps e:"+e.getMessage());
                }
                drawBackground(cardBitmap, paint, canvas);
                drawRotated(headBitmap,paint,headLeft,headTop,rotatedAngle,canvas);
                drawNickText(context, cardItemData,  paint,  scaleWidthRatio,  scaleHeightRatio, canvas, cardBitmap);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                compoundBitmap = newBitmap;
            }
        } catch (OutOfMemoryError e) {
            Log.v(TAG, "compoundAllBitmaps OutOfMemoryError");
        }
        return compoundBitmap;
    }

    /**
     * The head is drawn at its own size, rotated about its centre. The restore pops the save made
     * in drawBackground, and that removes the rotation before the text is drawn.
     */
    private void drawRotated(Bitmap headBitmap,Paint paint,float headLeft, float headTop,float rotatedAngle,Canvas canvas){
        if(headBitmap!=null){
            int height =  headBitmap.getHeight();
            int width =  headBitmap.getWidth();
            canvas.rotate(rotatedAngle,headLeft+width/2,headTop+height/2);
            RectF rectF = new RectF(headLeft, headTop, width + headLeft,
                    height + headTop);
            canvas.drawBitmap(headBitmap, null, rectF, paint);
            canvas.restore();
        }
    }
    private void drawBackground(Bitmap cardBitmap,Paint paint,Canvas canvas){
        // The draw filter stays on the canvas, so it also applies to the head and text drawn after
        // this.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(cardBitmap, 0, 0,paint);
        canvas.save();
    }

    /**
     * Lays the nickname out as a TextView at screen scale, copies the view's drawing cache, scales
     * the copy to the card, and draws it at the position given by the item's detail.
     */
    private void drawNickText(Context context, EmotionItem cardItemData,  Paint paint, float scaleWidthRatio, float scaleHeightRatio, Canvas canvas, Bitmap cardBitmap){
        ContentResolver resolver = context.getContentResolver();
        String setName = EmotionInteractive.getInstance(context).queryLatestSetName(resolver);
        cardItemData.getDetail().getFont();
        String fontColor = cardItemData.getDetail().getColor();
        int textAreaWidth = cardItemData.getDetail().getWidth();
        String nickText = cardItemData.getDetail().getText();
        if (nickText == null) {
            nickText = "";
        }
        // With no stored set name, the default nickname string from resources fills the
        // placeholder.
        if(EmotionUtils.isEmptyString(setName)){
            setName = context.getResources().getString(R.string.emtion_card_nick_name);
        }
        String showText = nickText.replace(NICK_PLACEHOLDER,setName);
        final int maxLength = cardItemData.getDetail().getLength();
        String textPosition = cardItemData.getDetail().getPosition();
        String[] textPositionInfo = null;
        // The cover URL field holds the text position "y:x" in pixels of a 1080x1920 reference
        // card. Without it the text sits at the top-left corner.
        if(!TextUtils.isEmpty(textPosition)){
            textPositionInfo = textPosition.split(":");
        }
        float widthRatio = ScreenUtils.getWidthScale(context);
        ScreenUtils.getHeightScale(context);
        // Text positions are given on a 1080x1920 card. Example: a 540x960 card with position
        // "300:100" gives Y = 0.5 * 300 = 150 and X = 0.5 * 100 = 50.
        float cardWidthScaleRatio = cardBitmap.getWidth() / 1080f;
        float cardHeightScaleRatio = cardBitmap.getHeight() / 1920f;
        // The maximum text width uses the screen width scale, because the text is laid out at
        // screen size and only scaled to the card at the end.
        int preciseTextAreaWidth = (int)(textAreaWidth * widthRatio);
        int tempPositionX = 0;
        int tempPositionY = 0;
        if(textPositionInfo!=null && textPositionInfo.length>=2){
            tempPositionY = (int) (cardHeightScaleRatio * Integer.valueOf(textPositionInfo[0]));// adjust position base on card
            tempPositionX = (int) (cardWidthScaleRatio * Integer.valueOf(textPositionInfo[1]));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View emotionTextV = inflater.inflate(
                R.layout.emotion_text_view, null);
        RelativeLayout relativeLayout = (RelativeLayout) emotionTextV
                .findViewById(R.id.official_text_layout);

        final int TEXT_SIZE_BIG = context.getResources().getInteger(
                R.integer.emotion_card_edit_editText_size_big);
        final int TEXT_SIZE_MIDDLE = context.getResources().getInteger(
                R.integer.emotion_card_edit_editText_size_middle);
        final int TEXT_SIZE_SMALL = context.getResources().getInteger(
                R.integer.emotion_card_edit_editText_size_small);
        final int TEXT_SIZE_SMALLER = context.getResources().getInteger(
                R.integer.emotion_card_edit_editText_size_smaller);
        TextView host = (TextView) relativeLayout
                .findViewById(R.id.official_text);
        // This strips any placeholder that is still present, for example one carried in by the set
        // name itself.
        String op = showText.replace(NICK_PLACEHOLDER, "");
        // The length filter is set first, so setText applies it.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        host.setFilters(filters);
        host.setText(op);
        // the longer the text, the smaller the font
        int length = host.getText().toString().length();
        if (length <= 20) {
            host.setTextSize(TEXT_SIZE_BIG);
        } else if (length <= 33 && length > 20) {
            host.setTextSize(TEXT_SIZE_MIDDLE);
        } else if (length <= 56 && length > 33) {
            host.setTextSize(TEXT_SIZE_SMALL);
        } else {
            host.setTextSize(TEXT_SIZE_SMALLER);
        }
        // The summary (text colour) must be a parseable color string. A failure here is not caught
        // by composeLayers.
        host.setTextColor(Color.parseColor(fontColor));
        host.setMaxWidth(preciseTextAreaWidth);
        Typeface fontFamily = EmotionUtils.getTypeface(context);
        host.setTypeface(fontFamily);

        relativeLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the layout take its content's natural size, and setMaxWidth limits
        // the text's width so longer text wraps.
        relativeLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(),
                relativeLayout.getMeasuredHeight());
        relativeLayout.buildDrawingCache();
        Bitmap cacheBitmap = relativeLayout.getDrawingCache();
        Log.v(TAG, "loadBitmapFromView cacheBitmap:" + cacheBitmap);
        Bitmap textPic = null;
        if (cacheBitmap != null) {
            // The drawing cache is copied before caching is turned off, so the copy stays usable
            // after that.
            textPic = Bitmap.createBitmap(cacheBitmap);
            relativeLayout.setDrawingCacheEnabled(false);
        }
        Log.v(TAG, "loadBitmapFromView textPic:" + textPic);
        if(textPic!=null){
            // The screen-sized text bitmap is scaled by the card-to-screen ratio so that it
            // matches the card.
            textPic = BitmapHelper.scaleBitmap(textPic,scaleWidthRatio,scaleHeightRatio);
            canvas.drawBitmap(textPic, tempPositionX,tempPositionY, paint);
            if (null != textPic && !textPic.isRecycled()) {
                textPic.recycle();
            }
        }

        // The original drawing cache is recycled only after the copy has been made and drawn.
        if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
    }

}
