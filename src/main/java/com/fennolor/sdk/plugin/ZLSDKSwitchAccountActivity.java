/*
 * Runs the account-switch screen: onCreate binds the layout for the SDK orientation, then
 * initViews looks up every view by resource name, initListeners attaches the handlers, and
 * initData fills the saved-account dropdown. The selected saved account lives in curAccount.
 * setUserLabelTextAndIcon sets it from the first saved account, a list tap or a deletion, and
 * login sends that account's saved token to the login_with_token endpoint. Touches on the platform
 * rows drive the pressed styling and, on release, start a third-party, guest or Fennolor login.
 * Both login and the rows are gated by agreeUserAgreement, which the protocol checkbox and the
 * first protocol span toggle.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.adapters.ZLSDKSwitchFennolorAccountListAdapter;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Account switch screen: shows the saved accounts, logs in again with a saved token, or starts a
 * third-party, guest or Fennolor login. Views and ids are looked up by resource name, so the layouts
 * for both orientations must define every id used here.
 */
public class ZLSDKSwitchAccountActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Starts true, so the protocol counts as accepted until the user toggles it. login and every
	 * platform row read it first and show the error dialog instead of logging in while it is
	 * false.
	 */
	private boolean agreeUserAgreement = true;
	private ImageView mCloseBtn;
	private RelativeLayout mSignFacebookBtn;
	private RelativeLayout mSignGoogleBtn;
	private TextView mSignFacebookLabel;
	private RelativeLayout mSignGoogleGameBtn;
	private RelativeLayout mSignGuestBtn;
	private RelativeLayout mSignTwitterBtn;
	private RelativeLayout mSignVKBtn;
	private RelativeLayout mSignFennolorBtn;
	private RelativeLayout mSignInstagramBtn;
	private RelativeLayout mSignLineBtn;
	private RelativeLayout mSignKaKaoBtn;
	private ImageView mSignFacebookNext;
	private ImageView mSignGuestNext;
	private ImageView mSignTwitterNext;
	private ImageView mSignVKNext;
	private ImageView mSignFennolorNext;
	private ImageView mSignInstagramNext;
	private ImageView mSignLineNext;
	private ImageView mSignKaKaoNext;
	private RelativeLayout mRoot;
	private LinearLayout mProtocol;
	private TextView mUserProtocol;
	private ImageView mProtocolCheckBox;
	/**
	 * The saved account shown in the user row and used by login. It is null until initData selects
	 * the first saved account, and it stays null when the saved list is empty.
	 */
	private AccountKey curAccount = null;

	/**
	 * True while the dropdown account list is open. Only isShowAccountListView flips it, which
	 * keeps the flag in step with the visibility of mLoginBtn and mAccountPart.
	 */
	private boolean isShowAccountList = false;
	private LinearLayout mAccountPart;
	private TextView mLoginBtn;
	private ImageView mUserListIcon;
	private RelativeLayout mUserPartLayout;
	private ImageView mUserIconIV;
	private TextView mUserLabel;
	private ImageView mLogoImageView;

	/**
	 * Counts taps on the logo. It goes back to 0 when ViewUtil.showAndCopyDeviceId returns true,
	 * and on every onResume.
	 */
	private int mLogoClickCount = 0;
	AccountSaveInfo mAccountInfo;
	private ListView mAccountList;
	ZLSDKSwitchFennolorAccountListAdapter mAdapter;

	/**
	 * Ids resolved at runtime with getIdentifier and compared against View.getId in onClick and
	 * onTouch. getIdentifier yields 0 when a name is absent from the layout resources.
	 */
	int loginIdentifier;
	int rootIdentifier;
	int userPartIdentifier;

	/**
	 * Ids of the close button and of each platform row. Every row id pairs with a RelativeLayout
	 * row, a label TextView and an arrow ImageView, and onTouch restyles the label and arrow while
	 * the row is pressed.
	 */
	private int closeIdentifier;
	private int signFacebookIdentifier;
	private int signGoogleIdentifier;
	private int protocolIdentifier;
	private int userProtocolIdentifier;
	private int signFennolorIdentifier;
	private int signGuestIdentifier;
	private int signTwitterIdentifier;
	private int signVKIdentifier;
	private int signGoogleGameIdentifier;
	private ImageView mSignGoogleGameNext;
	private TextView mSignGoogleGameLabel;
	private int signInstagramIdentifier;
	private int signLineIdentifier;
	private TextView mTitle;
	private TextView mLoginOtherTip;
	private LinearLayout mAccountLayout;
	private int signKaKaoIdentifier;
	private TextView mSignGuestLabel;
	private TextView mSignKaKaoLabel;
	private TextView mSignGoogleLabel;
	private TextView mSignFennolorLabel;
	private TextView mSignLineLabel;
	private TextView mSignVKLabel;
	private ImageView mSignGoogleNext;
	private TextView mSignInstagramLabel;
	private TextView mSignTwitterLabel;
	private ImageView mIconImageView;
	/**
	 * Read from the account info in initViews. When it is non-null it fills the Google Play Games
	 * row label; when it is null the default label string is used.
	 */
	private String mRecentGooglePlayGamesName;

	/**
	 * Picks the layout by FennoLorSDK orientation. If no account info exists, it returns before any
	 * view is bound, so every field stays null; onResume and removeAccount check for this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout follows the SDK orientation flag, not the device configuration. initViews
		// later reads the real configuration to decide how third-party rows are hidden.
		if (FennoLorSDK.isScreenLandscape()) {
			setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout_landscape", "layout", getPackageName()));
		} else {
			setContentView(getResources().getIdentifier("zl_sdk_switch_account_layout_portrait", "layout", getPackageName()));
		}
		// Records the fixed event code with an empty payload before the account check, so it is
		// logged even when the screen stays unbound.
		ZLLog.getInstance().d("20000003", "");

		mAccountInfo = FennoLorSDK.getAccountInfo();
		if (mAccountInfo == null) {
			return;
		}
		// Order matters here. initViews assigns the fields that initListeners and initData
		// dereference, and initData calls setUserLabelTextAndIcon, which needs mUserLabel and
		// mUserIconIV already bound.
		initViews();
		initListeners();
		initData();
	}

	/**
	 * Platform rows and the root take touch listeners rather than click listeners, because onTouch
	 * needs DOWN, CANCEL and UP separately to style each row. The close button, checkbox, user
	 * row, login button and logo go through onClick instead.
	 */
	private void initListeners() {
		mCloseBtn.setOnClickListener(this);
		mSignFacebookBtn.setOnTouchListener(this);
		mSignGoogleBtn.setOnTouchListener(this);
		mSignGoogleGameBtn.setOnTouchListener(this);
		mSignFennolorBtn.setOnTouchListener(this);
		mSignGuestBtn.setOnTouchListener(this);
		mSignTwitterBtn.setOnTouchListener(this);
		mSignVKBtn.setOnTouchListener(this);
		mSignInstagramBtn.setOnTouchListener(this);
		mSignLineBtn.setOnTouchListener(this);
		mSignKaKaoBtn.setOnTouchListener(this);
		mRoot.setOnTouchListener(this);
		mProtocolCheckBox.setOnClickListener(this);
		mUserPartLayout.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mLogoImageView.setOnClickListener(this);
	}

	/**
	 * Builds two parallel lists in getAccountList order, display names and the AccountKey objects,
	 * so index i of one matches index i of the other inside the adapter. Only the first key
	 * becomes the current account. For example, keys [A, B] give labels [name(A), name(B)], and
	 * curAccount becomes A.
	 */
	private void initData() {
		List<String> list = new ArrayList<String>();
		boolean isFirst = true;
		List<Object> accountKeys = new ArrayList<Object>();
		for (AccountKey key : mAccountInfo.getAccountList()) {
			if (isFirst) {
				isFirst = false;
				setUserLabelTextAndIcon(key);
			}

			if (AccountType.isGuestUser(key.getAccountType())) {
				list.add("" + mAccountInfo.getShowName(key));
			} else {
				list.add(mAccountInfo.getShowName(key));
			}
			accountKeys.add(key);
		}
		mAdapter = new ZLSDKSwitchFennolorAccountListAdapter(this, list, accountKeys);
		// Tapping a different account relabels the user row and makes it current; tapping the
		// current one skips that step. In both cases the list is then toggled, which closes it,
		// since items can only be tapped while it is open.
		mAdapter.setItemClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemClickListener() {
			@Override
			public void itemClick(Object itemObj) {
				if (itemObj instanceof AccountKey) {
					AccountKey key = (AccountKey) itemObj;
					if (!key.equals(curAccount)) {
						setUserLabelTextAndIcon(key);
					}
					isShowAccountListView();
				}
			}
		});

		// A delete tap asks for confirmation first. The account's show name replaces the
		// ${userName} placeholder in the dialog text, and nothing is removed unless the user taps
		// yes.
		mAdapter.setItemDeleteClickListener(new ZLSDKSwitchFennolorAccountListAdapter.ItemDeleteClickListener() {
			@Override
			public void itemDeleteClick(final int position, Object itemObj) {
				if (itemObj instanceof AccountKey) {
					final AccountKey accountKey = (AccountKey) itemObj;
					String userName = "";
					if (AccountType.isGuestUser(accountKey.getAccountType())) {
						userName = "" + mAccountInfo.getShowName(accountKey);
					} else {
						userName = mAccountInfo.getShowName(accountKey);
					}
					final ZLSDKDialog dialog = new ZLSDKDialog(ZLSDKSwitchAccountActivity.this);
					dialog.setContent(getString(getResources().getIdentifier("plugin_new_dialog_switch_fennolor_account_content", "string", getPackageName())).replace("${userName}", userName));
					dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
						@Override
						public void onYesClick() {
							dialog.dismiss();
							// Removes the row from the adapter by its position, then removes the
							// account from the stored account info. If the removed account was not
							// the current one, the user row is left as it is.
							mAdapter.deleteAccountData(position);
							mAccountInfo.removeAccountType(accountKey);
							if (!accountKey.equals(curAccount)) {
								return;
							}
							// When the current account is removed, the first remaining saved
							// account takes its place. For example, with [A, B, C] and A current,
							// deleting A makes B current. With no accounts left, the saved-account
							// block and the tip are hidden and the title falls back to
							// login_account.
							List<AccountKey> accountList = mAccountInfo.getAccountList();
							if (accountList.size() > 0) {
								setUserLabelTextAndIcon(accountList.get(0));
							} else {
								mAccountLayout.setVisibility(View.GONE);
								mLoginOtherTip.setVisibility(View.GONE);
								mTitle.setText(getResources().getIdentifier("login_account", "string", getPackageName()));
							}
						}
					});
					dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {
						@Override
						public void onNoClick() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
		mAccountList.setAdapter(mAdapter);
	}

	/**
	 * Both selector drawables are looked up on every call. Opening the list hides the login button
	 * and shows the account part with the show-list icon; closing it does the reverse.
	 */
	private void isShowAccountListView() {

		Drawable closeAccountList = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_close_list_selector", "drawable", getPackageName()));
		Drawable showAccountList = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_fennolor_account_show_list_selector", "drawable", getPackageName()));

		isShowAccountList = !isShowAccountList;
		if (isShowAccountList) {
			mLoginBtn.setVisibility(View.GONE);
			mAccountPart.setVisibility(View.VISIBLE);
			mUserListIcon.setImageDrawable(showAccountList);
		} else {
			mLoginBtn.setVisibility(View.VISIBLE);
			mAccountPart.setVisibility(View.GONE);
			mUserListIcon.setImageDrawable(closeAccountList);
		}
	}

	/**
	 * The parameter shadows the field. The first line stores it as the current account, and the
	 * later reads go through this.curAccount. The icon comes from mapping the account's show type
	 * to an icon name with AccountType.getShowTypeIcon, then resolving that name as a drawable
	 * with FennoLorSDK.getResourceId.
	 */
	private void setUserLabelTextAndIcon(AccountKey curAccount) {
		this.curAccount = curAccount;
		if (AccountType.isGuestUser(curAccount.getAccountType())) {
			mUserLabel.setText("" + mAccountInfo.getShowName(this.curAccount));
		} else {
			mUserLabel.setText(mAccountInfo.getShowName(this.curAccount));
		}

		int resId = FennoLorSDK.getResourceId(AccountType.getShowTypeIcon(mAccountInfo.getShowType(curAccount)), "drawable");
		mUserIconIV.setImageResource(resId);
	}

	/**
	 * Checks run in a fixed order: agreement, then network, then the asynchronous signature check.
	 * The loading dialog and the request are built only inside the signature callback. curAccount
	 * is read there, so the account that is current when the callback runs is the one that logs
	 * in.
	 */
	private void login() {
		if (!agreeUserAgreement) {
			showNotAgreeProtocolTipDialog();
			return;
		}
		if (!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				FennoLorSDK.showDailogLoading(ZLSDKSwitchAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				// Device info is sent as a JSON string of memory, network access and an empty
				// idfa. A null JSON result becomes an empty string, so the info entry always has a
				// non-null value.
				String infos = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext), "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", ""));
				infos = (null == infos ? "" : infos);
				final String token = ZLSDKSwitchAccountActivity.this.mAccountInfo.getSaveToken(curAccount);
				// Without a saved token there is nothing to send, so the loading dialog is closed.
				// The expiry toast is shown only while the SDK context check passes.
				if (token == null || token.equals("")) {
					FennoLorSDK.closeDailog();
					if (!FennoLorSDK.checkCurContext()) {
						return;
					}
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_token_outofdate"));
					return;
				}
				final String openid = curAccount.getUserId();
				// StringUtil.ofTable takes alternating keys and values. The openid comes from the
				// current account's user id, and the token comes from what the account info saved
				// for that account.
				final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "sig", FennoLorSDK.getLocalSignature(), "openid", openid, "token", token, "dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(ZLSDKSwitchAccountActivity.this), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", infos);
				// The response object is built with this activity and the current account, and it
				// is passed to httpPostAsync as the handler for the reply.
				final LoginWithTokenResponse loginWithTokenResponse = new LoginWithTokenResponse(ZLSDKSwitchAccountActivity.this, curAccount);
				ZLSDKSwitchAccountActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The endpoint path is appended to the server URL from HttpConstant, and
						// the post is started from the UI thread through runOnUiThread.
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, loginWithTokenResponse);
					}
				});
			}
		});
	}

	private void initViews() {
		// From Android P onward, the window may draw into the display cutout on the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		// Sets the window background to the zl_sdk_white color. Context.getColor(int) exists only
		// from Android M, so older versions use Resources.getColor.
		View decorview = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			decorview.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		} else {
			decorview.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
		}

		// Row ids are resolved once and kept in fields so that onClick and onTouch can compare
		// against them without repeating the lookups.
		closeIdentifier = getResources().getIdentifier("zl_sdk_switch_account_close_btn", "id", getPackageName());
		signFacebookIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_facebook", "id", getPackageName());
		signGoogleIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_google", "id", getPackageName());
		signGoogleGameIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_google_game", "id", getPackageName());
		signFennolorIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_fennolor", "id", getPackageName());
		signGuestIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_guest", "id", getPackageName());
		signTwitterIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_twitter", "id", getPackageName());
		signVKIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_vk", "id", getPackageName());
		signInstagramIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_instagram", "id", getPackageName());
		signLineIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_line", "id", getPackageName());
		signKaKaoIdentifier = getResources().getIdentifier("zl_sdk_switch_account_sign_kakao", "id", getPackageName());
		protocolIdentifier = getResources().getIdentifier("zl_sdk_switch_account_protocol", "id", getPackageName());
		userProtocolIdentifier = getResources().getIdentifier("zl_sdk_switch_account_user_protocol", "id", getPackageName());

		// Each cast assumes the view type used in both orientation layouts. A wrong type throws
		// ClassCastException, and an id missing from the layout leaves the field null until the
		// first call on it.
		mCloseBtn = (ImageView) findViewById(closeIdentifier);
		mSignFacebookBtn = (RelativeLayout) findViewById(signFacebookIdentifier);
		mSignFacebookLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_facebook_label", "id", getPackageName()));
		mSignFacebookNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_facebook_next", "id", getPackageName()));

		mSignGoogleBtn = (RelativeLayout) findViewById(signGoogleIdentifier);
		mSignGoogleGameBtn = (RelativeLayout) findViewById(signGoogleGameIdentifier);
		mSignGoogleLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_label", "id", getPackageName()));
		mSignGoogleGameLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_game_label", "id", getPackageName()));
		mSignGoogleNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_next", "id", getPackageName()));
		mSignGoogleGameNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_google_game_next", "id", getPackageName()));

		mSignFennolorBtn = (RelativeLayout) findViewById(signFennolorIdentifier);
		mSignFennolorLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_label", "id", getPackageName()));
		mSignFennolorNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_next", "id", getPackageName()));

		mSignGuestBtn = (RelativeLayout) findViewById(signGuestIdentifier);
		mSignGuestLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_guest_label", "id", getPackageName()));
		mSignGuestNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_guest_next", "id", getPackageName()));

		mSignTwitterBtn = (RelativeLayout) findViewById(signTwitterIdentifier);
		mSignTwitterLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_twitter_label", "id", getPackageName()));
		mSignTwitterNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_twitter_next", "id", getPackageName()));

		mSignVKBtn = (RelativeLayout) findViewById(signVKIdentifier);
		mSignVKLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_vk_label", "id", getPackageName()));
		mSignVKNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_vk_next", "id", getPackageName()));

		mSignInstagramBtn = (RelativeLayout) findViewById(signInstagramIdentifier);
		mSignInstagramLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_instagram_label", "id", getPackageName()));
		mSignInstagramNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_instagram_next", "id", getPackageName()));

		mSignLineBtn = (RelativeLayout) findViewById(signLineIdentifier);
		mSignLineLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_line_label", "id", getPackageName()));
		mSignLineNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_line_next", "id", getPackageName()));

		mSignKaKaoBtn = (RelativeLayout) findViewById(signKaKaoIdentifier);
		mSignKaKaoLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_kakao_label", "id", getPackageName()));
		mSignKaKaoNext = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_kakao_next", "id", getPackageName()));

		rootIdentifier = getResources().getIdentifier("zl_sdk_switch_account_layout_root", "id", getPackageName());
		mRoot = (RelativeLayout) findViewById(rootIdentifier);

		mProtocol = (LinearLayout) findViewById(protocolIdentifier);
		mUserProtocol = (TextView) findViewById(userProtocolIdentifier);
		// ViewUtil.setProtocolText receives two spans. The first toggles agreement, just like the
		// checkbox, and draws without an underline. The second opens ZLAgreementWebActivity.
		ViewUtil.setProtocolText(mUserProtocol, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				switchProtocolAgreeStatus();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(ZLSDKSwitchAccountActivity.this, ZLAgreementWebActivity.class);
				startActivity(intent);
			}
		});
		mProtocolCheckBox = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_protocol_checkbox", "id", getPackageName()));

		// Maps each third-party platform constant to its row so ZLUIConfig can hide rows. The
		// guest and Fennolor rows are not in the map. The Instagram row is made visible first, so
		// any hiding by checkHideThirdLogin is applied after that.
		HashMap<String, View> thirdViewMap = new HashMap<String, View>();
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_FB, mSignFacebookBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_GP, mSignGoogleBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_GPG, mSignGoogleGameBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_LINE, mSignLineBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_INSTAGRAM, mSignInstagramBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_TWITTER, mSignTwitterBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_VK, mSignVKBtn);
		thirdViewMap.put(ThirdSDKUtils.PLATFORM_KAKAO, mSignKaKaoBtn);
		mSignInstagramBtn.setVisibility(View.VISIBLE);
		// The portrait flag passed to checkHideThirdLogin comes from the current configuration,
		// not from FennoLorSDK.isScreenLandscape, which chose the layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ZLUIConfig.getInstance().checkHideThirdLogin(true, thirdViewMap);
		} else {
			ZLUIConfig.getInstance().checkHideThirdLogin(false, thirdViewMap);
		}
		// ZLUIConfig supplies the images for both the logo and the Fennolor icon. The logo also
		// receives clicks that count toward showAndCopyDeviceId.
		mLogoImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_logo", "id", getPackageName()));
		ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);

		mIconImageView = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_fennolor_icon", "id", getPackageName()));
		ZLUIConfig.getInstance().setSZNImageIcon(this, mIconImageView);

		// The Fennolor row label changes only when the SZN flag is set. Otherwise the layout text
		// stays.
		if (FennoLorSDK.isSznFlag()) {
			mSignFennolorLabel.setText(FennoLorSDK.getResourceString("plugin_new_fennolor_login_szn"));
		}
		// The guest row is hidden whenever HttpConstant.getIsAndroid() returns false.
		if (!HttpConstant.getIsAndroid()) {
			mSignGuestBtn.setVisibility(View.GONE);
		}

		mAccountList = (ListView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_account_list", "id", getPackageName()));
		// A divider height of 0 removes the gap between rows in the account list.
		mAccountList.setDividerHeight(0);
		mUserLabel = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_user_label", "id", getPackageName()));
		mAccountPart = (LinearLayout) findViewById(getResources().getIdentifier("zl_sdk_switch_account_account_part", "id", getPackageName()));
		loginIdentifier = getResources().getIdentifier("zl_sdk_switch_account_start_game_btn", "id", getPackageName());
		mLoginBtn = (TextView) findViewById(loginIdentifier);
		mUserListIcon = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_user_list", "id", getPackageName()));
		userPartIdentifier = getResources().getIdentifier("zl_sdk_switch_account_user_part", "id", getPackageName());
		mUserPartLayout = (RelativeLayout) findViewById(userPartIdentifier);
		mUserIconIV = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_login_fennolor_icon", "id", getPackageName()));

		mTitle = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_title", "id", getPackageName()));
		mLoginOtherTip = (TextView) findViewById(getResources().getIdentifier("zl_sdk_switch_account_login_other_account_tip", "id", getPackageName()));
		mAccountLayout = (LinearLayout) findViewById(getResources().getIdentifier("zl_sdk_switch_account_layout_login", "id", getPackageName()));

		// A null or empty saved list only changes the title to login_account, so the login block
		// and tip keep their layout visibility. Otherwise both are shown and the title becomes the
		// switch-account string. setText here receives a string resource id.
		List<AccountKey> accountKeys = mAccountInfo.getAccountList();
		if (accountKeys == null || accountKeys.isEmpty()) {
			mTitle.setText(getResources().getIdentifier("login_account", "string", getPackageName()));
		} else {
			mAccountLayout.setVisibility(View.VISIBLE);
			mLoginOtherTip.setVisibility(View.VISIBLE);
			mTitle.setText(getResources().getIdentifier("plugin_new_switch_account", "string", getPackageName()));
		}
		// Reads the account info again through FennoLorSDK rather than using mAccountInfo. With a
		// name present, the [PGS Name] placeholder is replaced; for example, Player1 fills that
		// spot in the plugin_new_google_game_login text.
		mRecentGooglePlayGamesName = FennoLorSDK.getAccountInfo().getRecentGooglePlayGamesName();
		String signGoogleGamelabel = "";
		if (mRecentGooglePlayGamesName != null) {
			signGoogleGamelabel = getResources().getString(getResources().getIdentifier("plugin_new_google_game_login", "string", getPackageName()));
			signGoogleGamelabel = signGoogleGamelabel.replace("[PGS Name]", mRecentGooglePlayGamesName);
		} else {
			signGoogleGamelabel = getResources().getString(getResources().getIdentifier("plugin_new_default_google_game_login", "string", getPackageName()));
		}
		mSignGoogleGameLabel.setText(signGoogleGamelabel);
	}

	@Override
	public void onClick(View v) {
		// Ids are compared in a fixed order. The checkbox is matched by its own getId, and the
		// logo by reference rather than by id.
		int id = v.getId(); // 获取组件的id
		if (id == closeIdentifier) {
			// Closing finishes the screen through finishAll first, then reports LOGIN_CANCEL with
			// an empty message, but only when an SDK listener is set.
			finishAll();
			if (FennoLorSDK.mListener != null) {
				FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
			}
		} else if (id == mProtocolCheckBox.getId()) {
			switchProtocolAgreeStatus();
		} else if (id == userPartIdentifier) {
			isShowAccountListView();
		} else if (id == loginIdentifier) {
			login();
		} else if (v == mLogoImageView) {
			mLogoClickCount++;
			// Passes the running tap count to ViewUtil.showAndCopyDeviceId. When it returns true,
			// counting starts again from 0.
			if(ViewUtil.showAndCopyDeviceId(this, mLogoClickCount)){
				mLogoClickCount = 0;
			}
		}
	}

	/**
	 * Shared by the checkbox and the first protocol span. It flips the flag and shows the select
	 * or normal image to match. onResume repeats the same image choice.
	 */
	private void switchProtocolAgreeStatus() {
		agreeUserAgreement = !agreeUserAgreement;// 取反
		if (agreeUserAgreement) {
			mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_select", "drawable", getPackageName())));
		} else {
			mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_normal", "drawable", getPackageName())));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == rootIdentifier) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isShowAccountList) {
					isShowAccountListView();
					return false;
				}
				return false;
			}
			return true;
		}

		// This gate runs for every action on a row. Because it returns false on DOWN, the row gets
		// no further events of that gesture, so no login starts and no pressed styling is shown.
		if (!agreeUserAgreement) {
			showNotAgreeProtocolTipDialog();
			return false;
		}
		// The normal and pressed colors and arrow drawables are loaded again on every row touch
		// event.
		int textColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
		int presseTextColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
		Drawable mDrawable = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_next_normal", "drawable", getPackageName()));
		Drawable presseDraw = getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_next_press", "drawable", getPackageName()));
		// Every row follows the same pattern. DOWN shows the pressed color and arrow, CANCEL
		// restores the normal ones, and UP restores them and starts that row's login. Other
		// actions, such as MOVE, match no branch and simply return true.
		if (id == signFacebookIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignFacebookLabel.setTextColor(presseTextColor);
			mSignFacebookNext.setImageDrawable(presseDraw);
		} else if (id == signFacebookIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignFacebookLabel.setTextColor(textColor);
			mSignFacebookNext.setImageDrawable(mDrawable);
		} else if (id == signFacebookIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignFacebookLabel.setTextColor(textColor);
			mSignFacebookNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_FB);

		} else if (id == signGoogleIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignGoogleLabel.setTextColor(presseTextColor);
			mSignGoogleNext.setImageDrawable(presseDraw);
		} else if (id == signGoogleIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignGoogleLabel.setTextColor(textColor);
			mSignGoogleNext.setImageDrawable(mDrawable);
		} else if (id == signGoogleIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignGoogleLabel.setTextColor(textColor);
			mSignGoogleNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_GP);

		} else if (id == signGoogleGameIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignGoogleGameLabel.setTextColor(presseTextColor);
			mSignGoogleGameNext.setImageDrawable(presseDraw);
		} else if (id == signGoogleGameIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignGoogleGameLabel.setTextColor(textColor);
			mSignGoogleGameNext.setImageDrawable(mDrawable);
		} else if (id == signGoogleGameIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignGoogleGameLabel.setTextColor(textColor);
			mSignGoogleGameNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_GPG);

		} else if (id == signFennolorIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignFennolorLabel.setTextColor(presseTextColor);
			mSignFennolorNext.setImageDrawable(presseDraw);
		} else if (id == signFennolorIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignFennolorLabel.setTextColor(textColor);
			mSignFennolorNext.setImageDrawable(mDrawable);
		} else if (id == signFennolorIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignFennolorLabel.setTextColor(textColor);
			mSignFennolorNext.setImageDrawable(mDrawable);

			// The Fennolor row opens the bind-account screen instead of calling a third-party
			// platform.
			fennolorLoginEvent();

		} else if (id == signGuestIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignGuestLabel.setTextColor(presseTextColor);
			mSignGuestNext.setImageDrawable(presseDraw);
		} else if (id == signGuestIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignGuestLabel.setTextColor(textColor);
			mSignGuestNext.setImageDrawable(mDrawable);
		} else if (id == signGuestIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignGuestLabel.setTextColor(textColor);
			mSignGuestNext.setImageDrawable(mDrawable);

			// The guest row goes through guestLoginEvent, which posts to guest_login after its own
			// context, network and signature checks.
			guestLoginEvent();

		} else if (id == signTwitterIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignTwitterLabel.setTextColor(presseTextColor);
			mSignTwitterNext.setImageDrawable(presseDraw);
		} else if (id == signTwitterIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignTwitterLabel.setTextColor(textColor);
			mSignTwitterNext.setImageDrawable(mDrawable);
		} else if (id == signTwitterIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignTwitterLabel.setTextColor(textColor);
			mSignTwitterNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_TWITTER);
		} else if (id == signVKIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignVKLabel.setTextColor(presseTextColor);
			mSignVKNext.setImageDrawable(presseDraw);
		} else if (id == signVKIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignVKLabel.setTextColor(textColor);
			mSignVKNext.setImageDrawable(mDrawable);
		} else if (id == signVKIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignVKLabel.setTextColor(textColor);
			mSignVKNext.setImageDrawable(mDrawable);
			thirdLoginEvent(ThirdSDKUtils.PLATFORM_VK);
		} else if (id == signInstagramIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignInstagramLabel.setTextColor(presseTextColor);
			mSignInstagramNext.setImageDrawable(presseDraw);
		} else if (id == signInstagramIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignInstagramLabel.setTextColor(textColor);
			mSignInstagramNext.setImageDrawable(mDrawable);
		} else if (id == signInstagramIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignInstagramLabel.setTextColor(textColor);
			mSignInstagramNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_INSTAGRAM);

		} else if (id == signLineIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignLineLabel.setTextColor(presseTextColor);
			mSignLineNext.setImageDrawable(presseDraw);
		} else if (id == signLineIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignLineLabel.setTextColor(textColor);
			mSignLineNext.setImageDrawable(mDrawable);
		} else if (id == signLineIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignLineLabel.setTextColor(textColor);
			mSignLineNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_LINE);

		} else if (id == signKaKaoIdentifier && event.getAction() == MotionEvent.ACTION_DOWN) {
			mSignKaKaoLabel.setTextColor(presseTextColor);
			mSignKaKaoNext.setImageDrawable(presseDraw);
		} else if (id == signKaKaoIdentifier && event.getAction() == MotionEvent.ACTION_CANCEL) {
			mSignKaKaoLabel.setTextColor(textColor);
			mSignKaKaoNext.setImageDrawable(mDrawable);
		} else if (id == signKaKaoIdentifier && event.getAction() == MotionEvent.ACTION_UP) {
			mSignKaKaoLabel.setTextColor(textColor);
			mSignKaKaoNext.setImageDrawable(mDrawable);

			thirdLoginEvent(ThirdSDKUtils.PLATFORM_KAKAO);

		}
		// Returning true keeps each row receiving events after DOWN, which is what lets the UP
		// branches run.
		return true;
	}

	/**
	 * 第三方账号登录
	 */
	private void thirdLoginEvent(String platform) {
		/**
		 * 检查当前上下文,如果非激活状态，直接返回
		 */
		if (!FennoLorSDK.checkCurContext()) {
			return;
		}

		// 检查网络：
		if (!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}

		// Before a new third-party login, the loop goes through every saved account. For each one
		// with a show type above 4, it logs out the platform that ThirdSDKUtils maps from that
		// type, so one login can trigger several logouts.
		List<AccountKey> list = mAccountInfo.getAccountList();
		for (AccountKey key : list) {
			int showType = mAccountInfo.getShowType(key);
			if (showType > 4) {
				ThirdSDKUtils.thirdLogOut(this, ThirdSDKUtils.getPlatformTypeWithUserType(showType));
			}
		}

		// 发起第三方登录
		ThirdSDKUtils.thirdLogin(this, platform);
	}

	// 游客登录
	private void guestLoginEvent() {
		/**
		 * 检查当前上下文,如果非激活状态，直接返回
		 */
		if (!FennoLorSDK.checkCurContext()) {
			return;
		}
		/**
		 * 检查网络：
		 */
		if (!DeviceUtil.isNetworkAvailable(this)) {
			LogUtil.LogE(" register isNetworkAvailable error !");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}
		// Same shape as login: the network check comes first, then the asynchronous signature
		// check, and the loading dialog and request are built inside that callback. No saved
		// account is involved, so no openid is sent and the token is empty.
		FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				FennoLorSDK.showDailogLoading(ZLSDKSwitchAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
				String infos = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.mContext), "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.mContext), "idfa", ""));
				infos = (null == infos ? "" : infos);

				// The parameters match the token login except that there is no openid, the token
				// is an empty string, and the signature is placed last. Key order does not matter
				// in a Hashtable.
				final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "token", "", "dev_id", FennoLorSDK.getDeviceId(), "dev_type", DeviceUtil.getDeviceType(ZLSDKSwitchAccountActivity.this), "dev_model", DeviceUtil.getDeviceModel(), "dev_sys", DeviceUtil.getAndroidSysVersion(), "dev_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), "info", infos, "sig", FennoLorSDK.getLocalSignature());
				// The response object gets only this activity, and it is passed to httpPostAsync
				// for the guest_login reply.
				final GuestLoginResponse guestLoginResponse = new GuestLoginResponse(ZLSDKSwitchAccountActivity.this);
				ZLSDKSwitchAccountActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramTable, guestLoginResponse);
					}
				});
			}
		});
	}

	// 择龙账号登陆
	private void fennolorLoginEvent() {
		/**
		 * 检查当前上下文,如果非激活状态，直接返回
		 */
		if (!FennoLorSDK.checkCurContext()) {
			return;
		}
		// Unlike the other login paths, this one checks neither network nor signature here. It
		// only opens the Fennolor account screen.
		Intent intent = new Intent();
		// The bind-account screen is started on top of this one, without finishing it.
		intent.setClass(this, ZLSDKBindFennolorAccountActivity.class);
		startActivity(intent);
	}

	private void showNotAgreeProtocolTipDialog() {
		// Shows the need-agree-service error. The second argument is an empty string and no
		// listener is attached.
		FennoLorSDK.showDailogError(ZLSDKSwitchAccountActivity.this, FennoLorSDK.getResourceString("error_need_agree_service"), "", null);
	}

	/**
	 * The mAdapter check catches a screen whose onCreate returned early with no account info. It
	 * removes by key rather than by position, and it always makes the first remaining account
	 * current, even when the removed one was not current. For example, with [A, B] and B current,
	 * removing A leaves B; removing B instead selects A.
	 */
	public void removeAccount(AccountKey accountKey) {
		if (mAdapter == null) {
			return;
		}
		mAdapter.deleteAccountData(accountKey);
		mAccountInfo.removeAccountType(accountKey);
		List<AccountKey> accountList = mAccountInfo.getAccountList();
		if (accountList.size() > 0) {
			setUserLabelTextAndIcon(accountList.get(0));
		} else {
			mAccountLayout.setVisibility(View.GONE);
			mLoginOtherTip.setVisibility(View.GONE);
			mTitle.setText(getResources().getIdentifier("login_account", "string", getPackageName()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLogoClickCount = 0;
		if (mProtocolCheckBox == null) {
			return;
		}
		if (agreeUserAgreement) {
			mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_select", "drawable", getPackageName())));
		} else {
			mProtocolCheckBox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_switch_account_protocol_normal", "drawable", getPackageName())));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each activity result goes first to the base class and then to ZLThirdParty, together
		// with this activity.
		super.onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
