// Replacement for the alphabet index fast-scroll RecyclerView, which is
// not served. A RecyclerView that draws its adapter's SectionIndexer sections down its right edge and, on a touch in that
// bar, scrolls to the section under the finger.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView with an alphabet index bar along its right edge. */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;

    private boolean barVisible = true;
    private boolean strokeVisible = true;
    private int barColor = Color.BLACK;
    private float barAlpha = 0.6f;
    private boolean scrolling;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setIndexBarVisibility(boolean visible) {
        barVisible = visible;
        scrolling = false;
        invalidate();
    }

    /** The bar's background, as a colour resource id (such as android.R.color.transparent). */
    public void setIndexBarColor(int colorResId) {
        barColor = getResources().getColor(colorResId, getContext().getTheme());
        invalidate();
    }

    /** The letters' colour, as "#RRGGBB" or "#AARRGGBB". */
    public void setIndexBarTextColor(String colorHex) {
        textPaint.setColor(Color.parseColor(colorHex));
        invalidate();
    }

    /** How opaque the bar's background is, 0 (clear) to 1. */
    public void setIndexBarTransparentValue(float alpha) {
        barAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (!barVisible || sections.length == 0) {
            return;
        }
        layoutBar();
        barPaint.setColor(barColor);
        barPaint.setAlpha(Math.round(Color.alpha(barColor) * barAlpha));
        float corner = 5 * density;
        canvas.drawRoundRect(bar, corner, corner, barPaint);
        if (strokeVisible) {
            strokePaint.setColor(textPaint.getColor());
            canvas.drawRoundRect(bar, corner, corner, strokePaint);
        }
        float step = bar.height() / sections.length;
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            float centerY = bar.top + step * i + step / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), centerY - baseline, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inBar(event)) {
                    scrolling = true;
                    scrollToSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    scrollToSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private Object[] sections() {
        if (getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new Object[0];
    }

    /** The bar: 20dp wide, 5dp in from the right, top and bottom edges. */
    private void layoutBar() {
        float margin = 5 * density;
        float right = getWidth() - margin;
        bar.set(right - 20 * density, margin, right, getHeight() - margin);
    }

    private boolean inBar(MotionEvent event) {
        if (!barVisible || sections().length == 0) {
            return false;
        }
        layoutBar();
        return bar.contains(event.getX(), event.getY());
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = sections();
        LayoutManager layoutManager = getLayoutManager();
        if (sections.length == 0 || layoutManager == null || bar.height() <= 0) {
            return;
        }
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (position >= 0) {
            layoutManager.scrollToPosition(position);
        }
    }
}
