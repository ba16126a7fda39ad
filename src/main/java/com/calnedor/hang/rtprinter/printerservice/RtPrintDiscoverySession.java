/*
 * Advertises one printer whose name follows the connection type saved in preferences (Bluetooth,
 * USB or serial port), connects the shared RTPrinter to it, and reports roll-paper capabilities to
 * the print framework. Discovery adds one PrinterInfo named for that type. When tracking starts,
 * the entry is looked up by id, the connection is chosen by comparing its name with the resource
 * strings, the printer is connected, and the entry is republished with capabilities. Success is
 * not read from connect(); it arrives through printerObserverCallback, which sets the isPrinterCon
 * flag that RtPrinterService checks before printing. The service may null rtPrinter and unregister
 * this observer after a job, and tracking recreates both.
 */
package com.calnedor.hang.rtprinter.printerservice;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import com.calnedor.hang.rtprinter.R;
import com.calnedor.hang.rtprinter.printerservice.tools.Constent;
import com.calnedor.hang.rtprinter.printerservice.tools.MyTool;
import com.calnedor.hang.rtprinter.util.PrinterPowerUtil;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.SerailPortFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;

import java.util.ArrayList;
import java.util.List;

public class RtPrintDiscoverySession extends PrinterDiscoverySession implements PrinterObserver {
    private static String TAG = "RtPrintDiscoverySession";
    /**
     * Static, so it holds the service passed to the most recently constructed session; all
     * resource, preference and toast lookups in this class go through it.
     */
    private static RtPrinterService rtPrinterService;
    /**
     * Kept so onStartPrinterStateTracking can build a new thermal RTPrinter after the service has
     * set rtPrinter to null.
     */
    private PrinterFactory printerFactory;
    /**
     * Set to the USB config built during discovery or tracking, then passed straight to
     * connectUSB.
     */
    private Object configObj;
    /**
     * Becomes true only in printerObserverCallback on a connected event with a non-null rtPrinter;
     * RtPrinterService cancels jobs while it is false.
     */
    private boolean isPrinterCon = false;
    /**
     * The printer every connect helper attaches a transport to; RtPrinterService prints through it
     * and sets it to null after a job or a cancel.
     */
    private RTPrinter rtPrinter;
    /**
     * Used to switch printer power on after a serial-port connect.
     */
    private PrinterPowerUtil printerPowerUtil;

    /**
     * Read by RtPrinterService.onPrintJobQueued to refuse jobs until the observer has reported a
     * connection.
     */
    public boolean isPrinterCon() {
        return isPrinterCon;
    }

    public RTPrinter getRtPrinter() {
        return rtPrinter;
    }

    /**
     * Called with null by RtPrinterService after disconnecting; the next
     * onStartPrinterStateTracking then creates a fresh printer.
     */
    public void setRtPrinter(RTPrinter rtPrinter) {
        this.rtPrinter = rtPrinter;
    }

