/*
 * Holds the relative endpoint paths for the backend, a set of host names and helpers that build
 * full URLs. Every path constant begins with api/v5/ and has no leading slash, so it must be
 * joined to a base ending in a slash. getBaseUrl prefers a BASE_URL value stored in UserPreference
 * and falls back to the constant. The upload helpers append their fixed paths to whichever base it
 * returns, so changing the stored value redirects those uploads.
 */
package com.welrolor.securedcomm.network;

import android.content.Context;
import android.text.TextUtils;

import com.welrolor.securedcomm.database.UserPreference;

public class ServerRequests {


    public static final String REQUEST_SEND_CONNECT_REQUEST = "api/v5/Profile/iaSendConnectRequest";
    public static final String REQUEST_GET_PENDING_COUNTS = "api/v5/Profile/iaGetPendingBadgeCount";
    public static final String REQUEST_EMAIL_EXIST = "api/v5/UserRegistration/iaEmailExists";
    public static final String REQUEST_GLOBAL_CONNECT_SEARCH = "api/v5/Profile/iaGlobleSearch";
    public static final String REQUEST_GET_PENDING_CONTACTS = "api/v5/Profile/iaGetPendingContacts";
    public static final String REQUEST_ACCEPT_REJECT_REQUEST = "api/v5/Profile/iaAcceptRejectRequest";
    public static final String REQUEST_GET_SECURED_CONTACTS = "api/v5/Profile/iaGetSecuredContacts";
    public static final String REQUEST_DELETE_SECURED_CONTACT = "api/v5/Profile/iaDeleteSecuredContect";
    public static final String REQUEST_ADD_CONTACTS = "api/v5/Profile/iaUploadContacts";
    public static final String REQUEST_GET_PROFILE = "api/v5/Profile/iaGetAccountDetails";
    public static final String REQUEST_ACTIVE_CALL = "api/v5/SecureTok/GetActiveCall";
    public static final String REQUEST_DISCONNECT_CALL = "api/v5/SecureTok/AsyncCallDisconnect";
    public static final String REQUEST_UPDATE_CALL = "api/v5/SecureTok/UpdateCall";
    public static final String REQUEST_INITIATE_CALL = "api/v5/SecureTok/AsyncHub";
    public static final String REQUEST_JOIN_MEETING = "api/v5/Meeting/iaJoinMeeting";
    public static final String REQUEST_GET_SESSION_TOKEN_API_KEY = "api/v5/SecureTok/GetCallerTalkBox";
    public static final String REQUEST_GET_RECEIVER_TALK_BOX = "api/v5/SecureTok/GetReceiverTalkBox";
    public static final String REQUEST_FORGOT_PASSWORD = "api/v5/UserRegistration/iaResetPassword";
    public static final String REQUEST_RESEND_EMAIL = "api/v5/UserRegistration/iaResendEmailVerification";
    public static final String REQUEST_VALID_PHONE = "api/v5/UserRegistration/iaValidPhone";
    public static final String REQUEST_GROUP_VALID = "api/v5/UserRegistration/iaGroupValid";
    public static final String REQUEST_ENROLL = "api/v5/UserRegistration/iaEnroll";
    public static final String REQUEST_LOGIN = "api/v5/UserRegistration/iaLogin";
    public static final String REQUEST_CHANGE_PASSWORD = "api/v5/UserRegistration/iaChangePassword";
    public static final String REQUEST_INVITE_ALL = "api/v5/Profile/iaInviteAll";
    public static final String REQUEST_UPDATE_PROFILE = "api/v5/Profile/iaUpdateProfile";
    /**
     * Holds only the Profile prefix, the same text as SP_PROFILE, so it names no endpoint on its
     * own.
     */
    public static final String REQUEST_GET_SESSION_ID = "api/v5/Profile/";
    public static final String REQUEST_SEND_MESSAGE = "api/v5/Message/iaSendMessage";
    public static final String REQUEST_UPDATE_TOKEN = "api/v5/UserRegistration/iaUpdateDeviceToken";
    public static final String REQUEST_LEAVE_GROUP = "api/v5/Profile/iaLeaveGroup";
    public static final String REQUEST_DELETE_GROUP = "api/v5/Profile/iaDeleteGroup";
    public static final String REQUEST_GET_MESSAGE = "api/v5/Message/iaGetRecentMessages";
    public static final String REQUEST_CREATE_PRIVATE_GROUP = "api/v5/Profile/iaCreatePrivateGroup";
    public static final String REQUEST_Add_FAVORITE = "api/v5/Profile/iaAddFavorite";
    public static final String REQUEST_GET_FAVORITE = "api/v5/Profile/iaGetFavoriteContacts";
    public static final String REQUEST_DND = "api/v5/Profile/iaDndActivate";
    public static final String REQUEST_DELETE_PHOTO = "api/v5/Profile/iaDeleteProfilePhoto";
    public static final String REQUEST_GET_GROUP_LIST = "api/v5/Profile/iaGetAllGroup";
    public static final String REQUEST_LOGOUT = "api/v5/UserRegistration/ialogout";
    public static final String REQUEST_SHARE_FILES = "api/v5/Profile/iaShareFile";
    /**
     * Also just the Profile prefix, identical to REQUEST_GET_SESSION_ID.
     */
    public static final String REQUEST_GET_FILES_AS_PER_GIVEN_ID = "api/v5/Profile/";
    public static final String REQUEST_CREATE_FOLDER = "api/v5/Profile/iaCreateFolder";
    public static final String REQUEST_COPY_MOVE_DELETE = "api/v5/Profile/iaCpMvDltFile";
    public static final String REQUEST_GET_FILES = "api/v5/Profile/iaGetFilesFolder";
    public static final String REQUEST_FORWARD_MESSAGE = "api/v5/Message/iaForwardMessage";
    public static final String REQUEST_DELETE_MESSAGE = "api/v5/Message/iaDeleteMessages";
    public static final String REQUEST_FILE_RENAME = "api/v5/Profile/iarenamefile";
    public static final String BLOCK_UNBLOCK_USER = "api/v5/Profile/iaBlockUnblockUser";
    public static final String REQUEST_ADD_FAV = "api/v5/Profile/iaAddSecuredContacts";
    public static final String CREATE_MEETING = "api/v5/Meeting/iaCreateMeeting";
    public static final String REQUEST_JOIN_AGENCY = "api/v5/agency/iaJoinAgency";
    public static final String REQUEST_GET_MEETINGS_LIST = "api/v5/Meeting/iaGetMeetingList";
    public static final String REQUEST_GET_MEETING_DETAILS = "api/v5/Meeting/iaGetMeetingDetailsForApp";
    public static final String ADD_PARTICIPANTS_MEETING = "api/v5/Meeting/iaAddMeetingMember";
    public static final String CANCEL_MEETING = "api/v5/Meeting/iaCancelMeeting";
    public static final String END_MEETING_REQUEST = "api/v5/Meeting/AsyncEndMeeting";
    public static final String REQUEST_ACCEPT_REJECT_CALL = "api/v5/SecureTok/AcceptCall";

