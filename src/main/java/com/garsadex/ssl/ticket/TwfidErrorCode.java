/*
 * Maps the integer status codes 0 and 1 to enum constants and to a short description picked by the
 * default locale. codeToMessage first converts the number through valueOf(int), then reads a
 * string from ErrorDesc. ErrorDesc's static block runs once, on first use, and calls CnValues or
 * EnValues to fill both strings.
 */
package com.garsadex.ssl.ticket;

import java.util.Locale;

public enum TwfidErrorCode {
	FAILED(0),//失败
	SUCCESS(1);//成功
	
	private TwfidErrorCode(int value){
		this.m_value = value;
	}

	public int intValue(){
		return m_value;
	}

	/**
	 * Unknown codes throw IllegalArgumentException instead of returning null, so codeToMessage
	 * throws for them too.
	 */
	public static TwfidErrorCode valueOf(int ec){
		switch (ec) {
		case 0: return FAILED;
		case 1: return SUCCESS;
		default: {
			throw new IllegalArgumentException(String.format("Twfid Error Code:%d invalid", ec));
		}
		}
	}

	public static String codeToMessage(int value){
		TwfidErrorCode ec = TwfidErrorCode.valueOf(value);
		switch (ec) {
			case FAILED:{
				return ErrorDesc.FAILED;
			}
			case SUCCESS:
				return ErrorDesc.SUCCESS;
		}
		// Java requires a return after an enum switch even when every constant has a case.
		return "";
	}

	private static class ErrorDesc{
		
		/**
		 * Set only by CnValues.init or EnValues.init while ErrorDesc is being initialised.
		 */
		private static String FAILED;
		private static String SUCCESS;

		// Pick Chinese descriptions for Chinese locales, English otherwise
		static{
			Locale locale = Locale.getDefault();
			if (locale.equals(Locale.CHINA) ||
					locale.equals(Locale.CHINESE) ||
					locale.getCountry().equals("CN") ||
					locale.getLanguage().equals("zh") ||
					locale.getISO3Country().equals("CHN")) {
				CnValues.init();
			} else {
				EnValues.init();
			}
		}
	}
	
	private static class CnValues{
		
		public static void init(){

			ErrorDesc.FAILED = "失败";
			ErrorDesc.SUCCESS = "成功";
		}
	}

	private static class EnValues{
		public static void init(){

			ErrorDesc.FAILED = "Failed";
			ErrorDesc.SUCCESS = "Success";

		}
	}
	
	private int m_value;
}
