/*
 * Shows the privacy text and link with cancel and confirm buttons, reports the choice as
 * RESULT_CANCELED or RESULT_OK, then finishes. The buttons get listener objects from another
 * package. The static cancelClick and confirmClick methods let such outside code reach the private
 * finish methods.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio2.PrivacyActionListener;
import app.audio2.PrivacyOptionListener;

import androidx.core.content.ContextCompat;

public class PrivacyActivity extends AppCompatActivity
{
	public static void cancelClick(PrivacyActivity activity, View view) {
		activity.cancelAndFinish(view);
	}

	public static void confirmClick(PrivacyActivity activity, View view) {
		activity.confirmAndFinish(view);
	}

	private void cancelAndFinish(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void confirmAndFinish(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_privacy);
		// Canceled is the default, so leaving without pressing confirm reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		
		// Show formatted text with links
		TextView privacyText = findViewById(R.id.privacy_text);
		// Each view lookup is null-checked, so a layout without one of these views still opens.
		if(privacyText != null) {
			// Parsed with Html.fromHtml so any markup in the string resource is rendered rather
			// than shown literally.
			privacyText.setText(Html.fromHtml(getString(R.string.privacy_text)));
		}
		
		TextView privacyLink = findViewById(R.id.privacy_link);
		if(privacyLink != null) {
			// LinkMovementMethod makes links in this text respond to taps.
			privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
			privacyLink.setClickable(true);
		}
		
		// Set on click listeners
		FrameLayout cancelButton = findViewById(R.id.cancel_btn);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new PrivacyActionListener(this));
		}

		FrameLayout confirmButton = findViewById(R.id.confirm_btn);
		if (confirmButton != null) {
			confirmButton.setOnClickListener(new PrivacyOptionListener(this));
		}

		applyImmersiveStyle();
	}

	/**
	 * Sets white status and navigation bars with dark icons. The flags are OR'ed onto the current
	 * visibility so earlier flags are kept. The navigation bar part runs only on O and later,
	 * where SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists.
	 */
	public final void applyImmersiveStyle() {
		int bgColor = ContextCompat.getColor(this, R.color.white);
		getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getWindow().setNavigationBarColor(bgColor);
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		getWindow().setStatusBarColor(bgColor);
	}
}
