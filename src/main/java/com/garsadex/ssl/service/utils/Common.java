package com.garsadex.ssl.service.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Common
{

	/**
	 * Extends Error, so catch (Exception) blocks do not catch it.
	 */
	public static class AssertionFailed extends Error
	{

		public AssertionFailed(String reason)
		{
			super(reason);
		}
	}

	private static boolean hasVisit = false;

	private static boolean languageChange = false;
	/**
	 * 客户端语言：zh语言 en语言
	 */
	private static String language;
	/**
	 * 客户端国家：汉语CN
	 */
	private static String country;
	private static final String TAG = "Common";

	/**
	 * 客户端本次运行中是否访问过数据
	 * 
	 * @return
	 */
	public static boolean hasVisit()
	{
		return hasVisit;
	}

	public static void setVisit(boolean hasVisit)
	{
		Common.hasVisit = hasVisit;
	}

	public static void ASSERT(boolean assertion, String reason)
	{
		if(!assertion) throw new AssertionFailed(reason);
	}

	/**
	 * 当前系统语言环境是否是中文
	 * 
	 * @return
	 */
	public static boolean isChinese()
	{
		String language = Locale.getDefault().getLanguage(); // 获得语言码
		String country = Locale.getDefault().getCountry(); // 获得国家码

		// True only for language zh together with country CN.
		if(language.equals(Locale.CHINA.getLanguage())
				&& country.equals(Locale.CHINA.getCountry())) return true;

		return false;
	}
	
	/**
	 * Once a change has been seen, this keeps returning true. The first call only records the
	 * locale and returns false.
	 */
	public static boolean isLanguageChange(){
		//获得当前区域语言
		String currentLan = Locale.getDefault().getLanguage(); // 获得语言码
		String currentCon = Locale.getDefault().getCountry(); // 获得国家码
		
		if(languageChange != true){
			if(language != null && !language.equals(currentLan)){
				languageChange = true;
			}else if(country != null && !country.equals(currentCon)){
				languageChange = true;
			}
		}else
			languageChange = true ;
		language = currentLan;
		country = currentCon;
		return languageChange;
	}

	/**
	 * 重启yec
	 * 
	 * @param context
	 * @param cls
	 */
	public static void restartThinEC(Context context, Class<?> cls)
	{
		Intent i = new Intent(context, cls);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The activity request goes to the system before System.exit ends the process.
		context.startActivity(i);
		System.exit(0);
	}

	/**
	 * service是否可以启动后续进程
	 * 
	 * @return
	 */
	public static boolean settingIsAbleWork()
	{
		// True only when all three setting sources report ready.
		return SettingManager.isAbleWork && ResourceManager.isAbleWork
				&& SystemConfiguration.isAbleWork;
	}

	/**
	 * 检查字符串是否为空
	 * 
	 * @param s
	 * @return
	 */
	public static boolean StringIsEmpty(String s)
	{
		// A string whose first char is NUL, as from a zero-filled buffer, also counts as empty.
		if(s == null) return true;
		else return s.length() == 0 || s.charAt(0) == 0;
	}

	// FIXME 把检测从数字出现到不是数字作为一个数字返回值，有负的能不能判断
	public static int toInt(String s)
	{
		if(s == null) return 0;
		char[] toCharArray = s.toCharArray();
		int result = 0;
		for(int i = 0; i < toCharArray.length; i++)
		{
			if(toCharArray[i] < '0' || toCharArray[i] > '9')
			{
				continue;
			}
			result = result * 10 + toCharArray[i] - '0';
		}

		return toCharArray.length > 0 && '-' == toCharArray[0] ? (0 - result) : result;
	}

	/**
	 * 版本比较，len较小的作为比较长度 直接使用int比较，有一个越界的风险，值需要大于0，且长度不能超过9位
	 * 
	 * @param lapVer
	 * @param minVer
	 * @return
	 */
	private static boolean suportMinVersion(String[] lapVer, String[] minVer)
	{
		if(lapVer == null || minVer == null) return false;

		// Compares parts over the shorter length. If all shared parts are equal, lapVer must have
		// at least as many parts, so "6.2" against min "6.2.1" is false.
		int len = lapVer.length > minVer.length ? minVer.length : lapVer.length;
		for(int i = 0; i < len; i++)
		{
			int minVersion = Common.toInt(minVer[i]);
			int lapVersion = Common.toInt(lapVer[i]);

			if(lapVersion > minVersion) return true;
			else if(lapVersion < minVersion) return false;
		}

		return minVer.length <= lapVer.length;
	}

	/**
	 * 返回1：不需要更新 返回2：需要更新
	 * 
	 * @param oldVer
	 * @param minVer
	 * @param newVer
	 * @return
	 */
	public static int updateVersion(String oldVer, String minVer, String newVer)
	{
		/*
		 * 升级版本比较，合法性检测
		 */
		if(oldVer == null || oldVer.equals("")) return 2;

		if(minVer == null || minVer.equals("")) return 2;

		if(newVer == null || newVer.equals("")) return 3;

		String[] nVer = newVer.split("\\.");

		String[] oVer = oldVer.split("\\.");

		if(!suportMinVersion(nVer, minVer.split("\\."))) return 3;

		int len = nVer.length > oVer.length ? oVer.length : nVer.length;

		for(int i = 0; i < len; i++)
		{
			int oV = Common.toInt(oVer[i]);

			int nV = Common.toInt(nVer[i]);

			if(oV > nV)
			{
				return 1;
			}
			else if(oV < nV)
			{
				return 2;
			}
		}

		// Equal shared parts count as newer only when newVer has more parts.
		if(nVer.length > oVer.length) return 2;

		return 1;
	}

	public static int versionToInt(String ver)
	{
		int ret = 0;

		if(ver.equals("6.2.2.0"))
		{
			ret = 9;
		}
		else if(ver.equals("6.0.2.0"))
		{
			ret = 8;
		}
		else if(ver.equals("6.0.1.0"))
		{
			ret = 7;
		}
		else if(ver.equals("6.0.0.0"))
		{
			ret = 6;
		}
		else if(ver.equals("5.8.0.0"))
		{
			ret = 5;
		}
		else if(ver.equals("5.6.0.0"))
		{
			ret = 4;
		}
		else if(ver.equals("5.5.0.0"))
		{
			ret = 3;
		}
		else if(ver.equals("5.3.0.0"))
		{
			ret = 2;
		}
		else if(ver.equals("5.2.1.0"))
		{
			ret = 1;
		}
		else
		{
			ret = 0;
		}

		return ret;
	}

	public static int mbStringLength(String sStr)
	{
		int cCount = 0;

		for(int i = 0; i < sStr.length(); i++)
		{
			int iT = sStr.codePointAt(i);

			if(iT < 0x7f)
			{
				cCount += 1;
			}
			else if(0x80 <= iT && iT <= 0x07ff)
			{
				cCount += 2;
			}
			else if(0x0800 <= iT && iT <= 0xffff)
			{
				cCount += 3;
			}
		}

		return cCount;
	}

	private static final String KEY = "YOUR_ENCRYPTION_KEY";

	/**
	 * 加密，返回为十六进制字符串
	 * 
	 * @param origin
	 * @return
	 */
	public static String encrypt(String origin)
	{
		Crypto crypto = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new ByteArrayInputStream(origin.getBytes());
			out = new ByteArrayOutputStream();
			crypto = new Crypto(KEY);
			crypto.encrypt(in, out);
			return Crypto.byteToHex(((ByteArrayOutputStream)out).toByteArray());
		}
		catch(Exception e)
		{
			Log.error(TAG, "encrypt fail", e);
			return "";
		}
	}

	/**
	 * 加密
	 * 
	 * @param origin
	 * @param key
	 * @return
	 */
	public static byte[] encrypt(String origin, String key)
	{
		byte[] encryptValue = null;
		// Never returns null: empty or null input and any failure give an empty array.
		if(TextUtils.isEmpty(origin) || TextUtils.isEmpty(key)) return new byte[0];

		try
		{
			InputStream in = new ByteArrayInputStream(origin.getBytes());
			OutputStream out = new ByteArrayOutputStream();
			Crypto crypto = new Crypto(key);
			crypto.encrypt(in, out);
			encryptValue = ((ByteArrayOutputStream)out).toByteArray();
		}
		catch(Exception e)
		{
			Log.error(TAG, "encrypt fail", e);
			return new byte[0];
		}
		return encryptValue;
	}

	/**
	 * 解密 ，参数为十六进制字符串
	 * 
	 * @param origin
	 * @return
	 */
	public static String decrypt(String origin)
	{

		try
		{
			Crypto crc = new Crypto(KEY);
			byte[] hex2Byte = Crypto.hexToByte(origin);
			InputStream in = new ByteArrayInputStream(hex2Byte);
			OutputStream out = new ByteArrayOutputStream();
			crc.decrypt(in, out);
			// Decoded with the platform default charset. Failure gives "".
			return out.toString();
		}
		catch(Exception e)
		{
			Log.error(TAG, "decrypt fail", e);
			return "";
		}
	}

	public static String decrypt(byte[] origin, String key)
	{
		try
		{
			Crypto crc = new Crypto(key);
			InputStream in = new ByteArrayInputStream(origin);
			OutputStream out = new ByteArrayOutputStream();
			crc.decrypt(in, out);
			return out.toString();
		}
		catch(Exception e)
		{
			Log.error(TAG, "decrypt fail", e);
			return "";
		}
	}
}
