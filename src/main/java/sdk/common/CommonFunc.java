/*
 * Static helpers shared by the SDK: one preconfigured Jackson mapper, plain HTTP/HTTPS requests
 * that return the response body as text, UTC timestamp formatting, checks of property values
 * against a textual range, conversion of an interval such as "5s" into a cron expression, bit-flag
 * tests for aggregate types, a network-interface check and splitting of separator-joined strings.
 * getData is the entry point for requests and picks the HTTP or HTTPS routine by URL scheme.
 * validate dispatches to the number or text checker by data type and turns any exception into
 * FAULTY. Result codes and flags come from Constant.
 */
package sdk.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonFunc {

	private static Logger logger = LoggerFactory.getLogger(CommonFunc.class);
	/**
	 * Created once and handed to every caller through getMapper. With
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY, a lone JSON value found where a list is expected is read as a
	 * one-element collection, so both 5 and [5] map to the same List.
	 */
	private static ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
	

	// without creating any object
	private CommonFunc() {
	}
	
	public static ObjectMapper getMapper() {
		return mapper;
	}
	

	/**
	 * To get the data from given URL
	 * 
	 * @param url
	 * @param parameters
	 * @param body
	 * @param method
	 * @return
	 */
	public static String getData(String url, List<String> parameters, String body, Constant.Method method) {
		if (url.startsWith("https://")) {
		    return getHTTPSData(url, parameters, body, method);

		} else if (url.startsWith("http://")) {
			return getHTTPData(url, parameters, body, method);

		} else {
			return getHTTPData("http://" + url, parameters, body, method);
		}
	}

	/**
	 * To get the data from given url over HTTP using the given method
	 * 
	 * @param url
	 * @param parameters
	 * @param body
	 * @param method
	 * @return
	 */
	private static String getHTTPData(String url, List<String> parameters, String body,
									  Constant.Method method) {

		// Errors are only logged, never thrown. The caller gets whatever was read before the
		// failure, usually an empty string, when the URL is malformed, the connection fails or the
		// server answers with an error status, because HttpURLConnection.getInputStream throws
		// IOException for those.
		HttpURLConnection con = null;
		StringBuilder buf = new StringBuilder();

		try {

			URL myurl = new URL(url);
			con = (HttpURLConnection) myurl.openConnection();
			con.setRequestMethod(method.toString());
			// A non-null body is sent as UTF-8 JSON. setDoOutput has to come before
			// getOutputStream, which would otherwise throw, and the method set above must precede
			// both because the connection opens at that point.
			if(body != null) {
				con.setRequestProperty("Content-Type","application/json");
				con.setDoOutput(true);
				OutputStream os = con.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
				osw.write(body);
				osw.flush();
				osw.close();
				os.close();  //don't forget to close the OutputStream
			}
			// The body is decoded with the platform default charset and rebuilt line by line, each
			// line followed by the system line separator. A non-empty result therefore always ends
			// with a separator, and the server's own line endings are replaced.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					buf.append(line);
					buf.append(System.lineSeparator());
				}
			}

		} catch (MalformedURLException e) {
			logger.error("getHTTPData", e);
		} catch (ProtocolException e) {
			logger.error("getHTTPData", e);
		} catch (IOException e) {
			logger.error("getHTTPData", e);
		} finally {

			if (con != null) {
				con.disconnect();
			}
		}

		

		return buf.toString();

	}

	/**
	 * To get the data from given url over HTTPS using the given method
	 * 
	 * @param url
	 * @param parameters
	 * @param body
	 * @param method
	 * @return
	 */
	private static String getHTTPSData(String url, List<String> parameters, String body, Constant.Method method) {

		HttpsURLConnection con = null;
		StringBuilder buf = new StringBuilder();

		try {
			URL myurl = new URL(url);

			con = (HttpsURLConnection) myurl.openConnection();
			con.setRequestMethod(method.toString());
			if(body != null) {
				con.setRequestProperty("Content-Type","application/json");
				con.setDoOutput(true);
				OutputStream os = con.getOutputStream();
				OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
				osw.write(body);
				osw.flush();
				osw.close();
				os.close();  //don't forget to close the OutputStream
			}

			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					buf.append(line);
					buf.append(System.lineSeparator());
				}
			}

		} catch (MalformedURLException e) {
			logger.error("getHTTPSData", e);
		} catch (ProtocolException e) {
			logger.error("getHTTPSData", e);
		} catch (IOException e) {
			logger.error("getHTTPSData", e);
		} finally {

			if (con != null) {
				con.disconnect();
			}
		}

		
		return buf.toString();

	}


	/**
	 * To convert given date to UTC date format(yyyy-MM-dd'T'HH:mm:ss.SSS'Z') and
	 * String
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe. Forcing
		// GMT makes the literal 'Z' accurate, so the epoch instant gives
		// "1970-01-01T00:00:00.000Z" whatever the machine's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		return format.format(date);

	}

	/**
	 * To convert given date to UTC date format(yyyy-MM-dd'T'HH:mm:ss.SSS'Z') and
	 * String
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(String date) {
		return formatDate(new Date(date));

	}

	

	/**
	 * To validate property data against the given range
	 * 
	 * @param value
	 * @param range
	 * @param dataType
	 * @return
	 */
	public static int validate(String value, String range, int dataType) {
		// A null or empty value, and any data type other than number or string, yields REPORTING,
		// so object-typed properties are not checked. Any exception from the checkers, such as a
		// non-numeric value or a null range for a number, becomes FAULTY.
		try {
			if (value == null || "".equals(value)) {		
				return Constant.REPORTING;
			}
			if (Constant.DATA_TYPE_NUMBER == dataType) {
				return validateNumber(value, range);
			} else if (Constant.DATA_TYPE_STRING == dataType) {
				return validateVarchar(value, range);
			} 
		} catch (Exception e) {

			return Constant.FAULTY;
		}

		return Constant.REPORTING;

	}
 

	

	/**
	 * To validate number(int/float) data
	 * @param value
	 * @param range
	 * @return
	 * @throws Exception 
	 */
	private static int validateNumber(String value, String range) throws Exception {
		// The range mixes exact values and inclusive intervals written "starttoend". For "1, 5,
		// 10to20", the range splits into "1", "5" and "10to20". Value "5.0" equals an exact value
		// as a double and reports, "15" lies in 10..20 and reports, and "7" matches nothing and is
		// FAULTY.
		range = range.replaceAll(",\\s", ",");
		String[] array = range.split(",");
		ArrayList<String> list = new ArrayList<String>();

		List<String> allValuesList = Arrays.asList(array);
		for (String a : allValuesList) {
			list.add(a);
		}

		ArrayList<Double> rngwithnum = new ArrayList<Double>();
		ArrayList<String> rngwithto = new ArrayList<String>();

		for (String str : list) {
			if (str.length() > 0) {
				if (str.contains("to")) {
					rngwithto.add(str);
				} else {
					rngwithnum.add(Double.parseDouble(str));
				}
			}
		}
		list.removeAll(rngwithto);
		if (rngwithnum.contains(Double.parseDouble(value))) {
			return Constant.REPORTING;
		}
		
		Double val = Double.parseDouble(value);
		boolean isRangeChecked = false;
		ArrayList<Integer> availableList = new ArrayList<Integer>();
		for (String str : rngwithto) {
			if (str.length() > 0) {

				String[] ary = str.split("to");
				Double start = Double.parseDouble(ary[0]);
				Double end = Double.parseDouble(ary[1]);

				if (val < start || val > end) {
					availableList.add(Constant.FAULTY);
				} else {
					availableList.add(Constant.REPORTING);
				}
			}

		}
		// With exact values but no intervals, missing the exact match means FAULTY. One matching
		// interval is enough to report even if others fail. If no pieces at all were found, any
		// number is accepted.
		if (rngwithto.size() == 0 && rngwithnum.size() > 0) {
			return Constant.FAULTY;
		}
		if (availableList.contains(Constant.REPORTING)) {
			return Constant.REPORTING;
		}
		if (availableList.contains(Constant.FAULTY)) {
			return Constant.FAULTY;
		}

		return Constant.REPORTING;

	}

	/**
	 * To validate varchar data
	 * 
	 * @param value
	 * @param range
	 * @return
	 * @throws Exception 
	 */
	private static int validateVarchar(String value, String range) throws Exception {
		// A null or blank range accepts any text. Otherwise, whitespace beside commas is removed
		// and the value must equal one entry exactly, case included. With range "red , green",
		// "green" reports and "Green" is FAULTY.
		if (range != null && range.trim().length() != 0) {
			range = range.replaceAll(",\\s", ",").replaceAll("\\s+,", ",");
			String[] array = range.split(",");

			List<String> list = Arrays.asList(array);

			if (list.contains(value)) {
				return Constant.REPORTING;
			} else {
				return Constant.FAULTY;
			}
		}

		return Constant.REPORTING;

	}

	/**
	 * To get the scheduler time period
	 * 
	 * @param time
	 * @return chroneExpression
	 */
	public static String getChroneExpression(String time) {
		String expression = null;

		logger.debug("Scheduler Time : " + time);

		String unit = time.substring(time.length() - 1); // s
		String num = time.substring(0, time.length() - 1);
		if ("s".equals(unit)) {
			if ("1".equals(num)) {
				expression = "* * * ? * *";
			} else {
				expression = "0/x * * * * ?".replace("x", num);
			}
		} else if ("m".equals(unit)) {
			if ("1".equals(num)) {
				expression = "0 * * ? * *";
			} else {
				expression = "0 */x * ? * *".replace("x", num);
			}
		} else if ("h".equals(unit)) {
			if ("1".equals(num)) {
				expression = "0 0 * ? * *";
			} else {
				expression = "0 0 */x ? * *".replace("x", num);
			}
		}

		
		return expression;

	}

	/**
	 * Each aggregate flag is a distinct bit, so aggregateType can combine several. With 0x21 (MIN
	 * | LATEST_VAL), hadMin and hadLatestValue are true, and hadMax and hadAvg are false.
	 */
	public static boolean hadMin(int aggregateType) {
		return (Constant.MIN & aggregateType) != 0;
	}

	public static boolean hadMax(int aggregateType) {
		return (Constant.MAX & aggregateType) != 0;
	}

	public static boolean hadAvg(int aggregateType) {
		return (Constant.AVG & aggregateType) != 0;
	}

	public static boolean hadLatestValue(int aggregateType) {
		return (Constant.LATEST_VAL & aggregateType) != 0;
	}

	
	/**
	 * Returns true on the first interface that is up and not loopback. No remote host is
	 * contacted, and an exception while listing interfaces gives false.
	 */
	public static boolean  isInternetAvailable() {
	    try {
	        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	        while (interfaces.hasMoreElements()) {
	            final NetworkInterface cur = interfaces.nextElement();

	            if (cur.isUp() && !cur.isLoopback()) {
	                return true;
	            }
	        }
	    } catch (Exception ex) { }

	    return false;
	}
	
	/**
	 * The separator has no regex metacharacters, so split matches it literally. Trailing empty
	 * parts are dropped, so "a__#__" has one part and index 1 gives null, while "a__#__b" with
	 * index 1 gives "b".
	 */
	public static String getValue(String val, int ind){
		if(val.split(Constant.SEPARATOR).length > ind)
			return val.split(Constant.SEPARATOR)[ind];
		return null;
	}
}
