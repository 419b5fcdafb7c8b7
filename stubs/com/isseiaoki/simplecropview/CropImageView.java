// Stand-in for SimpleCropView (com.isseiaoki.simplecropview.CropImageView), which no registry here
// serves. An ImageView that holds the image it is given, a crop mode and a rotation, shows the
// rotated image with its crop frame, and crops and rotates that image for real. The frame is the
// largest one of the mode's ratio centred on the image (no touch handling).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum CropMode {
        FIT_IMAGE, RATIO_4_3, RATIO_3_4, SQUARE, RATIO_16_9, RATIO_9_16, FREE, CUSTOM, CIRCLE, CIRCLE_SQUARE
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private volatile CropMode cropMode = CropMode.FIT_IMAGE; // the mode ImageCropActivity shows selected at start
    private volatile int customX = 1, customY = 1, angle;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** Switches to the CUSTOM mode with the ratio ratioX : ratioY. */
    public void setCustomRatio(int ratioX, int ratioY) {
        customX = ratioX;
        customY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = Math.floorMod(angle + degrees.value, 360);
        invalidate();
    }

    /** The part of the rotated image inside the frame; for CIRCLE, transparent outside the circle. */
    public Bitmap getCroppedBitmap() {
        Bitmap src = source();
        if (src == null) return null;
        Bitmap rotated = src;
        if (angle != 0) {
            Matrix m = new Matrix();
            m.setRotate(angle);
            rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        }
        RectF f = frame(rotated.getWidth(), rotated.getHeight());
        int x = Math.round(f.left), y = Math.round(f.top);
        int w = Math.max(1, Math.min(Math.round(f.width()), rotated.getWidth() - x));
        int h = Math.max(1, Math.min(Math.round(f.height()), rotated.getHeight() - y));
        Bitmap out = Bitmap.createBitmap(rotated, x, y, w, h);
        if (cropMode != CropMode.CIRCLE) return out;
        Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(round);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        c.drawOval(new RectF(0, 0, w, h), p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(out, 0, 0, p);
        return round;
    }

    private Bitmap source() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /** The crop frame in an image of w x h: the largest rectangle of the mode's ratio, centred. */
    private RectF frame(float w, float h) {
        float rx, ry;
        switch (cropMode) {
            case RATIO_4_3: rx = 4; ry = 3; break;
            case RATIO_3_4: rx = 3; ry = 4; break;
            case RATIO_16_9: rx = 16; ry = 9; break;
            case RATIO_9_16: rx = 9; ry = 16; break;
            case CUSTOM: rx = customX; ry = customY; break;
            case SQUARE: case CIRCLE: case CIRCLE_SQUARE: rx = 1; ry = 1; break;
            default: return new RectF(0, 0, w, h); // FIT_IMAGE, FREE: the whole image
        }
        float fw = w, fh = w * ry / rx;
        if (fh > h) {
            fh = h;
            fw = h * rx / ry;
        }
        return new RectF((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap src = source();
        if (src == null) {
            super.onDraw(canvas);
            return;
        }
        boolean turned = angle % 180 != 0;
        float iw = turned ? src.getHeight() : src.getWidth(), ih = turned ? src.getWidth() : src.getHeight();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(vw / iw, vh / ih);
        float left = getPaddingLeft() + (vw - iw * s) / 2f, top = getPaddingTop() + (vh - ih * s) / 2f;
        Matrix m = new Matrix();
        m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        m.postRotate(angle);
        m.postScale(s, s);
        m.postTranslate(left + iw * s / 2f, top + ih * s / 2f);
        canvas.drawBitmap(src, m, paint);
        RectF f = frame(iw, ih);
        f.set(left + f.left * s, top + f.top * s, left + f.right * s, top + f.bottom * s);
        boolean round = cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE;
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(left, top, left + iw * s, top + ih * s, Path.Direction.CW);
        if (round) outside.addOval(f, Path.Direction.CW);
        else outside.addRect(f, Path.Direction.CW);
        // Only the dimmed area outside the frame and the frame's outline are drawn here;
        // SimpleCropView also draws corner handles and guide lines by default.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xAA000000);
        canvas.drawPath(outside, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        p.setColor(Color.WHITE);
        if (round) canvas.drawOval(f, p);
        else canvas.drawRect(f, p);
    }
}
