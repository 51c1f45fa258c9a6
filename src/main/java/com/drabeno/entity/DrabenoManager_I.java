package com.drabeno.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The callbacks of the asynchronous requests. Every one of them also hears of failure.
 */
public interface DrabenoManager_I {

	interface OnAsynRequestFailListener {
		void OnAsynRequestFail(String errorCode, String errorMsg);
	}

	interface OnAsynUpdateListener extends OnAsynRequestFailListener {
		void onUpdateDone(String id);
	}

	interface OnAsynGetListListener extends OnAsynRequestFailListener {
		void OnGetListDone(ArrayList<DrabenoEntity_I> list);
	}

	interface OnAsynGetJsonObjectListener extends OnAsynRequestFailListener {
		/** jo is null when the reply carries no data. */
		void OnGetJSONObjectDone(JSONObject jo);
	}

	interface OnAsynGetOneListener extends OnAsynRequestFailListener {
		void OnGetOneDone(DrabenoEntity_I entity);
	}
}
