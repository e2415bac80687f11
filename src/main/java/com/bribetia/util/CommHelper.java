/*
 * Static helpers for a client app: they read the device clock in several date and time formats,
 * shape strings into quoted lists and padded numbers, trim file names, read properties files,
 * serialize objects to files, split HTML into text and image pieces, and turn metre counts into km
 * labels. The methods are independent, apart from getDaySubBy falling back on getFormedCurDate,
 * timestamp2Str delegating to date2Str, and transImgfile passing relative image sources to
 * ImageSrcUtil. Many methods catch their own exceptions, print the stack trace and return null, an
 * empty string, zero or false, so callers must check return values rather than catch errors. The
 * only static state is objLogin.
 */
package com.bribetia.util;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * @function : common function utils.
 * 
 */
public class CommHelper {

	/**
	 * Public static slot that any code in the process can set or read; this class itself never
	 * assigns or reads it.
	 */
	public static Object objLogin = null;
	public static String dealPicName(String fileName){
		// Inserts "_cp" before the first dot, so "a.b.jpg" becomes "a_cp.b.jpg"; with no dot,
		// indexOf gives -1 and substring(0,-1) throws.
		return fileName.substring(0,fileName.indexOf("."))+"_cp"+fileName.substring(fileName.indexOf("."));
	}
	
	public static int getPercent(String strNum1, String strNum2){
		double _num1 = Double.parseDouble(strNum1);
		double _num2 = Double.parseDouble(strNum2);
		// Parsed as doubles and rounded up, so "1" and "3" give 33.33 and then 34; a divisor of
		// "0" gives Infinity, which the int cast turns into Integer.MAX_VALUE, while "0" over "0"
		// gives NaN and so 0.
		double _result = _num1/_num2 * 100;
		
		return (int)Math.ceil(_result);
	}
	
	public static String parseImgUrl(String cont,String url){
		// Every "../" becomes the given prefix, so "../img/a.png" with "base/" gives
		// "base/img/a.png".
		return cont.replace("../", url);
	}
	
	public static String getContents(String fileName,String key){
		Properties properties = new Properties();
	    FileInputStream fileIn = null;
	    try{
	    	// The properties file is looked up under the file path of the classpath root; if
	    	// getResource finds no root it returns null and the resulting NullPointerException is
	    	// not caught, because only IOException is.
	    	String rootPath = CommHelper.class.getResource("/").getPath();
	    	fileIn = new FileInputStream(rootPath+fileName);
	        properties.load(fileIn);
	        // A key that is absent yields null here, while a read failure falls through to the
	        // empty string below.
	        return properties.getProperty(key);
	    }catch(IOException e){
	    	e.printStackTrace();
	    }finally{
	    	try{
	    		if(fileIn != null){
	    			fileIn.close();
	    		}
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	}
	    }
	    return "";
	}
	
