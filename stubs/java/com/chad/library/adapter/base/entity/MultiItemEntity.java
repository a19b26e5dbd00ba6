// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: only the members this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /**
     * The view type of this row; BaseMultiItemQuickAdapter picks the layout registered for it.
     */
    int getItemType();
}
