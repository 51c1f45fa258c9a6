/*
 * Checks how WheelView picks and clamps its current item. wheel() attaches a NumericWheelAdapter,
 * sets cyclic mode and a change listener, then measures the view 200 wide with free height and
 * lays it out so touches have real geometry. The touch events carry explicit times, so drag speed
 * is fixed by the code rather than the clock. Every (old, new) pair the listener reports goes into
 * changes.
 */
package com.fendato.magicwand_X.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fendato.magicwand_X.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty per test; the first
     * test also clears it after setCurrentItem.
     */
    private final List<int[]> changes = new ArrayList<int[]>();

    private WheelView wheel(int min, int max, boolean cyclic) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        wheel.setCyclic(cyclic);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[] {oldValue, newValue});
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        return wheel;
    }

    private static void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSlowDragUpByTwoItemsChoosesTheItemTwoFurtherAndReportsIt() {
        WheelView month = wheel(1, 12, true);
        month.setCurrentItem(4);
        changes.clear();
        // Treats one fifth of the measured height as an item.
        float itemHeight = month.getMeasuredHeight() / 5f;
        float y = 300;
        touch(month, MotionEvent.ACTION_DOWN, 0, y);
        // Eight moves of a quarter item each, 1000 ms apart, reach two items up; the up comes at
        // 2.2 items.
        for (int step = 1; step <= 8; step++) {
            touch(month, MotionEvent.ACTION_MOVE, step * 1000L, y - step * itemHeight / 4);
        }
        touch(month, MotionEvent.ACTION_UP, 9000L, y - 2.2f * itemHeight);
        assertEquals(6, month.getCurrentItem());
        // Index 6 shows "7", because the adapter counts from 1.
        assertEquals("7", new NumericWheelAdapter(1, 12).getItem(month.getCurrentItem()));
        // Only the first old value and the last new value are checked; there may be intermediate
        // changes between them.
        assertEquals(4, changes.get(0)[0]);
        assertEquals(6, changes.get(changes.size() - 1)[1]);
    }

    @Test
    public void theChosenItemStaysInsideTheItems() {
        WheelView day = wheel(1, 31, true);
        day.setCurrentItem(30);
        // February: day 31 becomes the new last day, 28
        day.setAdapter(new NumericWheelAdapter(1, 28));
        assertEquals(27, day.getCurrentItem());
        assertEquals(27, changes.get(changes.size() - 1)[1]);
        // a cyclic wheel runs round past its end
        day.setCurrentItem(28);
        // On a 28-item cyclic wheel, index 28 wraps round to 0.
        assertEquals(0, day.getCurrentItem());

        WheelView plain = wheel(1, 12, false);
        // A wheel that is not cyclic clamps 20 to its last index, 11.
        plain.setCurrentItem(20);
        assertEquals(11, plain.getCurrentItem());
        float y = 100;
        touch(plain, MotionEvent.ACTION_DOWN, 0, y);
        // Dragging up by a full height from the last item leaves it at 11.
        touch(plain, MotionEvent.ACTION_MOVE, 1000L, y - plain.getMeasuredHeight());
        touch(plain, MotionEvent.ACTION_UP, 2000L, y - plain.getMeasuredHeight());
        assertEquals(11, plain.getCurrentItem());
    }
}
