/*
 * Wraps one SQLiteDatabase, taken from DbOpenHelper, with upsert, lookup and delete routines for
 * contacts, conversations, messages, groups, group members and files. open() must succeed before
 * any other call, because every method works through the sqliteDataBase field it sets. Most
 * upserts first run a has...InTable presence query and then insert or update; most readers walk a
 * cursor and turn each row into a model object through a private cursorTo... mapper. Messages
 * store IS_READ inverted (1 unread, 0 read), so the conversation and group list queries sum that
 * column to get unread counts. Many methods catch and print exceptions and return an empty list,
 * 0, false or a blank model, while several others let exceptions reach the caller.
 */
package com.welrolor.securedcomm.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.MediaData;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.service.AddContactIntentService;
import com.welrolor.securedcomm.utility.AntiXSS;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbManager {
	
	/**
	 * The live handle; it stays null until open() succeeds, and every query method dereferences
	 * it, so open() must come first. close() closes the database through the helper but leaves
	 * this reference pointing at the closed instance, which is why isDbOpen() also asks isOpen().
	 */
	private SQLiteDatabase sqliteDataBase = null;
	private DbOpenHelper dbOpenHelper;

	//get object of database helper
    public DbManager(Context context) {		
		// Building the helper does not touch the database file; the connection is only obtained
		// later, in open().
		dbOpenHelper = new DbOpenHelper(context);
	}
	
	/**
	 * True only after a successful open() and before the connection is closed. A null field, from
	 * open() never being called or from both open attempts failing, gives false.
	 */
	public boolean isDbOpen(){
		if(sqliteDataBase!=null && sqliteDataBase.isOpen())
		return true;
		else
		return false;
	}

	//get writable database to handle transactions
	public void open() throws SQLException {
		try {
			// If the writable database cannot be had, the readable one is tried. If that also
			// fails, the field keeps its previous value (null on first use) and the error is only
			// printed, so callers learn of it through isDbOpen() rather than an exception.
			sqliteDataBase = dbOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			try {
				sqliteDataBase = dbOpenHelper.getReadableDatabase();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	//close database connection
	public void close() {
		try {
			// The helper owns the database it handed out, so closing the helper closes that
			// connection; the field is not cleared.
			dbOpenHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Delete all rows from every table
	public void clearAllDb() {
		try {
			 // Each table is emptied with a null where clause while its schema stays. An exception
			 // stops the sequence at the table that failed, so tables later in this order can keep
			 // their rows.
			 sqliteDataBase.delete("CONTACT_TABLE",null,null);
			 sqliteDataBase.delete("MESSAGE_TABLE",null,null);
			 sqliteDataBase.delete("CONVERSATION_TABLE",null,null);
			 sqliteDataBase.delete("GROUP_TABLE",null,null);
			 sqliteDataBase.delete("GROUP_USER_TABLE",null,null);
			 sqliteDataBase.delete("FILE_TABLE",null,null);
		} catch (Exception e) {
			Syso.print("DELETE DROP ANOMALY");
			e.printStackTrace();
		}
	}

	// ------------------------------ CONTACT OPERATION -------------------------//
	public boolean hasContactInTable(int pkAccount) {
		boolean has = false;
		// The int key is concatenated straight into the clause. The loop sets the flag for any row
		// it visits, so one or more matches give true and an empty cursor leaves it false.
		String whereClause = DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + " = "+ pkAccount;
		try{
			Cursor cursor =sqliteDataBase.query("CONTACT_TABLE",null, whereClause,null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				has = true;
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}
	
	/**
	 * Upserts a contact keyed by pk account. Returns the new row id (-1 if the insert failed) on
	 * insert, the number of rows changed on update, and 0 when a constraint exception is caught.
	 */
	public long insertUpdateContact(Contact contact) {

		ContentValues values = new ContentValues();
		long count = 0;
		try {
			values.put(DbOpenHelper.COLUMN_CONTACT_NAME, contact.getName());
			values.put(DbOpenHelper.COLUMN_CONTACT_EMAIL, contact.getEmailId());
			values.put(DbOpenHelper.COLUMN_CONTACT_PHONE_NO,contact.getPhone());
			values.put(DbOpenHelper.COLUMN_CONTACT_STATUS, contact.getStatus());
			values.put(DbOpenHelper.COLUMN_CONTACT_IMAGE_URL,contact.getImageURL());
			values.put(DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE,contact.getIsFavourite());
			values.put(DbOpenHelper.COLUMN_CONTACT_IS_BLOCKED,contact.getIsBlocked());
			values.put(DbOpenHelper.COLUMN_CONTACT_REQUEST_STATUS,contact.getRequestStatus());
			values.put(DbOpenHelper.COLUMN_CALLING_ROLE,contact.getCallingRole());

			// The pk account joins the values only on insert; on update it is the where argument,
			// so the key column itself is never rewritten.
			if (!hasContactInTable(contact.getPkAccount())) {
				values.put(DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT,contact.getPkAccount());
				count = sqliteDataBase.insert("CONTACT_TABLE", null,values);
			} else {
				count = sqliteDataBase.update("CONTACT_TABLE", values,DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "=?",new String[] { String.valueOf(contact.getPkAccount())});
			}
		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Touches only the favourite flag and only for a contact already stored; for an unknown pk
	 * account nothing is written and 0 is returned.
	 */
	public long updateContactFavourite(Contact contact) {
		ContentValues values = new ContentValues();
		long count = 0;
		try {
			values.put(DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE,contact.getIsFavourite());
			if (hasContactInTable(contact.getPkAccount())) {
				count = sqliteDataBase.update("CONTACT_TABLE", values, DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "=?", new String[] { String.valueOf(contact.getPkAccount())});
			}
		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Deletes the row for the contact's pk account after confirming it exists and returns the
	 * number of rows removed, 0 when there was none.
	 */
	public long deleteContact(Contact contact) {
		long count = 0;
		try {
			if (hasContactInTable(contact.getPkAccount())) {
				count = sqliteDataBase.delete("CONTACT_TABLE",DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "=?",new String[] { String.valueOf(contact.getPkAccount()) });
			}
		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Maps a contact row like cursorToContactRecord but without the calling role, and marks it
	 * selected when its pk account is a key of selectedParticipants. Any exception ends the
	 * mapping silently, leaving later fields at their defaults.
	 */
	private Contact cursorToContactRecordHighlighted(Cursor cursor, HashMap<Integer, Contact> selectedParticipants){
		Contact contact = new Contact();
		try {
			contact.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT)));
			contact.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_NAME)));
			// Records the pk-to-name pair in SecureActivityManager's name store as a side effect
			// of reading each row.
			SecureActivityManager.setContactName(contact.getPkAccount(),contact.getName());
			contact.setEmailId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_EMAIL)));
			contact.setPhone(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PHONE_NO)));
			contact.setStatus(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_STATUS)));
			contact.setIsFavourite(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE)));
			contact.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IMAGE_URL)));
			contact.setIsBlocked(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_BLOCKED)));
			contact.setRequestStatus(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_REQUEST_STATUS)));

			// Only the presence of the key matters; the Contact stored under it is not read.
			if (selectedParticipants.containsKey(contact.getPkAccount())) {
				contact.setIsSelected(1);
			}

		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * Maps every contact column including the calling role. Errors are swallowed, so a missing
	 * column yields a Contact holding only the fields set before it.
	 */
	private Contact cursorToContactRecord(Cursor cursor){
		Contact contact = new Contact();
		try {
			contact.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT)));
			contact.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_NAME)));
			SecureActivityManager.setContactName(contact.getPkAccount(),contact.getName());
			contact.setEmailId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_EMAIL)));
			contact.setPhone(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PHONE_NO)));
			contact.setStatus(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_STATUS)));
			contact.setIsFavourite(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE)));
			contact.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IMAGE_URL)));
			contact.setIsBlocked(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_BLOCKED)));
			contact.setRequestStatus(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_REQUEST_STATUS)));
			contact.setCallingRole(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CALLING_ROLE)));
		} catch (Exception e) {
		}
		return contact;
	}

	/**
	 * Maps a row for a single-contact lookup and marks it as a non-group, non-agency entry. Unlike
	 * the list mappers it neither updates the name store nor reads the calling role.
	 */
	private Contact cursorToContact(Cursor cursor){
		Contact contact = null;
		try {
			contact = new Contact();
			contact.setIsGroup(0);
			contact.setIsAgencyGroup("N");
			contact.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT)));
			contact.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_NAME)));
			contact.setEmailId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_EMAIL)));
			contact.setPhone(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_PHONE_NO)));
			contact.setStatus(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_STATUS)));
			contact.setIsFavourite(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE)));
			contact.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IMAGE_URL)));
			contact.setIsBlocked(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_IS_BLOCKED)));
			contact.setRequestStatus(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_REQUEST_STATUS)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	// ------------------------------CONVERSATION OPERATION -------------------------//
	public boolean hasRecentContactInTable(int recentPkAccount) {
		boolean hasRecentContact = false;
		// Same presence check as hasContactInTable, against the conversation table's pk column;
		// any matching row gives true.
		String whereClause = DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + " = "+ recentPkAccount;
		try {
			Cursor cursor = sqliteDataBase.query("CONVERSATION_TABLE", null,whereClause, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasRecentContact = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRecentContact;
	}

	/**
	 * Upserts the conversation row keyed by pk. Returns true only when a new group conversation
	 * row was inserted. With updateOnly no new row is inserted. A direct user who is missing
	 * from the contact table has a contact fetch started.
	 */
	public boolean insertUpdateRecentContact(Context context,
			Contact contact, boolean updateOnly) {

		ContentValues values = new ContentValues();
		boolean isGroupAgencyFound = false;
		try {
			values.put(DbOpenHelper.COLUMN_CONVERSATION_NAME, contact.getName());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_MESSAGE, contact.getMessage());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL,contact.getImageURL());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_STATUS, contact.getStatus());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_IS_GROUP, contact.getIsGroupValue());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_IS_BLOCKED, contact.getIsBlocked());

			// Group users and the agency flag are put only when non-empty, so an update with blank
			// values keeps what the row already holds for those two columns.
			if (!TextUtils.isEmpty(contact.getGroupUsers()))
				values.put(DbOpenHelper.COLUMN_CONVERSATION_GROUPS_USER,contact.getGroupUsers());
			if (!TextUtils.isEmpty(contact.getIsAgencyGroupValue()))
				values.put(DbOpenHelper.COLUMN_CONVERSATION_IS_AGENCY_GROUP,contact.getIsAgencyGroupValue());

			values.put(DbOpenHelper.COLUMN_CONVERSATION_IS_BURN_DISABLE, contact.isDisableBurnValue());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_ADMIN_PK_ACCOUNT, contact.getAdminPkAccount());
			values.put(DbOpenHelper.COLUMN_CONVERSATION_IS_ONE_WAY, contact.isOneWayValue());

			// updateOnly suppresses the insert alone: when the conversation row is missing, a
			// direct user without a contact row still has the fetch started below. When the row
			// exists no fetch is started.
			if (!hasRecentContactInTable(contact.getPkAccount())) {
				if(!updateOnly){
					values.put(DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT,contact.getPkAccount());
					sqliteDataBase.insert("CONVERSATION_TABLE", null,
							values);

					if (contact.getIsGroup())
						isGroupAgencyFound = true;
				}

				// ADD CONTACT IF SAVED CONTACT DOESN'T HAS CONTACT LOCALLY
				// ALSO TO DIFFERENTIATE WITH USER AND GROUP.
				if (!contact.getIsGroup() && !hasContactInTable(contact.getPkAccount())) {
					AddContactIntentService.startAddContact(context,contact.getPkAccount());
				}
			} else {
				// An existing row is overwritten with every field gathered above, keyed by the pk
				// account, and the method returns false.
				sqliteDataBase.update("CONVERSATION_TABLE",
						values,
						DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + "=?",
						new String[] { String.valueOf(contact.getPkAccount()) });
			}

		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return isGroupAgencyFound;
	}

	// ------------------------------ GET ALL CONTACT -------------------------//
	public ArrayList<Contact> getContactDataHighlighted(String pkAccount,
			String searchName, HashMap<Integer, Contact> selectedParticipants) {
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {
			Cursor cursor = null;
			// Without a search term, every contact except the one whose pk equals pkAccount is
			// listed, ordered by name without regard to case, so "bob" sorts next to "Bob".
			if (TextUtils.isEmpty(searchName)) 
			{
				cursor = sqliteDataBase.query("CONTACT_TABLE", null,DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "!=?",
							new String[] { pkAccount },null, null,DbOpenHelper.COLUMN_CONTACT_NAME + " COLLATE NOCASE  ASC ");
				
			} else
			{
				// The term is matched as a substring of name, email or phone: searchName "ann"
				// becomes "%ann%", which matches "Joanna". SQLite's LIKE ignores case for ASCII
				// letters. The excluded pk is the first of the four bound arguments.
				String whereClause = DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT	+ "!=? AND ("+ DbOpenHelper.COLUMN_CONTACT_NAME+ " LIKE ? OR "+
							DbOpenHelper.COLUMN_CONTACT_EMAIL+ " LIKE ? OR "+
							DbOpenHelper.COLUMN_CONTACT_PHONE_NO+ " LIKE ?)";
				String searchText = "%"+searchName+"%";
				cursor = sqliteDataBase.query("CONTACT_TABLE", null,whereClause,
									new String[] { pkAccount, searchText,searchText, searchText }, null, null,DbOpenHelper.COLUMN_CONTACT_NAME + " COLLATE NOCASE  ASC ");
			}
			// Each row is mapped with the selection flag from selectedParticipants; a failure
			// anywhere in the query loop leaves the rows already added in the returned list.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contact contact = cursorToContactRecordHighlighted(cursor,selectedParticipants);
					array_list.add(contact);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array_list;
	}
	
	/**
	 * Same filtering and order as getContactDataHighlighted, but rows go through
	 * cursorToContactRecord, so the calling role is filled and no selection flag is set.
	 */
	public ArrayList<Contact> getContactData(String pkAccount, String searchName) 
	{
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {
			Cursor cursor = null;
			if (TextUtils.isEmpty(searchName)) 
			{
				cursor = sqliteDataBase.query("CONTACT_TABLE", null,DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "!=?",
							new String[] { pkAccount },null, null,DbOpenHelper.COLUMN_CONTACT_NAME + " COLLATE NOCASE  ASC ");
				
			} else
			{
				String whereClause = DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT	+ "!=? AND ("+ DbOpenHelper.COLUMN_CONTACT_NAME+ " LIKE ? OR "+
							DbOpenHelper.COLUMN_CONTACT_EMAIL+ " LIKE ? OR "+
							DbOpenHelper.COLUMN_CONTACT_PHONE_NO+ " LIKE ?)";
				String searchText = "%"+searchName+"%";
				cursor = sqliteDataBase.query("CONTACT_TABLE", null,whereClause,
									new String[] { pkAccount, searchText,searchText, searchText }, null, null,DbOpenHelper.COLUMN_CONTACT_NAME + " COLLATE NOCASE  ASC ");
			}
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contact contact = cursorToContactRecord(cursor);
					array_list.add(contact);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array_list;
	}

	/**
	 * Returns the first row for the pk account, or a blank Contact rather than null when nothing
	 * matches or the query fails.
	 */
	public Contact getParticularContact(String userPkAccount) {
		Contact contact = new Contact();
		try {
			Cursor cursor = sqliteDataBase.query("CONTACT_TABLE",null,DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "=?",new String[] { userPkAccount },null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contact = cursorToContact(cursor);
					// cursorToContact only yields null if constructing the Contact throws, so in
					// practice the loop returns the first row.
					if (contact != null) {
						cursor.close();
						return contact;
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Removes the contact, every direct (non-group) message where it is sender or receiver, and
	 * its conversation row, in that order. The returned count covers only the contact table.
	 * Nothing is caught here, so a failure reaches the caller after any deletes that already ran.
	 */
	public int deleteContactData(String userPkAccount) 
	{
		int count = 0;
		count = sqliteDataBase.delete("CONTACT_TABLE",DbOpenHelper.COLUMN_CONTACT_PK_ACCOUNT + "=?",new String[] { userPkAccount });
		
		String whereClausePaam = "("+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + "=?"+ " OR "+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+ "= ?) AND "+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE + "=?";
		sqliteDataBase.delete("MESSAGE_TABLE",whereClausePaam, new String[] { String.valueOf(userPkAccount),String.valueOf(userPkAccount),String.valueOf(0) });
		
		sqliteDataBase.delete("CONVERSATION_TABLE",DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT+"=?",new String[]{String.valueOf(userPkAccount)});
		
		return count;
	}
	
	public String getMessageLastTimeStamp(Activity activity) {
		String timeStamp = "";
		try {
			// The order-by string carries "limit 1", so only the newest row by timestamp comes
			// back; "" is returned when there are no messages or the query fails.
			Cursor cursor = sqliteDataBase.query("MESSAGE_TABLE",null, null,null, null, null,DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + " desc limit 1");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				// isResume true makes the mapper skip the sender name and image columns, which
				// this single-table query does not return.
				Message message = cursorToMessageRecord(activity, cursor,false, true);
				timeStamp = message.getTimeStamp();
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	
	// ------------------------------ GET ALL CONTACT -------------------------//
	public ArrayList<Contact> getFavouriteContactData(String searchName) {
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {
			Cursor cursor = null;
			// Favourites are rows whose flag equals 1; unlike the other contact lists, no account
			// is excluded.
			if (TextUtils.isEmpty(searchName)) {
				cursor = sqliteDataBase.query("CONTACT_TABLE",
						null, DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE
								+ " = 1", null,
						null, null,
						DbOpenHelper.COLUMN_CONTACT_NAME
								+ " COLLATE NOCASE  ASC");
			} else {
				String whereClause = DbOpenHelper.COLUMN_CONTACT_IS_FAVOURITE
						+ "=? AND (" + DbOpenHelper.COLUMN_CONTACT_NAME
						+ " LIKE ? OR " + DbOpenHelper.COLUMN_CONTACT_EMAIL
						+ " LIKE ? OR " + DbOpenHelper.COLUMN_CONTACT_PHONE_NO
						+ " LIKE ?)";
				// The favourite flag is bound as the string "1" ahead of the three copies of the
				// substring pattern.
				String searchText = "%" + searchName + "%";
				cursor = sqliteDataBase.query("CONTACT_TABLE",
						null, whereClause, new String[] {
								"1",
								searchText, searchText, searchText }, null,
						null, DbOpenHelper.COLUMN_CONTACT_NAME
								+ " COLLATE NOCASE  ASC ");
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact contact = cursorToContactRecord(cursor);
				array_list.add(contact);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array_list;
	}
	
	// -------------------------- MESSAGE TABLE OPERATION --------------------//
	public boolean checkLastTimestamp(String userPkAccount, String lastUpdatedTimeStamp) {
		// max() covers every message, group or direct, where the user is sender or receiver. An
		// aggregate query always yields exactly one row, holding null when no message matches.
		String data="select max("+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+") as timestamp from MESSAGE_TABLE where "+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " = ? OR "+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+ " = ?";
		Cursor c=sqliteDataBase.rawQuery(data, new String[] { userPkAccount, userPkAccount });
		c.moveToFirst();
		String timeStamp = c.getString(c.getColumnIndex("timestamp"));
		c.close();
		// Returns false only when the newest stored timestamp equals lastUpdatedTimeStamp: stored
		// "1700" against "1700" gives false, while no messages (null) or any other value gives
		// true.
		if(timeStamp != null && timeStamp.equals(lastUpdatedTimeStamp)){
			return false;
		}
		
		return true;
	}
	
	// ------------------------------ GET RECENT CONTACTS -------------------------//
	public ArrayList<Contact> getRecentContactData(int myPk, String searchName,String isFlag) 
	{
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {
			String searchItem="";
			String[] searchArgs = null;
			// The name filter is the same whichever isFlag value is passed; its pattern is the
			// only bind argument, and searchArgs stays null when there is no term.
			if (TextUtils.isEmpty(searchName))
			{

			}
			else
			{
				if(isFlag.equalsIgnoreCase("Y"))
					searchItem = " and c."+DbOpenHelper.COLUMN_CONVERSATION_NAME+" Like ?";
				else
					searchItem = " and c."+DbOpenHelper.COLUMN_CONVERSATION_NAME+" Like ?";
				searchArgs = new String[] { "%"+searchName+"%" };
			}

			// with the flag set, keep only direct chats and agency groups
			String agencyFilter = "";
			if (isFlag.equalsIgnoreCase("Y"))
				agencyFilter = " AND ( c.CONVERSATION_IS_GROUP = 0   OR ( c.CONVERSATION_IS_GROUP=1 AND  c.CONVERSATION_IS_AGENCY_GROUP ='Y'))";

			// Each conversation is left-joined to the messages where its pk is sender or receiver
			// and grouped per conversation. sum(IS_READ) counts unread messages, and
			// max(timestamp) is aliased to the message timestamp column name so the mapper reads
			// it under that name. The test c.IS_GROUP = m.IS_GROUP_MESSAGE keeps direct chats from
			// pairing with group messages; a conversation with no messages has null message
			// columns, fails that test and is not listed.
			String	query="select c." + DbOpenHelper.COLUMN_CONVERSATION_NAME	+ ", c." + DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT
					+ ", c." + DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_GROUP + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_BLOCKED + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_GROUPS_USER + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_AGENCY_GROUP + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_ONE_WAY + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_BURN_DISABLE + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_ADMIN_PK_ACCOUNT + ", c."
					+ DbOpenHelper.COLUMN_CONVERSATION_STATUS + ", m."
					+ DbOpenHelper.COLUMN_MESSAGE_MESSAGE + ", sum(m."
					+ DbOpenHelper.COLUMN_MESSAGE_IS_READ + ") as unReadCount, max(m."
					+ DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ") as "
					+ DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ", m."
					+ DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE + ", m."
					+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT	+ " from CONVERSATION_TABLE AS c "+
					" LEFT JOIN MESSAGE_TABLE AS m ON c."
					+ DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + " = m."
					+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " OR c."
					+DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + " = m."
					+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT	+ " where c."
					+ DbOpenHelper.COLUMN_CONVERSATION_IS_GROUP + " = m."
					+ DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE + searchItem + agencyFilter + " group by c."
					+ DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT
					+ " order by m."
					+ DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP
					+ " desc";

			Syso.print("********* query :"+query);
			// searchArgs is null when there is no term, matching a query without placeholders.
			Cursor cursor = sqliteDataBase.rawQuery(query, searchArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				Contact contact = cursorToConversationRecord(cursor);
				// Rows whose pk equals myPk are dropped after mapping, so the user's own account
				// never appears; the cursor advances in both branches.
				if (myPk != contact.getPkAccount())
				{
					array_list.add(contact);
					cursor.moveToNext();
				}
				else
					cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in db"+e);
		}
		return array_list;
	}

	public int getRecentContactUnreadCount() 
	{
		int unreadCount = 0;
		try 
		{
			// Counts every message with IS_READ = 1, meaning unread under this class's inverted
			// flag, across all conversations and groups. getCount gives the total, so no row
			// values are read.
			Cursor cursor = sqliteDataBase.query(
					"MESSAGE_TABLE",
					new String[] { DbOpenHelper.COLUMN_MESSAGE_IS_READ },
					DbOpenHelper.COLUMN_MESSAGE_IS_READ + "=?",
					new String[] { "1" },
					null,
					null,
					null);
			if (cursor != null) 
			{
				cursor.moveToFirst();
				unreadCount = cursor.getCount();
				cursor.close();
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println("error in db"+e);
		}
		return unreadCount;
	}
	
	/**
	 * Reads the aggregated row built by getRecentContactData: unReadCount is the SQL alias, and
	 * the timestamp column holds the newest message time of the conversation. getInt on a null sum
	 * gives 0. Errors are swallowed and leave later fields unset.
	 */
	private Contact cursorToConversationRecord(Cursor cursor){
		Contact contact = new Contact();
	
		try {
			contact.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_NAME)));
			contact.setMessage(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE)));
			contact.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT)));
			contact.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL)));
			contact.setStatus(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_STATUS)));
			contact.setIsGroup(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IS_GROUP)));
			contact.setIsBlocked(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IS_BLOCKED)));
			contact.setTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP)));
			contact.setGroupUsers(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_GROUPS_USER)));
			contact.setIsAgencyGroup(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IS_AGENCY_GROUP)));
			contact.setOneWay(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IS_ONE_WAY)));
			contact.setAdminPkAccount(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_ADMIN_PK_ACCOUNT)));
			contact.setDisableBurn(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_IS_BURN_DISABLE)));
			contact.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE)));
			contact.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unReadCount")));
			contact.setReceiverPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT)));
		} catch (Exception e) {
		}
		return contact;
	}
	
	/**
	 * With isResume true only message columns are read. Otherwise the sender name and image come
	 * from the joined table, GROUP_USER_TABLE when isGroup and CONVERSATION_TABLE when not. The
	 * text is read last, so an exception on any earlier column leaves it unset while earlier
	 * fields keep their values.
	 */
	private Message cursorToMessageRecord(Activity activity,Cursor cursor, boolean isGroup, boolean isResume){
		Message message = new Message();
		try {
			message.setMessageId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID)));
			message.setSenderPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT)));
			message.setReceiverPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT)));
			message.setTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP)));
			message.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE)));
			message.setMediaURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL)));
			message.setMediaUrlLocal(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL_LOCAL)));
			// IS_SENT and IS_GROUP_MESSAGE are stored as 1/0 and turned back into booleans here;
			// the read flag is not mapped.
			message.setIsSent(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_IS_SENT)) == 1);
			message.setBurnTimeStamp(cursor.getLong(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_BURN_TIMESTAMP)));
			message.setIsGroupMessage(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE)) == 1);
			if (!isResume) {
				message.setSenderName(cursor.getString(cursor.getColumnIndex(isGroup ? DbOpenHelper.COLUMN_GROUP_USER_NAME : DbOpenHelper.COLUMN_CONVERSATION_NAME)));
				message.setSenderImage(cursor.getString(cursor.getColumnIndex(isGroup ? DbOpenHelper.COLUMN_GROUP_USER_IMAGE_URL : DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL)));
			}
			message.setMessage(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public boolean hasMessageInTable(String messageId) {

		boolean has = false;
		 try {
		 // Message ids are strings, so the id is bound as a parameter; as in the other presence
		 // checks, any matching row gives true.
		 String whereClause = DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID + " = ?";
		 Cursor cursor = sqliteDataBase.query("MESSAGE_TABLE",
		 null, whereClause, new String[] { messageId }, null, null,
		 null); 
		 cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		  has = true;
		  cursor.moveToNext(); 
		  }
		  cursor.close();
		  } 
				
		  catch (Exception e) {
		  e.printStackTrace(); 
		  }
		 
		return has;
	}
	
	/**
	 * Inserts a new message, or when its id is already stored, rewrites only media type, URLs and
	 * the sent, read and group flags. Returns the insert row id (-1 on failure), 1 after an
	 * update, or 0 when a constraint exception is caught.
	 */
	public long putMessageInDatabase(Message message, boolean isPreviousMessage) {

		ContentValues values = new ContentValues();
		long count = 0;
		try {
			
			values.put(DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID, message.getMessageId());
			values.put(DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT,message.getSenderPkAccount());
			values.put(DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT,message.getReceiverPkAccount());
			// For a previous message the text is left out, so a newly inserted row has no text;
			// the update path below never writes text in either case.
			if(!isPreviousMessage)
				values.put(DbOpenHelper.COLUMN_MESSAGE_MESSAGE,message.getMessage());
			// A missing or empty timestamp is replaced by the current time, so every inserted row
			// carries one.
			if(message.getTimeStamp()!=null && !message.getTimeStamp().isEmpty())
				values.put(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP,message.getTimeStamp());
			else
				values.put(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP,String.valueOf(Utils.getCurrentTimeStamp()));
			
			values.put(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE,message.getMediaType());
			
			// Must run before the media URL values are put, because it may fill the local path
			// from Utils.urlsNow.
			message = updateMessageLocalPath(message);
			
			values.put(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL,message.getMediaURL());
			if (!TextUtils.isEmpty(message.getMediaUrlLocal()))
				values.put(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL_LOCAL,message.getMediaUrlLocal());

			values.put(DbOpenHelper.COLUMN_MESSAGE_IS_SENT,message.isSent() ? 1 : 0);
			// IS_READ is stored inverted, 0 for a read message and 1 for an unread one, which lets
			// the list queries sum it into an unread count.
			values.put(DbOpenHelper.COLUMN_MESSAGE_IS_READ,message.isRead() ? 0 : 1);
			values.put(DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE,message.isGroupMessage() ? 1 : 0);
			
			values.put(DbOpenHelper.COLUMN_MESSAGE_BURN_TIMESTAMP,message.getBurnTimeStamp());
			
			// Presence is checked by message id. The insert takes every column gathered above,
			// including timestamp, text and burn time, which the update branch leaves as stored.
			if (!hasMessageInTable(message.getMessageId())) {
				values.put(DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID, message.getMessageId());
				count = sqliteDataBase.insert("MESSAGE_TABLE", null,values);
			} else {
				// Placeholders 1 to 7 match the bind calls below in order, with the message id
				// last, in the where clause.
				String sql = "Update MESSAGE_TABLE SET " +
						DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE +" =?," +
						DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL +" =?," +
						DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL_LOCAL +" =?," +
						DbOpenHelper.COLUMN_MESSAGE_IS_SENT +" =?," +
						DbOpenHelper.COLUMN_MESSAGE_IS_READ +" =?," +
						DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE +" =? where " +
						DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID +" =?";
				
				SQLiteStatement statement = sqliteDataBase.compileStatement(sql);
				try {
				
				statement.bindLong(1, message.getMediaType());
				// bindString does not accept null, so a missing media URL or local path (a text
				// message) is bound as "".
				statement.bindString(2, message.getMediaURL()!=null ? message.getMediaURL() : "");
				statement.bindString(3, message.getMediaUrlLocal()!=null ? message.getMediaUrlLocal() : "");
				statement.bindLong(4, message.isSent() ? 1 : 0);
				statement.bindLong(5, message.isRead() ? 0 : 1);
				statement.bindLong(6, message.isGroupMessage() ? 1 : 0);
				statement.bindString(7, message.getMessageId());
				statement.execute();
				} finally {
					statement.close();
				}
				// execute() reports no row count, so 1 is returned whenever the update statement
				// ran.
				count = 1;
			}
		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}

		return count;
	}

	/**
	 * For a media message whose remote URL is a key in the shared Utils.urlsNow map, the mapped
	 * local path is copied onto the message and the entry removed, so each pending mapping is
	 * applied to one stored message only.
	 */
	private Message updateMessageLocalPath(Message message) {
		if(Utils.isMediaMessage(message)){
			if(Utils.urlsNow!=null && Utils.urlsNow.size()>0 && Utils.urlsNow.containsKey(message.getMediaURL())){
				message.setMediaUrlLocal(Utils.urlsNow.get(message.getMediaURL()));
				Utils.urlsNow.remove(message.getMediaURL());
			}
		}
		return message;
	}
	
	/**
	 * Marks messages read by setting IS_READ to 0 wherever the user is sender or receiver and the
	 * group flag equals isGroupMsg (1 group, 0 direct); returns the number of rows changed.
	 * Exceptions are not caught here.
	 */
	public long updateReadCount(int userPkAccount, int isGroupMsg) {

		ContentValues values = new ContentValues();
		long count = 0;
		values.put(DbOpenHelper.COLUMN_MESSAGE_IS_READ, 0);
		String whereClausePaam = "("+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + "=?"+ " OR "+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+ "= ?) AND "+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE + "=?";
		count = sqliteDataBase.update("MESSAGE_TABLE", values,
				whereClausePaam, new String[] {String.valueOf(userPkAccount),
						String.valueOf(userPkAccount),
						String.valueOf(isGroupMsg) });
		return count;
	}
	
	public int deleteBurnMessages() {
		Syso.print(">>>>> In deleteBurnGroupMessages");
		try {
			// A burn timestamp of 0 means no burn, so those rows are excluded; any other value at
			// or before now is due. With now at 1500, a row with burn time 1000 is deleted and one
			// with 2000 is kept.
			String whereClause = DbOpenHelper.COLUMN_MESSAGE_BURN_TIMESTAMP + "<= ? and "+DbOpenHelper.COLUMN_MESSAGE_BURN_TIMESTAMP+ "<> ?";
			String timestamp = Long.toString(Utils.getCurrentTimeStamp());
			String[] whereArgs = { timestamp, "0" };
			int res = sqliteDataBase.delete("MESSAGE_TABLE",	whereClause, whereArgs);
			Syso.print("DeleteBurnGroupMessageRow>>>>>>" + res);
			return res;

		} catch (Exception e) {
			e.printStackTrace();
			// -1 lets callers tell a failure apart from zero rows deleted.
			return -1;

		}
	}
	
	public long updateGroupImageAndName(int groupPkAccount, String imageUrl,String groupName) {

		ContentValues values = new ContentValues();
		// Only non-empty arguments are written, to both the conversation row and the group row of
		// the same pk, and the group-table count is returned. At least one argument must be
		// non-empty, because Android's update throws when given no values.
		if (!TextUtils.isEmpty(imageUrl))
			values.put(DbOpenHelper.COLUMN_CONVERSATION_IMAGE_URL, imageUrl);

		if (!TextUtils.isEmpty(groupName))
			values.put(DbOpenHelper.COLUMN_CONVERSATION_NAME, groupName);

		ContentValues groupvalues = new ContentValues();

		if (!TextUtils.isEmpty(imageUrl))
			groupvalues.put(DbOpenHelper.COLUMN_GROUP_IMAGE_URL, imageUrl);

		if (!TextUtils.isEmpty(groupName))
			groupvalues.put(DbOpenHelper.COLUMN_GROUP_NAME, groupName);

		sqliteDataBase.update("CONVERSATION_TABLE", values,
				DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + "=?",
				new String[] { String.valueOf(groupPkAccount) });

		return sqliteDataBase.update("GROUP_TABLE", groupvalues,
				DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + "=?",
				new String[] { String.valueOf(groupPkAccount) });

	}
	
	/**
	 * Works in three ways. With messageIdArray, exactly those ids are deleted. Otherwise the
	 * conversation's messages go (sender or receiver equal to conversationPkAccount and group flag
	 * equal to isGroupMsg), limited to those older than timeStamp when it is given, followed by
	 * the conversation row when isDeleteConv is set. Returns message rows deleted; errors are
	 * swallowed and the count so far is returned.
	 */
	public long deleteMessages(int conversationPkAccount,ArrayList<String> messageIdArray,int isGroupMsg,boolean isGroupExit, boolean isDeleteConv,String timeStamp) {

		long count = 0;
		try {
			if (messageIdArray != null) {

				// Builds "ID=? OR ID=? ..." with one placeholder per id: three ids give two ORs
				// and a three-element argument array in the same order.
				StringBuilder sbBdy = new StringBuilder();
				String[] messageIdString = new String[messageIdArray.size()];
				for (int i = 0; i < messageIdArray.size(); i++) {
					if (i != 0)
						sbBdy.append(" OR ");
					sbBdy.append(DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID + "=?");
					messageIdString[i] = messageIdArray.get(i);
				}
				String whereClause = sbBdy.toString();

				count = sqliteDataBase.delete("MESSAGE_TABLE",
						whereClause, messageIdString);

			} else {

				if (!TextUtils.isEmpty(timeStamp)) {
					Syso.print("timestamp is present " + timeStamp);

					try {
						// This inner try keeps a failure of the timestamp delete from skipping the
						// conversation delete that follows.
						String whereClausePaam = "("
								+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT
								+ "=?"
								+ " OR "
								+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT
								+ "= ?) AND "
								+ DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE
								+ "=?"
								+ " AND "
								+ DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + "<?";

						count = sqliteDataBase
								.delete("MESSAGE_TABLE",
										whereClausePaam, new String[] {
												String.valueOf(conversationPkAccount),
												String.valueOf(conversationPkAccount),
												String.valueOf(isGroupMsg),
												timeStamp });
					} catch (Exception e) {
						Syso.print("Timestamp exception " + e.getMessage());
					}


				} else {
					Syso.print("timestamp is not present");
					String whereClausePaam = "("
							+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT
							+ "=?"
							+ " OR "
							+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT
							+ "= ?) AND "
							+ DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE
							+ "=?";
					count = sqliteDataBase.delete(
							"MESSAGE_TABLE", whereClausePaam,
							new String[] {
									String.valueOf(conversationPkAccount),
									String.valueOf(conversationPkAccount),
									String.valueOf(isGroupMsg) });
				}
				if(isDeleteConv){
					sqliteDataBase.delete("CONVERSATION_TABLE",DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + "=?",new String[] { String.valueOf(conversationPkAccount) });
				}
			}
			// The group row is removed only when both isGroupExit and isDeleteConv are set, and
			// this also applies in the by-id mode.
			if(isGroupExit){
				if (isDeleteConv) {
					int res = sqliteDataBase.delete("GROUP_TABLE",
							DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + "=?",
							new String[] { String.valueOf(conversationPkAccount) });
					Syso.print("deleted group : " + res);
				}
			}
			Syso.print(">>>>>>>>> deleted rows : " + count);
		} catch (Exception e) {
		}
		return count;
	}
	
	
	/**
	 * Deletes the conversation row for every key in the map; messages are not touched.
	 */
	public void deleteRecentUser(HashMap<Integer, Boolean> contactsToDelete) {

		Iterator it = contactsToDelete.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> element = (Map.Entry<Integer, Boolean>) it
					.next();
			Integer userPk = element.getKey();
			Boolean isChecked = element.getValue();

			String whereClause = DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT	+ "=?";
			sqliteDataBase.delete("CONVERSATION_TABLE",	whereClause,new String[] { String.valueOf(userPk) });
		}
	}
	public void deleteAllGroup() {

		// Empties only the group table; conversations, messages and group members remain.
		sqliteDataBase.delete("GROUP_TABLE",null,null);
	}
	
	// ------------------------------ GET ALL MESSAGES WITH PARTICULAR CONTACT
	// -------------------------//
	public ArrayList<Message> getMessageData(Activity activity, int userPkAccount) 
	{
		ArrayList<Message> mDataList = new ArrayList<Message>();
		try {
			// Returns every message, group or direct, where the user is sender or receiver, oldest
			// first; on failure the rows read so far are returned.
			Cursor cursor = sqliteDataBase.query("MESSAGE_TABLE",
					null, DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + "=?"
							+ " OR "
							+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT
							+ "=?", new String[] {
							String.valueOf(userPkAccount),
							String.valueOf(userPkAccount) }, null,
					null, DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + " asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = cursorToMessageRecord(activity, cursor,
						false, false);
				mDataList.add(message);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db"+e);
		}
		return mDataList;
	}

	public ArrayList<Message> getMessages(Activity activity, int conversationPkAccount, boolean isGroup) {

		ArrayList<Message> messageAry = new ArrayList<Message>();
		Cursor cursor ;
		try {
			// The int pk is concatenated into the SQL. Group mode takes group messages addressed
			// to the group (receiver equal to the group pk) and joins member rows for the sender's
			// name and image; direct mode takes non-group messages with the pk as sender or
			// receiver and joins the sender's conversation row. Both sort oldest first.
			String query = null;
			if(isGroup){
				 query="select * from MESSAGE_TABLE AS m LEFT JOIN GROUP_USER_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=1 AND  m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+" order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" asc";
			}else{
				query="select * from MESSAGE_TABLE AS m LEFT JOIN CONVERSATION_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT+" where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=0 AND (m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+"="+conversationPkAccount+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+") order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" asc";
			}
			Syso.print(">>>>>>>>> message query :"+query);
			cursor = sqliteDataBase.rawQuery(query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = cursorToMessageRecord(activity, cursor,isGroup,false);
				messageAry.add(message);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db"+e);
		}
		return messageAry;
	}

	public ArrayList<Message> getMessagesInPage(Activity activity, int conversationPkAccount, boolean isGroup, int i) {

		ArrayList<Message> messageAry = new ArrayList<Message>();
		Cursor cursor ;
		// Pages hold 25 messages, newest first: page i skips i * 25 rows, so i = 2 gives offset 50
		// and returns the 51st to 75th newest messages.
		int limit = 25;
		int offset = i * limit;
		try {
			String query = null;
			if(isGroup){
				 query="select * from MESSAGE_TABLE AS m LEFT JOIN GROUP_USER_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=1 AND  m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+" order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc" + " limit " + (limit) + " offset " + offset;
			}else{
				query="select * from MESSAGE_TABLE AS m LEFT JOIN CONVERSATION_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT+" where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=0 AND (m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+"="+conversationPkAccount+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+") order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc" + " limit " + (limit) + " offset " + offset;
			}
			Syso.print(">>>>>>>>> message query :"+query);
			cursor = sqliteDataBase.rawQuery(query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = cursorToMessageRecord(activity, cursor,isGroup,false);
				messageAry.add(message);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db"+e);
		}
		return messageAry;
	}

	/**
	 * Reads the single message at position i in newest-first order (limit 1, offset i); i = 0 is
	 * the newest message.
	 */
	public boolean getLastMessage(Activity activity, int conversationPkAccount, boolean isGroup, int i, String lastMessageTimeStamp) {
		
		int limit = 1;
		Cursor cursor;
		boolean hasNewMessage = true;
		int offset = i * limit;
		try {
			String query = null;
			if(isGroup){
				query="select * from MESSAGE_TABLE AS m LEFT JOIN GROUP_USER_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = u."+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+" where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=1 AND  m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+" order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc" + " limit " + (limit) + " offset " + offset;
			}else{
				query=	"select * from MESSAGE_TABLE AS m LEFT JOIN CONVERSATION_TABLE AS u ON m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+	" = u."+DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT+ " where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=0 AND (m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+"="+conversationPkAccount+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+") order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc" + " limit " + (limit) + " offset " + offset;
			}
			Syso.print(">>>>>>>>> message query :"+query);
			cursor = sqliteDataBase.rawQuery(query,null);
			try {
			cursor.moveToFirst();
			String newMessageTime= cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP));
			// hasNewMessage turns false only when that row's timestamp equals
			// lastMessageTimeStamp. An empty result makes getString fail on the unpositioned
			// cursor, which the outer catch absorbs, so true is returned.
			if(newMessageTime.equals(lastMessageTimeStamp)){
				hasNewMessage = false;
			}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			System.out.println("error in db"+e);
		}
		return hasNewMessage;
	}
	
	// ------------------------------ MEDIA TABLE OPERATIONS -------------------------//
	public ArrayList<MediaData> getMediaInPage(Activity activity,int conversationPkAccount, boolean isGroup, int pageCursor) {
		
		ArrayList<MediaData> mediaDataAry = new ArrayList<MediaData>();
		
		try {
			
			// Only media types 1, 2 and 3 are selected, newest first, with the same group and
			// direct conversation tests as getMessages; the whole result is read.
			String query = null;
			if(isGroup){
				query = "select * from MESSAGE_TABLE AS m where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=1 AND (m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=1 OR m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=2 OR m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=3 ) AND m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+" order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc " ;
			}else{
				query = "select * from MESSAGE_TABLE AS m where m."+DbOpenHelper.COLUMN_MESSAGE_IS_GROUP_MESSAGE+"=0 AND " +
						"(m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=1 OR m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=2 OR "+
								"m."+DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE+"=3 ) " +
						"AND (m."+DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT+"="+conversationPkAccount+" OR m."+DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT+" = "+conversationPkAccount+") order by m."+DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP+" desc " ;
			}
			
			Syso.print(">>>>>>>>> media query :"+query);
			
			Cursor cursor = sqliteDataBase.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				// Rows with no local file path are skipped, so only media already stored on the
				// device is listed.
				if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL_LOCAL)))){
					
					MediaData mediaData = cursorToMediaRecord(cursor);
					mediaDataAry.add(mediaData);
				}
				
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in media db"+e);
		}
		
		return mediaDataAry;
	}
	
	/**
	 * Copies the five media columns; an error stops the mapping silently and leaves the remaining
	 * fields unset.
	 */
	private MediaData cursorToMediaRecord(Cursor cursor) {
		MediaData mediaData = new MediaData();
		try {
			mediaData.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE)));
			mediaData.setTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP)));
			mediaData.setMediaURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL)));
			mediaData.setMediaUrlLocal(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_URL_LOCAL)));
			mediaData.setMessageId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE_ID)));
		} catch (Exception e) {
		}
		return mediaData;
	}
	
	
	
	// ------------------------------ GROUP TABLE OPERATION -------------------------//
		public boolean hasGroupInTable(int pkAccount) {
			boolean hasGroup = false;
			// Same presence check as the other tables, on the group pk column.
			String whereClause = DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = "+ pkAccount;
			try {
				Cursor cursor = sqliteDataBase.query("GROUP_TABLE",
						null, whereClause, null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					hasGroup = true;
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hasGroup;
		}
		
		
		/**
		 * Upserts the group by pk account after upserting each listed member into
		 * GROUP_USER_TABLE. Returns the insert row id (-1 on failure), rows updated, or 0 when a
		 * constraint exception is caught.
		 */
		public long insertUpdateGroup(Group group) {
			ContentValues values = new ContentValues();

			long count = 0;
			try {

				values.put(DbOpenHelper.COLUMN_GROUP_NAME, group.getName());
				values.put(DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY,
						group.isOneWayValue());
				values.put(DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN,
						group.isDisableBurnValue());
				values.put(DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP,
						group.getIsAgencyGroupValue());
				values.put(DbOpenHelper.COLUMN_GROUP_TIME_STAMP,
						group.getTimestamp());
				values.put(DbOpenHelper.COLUMN_GROUP_USERS, group.getGroupUsers());
				values.put(DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT,
						group.getAdminPkAccount());

				values.put(DbOpenHelper.COLUMN_AUTO_BURN, group.getAutoBurn());
				String url = group != null ? group.getImageURL() != null ?  group.getImageURL().isEmpty() ? group.getImageURL() :  group.getImageURL() : "" :"";
				values.put(DbOpenHelper.COLUMN_GROUP_IMAGE_URL, group.getImageURL());

				values.put(DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT,
						group.getAdminPkAccount());
				// The users column put earlier is replaced by the member pks each followed by a
				// comma: members 12 and 34 give "12,34,". With no member list it becomes an empty
				// string.
				StringBuilder builder = new StringBuilder();
				if (group.getUser() != null)
					for (Contact user : group.getUser()) {
						builder.append(user.getPkAccount()
								+ ",");
						// Member rows are keyed only by the user's own pk, so a user in several
						// groups has one row, updated by each group.
						insertUpdateGroupUser(user);
					}

				values.put(DbOpenHelper.COLUMN_GROUP_USERS, builder.toString());

				if (!hasGroupInTable(group.getPkAccount())) {
					values.put(DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT,
							group.getPkAccount());
					count = sqliteDataBase.insert("GROUP_TABLE", null,
							values);
				} else {
					count = sqliteDataBase.update("GROUP_TABLE",
							values,
							DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + "=?",
							new String[] { String.valueOf(group.getPkAccount()) });
				}
			} catch (SQLiteConstraintException ex) {
				ex.printStackTrace();
			}
			return count;
		}
		
		// ------------------------------ GET ALL GROUPS -------------------------//
		public ArrayList<Group> getGroupList(String searchName, String isFlag) 
		{
			ArrayList<Group> array_list = new ArrayList<Group>();
			try {

				Cursor cursor =null;
				String searchItem="";
				String query = null;
				// With the flag Y only agency groups are kept; a search term adds a name substring
				// match bound as the single parameter.
				if (TextUtils.isEmpty(searchName))
				{
					if (isFlag.equalsIgnoreCase("Y"))
						searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+"='"+isFlag+"'";
					else
						searchItem = "";
				}
				else
				{
					if(isFlag.equalsIgnoreCase("Y"))
						searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?" +" AND g."+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+"='Y'";
					else
						searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?";
				}

				 // Each group is left-joined to the messages where its pk is sender or receiver
				 // and grouped per group. Here the filter touches only group columns, so groups
				 // without messages are still listed, with null message fields and an unread count
				 // read as 0. Sorted by name without regard to case.
				 query = "select g." + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT	+ ", g."
						  + DbOpenHelper.COLUMN_GROUP_NAME
						  + ", g." + DbOpenHelper.COLUMN_GROUP_IMAGE_URL
						  + ", g."+ DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY
						  + ", g." + DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN
						  + ", g." + DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP
						  + ", g." + DbOpenHelper.COLUMN_GROUP_TIME_STAMP
						  + ", g." + DbOpenHelper.COLUMN_GROUP_USERS
						  + ", g." + DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT
						  + ", m." + DbOpenHelper.COLUMN_MESSAGE_MESSAGE
						  + ", sum(m." + DbOpenHelper.COLUMN_MESSAGE_IS_READ
						  + ") as unReadCount, max(m." + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP
						  + ") as " + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ""
						  + ", m." + DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE
						  + " from GROUP_TABLE AS g "
						  + " LEFT JOIN MESSAGE_TABLE AS m ON g."
					      + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					      + DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " OR g."
					      + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					      + DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT
					      + searchItem + " group by g."
					      + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " order by g."
					      + DbOpenHelper.COLUMN_GROUP_NAME + " COLLATE NOCASE  ASC ";


				if (!TextUtils.isEmpty(searchName))
				{
					cursor = sqliteDataBase.rawQuery(query, new String[] { "%"+searchName+"%" });
				}
				else
				{
					cursor = sqliteDataBase.rawQuery(query, null);
				}

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Group group = cursorToGroupRecord(cursor);
					array_list.add(group);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array_list;
		}
		public ArrayList<Contact> getAgencyListAsContacts(String searchName)
		{
			ArrayList<Contact> array_list = new ArrayList<Contact>();
			try {

				Cursor cursor =null;
				String searchItem="";
				String[] searchArgs = null;
				String query = null;
				// With no search term there is no where clause, so every group is returned; the
				// agency LIKE '%Y%' filter applies only together with a name search.
				if (TextUtils.isEmpty(searchName))
				{
					searchItem = "";
				}
				else
				{

					searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?" +" and "+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+" Like "+"'%Y%'";
					searchArgs = new String[] { "%"+searchName+"%" };

				}

				 query = "select g." + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT	+ ", g."
						+ DbOpenHelper.COLUMN_GROUP_NAME
						+ ", g." + DbOpenHelper.COLUMN_GROUP_IMAGE_URL
						+ ", g."+ DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY
						+ ", g." + DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN
						+ ", g." + DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP
						+ ", g." + DbOpenHelper.COLUMN_GROUP_TIME_STAMP
						+ ", g." + DbOpenHelper.COLUMN_GROUP_USERS
						+ ", g." + DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT
						+ ", m." + DbOpenHelper.COLUMN_MESSAGE_MESSAGE
						+ ", sum(m." + DbOpenHelper.COLUMN_MESSAGE_IS_READ
						+ ") as unReadCount, max(m." + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP
						+ ") as " + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ""
						+ ", m." + DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE
						+ " from GROUP_TABLE AS g "
						+ " LEFT JOIN MESSAGE_TABLE AS m ON g."
						+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
						+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " OR g."
						+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
						+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT
						+ searchItem + " group by g."
						+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " order by g."
						+ DbOpenHelper.COLUMN_GROUP_NAME + " COLLATE NOCASE  ASC ";



				cursor = sqliteDataBase.rawQuery(query, searchArgs);


				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					Contact contact = cursorToGroupRecordAsContact(cursor);
					array_list.add(contact);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return array_list;
		}
	public ArrayList<Contact> getOnlyGroupListAsContacts(String searchName)
	{
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {

			Cursor cursor =null;
			String searchItem="";
			String[] searchArgs = null;
			String query = null;
			// With no search term there is no where clause, so every group is returned; the LIKE
			// '%N%' agency filter applies only together with a name search.
			if (TextUtils.isEmpty(searchName))
			{
				searchItem = "";
			}
			else
			{

				searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?" +" and "+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+" Like "+"'%N%'";
				searchArgs = new String[] { "%"+searchName+"%" };

			}

			query = "select g." + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT	+ ", g." + DbOpenHelper.COLUMN_GROUP_NAME
					  + ", g." + DbOpenHelper.COLUMN_GROUP_IMAGE_URL
					  + ", g."+ DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY
					  + ", g." + DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN
					  + ", g." + DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP
					  + ", g." + DbOpenHelper.COLUMN_GROUP_TIME_STAMP
					  + ", g." + DbOpenHelper.COLUMN_GROUP_USERS
					  + ", g." + DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT
					  + ", m." + DbOpenHelper.COLUMN_MESSAGE_MESSAGE
					  + ", sum(m." + DbOpenHelper.COLUMN_MESSAGE_IS_READ
					  + ") as unReadCount, max(m." + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP
					  + ") as " + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ""
					  + ", m." + DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE
					  + " from GROUP_TABLE AS g "
					  + " LEFT JOIN MESSAGE_TABLE AS m ON g."
					  + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					  + DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " OR g."
					  + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					  + DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT

					  + searchItem + " group by g."
					  + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " order by g."
					  + DbOpenHelper.COLUMN_GROUP_NAME + " COLLATE NOCASE  ASC ";



			cursor = sqliteDataBase.rawQuery(query, searchArgs);


			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				Contact contact = cursorToGroupRecordAsContact(cursor);
				array_list.add(contact);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return array_list;
	}
	/**
	 * Same query and filters as getGroupList, with each row mapped to a Contact marked as a group.
	 */
	public ArrayList<Contact> getGroupListAsContacts(String searchName, String isFlag)
	{
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {

			Cursor cursor =null;
			String searchItem="";
			String[] searchArgs = null;
			String query = null;
			if (TextUtils.isEmpty(searchName))
			{
				if (isFlag.equalsIgnoreCase("Y"))    // only agency
					searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+"='"+isFlag+"'";
				else
					searchItem = "";
			}
			else
			{
				if(isFlag.equalsIgnoreCase("Y"))
					searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?" +" AND g."+DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP+"='Y'";
				else
					searchItem = " where g."+DbOpenHelper.COLUMN_GROUP_NAME+" Like ?";
				searchArgs = new String[] { "%"+searchName+"%" };
			}

			query = "select g." + DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT	+ ", g."
					+ DbOpenHelper.COLUMN_GROUP_NAME
					+ ", g." + DbOpenHelper.COLUMN_GROUP_IMAGE_URL
					+ ", g."+ DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY
					+ ", g." + DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN
					+ ", g." + DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP
					+ ", g." + DbOpenHelper.COLUMN_GROUP_TIME_STAMP
					+ ", g." + DbOpenHelper.COLUMN_GROUP_USERS
					+ ", g." + DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT
					+ ", m." + DbOpenHelper.COLUMN_MESSAGE_MESSAGE
					+ ", sum(m." + DbOpenHelper.COLUMN_MESSAGE_IS_READ
					+ ") as unReadCount, max(m." + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP
					+ ") as " + DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP + ""
					+ ", m." + DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE
					+ " from GROUP_TABLE AS g "
					+ " LEFT JOIN MESSAGE_TABLE AS m ON g."
					+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					+ DbOpenHelper.COLUMN_MESSAGE_SENDER_PK_ACCOUNT + " OR g."
					+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " = m."
					+ DbOpenHelper.COLUMN_MESSAGE_RECEIVER_PK_ACCOUNT

					+ searchItem

					+ " group by g."
					+ DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + " order by g."
					+ DbOpenHelper.COLUMN_GROUP_NAME + " COLLATE NOCASE  ASC ";



			cursor = sqliteDataBase.rawQuery(query, searchArgs);


			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				Contact contact = cursorToGroupRecordAsContact(cursor);
				array_list.add(contact);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return array_list;
	}
	// ------------------------------ GET PARTICULAR GROUP -------------------------//
	public Contact getParticularGroup(String userPkAccount) 
	{
		// Returns the first group row as a Contact, or a blank Contact when none matches;
		// cursorToGroupContact never returns null, so the loop ends at the first row.
		Contact group = new Contact();
		try {
			Cursor cursor = sqliteDataBase.query("GROUP_TABLE",
					null, DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + "=?",
					new String[] { userPkAccount }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				group = cursorToGroupContact(cursor);
				if (group != null) {
					cursor.close();
					return group;
				}

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}
	
	/**
	 * Reads the aggregated row from getGroupList. The group's timestamp gets the newest message
	 * time, not the stored group timestamp column, and unReadCount is the SQL alias.
	 */
	private Group cursorToGroupRecord(Cursor cursor) {
		Group group = new Group();
		try {
			group.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT)));
			group.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_NAME)));
			group.setTimestamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP)));
			group.setGroupUsers(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USERS)));
			group.setIsAgencyGroup(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP)));
			group.setDisableBurn(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN)));
			group.setOneWay(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY)));
			group.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IMAGE_URL)));
			group.setAdminPkAccount(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT)));
			group.setLastMessage(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE)));
			group.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE)));
			group.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unReadCount")));
		} catch (Exception e) {
		}
		return group;
	}
	/**
	 * Turns a group row into a Contact and updates the name store. isGroup is set last, so an
	 * exception on an earlier column leaves it unset.
	 */
	private Contact cursorToGroupRecordAsContact(Cursor cursor)
	{
		Contact group = new Contact();
		try {
			group.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT)));
			group.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_NAME)));
			SecureActivityManager.setContactName(group.getPkAccount(),group.getName());
			group.setTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_TIME_STAMP)));
			group.setGroupUsers(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USERS)));
			group.setIsAgencyGroup(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP)));
			group.setDisableBurn(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN)));
			group.setOneWay(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY)));
			group.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IMAGE_URL)));
			group.setAdminPkAccount(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT)));
			group.setMessage(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MESSAGE)));
			group.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_MESSAGE_MEDIA_TYPE)));
			group.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unReadCount")));
			group.setIsGroup(1);
		}
		catch (Exception e)
		{
		}
		return group;
	}
	/**
	 * Maps a plain GROUP_TABLE row, which has no message columns, into a group Contact.
	 */
	private Contact cursorToGroupContact(Cursor cursor) {
		Contact contact = new Contact();
		try {
			contact.setPkAccount(cursor.getInt(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT)));
			contact.setName(cursor.getString(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_NAME)));
			contact.setGroupUsers(cursor.getString(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USERS)));
			contact.setIsAgencyGroup(cursor
					.getString(cursor
							.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_AGENCY_GROUP)));
			contact.setDisableBurn(cursor.getInt(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_DISABLE_BURN)));
			contact.setOneWay(cursor.getString(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IS_ONE_WAY)));
			contact.setImageURL(cursor.getString(cursor
					.getColumnIndex(DbOpenHelper.COLUMN_GROUP_IMAGE_URL)));
			contact.setAdminPkAccount(cursor
					.getString(cursor
							.getColumnIndex(DbOpenHelper.COLUMN_GROUP_ADMIN_PK_ACCOUNT)));
			contact.setIsGroup(1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	// ------------------------------ GROUPUSER TABLE OPERATION -------------------------//
	public boolean hasGroupUserInTable(int pkAccount) {
		boolean has = false;
		// Presence check on the member pk column; any matching row gives true.
		String whereClause = DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT + " = "+ pkAccount;
		try {
			Cursor cursor = sqliteDataBase
					.query("GROUP_USER_TABLE", null, whereClause,
							null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				has = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}
	
	/**
	 * Upserts one member keyed by pk account, with the pk put only on insert. Returns the insert
	 * row id, rows updated, or 0 when a constraint exception is caught.
	 */
	public long insertUpdateGroupUser(Contact contact) {
		ContentValues values = new ContentValues();
		long count = 0;
		try {
			values.put(DbOpenHelper.COLUMN_GROUP_USER_NAME, contact.getName());
			values.put(DbOpenHelper.COLUMN_GROUP_USER_TIME_STAMP,contact.getTimeStamp());
			values.put(DbOpenHelper.COLUMN_GROUP_USER_STATUS, contact.getStatus());
			values.put(DbOpenHelper.COLUMN_GROUP_USER_IMAGE_URL,contact.getImageURL());

			if (!hasGroupUserInTable(contact.getPkAccount())) {
				values.put(DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT,contact.getPkAccount());
				count = sqliteDataBase.insert("GROUP_USER_TABLE",null, values);
			} else {
				count = sqliteDataBase.update("GROUP_USER_TABLE",values,DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT + "=?",new String[] { String.valueOf(contact.getPkAccount()) });
			}
		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return count;
	}
	
	// ------------------------------ GET ALL GROUPS USER LIST -------------------------//
	public ArrayList<Contact> getGroupUserList(String groupPkAccount) {
		ArrayList<Contact> array_list = new ArrayList<Contact>();
		try {
			// The argument is a comma-separated list of user pks. "12,34," splits into 12 and 34,
			// since split drops the trailing empty piece, giving "PK=? OR PK=?" with arguments 12
			// and 34; rows come back sorted by member name.
			String[] userPkAry = groupPkAccount.split(",");
			String whereClause = "";
			ArrayList<String> whereArgs = new ArrayList<String>();
			for (int i = 0; i < userPkAry.length; i++) {
				if (!TextUtils.isEmpty(userPkAry[i])) {
					if (i != 0)
						whereClause = whereClause+" OR ";

					whereClause = whereClause+DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+ "=?";
					whereArgs.add(userPkAry[i]);
				}
			}

			Cursor cursor = sqliteDataBase.query("GROUP_USER_TABLE", null, whereClause,whereArgs.toArray(new String[0]), null, null,DbOpenHelper.COLUMN_GROUP_USER_NAME + " asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact contact = cursorToGroupUserRecord(cursor);
				array_list.add(contact);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array_list;
	}
	public Contact getGroupUser(String groupPkAccount)
	{
		Contact contact = null;
		try {
			// Returns the member row for one pk, or null when the argument is empty or no row
			// matches; with several rows the last one read is kept.
			if (!TextUtils.isEmpty(groupPkAccount))
			{
				String whereClause = DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT+ "=?";
				Cursor cursor = sqliteDataBase.query("GROUP_USER_TABLE", null, whereClause,new String[] { groupPkAccount }, null, null,DbOpenHelper.COLUMN_GROUP_USER_NAME + " asc");
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					 contact = cursorToGroupUserRecord(cursor);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	public String getGroupUserListFromGroup(int senderPkAccount) {


		try {
			senderPkAccount = Integer.parseInt(String.valueOf(senderPkAccount));
			String.valueOf(senderPkAccount).replaceAll("'", "");
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
			String.valueOf(senderPkAccount).replaceAll("'", "");
		}

		// Looks for the member list first in GROUP_TABLE and then in the conversation row with the
		// same pk. The first non-null value is HTML-encoded with AntiXSS before it is returned,
		// and "" comes back when neither table has one. Within each table the last matching row
		// wins.
		String gropuUsers = null;
		try {
			senderPkAccount = Integer.parseInt(String.valueOf(senderPkAccount));
			String.valueOf(senderPkAccount).replaceAll("'", "");
			Cursor cursor = sqliteDataBase.query("GROUP_TABLE",
					null, DbOpenHelper.COLUMN_GROUP_PK_ACCOUNT + "= ?",
					new String[] { String.valueOf(senderPkAccount) }, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gropuUsers = cursor.getString(cursor
						.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USERS));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (gropuUsers != null)
			return AntiXSS.EncodeHtml(gropuUsers);

		try {
			senderPkAccount = Integer.parseInt(String.valueOf(senderPkAccount));
			String.valueOf(senderPkAccount).replaceAll("'", "");
			Cursor cursor = sqliteDataBase.query("CONVERSATION_TABLE",
					null, DbOpenHelper.COLUMN_CONVERSATION_PK_ACCOUNT + "= ?",
					new String[] { String.valueOf(senderPkAccount) }, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gropuUsers = cursor.getString(cursor
						.getColumnIndex(DbOpenHelper.COLUMN_CONVERSATION_GROUPS_USER));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (gropuUsers != null)
			return AntiXSS.EncodeHtml(gropuUsers);

		return  "";
	}

	/**
	 * Copies the five member columns; an error stops the mapping silently.
	 */
	private Contact cursorToGroupUserRecord(Cursor cursor) {
		Contact contact = new Contact();
		try {
			contact.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USER_PK_ACCOUNT)));
			contact.setName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USER_NAME)));
			contact.setTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USER_TIME_STAMP)));
			contact.setStatus(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USER_STATUS)));
			contact.setImageURL(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_USER_IMAGE_URL)));
		} catch (Exception e) {
		}
		return contact;
	}
	
	/**
	 * Maps a file row. Encrypted mode and updated value are read in their own try blocks, so a
	 * failure there does not stop the remaining columns.
	 */
	private FileModel cursorToFileRecord(Cursor cursor) {
		FileModel fileModel = new FileModel();
		try {
			fileModel.setFileId(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_ID)));
			fileModel.setFileName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_NAME)));
			fileModel.setCreatedTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_CREATED_TIMESTAMP)));
			fileModel.setLastUpdateTimeStamp(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP)));
			fileModel.setFileThumbnal(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_THUMBNAIL)));
			fileModel.setFileType(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_TYPE)));
			fileModel.setFileSize(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_SIZE)));
			fileModel.setIsCreator(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_IS_CREATOR)));
			fileModel.setMediaType(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_MEDIA_TYPE)));
			fileModel.setFileUrl(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_URL)));
			fileModel.setDownload(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_PERMISSION_DOWNLOAD)));
			fileModel.setForward(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_PERMISSION_FORWARD)));
			fileModel.setFilePath(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_PATH)));
			fileModel.setRootFilePath(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_ROOT_PATH)));
			fileModel.setSpannableFilePath(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_SPANNABLE_FILE_PATH)));
			fileModel.setIsShared(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_IS_SHARED)));
			fileModel.setRootId(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_ROOT_ID)));
			fileModel.setExpiryDate(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_EXPIRY_DATE)));
			fileModel.setFileMessage(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_MESSAGE)));
			fileModel.setFileUrlLocal(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_URL_LOCAL)));
			fileModel.setFolderShare(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_FOLDER_SHARE)));
			fileModel.setLinkedFileId(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_LINKED_FILE_ID)));

			try{
				fileModel.setEncryptedMode(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_ENCRYPTED_MODE)));
			}catch (Exception e){
				e.printStackTrace();
			}



			try{
				fileModel.setUpdatedValue(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_UPDATED_VALUE)));
			}catch (Exception e){
				e.printStackTrace();
			}
			// IS_FOLDER is stored as 2 for a folder and 1 for a file, as insertUpdateFile writes
			// it; here that becomes folder 1 with item type 2, or folder 0 with item type 1.
			if(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_IS_FOLDER))==2){
				fileModel.setFolder(1);
				fileModel.setItemType(2);
			}
			else{
				fileModel.setFolder(0);
				fileModel.setItemType(1);
			}
			fileModel.setPkAccount(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_UPLOADER_PK_ACCOUNT)));
			fileModel.setUploaderName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_UPLOADER_NAME)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileModel;
	}
	
	/**
	 * Without filterPath, lists entries directly under rootId with the given folder code (1 file,
	 * 2 folder) and creator flag, optionally matched by name. With filterPath, the root is ignored
	 * and entries whose breadcrumb path contains filterPath are matched instead.
	 */
	public ArrayList<FileModel> getFilesData(String filterBy,int rootId,int isFolder,int sortBy,int isCreator,String filterPath) {

		ArrayList<FileModel> messageAry = new ArrayList<FileModel>();
		String whereClause = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		Cursor cursor ;
		String orderBy="" ;
		try {
			
			if(TextUtils.isEmpty(filterPath)){
				
				if(!TextUtils.isEmpty(filterBy)) {
					whereClause = DbOpenHelper.COLUMN_FILE_ROOT_ID+"="+rootId+" and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder+" and "+DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator+ " and "+DbOpenHelper.COLUMN_FILE_NAME+ " Like ?";
					whereArgs.add("%"+filterBy+"%");
				}
				else
					whereClause = DbOpenHelper.COLUMN_FILE_ROOT_ID+"="+rootId+" and "+DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator+" and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder;
			}else{
				if(!TextUtils.isEmpty(filterBy)){
					whereClause = DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder+" and "+DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator+" and "+DbOpenHelper.COLUMN_FILE_SPANNABLE_FILE_PATH+" Like ?"+" and "+DbOpenHelper.COLUMN_FILE_NAME+ " Like ?";
					whereArgs.add("%"+filterPath+"%");
					whereArgs.add("%"+filterBy+"%");
				}else{
					whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator+" and "+DbOpenHelper.COLUMN_FILE_SPANNABLE_FILE_PATH+" Like ?"
						+" and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder;
					whereArgs.add("%"+filterPath+"%");
				}
			}
				
			// sortBy 1 and 3 order by name ascending and descending, 2 and 4 by update timestamp;
			// any other value adds no ORDER BY.
			switch (sortBy) {
			case 1:	orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_NAME+ " COLLATE NOCASE ASC";
				break;

			case 2: orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP+ " COLLATE NOCASE ASC";
				break;
				
			case 3: orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_NAME+ " COLLATE NOCASE DESC";
				break;
				
			case 4: orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP+ " COLLATE NOCASE DESC";
				break;

			default:
				break;
			}
			
			String query = null;
			query = "select * from FILE_TABLE where "+whereClause+orderBy;
					
			Syso.print("********* query :"+query);
			// The int filters are part of the SQL text, while the name and path patterns are bound
			// in the order they were added to whereArgs.
			cursor = sqliteDataBase.rawQuery(query,whereArgs.toArray(new String[0]));
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				FileModel fileModel = cursorToFileRecord(cursor);
				messageAry.add(fileModel);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in db"+e);
		}
		return messageAry;
	}

	public String getLastFileTimeStamp() {

		ArrayList<FileModel> messageAry = new ArrayList<FileModel>();
		Cursor cursor;
		String lastCreatedTimeStamp = null;
		try {
			lastCreatedTimeStamp = null;

			// Returns the created timestamp of the first row in ascending order, that is the
			// smallest one, or null when the table is empty or the query fails.
			cursor = sqliteDataBase.query("FILE_TABLE",	null, null, null, null, null,DbOpenHelper.COLUMN_FILE_CREATED_TIMESTAMP + " ASC" );
			cursor.moveToFirst();

			if (cursor.isFirst()) {

				lastCreatedTimeStamp = cursorToFileRecord(cursor).getCreatedTimeStamp();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in db"+e);
		}
		return lastCreatedTimeStamp;
	}

	public int getFileIdIfExists(String fileName,int rootId) {
		
		// Returns the id of the first file with this exact name under rootId, or 0 when none
		// matches.
		String whereClause =  DbOpenHelper.COLUMN_FILE_NAME+ " = ? and "+DbOpenHelper.COLUMN_FILE_ROOT_ID +" = "+ rootId;
		try{
			Cursor cursor =
			sqliteDataBase.query("FILE_TABLE", new String[] { DbOpenHelper.COLUMN_FILE_ID},
					whereClause, new String[] { fileName }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				int fileId = cursor.getInt(0);
				cursor.close();
				return fileId;
			}
			
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean hasFilePathInTable(String filePath,int rootId) {

		boolean has = false;
		 try {
		 // The value is compared with the name column under rootId, not a path column; any
		 // matching row gives true.
		 String whereClause =  DbOpenHelper.COLUMN_FILE_NAME+ " = ? and "+DbOpenHelper.COLUMN_FILE_ROOT_ID +" = "+ rootId;

		 Cursor cursor = sqliteDataBase.query("FILE_TABLE",
		 null, whereClause, new String[] { filePath }, null, null,
		 null); 
		 
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		  has = true;
		  cursor.moveToNext(); 
		 }
		  cursor.close();
		 } 
		 catch (Exception e) {
		  e.printStackTrace(); 
		  }
		 
		return has;
	}

	public int getRootId(int fileId) {
		// Returns the root id of the file, or -1 when the file is not stored.
		String whereClause =  DbOpenHelper.COLUMN_FILE_ID+ " = "+fileId;
		try{
			Cursor cursor =	sqliteDataBase.query("FILE_TABLE", null, whereClause, null, null, null,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				int rootId = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_FILE_ROOT_ID));
				cursor.close();
				return rootId;
			}
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Upserts a file row by file id. Null strings and -1 numbers count as not supplied and are
	 * left out, so an update keeps their stored values, while the shared-user, folder-share,
	 * linked-id, encrypted-mode and shared flags are always written.
	 */
	public long insertUpdateFile(FileModel file) {

		ContentValues values = new ContentValues();
		long count1 = 0;
		try {

			values.put(DbOpenHelper.COLUMN_FILE_ID, file.getFileId());
			
			if(file.getFileName()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_NAME, file.getFileName());
			
			if(file.getCreatedTimeStamp()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_CREATED_TIMESTAMP,file.getCreatedTimeStamp());
			
			if(file.getLastUpdateTimeStamp()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP,file.getLastUpdateTimeStamp());
			
			if(file.getFileThumbnal()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_THUMBNAIL,file.getFileThumbnal());
		
			if(file.getFileType()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_TYPE,file.getFileType());
			
			if(file.getFileSize()!=-1)
				values.put(DbOpenHelper.COLUMN_FILE_SIZE,file.getFileSize());
			
			if(file.getIsCreator()!=-1)
				values.put(DbOpenHelper.COLUMN_FILE_IS_CREATOR,file.getIsCreator());
			
			if(file.getMediaType()!=-1)
				values.put(DbOpenHelper.COLUMN_FILE_MEDIA_TYPE,file.getMediaType());
			
			if(file.getFileUrl()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_URL,file.getFileUrl());
			
			if(file.getDownload()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_PERMISSION_DOWNLOAD,file.getDownload());
			
			if(file.getForward()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_PERMISSION_FORWARD,file.getForward());
			
			if(file.getFilePath()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_PATH,file.getFilePath());
			
			if(file.getRootFilePath()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_ROOT_PATH,file.getRootFilePath());
			
			if(file.getRootId()!=-1)
				values.put(DbOpenHelper.COLUMN_FILE_ROOT_ID,file.getRootId());
				
			if(file.getPkAccount()!=-1)
				values.put(DbOpenHelper.COLUMN_FILE_UPLOADER_PK_ACCOUNT,file.getPkAccount());
			
			if(file.getUploaderName()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_UPLOADER_NAME,file.getUploaderName());
			values.put(DbOpenHelper.COLUMN_FILE_SHARED_PK_ACCOUNT,file.getSharedUserPk());

			values.put(DbOpenHelper.COLUMN_FILE_FOLDER_SHARE,file.getFolderShare());

			try{
				values.put(DbOpenHelper.COLUMN_FILE_ENCRYPTED_MODE, file.getEncryptedMode());
			}catch (Exception e){
				e.printStackTrace();
			}

			try{
				// The updated-value column gets the file id here; setColumnUpdateValue later
				// stamps every row with a packet id.
				values.put(DbOpenHelper.COLUMN_FILE_UPDATED_VALUE,file.getFileId());
			}catch (Exception e){
				e.printStackTrace();
			}

			try {
				values.put(DbOpenHelper.COLUMN_FILE_LINKED_FILE_ID,file.getLinkedFileId());
			}catch (Exception e) {
				e.printStackTrace();
			}
			values.put(DbOpenHelper.COLUMN_FILE_IS_SHARED, file.getIsShared());

			if(!TextUtils.isEmpty(file.getFileUrlLocal()))
				values.put(DbOpenHelper.COLUMN_FILE_URL_LOCAL,file.getFileUrlLocal());

			// Builds the breadcrumb path used by getFilesData's path filter: root path "Docs/Work"
			// becomes "MyFiles>Docs>Work", and an empty one just "MyFiles". The passed file object
			// is updated too.
			if(!TextUtils.isEmpty(file.getRootFilePath()))
				file.setSpannableFilePath("MyFiles>"+file.getRootFilePath().replace('/','>'));
			else
				file.setSpannableFilePath("MyFiles");

			values.put(DbOpenHelper.COLUMN_FILE_SPANNABLE_FILE_PATH, file.getSpannableFilePath());
			
			if(file.getExpiryDate()!=null)
				values.put(DbOpenHelper.COLUMN_FILE_EXPIRY_DATE,file.getExpiryDate());
			
			// A folder flag of 1 is stored as 2 and anything else as 1; cursorToFileRecord
			// reverses this.
			if(file.isFolder()==1)
				values.put(DbOpenHelper.COLUMN_FILE_IS_FOLDER,2);
			else
				values.put(DbOpenHelper.COLUMN_FILE_IS_FOLDER,1);

			if (file.getFileMessage() != null)
				values.put(DbOpenHelper.COLUMN_FILE_MESSAGE,file.getFileMessage());

			
			// Update returns rows changed; insert returns the new row id, or -1 on failure.
			if(hasFileIntable(file.getFileId())){
				
				count1 = sqliteDataBase.update("FILE_TABLE",values,DbOpenHelper.COLUMN_FILE_ID + "= ?",
										new String[]{String.valueOf( file.getFileId())});	
			}else{
			
				values.put(DbOpenHelper.COLUMN_FILE_ID,file.getFileId());
				count1 = sqliteDataBase.insert("FILE_TABLE", null,values);
			}
			

		} catch (SQLiteConstraintException ex) {
			ex.printStackTrace();
		}
		return count1;
	}
	
	private boolean hasFileIntable(int fileId) {
		boolean hasFile = false;
		// Presence check on the file id column; any matching row gives true.
		String whereClause = DbOpenHelper.COLUMN_FILE_ID + "="+ fileId;
		try {
			Cursor cursor = sqliteDataBase.query("FILE_TABLE", null, whereClause,null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasFile = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasFile;
	}
	
	/**
	 * Returns the number of rows removed, 0 when none matched or the delete failed.
	 */
	public long deleteFileUsingFileId(int fileId) {
		int res = 0;
		try {
			String whereClause= DbOpenHelper.COLUMN_FILE_ID+ " =? ";
			Syso.print("INSIDE DELETE");
			res = sqliteDataBase.delete("FILE_TABLE",whereClause,new String[]{String.valueOf(fileId)});
	   } catch (Exception e) {
		   Syso.print("INSIDE DELETE ERROR");
		   e.printStackTrace();
	   }
		return res;
	}
	
	
	public boolean checkFilePath(String filePath,int rootId) {
		return hasFilePathInTable(filePath,rootId);
	}
	
	// ------------------------------ GET SHARED FILES -------------------------//
	public ArrayList<FileModel> getSharedFiles(String searchName, int sharedWith,boolean isAgencySharing,int sortBy,int isCreator,int isFolder,int selectedRootId) 
	{
		ArrayList<FileModel> array_list = new ArrayList<FileModel>();
		try {

			Cursor cursor = null;

			// Three modes: agency sharing lists distinct uploaders; sharedWith -1 lists entries
			// under selectedRootId; any other value lists entries uploaded by sharedWith whose
			// root is one of the folder ids picked by the subquery.
			String whereClause = "";
			String[] searchArgs = null;
			// In that subquery AND binds tighter than OR, so a root qualifies when its
			// folder-share flag is 1, or when it is shared with sharedWith and its linked id is 0.
			if(!TextUtils.isEmpty(searchName)){
				if(isAgencySharing)
				whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator + " and " +DbOpenHelper.COLUMN_FILE_UPLOADER_NAME+" Like ?";
				else if (sharedWith==-1)
				whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator + " and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder+" and "+DbOpenHelper.COLUMN_FILE_ROOT_ID+"="+selectedRootId+" and "
						+DbOpenHelper.COLUMN_FILE_NAME+
						" Like ?";
				else
				whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator + " and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+ isFolder+" and "+DbOpenHelper.COLUMN_FILE_UPLOADER_PK_ACCOUNT+"="+sharedWith+" and "+DbOpenHelper.COLUMN_FILE_ROOT_ID+" IN "+"(select "+DbOpenHelper.COLUMN_FILE_ID+" from FILE_TABLE where "+DbOpenHelper.COLUMN_FILE_FOLDER_SHARE+"=1 or "+ DbOpenHelper.COLUMN_FILE_SHARED_PK_ACCOUNT +"="+sharedWith+" and "+DbOpenHelper.COLUMN_FILE_LINKED_FILE_ID+"=0)"+" and "
						+DbOpenHelper.COLUMN_FILE_NAME+
						" Like ?";
				searchArgs = new String[] { "%"+searchName+"%" };
			}
			else{

				if(isAgencySharing)
				whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator;
				else if (sharedWith==-1)
				whereClause = DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator + " and "+DbOpenHelper.COLUMN_FILE_ROOT_ID+"="+selectedRootId+" and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder;
				else
				whereClause =  DbOpenHelper.COLUMN_FILE_IS_CREATOR+"="+isCreator+" and "+DbOpenHelper.COLUMN_FILE_IS_FOLDER+"="+isFolder+" and "+DbOpenHelper.COLUMN_FILE_ROOT_ID+" IN "+"(select "+DbOpenHelper.COLUMN_FILE_ID+" from FILE_TABLE where "+DbOpenHelper.COLUMN_FILE_FOLDER_SHARE+"=1 or "+ DbOpenHelper.COLUMN_FILE_SHARED_PK_ACCOUNT + "="+sharedWith+" and "+DbOpenHelper.COLUMN_FILE_LINKED_FILE_ID+"=0)"+" and "+DbOpenHelper.COLUMN_FILE_UPLOADER_PK_ACCOUNT+"="+sharedWith;
			}

			String orderBy="" ;

			// Sorts 1 and 3 go by uploader name in agency mode, where rows carry no file name; 2
			// and 4 go by update timestamp; other values add no ORDER BY.
			switch (sortBy) {
				case 1:	if(!isAgencySharing )
						orderBy = " ORDER BY "+DbOpenHelper.COLUMN_FILE_NAME+ " COLLATE NOCASE ASC";
					else
						orderBy = " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPLOADER_NAME+ " COLLATE NOCASE ASC";
					break;

			case 2: orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP+ " COLLATE NOCASE ASC";
				break;

			case 3:     if(!isAgencySharing )
				orderBy = " ORDER BY "+DbOpenHelper.COLUMN_FILE_NAME+ " COLLATE NOCASE DESC";
			else
				orderBy = " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPLOADER_NAME+ " COLLATE NOCASE DESC";

					break;

			case 4: orderBy =  " ORDER BY "+DbOpenHelper.COLUMN_FILE_UPDATED_TIMESTAMP+ " COLLATE NOCASE DESC";
					break;

			default:
					break;
			}

			String query = "select * from FILE_TABLE where "+whereClause+orderBy;

			// Agency mode replaces the select list with distinct uploader pk and name, which the
			// loop below reads by position 0 and 1.
			if(isAgencySharing)
			query = "select DISTINCT "+ DbOpenHelper.COLUMN_FILE_UPLOADER_PK_ACCOUNT+", "+DbOpenHelper.COLUMN_FILE_UPLOADER_NAME+" from FILE_TABLE where "+whereClause+orderBy;


			Syso.print("********* query :"+query);
			cursor = sqliteDataBase.rawQuery(query,searchArgs);
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				FileModel fileModel =  new FileModel();

				if(isAgencySharing){

					// Each uploader becomes a folder-like item: item type 2, media type 111,
					// creator flag 0 and file id -1, with the uploader's name in the file name
					// field.
					fileModel.setPkAccount(cursor.getInt(0));
					fileModel.setFileName(cursor.getString(1));
					fileModel.setItemType(2);
					fileModel.setMediaType(111);
					fileModel.setIsCreator(0);
					fileModel.setFileId(-1);
				}
				else{
					fileModel = cursorToFileRecord(cursor);

					// The item type follows the requested folder code: 2 for folders, 1 otherwise.
					if(isFolder==2)
						fileModel.setItemType(2);
					else
						fileModel.setItemType(1);
				}
				array_list.add(fileModel);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in db"+e);
		}

		return array_list;
	}

	public void deleteFiles(ArrayList<FileModel> filesToDelete) {
		// Deletes each file by id one at a time; each delete prints its own errors and the loop
		// continues.
		for(int i=0;i< filesToDelete.size();i++){
			int fileIdToBeDeleted = filesToDelete.get(i).getFileId();
			deleteFileUsingFileId(fileIdToBeDeleted);
		}
	}

	public int getFileIdIfExist(String filename, int rootId) {

		return getFileIdIfExists(filename,rootId);
	}

	/**
	 * Removes every file row whose id is not in SecureActivityManager.fileIDs and then clears that
	 * shared collection, even after a failure. An empty collection returns before any statement is
	 * built, so no delete runs. The return value is 0 in every case.
	 */
	public long deleteFilesHavingUpdateValueIsZero() {
		long deletedRows=0;
		Syso.print("DELETE " + SecureActivityManager.fileIDs.size());
		if (SecureActivityManager.fileIDs.isEmpty()){
				return deletedRows;
		}

		try{
			Syso.print("DELETE HAPPEN :: start");
			String sql = "DELETE FROM FILE_TABLE where "+DbOpenHelper.COLUMN_FILE_ID+" NOT IN (" +
					SecureActivityManager.fileIDs.toString()+")";
			// The collection's string form has square brackets; stripping them leaves the
			// comma-separated ids for the IN list, so [5, 9] becomes 5, 9.
			sql=sql.replaceAll("\\[","").replaceAll("\\]","");
			sqliteDataBase.execSQL(sql);
			Syso.print(new StringBuilder().append("DELETE HAPPEN :: rows deleted  ").append(deletedRows).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("DELETE EXCEPTION"+ex);
		}
		SecureActivityManager.fileIDs.clear();
		return 0;
	}

	/**
	 * Stamps every file row with packetId. This is skipped, returning 0, while
	 * Utils.skipFileUpdateStamp is set.
	 */
	public long setColumnUpdateValue(int packetId) {
		long deletedRows=0;
		if(Utils.skipFileUpdateStamp)
			return 0;
		try{
			ContentValues values = new ContentValues();
			values.put(DbOpenHelper.COLUMN_FILE_UPDATED_VALUE, packetId);
			// A null where clause updates every row; the returned value is the number of rows
			// changed.
			deletedRows = sqliteDataBase.update("FILE_TABLE", values, null, null);
			Syso.print("setColumnUpdateValue :: rows affected  "+deletedRows);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deletedRows;

	}

	/**
	 * Returns true when at least one stored row has its root id among the selected items' ids,
	 * meaning a selected folder has children. folderSelected must not be empty, because the id
	 * join runs outside the try.
	 */
	public boolean isFolderContainFiles(ArrayList<FileModel> folderSelected) {
		String selectedFileIDs = getCommaSepFileIDs(folderSelected);
		String whereClause = DbOpenHelper.COLUMN_FILE_ROOT_ID + " IN (" + selectedFileIDs + ")";
		
		boolean isEmpty = false;
		try{
			Cursor cursor = sqliteDataBase.query("FILE_TABLE", null, whereClause, null, null, null, null);
			cursor.moveToFirst();		
			// The local named isEmpty is set true as soon as one child row is found, and the loop
			// stops there.
			while (!cursor.isAfterLast()) {
				cursor.moveToNext();
				isEmpty = true;
				break;
			}
			cursor.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return isEmpty;
	}

	private String getCommaSepFileIDs(ArrayList<FileModel> folderSelected) {

		StringBuilder sb = new StringBuilder();
		for(int i=0;i< folderSelected.size();i++){
			FileModel fileModel = folderSelected.get(i);
			sb.append(fileModel.getFileId());
			sb.append(",");
			
		}
		// Joins ids with trailing commas and cuts the last one, so ids 4 and 7 give "4,7". An
		// empty list makes substring(0, -1) throw.
		return sb.substring(0,sb.length()-1);
	}
}
