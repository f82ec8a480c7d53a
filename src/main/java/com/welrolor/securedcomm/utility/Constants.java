/*
 * Collects the app's shared keys, codes, messages, limits and lookup tables as static members,
 * grouped into nested interfaces and classes by feature: push types, request and permission codes,
 * calls, meetings, media, files, sorting and do-not-disturb times. Nearly everything is a
 * compile-time constant, but a few top-level fields are plain mutable statics, and
 * Gzip_Param_Value, Base64_Param_Value and byteChunkSizedecrypt are computed from other fields
 * only once, when the class is initialized. ValidationCheck is the only member with logic, mapping
 * a result code to a user-facing message.
 */
package com.welrolor.securedcomm.utility;

/**
 * The Constants class has different constants being used throughout the application
 *
 */
public class Constants {


    public static final String MEETING_JOIN_DEVICE = "0";
    public static final String MEETING_ID = "MEETING_ID";
    public static final String MEETING_START_TIME = "MEETING_START_TIME";
    public static final String MEETING_NAME = "MEETING_NAME";
    public static final String MEETING_LINK_URL = "MEETING_LINK_URL";

    public static boolean isGzip = false;
    /**
     * Evaluated once during class initialization from isGzip's initial value, so with isGzip false
     * this holds "2"; assigning isGzip later does not change this string.
     */
    public static String Gzip_Param_Value = isGzip ? "1" : "2";

    //for handling file actual string - delimeter - message string
    public static String delimeter = "@";
    public static String fileActualString = "has shared a file";
    public static String fileMessageString = "has shared a message";

    public static int byteChunkSize = 1000000;
    /**
     * Derived once at class initialization: 1000000 * 2 = 2000000; changing byteChunkSize at
     * runtime leaves this value at 2000000.
     */
    public static int byteChunkSizedecrypt = byteChunkSize * 2;
    /**
     * Equals the -1 that java.io InputStream.read returns at end of stream.
     */
    public static int fileEndReached = -1;

    public static String SECRET_KEY = "YOUR_SECRET_KEY";

    public static String APP_Id = "YOUR_APP_ID";
    public static final String DEVICE_TYPE = "android";
    public static boolean isFontChanged = false;
    public static final String CHAT_TYPE = "CHAT_TYPE";
    public static final String CHAT_GROUP = "CHAT_GROUP";
    public static final String CHAT_IS_AGENCY = "CHAT_IS_AGENCY";
    public static final String CHAT_PERSONAL = "CHAT_PERSONAL";
    public static final String CHAT_NAME = "CHAT_NAME";
    public static final String CHAT_PROFILE_PIC = "CHAT_PROFILE_PIC";
    public static final String EDIT_TYPE = "EDIT_TYPE";
    public static final String DEFAULT_STATUS = "Offline";
    public static final String TYPE = "TYPE";
    public static final int CONTACT_SELECTED = 1;
    public static boolean isDisableGroupDataChanges = false;
    public static boolean isBase64Encode = false;

    /**
     * Like Gzip_Param_Value, fixed at class initialization: isBase64Encode starts false, so this
     * is "2" regardless of later assignments to the flag.
     */
    public static String Base64_Param_Value = isBase64Encode ? "1" : "2";

    public static final String ENTERPRISE = "N";
    public static final String DEVICE_CODE = "isc-Production";
    public static boolean showDialog = false;
    public static final String ENCRYPTIONMODE = "1";
    /**
     * Plain mutable static, not final, so any code can overwrite this -1.
     */
    public static int ERRORPK = -1;

    public static final String matcherString = "#123321@#";
    public static final String matcherMeetingString = "#1234321@#";

    /**
     * Interface fields are implicitly public static final; codes run 0 through 9 with
     * DisablePrivateGroup set apart at 99.
     */
    public interface PushType {
        public static final int Message = 0;
        public static final int Burn = 1;
        public static final int DeleteAgency = 2;
        public static final int NewRequest = 3;
        public static final int RequestAcceptedRejected = 4;
        public static final int FileShared = 5;
        public static final int IncomingCall = 6;
        public static final int CallDisconnect = 7;
        public static final int CAllReject = 8;
        public static final int JOIN_MEETING = 9;
        public static final int DisablePrivateGroup = 99;

    }

    public interface MessageActivityStrings {
        String you_shared_a_file = "You shared a file";

    }

