/*
 * Static device helpers: hiding the soft keyboard, looking up installed packages and running
 * services by name, running shell commands through Runtime.exec and collecting their output,
 * reading the hardware serial through reflection, and converting between dp, sp and pixels.
 * getNumber chains getSerNumber into codeDevSerialNumber, which reverses the serial and mixes in
 * random letters from getRandomString, so the same device gives a different string on each call.
 */
package com.kc.call01.utli;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

/**
 * 设备信息便捷函数类
 */

public class DeviceUtils {


    public static void hideSoftKeyborad(EditText mEditText, Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }



    public static String getNumber(Context context) {
        String number = getSerNumber(context);
        number = codeDevSerialNumber(number);
        // The serial is read a second time only for this log line; the returned value is the
        // encoded one.
        Log.e("devlog","number = "+getSerNumber(context));
        return number;
    }

    /**
     * 判断是否安装目标应用
     * @param context
     * @param packageName:应用安装后曾经打开时系统保存的包路径.
     * @return 是否安装目标应用
     */
    public static boolean isApplicationAvilible(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);
        // Compares exact package names over every installed package, and returns false when the
        // list is null.
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                if(packageName.equals(pn))
                    return true;
            }
        }
        return false;
    }

    /**
     * Reverses the serial and then inserts random letters. If it holds a digit, three letters are
     * added and it is prefixed "1", e.g. "AB12" becomes "12xx1BxA". Otherwise it is prefixed "0";
     * a serial shorter than 2 chars (an empty one too) gets the length digit after what it has.
     */
    public static String codeDevSerialNumber(String number) {
        String code = "";
        char[] charNumber = number.toCharArray();
        for (int i = charNumber.length - 1; i >= 0; i--)
        {
            code += charNumber[i];
        }
        
        // 找到反转后第一个数字的位置及其数值
        char[] charCode = code.toCharArray();
        int index = -1;
        int digit = 0;
        for (int i = 0; i < charCode.length; i++) {
            // Only the ASCII characters '0' to '9', codes 48 to 57, count as digits; digit holds
            // the numeric value, whose parity chooses where the random letters go.
            byte a = (byte) charCode[i];
            if (a >= 48 && a <= 57)
            {
                index = i;
                digit = a - 48;
                break;
            }
        }
        
        if (index != -1)
        {
            String preCode = "";
            if (digit % 2 == 0) {
                preCode = code.substring(0, index + 1) + getRandomString(2)
                        + code.substring(index + 1);
                preCode = preCode.substring(0, preCode.length() - 1) + getRandomString(1)
                        + preCode.substring(preCode.length() - 1);
            }
            else {
                // Odd digit: one letter goes after the digit and two before the last character, so
                // "AB13" reverses to "31BA" and becomes "13x1BxxA".
                preCode += code.substring(0, index + 1) + getRandomString(1)
                        + code.substring(index + 1);
                preCode = preCode.substring(0, preCode.length() - 1) + getRandomString(2)
                        + preCode.substring(preCode.length() - 1);
            }
            code = "1" + preCode;
        }
        else 
        {
            Random r = new Random();
            // len is 1, 2 or 3, written as a digit after the first two characters, and that many
            // letters go before the last character: "AB" reverses to "BA" and with len 2 becomes
            // "0BAxx2".
            int len = r.nextInt(100) % 3 + 1;
            
            String preCode = code.substring(0, Math.min(2, code.length())) + 
                    len + code.substring(Math.min(2, code.length()));
            
            preCode = preCode.substring(0, preCode.length() - 1) + getRandomString(len)
                    + preCode.substring(preCode.length() - 1);
            
            code = "0" + preCode;
        }
        return code;
    }
    
    public static String getRandomString(int length)
    {
        String code = "";
        Random r = new Random();
        for (int i = 0; i < length; i++) {
           // a lands in 'A' to 'Z' and b in 'a' to 'z'; each position takes one of them with even
           // odds.
           int a = r.nextInt(90) % 26 + 65;
           int b = r.nextInt(122) % 26 + 97;
           if (r.nextInt(100) < 50) {
               code += (char)a;
           }
           else {
               code += (char)b;
           }
        }
        
        return code;
    }

	public static  boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 1000 running services and matches the full class name exactly.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(1000);
		if (runningService.size()<=0){
			return  false;
		}
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
	
	/**
	 * Blocks the caller until the command's output ends and the process exits, and the process is
	 * destroyed in every case, including on interruption.
	 */
	public static void execCommand(String cmd) throws IOException{
		
		// 使用exec执行不会等执行成功以后才返回,它会立即返回
		// 所以在某些情况下是很要命的(比如复制文件的时候)
		Process process = Runtime.getRuntime().exec(cmd);
		try {
			//执行后返回的结果
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			StringBuffer result = new StringBuffer();
			while((line = reader.readLine()) != null)
			{
				// Each output line is followed by "-", so the joined text ends with a dash; only
				// standard output is read.
				result.append(line+"-");
			}
			// 使用waitFor()可以等待命令执行完成以后才返回
			if (process.waitFor() != 0) {
				 // A non-zero exit code is only printed; the output is still logged.
				 System.err.println("exit value = " + process.exitValue());
			}
			Log.e("devlog","adb result = "+result.toString());
		} catch (InterruptedException e) {
			System.err.println(e);
		} finally {
			process.destroy();
		}
	}
	
	
	public static String execCommandandReturn(String cmd) throws IOException{
		
		// 使用exec执行不会等执行成功以后才返回,它会立即返回
		// 所以在某些情况下是很要命的(比如复制文件的时候)
		Process process = Runtime.getRuntime().exec(cmd);
		try {
			//执行后返回的结果
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			StringBuffer result = new StringBuffer();
			while((line = reader.readLine()) != null)
			{
				result.append(line+"-");
			}
			// 使用waitFor()可以等待命令执行完成以后才返回
			if (process.waitFor() != 0) {
				 System.err.println("exit value = " + process.exitValue());
			}
			Log.e("adbreturn","return "+result.toString());
			// Returns the dash-joined standard output even when the exit code is non-zero, and an
			// empty string if interrupted while waiting.
			return result.toString();
		} catch (InterruptedException e) {
			System.err.println(e);
			return "";
		} finally {
			process.destroy();
		}
	}
	public static String getSerNumber(Context context){
		String number = null;
		try {
			// android.os.SystemProperties is not public API, so it is reached by reflection; any
			// failure is printed and null is returned.
			Class cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", new Class[]{String.class});
			number = (String) method.invoke(cls, "ro.serialno");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return number;
	}


	/**
	 * 根据传进来的中位单位是dp的值转换为px px值
	 *
	 * @param context
	 * @param dpValue
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 11dp at
		// density 1.5 is 16.5, plus 0.5 gives 17px; the other three converters round the same way.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据传进来的中位单位是px的值转换为dp值
	 *
	 * @param context
	 * @param pxValue
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据传进来的中位单位是sp的值转换为px px值
	 *
	 * @param context
	 * @param spValue
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font size setting, unlike the density used by dp2px.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据传进来的中位单位是px的值转换为sp值
	 *
	 * @param context
	 * @param pxValue
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}



}
