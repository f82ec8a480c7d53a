/*
 * Binds chat messages into a RecyclerView, choosing an own-message or other-member row layout by
 * comparing each sender's account key with the one stored in UserPreference, and showing text,
 * image, video, audio or shared-file content. The row listeners share adapter-level state: the
 * longClicked flag and prvmesg drive a single-message selection mode that is reported to the host
 * through ForwardMessage, and lastAudioPlayMessageId tracks which audio message is playing.
 * Tapping media opens the local copy if there is one, or otherwise downloads it first;
 * DownloadFile then stores the local path in the database and opens it. The context must be an
 * Activity that is also a BaseActivity and a ForwardMessage, because it is cast to each.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.BaseActivity;
import com.welrolor.securedcomm.activity.MemberProfileActivity;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.ForwardMessage;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetFilesApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.AudioPlayer;
import com.welrolor.securedcomm.utility.DownloadFile;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State here is shared by every row holder, so a click in one row can change how all other rows
 * are drawn on the next notifyDataSetChanged.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    public Context context;
    private List<Message> messageList;
    private int pkAccount;
    /**
     * Set to the position of the most recent onBindViewHolder call, so it follows scrolling rather
     * than any particular row.
     */
    public int lastPosition = 0;
    /**
     * One dialog for the whole adapter; the showProgressDialog call of every holder reuses it once
     * it has been created.
     */
    private ProgressDialog progressDialog;
    private Message messageLongClicked;
    /**
     * The message currently highlighted in selection mode; moving the selection clears its flag
     * before replacing it.
     */
    private Message prvmesg;
    private Message curmsg;
    /**
     * True while selection mode is active; while it is set, taps move the highlight instead of
     * opening media or profiles.
     */
    private boolean longClicked;

    private ForwardMessage forwardMessage;
    public AudioPlayer audioPlayer;
    /**
     * Holds the message id of the audio that is playing, or -1 when none is; onBindViewHolder
     * compares it against each audio row to choose the pause icon.
     */
    private int lastAudioPlayMessageId = -1;


    /**
     * Lets the host turn selection mode on or off; turning it off does not clear the highlight
     * flag on any message.
     */
    public void setLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }

    /**
     * Marks the message as selected, tints its row right away, passes the message to the host's
     * ForwardMessage callback, and then rebinds every row so that the previously selected row
     * loses its tint.
     */
    public void longClickUpdate(LinearLayout ll, Message message) {
        message.setLongClicked(true);
        ll.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
        forwardMessage.onMessageSelected(message);
        notifyDataSetChanged();
    }

    /**
     * Shared-file messages (mediaType 6) and null messages are skipped silently, so only other
     * media types show the no-media toast.
     */
    public void noMediaFoundAlert(Message message){
        if (message != null && message.getMediaType() != 6) {
            AlertUtils.showToast(context, R.string.no_media);
        }
    }

    /**
     * Each listener below reads the row's message through the holder's inherited
     * getAdapterPosition, not through the adapter method of the same name.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvMessage, tvDateTime, tv_file;
        public RelativeLayout file_con, non_file_con;
        public ImageView imgplay, img_file;
        public Button btn_view;

        public ImageView imgProfile, imgMessageImage, imgMessageImageThumb;
        public LinearLayout messageContainer;

        public MyViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.txt_name);
            tvMessage = view.findViewById(R.id.txt_chat_text);
            tvDateTime = view.findViewById(R.id.txt_date_time);
            imgProfile = view.findViewById(R.id.img_profile_icon);
            imgMessageImage = view.findViewById(R.id.img_chat_message);
            imgMessageImageThumb = view.findViewById(R.id.img_chat_message_thumb);
            messageContainer = view.findViewById(R.id.message_container);
            file_con = (RelativeLayout) view.findViewById(R.id.file_container);
            non_file_con = (RelativeLayout) view.findViewById(R.id.non_file_con);
            imgplay = view.findViewById(R.id.play);
            img_file = view.findViewById(R.id.img_file);
            tv_file = view.findViewById(R.id.tv_file);
            btn_view = view.findViewById(R.id.btn_view);

            // In selection mode, tapping the text moves the highlight to this row. Outside
            // selection mode the tap does nothing here, which leaves links in the text to
            // LinkMovementMethod.
            tvMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (longClicked) {
                        // A message with a non-zero media type can be selected only once its file
                        // has been downloaded, that is, once its local path is not empty.
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            // Relies on prvmesg having been set by the long click that started
                            // selection mode.
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            });

            // Returning true consumes the long press, so no ordinary click fires after it.
            tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        prvmesg = messageList.get(getAdapterPosition());
                        longClickFunctions(messageContainer, prvmesg);
                    }
                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (longClicked) {
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        // getAdapterPosition returns -1 while the row is being removed or is not
                        // yet bound, and indexing the list with it would throw.
                        if (getAdapterPosition() != -1) {
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickFunctions(messageContainer, prvmesg);
                        }
                    }
                    return true;
                }
            });

            tvName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        prvmesg = messageList.get(getAdapterPosition());
                        longClickFunctions(messageContainer, prvmesg);
                    }
                    return true;
                }
            });

            // Outside selection mode, tapping the name of another member opens that sender's
            // profile, provided checkInternet passes. Tapping your own name does nothing.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!longClicked) {
                        if (getItemType(getAdapterPosition()) == 1 && ((BaseActivity) context).checkInternet())
                            context.startActivity(MemberProfileActivity.getStartIntent(context, messageList.get(getAdapterPosition()).getSenderPkAccount()));
                    } else {
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            });

            // The file icon of a chat file (mediaType 6) downloads or opens it as the image does.
            View.OnClickListener openMedia = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on media type when a local copy exists: 3 toggles audio, 2 plays
                    // the local video, 1 shows the image from its remote URL, and 6 hands the file
                    // to another app. With no local copy, the file is downloaded and DownloadFile
                    // opens it in the same way.
                    if (!longClicked) {
                        Syso.print(" messageList.get(getAdapterPosition()).getMediaUrlLocal() " + messageList.get(getAdapterPosition()).getMediaUrlLocal());
                        if (!TextUtils.isEmpty(messageList.get(getAdapterPosition()).getMediaUrlLocal())) {

                            if (messageList.get(getAdapterPosition()).getMediaType() == 3) {
                                playAudio(messageList.get(getAdapterPosition()));
                            } else if (messageList.get(getAdapterPosition()).getMediaType() == 2) {
                                Syso.print("video_url " + messageList.get(getAdapterPosition()).getMediaUrlLocal());
                                Utils.playVideoPlayer(context, messageList.get(getAdapterPosition()).getMediaUrlLocal());
                            } else if (messageList.get(getAdapterPosition()).getMediaType() == 1) {
                                new ImageShowDialog(context, messageList.get(getAdapterPosition()).getMediaURL(), false).show();
                            } else if (messageList.get(getAdapterPosition()).getMediaType() == 6) {
                                showFileIntent(messageList.get(getAdapterPosition()));
                            }
                        } else {
                            Syso.print(" messageList.get(getAdapterPosition()).getMediaURL()  " + messageList.get(getAdapterPosition()).getMediaURL());
                            // The download starts only if the host activity's internet check
                            // passes; otherwise the tap has no effect here.
                            if (((BaseActivity) context).checkInternet())
                                DownloadFile(context, messageList.get(getAdapterPosition()));
                        }
                    } else {
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            };
            imgMessageImage.setOnClickListener(openMedia);
            img_file.setOnClickListener(openMedia);
            // The audio thumbnail handles only mediaType 3 once downloaded; other media types with
            // a local file ignore the tap.
            imgMessageImageThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!longClicked) {
                        Syso.print(" messageList.get(getAdapterPosition()).getMediaUrlLocal() " + messageList.get(getAdapterPosition()).getMediaUrlLocal());
                        if (!TextUtils.isEmpty(messageList.get(getAdapterPosition()).getMediaUrlLocal())) {
                            if (messageList.get(getAdapterPosition()).getMediaType() == 3) {
                                playAudio(messageList.get(getAdapterPosition()));
                            }
                        } else {
                            Syso.print(" messageList.get(getAdapterPosition()).getMediaURL()  " + messageList.get(getAdapterPosition()).getMediaURL());
                            if (((BaseActivity) context).checkInternet())
                                DownloadFile(context, messageList.get(getAdapterPosition()));
                        }
                    } else {
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            });
            // Only rows from other members react. The button fetches the shared-file list and then
            // opens the files screen.
            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemType(getAdapterPosition()) == 1) {
                        Message message = messageList.get(getAdapterPosition());
                        getFilesApiCall(message);
                    }
                }
            });
            imgProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!longClicked) {
                        // Shows the sender's picture for other members' rows, and the current
                        // user's stored profile image for their own rows.
                        new ImageShowDialog(context, getItemType(getAdapterPosition()) == 1 ? messageList.get(getAdapterPosition()).getSenderImage() : UserPreference.getInstance(context).getStringField("profileImage"), false).show();
                    } else {
                        if (messageList.get(getAdapterPosition()).getMediaType() != 0 && (messageList.get(getAdapterPosition()).getMediaUrlLocal() == null || messageList.get(getAdapterPosition()).getMediaUrlLocal().isEmpty())) {
                            noMediaFoundAlert(messageList.get(getAdapterPosition()));
                        } else {
                            prvmesg.setLongClicked(false);
                            prvmesg = messageList.get(getAdapterPosition());
                            longClickUpdate(messageContainer, prvmesg);
                        }
                    }
                }
            });

            imgMessageImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        prvmesg = messageList.get(getAdapterPosition());
                        longClickFunctions(messageContainer, prvmesg);
                    }
                    return true;
                }
            });
            imgMessageImageThumb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        prvmesg = messageList.get(getAdapterPosition());
                        longClickFunctions(messageContainer, prvmesg);
                    }
                    return true;
                }
            });

            imgProfile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!longClicked) {
                        prvmesg = messageList.get(getAdapterPosition());
                        longClickFunctions(messageContainer, prvmesg);
                    }
                    return true;
                }
            });
        }

        /**
         * If the dialog already exists it is dismissed and shown again, rather than a second one
         * being created.
         */
        public void showProgressDialog() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.show();
                return;
            }

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public void dismissProgressDialog() {
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Persists fetched file records; a null list is ignored.
         */
        private void saveLocal(ArrayList<FileModel> arrayList, boolean loadMore) {
            if (arrayList != null) {
                DbController dbController = DbController.getInstance();
                // The refresh listener is cleared before saving, so saveFilesShared runs without
                // notifying any previously registered listener.
                dbController.iRefreshFileListShared = null;
                dbController.saveFilesShared(context, arrayList);
            }
        }

        /**
         * Requests files newer than the last stored file timestamp, saves any that come back, and
         * then opens the files screen on the file named in this message. Each outcome dismisses
         * the shared progress dialog.
         */
        private void getFilesApiCall(Message message) {
            if (Utils.isNetAvailable(context)) {
                showProgressDialog();
                try {
                    // The context is cast to Activity here, so it must be one.
                    GetFilesApiCall apiCall = new GetFilesApiCall(UserPreference.getInstance(context).getPkAccountString(), DbController.getInstance().getLastTimeStampFiles((Activity) context));
                    HttpRequestHandler.getInstance(context).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                        @Override
                        public void onComplete(Exception e) {
                            if (e == null) {
                                Syso.print("SAVED FILES INSIDE");
                                ServerResponse response = (ServerResponse) apiCall.getResult();
                                // Only response code 2072 counts as success; any other code shows
                                // the server's message, or the invalid-response string when that
                                // message is empty.
                                if (response.getCode() == 2072) {
                                    ArrayList<FileModel> arrayList = (ArrayList<FileModel>) response.getData();
                                    Syso.print("SAVED FILES INSIDE" + arrayList);
                                    if (arrayList != null && arrayList.size() > 0) {
                                        saveLocal(arrayList, true);
                                    }
                                    dismissProgressDialog();
                                    // Navigation happens even when the list is empty, so the files
                                    // screen opens with whatever is already stored locally.
                                    Utils.showHomeActivity(context, "files", message.getSenderPkAccount(), Utils.getFileIdAfterDelimeter(message.getMessage()));
                                } else {
                                    dismissProgressDialog();
                                    Syso.print("------------- No Recent Files>>>4");
                                    AlertUtils.showToast(context, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : context.getString(R.string.alert_invalid_response));
                                }
                            } else {
                                dismissProgressDialog();
                                if (e instanceof APIException) {
                                    APIException exp = (APIException) e;
                                    AlertUtils.showToast(context, exp.getMessage());
                                } else {
                                    AlertUtils.showToast(context, e.getMessage());
                                }
                            }
                        }
                    }, false);
                } catch (Exception e) {
                    // An exception thrown while building or sending the request still closes the
                    // dialog, so it does not stay up with setCancelable(false).
                    dismissProgressDialog();
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showToast(context, R.string.alert_no_internet);
            }
        }

        /**
         * Same rule as getItemViewType: 0 when the sender's key matches the stored account, 1
         * otherwise.
         */
        public int getItemType(int position) {
            if (messageList.get(position).getSenderPkAccount() == UserPreference.getInstance(context).getPkAccount()) {
                return 0;
            }
            return 1;
        }

        /**
         * Enters selection mode only when the long-pressed message is selectable. Media that has
         * not been downloaded shows the no-media toast and leaves selection mode off.
         */
        public void longClickFunctions(LinearLayout mainLayout, Message messageLongClicked) {
            if (!longClicked) {
                if (messageLongClicked.getMediaType() != 0 && (messageLongClicked.getMediaUrlLocal() == null || messageLongClicked.getMediaUrlLocal().isEmpty())) {
                    noMediaFoundAlert(messageList.get(getAdapterPosition()));
                } else {
                    longClicked = true;
                    longClickUpdate(mainLayout, messageLongClicked);
                }
            }
        }
    }

    /**
     * Returns lastPosition. Calls inside MyViewHolder do not reach this method, because Java
     * resolves them to the holder's inherited ViewHolder method.
     */
    public int getAdapterPosition() {
        return lastPosition;
    }

    /**
     * The list passed in is kept by reference, so changes the caller makes to it show up here
     * after a notify call.
     */
    public MessageAdapter(Context context, List<Message> messageList, int pkAccount) {
        this.messageList = messageList;
        // Throws ClassCastException unless the context implements ForwardMessage.
        forwardMessage = (ForwardMessage) context;
        this.context = context;
        longClicked = false;
        this.pkAccount = pkAccount;
    }

    // 0 for messages sent by the current account, 1 for messages from others
    @Override
    public int getItemViewType(int position) {
        if (messageList.get(position).getSenderPkAccount() == UserPreference.getInstance(context).getPkAccount()) {
            return 0;
        }
        return 1;
    }

    /**
     * viewType 0 inflates the own-message layout; any other value inflates the layout for other
     * members.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_chat_own, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_chat_other, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    /**
     * Holders are recycled, so every visibility, icon, text and background is set again here for
     * each bind rather than assumed from a fresh layout.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Records the bound position; because rows bind in scroll order, the value reflects the
        // last row drawn.
        lastPosition = position;
        Syso.print("------- on bind position : " + position);

        Message message = messageList.get(position);
        // Resets the containers to the text layout first; the branches below hide or show them
        // again for media rows.
        holder.non_file_con.setVisibility(View.VISIBLE);
        holder.file_con.setVisibility(View.GONE);
        holder.imgMessageImageThumb.setVisibility(View.GONE);

        // Content is chosen by remote URL and local path. For example, an image with a remote URL
        // but no local path shows the download icon as its placeholder; once downloaded, it shows
        // the default image placeholder instead.
        if (!TextUtils.isEmpty(message.getMediaURL())) {
            holder.imgMessageImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.getMediaUrlLocal())) {
                if (message.getMediaType() == 1) {
                    holder.imgplay.setVisibility(View.GONE);

                    Syso.print("media_url " + message.getMediaURL());
                    Utils.showImage(context, message.getMediaURL(), holder.imgMessageImage, R.drawable.ic_image_default);
                } else if (message.getMediaType() == 2) {
                    Utils.showImage(context, Utils.createThumbImage(message.getMediaURL()), holder.imgMessageImage, R.drawable.video_default_image1_new);
                    holder.imgplay.setVisibility(View.VISIBLE);
                } else if (message.getMediaType() == 3) {
                    holder.imgplay.setVisibility(View.GONE);
                    holder.imgMessageImageThumb.setVisibility(View.VISIBLE);
                    holder.imgMessageImage.setVisibility(View.GONE);
                    // The playing message gets the pause icon. Every other audio row gets the
                    // default audio icon until playAudio or the completion callback changes
                    // lastAudioPlayMessageId.
                    if (lastAudioPlayMessageId == Utils.getInt(message.getMessageId())) {
                        Utils.showImage(context, message.getMediaURL(), holder.imgMessageImageThumb, R.drawable.ic_audio_pause);
                    } else {
                        Utils.showImage(context, message.getMediaURL(), holder.imgMessageImageThumb, R.drawable.ic_audio_default);
                    }
                } else if (message.getMediaType() == 6) {
                    // Both containers are hidden here; the mediaType 6 block further down shows
                    // file_con again for other members' rows.
                    holder.non_file_con.setVisibility(View.GONE);
                    holder.file_con.setVisibility(View.GONE);
                    Utils.showFileImage(context, R.drawable.group_chat1_popup_files, holder.img_file);
                    holder.tv_file.setText(Utils.getFileMessageFromMessage(message.getMessage()));
                }
            } else {
                // Not downloaded yet: images and audio show download-style placeholders, and
                // videos keep their thumbnail and play overlay.
                if (message.getMediaType() == 1) {
                    holder.imgplay.setVisibility(View.GONE);
                    Utils.showImage(context, message.getMediaURL(), holder.imgMessageImage, R.drawable.ic_download_icon);
                } else if (message.getMediaType() == 2) {
                    holder.imgplay.setVisibility(View.VISIBLE);
                    Utils.showImage(context, Utils.createThumbImage(message.getMediaURL()), holder.imgMessageImage, R.drawable.video_default_image1_new);
                } else if (message.getMediaType() == 3) {
                    holder.imgplay.setVisibility(View.GONE);
                    holder.imgMessageImageThumb.setVisibility(View.VISIBLE);
                    holder.imgMessageImage.setVisibility(View.GONE);
                    Utils.showImage(context, message.getMediaURL(), holder.imgMessageImageThumb, R.drawable.ic_audio_download);
                } else if (message.getMediaType() == 6) {
                    holder.non_file_con.setVisibility(View.GONE);
                    holder.file_con.setVisibility(View.GONE);
                    Utils.showFileImage(context, R.drawable.download, holder.img_file);
                    holder.tv_file.setText(Utils.getFileMessageFromMessage(message.getMessage()));
                }
            }
        } else {
            holder.imgplay.setVisibility(View.GONE);
            holder.imgMessageImage.setVisibility(View.GONE);
        }

        // Other members' rows show the sender's name; your own rows show the fixed label "You".
        holder.tvName.setText(getItemViewType(position) == 1 ? message.getSenderName() : "You");
        if (!TextUtils.isEmpty(message.getMessage())) {
            holder.tvMessage.setVisibility(View.VISIBLE);
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }
        // For a shared file from another member, file_con and the View button are shown. Your own
        // shared file instead shows the text "You shared a file" above the file text and hides the
        // button.
        if (message.getMediaType() == 6) {
            holder.file_con.setVisibility(View.VISIBLE);
            if (getItemViewType(position) == 1) {
                holder.tvMessage.setText(Utils.getFileMessageFromMessage(message.getMessage()));
                holder.btn_view.setVisibility(View.VISIBLE);
            } else {
                holder.file_con.setVisibility(View.GONE);
                String mesg = "You shared a file\n" + Utils.getFileMessageFromMessage(message.getMessage());
                // Passes the heading as the phrase to style within the combined text.
                Spannable span = Utils.getSpanString(mesg, new String[]{"You shared a file"}, null);
                holder.tvMessage.setText(span);
                holder.btn_view.setVisibility(View.GONE);
            }

        } else {
            holder.file_con.setVisibility(View.GONE);
            // Message text is rendered as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            holder.tvMessage.setText(Html.fromHtml(message.getMessage()));
            holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
        holder.tvDateTime.setText(getTime(message.getTimeStamp()));
        Utils.showCircularImage(context, getItemViewType(position) == 1 ? message.getSenderImage() : UserPreference.getInstance(context).getStringField("profileImage"), holder.imgProfile);
        // The tint comes from the message's own flag, so a selected row keeps its tint when it
        // scrolls away and is rebound.
        if (message.getLongClicked()) {
            holder.messageContainer.setBackgroundColor(context.getResources().getColor(R.color.lightblue));
        } else {
            holder.messageContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }


    /**
     * Toggle logic for audio. With nothing playing (-1), tapping message 5 starts it and stores 5.
     * Tapping 5 again pauses it and resets the id to -1. Tapping message 7 while 5 plays stores 7,
     * and initPlayer stops the old player. Each path rebinds so the icons follow.
     */
    public void playAudio(Message message) {

        if (lastAudioPlayMessageId == -1) {
            Syso.print("11111");
            lastAudioPlayMessageId = Utils.getInt(message.getMessageId());
            initPlayer(message);
            notifyDataSetChanged();
        } else if (lastAudioPlayMessageId == Utils.getInt(message.getMessageId())) {
            Syso.print("22222");
            if (audioPlayer != null) {
                audioPlayer.pausePlayer();
            }
            lastAudioPlayMessageId = -1;
            notifyDataSetChanged();
        } else {
            Syso.print("33333");
            lastAudioPlayMessageId = Utils.getInt(message.getMessageId());
            initPlayer(message);
            notifyDataSetChanged();
        }

    }

    /**
     * Stops and drops any existing player before creating a new one, so only one AudioPlayer held
     * by the adapter plays at a time. Playback reads the message's local file path.
     */
    public void initPlayer(Message message) {

        if (audioPlayer != null) {
            audioPlayer.stopPlayer();
            audioPlayer = null;
        }

        // Runs when playback ends, clearing the playing id so that rows go back to the default
        // audio icon.
        audioPlayer = new AudioPlayer(context, new Runnable() {
            @Override
            public void run() {
                lastAudioPlayMessageId = -1;
                notifyDataSetChanged();
            }
        });
        audioPlayer.setAudioUri(message.getMediaUrlLocal());
        audioPlayer.startPlayer();
    }

    /**
     * Downloads from the message's remote URL, then opens the result with the same media-type
     * dispatch as the tap listeners.
     */
    public void DownloadFile(Context context, Message message) {
        new DownloadFile((Activity) context, message.getMediaURL(), new DownloadFile.DownloadFileCallback() {
            @Override
            public void downloadFileCallback(String path) {
                // Storing the path on the message object itself, and in the database, makes later
                // binds treat this message as downloaded.
                message.setMediaUrlLocal(path);
                DbController.getInstance().updateMessage(context, message, true);
                if (message.getMediaType() == 3) {
                    playAudio(message);
                } else if (message.getMediaType() == 2) {
                    Utils.playVideoPlayer(context, message.getMediaUrlLocal());
                } else if (message.getMediaType() == 1) {
                    new ImageShowDialog(context, message.getMediaURL(), false).show();
                } else if (message.getMediaType() == 6){
                    showFileIntent(message);
                }
            }
        });
    }

    /**
     * Opens a local file in another app chosen by the user. The rebind runs first so that the row
     * swaps its download icon for the downloaded one.
     */
    private void showFileIntent(Message message) {
        notifyDataSetChanged();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(message.getMediaUrlLocal());
        //Get URI and MIME type of file; other apps read it through the FileProvider
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), Utils.PROVIDER_AUTHORITY, file);
        // The extension is taken from the content URI string; for example, a file ending in ".pdf"
        // gives "pdf", which MimeTypeMap maps to "application/pdf".
        String mime1 = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime1);
        Syso.print("Extension " + mime);
        if (mime1.equalsIgnoreCase("") || mime == null) {
            intent.setDataAndType(uri, "text/*");
        } else {
            intent.setDataAndType(uri, mime);
        }
        // The read grant lets the chosen app open the FileProvider URI, and NEW_TASK allows it to
        // start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivity(Intent.createChooser(intent, "Choose an Application:"));
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * The literal "Now" is passed through as it is; any other timestamp is formatted by
     * Utils.getDateForMessage.
     */
    private String getTime(String time) {
        if (time.equals("Now"))
            return time;
        return Utils.getDateForMessage(time);
    }

    /**
     * Only appends to the list; the caller must call a notify method for the new row to appear.
     */
    public void add(Message message) {
        messageList.add(message);
    }
}
