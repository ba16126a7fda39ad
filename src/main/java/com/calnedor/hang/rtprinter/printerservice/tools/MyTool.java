/*
 * Static helpers for a printer app. Typed get and save calls all go through one private
 * SharedPreferences file. Lookups find a paired Bluetooth device or an attached USB device by its
 * ids. Short toasts and a millimetre-to-inch conversion are also here. No method keeps state
 * between calls, so any of them can be called at any time with a valid Context.
 */
package com.calnedor.hang.rtprinter.printerservice.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MyTool {
	/**
	 * This is the one preferences file name every get and save method opens, so a value saved with
	 * saveSPString is only visible through getSPString on the same file.
	 */
	private static String DEVICES_KEY = "DEVICES_KEY";

	
	public static String getSPString(Context ctx, String key,String defaultStr){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY,Context.MODE_PRIVATE);
		return sp.getString(key, defaultStr);
	}

	/**
	 * commit() writes synchronously on the calling thread, and its boolean success result is
	 * discarded, so a failed write goes unreported.
	 */
	public static void saveSPString(Context ctx, String key,String inputStr){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, inputStr);
		edit.commit();
	}
	
	/**
	 * SharedPreferences.getInt throws ClassCastException if the key was last stored with a
	 * different type, e.g. through saveSPString, so each key must keep one type.
	 */
	public static int getSPInt(Context ctx, String key,int defaultInt){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY,Context.MODE_PRIVATE);
		return sp.getInt(key, defaultInt);
	}

	public static void saveSPInt(Context ctx, String key,int inputInt){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, inputInt);
		edit.commit();
	}
	

	public static float getSPFloat(Context ctx, String key,float defaultFloat){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY,Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultFloat);
	}

	public static void saveSPFloat(Context ctx, String key,float inputFloat){
		SharedPreferences sp = ctx.getSharedPreferences(DEVICES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat(key, inputFloat);
		edit.commit();
	}

	public static void showToast(Context ctx, String toastStr){
		Toast.makeText(ctx, toastStr, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Searches only bonded devices, not nearby unpaired ones. It returns the first device whose
	 * address equals the argument by case-sensitive String.equals, or null when the address is
	 * null or nothing matches.
	 */
	public static BluetoothDevice getBlueToothDevices(String address){

		if (address != null) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	        if (pairedDevices.size() > 0) {
	            for (BluetoothDevice device : pairedDevices) {
	            	if(device.getAddress().equals(address)){
	            		return device;
	            	}
	            }
	        }
		}		
		return null;
	}
	public static UsbDevice getUSBDevices(Context context, int inputProcId, int inputVendorId){
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Log.d("KaesonKK","deviceList size = "+deviceList.size());
		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		// -1 in either id means no device was chosen, so the lookup stops before scanning the
		// attached devices.
		if (inputProcId == -1 || inputVendorId == -1) {
			return null;
		}
		while (iterator.hasNext()) {
			UsbDevice usbDevice = iterator.next();
			//检测USB打印机
			Log.d("KaesonKK","device getDeviceName"+usbDevice.getDeviceName());
			Log.d("KaesonKK","device getVendorId"+usbDevice.getVendorId());
			Log.d("KaesonKK","device getProductId"+usbDevice.getProductId());
			// Both product and vendor id must match, and the first matching device in the map's
			// iteration order is returned.
			if(usbDevice.getProductId() == inputProcId && usbDevice.getVendorId() == inputVendorId){
				return usbDevice;
			}
		}
		return null;
	}
	
	/**
	 * Converts millimetres to inches, rounded half-up to one decimal place, e.g. 80 mm gives 80 /
	 * 25.4 ≈ 3.149, which becomes 3.1, and 58 mm gives ≈ 2.283, which becomes 2.3.
	 */
	public static float mm2Inch(float inputNum){
		return mm2InchDecimal(inputNum).floatValue();
	}
	/*
	 * 小数除法运算
	 */
	private static BigDecimal mm2InchDecimal(float inputNum){
		BigDecimal bNum = new BigDecimal(inputNum);
		// new BigDecimal(float) takes the float's exact binary value, so the divisor is the float
		// nearest 25.4 rather than exactly 25.4. After rounding to one place this rarely changes
		// the result.
		BigDecimal bUnit = new BigDecimal(25.4f);
		return bNum.divide(bUnit, 1, RoundingMode.HALF_UP);
	}

}
