package com.brineria.gameworks_payment_java.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utility {

	// general function
	/**
	 * @brief get the information from the AndroidManifest.xml <meta-data>
	 *        nodes.
	 * 
	 * @param activity
	 * @param metaKey
	 *            [in] a string for the key ID of a <meta-data> node. ex. in the
	 *            AndroidManifest, you wish to get the about in the <meta-data>
	 *            node: <meta-data android:name="MAX-AD-INSTANCE"
	 *            android:value="value to get in the Utility.GetManifestInfo()"
	 *            /> you should set the metaKey = "MAX-AD-INSTANCE"
	 * @return the string of the value you wish to get
	 */
	public static String GetManifestInfo(Activity activity, String metaKey) {
		return GetManifestInfo(activity, metaKey, "");
	}

	/**
	 * @brief get the information from the AndroidManifest.xml <meta-data>
	 *        nodes.
	 * 
	 * @param activity
	 * @param metaKey
	 *            [in] a string for the key ID of a <meta-data> node. ex. in the
	 *            AndroidManifest, you wish to get the about in the <meta-data>
	 *            node: <meta-data android:name="MAX-AD-INSTANCE"
	 *            android:value="value to get in the Utility.GetManifestInfo()"
	 *            /> you should set the metaKey = "MAX-AD-INSTANCE"
	 * @return the string of the value you wish to get
	 */
	public static String GetManifestInfo(Activity activity, String metaKey,
			String defaultValue) {

		String meta_tag = defaultValue;
		try {
			Context context = activity.getApplicationContext();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// A numeric-looking manifest value is stored as a number, so getString falls back to
			// the default. A "string:" or "str:" prefix, matched in any case, keeps the value as
			// text and is stripped here. If metaData is null, the exception is swallowed and the
			// default is returned.
			meta_tag = ai.metaData.getString(metaKey, meta_tag);
			if (meta_tag.toLowerCase().startsWith("string:"))
				meta_tag = meta_tag.substring(7);
			else if (meta_tag.toLowerCase().startsWith("str:"))
				meta_tag = meta_tag.substring(4);
		} catch (Exception ex) {
		}
		return meta_tag;
	}

	/**
	 * @brief get the information from the AndroidManifest.xml <meta-data>
	 *        nodes.
	 * 
	 * @param app
	 * @param metaKey
	 *            [in] a string for the key ID of a <meta-data> node. ex. in the
	 *            AndroidManifest, you wish to get the about in the <meta-data>
	 *            node: <meta-data android:name="MAX-AD-INSTANCE"
	 *            android:value="value to get in the Utility.GetManifestInfo()"
	 *            /> you should set the metaKey = "MAX-AD-INSTANCE"
	 * @return the string of the value you wish to get
	 */
	public static String GetManifestInfo(Application app, String metaKey,
			String defaultValue) {

		String meta_tag = defaultValue;
		try {
			Context context = app.getApplicationContext();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// Same prefix handling as the Activity overload. Any failure leaves defaultValue as
			// the result, and a null default comes back as null.
			meta_tag = ai.metaData.getString(metaKey, meta_tag);
			if (meta_tag.toLowerCase().startsWith("string:"))
				meta_tag = meta_tag.substring(7);
			else if (meta_tag.toLowerCase().startsWith("str:"))
				meta_tag = meta_tag.substring(4);
		} catch (Exception ex) {
		}
		return meta_tag;
	}

	/**
	 * @brief check the <meta-data> nodes is existed in the AndroidManifest.xml.
	 * 
	 * @param activity
	 * @param metaKey
	 *            [in] a string for the key ID of a <meta-data> node.
	 * @return true if the <meta-data> node which holding the metaKey is exist.
	 */
	public static boolean ContainsMeta(Activity activity, String metaKey) {

		boolean is_contain = false;
		try {
			Context context = activity.getApplicationContext();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// A failed package lookup or a manifest without any meta-data yields false.
			is_contain = ai.metaData.containsKey(metaKey);
		} catch (Exception ex) {
		}
		return is_contain;
	}

	/**
	 * @brief convert a map to a json associated format.
	 * @param m
	 *            the map waitting to serialize.
	 * @return the json associated format.
	 */
	public static String CreateJson(Map<String, String> m) {
		// Compact output with no pretty printing.
		return JsonSerialize(m, false);
	}

	public static String toJson(Object obj) {

		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	/**
	 * Reads to the end of inputStream and closes it. It decodes with the platform default charset
	 * and returns null on any read error.
	 */
	public static String StreamToString(InputStream inputStream) {
		final int buffer_size = 1024;
		try {

			// Read bytes to the Buffer until there is nothing more to read(-1).
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[buffer_size];
			int count = -1;
			while ((count = inputStream.read(buffer)) != -1)
				baos.write(buffer, 0, count);
			baos.close();
			inputStream.close();
			// Decode Byte Array containing Chunk to String.
			return new String(baos.toByteArray());
		} catch (Exception ex) {
			Log.e("Network", ex.toString());
			try {
				inputStream.close();
			} catch (Exception ignored) {
			}
			return null;
		}
	}

	public static String ReadTextFileFromAssets(Context c, String filename) {
		return readTextFileFromAssets(c, filename);
	}
	
	public static String readTextFileFromAssets(Context c, String filename) {		
		return GWCoreUtils.readTextFileFromAssets(c, filename);
	}

	public static String encodeBase64(String content) {		
		return GWCoreUtils.encodeBase64(content);
	}

	public static String EncodeBase64(String content) {
		return encodeBase64(content);
	}

	public static String decodeBase64(String encoded_content) {
		return GWCoreUtils.decodeBase64(encoded_content);
	}

	public static String DecodeBase64(String encoded_content) {
		return decodeBase64(encoded_content);
	}

	/**
	 * @brief used to convert money/prices into the correct format which the
	 *        google play and the IAP sdks needed.
	 * @param pricestring
	 *            the money number in a format like "123.45" in string type.
	 * @return converted price number in string type. ex. pricestring: "123.45" ->
	 *         "12345"; pricestring: "1980.78" -> "198078"; pricestring:
	 *         "10000.45" -> "1000045"
	 */
	public static String ConvPriceToCent(String pricestring) {

		// Null, blank or exactly "0" return "0". Any other input must parse as a BigDecimal once
		// commas are removed, or NumberFormatException is thrown.
		if (pricestring == null || "".equals(pricestring.trim())
				|| "0".equals(pricestring))
			return "0";

		// replace the comm if needed, ex. 34,359,370 -> 34359370,
		if (pricestring.indexOf(",") != -1) {
			pricestring = pricestring.replace(",", "");
		}

		// append several zero to `0.00` like format
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		pricestring = df.format(new BigDecimal(pricestring));

		int dotIndex = pricestring.indexOf(".");
		int totalChar = pricestring.length();
		// fraction counts the dot too, so two decimal places give 3 and take the final branch.
		// Example: "1,234.5" -> "1234.50" -> "123450". Parsing as a Long drops leading zeros:
		// "0.05" -> "005" -> "5".
		int fraction = totalChar - dotIndex;

		StringBuffer sb = new StringBuffer();
		if (dotIndex == -1) {
			sb.append(pricestring).append("00");
		} else if (fraction == 1) {
			String digits = pricestring.replace(".", "");
			sb.append(Long.parseLong(digits)).append("00");
		} else if (fraction == 2) {
			String digits = pricestring.replace(".", "");
			sb.append(Long.parseLong(digits)).append("0");
		} else {
			String digits = pricestring.replace(".", "");
			sb.append(Long.parseLong(digits));
		}
		return sb.toString();
	}

	/**
	 * @brief convert a json to java.util.map<java.lang.String,
	 *        java.lang.String> format.
	 * @param jsonContent
	 * @return the parsed map, or an empty map if the content is not a json object.
	 */
	public static HashMap<String, String> JsonMapConverter(String jsonContent) {

		HashMap<String, String> result = new HashMap<String, String>();
		// jsonContent must not be null. Text not starting with "{", including text with leading
		// whitespace, yields an empty map.
		if (!jsonContent.startsWith("{")) {
			Log.e("DEBUG", "WRONG JSON:" + jsonContent);
			return result;
		}
		try {
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			// A nested object or array value makes parsing fail, and the empty map is returned
			// instead.
			result = new GsonBuilder().enableComplexMapKeySerialization()
					.create().fromJson(jsonContent, type);
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * @brief auxiliary function for JSON handling
	 * @param msg
	 *            the content in JSON format.
	 * @param cls
	 *            the reference hint of the target object trying to assign.
	 * @return a reference to the deserialized object
	 */
	public static <T> T JsonDeserialize(String msg, Class<T> cls) {
		Gson g = new Gson();
		// Unlike JsonMapConverter, malformed input throws here rather than returning an empty
		// result.
		return g.fromJson(msg, cls);
	}

	/**
	 * No separator follows the last element. A null array throws, while the List overload returns
	 * "".
	 */
	public static String StringJoin(String conjunction, String[] array) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (i == array.length - 1)
				result.append(array[i]);
			else {
				result.append(array[i]).append(conjunction);
			}
		}
		return new String(result);
	}

	public static String StringJoin(String conjunction, List<String> array) {
		if (array == null)
			return "";

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < array.size(); i++) {
			if (i == array.size() - 1)
				result.append(array.get(i));
			else {
				result.append(array.get(i)).append(conjunction);
			}
		}
		return new String(result);
	}

	public static String JsonSerialize(Object obj, Boolean prettyPrint) {

		// prettyPrint is unboxed, so passing null throws NullPointerException.
		if (prettyPrint == true) {
			return new GsonBuilder().enableComplexMapKeySerialization()
					.setPrettyPrinting().create()
					.toJson(obj);
		} else {

			return new GsonBuilder().enableComplexMapKeySerialization()
					.create().toJson(obj);
		}
	}

	public static byte[] LoadFromData(Context context, String filename) {
		try {

			// Reads from the app's private files directory. Returns null if the file is missing or
			// any read fails.
			FileInputStream is = context.openFileInput(filename);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = -1;
			while ((count = is.read(buffer)) != -1)
				baos.write(buffer, 0, count);

			byte[] allByts = baos.toByteArray();
			baos.close();
			is.close();
			return allByts;
		} catch (Exception ex) {
			return null;
		}
	}

	public static void SaveToData(Context context, byte[] data, String filename) {
		try {
			// MODE_PRIVATE replaces any existing file. Errors are only printed, so callers get no
			// failure signal.
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			fos.write(data);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String GetFakeDeviceCRC(Context context) {
		return getDeviceCRC(context);
	}

	public static String getDeviceCRC(Context context) {

		return GWCoreUtils.getDeviceCRC(context);
	}

	public static long getCRC32(String str) {
		return GWCoreUtils.getCRC32(str);
	}

	public static long getCRC32(byte[] data) {
		return GWCoreUtils.getCRC32(data);
	}

	public static String GetAppName(Context context) {
		return GWCoreUtils.getAppName(context);
	}

	public static boolean isLandscape(Activity activity) {
		int current_orientation = activity.getResources().getConfiguration().orientation;
		// Only ORIENTATION_LANDSCAPE counts; any other orientation value gives false.
		if (current_orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else
			return false;
	}

	/**
	 * @brief check if current build is a debugging version
	 * @return true/false
	 */
	public static boolean isDebugVersion(Context context) {
		return GWCoreUtils.isDebugVersion(context);
	}

	@Deprecated
	public static boolean isNetworkConnected(Context p_context) {
		return true;
	}

	/**
	 * @brief convert a price of double type to an integer amount in cents.
	 * @param price
	 * @return the price in cents
	 */
	public static int getPriceAmountMicros(double price) {
		// Add 0.00005 to make sure the value can be rounded up to the nearest
		// cent.
		return (int) (Math.round((price + 0.00005) * 100) & 0xFFFFFFFFL);
	}

	/**
	 * @brief convert a price of string type to an integer amount in cents.
	 * @param price
	 * @return the price in cents
	 */
	public static int getPriceAmountMicros(String price)
			throws NumberFormatException {
		// Add 0.00005 to make sure the value can be rounded up to the nearest
		// cent.
		double p = Double.parseDouble(price);
		// Example: "1.99" -> 199.005 -> 199. The double overload behaves the same, while an
		// unparsable string throws NumberFormatException.
		return (int) (Math.round((p + 0.00005) * 100) & 0xFFFFFFFFL);
	}

	public static int getVersionCode(Activity activity) {
		// getLongVersionCode exists from API 28 on; older releases only have the int versionCode.
		if (Build.VERSION.SDK_INT >= 28) {
			return getVersionCode28(activity);
		}
		else {
			return getVersionCodeLegacy(activity);
		}
	}

	@Deprecated
	private static int getVersionCodeLegacy(Activity activity) {
		// Stays 0 if the package lookup fails.
		int version_code = 0;
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			version_code = packageInfo.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return version_code;
	}

	private static int getVersionCode28(Activity activity) {
		long version_code = 0;
		try {
			PackageInfo packageInfo = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), 0);
			version_code = packageInfo.getLongVersionCode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The int cast keeps the low 32 bits, which drops any versionCodeMajor.
		return (int) version_code;
	}
}
