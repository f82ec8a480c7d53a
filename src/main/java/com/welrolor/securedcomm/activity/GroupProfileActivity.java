/*
 * Shows a group's profile screen, where the user can see and edit the group name and picture, see
 * the admin's name, open the group's media, and leave the group. getStartIntent keeps the contact
 * and a leave callback in static fields and copies the group id, image URL, name and admin id into
 * intent extras. inItUi and setListener read that static contact to decide which controls appear,
 * and setData first shows the extras and then replaces them with the server's profile. Every edit,
 * picture upload or delete, and leave goes through a server call, and only its success code
 * updates the views or the shared contact, fills the result intent, or closes the screen.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.OnLeaveGroup;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.ImagePath;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.DeleteProfilePicApiCall;
import com.welrolor.securedcomm.network.apicall.GetProfileApiCall;
import com.welrolor.securedcomm.network.apicall.LeaveGroupApiCall;
import com.welrolor.securedcomm.network.apicall.UpdateProfileApiCall;
import com.welrolor.securedcomm.network.apicall.UploadProfileImage;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.AntiXSS;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.ImageUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Type;
import java.util.Hashtable;

public class GroupProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled from the intent extras in setData; mGroupPkAccount is the group id sent with every
	 * server call, while mGroupName and mGroupImageURL are refreshed again by setData(Contact).
	 */
	String mGroupPkAccount, mGroupImageURL, mGroupName, mGroupAdminPkAccount;
	private LinearLayout mediaLayout;
	Button mLeaveGroup;
	ImageView meditName, groupImage, meditUserImage, meditUserName, tbGroupImage;
	EditText etGroupName, etAdminName;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Static, set in getStartIntent and replaced in setData(Contact); inItUi, setListener and
	 * onClick dereference it directly, so the activity must be started through getStartIntent in
	 * the same process.
	 */
	private static Contact localContact;
	/**
	 * Collects the "name" and "image" extras handed back with RESULT_OK; it is created in inItUi,
	 * so every server callback that writes to it runs after that.
	 */
	private Intent resultIntent;
	Toolbar toolbar;
	/**
	 * Set in onActivityResult, then read by uploadProfileImage and again by its listener to show
	 * the local file once the upload succeeds.
	 */
	private String selectedImagePath;

	/**
	 * Picks which Contact field the edit dialog changes and which validation rule applies; onClick
	 * only ever passes Name.
	 */
	private enum InputTypeLocal {
		Name,
		Number,
		Title,
	}

	/**
	 * The context given to getStartIntent, cast in place, so a context that does not implement
	 * OnLeaveGroup throws ClassCastException there; it is told to close the group screen after a
	 * successful leave.
	 */
	public static OnLeaveGroup onLeaveGroup;

	/**
	 * Get Start Intent
	 *
	 * @param context CurrentContext
	 * @param localContact Current Contact
	 * @return Intent
	 */
	public static Intent getStartIntent(Context context, Contact localContact) {
		Intent intent = new Intent(context, GroupProfileActivity.class);
		// The cast happens before any extra is set, so a wrong context fails before the intent is
		// built.
		onLeaveGroup = (OnLeaveGroup) context;
		GroupProfileActivity.localContact = localContact;
		intent.putExtra("pkAccount", localContact.getPkAccountString());
		intent.putExtra("imageURL", localContact.getImageURL());
		intent.putExtra("groupName", localContact.getName());
		intent.putExtra("groupAdminPkAccount", localContact.getAdminPkAccount());
		return intent;
	}

	/**
	 * On Create Method
	 *
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_profile);
	}

	/**
	 * Agency groups hide both edit icons and the media row; for other groups only the current user
	 * as admin gets the leave button and media row made visible, and everyone else keeps the
	 * layout's default visibility.
	 */
	@Override
	void inItUi() {
		mLeaveGroup = (Button) findViewById(R.id.btn_leave_group);
		meditName = (ImageView) findViewById(R.id.img_edit_name);
		groupImage = (ImageView) findViewById(R.id.img_user_pic);
		meditUserImage = (ImageView) findViewById(R.id.img_edit_user_pic);
		etGroupName = (EditText) findViewById(R.id.edt_group_name);
		etAdminName = (EditText) findViewById(R.id.edit_name);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		mediaLayout = (LinearLayout) findViewById(R.id.media_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_back);
			tbGroupImage = (ImageView) toolbar.findViewById(R.id.toolbar_profile_image);
		}

		if (localContact.getIsAgencyGroup()) {
			meditName.setVisibility(View.GONE);
			meditUserImage.setVisibility(View.GONE);
			mLeaveGroup.setVisibility(View.VISIBLE);
			mediaLayout.setVisibility(View.GONE);
		} else if (localContact.getAdminPkAccount() != null && localContact.getAdminPkAccount().equals(UserPreference.getInstance(GroupProfileActivity.this).getPkAccountString())) {
			mLeaveGroup.setVisibility(View.VISIBLE);
			mediaLayout.setVisibility(View.VISIBLE);
		}

		// A fresh result intent per screen, so extras from an earlier visit never leak into this
		// result.
		resultIntent = new Intent();

	}

	@Override
	void setListener() {
		mLeaveGroup.setOnClickListener(this);
		meditName.setOnClickListener(this);
		mediaLayout.setOnClickListener(this);
		Syso.print(" localContact.getIsAgencyGroup() " + localContact.getIsAgencyGroup());
		// Picture taps are wired only for non-agency groups, which matches the edit icon being
		// hidden for agency groups in inItUi.
		if (!localContact.getIsAgencyGroup()) {
			meditUserImage.setOnClickListener(this);
			groupImage.setOnClickListener(this);
		}

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull-to-refresh reload happens only when checkInternet reports a connection.
				if (checkInternet()) {
					getGroupProfile();
				}
			}
		});
	}

	/**
	 * Shows the cached extras at once, then starts the local admin lookup and the server reload,
	 * whose reply overwrites what is shown here.
	 */
	@Override
	void setData() {
		if (getIntent() != null) {
			mGroupPkAccount = getIntent().getStringExtra("pkAccount");
			mGroupImageURL = getIntent().getStringExtra("imageURL");
			mGroupName = getIntent().getStringExtra("groupName");
			mGroupAdminPkAccount = getIntent().getStringExtra("groupAdminPkAccount");
			Syso.print("mGroupAdminPkAccount " + mGroupAdminPkAccount);

			// An empty URL leaves whatever image the layout already shows.
			if (!TextUtils.isEmpty(mGroupImageURL)) {
				Utils.showImage(this, mGroupImageURL, groupImage, R.drawable.profile);
				if (tbGroupImage != null)
					Utils.showCircularImage(this, mGroupImageURL, tbGroupImage, R.drawable.profile);
			}

			if (!TextUtils.isEmpty(mGroupName)) {
				((TextView) findViewById(R.id.toolbar_title)).setText(AntiXSS.HtmlEncode(mGroupName));
				etGroupName.setText(mGroupName);
			}

		}
		// GetAdmin reads the admin from the local database off the UI thread; mGroupAdminPkAccount
		// is assigned above before execute so the background thread sees it.
		GetAdmin getAdmin = new GetAdmin();
		getAdmin.execute();


		if (checkInternet()) {
			getGroupProfile();
		}

	}

	/**
	 * Makes a server or freshly updated contact the shared localContact; getGroupProfile calls it
	 * on code 2020 and callUpdateProfileApi on code 2028.
	 */
	private void setData(Contact dataContact) {

		// keep the admin from the previous contact, the server data does not carry it
		String tempAdminPkAccount = localContact.getAdminPkAccount();
		localContact = dataContact;
		localContact.setAdminPkAccount(tempAdminPkAccount);

		mGroupImageURL = dataContact.getImageURL();
		mGroupName = dataContact.getName();

		if (!TextUtils.isEmpty(mGroupImageURL)) {
			Utils.showImage(this, mGroupImageURL, groupImage, R.drawable.profile);
			if (tbGroupImage != null)
				Utils.showCircularImage(this, mGroupImageURL, tbGroupImage, R.drawable.profile);
		}

		// An empty name leaves the previous title and field text in place.
		if (!TextUtils.isEmpty(mGroupName)) {
			((TextView) findViewById(R.id.toolbar_title)).setText(mGroupName);
			etGroupName.setText(mGroupName);
		}
	}

	/**
	 * onClick Listener
	 *
	 * @param v clicked view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the admin branch and the member branch need a group id and a connection before
			// the confirmation is shown.
			case R.id.btn_leave_group:
				if (localContact.getAdminPkAccount() != null && localContact.getAdminPkAccount().equals(UserPreference.getInstance(GroupProfileActivity.this).getPkAccountString())) {
					if (!TextUtils.isEmpty(mGroupPkAccount) && checkInternet())
						showAlertForleaveGroup(mGroupPkAccount);
				} else {
					if (!TextUtils.isEmpty(mGroupPkAccount) && checkInternet())
						showAlertForleaveGroup(mGroupPkAccount);
				}
				break;
			case R.id.img_edit_name:
				// The trailing space matters because callUpdateProfileApi prefixes this title to
				// the server's message in its toast.
				showDialog(mGroupName, "Name ", InputTypeLocal.Name, etGroupName);
				break;
			case R.id.img_edit_user_pic:
			case R.id.img_user_pic:
				Syso.print(" localContact.getIsAgencyGroup() " + localContact.getIsAgencyGroup());
				// Guarded again for agency groups, even though setListener never attaches these
				// listeners for them.
				if (!localContact.getIsAgencyGroup())
					DialogUtils.addProfilePictureDialog(GroupProfileActivity.this, new Runnable() {
						@Override
						public void run() {
							Syso.print(">>> remove pic clicked");
							if (checkInternet())
								callDeleteProfilePicApi();
						}
					}, localContact).show();
				break;
			case R.id.media_layout:
				Bundle bundle = new Bundle();
				// Marks the shared contact as a group before it is parcelled, so the change also
				// stays on localContact after MediaActivity opens.
				localContact.setIsGroup(1);
				bundle.putParcelable("contactdata", localContact);
				startActivity(MediaActivity.getStartIntent(this, bundle));
				break;
			default:
				// Reached only by views that this switch does not list.
				Utils.showUnderDevelopmentAlert(this);
				break;
		}
	}

	/**
	 * Connectivity is checked again when Yes is pressed, since time can pass while the dialog is
	 * open; history clearing is always passed as false.
	 */
	public void showAlertForleaveGroup(final String pkAccount) {
		if (checkInternet()) {
			String message = getString(R.string.tv_leave_group_confirmation);
			new AlertDialog.Builder(GroupProfileActivity.this)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(
							getString(R.string.tv_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									if (checkInternet()) {
										callLeaveGroupAPICall(pkAccount, false);
									}
								}
							}
					)
					.setNegativeButton(
							getString(R.string.tv_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}
					)
					.create().show();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home hides the keyboard and closes the screen; true is returned for every item, so any
		// item is treated as handled.
		if (id == android.R.id.home) {
			Utils.hideSoftKeyBoard(this);
			this.finish();
		}
		return true;
	}


	/**
	 * Sends the current user's numeric account id as a string together with the group id; the
	 * parameter shadows the field of the same name.
	 */
	private void callLeaveGroupAPICall(String mGroupPkAccount, boolean isClearHistory) {
		showProgressDialog();
		final LeaveGroupApiCall leaveGroupApiCall = new LeaveGroupApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), mGroupPkAccount, isClearHistory);
		HttpRequestHandler.getInstance(GroupProfileActivity.this).executeRequest(leaveGroupApiCall, new ApiCall.OnApiCallCompleteListener() {
			@Override
			public void onComplete(final Exception targetException) {
				dismissProgressDialog();
				if (targetException == null) {
					ServerResponse serverResponse = (ServerResponse) leaveGroupApiCall.getResult();
					switch (serverResponse.getCode()) {
						// Success: the group's local messages are deleted, the returned Group's id
						// and burn flag are saved as preferences, and the caller's group screen
						// and this one are both closed.
						case 2062:

							//delete messages
							DbController.getInstance().deleteMessages(GroupProfileActivity.this, null, Integer.parseInt(mGroupPkAccount), 1, true, true, null);
							UserPreference preference = UserPreference.getInstance(getApplicationContext());
							// The response data is cast to Group, so this branch assumes the
							// server returns a Group with code 2062.
							preference.setIntField("HOME_GROUP_PK_ACCOUNT", ((Group) serverResponse.getData()).getPkAccount());
							preference.setIntField("DISABLE_BURN", ((Group) serverResponse.getData()).isDisableBurnValue());
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));


							onLeaveGroup.closeGroupScreen();
							GroupProfileActivity.this.finish();
							break;
						default:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
					}

				} else {
					// A transport or parse exception gets the generic invalid-response toast
					// instead of any server message.
					AlertUtils.showToast(GroupProfileActivity.this, getString(R.string.alert_invalid_response));
				}
			}
		}, false);

	}

	/**
	 * Reloads the group from the server; code 2020 feeds setData(Contact), and every other code,
	 * 2021 included, only shows the message.
	 */
	private void getGroupProfile() {
		showProgressDialog();
		final GetProfileApiCall getProfileApiCall = new GetProfileApiCall(mGroupPkAccount);
		HttpRequestHandler.getInstance(GroupProfileActivity.this).executeRequest(getProfileApiCall, new ApiCall.OnApiCallCompleteListener() {
			@Override
			public void onComplete(final Exception targetException) {
				dismissProgressDialog();
				// The swipe spinner is stopped on every outcome, success or failure.
				swipeContainer.setRefreshing(false);
				if (targetException == null) {
					ServerResponse serverResponse = (ServerResponse) getProfileApiCall.getResult();
					switch (serverResponse.getCode()) {
						case 2021:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
							break;
						case 2020:
							setData((Contact) serverResponse.getData());
							break;
						default:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
					}

				} else {
					AlertUtils.showToast(GroupProfileActivity.this, getString(R.string.alert_invalid_response));
				}
			}
		}, false);

	}

	/**
	 * The contact is the edited copy from showDialog; it becomes the shared contact only when the
	 * server answers 2028.
	 */
	private void callUpdateProfileApi(final Contact contact,
	                                  final String title) {
		Utils.hidKeyBoard(this);
		showProgressDialog();

		final UpdateProfileApiCall updateProfileApiCall = new UpdateProfileApiCall(contact, mGroupPkAccount);
		HttpRequestHandler.getInstance(GroupProfileActivity.this).executeRequest(updateProfileApiCall, new ApiCall.OnApiCallCompleteListener() {
			@Override
			public void onComplete(final Exception targetException) {
				dismissProgressDialog();

				if (targetException == null) {
					ServerResponse serverResponse = (ServerResponse) updateProfileApiCall.getResult();
					switch (serverResponse.getCode()) {
						case 2028:
							setData(contact);
							// The new name goes to the caller through the result intent, which is
							// set to RESULT_OK right away.
							resultIntent.putExtra("name", contact.getName());
							setResult(RESULT_OK, resultIntent);
							// The title is prefixed to the server message; when the message is
							// empty, the generic string is shown with no prefix.
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? title + serverResponse.getMessage() : getString(R.string.alert_invalid_response));
							break;
						default:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? title + serverResponse.getMessage() : getString(R.string.alert_invalid_response));
					}

				} else {
					AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_invalid_response);
				}
			}
		}, false);

	}

	/**
	 * check Dialog values Validation
	 *
	 * @param inputType inputType
	 * @param input     input
	 * @return true or false
	 */
	private boolean checkDialogValuesValidation(InputTypeLocal inputType,
	                                            String input) {
		if (inputType == InputTypeLocal.Name && TextUtils.isEmpty(input)) {
			AlertUtils.showToast(this, R.string.alert_empty_name);
			return false;
		} else if (inputType == InputTypeLocal.Number && input.length() != 0 && (input.length() < 10 || input.length() > 10)) {
			AlertUtils.showToast(this, R.string.alert_invalid_phone_number);
			return false;
		} else if (inputType == InputTypeLocal.Title && TextUtils.isEmpty(input)) {
			AlertUtils.showToast(this, R.string.alert_empty_title);
			return false;
		}
		return true;
	}

	/**
	 * pfValue must not be null, because its length is used to place the cursor at the end of the
	 * text.
	 */
	private void showDialog(String pfValue, final String title,
	                        final InputTypeLocal name, final EditText editText) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setCancelable(true);

		String value = pfValue;
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_edit_text, null);
		final EditText editDialog = (EditText) view.findViewById(R.id.et_input);
		editDialog.setText(value);
		editDialog.setSelection(value.length());

		alert.setView(view);

		// Number input switches the keyboard to phone digits; the other types keep the layout's
		// input type.
		if (name == InputTypeLocal.Number)
			editDialog.setInputType(InputType.TYPE_CLASS_PHONE);

		alert.setPositiveButton(
				getString(R.string.tv_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String input = editDialog.getText().toString();
						// Invalid input closes the dialog after the toast, so the typed text is
						// lost and the user must reopen it.
						if (!checkDialogValuesValidation(name, input)) {
							dialog.cancel();
						} else {
							// This is a copy of localContact, so the shared contact keeps its
							// value until the server accepts the change.
							Contact pfValueTemp = new Gson().fromJson(new Gson().toJson(localContact), Contact.class);
							// Only the field matching the input type is replaced, and the rest of
							// the copy keeps the current contact's values.
							if (name == InputTypeLocal.Name)
								pfValueTemp.setName(getText(editDialog));
							else if (name == InputTypeLocal.Number)
								pfValueTemp.setPhone(getText(editDialog));
							else if (name == InputTypeLocal.Title)
								pfValueTemp.setTitle(getText(editDialog));

							// validate checks the whole copy, not just the edited field, so a
							// stored phone number that is not ten digits also blocks a name
							// change.
							if (validate(pfValueTemp) && checkInternet()) {
								dialog.cancel();
								if (checkInternet()) {
									callUpdateProfileApi(pfValueTemp, title);
								}
							}
						}
					}
				});

		alert.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.create().show();
	}

	/**
	 * Validates Method
	 *
	 * @param user user
	 * @return true or false
	 */
	public boolean validate(Contact user) {
		if (TextUtils.isEmpty(user.getName())) {
			AlertUtils.showToast(this, R.string.alert_empty_name);
			return false;
		} else if (user.getPhone() != null
				&& user.getPhone().length() != 0
				&& (user.getPhone().length() < 10 || user.getPhone()
				.length() > 10)) {
			AlertUtils.showToast(this, R.string.alert_invalid_phone_number);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Syso.print(">>> in onActivityResult of Profile fragment");
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the camera capture and 101 the gallery pick, the same codes
		// onRequestPermissionsResult uses to launch them.
		switch (requestCode) {
			case 100:
				if (resultCode != RESULT_OK)
					return;
				// The camera result carries no data, so the path comes from the URI that
				// ImageUtils stored for the last capture.
				Uri tempImageUri = ImageUtils.getLastCameraImageUri(this);
				Syso.print(">>>uri for real path " + tempImageUri.getPath());
				selectedImagePath = tempImageUri.getPath();
				uploadProfileImage();
				break;
			case 101:
				if (resultCode == RESULT_OK) {
					// A gallery result without a URI is ignored silently.
					if (data == null || data.getData() == null)
						return;
					Uri selectedImageUri = data.getData();
					// A failure to resolve the picked URI to a file path shows the upload-error
					// toast, and no upload is started.
					try {
						selectedImagePath = Utils.getRealPathFromURI(
								selectedImageUri, this);
						uploadProfileImage();

					} catch (Exception e) {
						e.printStackTrace();
						AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_image_upload_error);
					}
				}
				break;
		}

	}

	/**
	 * Uploads selectedImagePath under the form field "FILE" with the group id as a parameter; the
	 * reply is parsed as ServerResponse<ImagePath>.
	 */
	private void uploadProfileImage() {
		try {

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("pkAccount", mGroupPkAccount);
			UploadProfileImage uploadProfileImage = new UploadProfileImage(
					GroupProfileActivity.this, mGroupPkAccount, ServerRequests.getImageUploadUrl(this),
					selectedImagePath, "FILE",
					params, 1, "Y", new UploadProfileImage.FileUploadListener() {

				@Override
				public void onComplete(String response) {
					Syso.print("====== >>> Response of uploaded:," + response
							+ " ");
					if (response != null) {
						Type dataType = new TypeToken<ServerResponse<ImagePath>>() {
						}.getType();
						ServerResponse<ImagePath> imageResponse = null;
						try {
							// Malformed JSON leaves imageResponse null, which falls through to the
							// error toast below.
							imageResponse = new Gson().fromJson(response.toString(), dataType);
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						if (imageResponse == null) {
							AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_image_upload_error);
							return;
						}

						ImagePath data = imageResponse.getData();
						// Only a reply with a non-empty file path updates the images and the
						// result intent.
						if (data != null && !TextUtils.isEmpty(data.getFilePath())) {
							// show the uploaded local file through a "file:///" URI
							Utils.showImage(GroupProfileActivity.this, "file:///" + selectedImagePath, groupImage, R.drawable.profile);
							if (tbGroupImage != null)
								Utils.showCircularImage(GroupProfileActivity.this, "file:///" + selectedImagePath, tbGroupImage, R.drawable.profile);

							// The server's path, not the local one, goes back to the caller.
							resultIntent.putExtra("image", data.getFilePath());
							setResult(RESULT_OK, resultIntent);
						}

						// The server message is shown even when no file path came back.
						AlertUtils.showToast(GroupProfileActivity.this, imageResponse.getMessage());
					} else {
						AlertUtils.showToast(
								GroupProfileActivity.this,
								R.string.alert_image_upload_error);

					}

				}
			});
			uploadProfileImage.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server to remove the group picture; only code 2034 changes the screen, and 3008 and
	 * all other codes just show the message.
	 */
	public void callDeleteProfilePicApi() {
		showProgressDialog();
		final DeleteProfilePicApiCall deleteProfilePicApiCall = new DeleteProfilePicApiCall(mGroupPkAccount);
		HttpRequestHandler.getInstance(GroupProfileActivity.this).executeRequest(deleteProfilePicApiCall, new ApiCall.OnApiCallCompleteListener() {
			@Override
			public void onComplete(final Exception targetException) {
				dismissProgressDialog();

				if (targetException == null) {
					ServerResponse serverResponse = (ServerResponse) deleteProfilePicApiCall.getResult();
					switch (serverResponse.getCode()) {
						case 2034:
							Utils.showImage(GroupProfileActivity.this, R.drawable.profile, groupImage);
							if (tbGroupImage != null)
								Utils.showCircularImage(GroupProfileActivity.this, "", tbGroupImage, R.drawable.profile);

							// Clearing the shared contact's URL keeps later picture dialogs, which
							// receive localContact, in step with the removal.
							localContact.setImageURL("");

							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
							break;
						case 3008:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
							break;
						default:
							AlertUtils.showToast(GroupProfileActivity.this, !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response));
					}

				} else {
					AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_invalid_response);
				}
			}
		}, false);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				// The camera needs both requested permissions granted (at least two results, both
				// granted), while the gallery needs only the first.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					DialogUtils.startCameraActivity(this);
				} else {
					AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_permission_open_camera);
				}
				break;
			case 101:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					DialogUtils.startGalleryActivity(this);
				} else {
					AlertUtils.showToast(GroupProfileActivity.this, R.string.alert_permission_open_gallery);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Looks up the admin contact in the local database by mGroupAdminPkAccount on a background
	 * thread; onPostExecute runs on the UI thread, so it can write straight into etAdminName.
	 */
	private class GetAdmin extends AsyncTask<Void, Void, Contact> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Contact doInBackground(Void... voids) {

			Contact mAdminContact = DbController.getInstance().getOneGroupsUser(GroupProfileActivity.this, mGroupAdminPkAccount);

			return mAdminContact;
		}

		@Override
		protected void onPostExecute(Contact contact) {
			super.onPostExecute(contact);
			if (contact != null) {
				Syso.print(" adminContact.getName()  " + contact.getName());
				etAdminName.setText(contact.getName());
			} else {
				// Fallback text shown when the local database has no contact for the admin id.
				etAdminName.setText("No Admin Information found");
			}
		}
	}
}
