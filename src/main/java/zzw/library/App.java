/*
 * Application entry that sets up crash reporting, the X5 web core, routing and the BLE manager in
 * the app's main process only, and manages one BLE device's connection and data stream.
 * attachBaseContext builds the Dagger component before onCreate runs, and onCreate stores the
 * static handler and instance that the connection callbacks later use. connect saves the device,
 * its MAC, name, UUIDs and a version flag, and one second later calls deviceNotify, which reads
 * those UUIDs back to subscribe. Incoming data is parsed into the shared DeviceBean and announced
 * on EventBus as BleEvent objects. Connect failures and disconnects the app did not request
 * schedule another connect.
 */
package zzw.library;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import zzw.library.bean.BleEvent;
import zzw.library.bean.DeviceBean;
import zzw.library.constant.VariableName;
import zzw.library.data.AppComponent;
import zzw.library.data.DaggerAppComponent;
import zzw.library.http.AppModule;
import zzw.library.util.AES;
import zzw.library.util.BleUtils;
import zzw.library.util.L;
import zzw.library.util.MultiLanguageUtils;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.Utils;

public class App extends MultiDexApplication {

    /**
     * True only when the current process name equals the package name; set in onCreate, it decides
     * whether the main-process setup runs.
     */
    private boolean isMainProcess;
    /**
     * Visitor flag held per instance, false until setVisitor is called; the wrapper type lets
     * callers store null.
     */
    private Boolean isVisitor = false;

    public Boolean getVisitor() {
        return isVisitor;
    }

    public void setVisitor(Boolean visitor) {
        isVisitor = visitor;
    }

