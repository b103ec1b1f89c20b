/*
 * Opens the page from the intent inside an in-app WebView under the common header. onCreate sets
 * the layout, then initView fills the header title from the "title" extra, makes the back arrow
 * close the screen, and loads the "url" extra.
 */
package com.norvonix.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norvonix.teacher.R;

/**
 * Shows the web page of a shared article. Extras: "url" (the page) and "title" (the header text,
 * absent for some article types).
 */
public class ActivityViewWebActivity extends BasicActivity {
	private ImageView mBtnBack;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_web);
		initView();
	}

	/**
	 * Both extras are read from the intent that started this screen, so this method has to run
	 * after setContentView.
	 */
	public void initView() {
		// showmenu is false, so the last two arguments are not used.
		super.initLayout(false, getIntent().getStringExtra("title"), true, false, "", 0, 0);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		// The header's back arrow only finishes this screen. Nothing is passed back to the caller.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
