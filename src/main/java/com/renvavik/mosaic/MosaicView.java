/*
 * Keeps an editable copy of a loaded picture, draws it scaled to fit and centered, and lets
 * touches paint an effect into the copy's pixels. setEffect builds the paint from the current
 * pixels, either as a pixelated or blurred shader or as a flat color. Touches are mapped back into
 * bitmap coordinates and painted, so the finger reveals the degraded picture. reset and rotate
 * replace the working bitmap and then rebuild the paint. saveToFile writes the edited pixels as a
 * JPEG.
 */
package com.renvavik.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MosaicView extends View {

    public enum Effect {MOSAIC, BLUR, COLOR}

    public enum Mode {PATH, GRID}

    public enum Pivot {DEFAULT}

    /**
     * Left untouched; reset copies from it to undo every edit.
     */
    private Bitmap sourceBitmap;
    /**
     * The mutable working copy that touches paint into and onDraw shows. It stays null until
     * loadImage is called.
     */
    private Bitmap bitmap;
    private String path;
    private String outPath;

    private Effect effect = Effect.MOSAIC;
    private Mode mode = Mode.PATH;
    /**
     * Used as the downscale divisor in setEffect. Times 4, it is also the brush width and grid
     * cell size in bitmap pixels; 10 gives 40 px.
     */
    private int effectScale = 10;
    private int effectColor = Color.BLACK;

    private final Paint paint = new Paint();
    /**
     * The previous touch point in bitmap coordinates, where the next PATH segment starts.
     */
    private float[] last;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps join consecutive segments smoothly and make a zero-length segment, such as a
        // tap, paint a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void loadImage(Bitmap bitmap, String path) {
        sourceBitmap = bitmap;
        this.path = path;
        reset();
    }

    public void reset() {
        if (sourceBitmap == null) {
            return;
        }
        // A mutable ARGB_8888 copy is required because onTouchEvent wraps it in a Canvas, which
        // rejects immutable bitmaps.
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The shader is rebuilt because the old one was made from the replaced pixels.
        setEffect(effect);
        invalidate();
    }

    public void rotate(Pivot pivot, float degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // On Android's y-down canvas, positive degrees turn clockwise, and 90 degrees swaps width
        // and height. The copy keeps the result mutable for painting.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        setEffect(effect);
        invalidate();
    }

    /**
     * What a touch paints: the picture scaled down by the effect scale and up again, unfiltered
     * (MOSAIC) or filtered (BLUR), or the effect color.
     */
    public void setEffect(Effect effect) {
        this.effect = effect;
        // The shader is cleared first; otherwise COLOR would still paint the old picture, since a
        // shader overrides the paint's color.
        paint.setShader(null);
        paint.setColor(effectColor);
        if (bitmap == null || effect == Effect.COLOR) {
            return;
        }
        boolean filter = effect == Effect.BLUR;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, width / effectScale), Math.max(1, height / effectScale), filter);
        // Scaling back to full size without filtering repeats each small pixel as a block
        // (mosaic), while filtering blends them (blur). Matching the bitmap's size makes the
        // shader line up pixel for pixel with the picture it is painted into.
        Bitmap layer = Bitmap.createScaledBitmap(small, width, height, filter);
        paint.setShader(new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Effect getEffect() {
        return effect;
    }

    /**
     * The brush size changes at once, because onTouchEvent reads the scale on each event. The
     * pixelation level changes only when setEffect next runs.
     */
    public void setEffectScale(int scale) {
        effectScale = scale;
    }

    public int getEffectScale() {
        return effectScale;
    }

    /**
     * Reaches the paint only on the next setEffect call.
     */
    public void setEffectColor(int color) {
        effectColor = color;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean saveToFile() {
        if (bitmap == null) {
            return false;
        }
        // Writes to a Mosaic folder under the public Pictures directory, creating it if needed.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mosaic");
        dir.mkdirs();
        // The file takes the picked file's name with its last extension replaced by .jpg, so
        // "/x/photo.png" becomes "photo.jpg". A file with that name is overwritten. A non-null
        // bitmap means loadImage has already set path.
        File file = new File(dir, new File(path).getName().replaceFirst("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Recorded once the file is open, whatever compress then returns.
            outPath = file.getAbsolutePath();
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    public String getOutPath() {
        return outPath;
    }

    /**
     * Scales the bitmap uniformly to fit the view and centers it. For example, a 2000x1000 bitmap
     * in a 1000x1000 view gets scale 0.5 and is moved down 250 px. Drawing uses this matrix and
     * touch mapping uses its inverse, so the two agree.
     */
    private Matrix fitMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, fitMatrix(), null);
        }
    }

    /**
     * Paints the effect into the picture along the finger (PATH) or in each touched cell (GRID).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The inverse maps view coordinates to bitmap pixels. In the example above, a touch at
        // (500,250) maps to (1000,0).
        Matrix inverse = new Matrix();
        fitMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // On a new gesture the first segment starts at the touch itself, so it paints a dot
        // instead of a line from the previous gesture's end.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            last = point;
        }
        Canvas canvas = new Canvas(bitmap);
        // The size is in bitmap pixels, so the on-screen brush grows or shrinks with the fit
        // scale.
        int size = effectScale * 4;
        if (mode == Mode.GRID) {
            // Snaps the point to its cell. With size 40, x = 35 gives a cell from 0 to 40, and x =
            // 40 gives a cell from 40 to 80.
            float left = (float) Math.floor(point[0] / size) * size;
            float top = (float) Math.floor(point[1] / size) * size;
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left, top, left + size, top + size, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size);
            canvas.drawLine(last[0], last[1], point[0], point[1], paint);
        }
        last = point;
        invalidate();
        // Returning true keeps the following MOVE and UP events coming to this view.
        return true;
    }
}
