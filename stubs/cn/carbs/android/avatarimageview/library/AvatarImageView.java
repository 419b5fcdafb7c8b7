// Stand-in for AvatarImageView (cn.carbs.android.avatarimageview.library.AvatarImageView), which no
// registry here serves. A round ImageView that shows the given text on a colour chosen from the
// seed until an image is set.
package cn.carbs.android.avatarimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws a round avatar within the padding: a bitmap drawable is scaled to cover the circle and cut
 * to it, another drawable is drawn as ImageView draws it, and with none a disc in the seed-chosen
 * colour carries centred white text.
 */
public class AvatarImageView extends ImageView {
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D,
            0xFFBA68C8, 0xFF4DB6AC, 0xFFF06292, 0xFF7986CB, 0xFFA1887F, 0xFF90A4AE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int color = COLORS[0];

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows text on a colour that the seed alone decides, so one name always gets one colour. */
    public void setTextAndColorSeed(String text, String colorSeed) {
        this.text = text == null ? "" : text;
        color = COLORS[Math.floorMod(colorSeed == null ? 0 : colorSeed.hashCode(), COLORS.length)];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f, cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        if (r <= 0) return;
        paint.reset();
        paint.setAntiAlias(true);
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float s = 2 * r / Math.min(b.getWidth(), b.getHeight());
            Matrix m = new Matrix();
            m.setScale(s, s);
            m.postTranslate(cx - b.getWidth() * s / 2f, cy - b.getHeight() * s / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, r, paint);
        } else if (d != null) {
            super.onDraw(canvas);
        } else {
            paint.setColor(color);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(r * 0.8f);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