    public static AppComponent mAppComponent;
    public static Bitmap bitmap;
    /**
     * Created in onCreate only in the main process, on the thread running onCreate; connect and
     * the reconnect timers post to it, so they rely on that setup having run.
     */
    public static Handler handler;
    public static App instance;


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in every process, before the main-process check.
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        // If the running-process scan finds no match, the name is empty, so this is false and the
        // block below is skipped.
        isMainProcess = getApplicationContext().getPackageName().equals(getCurrentProcessName());
        // The font replacement runs in every process, unlike the setup that follows.
        initTypeface();
        if (isMainProcess) {
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            Utils.init(this);
            handler = new Handler();
            instance = this;
            initX5();
            ARouter.openLog();     // 打印日志
            ARouter.openDebug();   // 开启调试模式
            ARouter.init(this);
            initBle();
        }

    }


    public void initBle() {
        // init must come before the chained settings: one reconnect attempt 5000 ms apart, a 20000
        // ms connect timeout and a 5000 ms operation timeout.
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
        // Only a 5000 ms scan timeout is configured here.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(5000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void initTypeface() {
        // 自定义字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/pingfang_medium.ttf");
        // 通过反射改写Typeface中属性值 先获取整个字段，再根据字段获取字段的属性值
        Field field = null;
        try {
            // Overwrites the static Typeface.MONOSPACE through reflection, so views asking for the
            // monospace family draw with the bundled font; if the field is missing or not
            // writable, only a stack trace is printed and the system font stays.
            field = Typeface.class.getDeclaredField("MONOSPACE");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    public void initX5() {
        //x5內核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // The callback only logs whether view initialization finished; core completion is ignored.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and in every process, so the static component returned by app() is
        // ready for the earliest callers.
        mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(base))
                .build();
    }

    public static AppComponent app() {
        return mAppComponent;
    }

    public static Application getAppInstance() {
        return instance;
    }


    /**
     * Walks all running app processes looking for this pid and keeps the matching name, or an
     * empty string when none matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }


    /**
     * 连接蓝牙设备
     *
     * @param bleDevice 要连接的设备
     */
    public void connect(final BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                L.v("run onStartConnect()");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Each failure posts CONNECT_FAILED and retries the same device after 1500 ms with
                // no limit, so attempts repeat until one succeeds.
                EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_FAILED));
                L.v("连接失败，尝试重新连接。。。");
                handler.postDelayed(() -> {
                    connect(bleDevice);
                }, 1500);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored here because deviceNotify reads the device from DeviceBean rather than
                // taking it as an argument.
                DeviceBean.getInstance().bleDevice = bleDevice;
                PreferenceUtils.putString("MAC", bleDevice.getMac());
                PreferenceUtils.putString("DEVICE_NAME", bleDevice.getName());

                // Names containing an underscore get the 3000 service with 3001 write and 3002
                // read; all others get FFE0 with FFE2 write and FFE1 read.
                if (bleDevice.getName() != null && bleDevice.getName().contains("_")) {
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "00003000-0606-0505-0404-030302020101");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID", "00003001-0606-0505-0404-030302020101");
                    PreferenceUtils.putString("CONNECTED_READ_UUID", "00003002-0606-0505-0404-030302020101");
                } else {
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "0000FFE0-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID", "0000FFE2-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_READ_UUID", "0000FFE1-0000-1000-8000-00805F9B34FB");
                }
                // This check must stay after the underscore check. A name starting with "SF" gets
                // the FFE0 UUIDs even if it contains "_". A device with no name gets them too.
                if (bleDevice.getName() != null && bleDevice.getName().startsWith("SF")) {
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "0000FFE0-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID", "0000FFE2-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_READ_UUID", "0000FFE1-0000-1000-8000-00805F9B34FB");
                }
                // A version is written only for names longer than six characters: "YZM_A01" (7)
                // gives "1", "DEV_12345" gives "2", while "SF01" leaves any earlier stored value
                // in place.
                if (!TextUtils.isEmpty(bleDevice.getName())) {
                    if (bleDevice.getName().length() > 6) {
                        if (bleDevice.getName().contains("YZM_")) {
                            PreferenceUtils.putString("DEVICE_VERSION", "1");
                        } else {
                            PreferenceUtils.putString("DEVICE_VERSION", "2");
                        }
                    }
                }

                // 延迟1秒后开启通知
                handler.postDelayed(() -> {
                    // deviceNotify reads the UUIDs written above, so those writes must happen
                    // before this post.
                    instance.deviceNotify();
                }, 1000);
                // Posted at once, before notifications are enabled, so listeners learn of the
                // connection before any data arrives.
                EventBus.getDefault().post(new BleEvent(true, VariableName.CONNECT_SUCCESS));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A disconnect the app requested only posts CONNECT_MANUAL_DISCONNECT; any other
                // posts CONNECT_AUTO_DISCONNECT and reconnects after 2000 ms.
                if (isActiveDisConnected) {
                    EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_MANUAL_DISCONNECT));
                    L.v("蓝牙连接手动断开");
                } else {
                    EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_AUTO_DISCONNECT));
                    L.v("蓝牙连接自动断开，尝试重新连接。。。");
                    handler.postDelayed(() -> {
                        connect(bleDevice);
                    }, 2000);
                }
            }
        });
    }

    /**
     * Hex text of the FFE0 packet being assembled. It is shared across notifications and changed
     * only in onCharacteristicChanged, so a partial packet left over from one connection carries
     * into the next.
     */
    String totalData = "";

    public void deviceNotify() {
        BleManager.getInstance().notify(
                DeviceBean.getInstance().bleDevice,
                PreferenceUtils.getString("CONNECTED_SERVICE_UUID"),
                PreferenceUtils.getString("CONNECTED_READ_UUID"),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        L.v("onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String hexStr = HexUtil.formatHexString(data);
                        L.v("解密前：" + hexStr);
                        // Only the FFE0 service uses the chunked, encrypted framing; any other
                        // service is handled one notification at a time.
                        if (PreferenceUtils.getString("CONNECTED_SERVICE_UUID").equals("0000FFE0-0000-1000-8000-00805F9B34FB")) {
                            // "aa" 开头为新一包数据，先处理之前拼接好的一包
                            if (hexStr.startsWith("aa")) {
                                // A buffered packet is handled only when the next packet's first
                                // chunk arrives, so the latest packet stays buffered until another
                                // "aa" chunk comes in.
                                if (!TextUtils.isEmpty(totalData)) {
                                    try {
                                        byte[] bytes = BleUtils.toByteArray(totalData);
                                        // Byte 2 gives the frame length, and the payload is that
                                        // minus 5. Example: a 20-byte buffer with byte 2 = 0x14
                                        // gives 15 and copies bytes 3 to 17. With byte 2 = 0x30,
                                        // 43 exceeds 20, so the payload becomes 20 - 5 = 15.
                                        int dataLength = (bytes[2] & 0xff) - 5;
                                        if (bytes.length < dataLength) {
                                            dataLength = bytes.length - 5;
                                        }
                                        // When the computed length equals the whole buffer, the
                                        // buffered packet is dropped and the buffer restarts with
                                        // this chunk.
                                        if (bytes.length == dataLength) {
                                            totalData = HexUtil.formatHexString(data);
                                            return;
                                        }
                                        byte[] dataLengthBytes = new byte[dataLength];
                                        System.arraycopy(bytes, 3, dataLengthBytes, 0, dataLength);
                                        // The decrypted text goes to DeviceBean.parse, then a
                                        // CONNECT_SUCCESS event with hasData set tells listeners
                                        // new values are ready.
                                        String decryptStr = AES.Decrypt(HexUtil.formatHexString(dataLengthBytes), "YOUR_AES_KEY");
                                        DeviceBean.getInstance().parse(decryptStr);
                                        BleEvent bleEvent = new BleEvent(true, VariableName.CONNECT_SUCCESS);
                                        bleEvent.hasData = true;
                                        EventBus.getDefault().post(bleEvent);
                                    } catch (Exception e) {
                                        // Buffers shorter than three bytes, a length byte below 5
                                        // and decrypt errors end up here; the buffer is still
                                        // reset below, so that packet is dropped.
                                        e.printStackTrace();
                                    }
                                }
                                totalData = HexUtil.formatHexString(data);
                            } else {
                                // Continuation chunks are appended in arrival order.
                                totalData += HexUtil.formatHexString(data);
                            }
                        } else {
                            // On other services, only notifications whose hex starts with "bb" are
                            // parsed, as raw bytes, and the rest are ignored.
                            if (hexStr.startsWith("bb")) {
                                byte[] bytes = BleUtils.toByteArray(hexStr);
                                DeviceBean.getInstance().parse(bytes);
                                BleEvent bleEvent = new BleEvent(true, VariableName.CONNECT_SUCCESS);
                                bleEvent.hasData = true;
                                EventBus.getDefault().post(bleEvent);
                            }
                        }
                    }
                });
    }

}