    /**
     * Codes run 100 to 121 plus FINISH_LOGIN at 1000, none of which collide with PermissionCode's
     * 2000 to 2003.
     */
    public interface RequestCode {
        public static final int FINISH_LOGIN = 1000;
        public static final int REQUEST_CODE_CAMERA = 100;
        public static final int REQUEST_CODE_GALLERY = 101;
        public static final int REQUEST_CODE_AUDIO = 102;
        public static final int REQUEST_CODE_VIDEO = 103 ;
        public static final int REQUEST_CODE_LOCATION = 104;
        public static final int REQUEST_CODE_FILE = 105;
        public static final int REQUEST_CODE_LOAD_VIDEO_CAMERA = 106;
        public static final int REQUEST_CODE_LOAD_VIDEO_GALLERY = 107;
        public static final int REQUEST_CODE_READ_CONTACT = 108;
        public static final int REQUEST_CODE_CALL_PHONE = 109;
        public static final int REQUEST_CODE_SMS = 110;
        public static final int REQUEST_CODE_SMS_WITH_INVITE = 111;
        public static final int REQUEST_CODE_READ_CONTACT_SETTINGS = 112;
        public static final int REQUEST_CODE_UPDATE_PIC = 113;
        public static final int REQUEST_CODE_FILE_OPEN = 114;
        public static final int REQUEST_CODE_SHARE_CONTACTS = 115 ;
        public static final int REQUEST_CODE_SHARE_CONTACTS_GROUP = 116 ;
        public static final int REQUEST_REFRESH = 117;
        public static final int REQUEST_NO_REFRESH= 118 ;
        public static final int REQUEST_CODE_AUDIO_PLAYED = 119;
        public static final int REQUEST_CODE_DND = 120;
        public static final int REQUEST_CODE_MEETINGS = 121 ;

    }

    public interface PermissionCode {
        public static final int RECORD_AUDIO = 2000 ;
        public static final int REQUSET_FOR_VIDEO_AND_EXTERNAL_STORAGE_PERMESSION = 2001;
        public static final int REQUSET_FOR__EXTERNAL_STORAGE_PERMESSION = 2002;
        public static final int REQUSET_FOR_EXTERNAL_STORAGE = 2003;
    }


    /**
     * Numbered 0 to 3, unlike CallUtils, whose one_to_one through dynamic_group_video use 1 to 5,
     * so values from the two groups are not interchangeable.
     */
    public interface CallType {
        public static final int INDIVIDUAL_AUDIO_CALL = 0;
        public static final int GROUP_AUDIO_CALL = 1;
        public static final int INDIVIDUAL_VIDEO_CALL = 2;
        public static final int GROUP_VIDEO_CALL = 3;
    }


    public interface Receiver {
        public static final String REFRESH_CONTACT_LIST = "ACTION_REFRESH_CONTACT_LIST";
        public static final String REFRESH_GROUP_LIST = "ACTION_REFRESH_GROUP_LIST";
        public static final String REFRESH_MESSAGE_LIST = "ACTION_REFRESH_MESSAGE_LIST";
        public static final String REFRESH_NOTIFICATION_COUNT = "ACTION_NOTIFICATION_COUNT";
        public static final String REFRESH_RECENT_LIST = "ACTION_REFRESH_RECENT_LIST";
        public static final String REFRESH_FILE_LIST= "ACTION_FILE_LIST";
        public static final String CALL_ACTIONS= "CALL_ACTIONS";
    }

    public interface MeetingRoleType {
        public static final int CREATOR = 0;
        public static final int PRESENTER = 1;
        public static final int PARTICIPANTS_ONLY = 2;
    }

    public interface MeetingType {
        public static final int TODAY = 1;
        public static final int UPCOMING = 2;
        public static final int PAST = 3;
    }

    public interface OpenTokMessageType {
        String KEY_MESSAGE = "KEY_MESSAGE";
        String KEY_PRESENTER_DISCONNECTED = "KEY_PRESENTER_DISCONNECTED";
        String KEY_SCREEN_SHARING_OFF = "KEY_SCREEN_SHARING_OFF";
        String KEY_SCREEN_SHARING_ON = "KEY_SCREEN_SHARING_ON";
        String KEY_SCREEN_SHARING_ON_BY_APP = "KEY_SCREEN_SHARING_ON_BY_APP";
    }