    /**
     * These are bare host names with no scheme or path. They are non-final statics, so any code
     * can reassign them at run time.
     */
    public static String hostname1 = "iservice.app-backend.example";
    public static String hostname2 = "app-backend.example";
    public static String hostname3 = "settings.crashlytics.com";
    public static String hostname4 = "secure.app-backend.example";
    public static String hostname5 = "reports.crashlytics.com";
    public static String hostname6 = "api.crashlytics.com";
    public static String hostname7 = "iservicetest.app-backend.example";


    /**
     * These prefixes repeat the leading segments of the path constants above, and VERSION is the
     * part they all share.
     */
    private static final String SP_USER_REGISTER = "api/v5/UserRegistration/";
    private static final String SP_PROFILE = "api/v5/Profile/";
    private static final String SP_CALLING = "api/v5/SecureTok/";
    private static final String SP_MESSAGE = "api/v5/Message/";
    private static final String SP_MEETING = "api/v5/Meeting/";
    private static final String SP_AGENCY = "api/v5/agency/";
    public static final String VERSION = "api/v5/";


    /**
     * Ends in a slash, so appending any path constant puts exactly one slash between the host and
     * the path.
     */
    public static final String BASE_URL ="https://iservice.app-backend.example/";
    public static final String OLD_URL = "https://iaservices.app-backend.example/";
    /**
     * A complete URL used on its own. A base URL stored in UserPreference does not change it.
     */
    public static final String PRIVACY_POLICY = "https://iservicetest.app-backend.example/ServiceAPI//api//v5/Meeting/GetPrivacyPolicyView";

        public static String getBaseUrl(Context context) {
            // the stored URL is used when set, else the fixed base URL
            String url = UserPreference.getInstance(context).getStringField("BASE_URL");
            // TextUtils.isEmpty treats both null and "" as unset. Any other stored string is
            // returned exactly as stored, with no check for a trailing slash.
            if (TextUtils.isEmpty(url))
                return BASE_URL;

            return url;
        }

    /**
     * The path is appended straight to the base with no separator added. With nothing stored, the
     * result is BASE_URL followed by api/v5/Profile/iaUploadFile.
     */
    public static String getImageUploadUrl(Context context) {
        return getBaseUrl(context) + "api/v5/Profile/iaUploadFile";

    }

    /**
     * Uses the same base as getImageUploadUrl; only the appended path differs.
     */
    public static String getFileUploadUrl(Context context) {
        return getBaseUrl(context) + "api/v5/Profile/iaUploadSharefileEncript";

    }


}
