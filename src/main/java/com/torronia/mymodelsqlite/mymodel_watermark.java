/*
 * Makes a watermarked copy of a bitmap. It draws the "app_title" image, scaled to 10% of the
 * photo's height, in the bottom-right corner. Below-left it draws the current date and the saved
 * "address" preference on two lines. calculateBrightness samples the source and chooses between
 * white shadowed text on dark photos and black text on bright ones.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

public class mymodel_watermark {

    static public String TAG = "mm_watermark";

    /**
     * Leaves src untouched and returns a new ARGB_8888 bitmap. It returns null if the logo image
     * cannot be loaded or the text layout cannot be built.
     */
    static public Bitmap addWatermark(Activity a, Resources res, Bitmap src ){

        Log.i(TAG,"addWatermark start");

        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, paint);

        Bitmap watermark_icon = mymodel_image.LoadImgToBitmap(a, "app_title", 0);
        if (watermark_icon == null) return null;

        // For example, a 1000 px high photo and a 200 px high logo give scale 0.5, so the logo is
        // drawn 100 px high.
        float scale = (float) (h * 0.10 / watermark_icon.getHeight());

        // scale filter and position from the point mX, mY
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        int watermark_width = watermark_icon.getWidth();
        int watermark_height = watermark_icon.getHeight();
        RectF old_dst = new RectF(0, 0, watermark_width, watermark_height);
        // mapRect is applied before any translation, so old_dst holds just the scaled logo size,
        // which later sets the text offset and size.
        matrix.mapRect(old_dst);
        float image_width = old_dst.width();
        float image_height = old_dst.height();
        // bottom right corner
        matrix.postTranslate(w - image_width, h - image_height - 20);
        canvas.drawBitmap(watermark_icon, matrix, paint);

        float wb = old_dst.height();

        int mX = (int)(w - old_dst.width());
        int mY = (int)(h - old_dst.height());


        Log.i(TAG, "mX : " + mX);
        Log.i(TAG, "mY : "+ mY);

        int color_value;
        Boolean title_watermark = false;
        // Step 800 samples only every 800th pixel of the row-major array, which keeps the cost low
        // on large photos.
        int calc_ = calculateBrightness(src, 800);
        Log.i(TAG, "calculateBrightness : "+ calc_);

        int min_want_title = 130;

        // Averages below 130 on the 0–255 scale count as dark and get white text with a black
        // shadow; all others get black text without a shadow.
        if (calc_ < min_want_title){
            color_value = Color.WHITE;
            Log.i(TAG, "passe en blanc car moins de 100 : "+ calc_);
        } else {
            color_value = Color.BLACK;
        }

        // define a string to draw
        String address = mymodel_pref.get_my_value_string_preference(a, "address");
        String datefr = mymodel_date.gen_date_fr();

        String full_text = datefr + "\n" + address;
        Log.i(TAG, "full_text : "+ full_text);

        // new antialised Paint
        TextPaint paint2=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(color_value);
        // text size in pixels
        int paint2_text_size =(int) (scale * 64);
        paint2.setTextSize(paint2_text_size);
        // text shadow
        if (calc_ < min_want_title) {
            paint2.setShadowLayer(1f, 0f, 1f, Color.BLACK);
        }
        // draw text at the bottom left of the Canvas
        int offset_ = (int) image_width + 40;
        // The wrap width subtracts the drawn logo width, the 20 px left margin and a 20 px gap.
        int width_canvas = canvas.getWidth() - (offset_);
        int mX3 = 20;
        StaticLayout msl = null;
        try {
            msl = new StaticLayout(full_text, paint2, width_canvas, Layout.Alignment.ALIGN_LEFT, 1.0f, 0.0f, false);
        } catch (Exception e){
            e.printStackTrace();
        }

        if (msl == null) return null;

        int height = msl.getHeight();

        // Lines the text block's bottom up with the logo, 20 px above the photo's bottom edge.
        float textY = (float) (src.getHeight()- height - 20);

        // save/restore keeps the translation from affecting any later drawing on this canvas.
        canvas.save();
        canvas.translate(mX3, textY);
        msl.draw(canvas);
        canvas.restore();

        // The logo bitmap is freed once drawn, so it must not be used after this point.
        watermark_icon.recycle();
        return result;

    }

    /**
     * Returns the mean of R, G and B over every step-th pixel, from 0 to 255. For example, a
     * 1000×1000 bitmap with step 800 samples indices 0, 800, … giving n = 1250.
     */
    public static int calculateBrightness(Bitmap bitmap, int step) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int n = 0;
        int[] pixels = new int[width * height];
        int sum_R = 0;
        int sum_G = 0;
        int sum_B = 0;
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i += step) {
            sum_R = sum_R + Color.red(pixels[i]);
            sum_G = sum_G + Color.green(pixels[i]);
            sum_B = sum_B + Color.blue(pixels[i]);


            n++;
        }

        // Integer division, so e.g. channel sums totalling 3751 over n = 5 give 3751 / 15 = 250.
        int gris_moyen = (sum_R + sum_B + sum_G) / ( n * 3);

        return gris_moyen;
    }
}
