/*
 * Schedules automatic inflation: the user picks an hour and minute on two scroll wheels and
 * toggles weekdays, then turning the switch on sends the chosen time and day mask over BLE through
 * BleControlCenter. initData fills the 24 hour and 60 minute labels. initView binds the views and
 * calls initWheelView, which reads those lists, so they must be filled before it runs. The wheel
 * listeners write the hour and minute strings and onClick flips bits in weeksByte. The switch
 * listener reads all three fields when it fires, so the command carries the selections current at
 * that moment.
 */
package com.ixsania.sleepcloud.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.ixsania.sleepcloud.R;
import com.ixsania.sleepcloud.bean.DaysViewHolder;
import com.ixsania.sleepcloud.ble.BleControlCenter;
import com.ixsania.sleepcloud.presenter.WifiCMDPresenter;

import java.util.ArrayList;
import java.util.Locale;

import zzw.library.base.BaseMvpActivity;
import zzw.library.util.StatusBarUtil;

public class AutoInflation2Activity extends BaseMvpActivity<WifiCMDPresenter> implements View.OnClickListener {
    private TextView titleView,tv_sunday,tv_monday,tv_tuesday,tv_wednesday,tv_thursday,tv_friday,tv_saturday;
    private ImageView backView,menuView;
    private Switch up_switch;
    private WheelView wv_hour,wv_minute;

    /**
     * Zero-padded labels, "00" to "23" and "00" to "59", built in initData; each list index equals
     * its numeric value.
     */
    private ArrayList<String> hourList,minuteList;

    //默认12时
    private String hour = "12";
    /**
     * Hour and minute hold the label text last picked on the wheels and are parsed to int only
     * when the switch turns on; "12" and "0" are used if no selection callback has fired yet.
     */
    private String minute = "0";

    /**
     * Weekday bit mask: bit 0 is Sunday through bit 6 Saturday, so 1 means only Sunday and 127
     * means every day; onClick toggles the bits and the switch sends the whole mask.
     */
    private int weeksByte = 1;//默认周日

