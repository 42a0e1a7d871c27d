/*
 * Login screen view that ties two NXInputEditView fields (id and password) and five clickable
 * controls in its layout to caller-supplied handlers. initView looks up the child views by
 * resource id, sets keyboard options on both fields, hides the back button, then calls
 * initClickableView, which points each control it finds at one shared click listener. That
 * listener routes each click by view id to the OnClickListener the caller registered through the
 * matching setter. The view fields stay null until initView runs, so the view-touching setters and
 * getters check for null and do nothing, or return a fallback, when a view is absent.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPNexonLoginView extends NXPRelativeLayout
{
	private TextView titleTextView;
	private View topContainer;
	private View midContainer;
	private NXInputEditView idInputView;
	private NXInputEditView passwordInputView;
	private View signUpLayout;
	
	private ImageButton closeButton;
	private OnClickListener closeButtonClickListener;
	
	private Button loginButton;
	private OnClickListener loginButtonClickListener;
	
	private TextView signUpButtonTextView;
	private OnClickListener signUpButtonClickListener;
	
	private TextView searchIdButtonTextView;
	private OnClickListener searchIdButtonClickListener;

	private TextView searchPwButtonTextView;
	private OnClickListener searchPwButtonClickListener;
	
	/**
	 * One click handler shared by all five controls. It compares the clicked view's id with each
	 * control id and passes the same View to the registered listener. A control whose listener was
	 * never set, or was set to null, is logged and then ignored.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener()
	{
		
		@Override
		protected void onSwallowClick(View v)
		{
			ToyLog.d("onClick, id:" + v.getId() + ", class:" + v.getClass());
			
			if ( v.getId() == R.id.closeBtn )
			{
				if ( closeButtonClickListener != null ) closeButtonClickListener.onClick(v);
			}
			
			else if ( v.getId() == R.id.nplogin_login_btn )
			{
				if ( loginButtonClickListener != null ) loginButtonClickListener.onClick(v);
			}
			else if ( v.getId() == R.id.nplogin_join_btn )
			{
				if ( signUpButtonClickListener != null ) signUpButtonClickListener.onClick(v);
			}
			else if ( v.getId() == R.id.nplogin_searchid_btn )
			{
				if ( searchIdButtonClickListener != null ) searchIdButtonClickListener.onClick(v);
			}
			else if ( v.getId() == R.id.nplogin_searchpw_btn )
			{
				if ( searchPwButtonClickListener != null ) searchPwButtonClickListener.onClick(v);
			}
		}
	};
	
	public NXPNexonLoginView(Context context)
	{
		super(context);
	}
	
	public NXPNexonLoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NXPNexonLoginView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Called at the end of initView. A control is attached to onSwallowClickListener only if the
	 * layout contains it. A missing control leaves its field null, which turns the matching
	 * setLoginButton, setSignUpButton, setSearchIdButton or setSearchPwButton call into a no-op.
	 */
	private void initClickableView()
	{
		closeButton = (ImageButton) this.findViewById(R.id.closeBtn);
		if ( closeButton != null )
		{
			closeButton.setOnClickListener(onSwallowClickListener);
		}
		
		loginButton = (Button) this.findViewById(R.id.nplogin_login_btn);
		if ( loginButton != null )
		{
			loginButton.setOnClickListener(onSwallowClickListener);
		}
		
		signUpButtonTextView = (TextView) this.findViewById(R.id.nplogin_join_btn);
		if ( signUpButtonTextView != null )
		{
			signUpButtonTextView.setOnClickListener(onSwallowClickListener);
		}
		
		searchIdButtonTextView = (TextView) this.findViewById(R.id.nplogin_searchid_btn);
		if ( searchIdButtonTextView != null )
		{
			searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
		}
		
		searchPwButtonTextView = (TextView) this.findViewById(R.id.nplogin_searchpw_btn);
		if ( searchPwButtonTextView != null )
		{
			searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
		}
	}
	
	private void setMidContainerVisibility(int visibility)
	{
		if ( midContainer != null )
		{
			midContainer.setVisibility(visibility);
		}
	}
	
	private void setTopContainerVisibility(int visibility)
	{
		if ( topContainer != null )
		{
			topContainer.setVisibility(visibility);
		}
	}
	
	public void clearPasswordText()
	{
		if ( passwordInputView != null )
		{
			passwordInputView.clearText();
		}
	}
	
	/**
	 * Returns an empty string, not null, when the id field is absent; getPasswordText does the
	 * same, while the two Editable getters below return null instead.
	 */
	public String getIdText()
	{
		if ( idInputView != null )
		{
			return idInputView.getText();
		}
		
		return "";
	}
	
	/**
	 * Delegates to getEditable, whereas getPasswordTextEditable below delegates to
	 * getTextEditable; both return null when the password field is missing, so callers must check
	 * the result.
	 */
	public Editable getPasswordEditable()
	{
		if ( passwordInputView != null )
		{
			return passwordInputView.getEditable();
		}
		
		return null;
	}
	
	public String getPasswordText()
	{
		if ( passwordInputView != null )
		{
			return passwordInputView.getText();
		}
		
		return "";
	}
	
	public Editable getPasswordTextEditable()
	{
		if ( passwordInputView != null )
		{
			return passwordInputView.getTextEditable();
		}
		
		return null;
	}
	
	/**
	 * The id and password fields are used without a null check, so the layout must contain
	 * etIdInput and etPasswordInput; the title, containers, sign-up layout and back button may be
	 * absent.
	 */
	@Override
	protected void initView()
	{
		titleTextView = (TextView) this.findViewById(R.id.title);
		topContainer = this.findViewById(R.id.topContainer);
		midContainer = this.findViewById(R.id.midContainer);
		
		idInputView = (NXInputEditView) this.findViewById(R.id.etIdInput);
		// Both fields combine an ASCII-only keyboard, no fullscreen extract editor and a Done
		// action key in one IME option value.
		idInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		idInputView.setFocus();
		
		passwordInputView = (NXInputEditView) this.findViewById(R.id.etPasswordInput);
		passwordInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		passwordInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputView.setTransformationMethod();
		
		signUpLayout = this.findViewById(R.id.signup_layout);
		
		View backButton = this.findViewById(R.id.backBtn);
		if ( backButton != null )
		{
			// INVISIBLE rather than GONE hides the back button but keeps its space in the layout.
			backButton.setVisibility(View.INVISIBLE);
		}
		
		initClickableView();
	}
	
	/**
	 * Targets the password field only; errors for the id field go through setIdErrorMessage.
	 */
	public void setErrorMessage(String message)
	{
		if ( passwordInputView != null )
		{
			passwordInputView.setErrorMessage(message);
		}
	}
	
	public void setIdEditHint(String id)
	{
		if ( idInputView != null )
		{
			idInputView.setHint(id);
		}
	}
	
	public void setIdEditorActionListener(TextView.OnEditorActionListener listener)
	{
		if ( idInputView != null )
		{
			idInputView.setEditorActionListener(listener);
		}
	}
	
	public void setIdErrorMessage(String message)
	{
		if ( idInputView != null )
		{
			idInputView.setErrorMessage(message);
		}
	}
	
	public void setIdText(String id)
	{
		if ( idInputView != null )
		{
			idInputView.setText(id);
		}
	}
	
	public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener)
	{
		if ( idInputView != null )
		{
			idInputView.setListener(listener);
		}
	}
	
	/**
	 * The listener is stored only when the login button exists, and it is called from
	 * onSwallowClickListener rather than attached to the button directly. The sign-up, search-id
	 * and search-pw setters follow the same pattern.
	 */
	public void setLoginButton(String label, OnClickListener onClickListener)
	{
		if ( loginButton != null )
		{
			loginButton.setText(label);
			loginButtonClickListener = onClickListener;
		}
	}
	
	public void setLoginButtonEnabled(boolean enable)
	{
		if ( loginButton != null )
		{
			loginButton.setEnabled(enable);
		}
	}
	
	/**
	 * Unlike the other button setters, this stores the listener even when the close button is
	 * missing, and it leaves the button's appearance unchanged.
	 */
	public void setOnCloseButtonClickListener(OnClickListener onClickListener)
	{
		closeButtonClickListener = onClickListener;
	}

	public void setPasswordEditHint(String id)
	{
		if ( passwordInputView != null )
		{
			passwordInputView.setHint(id);
		}
	}
	
	public void setPasswordEditorActionListener(TextView.OnEditorActionListener listener)
	{
		if ( passwordInputView != null )
		{
			passwordInputView.setEditorActionListener(listener);
		}
	}

	public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener)
	{
		if ( passwordInputView != null )
		{
			passwordInputView.setListener(listener);
		}
	}
	
	public void setSearchIdButton(String label, OnClickListener onClickListener)
	{
		if ( searchIdButtonTextView != null )
		{
			searchIdButtonTextView.setText(label);
			searchIdButtonClickListener = onClickListener;
		}
	}
	
	public void setSearchPwButton(String label, OnClickListener onClickListener)
	{
		if ( searchPwButtonTextView != null )
		{
			searchPwButtonTextView.setText(label);
			searchPwButtonClickListener = onClickListener;
		}
	}
	
	public void setSignUpButton(String label, OnClickListener onClickListener)
	{
		if ( signUpButtonTextView != null )
		{
			signUpButtonTextView.setText(label);
			signUpButtonClickListener = onClickListener;
		}
	}
	
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE for the whole sign-up block; it does nothing
	 * if the layout has no signup_layout view.
	 */
	public void setSignUpVisibility(int visibility)
	{
		if ( signUpLayout != null )
		{
			signUpLayout.setVisibility(visibility);
		}
	}
	
	public void setTitle(String title)
	{
		if ( titleTextView != null )
		{
			titleTextView.setText(title);
		}
	}
}
