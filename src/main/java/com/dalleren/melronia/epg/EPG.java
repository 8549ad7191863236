package com.dalleren.melronia.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import epgcontract.EpgClickListener;
import epgcontract.EpgDataSource;
import epgmodel.EpgEvent;

/**
 * The programme grid: a row per channel, its name at the left, its programmes along a time line
 * that scrolls; the cell above the names is the control that brings the grid back to now.
 */
public class EPG extends View {

    private static final long MINUTE = 60000;
    private final float density = getResources().getDisplayMetrics().density;
    private final float channelWidth = 96 * density;
    private final float rowHeight = 56 * density;
    private final float timeBarHeight = 32 * density;
    private final float pxPerMinute = 4 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private EpgDataSource data;
    private EpgClickListener listener;
    private long timeStart;
    private float offsetX;
    private float offsetY;

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(13 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offsetX = Math.max(0, offsetX + dx);
                offsetY = Math.max(0, Math.min(offsetY + dy, Math.max(0, rowCount() * rowHeight + timeBarHeight - getHeight())));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setEPGClickListener(EpgClickListener listener) {
        this.listener = listener;
    }

    public void setEPGData(EpgDataSource data) {
        this.data = data;
        timeStart = Long.MAX_VALUE;
        for (int i = 0; i < data.getChannelCount(); i++) {
            for (EpgEvent event : data.getEvents(i))
                timeStart = Math.min(timeStart, event.getStart());
        }
    }

    private int rowCount() {
        return data == null ? 0 : data.getChannelCount();
    }

    private float xOf(long time) {
        return channelWidth + (time - timeStart) / MINUTE * pxPerMinute - offsetX;
    }

    /** Draws again; withNow also scrolls the time line back to now. */
    public void redraw(boolean withNow) {
        if (withNow && data != null && timeStart != Long.MAX_VALUE)
            offsetX = Math.max(0, (System.currentTimeMillis() - timeStart - 30 * MINUTE) / MINUTE * pxPerMinute);
        invalidate();
    }

    private void onTap(float x, float y) {
        if (listener == null)
            return;
        if (y < timeBarHeight) {
            if (x < channelWidth)
                listener.onResetClicked();
            return;
        }
        int row = (int) ((y - timeBarHeight + offsetY) / rowHeight);
        if (row >= rowCount())
            return;
        if (x < channelWidth) {
            listener.onChannelClicked(row, data.getChannel(row));
            return;
        }
        List<EpgEvent> events = data.getEvents(row);
        for (int i = 0; i < events.size(); i++) {
            EpgEvent event = events.get(i);
            if (x >= xOf(event.getStart()) && x < xOf(event.getEnd())) {
                listener.onEventClicked(row, i, event);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SimpleDateFormat ora = new SimpleDateFormat("HH:mm");
        float textDy = (rowHeight + paint.getTextSize()) / 2;
        for (int row = 0; row < rowCount(); row++) {
            float top = timeBarHeight + row * rowHeight - offsetY;
            canvas.save();
            canvas.clipRect(channelWidth, timeBarHeight, getWidth(), getHeight());
            for (EpgEvent event : data.getEvents(row)) {
                float left = xOf(event.getStart());
                float right = xOf(event.getEnd());
                boolean onAir = event.getStart() <= System.currentTimeMillis() && System.currentTimeMillis() < event.getEnd();
                paint.setColor(onAir ? Color.rgb(197, 218, 246) : Color.rgb(232, 232, 232));
                canvas.drawRect(left + 1, top + 1, right - 1, top + rowHeight - 1, paint);
                paint.setColor(Color.rgb(33, 33, 33));
                canvas.save();
                canvas.clipRect(left, top, right - 4, top + rowHeight);
                canvas.drawText(event.getTitle(), Math.max(left, channelWidth) + 6, top + textDy, paint);
                canvas.restore();
            }
            canvas.restore();
            paint.setColor(Color.rgb(31, 78, 156));
            canvas.drawRect(0, top + 1, channelWidth - 1, top + rowHeight - 1, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(data.getChannel(row).getName(), 6, top + textDy, paint);
        }
        paint.setColor(Color.rgb(22, 58, 117));
        canvas.drawRect(0, 0, getWidth(), timeBarHeight, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("Maintenant", 6, timeBarHeight - 10 * density, paint);
        if (data == null || timeStart == Long.MAX_VALUE)
            return;
        for (long t = timeStart - timeStart % (30 * MINUTE); xOf(t) < getWidth(); t += 30 * MINUTE) {
            if (xOf(t) >= channelWidth)
                canvas.drawText(ora.format(new Date(t)), xOf(t) + 4, timeBarHeight - 10 * density, paint);
        }
        float now = xOf(System.currentTimeMillis());
        if (now >= channelWidth) {
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawRect(now - 1, timeBarHeight, now + 1, getHeight(), paint);
        }
    }
}
