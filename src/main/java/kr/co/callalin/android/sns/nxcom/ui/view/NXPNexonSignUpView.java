/*
 * Sign-up method chooser: initView caches the title, close and back buttons, an email sign-up
 * button, a Google sign-up control with its own label, and a description text, all by resource ID.
 * Each public setter writes text or a click listener only when its view was found, so calls before
 * initView, or on a layout missing that view, are ignored.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPNexonSignUpView extends NXPRelativeLayout {
	
	private TextView titleTextView;
	private ImageButton closeButton;
	private ImageButton backButton;
	
	private Button nxComSignUpByEmail;
	private View nxComSignUpByGoogle;
	private TextView nxComSignUpByGoogleText;
	private TextView descriptionTextView;
	
	public NXPNexonSignUpView(Context context) {
		super(context);
	}

	public NXPNexonSignUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPNexonSignUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView)findViewById(R.id.title);
		closeButton = (ImageButton)findViewById(R.id.closeBtn);
		backButton = (ImageButton)findViewById(R.id.backBtn);
		
		nxComSignUpByEmail = (Button)findViewById(R.id.nxjoin_select_email_btn);
		// The Google option is held as a plain View, so its caption is set through the separate
		// nxComSignUpByGoogleText.
		nxComSignUpByGoogle = findViewById(R.id.nxjoin_select_gplus_btn);
		nxComSignUpByGoogleText = (TextView)findViewById(R.id.nxjoin_select_gplus_text);
		descriptionTextView = (TextView)findViewById(R.id.nxjoin_gplus_description);
	}
	
	public void setTitle(String titleString) {
		if(titleTextView != null)
			titleTextView.setText(titleString);
	}
	
	
	public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
		if(closeButton != null)
			closeButton.setOnClickListener(onClickListener);
	}
	
	public void setOnBackButtonClickListener(OnClickListener onClickListener) {
		if(backButton != null)
			backButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * The button shows the passed ID string itself as its text, not a fixed label.
	 */
	public void setEmailSignUpButton(String nexonID, OnClickListener onClickListener) {
		if(this.nxComSignUpByEmail != null) {
			nxComSignUpByEmail.setText(nexonID);
			nxComSignUpByEmail.setOnClickListener(onClickListener);
			
		}
	}
	
	/**
	 * The listener is still attached when the label view is missing, but a missing container skips
	 * both steps.
	 */
	public void setGoogleSignUpButton(String gmail, OnClickListener onClickListener) {
		if(nxComSignUpByGoogle != null) {
			if(this.nxComSignUpByGoogleText != null)
				this.nxComSignUpByGoogleText.setText(gmail);
			nxComSignUpByGoogle.setOnClickListener(onClickListener);
		}
	}
	
	public void setDescriptionText(String descriptionText) {
		if(this.descriptionTextView != null) {
			this.descriptionTextView.setText(descriptionText);
		}
	}
	
	
}