	//产生主键
	public synchronized static String getUUID(){
		String retStr = null;
		try{
			// Random version-4 UUID in its 36-character hyphenated form; like the other
			// synchronized methods it takes the class-wide lock.
			retStr = UUID.randomUUID().toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}

	//转成in查询的条件
	public synchronized static String getStringByArray(String[] str){
		String retStr = null;
		try{
			retStr = Arrays.toString(str);
			retStr = retStr.replace("[", "('");
			retStr = retStr.replace("]", "')");
			// Builds an SQL IN list: {"a","b"} gives "('a','b')" and an empty array gives "('')";
			// a null array makes Arrays.toString return "null", which passes through unchanged.
			retStr = retStr.replace(", ", "','");
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//从HashMap中取出所有的key值组成数组
	public synchronized static Object[] getArrayByHM(HashMap hm){
		Object[] resultArray = null;
		try{
			Iterator _it = hm.keySet().iterator();
			ArrayList _al = new ArrayList();
			while(_it.hasNext()){
				// Keys come in the map's iteration order, and the string concatenation turns a
				// null key into "null"; a null map throws inside the try, so the method returns
				// null.
				_al.add(""+_it.next());
			}
			resultArray = _al.toArray();
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultArray;
	}
	
	//将时间 1100 转成 11:00
	public synchronized static String getFormedTime(String source){
		String retStr = null;
		try{
			// "1100" gives "11:00"; input shorter than four characters throws and yields null, and
			// any characters after the fourth are dropped.
			retStr = source.substring(0,2) + ":" + source.substring(2, 4);
		}catch (Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//当前时间 时分秒
	public synchronized static String getFormedTime(){
		String retStr = null;
		try{
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
			retStr = formatter.format(currentTime);
		}catch (Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//获得当前的日期 yyyy-mm-dd
	public synchronized static String getFormedCurDate(){
		String retStr = null;
		try{
			Calendar _cal =  Calendar.getInstance();
			int _year = _cal.get(Calendar.YEAR);
			int _month = _cal.get(Calendar.MONTH) + 1;
			int _day = _cal.get(Calendar.DAY_OF_MONTH);
		
			// Month and day are zero-padded, so month 3 and day 5 give "-03-05" after the year.
			retStr = String.valueOf(_year) +"-" + (_month < 10 ? ("0" + _month) : (_month))  
						+ "-" + (_day < 10 ? ("0" + _day) : (_day));
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//获得当前的日期时间，不带分隔符、月日不补零
	public synchronized static String getFormedDateTime(){
		String retStr = null;
		try{
			Calendar _cal =  Calendar.getInstance();
			int _year = _cal.get(Calendar.YEAR);
			int _month = _cal.get(Calendar.MONTH) + 1;
			int _day = _cal.get(Calendar.DAY_OF_MONTH);
		
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat ("HHmmss");
			// Month and day are not padded, so month 1 day 12 and month 11 day 2 both give "112"
			// after the year; only the HHmmss part has a fixed width.
			retStr = String.valueOf(_year) + _month + _day + formatter.format(currentTime); 
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//获取当前日期(格式20091023)
	public static String getFormedCurDateNoline() {
		String retStr = null;
	    try{
	    	Calendar _cal =  Calendar.getInstance();
		    int _year = _cal.get(Calendar.YEAR);
		    int _month = _cal.get(Calendar.MONTH) + 1;
		    int _day = _cal.get(Calendar.DAY_OF_MONTH);
		    
		    // Same value as getFormedCurDate without dashes, always eight digits; unlike its
		    // neighbours this method is not synchronized.
		    retStr = ""+_year+(_month<10?("0"+_month):_month)+(_day<10?("0"+_day):_day);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return retStr;
	}
	
	//获取当前年
	public synchronized static String getCurYear(){
		String retStr = null;
		try{
			Calendar _cal =  Calendar.getInstance();
			int _year = _cal.get(Calendar.YEAR);
			retStr = String.valueOf(_year);
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	public synchronized static String getStrDelQuote(String sourceStr){
		String retStr = null;
		try{
			// Drops the first and last character, so "'abc'" gives "abc"; strings shorter than two
			// characters throw, and the method returns null.
			retStr = sourceStr.substring(1, sourceStr.length() - 1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//进行编码的转换，例如一些中文 utf-8
	public synchronized static String getCodingHanStr(String src){
		String retStr = null;
		try{
			// Encodes the text to GBK bytes and decodes those bytes as UTF-8; ASCII text comes
			// back unchanged, and non-ASCII characters are reinterpreted.
			retStr = new String(src.getBytes("GBK"), "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//UrlDecode(utf-8)
	public synchronized static String getUrlDecodeStr(String src){
		String retStr = null;
		try{
			// "+" becomes a space and %XX sequences are decoded as UTF-8 bytes; a malformed escape
			// throws IllegalArgumentException, giving null.
			retStr = URLDecoder.decode(src, "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	//变成可以查询的字符形式
	public static String getStrCommaQuotes(String src){
		String retStr = null;
		try{
			// "a,b" gives "'a','b'" and "" gives "''"; spaces around commas are kept inside the
			// quotes.
			retStr = "'" + src.replaceAll(",", "','") + "'";
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	public static String getShortStr(String sourceStr, int size){
		String result = "";
		if(sourceStr != null){
			String _strSource = sourceStr;
			if(_strSource.length() <= size)
				result = _strSource;
			else{
				// A long string is cut to size characters including the ellipsis, so "abcdefgh"
				// with size 6 gives "abc..."; a size below 3 on a longer string gives a negative
				// end index and throws.
				result = _strSource.substring(0, size-3) + "...";
			}
		}

		return result;
	}
	
	
	//get filename extension
	public static String getExtName(String fname){
		String extname;
        if (fname != null) {
	        int dotIndex = fname.lastIndexOf(".");
	        // lastIndexOf never returns less than -1, so this branch always runs; "a.b.txt" gives
	        // "txt", and a name without a dot starts at index 0 and comes back whole.
	        if (dotIndex >= -1) {
	        	fname = fname.substring(dotIndex + 1, fname.length());
	        }
	        extname = fname;
        }else{
        	extname = null;
        }	
        return extname;
	}
	
	/*
	 * 序列化对象
	 * */
	public static boolean writeObject(String outFile, Object object){
		try{
			ObjectOutputStream out =
				new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(outFile)));
			try{
				// Java serialization writes the whole object graph, so every reachable object must
				// be Serializable, or the method returns false; closing in finally flushes the
				// buffer, and an existing file is overwritten.
				out.writeObject(object);
			}finally{
				out.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	//反序列化对象
	public static Object readObject(String filePath){
		Object object = null;
		File inFile = new File(filePath);
		try{
			ObjectInputStream in = new ObjectInputStream(
					new BufferedInputStream(new FileInputStream(inFile)));
			try{
				// Returns null for a missing file, a corrupt stream or an unknown class; callers
				// cast the result themselves.
				object = in.readObject();
			}finally{
				in.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return object;
	}
	
	// get value from prop
	public static String[] getValueAryFromProp(String fileName){
		try {
			File f = new File(fileName);
			InputStreamReader read = new InputStreamReader(new FileInputStream(f),"UTF-8");
			BufferedReader reader = new BufferedReader(read);
			List _aryLst = new ArrayList();
			String line;
			String _value;
			while((line = reader.readLine()) != null){
				// Keeps the text after the first "=", so a line without one is kept whole (index
				// -1 plus 1 is 0); blank lines and comment lines become entries too, in file
				// order.
				_value = line.substring(line.indexOf("=") + 1);
				_aryLst.add(_value);
			}
			reader.close();
			String[] _valueAry = new String[_aryLst.size()];
			_valueAry = (String[])_aryLst.toArray(_valueAry);
			return _valueAry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//最常见的 yyyy-MM-dd HH:mm:ss 格式化
	public static String getYMDHMS(){
		try{
			SimpleDateFormat _formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			Calendar _cal =  Calendar.getInstance();
			// Formatted in the device's default time zone, as are the other clock-based formatters
			// below.
			return _formatter.format(_cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	//最常见的 yyyy-MM-dd HH:mm 格式化
	public static String getYMDHM(){
		try{
			SimpleDateFormat _formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
			Calendar _cal =  Calendar.getInstance();
			return _formatter.format(_cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	//yyyyMMdd-HHmm 格式化
	public static String getYMDHMSNoSplit(){
		try{
			// Eight date digits, a dash and four time digits, the same output as getYMDHMNoSplit.
			SimpleDateFormat _formatter = new SimpleDateFormat ("yyyyMMdd-HHmm");
			Calendar _cal =  Calendar.getInstance();
			return _formatter.format(_cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static String getDHMSNoSplit(){
		try{
			// Day of month, hour, minute and second, eight digits with no separators.
			SimpleDateFormat _formatter = new SimpleDateFormat ("ddHHmmss");
			Calendar _cal =  Calendar.getInstance();
			return _formatter.format(_cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static String getYMDHMNoSplit(){
		try{
			SimpleDateFormat _formatter = new SimpleDateFormat ("yyyyMMdd-HHmm");
			Calendar _cal =  Calendar.getInstance();
			return _formatter.format(_cal.getTime());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public static String getLastWeek(){
		 Date date= new Date(); //此时date为当前的时间
		 int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
		 int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
		 int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
		 // Walking six days back can cross into the previous month: day 3 gives -3, and a 30-day
		 // previous month turns that into 27; from January the month wraps to 12 of the previous
		 // year.
		 day=day-6;//往前推6天
		 if (day < 1)
		{//计算差几天
		    //判断上个月的天数
		    month = month - 1;
		    if (month == 0)
		    {
		        month = 12;
		        year = year - 1;
		    }
		    if (month == 4 || month == 6 || month == 9 || month == 11)
		        day += 30;
		    else if (month == 1 || month == 3 || month == 5 || month == 7
		            || month == 8 || month == 10 || month == 12)
		        day += 31;
		    else if (month == 2)
		    { //判断2月份
		        // Gregorian leap rule, so February has 29 days in years divisible by 400, or by 4
		        // but not by 100.
		        if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0)))
		            day = day + 29;
		        else
		            day = day + 28;
		    }
		}
		String y=year+"";
		String m;
		String d;
		if(month<10){
			m="0"+month;
		}else{
			m=month+"";
			}
		if(day<10){
			d="0"+day;
		}else{
			d=day+"";
			}
		return y+"-"+m+"-"+d;
	}
	
	//根据传入的二维数组及选中的值(参数的值)生成制定内容的options
	public static String buildOptions(String[][] values, String selValue){
		StringBuffer _sb = new StringBuffer();
		for(int _i = 0; _i < values.length; _i++){
			_sb.append("<option value='");
			_sb.append(values[_i][1]);
			_sb.append("' ");
			// Each row is {label, value}; a row is selected when its value is the same reference
			// as selValue or equals it, so a null selValue matches only rows with a null value.
			// {{"One","1"}} with "1" gives "<option value='1'  selected>One</option>".
			if(values[_i][1] == selValue || (values[_i][1] != null && values[_i][1].equals(selValue))){
				_sb.append(" selected>");
			}else{
				_sb.append(">");
			}
			_sb.append(values[_i][0]);
			_sb.append("</option>");
		}
		return _sb.toString();
	}
	
	public static String getMaxSeqNumber(String value, String ref){
        //生成序号，最大序号加1
        int _non0pos = -1;
        // Finds the first non-zero digit among the first ref.length() characters of value; if
        // there is none, the position stays -1 and substring(-1) throws.
        for(int _i = 0; _i < ref.length(); _i++){
            if(value.charAt(_i) != '0'){
                _non0pos = _i;
                break;
            }
        }
        
        String _maxdjh = value.substring(_non0pos);
        
        // "00099" with ref "00000" gives 99+1 = 100, which is then padded to "00100"; a result
        // longer than ref is neither padded nor cut, so "99" with "00" gives "100".
        String _result = ""+(Long.parseLong(_maxdjh)+1);
        int _diffLength = ref.length()-_result.length(); 
        StringBuffer _sb = new StringBuffer();
        for(int _i = 1; _i <= _diffLength; _i++){
        	_sb.append("0");
        }
        _result = _sb.toString()+_result;
        return _result;
	}
	
	/**
	 * 取系统环境变量的列表
	 * @return Properties 包含系统环境变量的Properties
	 */
    public static Properties getEnvVars() throws Exception {
        Process process = null;
        Properties envVars = new Properties();
        Runtime runtime = Runtime.getRuntime();
        String OS = System.getProperty("os.name").toLowerCase();
        System.out.println(OS);
        // The shell command is chosen by substrings of os.name, checked in this order, so older
        // names match before the generic "windows" branch.
        if (OS.indexOf("windows 9") > -1) {
            process = runtime.exec("command.com   /c   set ");
        } else if ((OS.indexOf("nt") > -1) || (OS.indexOf("windows 2000") > -1)
                || (OS.indexOf("windows xp") > -1)) {
            process = runtime.exec("cmd.exe   /c   set ");
        } else if (OS.indexOf("unix") > -1) {
            process = runtime.exec("/bin/env");
        } else if (OS.indexOf("windows") > -1) {
            process = runtime.exec(new String[] { "cmd.exe", "/c", "set" });
        } else {
            process = runtime.exec(new String[] { "env" });
        }
        BufferedReader br;
        String line;
        String key;
        String value;
        int idx;
        br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            while (true) {
                line = br.readLine();
                if (line == null)
                    break;
                idx = line.indexOf("=");
                // A line without "=" makes substring(0,-1) throw out of the method; the finally
                // block still closes the reader and destroys the process, and a repeated key keeps
                // its last value.
                key = line.substring(0, idx);
                value = line.substring(idx + 1);
                envVars.setProperty(key, value);
            }
        } finally {
            br.close();
            process.destroy();
        }
        return envVars;
    }
    
    public static String adjustString(String src, int length){
    	return src.replace(".", "").substring(0,length);
    }

    public static String date2Str(Date date, String format){
    	if(date == null){
    		return null;
    	}else{
    		// The format is a SimpleDateFormat pattern; an invalid pattern throws
    		// IllegalArgumentException to the caller.
    		SimpleDateFormat sdf = new SimpleDateFormat(format);
    		return sdf.format(date);
    	}
    }

    public static String timestamp2Str(Timestamp time){
    	Date date = null;
    	if(time != null){
    		// Converting through getTime keeps milliseconds, and a null timestamp reaches date2Str
    		// as null and yields null.
    		date = new Date(time.getTime());
    	}
    	return date2Str(date, "yyyy-MM-dd HH:mm:ss");
    }
    
    public static String recodeUrlChar(String src) throws UnsupportedEncodingException{
    	// ISO-8859-1 maps characters 0 to 255 one-to-one onto bytes, so text holding raw UTF-8
    	// bytes as characters is rebuilt; characters above 255 become '?' first.
    	return new String(src.getBytes("ISO-8859-1"),"utf-8");
    }
    
    public static String getFileExtention(String fileName){
    	System.out.println(fileName);
    	// Unlike getExtName there is no null check; a name without a dot comes back whole.
    	return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }
    
    public static long getDaySubBy(String beginDateStr, String endDateStr){
    	if(beginDateStr == null){
    		beginDateStr = getFormedCurDate();
    	}
    	
    	long day = 0;
    	
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	
    	try {
			Date beginDate = format.parse(beginDateStr);
			Date endDate = format.parse(endDateStr);
			// Whole days in the default time zone, truncated toward zero and negative when the end
			// comes first; a 23-hour span across a daylight-saving change gives 0, and a parse
			// failure also leaves 0.
			day= (endDate.getTime()-beginDate.getTime())/(24*60*60*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}            

    	return day;
    }

    public static long getMillSecSubBy( String endDateStr){
    	long lngCurTime = new Date().getTime();
    	
    	long diffMillSec = 0;
    	
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	
    	try {
			Date endDate = format.parse(endDateStr);
			// Milliseconds from now to the start (local midnight) of endDateStr, so today's date
			// is already negative; a parse failure gives 0.
			diffMillSec= (endDate.getTime()-lngCurTime);
		} catch (Exception e) {
			e.printStackTrace();
		}            

    	return diffMillSec;
    }
    
    public static String getDayOfWeekBy(String dateStr){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	String result = "";
    	String[] days = {"\u951f\u65a4\u62f7","\u4e00","\u951f\u65a4\u62f7","\u951f\u65a4\u62f7",
    			"\u951f\u65a4\u62f7","\u951f\u65a4\u62f7","\u951f\u65a4\u62f7"};
    	try {
			Date date = format.parse(dateStr);
			// Date.getDay returns 0 for Sunday through 6 for Saturday, used directly as the index
			// into the seven entries; a parse failure returns "".
			result = days[date.getDay()];
		} catch (Exception e) {
			e.printStackTrace();
		}            

    	return result;
    }

    public static String parseImgUrl(String cont,Activity act){
    			// The Activity is not used; every "../" is simply removed.
    			return cont.replace("../", "");
    }
    
    
    public static String[] decodeHtml(String cont){
    	// Splitting on "<img " and cutting each image piece after its first "/>" turns "a<img
    	// src=\"x\"/>b" into "a", "<img src=\"x\"/>" and "b"; pieces without src=" are kept only
    	// when non-empty.
    	String[] aryCont = cont.split("<img ");
    	String imgCont;
    	String txtCont;
    	int _offset;

    	List<String> results = new ArrayList<String>();
    	for(int _i = 0; _i < aryCont.length; _i++){
			if(aryCont[_i].indexOf("src=\"") == -1){
				if(!"".equals(aryCont[_i])){
					results.add(aryCont[_i]);
				}
			}else{
				aryCont[_i] = "<img " + aryCont[_i];

				int splitPos = aryCont[_i].indexOf("/>");
				_offset = 2;
				
				imgCont = aryCont[_i].substring(0,splitPos+_offset);

				results.add(imgCont);
				
				if(aryCont[_i].length() > (splitPos+_offset)){
					txtCont = aryCont[_i].substring(splitPos+_offset,aryCont[_i].length());
					if(!"".equals(txtCont)){
						results.add(txtCont);
					}
				}
				
			}
		}
    	aryCont = new String[results.size()];
    	aryCont = results.toArray(aryCont);
    	return aryCont;
    }

    public static String transImgfile(String htmlCont){
    	String imgSrc = null;
    	try{
    	int imgStartPos = htmlCont.indexOf("<img");
    	if(imgStartPos != -1){
    		
    		int imgSrcStartPos = htmlCont.indexOf("src=\"",imgStartPos);
    		int imgSrcEntPos = htmlCont.indexOf("\"",imgSrcStartPos+6);
    		// srcAttr runs from src=" up to the next quote, so it still carries the src=" prefix;
    		// the search starts one character into the value.
    		String srcAttr = htmlCont.substring(imgSrcStartPos,imgSrcEntPos);
    		if(srcAttr.indexOf("http:") == -1){
    			imgSrc = ImageSrcUtil.getImgSrc(srcAttr, 0);
    		}else{
    			// Splitting `src="path` on the quote leaves the path at index 1; "https:" does not
    			// contain "http:", so such sources go to ImageSrcUtil with the prefix.
    			imgSrc = srcAttr.split("\"")[1];

    		}
    		
    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return imgSrc;
    }
    
    public static String repeatImgExt(String imgSrc, int counts){

    	return imgSrc;
    }

    /**
     * Converts a distance in metres to a km label cut to one decimal, e.g. 1234 gives "1.2 km",
     * 14123 gives "14.1 km" and 0.5 gives "0.0 km"; anything over 100 km shows ">100km", and a
     * distance that is no number (e.g. empty) shows none.
     */
    public static String getDistance(String meters) {
        double km;
        try {
            // Double.parseDouble(null) throws NullPointerException, which this catch does not
            // cover, and the text "NaN" parses and later makes BigDecimal.valueOf throw.
            km = Double.parseDouble(meters) / 1000;
        } catch (NumberFormatException e) {
            return "";
        }
        Log.d("data", km + "");
        String result = BigDecimal.valueOf(km).setScale(1, RoundingMode.DOWN) + " km";
        return km > 100 ? ">100km" : result;
    }

    public static void main(String args[]) throws Exception{
    }
}