    /**
     * Builds a thermal printer up front, then clear() removes observers left by earlier sessions
     * before this one is added, so they no longer receive connection callbacks.
     */
    public RtPrintDiscoverySession(RtPrinterService rtPrinterService) {
        Log.d(TAG, "KaesonKK RtPrintDiscoverySession()");
        this.rtPrinterService = rtPrinterService;
        printerFactory = new ThermalPrinterFactory();
        rtPrinter = printerFactory.create();
        printerPowerUtil = new PrinterPowerUtil(rtPrinterService.getApplicationContext());
        isPrinterCon = false;
        PrinterObserverManager.getInstance().clear();
        PrinterObserverManager.getInstance().add(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        Log.d(TAG, "KaesonKK onStartPrinterDiscovery");
        // Drops tracked printers and re-adds what getPrinters returns plus a printer named for the
        // current type; since the id comes from generatePrinterId(name), a repeat discovery with
        // the same type yields the same id, and addPrinters updates that entry rather than adding
        // a second one.
        removePrinters(getTrackedPrinters());
        String printerName = "";
        List<PrinterInfo> printers = getPrinters();
        // getPrinterConType returns only 1, 4 or 5, so one of the named cases always runs and
        // printerName is always set from a resource string.
        int printerType = getPrinterConType();
        switch (printerType) {
            case 1: // Bluetooth
                printerName = rtPrinterService.getResources().getString(R.string.printer_bluetooth_name);
                break;
            case 4: // USB
                printerName = rtPrinterService.getResources().getString(R.string.printer_usb_name);
                // The saved USB ids; -1 for either means none is stored, and the USB printer is
                // then advertised without a connect attempt.
                int product = MyTool.getSPInt(rtPrinterService.getApplicationContext(), Constent.SP_USB_PRODUCTID, -1);
                int vendor = MyTool.getSPInt(rtPrinterService.getApplicationContext(), Constent.SP_USB_VENDORID, -1);
                if (product != -1 && vendor != -1) {
                    UsbDevice usbDevice = MyTool.getUSBDevices(rtPrinterService, product, vendor);
                    // The broadcast action is the package name; the system sends this
                    // PendingIntent with the answer to the USB permission dialog that connectUSB
                    // may open.
                    Intent intent = new Intent(rtPrinterService.getApplicationInfo().packageName);
                    if (usbDevice != null) {
                        PendingIntent pendingIntent = null;
                        // API 31 and above reject a PendingIntent created without a mutability
                        // flag, so FLAG_IMMUTABLE is passed there and 0 on older releases.
                        if (Build.VERSION.SDK_INT >= 31) {
                            pendingIntent = PendingIntent.getBroadcast(rtPrinterService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(rtPrinterService, 0, intent, 0);
                        }
                        configObj = new UsbConfigBean(rtPrinterService.getApplicationContext(), usbDevice, pendingIntent);
                        // USB is connected during discovery as well as in state tracking;
                        // Bluetooth and serial port connect only when tracking starts.
                        connectUSB((UsbConfigBean) configObj);
                    } else {
                        RtPrinterService.showToast(rtPrinterService.getApplicationContext(), rtPrinterService.getResources().getString(R.string.tip_cant_find_device));
                    }
                }
                break;
            case 5: // serial port
                printerName = rtPrinterService.getResources().getString(R.string.printer_com_name);
                break;

            default:
                break;
        }

        Log.d("KaesonKK", "name  " + printerName);
        //需要创建一个打印机
        PrinterInfo printerInfo = new PrinterInfo.Builder(rtPrinterService.generatePrinterId(printerName),
                printerName,
                PrinterInfo.STATUS_IDLE)
                .build();

        // The new entry is appended to the printers the session already had, and the whole list is
        // added again.
        printers.add(printerInfo);
        addPrinters(printers);
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {
        Log.d(TAG, "KaesonKK onStartPrinterStateTracking()");
        // A null result, meaning the id is not among this session's printers, skips connecting and
        // capabilities and only shows a toast.
        PrinterInfo printerInfo = findPrinterInfo(printerId);
        if (rtPrinter == null) { // the service drops the printer and this observer after a job
            rtPrinter = printerFactory.create();
            PrinterObserverManager.getInstance().add(this);
        }
        // Any existing transport is dropped first so the connect helpers below start from a
        // disconnected printer.
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null) {
            rtPrinter.disConnect();
            Log.d(TAG, "KaesonKK onStartPrinterDiscovery rtPrinter.disConnect");
        }
        if (printerInfo != null) {
            Log.d("KaesonKK", "name2  " + printerInfo.getName());
            // Routing depends on the display name matching one of the three resource strings
            // exactly; the serial check stands apart from the Bluetooth/USB chain.
            if (printerInfo.getName().equals(rtPrinterService.getResources().getString(R.string.printer_com_name))) {
                connectSerialPort();
                // Power is turned on only on the serial-port path, after connect() has been
                // called.
                printerPowerUtil.setPrinterPower(true);
            }
            if (printerInfo.getName().equals(rtPrinterService.getResources().getString(R.string.printer_bluetooth_name))) {
                // An empty saved address means no Bluetooth printer is stored; then nothing is
                // connected and no toast is shown.
                String mac = MyTool.getSPString(rtPrinterService.getApplicationContext().getApplicationContext(), Constent.SP_BT_ADD, "");
                Log.d("KaesonKK", " " + mac);
                if (!mac.equals("")) {
                    BluetoothDevice bluetoothDevice = MyTool.getBlueToothDevices(mac);
                    if (bluetoothDevice != null) {
                        connectBluetooth(new BluetoothEdrConfigBean(bluetoothDevice));
                    } else {
                        RtPrinterService.showToast(rtPrinterService.getApplicationContext(), rtPrinterService.getResources().getString(R.string.tip_cant_find_device));
                    }
                }
            } else if (printerInfo.getName().equals(rtPrinterService.getResources().getString(R.string.printer_usb_name))) {
                // Same lookup as in discovery: both ids must be saved and the device must be
                // attached, otherwise a toast appears or nothing happens.
                int product = MyTool.getSPInt(rtPrinterService.getApplicationContext(), Constent.SP_USB_PRODUCTID, -1);
                int vendor = MyTool.getSPInt(rtPrinterService.getApplicationContext(), Constent.SP_USB_VENDORID, -1);
                if (product != -1 && vendor != -1) {
                    UsbDevice usbDevice = MyTool.getUSBDevices(rtPrinterService, product, vendor);
                    if (usbDevice != null) {
                        Intent intent = new Intent(rtPrinterService.getApplicationInfo().packageName);
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= 31) {
                            pendingIntent = PendingIntent.getBroadcast(rtPrinterService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(rtPrinterService, 0, intent, 0);
                        }
                        configObj = new UsbConfigBean(rtPrinterService.getApplicationContext(), usbDevice, pendingIntent);
                        connectUSB((UsbConfigBean) configObj);
                    } else {
                        RtPrinterService.showToast(rtPrinterService.getApplicationContext(), rtPrinterService.getResources().getString(R.string.tip_cant_find_device));
                    }
                }
            }
            // Height multiplier for the default media size, read as a float and widened to double.
            double default_times = MyTool.getSPFloat(rtPrinterService.getApplicationContext(), Constent.SP_TIMES, 2.7f);

            // Paper width in millimetres, as the size labels show; RtPrinterService.escPrint reads
            // the same key to set the bitmap width.
            int default_type = MyTool.getSPInt(rtPrinterService.getApplicationContext(), Constent.SP_PRINTER_TYPE, 58);
            // MediaSize takes thousandths of an inch, so the mm2Inch result is scaled by 1000 and
            // truncated; if it returned 2.2835 for 58, cusWidth would be 2283.
            int cusWidth = (int) (MyTool.mm2Inch(default_type) * 1000);
            Log.i(TAG, "onStartPrinterStateTracking: cusWidth：" + cusWidth);

            PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(printerId)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
            // All sizes share cusWidth and only the height follows the ratio in the label; for
            // cusWidth 2283, CUS0 is 2283 x 1529 (2283 * 0.67 = 1529.61, truncated).
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS0", default_type + "mm Roll(3:2)", cusWidth, (int) (cusWidth * 0.67)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS1", default_type + "mm Roll(1:1)", cusWidth, cusWidth), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS2", default_type + "mm Roll(1:1.5)", cusWidth, (int) (cusWidth * 1.5)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS3", default_type + "mm Roll(1:1.78)", cusWidth, (int) (cusWidth * 1.78)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS4", default_type + "mm Roll(1:2.7)", cusWidth, (int) (cusWidth * 2.7)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS5", default_type + "mm Roll(1:3.5)", cusWidth, (int) (cusWidth * 3.5)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS6", default_type + "mm Roll(1:4.0)", cusWidth, (int) (cusWidth * 4.0)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS7", default_type + "mm Roll(1:5.0)", cusWidth, (int) (cusWidth * 5.0)), false);
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS8", default_type + "mm Roll(1:6.0)", cusWidth, (int) (cusWidth * 6.0)), false);
            // The one size passed true becomes the default; with the unset multiplier 2.7, a
            // 2283-wide roll gets a height of 6164.
            builder.addMediaSize(new PrintAttributes.MediaSize("CUS12", default_type + "mm Roll(default)", cusWidth, (int) (cusWidth * default_times)), true);
            // A single 200x200 resolution, which is also the default.
            builder.addResolution(new PrintAttributes.Resolution("R1", "200x200", 200, 200), true);

            // Monochrome is both the only allowed mode and the default.
            builder.setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_MONOCHROME);

