/*
 * Edits a wake alarm and a sleep alarm, each with an hour and minute wheel pair, a ringtone row
 * and weekday labels. initData builds the two-digit hour and minute lists and loads the system
 * ringtones. initView binds the views, builds the wheels from those lists, restores the saved wake
 * time from the "AlarmClock" preference and only then attaches the switch listeners. Wheel
 * selections, weekday taps and ringtone-picker results update the shared fields hour, minute,
 * hour2, minute2, weeksByte, upRingtone and sleepRingtone. Turning the wake switch on passes the
 * time and day mask to BleControlCenter.setAutoAwaken, saves "HH:mm", shows a countdown toast and
 * starts AlarmService; turning it off saves an empty string.
 */
package com.ixsania.sleepcloud.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.ixsania.sleepcloud.bean.DaysViewHolder;
import com.ixsania.sleepcloud.ble.BleControlCenter;
import com.ixsania.sleepcloud.presenter.AlarmClockPresenter;
import com.ixsania.sleepcloud.service.AlarmService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zzw.library.R;
import zzw.library.base.BaseMvpActivity;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.StatusBarUtil;
import zzw.library.util.ToastUtil;
import zzw.library.util.Utils;

/**
 * Acts as its own click listener for the back button, both ringtone rows and the seven first-group
 * weekday labels.
 */
public class AlarmClockSettingActivity extends BaseMvpActivity<AlarmClockPresenter> implements View.OnClickListener {
    private Switch up_switch,sleep_switch;
    private LinearLayout ll_music, ll_music2;
    private ImageView imageView, iv_back;
    private TextView textView, tv_musicName, tv_musicName2,
            tv_sunday, tv_monday, tv_tuesday, tv_wednesday, tv_thursday, tv_friday, tv_saturday,
            tv_sunday2, tv_monday2, tv_tuesday2, tv_wednesday2, tv_thursday2, tv_friday2, tv_saturday2;
    //下标：周日-周六，0-6
    private int weeksByte = 0b00000001;
    private OptionsPickerView pvOptions;
    /**
     * Filled in initData with "00" to "23"; the hour wheels display it and initView looks up saved
     * hours in it by string, so entries must keep the two-digit form.
     */
    private ArrayList<String> hourList;
    /**
     * Filled with "00" to "59", under the same two-digit rule as hourList.
     */
    private ArrayList<String> minuteList;
    /**
     * wv_hour and wv_minute set the wake time; wv_hour2 and wv_minute2 set the sleep time.
     */
    private WheelView wv_hour, wv_minute,wv_hour2,wv_minute2;
    /**
     * hour and minute belong to the wake alarm, and hour2 and minute2 to the sleep alarm. hour and
     * minute start at "00", the wheels' first rows; hour2 and minute2 stay null until a wheel
     * selection or a saved value sets them.
     */
    private String hour="00",minute="00",hour2,minute2;

    /**
     * Holds the system ringtones in RingtoneManager cursor order, so a position returned by the
     * picker indexes straight into it.
     */
    private ArrayList<Ringtone> listRingTone;
    /**
     * Ringtones currently chosen for the wake and sleep alarms; both are null when listRingTone is
     * empty.
     */
    private Ringtone upRingtone,sleepRingtone;

     @Override
     public int getLayoutId(){
         return com.ixsania.sleepcloud.R.layout.activity_alarm_clock_setting;
     }

