/*
 * Draws a thin light-gray line on the right and the bottom edge of each visible cell, skipping the
 * right edge of the last column and the bottom edge of the last row.
 */
package quataro.ty.com.nfcapp_yichang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 单元格之间画分割线的 GridView
 */
public class LineGridView extends GridView {
    private final Paint mPaint = new Paint();

    /**
     * Only the XML-inflation constructor exists; the stroke keeps Paint's default width of 0,
     * which draws a one-pixel hairline.
     */
    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they lie on top of the cell contents.
        super.dispatchDraw(canvas);
        int column = getNumColumns();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 右边线: 最后一列不画
            if ((i + 1) % column != 0) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
            }
            // 下边线: 最后一行不画
            if (i + column < count) {
                // Example with 3 columns and 7 children: children 0 to 3 get a bottom line because
                // i+3 < 7, and child 6, alone in the last row, still gets a right line because 7 %
                // 3 is not 0.
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
            }
        }
    }
}
