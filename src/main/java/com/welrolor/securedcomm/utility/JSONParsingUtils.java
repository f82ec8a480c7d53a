/*
 * Turns server JSON responses into meeting model objects. Each public parser reads "code" and
 * "message" through parseBaseModel and fills the payload only when the code equals its expected
 * value: 2098 for one meeting, 2097 for a meeting list, 1003 for a created meeting. Missing keys
 * fall back to the opt* defaults of 0 or the empty string. Every method prints and swallows
 * exceptions, so callers get a non-null result that may be only partly filled. parseMeetingModel
 * hands the creator and presenter ids to parseMeetingParticipants, which turns the user array into
 * a list of section headers and person rows.
 */
package com.welrolor.securedcomm.utility;

import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.MeetingCreatedModel;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A utility class which can be used for parsing the JSON API Responses
 */

public class JSONParsingUtils {


    public static BaseModel parseBaseModel(JSONObject jsonObject) {

        BaseModel baseModel = new BaseModel();

        try {

            // optInt yields 0 for a missing or non-numeric key and optString the empty string for
            // a missing one, so a response without "code" reads as code 0; a null jsonObject ends
            // in the catch and returns an empty BaseModel.
            baseModel.setCode(jsonObject.optInt("code"));
            baseModel.setMessage(jsonObject.optString("message"));

        } catch (Exception e) {

            e.printStackTrace();

        }

        return baseModel;

    }

