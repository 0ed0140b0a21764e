/*
 * Draws a two-image progress reveal. onDraw loads two images whose paths come from rows of the
 * graphisme_smartphone_file table and scales each to 300x300. It draws the first image with a
 * centered percentage label, then clips to a band that runs from a height fraction down to the
 * bottom and draws the second image and the label again inside that band. setPercentage sets the
 * fraction and the label and asks for a redraw, so callers drive the animation by calling it
 * repeatedly. The image files are looked up and decoded again on every draw.
 */
package com.torronia.mymodelsqlite.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.torronia.mymodelsqlite.mymodel_font;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONObject;

public class RevealView extends AppCompatImageView {
    private static String TAG = "MM_loading";
    private Path mPath;
    private Paint mPaint;
    /**
     * Holds percentage / 100, capped at 1. It is the fraction of the view height where the lower
     * band starts.
     */
    private float mAnimationPercentage;
    private String text = "0%";
    /**
     * onDraw replaces this from file on every draw, so a bitmap passed to setSecondBitmap is only
     * kept until the next draw.
     */
    private Bitmap secondBitmap;
    private Context mContextR;


    public RevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContextR = context;
        init();
    }

    public static void test_code() {

    }

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContextR = context;
        init();

    }

    public RevealView(Context context) {
        super(context);
        mContextR = context;
        init();
    }

    /**
     * Values above 100 are capped but values below 0 are not. Example: 30 gives a fraction of 0.3
     * and the label "70%", so the label shows what is left rather than what is done.
     */
    public void setPercentage(int percentage) {

        if (percentage > 100) { percentage = 100; }
        mAnimationPercentage = percentage / 100f;
        text = (100-percentage) +"%";
        invalidate();
    }

    private void init() {
        // This runs before mPaint and mPath exist, which works because setPercentage only sets the
        // fraction and label and schedules a draw. The label starts as "100%".
        setPercentage(0);
        mPaint = new Paint();
        // DST_OVER paints only beneath pixels that are already drawn, so the band fill stays
        // behind the first image.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER ));
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        float pixels = 20 * getResources().getDisplayMetrics().density;
        tp.setTextSize(pixels);
        tp.setColor(Color.BLACK);
        tp.setTypeface(mymodel_font.load_font(mContextR, "hngSV2qk"));
        tp.measureText(text);
        // The text is laid out centered in a fixed 300-pixel width, the same size the bitmaps are
        // scaled to.
        StaticLayout layout = new StaticLayout(text, tp, 300, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        canvas.save();
        String sql;
        JSONObject json_resex;
        sql = "select * from graphisme_smartphone_file where article_id = \"" + "vBJb9aZd" + "\"";
        json_resex = mymodel_sqlite.get_tbl_sqlite_raw(mContextR, sql);

        Log.v(TAG,"data_background_img loading : "+ json_resex);
        File file = mymodel_image.LoadmFile("graphisme_smartphone", json_resex);
        // If either image file cannot be resolved, the draw ends here with only what super.onDraw
        // painted.
        if(file ==null){
            return;
        }
        String path_file = file.getAbsolutePath();
        Log.v(TAG,"path_file 1 : "+ path_file);


        sql = "select * from graphisme_smartphone_file where article_id = \"" + "L4Gc8vmF" + "\"";
        json_resex = mymodel_sqlite.get_tbl_sqlite_raw(mContextR, sql);

        Log.v(TAG,"data_background_img2 loading : "+ json_resex);
        File file2 = mymodel_image.LoadmFile("graphisme_smartphone", json_resex);
        if(file2 ==null){
            return;
        }
        String path_file2 =file2.getAbsolutePath() ;
        Log.v(TAG,"path_file2 : "+ path_file2);



        int canvas_width = canvas.getWidth();
        Log.v(TAG,"canvas_width : "+ canvas_width);


        Bitmap firstBitmap = BitmapFactory.decodeFile(path_file);
        // decodeFile returns null for an unreadable file. getResizedBitmap passes that null on,
        // and the check below then skips all custom drawing.
        firstBitmap = getResizedBitmap(firstBitmap,300, 300);


        secondBitmap = BitmapFactory.decodeFile(path_file2);
        secondBitmap = getResizedBitmap(secondBitmap,300, 300);


        if (firstBitmap != null && secondBitmap != null) {

            canvas.drawBitmap(firstBitmap, 0, 0, null);
            canvas.translate(10, 160);

            layout.draw(canvas);
            // Restoring here undoes the translate, so the band path is built in view coordinates.
            canvas.restore();
            mPath.reset();
            // The band runs from y = height * fraction to the bottom across the full width. With a
            // 300-pixel-high canvas and a fraction of 0.3, it spans y 90 to 300.
            mPath.moveTo(0, canvas.getHeight() * mAnimationPercentage);
            mPath.lineTo(canvas.getWidth(), canvas.getHeight() * mAnimationPercentage);
            mPath.lineTo(canvas.getWidth(), canvas.getHeight());
            mPath.lineTo(0, canvas.getHeight());
            mPath.close();
            canvas.drawPath(mPath, mPaint);
            // The clip is never restored, so it limits everything drawn after it (the second image
            // and its label) to the band.
            canvas.clipPath(mPath);
            canvas.drawBitmap(secondBitmap, 0, 0, null);
            canvas.save();
            canvas.translate(10, 160);

            layout.draw(canvas);
            canvas.restore();
        }

    }

    public void setSecondBitmap(Bitmap secondBitmap) {
        this.secondBitmap = secondBitmap;
    }

    /**
     * Scales to exactly newWidth x newHeight without keeping the aspect ratio. Example: 600x300
     * becomes 300x300 with scales 0.5 and 1.0. bm is recycled unless it is the result (already at
     * that size), so the caller must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        if (resizedBitmap != bm) {
            bm.recycle();
        }
        return resizedBitmap;
    }

}