    /**
     * Several status codes reuse the same string: rejectCall and Disconnect are both "2", so a
     * received "2" cannot tell the two apart by value alone, while disconnectCall is "3".
     */
    public interface CallUtils {
        String brCallTypes = "callType";
        String incoming = "incoming";
        String ringing = "Ringing";
        String connecting = "Connecting";
        String connected = "Connected";
        String sound_file_name = "tone";
        String video_call_id = "videoCallId";
        String Receiver_tone = "iphonetone";
        String disconnectCall = "3";
        String rejectCall = "2";
        String Accepted = "1";
        String Rejected = "0";
        String Disconnect = "2";
        String Cannot_place_Call = "cannot place call at this time! please try again later";
        String callAcceptedByReceiver = "5";
        String callRejectedByReceiver = "6";
        String callAbortedByReceiver = "7";
        String NO_PERMISSION_STRING = "You cannot make or receive calls in SC app. Please allow SC app the permission to make and manage calls on your device by going to Settings, Application Manager, select SC app, select Permissions and allow the phone feature";
        String OLD_APP_NOT_CONNECT_MSG= "Note: If the user has an earlier version of the app installed, the call may not be completed.";
        String TypeIncomingCall ="TypeIncomingCall";
        String IncomingCallMessage ="Currently User is busy on native call";
        String TypeUserOnSCCall ="TypeUserOnSCCall";
        String TypeUserOnSCCallMessage ="User is now active on secured call";
        String LOW_INTERNET_CONNECTION = "has low internet connection";
        String NETWORK_SPEED_SEND =  "TypeLowNetwork";
        String API_KEY = "YOUR_API_KEY";
        String API_SECRET_KEY = "YOUR_API_SECRET_KEY";
        String noShareVideo = "No one has shared video feed";
        String receiverIsBusy = "User is Busy";
        String userBusyMsg = "User is Busy";
        /**
         * CallIsAcceptReject 0 and CallDisconnect 1 are ints, a separate numbering from the string
         * status codes above.
         */
        int CallIsAcceptReject = 0;
        int  CallDisconnect = 1;
        String startTimer = "00:00";
        String CallPushType = "callPushType";
        String CallPushAction = "com.callrejectdisconnect";
        int defaultStatusId = 0;
        /**
         * The array reference is fixed, but its elements are not; index 0 is "connecting...", 1
         * "Incoming", 2 "Connected".
         */
        String[] callStatusStrings = {"connecting...", "Incoming", "Connected"};
        String reconnecting = "Reconnecting";
        int one_to_one = 1;
        int one_to_one_video = 2;
        int group_call = 3;
        int group_video = 4;
        int dynamic_group_video = 5;
        int HIDE_HEADER_FOOTER_DELAY = 2000;
        /**
         * Gone is -1, outside the 0 to 2 range of callStatusStrings indices.
         */
        int Gone = -1;
        int CALL_NETWORK_SPEED_TIME = 30;
        int CALL_UPDATE_TIME = 25;
        int CALL_TIMEOUT_TIME = 45;
        int MAX_AUDIO_GROUP_MEMBERS = 100000;
        int MAX_VIDEO_GROUP_MEMBERS = 100000;
        /**
         * Three call-origin states: 0 started by me, 1 started by others, 2 in progress.
         */
        int callISJustInititatedByMe = 0;
        int callIsInProgress = 2;
        int callISJustInititatedByOthers =1;
        /**
         * Audio route flags: 1 loudspeaker, 0 handset.
         */
        int loudSpeakerMode = 1;
        int handSetMode = 0;
    }


    public interface FontSize {
        public static final int Small = 1;
        public static final int Medium = 2;
        public static final int Large = 3;
        public static final int ExtraLarge = 4;
    }

    /**
     * Base types take 0 to 7; the image, video and audio file subtypes are the base value times
     * ten plus one, for example Image 1 gives imageFile 11 and Audio 3 gives audioFile 31.
     */
    public interface MediaType {
        public static final int Message = 0;
        public static final int Image = 1;
        public static final int Video = 2;
        public static final int Audio = 3;
        public static final int Burn = 4;
        public static final int GroupDelete = 5;
        public static final int File = 6;
        public static final int Folder = 7;

        public static final int imageFile = 11;
        public static final int videoFile = 21;
        public static final int audioFile = 31;

        /**
         * The document subtypes do not follow that rule; pptFile 71 shares the tens digit of
         * Folder 7.
         */
        public static final int pptFile = 71;
        public static final int wordFile = 61;
        public static final int pdfFile = 91;
        public static final int excelFile = 81;
        public static final int unknownFile = 101;
        public static final int folderFile = 111;
    }



    public interface ForwardType {
        public static final int recent = 1;
        public static final int secured = 2;
        public static final int group = 3;
    }