    @Override
    protected void initView() {
        //状态栏亮色且黑色字体
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        up_switch=findViewById(com.ixsania.sleepcloud.R.id.up_switch);
        sleep_switch=findViewById(com.ixsania.sleepcloud.R.id.sleep_switch);
        imageView = findViewById(com.ixsania.sleepcloud.R.id.iv_add);
        textView = findViewById(R.id.tv_title);
        tv_sunday = findViewById(com.ixsania.sleepcloud.R.id.tv_sunday);
        tv_monday = findViewById(com.ixsania.sleepcloud.R.id.tv_monday);
        tv_tuesday = findViewById(com.ixsania.sleepcloud.R.id.tv_tuesday);
        tv_wednesday = findViewById(com.ixsania.sleepcloud.R.id.tv_wednesday);
        tv_thursday = findViewById(com.ixsania.sleepcloud.R.id.tv_thursday);
        tv_friday = findViewById(com.ixsania.sleepcloud.R.id.tv_friday);
        tv_saturday = findViewById(com.ixsania.sleepcloud.R.id.tv_saturday);
        tv_sunday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_sunday2);
        tv_monday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_monday2);
        tv_tuesday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_tuesday2);
        tv_wednesday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_wednesday2);
        tv_thursday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_thursday2);
        tv_friday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_friday2);
        tv_saturday2 = findViewById(com.ixsania.sleepcloud.R.id.tv_saturday2);
        ll_music = findViewById(com.ixsania.sleepcloud.R.id.ll_music);
        ll_music2 = findViewById(com.ixsania.sleepcloud.R.id.ll_music2);
        iv_back = findViewById(com.ixsania.sleepcloud.R.id.iv_back);
        tv_musicName = findViewById(com.ixsania.sleepcloud.R.id.tv_musicName);
        tv_musicName2 = findViewById(com.ixsania.sleepcloud.R.id.tv_musicName2);

        // The shared title bar's add icon is hidden on this screen.
        imageView.setVisibility(View.GONE);
        textView.setText("作息设置");

        tv_sunday.setOnClickListener(this);
        tv_monday.setOnClickListener(this);
        tv_tuesday.setOnClickListener(this);
        tv_wednesday.setOnClickListener(this);
        tv_thursday.setOnClickListener(this);
        tv_friday.setOnClickListener(this);
        tv_saturday.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_music.setOnClickListener(this);
        ll_music2.setOnClickListener(this);

        // The wheels must exist and hold their data before the saved-time block below calls
        // setSelection on them.
        initWheelView();
        initWheelView2();

        // upRingtone and sleepRingtone are assigned in initData, which has to have run before this
        // line. Both are null when the host has no ringtones.
        if(upRingtone!=null){
            tv_musicName.setText(upRingtone.getTitle(this));
            tv_musicName2.setText(sleepRingtone.getTitle(this));
        }
        // A non-empty "AlarmClock" value means the wake alarm was on when last saved; an empty or
        // absent value leaves it off.
        if(!TextUtils.isEmpty(PreferenceUtils.getString("AlarmClock"))){
            String alarmTime=PreferenceUtils.getString("AlarmClock");
            // Splits the saved "HH:mm" text at the colon, e.g. "07:30" gives hour "07" and minute
            // "30", which indexOf finds at positions 7 and 30 of the lists.
            hour=alarmTime.substring(0,alarmTime.indexOf(":"));
            minute=alarmTime.substring(alarmTime.indexOf(":")+1);
            wv_hour.setSelection(hourList.indexOf(hour));
            wv_minute.setSelection(minuteList.indexOf(minute));
            Log.d("时间","时："+hour+",分："+minute);
            // The checked state is restored before setSwitchEvent attaches the listener, so
            // restoring it does not resend the alarm, rewrite the preference or restart the
            // service.
            up_switch.setChecked(true);
        }else {
            up_switch.setChecked(false);
        }
        setSwitchEvent();
    }

    /**
     * Attaches the wake and sleep switch listeners; it stays the last step of initView for the
     * ordering reason noted there.
     */
    private void setSwitchEvent(){
        up_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // Parses the hour and minute fields: "00" until a wheel selection or the saved
                    // "AlarmClock" value fills them. The same time, day mask and 20 are sent for
                    // both groups of arguments.
                    BleControlCenter.INSTANCE.setAutoAwaken(
                            Integer.parseInt(hour),Integer.parseInt(minute),weeksByte,20,
                            Integer.parseInt(hour),Integer.parseInt(minute),weeksByte,20);
                    // Saved as "HH:mm" from the two-digit fields, the same form initView splits
                    // back apart.
                    String alarmTime=hour+":"+minute;
                    PreferenceUtils.putString("AlarmClock",alarmTime);
                    // From here the local ints hour and minute hold the current clock time and
                    // shadow the fields; alarmTime already carries the field values.
                    int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int minute=Calendar.getInstance().get(Calendar.MINUTE);
                    // nowTime is not zero-padded, e.g. 7:05 gives "7:5".
                    String nowTime=hour+":"+minute;
                    // A result of 1 means the alarm is later today, so dateDiff gets now as the
                    // start and the alarm as the end, both as "HH:mm"; e.g. now 06:40 and alarm
                    // 07:30 span 50 minutes.
                    if(compare(alarmTime,nowTime)==1){
                        ToastUtil.showMessage("闹钟将在"+ Utils.dateDiff(nowTime,alarmTime,"HH:mm","day_hour_min")+"后响起");
                    }else {
                        // Any other result (alarm at or before now, or 2 from a parse failure)
                        // means the next ring is tomorrow, so the alarm time is placed on today's
                        // date and moved forward one day before measuring from now.
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            int year=Calendar.getInstance().get(Calendar.YEAR);
                            // Calendar.MONTH is zero-based, hence the +1 to get the month number
                            // that the yyyy-MM-dd pattern expects.
                            int month=Calendar.getInstance().get(Calendar.MONTH)+1;
                            int day=Calendar.getInstance().get(Calendar.DATE);
                            // time1 uses the local current hour and minute, so it is the present
                            // moment with today's date.
                            String time1=year+"-"+month+"-"+day+" "+hour+":"+minute;
                            Date date = simpleDateFormat.parse(year+"-"+month+"-"+day+" "+alarmTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Example: now 23:10 and alarm 07:00 give time1 at 23:10 today and
                            // time2 at 07:00 tomorrow, a span of 7 hours 50 minutes.
                            calendar.add(Calendar.DATE, +1);// +1今天的时间加一天
                            Date newDate = calendar.getTime();
                            String time2=simpleDateFormat.format(newDate);
                            System.out.println("初始日期为：" + simpleDateFormat.format(date)
                                    + "\n新日期为：" + simpleDateFormat.format(newDate));
                            ToastUtil.showMessage("闹钟将在"+ Utils.dateDiff(time1,time2,"yyyy-MM-dd HH:mm","day_hour_min")+"后响起");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // AlarmService is started after the time has been saved to preferences.
                    Intent intent=new Intent(AlarmClockSettingActivity.this, AlarmService.class);
                    startService(intent);
                }else {
                    // An empty value is what initView reads as an alarm that is off.
                    String alarmTime="";
                    PreferenceUtils.putString("AlarmClock",alarmTime);
                }
            }
        });
        sleep_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    //比较两个时间大小
    private int compare(String s1, String s2) {
        // Both strings parse onto the same base day, so only hour and minute decide the order;
        // e.g. compare("07:30", "06:45") returns 1.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(s1);
            Date dt2 = df.parse(s2);
            if (dt1.compareTo(dt2)> 0) {
                return 1;//s1时间大
            } else if (dt1.compareTo(dt2) < 0) {
                return -1;//s2时间大
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 2 is returned only when a string fails to parse; the wake switch treats it like any
        // result other than 1.
        return 2;
    }

    @Override
    protected void initData() {
        hourList=new ArrayList<>();
        minuteList=new ArrayList<>();
        for(int i=0;i<24;i++){
            // %02d makes entries like "05", matching the two-digit strings saved under
            // "AlarmClock" so indexOf can find them.
            hourList.add(String.format(Locale.getDefault(),"%02d",i));
        }
        for(int i=0;i<60;i++){
            minuteList.add(String.format(Locale.getDefault(),"%02d",i));
        }
        listRingTone=new ArrayList<>();
        // Loads one Ringtone per row position that the manager's cursor reports.
        RingtoneManager rm = new RingtoneManager(this);
        Cursor cursor = rm.getCursor();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            Ringtone ringtone = rm.getRingtone(i);
            listRingTone.add(ringtone);
        }
        // Both alarms default to the first system ringtone, or to none with an empty ringtone cursor.
        upRingtone=listRingTone.isEmpty()?null:listRingTone.get(0);
        sleepRingtone=upRingtone;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ixsania.sleepcloud.R.id.iv_back:
                finish();
                break;
            // Each ringtone row opens RingtoneListActivity with a requestCode and a resultCode
            // extra, 1000 and 1 for the wake row, 1001 and 2 for the sleep row; onActivityResult
            // accepts a result only when both numbers match one of these pairs.
            case com.ixsania.sleepcloud.R.id.ll_music:
                Intent intent=new Intent(AlarmClockSettingActivity.this,RingtoneListActivity.class);
                intent.putExtra("resultCode",1);
                intent.putExtra("requestCode",1000);
                startActivityForResult(intent,1000);
                break;
            case com.ixsania.sleepcloud.R.id.ll_music2:
                Intent intent2=new Intent(AlarmClockSettingActivity.this,RingtoneListActivity.class);
                intent2.putExtra("resultCode",2);
                intent2.putExtra("requestCode",1001);
                startActivityForResult(intent2,1001);
                break;
            // Each weekday case reads one bit of weeksByte, Sunday bit 0 to Saturday bit 6, and
            // flips it: a set bit is cleared and the label turns #22CC62, a clear bit is set and
            // the label turns #7FFFFFFF.
            case com.ixsania.sleepcloud.R.id.tv_sunday:
                boolean s1=(weeksByte&0b00000001)==0b00000001;
                Log.d("选中",""+s1);
                if (s1) {
                    // The AND mask keeps every bit except this day's, so other days are untouched;
                    // e.g. from the starting mask 0b00000001 a Sunday tap clears it to 0.
                    weeksByte=weeksByte&0b11111110;
                    tv_sunday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00000001;
                    tv_sunday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_monday:
                // Shifting right by the day index moves that day's bit to position 0 before the
                // test; e.g. from 0b00000001 a Monday tap finds it clear and ORs in 0b00000010,
                // giving 0b00000011.
                boolean s2=(weeksByte>>1&0b00000001)==0b00000001;
                if (s2) {
                    weeksByte=weeksByte&0b11111101;
                    tv_monday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00000010;
                    tv_monday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_tuesday:
                boolean s3=(weeksByte>>2&0b00000001)==0b00000001;
                if (s3) {
                    weeksByte=weeksByte&0b11111011;
                    tv_tuesday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00000100;
                    tv_tuesday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_wednesday:
                boolean s4=(weeksByte>>3&0b00000001)==0b00000001;
                if (s4) {
                    weeksByte=weeksByte&0b11110111;
                    tv_wednesday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00001000;
                    tv_wednesday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_thursday:
                boolean s5=(weeksByte>>4&0b00000001)==0b00000001;
                if (s5) {
                    weeksByte=weeksByte&0b11101111;
                    tv_thursday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00010000;
                    tv_thursday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_friday:
                boolean s6=(weeksByte>>5&0b00000001)==0b00000001;
                if (s6) {
                    weeksByte=weeksByte&0b11011111;
                    tv_friday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b00100000;
                    tv_friday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
            case com.ixsania.sleepcloud.R.id.tv_saturday:
                boolean s7=(weeksByte>>6&0b00000001)==0b00000001;
                if (s7) {
                    weeksByte=weeksByte&0b10111111;
                    tv_saturday.setTextColor(Color.parseColor("#22CC62"));
                } else {
                    weeksByte=weeksByte|0b01000000;
                    tv_saturday.setTextColor(Color.parseColor("#7FFFFFFF"));
                }
                break;
        }
    }

    /**
     * Sets up the wake wheels; selections write the two-digit string into the hour and minute
     * fields that the wake switch parses and saves.
     */
    private void initWheelView() {
        wv_hour=findViewById(com.ixsania.sleepcloud.R.id.wv_hour);
        wv_minute=findViewById(com.ixsania.sleepcloud.R.id.wv_minute);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;//设置背景
        style.selectedTextColor = ContextCompat.getColor(this,com.ixsania.sleepcloud.R.color.bottomMenuFontCheckColor);
        style.textColor = ContextCompat.getColor(this,com.ixsania.sleepcloud.R.color.gray);
        style.textSize = 18;
        style.selectedTextSize = 24;

        // Three rows are visible at a time on each wheel.
        wv_hour.setWheelSize(3);//选项个数，显示选项的个数
        wv_minute.setWheelSize(3);
        wv_minute.setStyle(style);

        //自定义Adapter
        wv_hour.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int i, View convertView, ViewGroup viewGroup) {
                DaysViewHolder daysViewHolder;
                // Rows are recycled: a new row is inflated and its holder stored as the view tag,
                // and a reused row gets its holder back from that tag without searching the view
                // again.
                if (convertView == null) {
                    daysViewHolder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AlarmClockSettingActivity.this).inflate(com.ixsania.sleepcloud.R.layout.layout_item_infaltion_time, null);
                    daysViewHolder.textView = convertView.findViewById(com.ixsania.sleepcloud.R.id.id_textview);
                    convertView.setTag(daysViewHolder);
                } else {
                    daysViewHolder = (DaysViewHolder) convertView.getTag();
                }
                daysViewHolder.textView.setText(hourList.get(i));
                return convertView;
            }
        });

        //数据设置
        wv_hour.setWheelData(hourList);
        //样式设置
        wv_hour.setStyle(style);
        wv_hour.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                // s is the selected entry of hourList, so hour stays two-digit text such as "08".
                hour=s;
            }

        });

        wv_minute.setWheelData(minuteList);
        wv_minute.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int i, View convertView, ViewGroup viewGroup) {
                DaysViewHolder daysViewHolder;
                if (convertView == null) {
                    daysViewHolder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AlarmClockSettingActivity.this).inflate(com.ixsania.sleepcloud.R.layout.layout_item_infaltion_time, null);
                    daysViewHolder.textView = convertView.findViewById(com.ixsania.sleepcloud.R.id.id_textview);
                    convertView.setTag(daysViewHolder);
                } else {
                    daysViewHolder = (DaysViewHolder) convertView.getTag();
                }
                daysViewHolder.textView.setText(minuteList.get(i));
                return convertView;
            }
        });
        wv_minute.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                minute=s;
            }

        });
    }

    /**
     * Mirrors initWheelView for the sleep wheels, writing hour2 and minute2 instead of hour and
     * minute.
     */
    private void initWheelView2() {
        wv_hour2=findViewById(com.ixsania.sleepcloud.R.id.wv_hour2);
        wv_minute2=findViewById(com.ixsania.sleepcloud.R.id.wv_minute2);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;//设置背景
        style.selectedTextColor = ContextCompat.getColor(this,com.ixsania.sleepcloud.R.color.bottomMenuFontCheckColor);
        style.textColor = ContextCompat.getColor(this,com.ixsania.sleepcloud.R.color.gray);
        style.textSize = 18;
        style.selectedTextSize = 24;

        wv_hour2.setWheelSize(3);//选项个数，显示选项的个数
        wv_minute2.setWheelSize(3);
        wv_minute2.setStyle(style);

        //自定义Adapter
        wv_hour2.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int i, View convertView, ViewGroup viewGroup) {
                DaysViewHolder daysViewHolder;
                if (convertView == null) {
                    daysViewHolder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AlarmClockSettingActivity.this).inflate(com.ixsania.sleepcloud.R.layout.layout_item_infaltion_time, null);
                    daysViewHolder.textView = convertView.findViewById(com.ixsania.sleepcloud.R.id.id_textview);
                    convertView.setTag(daysViewHolder);
                } else {
                    daysViewHolder = (DaysViewHolder) convertView.getTag();
                }
                daysViewHolder.textView.setText(hourList.get(i));
                return convertView;
            }
        });

        //数据设置
        wv_hour2.setWheelData(hourList);
        //样式设置
        wv_hour2.setStyle(style);
        wv_hour2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                hour2=s;
            }

        });

        wv_minute2.setWheelData(minuteList);
        wv_minute2.setWheelAdapter(new BaseWheelAdapter<String>() {
            @Override
            protected View bindView(int i, View convertView, ViewGroup viewGroup) {
                DaysViewHolder daysViewHolder;
                if (convertView == null) {
                    daysViewHolder = new DaysViewHolder();
                    convertView = LayoutInflater.from(AlarmClockSettingActivity.this).inflate(com.ixsania.sleepcloud.R.layout.layout_item_infaltion_time, null);
                    daysViewHolder.textView = convertView.findViewById(com.ixsania.sleepcloud.R.id.id_textview);
                    convertView.setTag(daysViewHolder);
                } else {
                    daysViewHolder = (DaysViewHolder) convertView.getTag();
                }
                daysViewHolder.textView.setText(minuteList.get(i));
                return convertView;
            }
        });
        wv_minute2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String s) {
                minute2=s;
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // position defaults to 0 when the extra is missing and indexes listRingTone in cursor
        // order, while the label shows the returned name.
        if (requestCode == 1000 && resultCode == 1) {
            String ringtoneName = data.getStringExtra("ringtoneName");
            int position=data.getIntExtra("position", 0);
            // With no system ringtones the choice stays null, but the returned name is still
            // shown.
            upRingtone=listRingTone.isEmpty()?null:listRingTone.get(position);
            tv_musicName.setText(ringtoneName);
        }else if(requestCode == 1001 && resultCode == 2){
            String ringtoneName = data.getStringExtra("ringtoneName");
            int position=data.getIntExtra("position", 0);
            sleepRingtone=listRingTone.isEmpty()?null:listRingTone.get(position);
            tv_musicName2.setText(ringtoneName);
        }
    }

    /**
     * Builds the next ring time for a weekday given as a Calendar.DAY_OF_WEEK value (Sunday 1 to
     * Saturday 7) at the wake hour and minute, then prepares an AlarmService intent carrying the
     * given action.
     */
    private void setAlarmClock(int onceWeek,String action) {
        //准备好calendar实例
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        int currentWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);
        int h = Integer.parseInt(hour);
        int min = Integer.parseInt(minute);
        Calendar calendarNow = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves the date within the current week, then the wake hour and
        // minute are applied with zero seconds.
        calendarNow.set(Calendar.DAY_OF_WEEK, onceWeek);
        calendarNow.set(Calendar.HOUR_OF_DAY, h);
        calendarNow.set(Calendar.MINUTE, min);
        calendarNow.set(Calendar.SECOND, 0);

        //设置本次闹钟的启动时间
        //判断设置一次的星期几比当前日期早，或者是同一天但是设置的时间比当前（时分）早的话，就推迟一周
        if (onceWeek < currentWeek || (onceWeek == currentWeek &&
                h < currentHour) || (onceWeek == currentWeek &&
                h == currentHour && min < currentMinute)) {
            // 7 * 24 * 3600 is 604800 seconds, one week. Example: on a Wednesday (4) a Monday (2)
            // target is earlier in the week, so it moves to next Monday; on a Monday at 08:00 a
            // 07:30 target has h 7 below the current hour 8, so it moves a week as well.
            calendarNow.add(Calendar.SECOND, 7 * 24 * 3600);
        }
        Intent intentAlarm = new Intent(this, AlarmService.class);
        intentAlarm.setAction(action);

    }

}
