/*
 * Supplies a wheel's item count, text per index and maximum length.
 */
package com.fendato.magicwand_X.adapter;

public interface WheelAdapter {
	int getItemsCount();
	String getItem(int index);
	int getMaximumLength();
}
