package com.ixsania.sleepcloud.bean;

import android.widget.TextView;

/**
 * Row holder of the time wheels (layout_item_infaltion_time), kept as the row's tag.
 */
public class DaysViewHolder {
    public TextView textView;
}
