/*
 * Draws a 270-degree gauge: a grey track, a blue arc whose sweep is the fill share of 270 degrees,
 * and the formatted value and unit centred inside. Each setter stores its value and calls
 * invalidate, so the next frame redraws with it; getText and getFill return what is drawn.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/** The speed gauge: an arc filled in proportion to the value on a scale up to maxValue, with the value and unit in its middle. */
public class Circle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * The default and both apply methods use Locale.US, so the decimal mark is a dot whatever the
     * device locale.
     */
    private NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);
    private float maxValue = 100.0f;
    private float value;
    private String unit = "";

    public Circle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberFormat(final NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
        invalidate();
    }

    public void setMaxValue(final float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setUnit(final String unit) {
        this.unit = unit;
        invalidate();
    }

    public void showValue(final float value) {
        this.value = value;
        invalidate();
    }

    /** Whole numbers, e.g. 250. */
    public void applyLargeValueFormat() {
        setNumberFormat(new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US)));
    }

    /** One decimal, e.g. 45.3. */
    public void applySmallValueFormat() {
        setNumberFormat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)));
    }

    /** The value and unit as drawn, e.g. "45.3 Mbps". */
    public String getText() {
        return numberFormat.format(value) + " " + unit;
    }

    /** The filled part of the scale, from 0 to 1. */
    public float getFill() {
        // A maximum of zero or less gives 0 instead of dividing by it; values past the maximum
        // stay at a full arc, e.g. 250 of 100 gives 1.
        return maxValue > 0 ? Math.min(1.0f, value / maxValue) : 0;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The stroke is a twelfth of the width and the arc box is inset by it, e.g. 240 px wide
        // gives a 20 px stroke; the stroke is centred on its path, so half of it stays as margin.
        final float stroke = getWidth() / 12.0f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        // Angles run clockwise from three o'clock, so the arc starts lower left and leaves a
        // 90-degree gap at the bottom; a fill of 0.125 sweeps 33.75 degrees.
        canvas.drawArc(bounds, 135, 270, false, paint);
        paint.setColor(0xFF1565C0);
        canvas.drawArc(bounds, 135, 270 * getFill(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF212121);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 8.0f);
        // The y value is the text baseline, so the text sits just above the centre.
        canvas.drawText(getText(), getWidth() / 2.0f, getHeight() / 2.0f, paint);
    }
}
