/*
 * Singleton that sits between the app's screens and network code and one shared DbManager: it
 * opens the manager on demand, forwards reads and writes to it, and after writes calls whichever
 * IRefreshList listeners callers have assigned, so the matching screens reload. Contact, group,
 * message and group-image writes return early, before any listener is called, when UserPreference
 * reports no logged-in user. The main path is saveMessages, which turns each server MessageList
 * into recent-contact and group-member rows, applies burn events as deletions with optional
 * dialogs, fills in receiver accounts, and stores the remaining messages.
 */
package com.welrolor.securedcomm.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrolor.securedcomm.database.DbManager;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.MediaData;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DbController {

	/**
	 * Created on the first getInstance call and kept, so every caller shares the same listeners
	 * and the same cached DbManager.
	 */
	private static DbController instance;
	/**
	 * Built with the Context of the first getInstanceDb call and reused afterwards; Contexts
	 * passed later are used only for preferences and callbacks, not to rebuild the manager.
	 */
	private DbManager db = null;

	/**
	 * Interface to refresh contact list.
	 */
	public IRefreshList iRefreshContactList;

	/**
	 * Interface to refresh recent list.
	 */
	public IRefreshList iRefreshRecentList;

	/**
	 * Interface to refresh message list.
	 */
	public IRefreshList iRefreshMessageList;

	/**
	 * Interface to refresh group list.
	 */
	public IRefreshList iRefreshGroupList;

	/**
	 * Interface to refresh file list.
	 */
	public IRefreshList iRefreshFileList;

	/**
	 * Called only by saveFilesShared, so the shared-files screen is refreshed apart from the main
	 * file list.
	 */
	public IRefreshList iRefreshFileListShared;

	/**
	 * Interface to refresh favorite list.
	 */
	public IRefreshList iRefreshFavouriteList;

	/**
	 * Provides instance of DbController.
	 */
	public static DbController getInstance() {
		// Lazy creation: no instance exists until the first call.
		if (instance == null) {
			instance = new DbController();
		}
		return instance;
	}

	/**
	 * Returns the DbManager instance, opening it if needed.
	 *
	 * @param context
	 * @return
	 */
	public DbManager getInstanceDb(Context context) {
		// The first call creates and opens the manager.
		if (db == null) {
			db = new DbManager(context);
			db.open();
		}
		// On later calls, a manager that reports itself closed through isDbOpen is reopened before
		// being returned.
		if (db != null && !db.isDbOpen()) {
			db.open();
		}

		return db;
	}

	/**
	 * Clears database.
	 *
	 * @param mActivity
	 */
	public void clearDatabase(Context mActivity) {
		getInstanceDb(mActivity).clearAllDb();
	}

	/**
	 * Formats the current moment in the default time zone as year-month-day and 24-hour time, so
	 * 9:05:07 pm gives hour 21, minute 05 and second 07; a new SimpleDateFormat is built on every
	 * call.
	 */
	public String getDate_Time() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(calendar.getTime());
	}

	/**
	 * Upserts each contact, and also records it as a recent contact when addToRecent is true. The
	 * contact and favourite listeners are always called afterwards, but the recent listener only
	 * when addToRecent is set.
	 */
	public void saveContacts(Context mainActivity, ArrayList<Contact> arrayList, boolean addToRecent) {
		if (!UserPreference.getInstance(mainActivity).isUserLoggedIn()) {
			return;
		}
		DbManager db = getInstanceDb(mainActivity);
		for (Contact contact : arrayList) {
			long insertedRow = db.insertUpdateContact(contact);
			if (addToRecent) {
				db.insertUpdateRecentContact(mainActivity, contact, true);
			}

			Syso.print("Inserted/updated >> " + insertedRow);
		}

		if (iRefreshContactList != null) {
			iRefreshContactList.refreshList();
		}
		if (iRefreshFavouriteList != null) {
			iRefreshFavouriteList.refreshList();
		}
		if (addToRecent && iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}

	}

	/**
	 * Upserts each group. When a group's pkAccount equals the HOME_GROUP_PK_ACCOUNT preference,
	 * its disable-burn value is copied into the DISABLE_BURN preference; if several groups match,
	 * the last one written wins.
	 */
	public void saveGroup(Context context, ArrayList<Group> arrayList) {

		if (!UserPreference.getInstance(context).isUserLoggedIn()) {
			return;
		}

		DbManager db = getInstanceDb(context);
		for (Group group : arrayList) {
			db.insertUpdateGroup(group);
			if (UserPreference.getInstance(context).getIntField("HOME_GROUP_PK_ACCOUNT") == group.getPkAccount()) {
				UserPreference.getInstance(context).setIntField("DISABLE_BURN", group.isDisableBurnValue());
			}
		}
		if (iRefreshGroupList != null) {
			iRefreshGroupList.refreshList();

		}
	}

	/**
	 * Removes every received group from a copy of groupList, so the list the caller shows is not
	 * changed from this background thread. Removal depends on Group equality. Each remaining group
	 * has its messages deleted with deleteAll and isBurn set.
	 */
	public void checkAndDeleteGroup(Context context, ArrayList<Group> arrayList, List<Group> groupList) {
		if (!UserPreference.getInstance(context).isUserLoggedIn()) {
			return;
		}
		groupList = new ArrayList<>(groupList);
		for (int i = 0; i < arrayList.size(); i++) {
			groupList.remove(arrayList.get(i));
		}
		// Each deleteMessages call also fires the message, recent and group listeners, so removing
		// three groups refreshes the group list four times, counting the call after the loop.
		for (Group group : groupList) {
			deleteMessages(context, null, group.getPkAccount(), 1, true, true, null);
		}
		if (iRefreshGroupList != null) {
			iRefreshGroupList.refreshList();

		}
		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}
	}

	/**
	 * Deletes every contact in listAllDb that the server list arrayList no longer contains.
	 * Removal relies on Contact equality. Any exception is printed and swallowed, so a failure
	 * part-way leaves the earlier deletions in place.
	 */
	public void checkAndDeleteContact(Context context, ArrayList<Contact> arrayList, List<Contact> listAllDb) {
		try {
			if (!UserPreference.getInstance(context).isUserLoggedIn()) {
				return;
			}

			// Working on a copy leaves the caller's listAllDb unchanged.
			List<Contact> listAllWithoutDb = new ArrayList<>();
			listAllWithoutDb.addAll(listAllDb);

			for (int i = 0; i < arrayList.size(); i++) {
				listAllWithoutDb.remove(arrayList.get(i));
			}

			// deleteContact refreshes the contact, favourite and recent listeners for each removed
			// contact, on top of the refreshes below.
			for (Contact contact : listAllWithoutDb) {
				deleteContact(context, contact);
			}

			if (iRefreshGroupList != null) {
				iRefreshGroupList.refreshList();
			}
			if (iRefreshRecentList != null) {
				iRefreshRecentList.refreshList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete all grooups
	 *
	 * @param mactivity
	 */
	public void deleteAllGroup(Context mactivity) {
		// Calls no listener; callers must refresh their own lists afterwards.
		getInstanceDb(mactivity).deleteAllGroup();

	}

	/**
	 * Saves all messages in DB
	 *
	 * @param activity
	 * @param arrayList
	 */
	public void saveMessages(final Activity activity, ArrayList<MessageList> arrayList, boolean read_status, boolean showAlert) {

		if (null == activity) {
			return;
		}

		if (!UserPreference.getInstance(activity).isUserLoggedIn()) {
			return;
		}

		// The logged-in account is read once and used to tell outgoing messages from incoming
		// ones.
		int myAccount = UserPreference.getInstance(activity).getPkAccount();

		DbManager db = getInstanceDb(activity);
		boolean isNewGroup = false;

		for (MessageList messageList : arrayList) {
			// A list without user details is skipped whole, messages included.
			if (messageList.getUserDetails() == null) {
				continue;
			}

			boolean isGroup = false;
			int receiverAccount = 0;

			Contact group = null;
			// Only the first group detail is used. Its presence makes every message in this list a
			// group message keyed by that group's pkAccount.
			if (messageList.getGroupDetails() != null && messageList.getGroupDetails().size() > 0) {

				group = messageList.getGroupDetails().get(0);
				group.setIsGroup(1);
				group.setIsBlocked("N");
				isGroup = true;
			}
			// Collects member ids as a comma list with a trailing comma; members 7 and 9 give
			// "7,9,".
			String groupUsers = "";
			for (int i = 0; i < messageList.getUserDetails().size(); i++) {

				Contact contact = messageList.getUserDetails().get(i);
				contact.setIsGroup(0);
				if (isGroup) {
					db.insertUpdateGroupUser(contact);
					groupUsers = groupUsers + contact.getPkAccount() + ",";
				} else {
					// In a one-to-one list each user is recorded as a recent contact instead of a
					// group member.
					db.insertUpdateRecentContact(activity, contact, false);
				}
			}
			if (isGroup && group != null) {
				group.setGroupUsers(groupUsers);
				// The database call comes before the || so it is never skipped by
				// short-circuiting; once any list reports a new group, isNewGroup stays true.
				isNewGroup = db.insertUpdateRecentContact(activity, group, false) || isNewGroup;
			}

			// Maps a conversation pkAccount to its isGroup flag for each burn event in this list;
			// it is passed to deleteRecentUser once the list is done.
			HashMap<Integer, Boolean> deleteHash = new HashMap<>();
			if (messageList.getMessages() != null) {
				for (Message message : messageList.getMessages()) {
					// Media types 4 and 5 are treated as burn events and are never stored. Type 5
					// passes true for deleteAll and isBurn, type 4 passes false for both, and both
					// pass the message timestamp as maxTimestamp.
					if (message.getMediaType() == 4 || message.getMediaType() == 5) {
						int pkAccount;
						String show_message = "Conversation burned";
						if (isGroup) {
							pkAccount = group.getPkAccount();
						} else {
							// A one-to-one conversation is keyed by its first user's account.
							pkAccount = messageList.getUserDetails().get(0).getPkAccount();
						}
						// The user's own burn event shows no alert; other burn events still
						// follow showAlert.
						boolean alertThis = showAlert;
						if (message.getSenderPkAccount() == UserPreference.getInstance(activity).getPkAccount()) {
							show_message = "Conversation burned";
							alertThis = false;
						} else {

							// The sender's name is found by matching pkAccount among the list's
							// users. With no match the text stays "Conversation burned"; with
							// several matches the last one wins.
							if (isGroup) {
								for (int i = 0; i < messageList.getUserDetails().size(); i++) {
									if (messageList.getUserDetails().get(i).getPkAccount() == message.getSenderPkAccount()) {
										if (message.getMediaType() == 5) {
											show_message = messageList.getUserDetails().get(i).getName() + " has deleted " + group.getName() + " group.";
										} else {
											show_message = messageList.getUserDetails().get(i).getName() + " has burned the conversation in "
													+ group.getName() + " group.";
										}
									}
								}
							} else {
								show_message = messageList.getUserDetails().get(0).getName() + " has burned the conversation.";
							}
						}
						deleteHash.put(pkAccount, isGroup);
						// Each burn also fires the message and recent listeners through
						// deleteMessages, and the group listener too for a group.
						deleteMessages(activity, null, pkAccount, isGroup ? 1 : 0, message.getMediaType() == 5 ? true : false,
								message.getMediaType() == 5 ? true : false, message.getTimeStamp());
						if (alertThis) {

							final String finalShow_message = show_message;
							// The dialog is posted with runOnUiThread so it is shown on the UI
							// thread; the text is copied to a final local so the anonymous
							// Runnable can capture it.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showSimpleDialog(activity, finalShow_message);
								}
							});
						}
						// Skips the normal storing below, so the burn event itself never becomes a
						// stored message.
						continue;
					}

					// Normalizes receiver and conversation key. With me as 5 and peer 12, an
					// outgoing 5 to 12 gets receiver 12 and key 12; an incoming message from 12
					// gets receiver 5 and key 12. Group messages get the group's account either
					// way.
					if (message.getSenderPkAccount() == myAccount) {
						if (isGroup) {
							message.setReceiverPkAccount(group.getPkAccount());
						} else {
							message.setReceiverPkAccount(messageList.getUserDetails().get(0).getPkAccount());
						}
						receiverAccount = message.getReceiverPkAccount();
					} else {
						if (isGroup) {
							message.setReceiverPkAccount(group.getPkAccount());
						} else {
							message.setReceiverPkAccount(myAccount);
						}

						if (isGroup) {
							receiverAccount = group.getPkAccount();
						} else {
							receiverAccount = message.getSenderPkAccount();
						}
					}

					// A message stored after a burn in the same conversation drops that
					// conversation from deleteHash, so its recent entry is not passed on for
					// deletion.
					if (deleteHash.containsKey(receiverAccount)) {
						deleteHash.remove(receiverAccount);
					}

					message.setIsGroupMessage(isGroup);
					message.setIsRead(read_status);
					db.putMessageInDatabase(message, false);
				}
			}

			// Runs once per MessageList, with the burned conversations that received no later
			// stored message in that list.
			db.deleteRecentUser(deleteHash);
		}

		if (iRefreshMessageList != null) {
			iRefreshMessageList.refreshList();
		}
		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}

		if (iRefreshGroupList != null) {
			iRefreshGroupList.refreshList();
		}

		// True if any group list processed in this call inserted a new group.
		if (isNewGroup) {
			// Sent at most once per call, and only after all the lists have been processed.
			activity.sendBroadcast(new Intent("ACTION_REFRESH_GROUP_LIST"));
		}

	}

	/**
	 * delete burn group messages
	 *
	 * @param applicationContext
	 * @return number of deleted rows, or -1 on error
	 */
	public int deleteBurnGroupMessages(Context applicationContext) {

		Syso.print(">>>>> In deleteBurnGroupMessages");
		try {
			int deleteGroupBurn = getInstanceDb(applicationContext).deleteBurnMessages();
			Syso.print("DeleteBurnGroupMessageRow>>>>>>" + deleteGroupBurn);
			if (deleteGroupBurn > 0) {

				if (iRefreshMessageList != null) {
					iRefreshMessageList.refreshList();
				}

				if (iRefreshRecentList != null) {
					iRefreshRecentList.refreshList();
				}

				if (iRefreshGroupList != null) {
					iRefreshGroupList.refreshList();
				}

			}

			return deleteGroupBurn;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public boolean checkLatesttimestamp(Activity mActivity, int pkaccount, boolean isGroup, int recieverpagenumber, String timestamp) {
		// The whole answer, including the meaning of recieverpagenumber and timestamp, comes from
		// DbManager.getLastMessage.
		return getInstanceDb(mActivity).getLastMessage(mActivity, pkaccount, isGroup, recieverpagenumber, timestamp);
	}

	/**
	 * Update message in DB
	 *
	 * @param mActivity
	 * @param message
	 */
	public void updateMessage(Context mActivity, Message message, boolean fromWS) {
		// Unlike the save methods, no listener is called; fromWS is passed through unchanged to
		// putMessageInDatabase.
		if (!UserPreference.getInstance(mActivity).isUserLoggedIn()) {
			return;
		}
		getInstanceDb(mActivity).putMessageInDatabase(message, fromWS);
	}

	/**
	 * Update updateGroupImageAndName
	 *
	 * @param mActivity
	 * @param pkAccount
	 * @param image
	 */
	public void updateGroupImageAndName(Context mActivity, int pkAccount, String image, String groupName) {

		if (!UserPreference.getInstance(mActivity).isUserLoggedIn()) {
			return;
		}

		// The recent and group listeners are called after the update, but the contact list is not.
		getInstanceDb(mActivity).updateGroupImageAndName(pkAccount, image, groupName);

		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}
		if (iRefreshGroupList != null) {
			iRefreshGroupList.refreshList();
		}
	}

	/**
	 * delete messages from table
	 *
	 * @param activity
	 * @param messageIds
	 * @param receiverPkaccount
	 * @param isGroup
	 * @param deleteAll
	 */
	public long deleteMessages(Context activity, ArrayList<String> messageIds, int receiverPkaccount, int isGroup, boolean deleteAll,
			boolean isBurn, String maxTimestamp) {

		long updateRowMessage = getInstanceDb(activity).deleteMessages(receiverPkaccount, messageIds, isGroup, deleteAll, isBurn, maxTimestamp);

		if (iRefreshMessageList != null) {
			iRefreshMessageList.refreshList();
		}
		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}

		if (isGroup == 1) {
			if (iRefreshGroupList != null) {
				iRefreshGroupList.refreshList();
			}
		}
		return updateRowMessage;
	}

	public long deleteContact(Context activity, Contact contact) {
		// Deletes by the contact's account id as a string; the overload at the end of the class
		// does the same from a raw id but logs the result instead of returning it.
		long deletedContact = getInstanceDb(activity).deleteContactData(contact.getPkAccountString());

		if (iRefreshContactList != null) {
			iRefreshContactList.refreshList();
		}
		if (iRefreshFavouriteList != null) {
			iRefreshFavouriteList.refreshList();
		}

		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}

		return deletedContact;
	}

	/**
	 * Fetch all contacts from DB to display in the Contact Screen.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllcontactsHighlighted(Context activity, String filter, HashMap<Integer, Contact> contacts) {
		// The logged-in user's account string is passed along with the filter and the caller's
		// contact map; how they are applied is left to DbManager.
		ArrayList<Contact> myContact = getInstanceDb(activity).getContactDataHighlighted(UserPreference.getInstance(activity).getPkAccountString(),
				filter, contacts);
		return myContact;
	}

	/**
	 * Fetch all contacts from DB to display in the Contact Screen.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllContacts(Context activity, String searchKey) {
		ArrayList<Contact> myContact = getInstanceDb(activity).getContactData(UserPreference.getInstance(activity).getPkAccountString(),
				searchKey);
		return myContact;
	}

	/**
	 * Fetch favourite from DB to display in the Favourite Screen.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getFavouriteContacts(Context activity, String searchKey) {
		ArrayList<Contact> myContact = getInstanceDb(activity).getFavouriteContactData(searchKey);
		return myContact;
	}

	public ArrayList<Message> getAllMessage(Activity activity, int pkAccount) {
		return getInstanceDb(activity).getMessageData(activity, pkAccount);
	}

	/**
	 * @param activity
	 * @param receiverPkAccount
	 * @return
	 */
	public ArrayList<Message> getAllChatMessage(Activity activity, int receiverPkAccount, boolean isGroup) {
		return getInstanceDb(activity).getMessages(activity, receiverPkAccount, isGroup);
	}

	public ArrayList<Message> getChatMessageInPage(Activity activity, int receiverPkAccount, boolean isGroup, int pageNumber) {
		return getInstanceDb(activity).getMessagesInPage(activity, receiverPkAccount, isGroup, pageNumber);
	}

	public ArrayList<MediaData> getMediaListInPage(Activity activity, int receiverPkAccount, boolean isGroup, int pageNumber) {
		return getInstanceDb(activity).getMediaInPage(activity, receiverPkAccount, isGroup, pageNumber);
	}

	public long updateReadCount(Context activity, int receiver_pkaccount, int is_group) {
		long updatesReads = getInstanceDb(activity).updateReadCount(receiver_pkaccount, is_group);
		// Only a positive update count refreshes the recent list; the other lists are not touched.
		if (updatesReads > 0 && iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}
		return updatesReads;
	}

	public ArrayList<Contact> getAllRecentContacts(Context activity, String filter, String onlyAgencyGroups) {
		return getInstanceDb(activity).getRecentContactData(UserPreference.getInstance(activity).getPkAccount(), filter, onlyAgencyGroups);
	}

	public int getAllRecentUnreadCount(Context activity) {
		return getInstanceDb(activity).getRecentContactUnreadCount();
	}

	public void updateFavorite(Context activity, Contact contact) {
		// Both favourite and contact listeners are called only when the update reports a positive
		// status.
		long updateStatus = getInstanceDb(activity).updateContactFavourite(contact);

		if (updateStatus > 0) {
			if (iRefreshFavouriteList != null) {
				iRefreshFavouriteList.refreshList();
			}
			if (iRefreshContactList != null) {
				iRefreshContactList.refreshList();
			}
		}

	}

	public String getLastTimeStamp(Activity activity) {
		return getInstanceDb(activity).getMessageLastTimeStamp(activity);
	}

	public void deleteContact(Context activity, String contactId) {

		long deleteStatus = getInstanceDb(activity).deleteContactData(contactId);
		Syso.print(" contact deleted : " + deleteStatus);
		if (iRefreshContactList != null) {
			iRefreshContactList.refreshList();
		}
		if (iRefreshFavouriteList != null) {
			iRefreshFavouriteList.refreshList();
		}

		if (iRefreshRecentList != null) {
			iRefreshRecentList.refreshList();
		}
	}

	/**
	 * Fetch groups from DB to display.
	 *
	 * @param activity
	 */
	public ArrayList<Group> getAllGroups(Context activity, String filter, String onlyAgencyGroups) {
		return getInstanceDb(activity).getGroupList(filter, onlyAgencyGroups);
	}

	/**
	 * Fetch groups from DB to display.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllGroupsAsContacts(Context activity, String filter, String onlyAgencyGroups) {
		return getInstanceDb(activity).getGroupListAsContacts(filter, onlyAgencyGroups);
	}

	/**
	 * Fetch only groups from DB to display.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllOnlyGroupsAsContacts(Context activity, String filter) {
		return getInstanceDb(activity).getOnlyGroupListAsContacts(filter);
	}

	/**
	 * Fetch only agencies from DB to display.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllAgenciesAsContacts(Context activity, String filter) {
		return getInstanceDb(activity).getAgencyListAsContacts(filter);
	}

	/**
	 * Fetch groupsuser from DB to display.
	 *
	 * @param activity
	 */
	public ArrayList<Contact> getAllGroupsUser(Context activity, String groupUserPk) {

		return getInstanceDb(activity).getGroupUserList(groupUserPk);
	}

	/**
	 * Fetch groupsuser from DB to display.
	 *
	 * @param activity
	 */
	public Contact getOneGroupsUser(Context activity, String pkaccount) {
		Syso.print("%%%%%%%%%%%%% in  getOneGroupsUser");
		return getInstanceDb(activity).getGroupUser(pkaccount);
	}

	/**
	 * Fetch groupsuser from DB to display.
	 *
	 * @param activity
	 */
	public String getAllGroupsUserFromGroup(Context activity, int pkAccountGroup) {

		return getInstanceDb(activity).getGroupUserListFromGroup(pkAccountGroup);
	}

	/**
	 * @param activity
	 * @param pkAccount
	 * @param isGroup
	 * @return
	 */
	public Contact getPartcular(Activity activity, String pkAccount, boolean isGroup) {

		DbManager db = getInstanceDb(activity);

		// isGroup picks which lookup answers for the same account string.
		if (isGroup) {
			return db.getParticularGroup(pkAccount);
		} else {
			return db.getParticularContact(pkAccount);
		}
	}

	public ArrayList<FileModel> getAllFiles(Context activity, String filterBy, int rootId, int isFolder, int sortBy, int isCreator, String
			filterPath) {
		return getInstanceDb(activity).getFilesData(filterBy, rootId, isFolder, sortBy, isCreator, filterPath);
	}

	public String getLastTimeStampFiles(Context activity) {
		return getInstanceDb(activity).getLastFileTimeStamp();
	}

	/**
	 * Upserts each file and then runs deleteFilesHavingUpdateValueIsZero, even when arrayList is
	 * empty. The file listener is called only when refresh is true, and there is no login check.
	 */
	public void saveFiles(Context context, ArrayList<FileModel> arrayList, boolean refresh, boolean delete) {
		DbManager db = getInstanceDb(context);
		for (FileModel file : arrayList) {
			db.insertUpdateFile(file);
		}
		db.deleteFilesHavingUpdateValueIsZero();

		if (iRefreshFileList != null && refresh) {
			iRefreshFileList.refreshList();
		}

	}

	public boolean checkFileNameIfExists(Context activity, String fileName, int rootId) {

		return getInstanceDb(activity).checkFilePath(fileName, rootId);
	}

	public int getRootId(Context activity, int fileId) {

		return getInstanceDb(activity).getRootId(fileId);
	}

	/**
	 * For a group only the query with the value 2 is used. For a contact, the results for 1 follow
	 * those for 2 after a "Files" label entry. For example, three results for 2 and two for 1 give
	 * six entries, with the label at index 3.
	 */
	public ArrayList<FileModel> getSharedFiles(Context activity, String query, int sharedWith, boolean isGroup, int sortBy, int isCreator, int selectedRootId) {
		DbManager db = getInstanceDb(activity);
		if (isGroup) {
			return db.getSharedFiles(query, sharedWith, isGroup, sortBy, isCreator, 2, selectedRootId);
		} else {

			ArrayList<FileModel> contactFileList = db.getSharedFiles(query, sharedWith, isGroup, sortBy, isCreator, 2, selectedRootId);
			ArrayList<FileModel> contactMediaList = db.getSharedFiles(query, sharedWith, isGroup, sortBy, isCreator, 1, selectedRootId);
			// With no results for 1, neither the label nor any extra entries are added.
			if (contactMediaList != null && contactMediaList.size() > 0) {
				contactFileList.add(Utils.getLabel("Files"));
				contactFileList.addAll(contactMediaList);
			}

			return contactFileList;

		}
	}

	public void deleteFilesLocally(Context activity, ArrayList<FileModel> files) {
		getInstanceDb(activity).deleteFiles(files);
	}

	/**
	 * Same upsert-then-purge as saveFiles, but the shared-files listener is always called and each
	 * upsert result is logged.
	 */
	public void saveFilesShared(Context activity, ArrayList<FileModel> files) {
		DbManager db = getInstanceDb(activity);
		for (FileModel file : files) {
			Syso.print("SAVED FIlES" + db.insertUpdateFile(file));
		}
		db.deleteFilesHavingUpdateValueIsZero();

		if (iRefreshFileListShared != null) {
			iRefreshFileListShared.refreshList();
		}

	}

	public int getFileIdIfAlreadyExists(Context activity, String fileName, int rootId) {
		return getInstanceDb(activity).getFileIdIfExist(fileName, rootId);
	}

	/**
	 * The answer comes whole from DbManager.isFolderContainFiles for the given list.
	 */
	public boolean checkIfFolderConatinsFiles(Context activity, ArrayList<FileModel> files) {

		return getInstanceDb(activity).isFolderContainFiles(files);
	}
}
