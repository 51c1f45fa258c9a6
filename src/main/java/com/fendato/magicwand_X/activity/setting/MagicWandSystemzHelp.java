package com.fendato.magicwand_X.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabeno.http.Configuration;
import com.fendato.magicwand_X.R;

/**
 * 设置 -> 使用帮助: the help pages of the app's server. Their links open in the same view, and the
 * host's back key steps back through them.
 */
public class MagicWandSystemzHelp extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_systemzhelp_cafard, null);
		view.findViewById(R.id.magicwand_landing_run).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		((TextView) view.findViewById(R.id.tv_title)).setText("使用帮助");
		webView = (WebView) view.findViewById(R.id.wv_help);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Configuration.apiUrl + "index/help");
		return view;
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}
}