    public static class Settings {
        public static final int CLICKED_ABOUT = 1;
        public static final int CLICKED_JOIN_AGENCY = 2;
        public static final int CLICKED_CHAT_SETTINGS = 3;
        public static final int CLICKED_CONTACT_BLOCKING = 4;
        public static final int CLICKED_MANAGE_PIN = 5;
        public static final int CLICKED_PROFILE = 6;
        public static final int CLICKED_CHANGE_PASSWORD = 7;
        public static final int CLICKED_LANGUAGE = 8;
        public static final int CLICKED_SHOW_APP_VIDEO = 9;
        public static final int CLICKED_FONT_SIZE = 10;
        public static final int CLICKED_CLEAR_ALL_CONVERSATION = 11;
        public static final int CLICKED_LOGOUT = 12;
        public static final int CLICKED_SYNC_CONTACT = 13;
        public static final int CLICKED_DO_NOT_DISTURB = 14;
        public static final int CLICKED_SET_TIME = 15;
        public static final int CLICKED_MEETINGS = 16;
        public static final int CLICKED_PRIVACY_POLICY = 17;
    }

    /**
     * Result codes 1 to 4 go to getValidationString for display.
     */
    public static class ValidationCheck {
        public static final int FILEPATHOVERFLOW = 1;
        public static final int INVAILDNAME = 2;
        public static final int VALIDNAME = 3;
        public static final int FILEPATHOK = 4;

        /**
         * Only codes 1, 2 and 3 have their own text; FILEPATHOK (4), like any other int, falls to
         * default and gets "Invalid file name".
         */
        public static String getValidationString(int index)
        {
            switch (index)
            {
                case FILEPATHOVERFLOW:
                    return "Number of characters in the file path exceeds, no more folders in this directory can be created.";
                case INVAILDNAME:
                    return "File name contains illegal characters.(%*\\/<>)";
                case VALIDNAME:
                    return "File created Successfully";
                default:
                    return "Invalid file name";
            }
        }
    }

    /**
     * Upload limits are longs; MAXLIMITUPLOADCHUNK 50000000 is fifty times byteChunkSize 1000000.
     */
    public interface FileSizeLimits {
        public static final int MAXLIMIT = 18000;
        public static final int MAXLIMITMODECHUNK = 100000;
        public static final long MAXLIMITUPLOAD = 10000000;
        public static final long MAXLIMITUPLOADCHUNK = 50000000;
    }

    public interface FileUtility {
        /**
         * Indexed 0 or 1, with matching entries across arrays: index 0 pairs disabled (false) with
         * factor 0.4, index 1 pairs enabled (true) with 1.0.
         */
        boolean[] viewEnability = new boolean[]{false, true};
        float[] viewVisibilityFactor = new float[]{0.4f, 1f};
        /**
         * Index 0 is the file message, index 1 the folder message.
         */
        String[] resource_removed = new String[]{"File has been removed", "Folder has been removed"};
        /**
         * Each table has 3 rows of seven 0/1 flags, one flag per column in the labelled order
         * H,F,S,M,C,D,W; column 5 is 1 in every row of all four tables.
         */
        int[][] viewValues = new int[][]{{0, 0, 0, 1, 1, 1, 0}, {1, 1, 1, 0, 0, 1, 1}, {1, 0, 0, 0, 0, 1, 1}};
        /*H,F,S,M,C,D,W*/
        int[][] viewValuesShared = new int[][]{{0, 0, 0, 0, 0, 1, 0}, {0, 0, 1, 0, 0, 1, 0}, {0, 0, 0, 0, 0, 1, 0}};
        int[][] viewValuesFolder = new int[][]{{0, 0, 0, 1, 1, 1, 0}, {0, 1, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 0, 1, 1}};
        /**
         * All three rows are identical: only column 5 is set.
         */
        int[][] viewValuesFolderShared = new int[][]{{0, 0, 0, 0, 0, 1, 0}, {0, 0, 0, 0, 0, 1, 0}, {0, 0, 0, 0, 0, 1, 0}};

        public static final String systemGeneratedSharedFOlder = "\'Shared\' is a system generated folder.";
        public static final String FolderHasFiles = "This folder contains files. The folder and the files will be deleted. Do you want to continue to delete this folder?";
        public static final String SomeOfTheFolderHasFiles = "Some of the folders contain files. The folders and the files will be deleted. Do you want to continue to delete?";
        /**
         * The root of MyFiles uses id 0, while the root of the shared area uses -1
         * (defaultRootIdWhenOnRootOFSHared).
         */
        public static final int OUTER_ROOT_ID = 0;
        public static final String OUTER_ROOT_STRING = "MyFiles";
        public static final String MyFilesLabel = "MyFiles";
        public static final String SharedFolderNAme = "Shared";

        public static final int defaultRootIdWhenOnRootOFSHared = -1;