    @Override
    protected void initView() {
        // Lays the content out under a translucent status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this,false);

        up_switch = findViewById(R.id.up_switch);

        menuView = findViewById(R.id.iv_menu);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(zzw.library.R.id.tv_title);
        tv_sunday=findViewById(R.id.tv_sunday);
        tv_monday = findViewById(R.id.tv_monday);
        tv_tuesday = findViewById(R.id.tv_tuesday);
        tv_wednesday = findViewById(R.id.tv_wednesday);
        tv_thursday = findViewById(R.id.tv_thursday);
        tv_friday = findViewById(R.id.tv_friday);
        tv_saturday = findViewById(R.id.tv_saturday);
        wv_hour = findViewById(R.id.wv_hour);
        wv_minute = findViewById(R.id.wv_minute);

        // The menu icon is hidden; only back and the seven day labels get this activity as click
        // listener, and onClick dispatches them by view id.
        menuView.setVisibility(View.GONE);
        titleView.setText("自动补气");
        backView.setOnClickListener(this);
        tv_sunday.setOnClickListener(this);
        tv_monday.setOnClickListener(this);
        tv_tuesday.setOnClickListener(this);
        tv_wednesday.setOnClickListener(this);
        tv_thursday.setOnClickListener(this);
        tv_friday.setOnClickListener(this);
        tv_saturday.setOnClickListener(this);

        initWheelView();

        // Only switching on sends a command; switching off does nothing here. For example, hour
        // "08", minute "30" and mask 3 become autoInvigorating(8, 30, 3), meaning Sunday and
        // Monday at 8:30.
        up_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    BleControlCenter.INSTANCE.autoInvigorating(Integer.parseInt(hour),Integer.parseInt(minute),weeksByte);
                }
            }
        });
    }

    @Override
    protected void initData() {

        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();
        // %02d pads single digits, so index 7 yields "07"; parseInt later turns that back into 7.
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }

    }

    /**
     * 初始化 滚轮控件
     */
    private void initWheelView() {
        // One style object is shared by both wheels: transparent background, larger highlighted
        // text for the selected row and smaller grey text for the others.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        //选中的颜色
        style.selectedTextColor = ContextCompat.getColor(this,R.color.bottomMenuFontCheckColor);
        //未选中颜色
        style.textColor = ContextCompat.getColor(this,R.color.gray);
        //未选中的text字号
        style.textSize = 18;
        //选中的text字号
        style.selectedTextSize = 24;


        // Each wheel shows three rows at a time.
        wv_hour.setWheelSize(3);
        wv_minute.setWheelSize(3);

        wv_minute.setStyle(style);

        //设置普通ViewHolder适配器
        wv_hour.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {
                // convertView recycling: a row is inflated and its TextView cached in a
                // DaysViewHolder tag only when no view is handed back; reused rows only get new
                // text for the position.
                DaysViewHolder holder;
                View rootView = convertView;
                if (rootView == null) {
                    holder = new DaysViewHolder();
                    rootView = LayoutInflater.from(AutoInflation2Activity.this).inflate(R.layout.layout_item_infaltion_time, null);
                    holder.textView = rootView.findViewById(R.id.id_textview);
                    rootView.setTag(holder);
                } else {
                    holder = (DaysViewHolder) rootView.getTag();
                }
                // Text is taken from hourList by position, so the adapter relies on hourList being
                // the same list passed to setWheelData.
                holder.textView.setText(hourList.get(position));
                return rootView;
            }
        });
        //设置数据
        wv_hour.setWheelData(hourList);
        //设置样式
        wv_hour.setStyle(style);
        //设置监听器(被选中时回调)
        wv_hour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                // Stores the selected label, e.g. "09", for the switch listener; nothing is sent
                // until the switch is turned on.
                hour = s;
            }
        });


        //设置数据
        wv_minute.setWheelData(minuteList);


        //设置普通ViewHolder适配器
        wv_minute.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {
                // Same recycling as the hour adapter, reading minuteList instead.
                DaysViewHolder holder;
                View rootView = convertView;
                if (rootView == null) {
                    holder = new DaysViewHolder();
                    rootView = LayoutInflater.from(AutoInflation2Activity.this).inflate(R.layout.layout_item_infaltion_time, null);
                    holder.textView = rootView.findViewById(R.id.id_textview);
                    rootView.setTag(holder);
                } else {
                    holder = (DaysViewHolder) rootView.getTag();
                }
                holder.textView.setText(minuteList.get(position));
                return rootView;
            }
        });
        //设置监听器(被选中时回调)
        wv_minute.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                // Stored as text such as "05", parsed to 5 when the switch fires.
                minute = s;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_inflation;
    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; each day case reads its own bit, flips it and sets one of two
        // text colors depending on the state before the flip.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sunday:
                // With weeksByte = 1, Sunday's bit is set, so a tap clears it (1 & ~1 = 0) and a
                // second tap sets it again (0 | 1 = 1); the log shows the state before the flip.
                boolean sundayStatus = ((weeksByte>>0)&1)==1;
                Log.d("选中",sundayStatus+"");
                if(sundayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<0);
                    tv_sunday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<0);
                    tv_sunday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_monday:
                // Same toggle on bit 1: from the default 1, a tap gives 1 | 2 = 3 and another
                // gives 3 & ~2 = 1.
                boolean mondayStatus = ((weeksByte>>1)&1)==1;
                if(mondayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<1);
                    tv_monday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<1);
                    tv_monday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_tuesday:
                // Tuesday uses bit 2; the remaining days use bits 3 to 6 in order.
                boolean tuesdayStatus = ((weeksByte>>2)&1)==1;
                if(tuesdayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<2);
                    tv_tuesday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<2);
                    tv_tuesday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_wednesday:
                boolean wednesdayStatus = ((weeksByte>>3)&1)==1;
                if(wednesdayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<3);
                    tv_wednesday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<3);
                    tv_wednesday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_thursday:
                boolean thursdayStatus = ((weeksByte>>4)&1)==1;
                if(thursdayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<4);
                    tv_thursday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<4);
                    tv_thursday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_friday:
                boolean fridayStatus = ((weeksByte>>5)&1)==1;
                if(fridayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<5);
                    tv_friday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<5);
                    tv_friday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case R.id.tv_saturday:
                boolean saturdayStatus = ((weeksByte>>6)&1)==1;
                if(saturdayStatus){
                    //选中变为不选中
                    weeksByte = weeksByte&~(1<<6);
                    tv_saturday.setTextColor(Color.parseColor("#22CC62"));
                }else{
                    //不选中变为选中
                    weeksByte = weeksByte|(1<<6);
                    tv_saturday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
        }
    }
}
