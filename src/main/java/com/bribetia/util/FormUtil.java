/*
 * Validates form text. Each method returns SUCCESS ("true") when the input passes, or otherwise a
 * message explaining the failure, so callers compare the result with SUCCESS.
 */
package com.bribetia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 有关于表单的验证类（验证手机，电子邮箱，中文，密码）
 * */
public class  FormUtil {
	public static final String SUCCESS="true";//字符串为true，说明验证是通过的
	//验证手机号码
	public static String isPhoneNum(String phoneNumber){
		String result="";
		//判断手机号码是否为空
		if("".equals(phoneNumber))
			result="手机号码不能为空";
		else{
			//13、14、15、16、17、18、19号段
			String regex="^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(phoneNumber);
			if(m.matches())
				result=SUCCESS;
			else
				result="请输入正确格式的手机号码";
		}
		return result;
	}
	
	//验证邮箱
	public static String isEmail(String email){
		String result="";
		//判断是否为空
		if("".equals(email))
			result="邮箱不能为空";
		else{
			String regex="[a-zA-Z0-9_.-]+@[\\w-]+\\.[a-z]+(\\.[a-z]+)?";
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(email);
			if(m.matches())
				result=SUCCESS;
			else
				result="邮箱格式不正确";
		}
		return result;
	}
	
	//验证中文
	public String isChinese(String str){
		String result="";
		//判断字符串是否为空
		if("".equals(str))
			result="姓名不能为空";
		else{
			String regex="^[\u4e00-\u9fa5]+$";
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(str);
			if(m.matches())
				result=SUCCESS;
			else
				result="只能输入中文";
		}
		return result;
	}
	/**
	 * Both empty input and a failed match return "", so the caller gets no message that tells the
	 * two apart.
	 */
	public static String regulations(String str){
		String result="";
		if("".equals(str))
				result="";
		else{
			// The input must be 6 to 20 letters, digits or underscores and nothing else.
			String regex="^[a-zA-Z_0-9_\\_]{6,20}";//只能出现字母、数字和下划线，长度6~20
			Pattern p=Pattern.compile(regex);
			Matcher m=p.matcher(str);
			if(m.matches())
				result=SUCCESS;
		}
		return result;
	}
	//验证密码是否输入正确(密码的长度至少要6位，不能大于20位)
	public String pwdIsTrue(String password){
		String result="";
		//判断字符串是否为空
		if("".equals(password))
			result="密码不能为空";
		else{
			// The length check is 6 to 20 inclusive, so "abcde" fails and a 20-character password
			// passes.
			if(password.length()>5&&password.length()<21)
				result=SUCCESS;
			else
				result="密码必的长度须在6~20位之间";
		}
		return result;
	}
	
	//确认密码：
	public String affirmPwd(String password,String affirm){
		String result="";
		// The comparison is exact and case-sensitive.
		if(password.equals(affirm))
			result=SUCCESS;
		else
			result="两次密码不一致";
		return result;
	}
}
