/*
 * Debug-only wrappers around android.util.Log that write every message under the single tag "LOG",
 * prefixed by a heap snapshot from getMemoryState. Every method returns at once when
 * ConstantsFactory.IS_DEBUG is false, so nothing is formatted or logged outside debug builds. The
 * overloads differ mainly in what appears in brackets after the snapshot: the caller's runtime
 * class name, a free-text label, or nothing when that argument is null.
 */
package com.dratavo.sdk.hair.helper;

import android.util.Log;

import com.dratavo.sdk.hair.ConstantsFactory;

public class JLog {
	/**
	 * Runtime reports bytes, and dividing by 1000 gives rough kilobytes; for example, free
	 * 5,000,000 and total 20,000,000 yield "[F_5000/20000]".
	 */
	public static String getMemoryState(){
		Runtime r = Runtime.getRuntime();
		int freeMem = (int)r.freeMemory();
		int totalMem = (int)r.totalMemory();
		return "[F_" + freeMem/1000 + "/" + totalMem/1000 + "]";
	}
	
	public static void i(Object object, String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(object == null){
			Log.i("LOG", getMemoryState() + " -" + msg);
		}
		else{
			Log.i("LOG", getMemoryState() + "[" + object.getClass().getName() + "] -" + msg);
		}
	}

	public static void d(Object object, String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(object == null){
			Log.d("LOG", getMemoryState() + " -" + msg);
		}
		else{
			Log.d("LOG", getMemoryState() + "[" + object.getClass().getName() + "] -" + msg);
		}
	}

	/**
	 * Only the exception's toString, which is its class name and message, is logged; no stack
	 * trace is written.
	 */
	public static void e(Object object, Exception e){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(object == null){
			Log.e("LOG", getMemoryState() + " -" + e);
		}
		else{
			Log.e("LOG", getMemoryState() + "[" + object.getClass().getName() + "] -" + e);
		}
	}
	
	public static void i(String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		// A null or empty message skips logcat and prints a notice to standard output instead.
		if(msg != null && msg.length() > 0){
			Log.i("LOG", getMemoryState() + " -" + msg);
		}
		else{
			System.out.println("Msg Is Null Or Msg Length Is '0'");
		}
	}

	public static void d(String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(msg != null && msg.length() > 0){
			Log.d("LOG", getMemoryState() + " -" + msg);
		}
		else{
			System.out.println("Msg Is Null Or Msg Length Is '0'");
		}
	}

	public static void e(Exception e){
        if(!ConstantsFactory.IS_DEBUG) return;
		// There is no null check here; a null exception is rendered as "null" by string
		// concatenation.
		Log.e("LOG", getMemoryState() + " -" + e);
	}
	
	/**
	 * When the first argument's static type is String, Java picks this overload over i(Object,
	 * String), so the string itself appears in brackets rather than "java.lang.String"; a literal
	 * null first argument also resolves here.
	 */
	public static void i(String icon, String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(icon == null){
			Log.i("LOG", getMemoryState() + " -" + msg);
		}
		else{
			Log.i("LOG", getMemoryState() + "[" + icon + "] -" + msg);
		}
	}

	public static void d(String icon, String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(icon == null){
			Log.d("LOG", getMemoryState() + " -" + msg);
		}
		else{
			Log.d("LOG", getMemoryState() + "[" + icon + "] -" + msg);
		}
	}

	public static void e(String icon, String msg){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(icon == null){
			Log.e("LOG", getMemoryState() + " -" + msg);
		}
		else{
			Log.e("LOG", getMemoryState() + "[" + icon + "] -" + msg);
		}
	}

	public static void e(String icon, Exception e){
        if(!ConstantsFactory.IS_DEBUG) return;
		if(icon == null){
			Log.e("LOG", getMemoryState() + " -" + e);
		}
		else{
			Log.e("LOG", getMemoryState() + "[" + icon + "] -" + e);
		}
	}
}