    public static MeetingModel parseMeetingModel(JSONObject jsonObject) {

        MeetingModel model = new MeetingModel();

        try {

            BaseModel baseModel = parseBaseModel(jsonObject);

            // Code and message are copied even for a non-success code, so callers can still show
            // the server's message.
            model.setCode(baseModel.getCode());
            model.setMessage(baseModel.getMessage());

            // Any other code leaves every data field at the model's defaults.
            if (model.getCode() == 2098) {

                JSONObject dataObject = jsonObject.optJSONObject("data");

                if (dataObject != null) {

                    model.setPkAccount(dataObject.optInt("PkAccount"));
                    model.setPkMeetingId(dataObject.optString("PkMeeting"));
                    model.setMeetingName(dataObject.optString("MeetingName"));
                    model.setIsMeetingActive(dataObject.optInt("IsMeetingActive"));

                    model.setMeetingUrl(dataObject.optString("MeetingUrl"));
                    model.setToken(dataObject.optString("Token"));
                    model.setApiKey(dataObject.optString("ApiKey"));
                    model.setSessionId(dataObject.optString("SessionId"));
                    model.setMeetingPresenterId(dataObject.optInt("MeetingPresenterId"));
                    model.setMeetingCreatorId(dataObject.optInt("MeetingCreatorId"));
                    model.setMeetingStartTimeStamp(dataObject.optString("MeetingStartTimeStamp"));
                    model.setMeetingEndTimeStamp(dataObject.optString("MeetingEndTimeStamp"));
                    model.setMeetingDescription(dataObject.optString("MeetingDescription"));

                    JSONArray userDetailsArray = dataObject.optJSONArray("userDetail");

                    // A missing or empty userDetail array leaves the participant list unset.
                    if (userDetailsArray != null && userDetailsArray.length() > 0) {

                        // The creator and presenter ids are set just above; they must be in place
                        // before this call, which matches rows to roles by them.
                        model.setParticipantsModels(parseMeetingParticipants(userDetailsArray, model.getMeetingCreatorId(), model.getMeetingPresenterId()));

                    }

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return model;

    }

    public static List<MeetingModel> parseMeetingList(JSONObject jsonObject) {

        List<MeetingModel> models = new ArrayList<>();

        try {

            BaseModel baseModel = parseBaseModel(jsonObject);

            if (baseModel.getCode() == 2097) {

                JSONArray dataArray = jsonObject.optJSONArray("data");

                // If "data" is missing or not an array, optJSONArray returns null and length()
                // throws inside the try, so the result is an empty list.
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject meetingObject = dataArray.optJSONObject(i);

                    // Entries that are not JSON objects are skipped.
                    if (meetingObject != null) {

                        // List entries carry presenter and organizer names and emails but no
                        // token, API key or account id, unlike parseMeetingModel.
                        MeetingModel model = new MeetingModel();

                        model.setPkMeetingId(meetingObject.optString("PkMeeting"));
                        model.setMeetingName(meetingObject.optString("MeetingName"));
                        model.setIsMeetingActive(meetingObject.optInt("IsMeetingActive"));
                        model.setMeetingUrl(meetingObject.optString("MeetingUrl"));
                        model.setSessionId(meetingObject.optString("SessionId"));
                        model.setMeetingPresenterId(meetingObject.optInt("MeetingPresenterId"));
                        model.setMeetingCreatorId(meetingObject.optInt("MeetingCreatorId"));
                        model.setMeetingStartTimeStamp(meetingObject.optString("MeetingStartTimeStamp"));
                        model.setMeetingEndTimeStamp(meetingObject.optString("MeetingEndTimeStamp"));
                        model.setPresenterName(meetingObject.optString("MeetingPresenterName"));
                        model.setPresenterEmail(meetingObject.optString("MeetingPresenterEmail"));
                        model.setOrganizerName(meetingObject.optString("MeetingOrgnizerName"));
                        model.setOrganizerEmail(meetingObject.optString("MeetingOrgnizerEmail"));

                        models.add(model);

                    }

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return models;

    }


    /**
     * Reads only name, image URL and account id; a missing pkAccount reads as 0, and role and view
     * type are left for the caller.
     */
    private static MeetingParticipantsModel parseParticipantsModel(JSONObject jsonObject) {

        MeetingParticipantsModel model = new MeetingParticipantsModel();

        try {

            model.setName(jsonObject.optString("name"));
            model.setImageUrl(jsonObject.optString("imageURL"));
            model.setPkAccount(jsonObject.optInt("pkAccount"));

        } catch (Exception e) {

            e.printStackTrace();

        }

        return model;

    }

    /**
     * Orders rows as an ORGANIZER header, creator rows, a PRESENTER header, presenter rows, a
     * PARTICIPANTS header, then everyone else. viewType 0 marks a header and 1 a person. roleType
     * is 0, 1 or 2 for creator, presenter and participant. For creator 5, presenter 7 and users 5,
     * 7, 9 the result is ORGANIZER, 5, PRESENTER, 7, PARTICIPANTS, 9.
     */
    private static ArrayList<MeetingParticipantsModel> parseMeetingParticipants(JSONArray jsonArray, int meetingCreatorId, int meetingPresenterId) {

        ArrayList<MeetingParticipantsModel> modelList = new ArrayList<>();

        ArrayList<MeetingParticipantsModel> managerList = new ArrayList<>();
        ArrayList<MeetingParticipantsModel> presenterList = new ArrayList<>();
        ArrayList<MeetingParticipantsModel> participantList = new ArrayList<>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                // getJSONObject throws on a non-object entry, which jumps to the catch before any
                // header is added, so an empty list is returned.
                MeetingParticipantsModel modelObject = parseParticipantsModel(jsonArray.getJSONObject(i));

                // An account matching both ids lands in both sections, each as a freshly parsed
                // object so the two roleType values stay separate; a missing pkAccount reads as 0
                // and so matches a creator or presenter id of 0.
                if (modelObject.getPkAccount() == meetingCreatorId || modelObject.getPkAccount() == meetingPresenterId) {

                    if (modelObject.getPkAccount() == meetingCreatorId) {

                        MeetingParticipantsModel managerObject = parseParticipantsModel(jsonArray.getJSONObject(i));
                        managerObject.setRoleType(0);
                        managerObject.setViewType(1);
                        managerList.add(managerObject);

                    }

                    if (modelObject.getPkAccount() == meetingPresenterId) {

                        MeetingParticipantsModel presenterObject = parseParticipantsModel(jsonArray.getJSONObject(i));
                        presenterObject.setRoleType(1);
                        presenterObject.setViewType(1);
                        presenterList.add(presenterObject);

                    }

                } else {

                    modelObject.setRoleType(2);
                    modelObject.setViewType(1);
                    participantList.add(modelObject);

                }

            }

            // Section header for the organizer
            MeetingParticipantsModel senderItem = new MeetingParticipantsModel();
            senderItem.setViewType(0);
            senderItem.setName("ORGANIZER");
            managerList.add(0, senderItem);

            // The header is inserted first, so every section header is emitted even when its
            // section is empty, e.g. a lone PRESENTER header when no user matches the presenter
            // id.
            if (managerList.size() > 0) {

                modelList.addAll(managerList);

            }

            // Section header for the presenter
            MeetingParticipantsModel senderItemPresenter = new MeetingParticipantsModel();
            senderItemPresenter.setViewType(0);
            senderItemPresenter.setName("PRESENTER");
            presenterList.add(0, senderItemPresenter);

            if (presenterList.size() > 0) {

                modelList.addAll(presenterList);

            }

            // Section header for the participants
            MeetingParticipantsModel senderItemParticipants = new MeetingParticipantsModel();
            senderItemParticipants.setViewType(0);
            senderItemParticipants.setName("PARTICIPANTS");
            participantList.add(0, senderItemParticipants);

            if (participantList.size() > 0) {

                modelList.addAll(participantList);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return modelList;

    }

    /**
     * Fills a MeetingCreatedModel only for code 1003; its data keys differ from the other parsers,
     * e.g. "mName" and "mCreatorId" rather than "MeetingName" and "MeetingCreatorId".
     */
    public static MeetingCreatedModel parseCreatedMeeting(JSONObject jsonObject) {

        MeetingCreatedModel model = new MeetingCreatedModel();

        try {

            BaseModel baseModel = parseBaseModel(jsonObject);

            if (baseModel.getCode() == 1003) {

                JSONObject dataObject = jsonObject.optJSONObject("data");

                if (dataObject != null) {

                    model.setMeetingId(dataObject.optString("PkMeeting"));
                    model.setMeetingName(dataObject.optString("mName"));
                    model.setToken(dataObject.optString("Token"));
                    model.setApiKey(dataObject.optString("ApiKey"));
                    model.setSessionId(dataObject.optString("SessionId"));
                    model.setPresenterId(dataObject.optInt("mMeetingPresenterId"));
                    model.setCreatorId(dataObject.optInt("mCreatorId"));
                    model.setStartTime(dataObject.optString("mStartTime"));
                    model.setEndTime(dataObject.optString("mEndTime"));
                    model.setTimeStamp(dataObject.optString("mTimestamp"));
                    model.setModifiedDate(dataObject.optString("mModifiedDate"));
                    model.setStartTimeStamp(dataObject.optString("mStartTimeStampForApp"));
                    model.setEndTimeStamp(dataObject.optString("mEndTimeStampForApp"));
                    model.setMeetingUrl(dataObject.optString("MeetingUrl"));

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return model;
    }


}