            PrinterCapabilitiesInfo capabilities = builder.build();


            // Copies the discovered entry with capabilities attached; addPrinters with the same id
            // updates the existing entry in place.
            PrinterInfo updatedPrinterInfo = new PrinterInfo.Builder(printerInfo).setCapabilities(
                    capabilities).setStatus(PrinterInfo.STATUS_IDLE).build();

            List<PrinterInfo> list = new ArrayList<PrinterInfo>();
            list.add(updatedPrinterInfo);
            addPrinters(list);
        } else {
            RtPrinterService.showToast(rtPrinterService.getApplicationContext(), rtPrinterService.getResources().getString(R.string.tip_cant_find_device));
        }
    }

    /**
     * Uses the library's default serial settings; connect exceptions are only printed, and whether
     * it connected is learned only from printerObserverCallback.
     */
    private void connectSerialPort() {
        SerialPortConfigBean serialPortConfigBean = new SerialPortConfigBean().getDefaultConfig();
        PrinterInterface printerInterface = new SerailPortFactory().create();
        printerInterface.setConfigObject(serialPortConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(serialPortConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The USB transport is attached before the permission check, so the printer holds it even when
     * connect() is not called.
     */
    private void connectUSB(UsbConfigBean usbConfigBean) {
        UsbManager usbManager = (UsbManager) rtPrinterService.getApplicationContext().getSystemService(Context.USB_SERVICE);
        PrinterInterface printerInterface;
        printerInterface = new UsbFactory().create();
        printerInterface.setConfigObject(usbConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        if (usbManager.hasPermission(usbConfigBean.usbDevice)) {
            try {
                rtPrinter.connect(usbConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No connect happens on this path and nothing in this class reacts to the user's
            // answer; connecting needs a later call of connectUSB after access is granted.
            usbManager.requestPermission(usbConfigBean.usbDevice, usbConfigBean.pendingIntent);//每次都会弹出获取权限框
        }

    }

    /**
     * Same pattern as the serial path: attach the interface to rtPrinter, then connect, printing
     * any exception.
     */
    private void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        PrinterInterface printerInterface;
        printerInterface = new BluetoothFactory().create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the connection open when tracking stops; it is closed by RtPrinterService after a job
     * or cancel, or by the next state-tracking start.
     */
    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {

    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {
    }

    @Override
    public void onStopPrinterDiscovery() {

    }

    /**
     * Only unregisters and clears the flag; rtPrinter is not disconnected here.
     */
    @Override
    public void onDestroy() {
        Log.d("KaesonKK", "printJob complete onDestroy");
        PrinterObserverManager.getInstance().remove(this);
        isPrinterCon = false;
    }


    /**
     * Linear search by PrinterId equality over the session's printers; returns null when no entry
     * matches.
     */
    private PrinterInfo findPrinterInfo(PrinterId printerId) {
        List<PrinterInfo> printerInfos = getPrinters();
        int size = getPrinters().size();
        for (int i = 0; i < size; i++) {
            PrinterInfo printerInfo = printerInfos.get(i);
            if (printerInfo.getId().equals(printerId)) {
                return printerInfo;
            }
        }
        return null;
    }

    /**
     * Reads the saved type, -1 when absent; callers see only 1, 4 or 5.
     */
    private int getPrinterConType() {
        int connectType = MyTool.getSPInt(rtPrinterService.getApplicationContext().getApplicationContext(), Constent.SP_CONNECT_TYPE, -1);
        switch (connectType) {
            case 1:
                return 1;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                // unknown connect types fall back to Bluetooth
                return 1;
        }
    }

    /**
     * The library reports connection changes here, and this is the only place isPrinterCon becomes
     * true.
     */
    @Override
    public void printerObserverCallback(PrinterInterface printerInterface, int state) {
        switch (state) {
            case 0: // disconnected
                // The null checks only decide which log text is written.
                if (printerInterface != null && printerInterface.getConfigObject() != null){
                    Log.d(TAG, "KaesonKK printerObserverCallback " + printerInterface.getConfigObject().toString()+" disconnect");
                }else {
                    Log.d(TAG, "KaesonKK printerObserverCallback disconnect");
                }
                isPrinterCon = false;
                break;
            case 1: // connected
                // A connected event while rtPrinter is null leaves the flag false, so jobs are
                // refused until tracking recreates the printer.
                if (rtPrinter != null) {
                    Log.d(TAG, "KaesonKK printerObserverCallback " + printerInterface.getConfigObject().toString()+" connected");
                    // The interface that reported the connection becomes the printer's transport.
                    rtPrinter.setPrinterInterface(printerInterface);
                    isPrinterCon = true;
                }else {
                    Log.d(TAG, "KaesonKK printerObserverCallback rtPrinter is null" );
                    isPrinterCon = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Data read back from the printer is ignored.
     */
    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
    }

}
