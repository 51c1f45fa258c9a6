/*
 * Callback interface with two no-argument hooks, one requesting a list refresh and one requesting
 * more items.
 */
package com.fendato.magicwand_X.view;

public interface DTListViewListener {
    public void onDTListRefresh();
    public void onDTListLoadMore();
}
