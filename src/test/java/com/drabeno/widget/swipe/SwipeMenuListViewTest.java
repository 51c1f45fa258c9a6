/*
 * Exercises SwipeMenuListView under Robolectric with real touch events. list() builds a three-row
 * list in which every row has a two-item menu ("send", "unfollow"). Its adapter keeps row 0 from
 * swiping, and the list is measured and laid out at 300 by 300 so that the rows exist and have
 * positions. The click listener records the last position and item index in clicked. swipeLeft
 * drags a finger leftward across one row's height, and menuOf reaches that row's menu view. One
 * test opens row 1 and taps its second item; the other tries to swipe the fixed row 0.
 */
package com.drabeno.widget.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the menu listener fires, so assertNull proves that nothing was tapped.
     */
    private int[] clicked;

    private SwipeMenuListView list() {
        SwipeMenuListView list = new SwipeMenuListView(context);
        new FrameLayout(context).addView(list);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (String title : new String[] {"send", "unfollow"}) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.setBackground(android.R.color.darker_gray);
                    item.setWidth(80);
                    item.setTitle(title);
                    item.setTitleColor(Color.WHITE);
                    menu.addMenuItem(item);
                }
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked = new int[] {position, index};
                // The first test expects the menu to be closed after a tap, with this listener
                // returning false.
                return false;
            }
        });
        list.setAdapter(new BaseSwipListAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return "row " + position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(context);
                row.setText("row " + position);
                // Each row is 50 tall; the tests aim at a row's top + 25, which is its vertical
                // middle.
                row.setHeight(50);
                return row;
            }

            @Override
            public boolean getSwipEnableByPosition(int position) {
                // Only row 0 is held still; rows 1 and 2 can be swiped.
                return position != 0;
            }
        });
        // Measure and layout create the row views; without them, getChildAt(row) would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);
        return list;
    }

    private static void swipeLeft(View view, float y) {
        long t = 0;
        // The x values 250, 240, 200, 120 and 60 move 190 to the left in total, with events 50 ms
        // apart. The small first step is followed by wider ones.
        for (float x : new float[] {250, 240, 200, 120, 60}) {
            // The first event, at t == 0, is the DOWN; every later one is a MOVE at the same y.
            MotionEvent event = MotionEvent.obtain(0, t, t == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            t += 50;
        }
        // The finger lifts where the last move ended, at x = 60.
        MotionEvent up = MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 60, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    private static ViewGroup menuOf(SwipeMenuListView list, int row) {
        // The menu is the second child of a row's view.
        return (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
    }

    @Test
    public void aSwipedRowShowsItsMenuAndATapReportsRowAndItemThenCloses() {
        SwipeMenuListView list = list();
        // Before any swipe, row 1's menu is hidden.
        assertEquals(View.INVISIBLE, menuOf(list, 1).getVisibility());
        swipeLeft(list, list.getChildAt(1).getTop() + 25);
        ViewGroup menu = menuOf(list, 1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // A translation of 0 means the menu has slid fully into view.
        assertEquals(0f, menu.getTranslationX(), 0f);
        // Child 1 of the menu is its second item, "unfollow".
        assertEquals("unfollow", ((TextView) menu.getChildAt(1)).getText().toString());

        // Tapping it is expected to report {1, 1}: row 1, item index 1.
        menu.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(1, clicked[1]);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void aRowTheAdapterKeepsStillDoesNotOpen() {
        SwipeMenuListView list = list();
        swipeLeft(list, list.getChildAt(0).getTop() + 25);
        // Row 0's menu stays hidden after the same gesture, and no item click is reported.
        assertEquals(View.INVISIBLE, menuOf(list, 0).getVisibility());
        assertNull(clicked);
    }
}
