/*
 * Static helpers that read and write org.json values, catching every exception, logging it and
 * returning a fallback instead of throwing. Keys with dots such as "a.b.c" walk down through
 * nested objects. The two getDataWith methods build adapter maps by calling the path getters once
 * per key, so a missing key gives "" in those maps.
 */
package com.bribetia.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON处理工具
 */
public class JSONUtil {
    /**
     * 从json字符串中获取属性
     *
     * @param data 数据源JSON对象
     * @param attr 要获取的键名
     * @return 获取到的对应键值字符串
     */
    public static String getAttrFromJson(JSONObject data, String attr) {
        // Falls back to "" (not null) when the key or path is missing or data is null. Example:
        // "user.name" on {"user":{"name":"A"}} is split into user and name, moves into user and
        // reads "A".
        String result = "";
        try {
            if (attr.indexOf(".") == -1) {
                result = data.getString(attr);
            } else {
                // The dot is escaped because split takes a regex; every segment but the last has
                // to name an object.
                String[] aryAttr = attr.split("\\.");
                JSONObject tmpData = data;
                for (int i = 0; i < aryAttr.length; i++) {
                    if (i == aryAttr.length - 1) {
                        result = tmpData.getString(aryAttr[i]);
                    } else {
                        tmpData = tmpData.getJSONObject(aryAttr[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
        return result;
    }

    /**
     * 从json字符串中获取属性
     *
     * @param data 数据源JSON对象
     * @param attr 要获取的键名
     * @return 获取到的对应键值整数
     */
    public static Integer getAttrFromJsonForInt(JSONObject data, String attr) {
        // Follows the same path rules as getAttrFromJson, but falls back to 0.
        int result = 0;
        try {
            if (attr.indexOf(".") == -1) {
                result = data.getInt(attr);
            } else {
                String[] aryAttr = attr.split("\\.");
                JSONObject tmpData = data;
                for (int i = 0; i < aryAttr.length; i++) {
                    if (i == aryAttr.length - 1) {
                        result = tmpData.getInt(aryAttr[i]);
                    } else {
                        tmpData = tmpData.getJSONObject(aryAttr[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
        return result;
    }

    /**
     * 设置属性到一个json字符串中
     *
     * @param data      要拓展属性的json字符串
     * @param key       要设置的键名
     * @param strResult 要设置的存名对应的值
     * @return null
     */
    public static String setAttrIntoJson(JSONObject data, String key,
                                         String strResult) {
        // Writes into data itself; result is never assigned, so the return value is always null.
        String result = null;
        try {
            data.put(key, strResult);
        } catch (Exception e) {
            Log.e("set json string", e.getMessage());
        }
        return result;
    }

    /**
     * Gives null if the index does not hold an object, and "" (from getAttrFromJson) if the key is
     * missing.
     */
    public static String getAttrFromJArray(JSONArray ary, int index, String attr) {
        String result = null;
        try {
            result = getAttrFromJson(ary.getJSONObject(index), attr);
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
        return result;
    }

    /**
     * 从JSONArray取 指定位置 的 json对象的 属性
     *
     * @param ary   数据的json数组
     * @param index 指定的位置
     * @param attr  要获取的属性名称
     * @return 获取到的参数
     */
    public static Integer getAttrFromJArrayForInt(JSONArray ary, int index,
                                                  String attr) {
        // Gives 0 whether the index or the key fails.
        int result = 0;
        try {
            result = getAttrFromJsonForInt(ary.getJSONObject(index), attr);
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
        return result;
    }

    /**
     * 将JSONArray的值放到指定的字符串数组中
     *
     * @param ary 数据的json数组
     * @param lst 要加入值的字符列表
     */
    public static void populateJAry2Lst(JSONArray ary, List<String> lst) {
        // Appends each element as a string; elements added before a failing one stay in lst.
        try {
            for (int i = 0; i < ary.length(); i++) {
                lst.add(ary.getString(i));
            }
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
    }

    /**
     * 从json字符串中获取属性
     *
     * @param jsonStr  json字符串
     * @param jsonAttr 要获取的键名
     * @return 获取到的对应键值字符串
     */
    public static String getAttrOfJSONStr(String jsonStr, String jsonAttr) {
        // Parses the whole string on each call and reads one top-level key only, with no dotted
        // paths; gives null on a parse error or a missing key.
        String result = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            result = jsonObj.getString(jsonAttr);
        } catch (Exception e) {
            Log.e("get json string", e.getMessage());
        }
        return result;
    }

    /**
     * 从JSONArray中获取子JSONArray
     *
     * @param ary   JSONArray
     * @param index 子jsonArray在此Jsonarray中的索引
     * @return 获取到的子JSONArray
     */
    public static JSONArray getJAryFrom(JSONArray ary, int index) {
        // Gives null when the index is out of range or not an array.
        JSONArray result = null;
        try {
            result = ary.getJSONArray(index);
        } catch (Exception e) {
            Log.e("getJAryFrom", e.getMessage());
        }
        return result;
    }

    /**
     * 从JSONArray中获取子属性
     *
     * @param index 子的索引
     * @return 获取到的子值，String 类型
     */
    public static String getValueFrom(JSONArray ary, int index) {
        // Gives null on failure.
        String result = null;
        try {
            result = ary.getString(index);
        } catch (Exception e) {
            Log.e("getValueFrom", e.getMessage());
        }
        return result;
    }

    /**
     * 从JSONObject中获取子属性
     *
     * @param attrName 要获取的属性名称
     * @return 获取到的子JSONArray
     */
    public static JSONArray getJAryFrom(JSONObject obj, String attrName) {
        JSONArray result = null;
        try {
            result = obj.getJSONArray(attrName);
        } catch (Exception e) {
            Log.e("getJAryFrom(JSONObject obj, String attrName)", e.getMessage());
        }
        return result;
    }

    /**
     * 从JSONArray中获取子JSONObject
     *
     * @param ary   JSONArray
     * @param index 子jsonObject在此Jsonarray中的索引
     * @return 获取到的子JSONObject
     */
    public static JSONObject getJObjFrom(JSONArray ary, int index) {
        JSONObject result = null;
        try {
            result = ary.getJSONObject(index);
        } catch (Exception e) {
            Log.e("getJAryFrom", e.getMessage());
        }
        return result;
    }

    /**
     * Both ends are inclusive: start 2 and end 4 copy indices 2, 3 and 4. getJObjFrom catches its
     * own errors and gives null for a bad index.
     */
    public static JSONArray getSubJSONArray(JSONArray ary, int startIndex,
                                            int endIndex) {
        JSONArray result = new JSONArray();
        try {
            for (int i = startIndex; i <= endIndex; i++) {
                result.put(getJObjFrom(ary, i));
            }
        } catch (Exception e) {
            Log.e("getJAryFrom", e.getMessage());
        }
        return result;
    }

    /**
     * 通过JSONArray获取List<Map<String, Object>>,为SimpleAdapter的生成数据集
     */
    public static List<Map<String, Object>> getDataWithJSONarray(JSONArray jsonArray, String[] item) {
        // One map per array element, keyed by the item names (dotted paths allowed); a value is
        // null when that element is not an object.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int j = 0; j < jsonArray.length(); j++) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < item.length; i++) {
                String str = JSONUtil.getAttrFromJArray(jsonArray, j, item[i]);
                map.put(item[i], str);
            }
            data.add(map);
        }
        return data;
    }

    /**
     * 通过JSONObject获取Map<String, String>,为detail的生成数据集
     */
    public static Map<String, String> getDataWithJSONObject(JSONObject jsonObject, String[] item) {
        // Keys missing from jsonObject map to "".
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < item.length; i++) {
            String str = JSONUtil.getAttrFromJson(jsonObject, item[i]);
            map.put(item[i], str);
        }
        return map;
    }
}
