/*
 * Shows a full-width drop-down list of UserDeviceBean rows in a RecyclerView inflated from
 * pop_device and backed by a DeviceAdapter built from the given list and flag. The popup does no
 * click handling itself: callers register item and child-view listeners, which go straight to that
 * one adapter, so they are set after construction.
 */
package com.ixsania.sleepcloud.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsania.sleepcloud.R;
import com.ixsania.sleepcloud.adapter.DeviceAdapter;

import java.util.ArrayList;

import zzw.library.bean.UserDeviceBean;

/**
 * Drop-down list of the user's bound devices; showUnbind adds an unbind button to each row.
 */
public class DevicePopWindow extends PopupWindow {
    private final DeviceAdapter adapter;

    public DevicePopWindow(Activity activity, ArrayList<UserDeviceBean> data, boolean showUnbind) {
        // Focusable (last argument true), full width and as tall as the list; the layout is
        // inflated with no parent, so its root layout params are not applied.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_device, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView recyclerView = getContentView().findViewById(R.id.rv_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DeviceAdapter(data, showUnbind);
        recyclerView.setAdapter(adapter);
        // A transparent background is set together with outside-touchable, so a tap outside the
        // list dismisses the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener listener) {
        // Clicks on child views inside a row arrive here, separate from whole-row clicks set
        // through setOnItemClickListener.
        adapter.setOnItemChildClickListener(listener);
    }
}
