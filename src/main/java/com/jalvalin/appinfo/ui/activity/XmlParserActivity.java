/*
 * Shows one XML file from inside an APK as marked-up text. A caller launches it through start with
 * the APK path and the XML path as extras. initData reads them back and finishes at once if either
 * is missing, then applies the saved wrap and font settings and parses on a worker thread while a
 * progress indicator runs. The result is handed back through mHandler and either shown in
 * mPlusTextView or replaced by an error dialog that closes the activity. The popup menu toggles
 * auto wrap, which is stored in Config and applied to the open text.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.parse.XmlFileParser;
import com.jalvalin.appinfo.utils.DialogUtils;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.widget.PlusTextView;
import com.jalvalin.appinfo.widget.TitleView;

public class XmlParserActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener
{
	private PlusTextView mPlusTextView;
	private TitleView mTitleView;
	private TextView mTextView;
	private ImageView mMainMenu;

	private String mApkFile;
	private String xmlFile;
	private XmlFileParser mParser;

	@Override
	protected void onCreated(@Nullable Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_xml_parser);
	}

	@Override
	protected void initView()
	{
		mPlusTextView = $(R.id.mPlusTextView);
		mTitleView = $(R.id.mTitleView);
		mPlusTextView.setScrollTextView(R.layout.tv_text_viewer);
		mMainMenu = $(R.id.mMainMenuView);
		mMainMenu.setOnClickListener(this);
		mTextView = mPlusTextView.getBaseTextView();
	}

	@Override
	protected void initData(Context context)
	{
		Intent intent = getIntent();
		if (intent == null)
		{
			finish();
			return;
		}
		mApkFile = intent.getStringExtra("apk_path");
		xmlFile = intent.getStringExtra("xml_path");
		if (mApkFile == null || xmlFile == null)
		{
			finish();
			return;
		}
		mPlusTextView.setScrollTextView(R.layout.tv_text_viewer);
		mPlusTextView.setAutoWrap(Config.xmlAutoWrap);
		mPlusTextView.getBaseTextView().setTextSize(Config.xmlFontSize);
		mTitleView.setText(FileUtils.getFileName(xmlFile));
		mParser = new XmlFileParser(this);
		mParser.setMarkColor(true);
		// Progress starts before the worker thread so it covers the whole parse; progressEnd in
		// the posted Runnable closes it on both success and failure.
		progressStartDelay(this, null);
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// Parsing runs off the calling thread; a null result marks a file that could not
				// be read.
				final CharSequence data = mParser.parseApkFile(mApkFile, xmlFile);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						progressEnd();
						// The user may have left while parsing ran, so views are left alone once
						// the activity is finishing.
						if (isFinishing())
						{
							return;
						}
						if (data != null)
						{
							mPlusTextView.setText(data);
						} else
						{
							DialogUtils.show(getThis(), R.string.cannot_read_file)
									.setOnDismissListener(new DialogInterface.OnDismissListener()
									{
										@Override
										public void onDismiss(DialogInterface dialog)
										{
											// Finishing on dismiss means the activity does not
											// stay open with no content.
											finish();
										}
									});
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void viewClick(View view)
	{
		PopupMenu popupMenu = new PopupMenu(this, mMainMenu);
		popupMenu.getMenuInflater().inflate(R.menu.xml_parser, popupMenu.getMenu());
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(this);
		MenuItem item = popupMenu.getMenu().findItem(R.id.mi_auto_wrap);
		// Both checkable and checked follow the flag, so the checkmark shows only while auto wrap
		// is on.
		item.setCheckable(Config.xmlAutoWrap);
		item.setChecked(Config.xmlAutoWrap);
	}

	public static void start(Context context, String apkFile, String xmlFile)
	{
		Intent intent = new Intent(context, XmlParserActivity.class);
		// These keys must match the ones read in initData, or the activity finishes right away.
		intent.putExtra("apk_path", apkFile);
		intent.putExtra("xml_path", xmlFile);
		context.startActivity(intent);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.mi_auto_wrap:
			// The flag is flipped, persisted under the key xmlAutoWrap and applied to the text
			// view at once; any other item returns false as unhandled.
			Config.xmlAutoWrap = !Config.xmlAutoWrap;
			Config.save("xmlAutoWrap", Config.xmlAutoWrap);
			mPlusTextView.setAutoWrap(Config.xmlAutoWrap);
			return true;
		default:
			return false;
		}
	}
}
