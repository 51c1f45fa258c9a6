package com.drabeno.pay.alipay;

import android.text.TextUtils;

/**
 * The result text that Alipay's PayTask.pay returns, split into its parts. The text is a list of
 * key={value} separated by ';', e.g. resultStatus={9000};memo={};result={...}.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf("}");
		return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
