/*
 * Builds the JSON body for sending one chat message and parses the server's reply into a
 * ServerResponse carrying a MessageList. getRequest reads the sender, receiver, encrypted text and
 * media fields from the Message given to the constructor, and passes each one through
 * DecodeUtills.getBase64. populateFromResponse stores the parsed reply in a field that getResult
 * returns, so getResult yields null until a JSONObject response has been populated.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageApiCall extends BaseApiCall {

  private Message message;
  private ServerResponse serverResponse;

  public SendMessageApiCall(Message message){
    this.message = message;
  }

  @Override
  public void populateFromResponse(Object object) throws JSONException {
    // The base class handles the response first. The typed parse below runs only for JSONObject
    // input, so any other input leaves serverResponse unchanged.
    super.populateFromResponse(object);
    if (object instanceof JSONObject) {
      // An anonymous TypeToken subclass keeps the MessageList type argument, which a plain class
      // literal would lose to erasure.
      Type apiResponse = new TypeToken<ServerResponse<MessageList>>() {
      }.getType();
      serverResponse = new Gson().fromJson(object.toString(), apiResponse);
      Syso.print("DISABLE BURN VALUE IS 2" + serverResponse.getDisableBurn());
    }
  }

  @Override
  public Object getRequest() {
    JSONObject json_message = new JSONObject();
    try {
      json_message.put("pkAccountSender", DecodeUtills.getBase64(message.getSenderPkAccountString()));
      json_message.put("pkAccountReceiver", DecodeUtills.getBase64(message.getReceiverPkAccountString()));
      // The encrypted text goes through Utils.encodeToNonLossyAscii first and then through
      // DecodeUtills.getBase64, in that order.
      json_message.put("message", DecodeUtills.getBase64(Utils.encodeToNonLossyAscii(message.getMessageEncrypted())));
      json_message.put("mediaUrl", DecodeUtills.getBase64(message.getMediaURL()));
      json_message.put("mediaType", DecodeUtills.getBase64(String.valueOf(message.getMediaType())));
      Syso.print("json_message" + json_message.toString());
      return json_message;
    } catch (Exception e) {
      e.printStackTrace();
      Syso.print("Exception caught in getRequest()" + e.toString());
      return null;
    }
  }

  @Override
  public Object getResult() {
    return serverResponse;
  }

  @Override
  protected String getRequestUrl() {
    return "api/v5/Message/iaSendMessage";
  }
}