        public static final int RootLevelShared = 0;
        public static final int FirstlevelShared = 1;

        /**
         * -1 means no file id, matching the -1 defaults used for the shared root and for shared
         * root-level folders.
         */
        public static final int defaultFileId = -1;

        public static final int defaultPkaccountForRootLevelSharedFolders = -1;

        public static final String FileLabel = "Files";
        public static final String FolderLabel = "Folders";

        public static final String PermissionGranted = "Y";
        public static final String PermissionNotGranted = "You do not have permission to download this file";
        public static final String NoPermissionToShareFile = "You do not have permission to share this file";

        public static final String FileIllegalChars = "File name contains illegal characters.(%*\\/<>)";
        public static final String res_removed = "File/Folder has been removed";


        /**
         * Sixteen ASCII characters, so as UTF-8 they fill CryptLib's 16-byte IV buffer exactly
         * when passed as an IV.
         */
        public static final String initialisevector = "c1d45a394fe7a339";

        /**
         * Negated class that matches each run of one or more characters other than letters,
         * digits, dot, underscore and hyphen; in "my file?.txt" it matches " " and "?".
         */
        public static final String fileValidMacther = "[^a-zA-Z0-9._-]+";

        public static final String FileCannotBeViewedDueToMediaType = "This file cannot be viewed in app. Please login to Command Center using your browser to view this file.";


        String  SharedWithMeLabel = "Shared With Me";
        /**
         * Action codes as strings: "0" none, "1" copy, "2" move, "3" delete.
         */
        String NoAction = "0";
        String ActionCopy = "1";
        String ActionMove = "2";
        String ActionDelete = "3";

        int ZeroFileSelected = 0;
        boolean IsSharedFilesRoot = true;

        int FileOperations = 7;

        int CreatedByElse = 0;
        int CreatedByme = 1;

        /**
         * IsFile 1 and IsFolder 2 match FileView.FILE and FileView.FOLDER.
         */
        int IsFile = 1;
        int IsFolder = 2;
        int sharedFolder = 1;
        String file_cannot_be_copied_to_shared = "File cannot be copied to this folder";
        String fileAreeladyExists = "File already exists with this name";
    }

    public interface IntentLiterals {
        String Pkaccount = "pkAccount";
        String currentContact = "currentContact";
        String profileImage = "profileImage";
        String name = "name";
        String callToken = "callToken";
        String callApiKey = "callApiKey";
        String callSessionId = "callSessionId";
        String isVideoCall = "isVideoCall";
        String targetPkAccount = "targetUserId";
        String contacts = "Contacts";
        String callerPk = "callerPk";
        String isCaller = "isCaller";
        String FileId = "fileId";
        String callType = "callType";
        String isGroupCall = "isGroupCall";
        String videoCallId = "videoCallId";
    }

    public interface FileView {
        int FILE = 1;
        int FOLDER = 2;
        int HEADER = 3;
    }

    public interface EncryptionModes {
        int NOENCRYPT = 0;
        int ENCRYPT = 1;
        int ENCRYPTCHUNK = 2;

    }

    /**
     * Ascending and descending variants are separate codes: 1 and 3 for name, 2 and 4 for date.
     */
    public interface SortParameter {
        int SortByName = 1;
        int SortByDate = 2;
        int SortByNameDESC = 3;
        int SortByDateDESc = 4;
    }

    public interface NewMessage {
        /**
         * Direction flag relative to a timestamp: "0" before, "1" after.
         */
        String BeforeTimeStamp = "0";
        String AfterTimeStamp = "1";
    }

    public interface TimePickerUtils
    {
        /**
         * Server time format: "00:00:" followed by defalutSeconds "00.0000000" gives exactly this
         * default.
         */
        String DefaultServerTime = "00:00:00.0000000";
        String pm = " PM";
        String am = " AM";
        String defalutSeconds = "00.0000000";
        String timeDelimeterLocal = ":";
        String timeDelimeter = ":";
        String DNDON = "1";
        String DNDOFF = "0";
        /**
         * The default window runs from 11:00 PM to 07:00 AM, so it spans midnight.
         */
        String DefaultFromLocalTime = "11:00 PM";
        String DefaultToLocalTime = "07:00 AM";
        int TimeFrom = 1 ;
        int TimeTo = 2 ;
        /**
         * Lists every day number 1 to 7, each of which indexes into days.
         */
        String EverydayString = "1,2,3,4,5,6,7";

        /**
         * Index 0 is "EveryDay", and indices 1 to 7 map Sun to Sat, so day number n reads as
         * days[n].
         */
        String[] days = {"EveryDay","Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    }
}
