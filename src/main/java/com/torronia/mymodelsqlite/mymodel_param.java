/*
 * Reads app settings from a single cached JSON row. The first getter call loads row "bjGe8z6" of
 * param_smartphone_data through mymodel_json.get_tbl_json into the shared param_data, and every
 * getter then reads its key from that copy, as text or as a color.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class mymodel_param {
	/**
	 * Loaded once and never reset, so changes to the row after the first load are not seen. While
	 * the load returns null, each call tries again.
	 */
	private static JSONObject param_data;

	public static String get_param(Activity mActR, final String str) {
		if (param_data == null) {
			param_data = mymodel_json.get_tbl_json(mActR, "param_smartphone_data", "id", "bjGe8z6", "", "");
		}
		return mymodel_json.StrIsInObj(param_data, str);
	}

	public static int get_param_color(Activity mActR, final String str) {
		if (param_data == null) {
			param_data = mymodel_json.get_tbl_json(mActR, "param_smartphone_data", "id", "bjGe8z6", "", "");
		}
		return mymodel_json.ColorIsInObj(param_data, str);
	}

	public static String get_param_str(Context mContext, final String str) {
		if (param_data == null) {
			param_data = mymodel_json.get_tbl_json(mContext, "param_smartphone_data", "id", "bjGe8z6", "", "");
		}
		return mymodel_json.StrIsInObj(param_data, str);
	}
}
