/*
 * Keeps process-wide, in-memory UI state in static collections that every caller shares: the media
 * type code for each file extension, the selected contact and group ids, span text keyed by
 * integer ids, per-object social counters and image URLs, and follow, like, verify and block
 * flags. Getters return a default when a key is missing (0, "", null, -1 or a fixed message).
 * Setters ignore null or non-positive keys. The on...Changed and on...Commented methods only
 * change counters that a matching set...Count call has already added. The clearSpan... methods
 * trim the span maps by numeric key.
 */
package com.welrolor.securedcomm;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SecureActivityManager {
	/**
	 * Built once, when the class loads, by upDateHashMap(). It is declared before every other
	 * static field, so it is ready before any other static initializer could call getTypeCode.
	 */
	private static HashMap<String,Integer> types = upDateHashMap();

	
	/**
	 * The selection sets and span maps are public, so code outside this class can change them
	 * without going through the positive-id checks in the setters below.
	 */
	public static HashSet<Integer> selectedContactsId = new HashSet<>();
	public static HashSet<Integer> selectedgroupsId = new HashSet<>();
	public static HashMap<Integer, String> spanMap = new HashMap<>();
	public static HashMap<Integer, String> spanMapShared = new HashMap<>();

	private static HashMap<Integer, String> contactName = new HashMap<>();

	private static HashSet<String> span = new HashSet<String>();
	public static HashSet<String> fileIDs = new HashSet<String>();
	private static HashMap<String, String> defaultMessageFileOrFolder = new HashMap<>();
	
	
	private static HashSet<String> followingIds= new HashSet<String>();
	private static HashSet<String> likedRoastsIds= new HashSet<String>();
	private static HashSet<String> verifiedUserIds= new HashSet<String>();
	private static HashMap<String,Integer> roastLikesCount= new HashMap<String,Integer>();
	private static HashMap<String,Integer> roastCommentsCount= new HashMap<String,Integer>();
	private static HashMap<String,String> roastImageurl= new HashMap<String,String>();
	private static HashMap<String,String> videoThumburl= new HashMap<String,String>();
	private static HashMap<String,String> linkImageurl= new HashMap<String,String>();
	private static HashMap<String,String> userImageurl= new HashMap<String,String>();
	private static HashMap<String,String> newsImageurl= new HashMap<String,String>();
	private static HashMap<String,String> nameUserRoasting= new HashMap<String,String>();
	private static HashMap<String,Integer> userRoastsCount= new HashMap<>();
	private static HashMap<String,Integer> userFollowersCount= new HashMap<>();
	private static HashMap<String,Integer> userFollowingCount= new HashMap<>();
	private static HashSet<String> likedNewsIds= new HashSet<>();
	private static HashMap<String,Integer> newsLikesCount= new HashMap<String,Integer>();
	private static HashMap<String,Integer> newsCommentsCount= new HashMap<String,Integer>();
	private static HashSet<String> blockingIds= new HashSet<>();
	private static HashMap<Integer,Integer> idSpanMap=new HashMap<>();
	private static HashMap<Integer,Integer> idSpanMapShared=new HashMap<>();
	private static  HashMap<Integer,String> uploaderNameMap=new HashMap<Integer,String>();
	public static boolean cancelEncryption=false;
	/**
	 * Does an exact key lookup, so path must already be just the extension with its dot. ".jpg"
	 * gives 11, but "photo.jpg" or the mixed-case ".Jpg" is not a key and falls through to 101. A
	 * null path also gives 101.
	 */
	public static int getTypeCode(String path)
	{
		if(path != null && types.containsKey(path))
		{
			return types.get(path);
		}
		return 101;
	}

	// Maps file extensions to media type codes
	public static HashMap<String,Integer> upDateHashMap()
	{

		// Each call returns a new map. Every extension appears only in all-lowercase and
		// all-uppercase form. Codes group the extensions: 11 images, 21 video, 31 audio, 61
		// doc/docx, 71 ppt/pptx, 81 xls/xlsx, 91 pdf.
		HashMap<String,Integer> items =new HashMap<String,Integer>();

		items.put(".jpg",11);
		items.put(".png",11);
		items.put(".jpeg",11);
		items.put(".gif",11);
		items.put(".PNG",11);
		items.put(".JPEG",11);
		items.put(".GIF",11);
		items.put(".JPG",11);
		items.put(".mp4",21);
		items.put(".3gpp",21);
		items.put(".mov",21);
		items.put(".mpeg",21);
		items.put(".3gp",21);
		items.put(".MP4",21);
		items.put(".3GPP",21);
		items.put(".MOV",21);
		items.put(".MPEG",21);
		items.put(".3GP",21);
		items.put(".doc",61);
		items.put(".docx",61);
		items.put(".DOCX",61);
		items.put(".DOC",61);
		items.put(".ppt",71);
		items.put(".pptx",71);
		items.put(".PPTX",71);
		items.put(".PPT",71);
		items.put(".xls",81);
		items.put(".xlsx",81);
		items.put(".XLS",81);
		items.put(".XLSX",81);
		items.put(".pdf",91);
		items.put(".PDF",91);
		items.put(".mp3",31);
		items.put(".aac",31);
		items.put(".caf",31);
		items.put(".wav",31);
		items.put(".wma",31);
		items.put(".MP3",31);
		items.put(".AAC",31);
		items.put(".CAF",31);
		items.put(".WAV",31);
		items.put(".WMA",31);


		return items;
	}

	/**
	 * Calls getTypeCode directly, so the same exact-extension rule and the 101 fallback apply to
	 * thumbPath.
	 */
	public static int updateMediaType(String thumbPath){

		return getTypeCode(thumbPath);

	}
	
	public static boolean isFollowing(String objectId){
		return followingIds.contains(objectId);
	}

	/**
	 * A null id is ignored. Adding an id already present, or removing one that is absent, leaves
	 * the set unchanged.
	 */
	public static void setFollowingStaus(String objectId, boolean status){
		if(objectId!=null){
			if(status){
				followingIds.add(objectId);
			}else{
				followingIds.remove(objectId);
			}
		}
	}
	/**
	 * TextUtils.isEmpty rejects both null and "", so neither is ever stored in fileIDs.
	 */
	public static void addFileIds(String FileID){

		try{
			if(!TextUtils.isEmpty(FileID))
			fileIDs.add(FileID);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static boolean isRoastLiked(String objectId){
		return likedRoastsIds.contains(objectId);
	}

	public static boolean isContactSelected(int objectId){
		return selectedContactsId.contains(objectId);
	}
	public static boolean isGroupSelected(int objectId){
		return selectedgroupsId.contains(objectId);
	}
	public static boolean hasFileId(String objectId){
		return fileIDs.contains(objectId);
	}

	public static boolean isNewsLiked(String objectId){
		return likedNewsIds.contains(objectId);
	}
	
	public static void setRoastLikedStaus(String objectId, boolean status){
		if(objectId!=null){
			if(status){
				likedRoastsIds.add(objectId);
			}else{
				likedRoastsIds.remove(objectId);
			}
		}
	}
	
	/**
	 * Ids of 0 or below are dropped without notice, so isContactSelected always reports false for
	 * them. setGroupsSelectedStatus applies the same rule to groups.
	 */
	public static void setContactSelectedStatus(int objectId, boolean status){
		if(objectId>0){
			if(status){
				selectedContactsId.add(objectId);
			}else{
				selectedContactsId.remove(objectId);
			}
		}
	}
	
	public static void setGroupsSelectedStatus(int objectId, boolean status){
		if(objectId>0){
			if(status){
				selectedgroupsId.add(objectId);
			}else{
				selectedgroupsId.remove(objectId);
			}
		}
	}
	
	public static void setNewsLikedStaus(String objectId, boolean status){
		if(objectId!=null){
			if(status){
				likedNewsIds.add(objectId);
			}else{
				likedNewsIds.remove(objectId);
			}
		}
	}
	
	public static boolean isUserVerified(String objectId){
		return verifiedUserIds.contains(objectId);
	}
	
	public static void setUserVerified(String objectId, boolean status){
		if(objectId!=null){
			if(status){
				verifiedUserIds.add(objectId);
			}else{
				verifiedUserIds.remove(objectId);
			}
		}
	}
	
	/**
	 * A missing entry gives 0, the same value as a stored count of zero, so callers cannot tell
	 * "not loaded" from "no likes".
	 */
	public static int getRoastLikeCount(String objectId){
		if(objectId!=null && roastLikesCount.containsKey(objectId)){
			return roastLikesCount.get(objectId);
		}else{
			return 0;
		}
	}
	/**
	 * Returns "" when nothing is stored. If setRoastImageUrl stored a null Url, containsKey is
	 * true and null comes back instead.
	 */
	public static  String getRoastImageUrl(String objectId){
		if(objectId!=null && roastImageurl.containsKey(objectId)){
				return roastImageurl.get(objectId);
		}else{
			return "";
		}
	}
	/**
	 * The guard accepts id 0, but setContactName only stores ids above 0. So getContactName(0)
	 * always returns "".
	 */
	public static  String getContactName(int id){
		if(id>=0 && contactName.containsKey(id)){
			return contactName.get(id);
		}else{
			return "";
		}
	}
	public static  String getSpanEntry(int spanId){
		if(spanId>=0 && spanMap.containsKey(spanId)){
			return spanMap.get(spanId);
		}else{
			return "";
		}
	}
	/**
	 * Returns the fixed removal message when the key is null, empty or unknown. If
	 * addDefaultMesageFileFolder stored a null msg, null is returned instead of that message.
	 */
	public static  String getDefaultMessageForFilefolder(String filefolderId){
		if(!TextUtils.isEmpty(filefolderId) && defaultMessageFileOrFolder.containsKey(filefolderId))
			return defaultMessageFileOrFolder.get(filefolderId);
		return "File/Folder has been removed";
	}

	public static  String getSpanEntryShared(int spanId){
		if(spanId>=0 && spanMapShared.containsKey(spanId)){
			return spanMapShared.get(spanId);
		}else{
			return "";
		}
	}
	/**
	 * -1 is the not-found result. Keys added through addSpanId are always positive, so any
	 * non-positive id also gives -1.
	 */
	public static  int getSpanId(int id){
		if(id>=0 && idSpanMap.containsKey(id)){
			return idSpanMap.get(id);
		}else{
			return -1;
		}
	}
	public static  int getSpanIdShared(int id){
		if(id>=0 && idSpanMapShared.containsKey(id)){
			return idSpanMapShared.get(id);
		}else{
			return -1;
		}
	}

	public static  String getNameUserRoasting(String objectId){
		if(objectId!=null && nameUserRoasting.containsKey(objectId)){
			return nameUserRoasting.get(objectId);
		}else{
			return "";
		}
	}
	
	/**
	 * Unlike the roast and user image getters, which fall back to "", this getter and the link and
	 * news image getters return null, so callers must check for null.
	 */
	public static  String getVideoThumbnailUrl(String objectId){
		if(objectId!=null && videoThumburl.containsKey(objectId)){
			return videoThumburl.get(objectId);
		}else{
			return null;
		}
	}
	
	public static  String getLinkImageUrl(String objectId){
		if(objectId!=null && linkImageurl.containsKey(objectId)){
			return linkImageurl.get(objectId);
		}else{
			return null;
		}
	}
	
	public static  String getNewsImageUrl(String objectId){
		if(objectId!=null && newsImageurl.containsKey(objectId)){
			return newsImageurl.get(objectId);
		}else{
			return null;
		}
	}
	
	public static  String getUserImageUrl(String objectId){
		if(objectId!=null && userImageurl.containsKey(objectId)){
			return userImageurl.get(objectId);
		}else{
			return "";
		}
	}
	
	public static  int getNewsLikeCount(String objectId){
		if(objectId!=null && newsLikesCount.containsKey(objectId)){
			return newsLikesCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	/**
	 * Replaces any earlier count. This seeding is what lets onRoastLikeStausChanged adjust the
	 * entry later.
	 */
	public static void setRoastLikeCount(String objectId, int count){
		if(objectId!=null){
			roastLikesCount.put(objectId, count);
		}
	}
	public static void setRoastImageUrl(String objectId, String Url){
		if(objectId!=null){
			roastImageurl.put(objectId, Url);
		}
	}
	
	/**
	 * Only positive ids are stored. A null cname is kept, and getContactName then returns null for
	 * that id.
	 */
	public static void setContactName(int id, String cname){
		if(id>0){
			contactName.put(id, cname);
		}
	}
	
	public static void addSpanEntry(int id, String spanEntry){
		if(id>0){
			spanMap.put(id, spanEntry);
		}
	}
	/**
	 * Keys that are null or "" are skipped. msg is stored as given, even when it is null.
	 */
	public static void addDefaultMesageFileFolder(String key, String msg){
		if(!TextUtils.isEmpty(key)){
			defaultMessageFileOrFolder.put(key, msg);
		}
	}
	public static void addSpanEntryShared(int id, String spanEntry){
		if(id>0){
			spanMapShared.put(id, spanEntry);
		}
	}
	
	
	public static void setNameOfUserRoasting(String objectId,String roasting){
		if(objectId!=null){
			nameUserRoasting.put(objectId,roasting);
		}
	}
	
	public static void setLinkImageurl(String objectId, String url){
		if(objectId!=null){
			linkImageurl.put(objectId, url);
		}
	}
	
	public static void setUserImageurl(String objectId, String url){
		if(objectId!=null){
			userImageurl.put(objectId, url);
		}
	}
	
	public static void setNewsImageurl(String objectId, String url){
		if(objectId!=null){
			newsImageurl.put(objectId, url);
		}
	}
	
	public static void setNewsLikeCount(String objectId, int count){
		if(objectId!=null){
			newsLikesCount.put(objectId, count);
		}
	}
	
	/**
	 * Does nothing until setRoastLikeCount has added the id. A null id also does nothing, because
	 * no setter stores a null key. A true status adds one. A false status subtracts one but never
	 * goes below zero: a stored 0 stays 0 after an unlike.
	 */
	public static void onRoastLikeStausChanged(String objectId, boolean status){
		if(roastLikesCount.containsKey(objectId)){
			if(status){
				int n = roastLikesCount.get(objectId);
				n++;
				roastLikesCount.put(objectId, n);
			}else{
				int n = roastLikesCount.get(objectId);
				n--;
				if(n<0){
					n=0;
				}
				roastLikesCount.put(objectId, n);
			}
		}
	}
	
	/**
	 * Same rules as onRoastLikeStausChanged, applied to news like counts.
	 */
	public static void onNewsLikeStausChanged(String objectId, boolean status){
		if(newsLikesCount.containsKey(objectId)){
			if(status){
				int n = newsLikesCount.get(objectId);
				n++;
				newsLikesCount.put(objectId, n);
			}else{
				int n = newsLikesCount.get(objectId);
				n--;
				if(n<0){
					n=0;
				}
				newsLikesCount.put(objectId, n);
			}
		}
	}
	
	public static int getRoastCommentCount(String objectId){
		if(objectId!=null && roastCommentsCount.containsKey(objectId)){
			return roastCommentsCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	public static void setRoastCommentCount(String objectId,int count){
		if(objectId!=null){
			roastCommentsCount.put(objectId, count);
		}
	}
	
	public static int getNewsCommentCount(String objectId){
		if(objectId!=null && newsCommentsCount.containsKey(objectId)){
			return newsCommentsCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	public static void setNewsCommentCount(String objectId,int count){
		if(objectId!=null){
			newsCommentsCount.put(objectId,count);
		}
	}
	
	/**
	 * Adds one only when a comment count for the id was set earlier. Unknown ids are ignored.
	 */
	public static void onRoastCommented(String objectId){
		if(roastCommentsCount.containsKey(objectId)){
				int n = roastCommentsCount.get(objectId);
				n++;
				roastCommentsCount.put(objectId, n);
		}
	}
	
	/**
	 * This decrement has no floor, unlike the like counters. A stored 0 becomes -1, and
	 * getRoastCommentCount then returns -1.
	 */
	public static void onRoastCommentdeleted(String objectId){
		if(roastCommentsCount.containsKey(objectId)){
			int n = roastCommentsCount.get(objectId);
			n--;
			roastCommentsCount.put(objectId, n);
	 }
    }
	public static void onNewsCommented(String objectId){
		if(newsCommentsCount.containsKey(objectId)){
			int n = newsCommentsCount.get(objectId);
			n++;
			newsCommentsCount.put(objectId, n);
		}
}
	
	public static int getUserRoastCount(String objectId){
		if(objectId!=null && userRoastsCount.containsKey(objectId)){
			return userRoastsCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	public static void setUserRoastCount(String objectId,int count){
		if(objectId!=null){
			userRoastsCount.put(objectId,count);
		}
	}
	
	/**
	 * The flag works the opposite way from the like handlers. false adds one, and true subtracts
	 * one unless the count is already 0. For example, a stored 3 becomes 4 with false and 2 with
	 * true.
	 */
	public static void onUserRoastCountChanged(String objectId, boolean state){
		if(userRoastsCount.containsKey(objectId)){
				int n = userRoastsCount.get(objectId);
					if(!state){
						n++;
					}else{
						if(n!=0){
							n--;
						}
					}
				userRoastsCount.put(objectId, n);
		}
	}
	
	public static int getUserFollowersCount(String objectId){
		if(objectId!=null && userFollowersCount.containsKey(objectId)){
			return userFollowersCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	public static void setUserFollowersCount(String objectId,int count){
		if(objectId!=null){
			userFollowersCount.put(objectId, count);
		}
	}
	
	/**
	 * Same inverted flag as onUserRoastCountChanged: false increments, and true decrements with a
	 * floor of zero.
	 */
	public static void onUserFollowersCountChanged(String objectId, boolean state){
		if(userFollowersCount.containsKey(objectId)){
				int n = userFollowersCount.get(objectId);
				if(!state){
					n++;
				}else{
					if(n!=0){
					n--;
					}
				}
				userFollowersCount.put(objectId, n);
			
		}
	}
	
	public static int getUserFollowingCount(String objectId){
		if(objectId!=null && userFollowingCount.containsKey(objectId)){
			return userFollowingCount.get(objectId);
		}else{
			return 0;
		}
	}
	
	public static void setUserFollowingCount(String objectId,int count){
		if(objectId!=null){
			userFollowingCount.put(objectId, count);
		}
	}
	
	/**
	 * Same rule again, for following counts. The else-if keeps a stored 0 from dropping to -1.
	 */
	public static void onUserFollowingCountChanged(String objectId, boolean state){
		if(userFollowingCount.containsKey(objectId)){
				int n = userFollowingCount.get(objectId);
				if(!state){
					n++;
				}else if(n!=0){
					n--;
				}
				userFollowingCount.put(objectId, n);
		}
	}
	
	public static void setVideoThumbnailurl(String objectId, String thumbnailUrl){
		if(objectId!=null){
			videoThumburl.put(objectId, thumbnailUrl);
		}
	}
	
	public static boolean isBlocked(String userId){
		return blockingIds.contains(userId);
	}
	/**
	 * Null ids are ignored. isBlocked(null) is always false, because a null is never added.
	 */
	public static void setBlockStaus(String objectId, boolean status){
		if(objectId!=null){
			if(status){
				blockingIds.add(objectId);
			}else{
				blockingIds.remove(objectId);
			}
		}
	}
	/**
	 * Keys of 0 or below are dropped, which keeps -1 free as the not-found result of getSpanId.
	 */
	public static void addSpanId(int key,int spanId){
		if(key>0){
			idSpanMap.put(key,spanId);
		}
	}
	public static void addSpanIdShared(int key,int spanId){
		if(key>0){
			idSpanMapShared.put(key,spanId);
		}
	}
	/**
	 * Keeps only the entries whose key is at most remainingSize. For example, keys {1,2,3,5} with
	 * remainingSize 2 leave {1,2}. Removal goes through the iterator because removing from the map
	 * inside the loop would throw ConcurrentModificationException.
	 */
	public static void clearSpanIDSelective(int remainingSize){
		try{
			Iterator<Integer> keys = idSpanMap.keySet().iterator();
			while(keys.hasNext()){
				if(keys.next()>remainingSize){
					keys.remove();
				}}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same trim as clearSpanIDSelective, applied to the shared id-to-span map.
	 */
	public static void clearSpanIDSelectiveShared(int remainingSize){
		try {
			Iterator<Integer> keys = idSpanMapShared.keySet().iterator();
			while(keys.hasNext()){
				if(keys.next()>remainingSize){
					keys.remove();
				}}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Trims the span text map the same way. Calling it with the same remainingSize as
	 * clearSpanIDSelective keeps the id and text maps cut to the same keys.
	 */
	public static void clearSpanSelective(int remainingSize){
		try {
			Iterator<Integer> keys = spanMap.keySet().iterator();
			while(keys.hasNext()){
				if(keys.next()>remainingSize){
					keys.remove();
				}}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void clearSpanSelectiveShared(int remainingSize){
		try {
			Iterator<Integer> keys = spanMapShared.keySet().iterator();
			while(keys.hasNext()){
				if(keys.next()>remainingSize){
					keys.remove();
				}}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Clears every id-to-span mapping. After this, getSpanId returns -1 for every id until
	 * addSpanId adds entries again.
	 */
	public static void clearSpanIdMap(){
		try{
			idSpanMap.clear();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public static void clearSpanIdMapShared(){
		try{
			idSpanMapShared.clear();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the account has no entry or its stored name is null. The int key is boxed
	 * for the lookup, so any int value, negative or zero included, can match.
	 */
	public static  String getUploaderNameFromPkAccount(int uploader_pk_accont){
		String name = "";
		try{
			if (uploaderNameMap.get(uploader_pk_accont)!=null){
				name = uploaderNameMap.get(uploader_pk_accont);
			}
		}catch (Exception e){
		}
		return name;
	}
	/**
	 * Unlike the other setters, this one has no key check: 0, negative ids and null names are all
	 * stored. A null name later reads back as "".
	 */
	public static void setUploaderNameForPkAccount(int uploader_pk_accont, String uploader_name){
		try{
			uploaderNameMap.put(uploader_pk_accont,uploader_name);
		}catch (Exception e){
		}
	}

}
