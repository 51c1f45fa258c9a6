/*
 * Single-method callback interface that is handed a SwipeMenu instance.
 */
package com.drabeno.widget.swipe;

public interface SwipeMenuCreator {
	
	void create(SwipeMenu menu);

}
