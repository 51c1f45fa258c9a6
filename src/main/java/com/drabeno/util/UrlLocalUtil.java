/*
 * Maps an http or https URL to a directory under IOUtil's cache path and a file name, folding any
 * query string into the name as its hash code.
 */
package com.drabeno.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlLocalUtil
{

	/**
	 * @param url
	 * @return 0 路径 1 文件名称
	 */
	public static String[] getLocalPath(String url)
	{
		if (url == null || "".equals(url))
		{
			return null;
		}
		Pattern p = Pattern.compile("https?://[^/]+", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(url);
		String tempUrl;
		if (m.find())
		{
			tempUrl = m.group();
		}
		else
		{
			return null;
		}
		String tmpStr = url.substring(tempUrl.length());
		String path, fillRenamePath;
		// Example: the path /a/b.js?v=1 becomes /a/b.js?v1, the query ?v1 is cut off and replaced
		// by its hashCode, and the result is directory /a/ and file name b<hash>.js; a negative
		// hash adds a minus sign.
		String tmpStrRex = tmpStr.replace("=", "");
		if (tmpStrRex == null || "".equals(tmpStrRex) || tmpStrRex.equals("/"))
		{
			path = "/";
			fillRenamePath = "index.htm";
		}
		else
		{

			p = Pattern.compile("[\\?#=].*$");

			m = p.matcher(tmpStrRex);
			tempUrl = null;
			String tmpParams = null;
			if (m.find())
			{
				// 捕获查询字符串
				tempUrl = m.group();
				tmpStrRex = tmpStrRex.substring(0, tmpStrRex.length()
						- tempUrl.length());
				tempUrl = "" + tempUrl.hashCode();
			}
			p = Pattern.compile("[^/]*\\.[^/]*$");
			m = p.matcher(tmpStrRex);
			if (m.find())
			{
				tmpParams = m.group();
				tmpStrRex = tmpStrRex.substring(0, tmpStrRex.length()
						- tmpParams.length());
				int point = tmpParams.indexOf(".");
				if (!TextUtils.isEmpty(tempUrl))
				{
					tmpParams = tmpParams.substring(0, point) + tempUrl
							+ tmpParams.substring(point);
				}
				// A name that starts with a dot, such as .js, becomes index.js.
				if (point == 0)
				{
					tmpParams = "index" + tmpParams;
				}
				fillRenamePath = tmpParams;
				path = tmpStrRex;
			}
			else
			{
				// With no file extension, the whole remaining path is the directory, and the file
				// is named after the query hash plus .htm, or index.html when there is no query.
				if (!TextUtils.isEmpty(tempUrl))
				{
					tmpParams = tempUrl + ".htm";
				}
				else
				{
					tmpParams = "index.html";
				}
				fillRenamePath = tmpParams;
				path = tmpStrRex;
			}
		}
		// init is called before the cache path is read.
		IOUtil.init();
		String tempFilePath = IOUtil.getCacheFilePath();
		String currentFilePath = tempFilePath + path;
		String[] TmpArrs = new String[2];
		TmpArrs[0] = currentFilePath;
		TmpArrs[1] = fillRenamePath;
		return TmpArrs;
	}
}
