/*
 * RecyclerView adapter that shows FileModel items as file, folder or header rows, choosing a list
 * or grid layout from isGrid and the row type from each model's item type (1 file, 2 folder, 3
 * header). Multi-selection lives in two static maps keyed by file id: models with getIsCreator()
 * == 1 go in hashMapSelected, the others in hashMapSelectedShared. The view holders' click
 * handlers flip a model's check flag and pass it to updateHashMap or updateHashMapShared. Those
 * methods add or remove the entry, then call notifyAdapter, which rebinds every row and asks the
 * listener to refresh the screen above the list. A long click starts a selection only while the
 * matching map is empty. Once it is not empty, a short click toggles items instead of opening
 * them.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.HashMap;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so the selection is shared by every FileAdapter instance and survives the adapter
     * itself. Entries are put only while a model is checked, and a duplicate file id replaces the
     * earlier model.
     */
    public static HashMap<Integer, FileModel> hashMapSelected = new HashMap<>();
    /**
     * Selection of models whose getIsCreator() is not 1. It follows the same rules as
     * hashMapSelected.
     */
    public static HashMap<Integer, FileModel> hashMapSelectedShared = new HashMap<>();
    /**
     * When true, a short click on a file does nothing, and a short click on a folder opens it
     * instead of toggling it. Long clicks ignore this flag.
     */
    public boolean selectionMode;
    private List<FileModel> listFiles;
    private OnItemClickListener listener;
    private Activity context;
    /**
     * Picks the grid or list layouts and is also passed to Utils.getDefaultIconId to choose the
     * fallback icon.
     */
    private boolean isGrid;

    public FileAdapter(Activity context, List<FileModel> list, boolean isGrid, OnItemClickListener listener, boolean selectionMode) {
        this.listFiles = list;
        this.isGrid = isGrid;
        this.context = context;
        this.listener = listener;
        this.selectionMode = selectionMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // viewType is the model's item type, returned by getItemViewType.
        switch (viewType) {
            case 1: // file
                // get list or grid item
                if (isGrid) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_file, parent, false);
                    viewHolder = new GridFileViewHolder(view);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_files, parent, false);
                    viewHolder = new ListFileViewHolder(view);
                }
                break;

            case 2: // folder
                if (isGrid) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder_grid, parent, false);
                    viewHolder = new GridFolderViewHolder(view);
                } else {
                    // List folders reuse the list file layout, so both holder types find the same
                    // view ids.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_files, parent, false);
                    viewHolder = new ListFolderViewHolder(view);
                }
                break;

            case 3: // header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;

            default:
                viewHolder = null;

        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return listFiles.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Exactly one instanceof branch matches, because the holder classes are distinct. Any
        // exception is caught and printed, so a failing row can be left partly bound.
        FileModel model = listFiles.get(position);
        try {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).fileHeader.setText(model.getFileName());
            }

            if (holder instanceof ListFileViewHolder) {
                ListFileViewHolder listFileViewHolder = (ListFileViewHolder) holder;
                // isShared must be exactly 1 to show the shared badge. Any other value hides it,
                // which also clears state left over from a recycled row.
                if (model.getIsShared() == 1)
                    listFileViewHolder.ivShared.setVisibility(View.VISIBLE);
                else
                    listFileViewHolder.ivShared.setVisibility(View.GONE);
                listFileViewHolder.fileName.setText(model.getFileName());
                listFileViewHolder.fileCheck.setChecked(model.isCheck());

                // Passes the model's icon, with a default icon picked from the media type and the
                // layout for Utils.showImage to use.
                Utils.showImage(context, model.getFileIcon(), listFileViewHolder.fileIcon, Utils.getDefaultIconId(model.getMediaType(), isGrid));

                // The size is shown as the raw number, without units.
                listFileViewHolder.fileSize.setText(String.valueOf(model.getFileSize()));
                // The timestamp is turned into a String before Utils.getDateForFiles formats it.
                listFileViewHolder.fileTime.setText("Modified " + Utils.getDateForFiles(String.valueOf(model.getLastUpdateTimeStamp())));
                // Both branches set visibility, checkbox state and background, so a recycled
                // holder never keeps the look of its previous row: checked rows are pink with the
                // box shown, unchecked rows are white with it hidden.
                if (model.isCheck()) {
                    listFileViewHolder.fileCheck.setVisibility(View.VISIBLE);
                    listFileViewHolder.fileCheck.setChecked(true);
                    listFileViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    listFileViewHolder.fileCheck.setVisibility(View.GONE);
                    listFileViewHolder.fileCheck.setChecked(false);
                    listFileViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                // The click handlers act on the stored model, so this must run on every bind, or a
                // recycled holder would toggle or open its old item.
                listFileViewHolder.onBind(model);
                listFileViewHolder.position = position;
            }

            if (holder instanceof ListFolderViewHolder) {
                ListFolderViewHolder listFolderViewHolder = (ListFolderViewHolder) holder;

                if (model.getIsShared() == 1)
                    listFolderViewHolder.ivShared.setVisibility(View.VISIBLE);
                else
                    listFolderViewHolder.ivShared.setVisibility(View.GONE);

                listFolderViewHolder.fileName.setText(model.getFileName());
                listFolderViewHolder.fileCheck.setChecked(model.isCheck());

                Utils.showImage(context, model.getFileIcon(), listFolderViewHolder.fileIcon, Utils.getDefaultIconId(model.getMediaType(), isGrid));

                listFolderViewHolder.fileSize.setText(String.valueOf(model.getFileSize()));
                listFolderViewHolder.fileTime.setText("Modified " + Utils.getDateForFiles(String.valueOf(model.getLastUpdateTimeStamp())));

                if (model.isCheck()) {
                    listFolderViewHolder.fileCheck.setVisibility(View.VISIBLE);
                    listFolderViewHolder.fileCheck.setChecked(true);
                    listFolderViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    listFolderViewHolder.fileCheck.setVisibility(View.GONE);
                    listFolderViewHolder.fileCheck.setChecked(false);
                    listFolderViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                // The modified time shows only for a positive file id; for example, a folder with
                // id 0 or -1 hides it.
                if (model.getFileId() > 0)
                    listFolderViewHolder.fileTime.setVisibility(View.VISIBLE);
                else {
                    listFolderViewHolder.fileTime.setVisibility(View.GONE);
                }

                listFolderViewHolder.onBind(model);
                listFolderViewHolder.position = position;
            }

            // Grid file cells set no size or time text, only name, icon, badge and check state.
            if (holder instanceof GridFileViewHolder) {
                GridFileViewHolder gridFileViewHolder = (GridFileViewHolder) holder;
                if (model.getIsShared() == 1)
                    gridFileViewHolder.ivShared.setVisibility(View.VISIBLE);
                else
                    gridFileViewHolder.ivShared.setVisibility(View.GONE);
                gridFileViewHolder.fileName.setText(model.getFileName());
                gridFileViewHolder.fileCheck.setChecked(model.isCheck());
                Utils.showImage(context, model.getFileIcon(), gridFileViewHolder.fileIcon, Utils.getDefaultIconId(model.getMediaType(), isGrid));

                if (model.isCheck()) {
                    gridFileViewHolder.fileCheck.setVisibility(View.VISIBLE);
                    gridFileViewHolder.fileCheck.setChecked(true);
                    gridFileViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    gridFileViewHolder.fileCheck.setVisibility(View.GONE);
                    gridFileViewHolder.fileCheck.setChecked(false);
                    gridFileViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                gridFileViewHolder.onBind(model);
                gridFileViewHolder.position = position;
            }

            if (holder instanceof GridFolderViewHolder) {
                GridFolderViewHolder gridFolderViewHolder = (GridFolderViewHolder) holder;
                if (model.getIsShared() == 1)
                    gridFolderViewHolder.ivShared.setVisibility(View.VISIBLE);
                else
                    gridFolderViewHolder.ivShared.setVisibility(View.GONE);
                gridFolderViewHolder.fileName.setText(model.getFileName());
                gridFolderViewHolder.fileCheck.setChecked(model.isCheck());
                Utils.showImage(context, model.getFileIcon(), gridFolderViewHolder.fileIcon, Utils.getDefaultIconId(model.getMediaType(), isGrid));

                if (model.isCheck()) {
                    gridFolderViewHolder.fileCheck.setVisibility(View.VISIBLE);
                    gridFolderViewHolder.fileCheck.setChecked(true);
                    gridFolderViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                } else {
                    gridFolderViewHolder.fileCheck.setVisibility(View.GONE);
                    gridFolderViewHolder.fileCheck.setChecked(false);
                    gridFolderViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                gridFolderViewHolder.onBind(model);
                gridFolderViewHolder.position = position;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return listFiles.size();
    }

    /**
     * Flips each selected model before clearing the map, because after clear() those models can no
     * longer be reached. Since entries are stored only while checked, the flip unchecks them.
     * notifyAdapter then redraws the rows and the upper view.
     */
    public void clearhashMapSelected() {
        alterModelClass();
        hashMapSelected.clear();
        notifyAdapter();
    }

    /**
     * Same sequence as clearhashMapSelected, applied to the shared selection.
     */
    public void clearhashMapSelectedShared() {
        alterModelClassShared();
        hashMapSelectedShared.clear();
        notifyAdapter();
    }

    private void alterModelClass() {
        for (FileModel model : hashMapSelected.values()) {
            model.setCheck(!model.isCheck());
        }
    }

    private void alterModelClassShared() {
        for (FileModel model : hashMapSelectedShared.values()) {
            model.setCheck(!model.isCheck());
        }
    }

    /**
     * Rebinds every row, then calls the listener, so the listener must be non-null by the time any
     * selection changes.
     */
    public void notifyAdapter() {
        notifyDataSetChanged();
        listener.updateUpperView();
    }

    /**
     * Applies an outside change to a model's check flag to the shared selection. Folders (type 2)
     * are skipped. Unlike updateHashMapShared, it does not call notifyAdapter, so the caller must
     * refresh the list. Errors are logged through Syso and not rethrown.
     */
    public void updateHashMapSharedOnPushReceived(FileModel model) {
        try {

            // folders are not tracked in the shared selection
            if (model.getItemType() == 2) {
                return;
            } else if (model.isCheck()) {
                hashMapSelectedShared.put(model.getFileId(), model);
            } else if (hashMapSelectedShared.size() > 0 && hashMapSelectedShared.containsKey(model.getFileId())) {
                hashMapSelectedShared.remove(model.getFileId());
            }
            Syso.print("UPDATE HASHMAP " + hashMapSelectedShared.keySet() + hashMapSelectedShared.values());
        } catch (Exception e) {
            Syso.print("UPDATE HASHMAP ERROR " + e.getMessage());
        }
    }

    /**
     * Called after a holder has already flipped the model's check flag. A checked model is put
     * under its file id, and an unchecked one is removed if present. The list and upper view are
     * then refreshed.
     */
    private void updateHashMapShared(FileModel model) {
        try {

            if (model.isCheck()) {
                hashMapSelectedShared.put(model.getFileId(), model);
            } else if (hashMapSelectedShared.size() > 0 && hashMapSelectedShared.containsKey(model.getFileId())) {
                hashMapSelectedShared.remove(model.getFileId());
            }
            notifyAdapter();
            Syso.print("UPDATE HASHMAP " + hashMapSelectedShared.keySet() + hashMapSelectedShared.values());
        } catch (Exception e) {
            Syso.print("UPDATE HASHMAP ERROR " + e.getMessage());
        }
    }

    /**
     * The creator-side counterpart of updateHashMapShared, with the same put, remove and notify
     * order, working on hashMapSelected.
     */
    private void updateHashMap(FileModel model) {
        try {
            if (model.isCheck()) {
                hashMapSelected.put(model.getFileId(), model);
            } else if (hashMapSelected.size() > 0 && hashMapSelected.containsKey(model.getFileId())) {
                hashMapSelected.remove(model.getFileId());
            }
            notifyAdapter();
            Syso.print("UPDATE HASHMAP " + hashMapSelected.keySet() + hashMapSelected.values());
        } catch (Exception e) {
            Syso.print("UPDATE HASHMAP ERROR " + e.getMessage());
        }
    }

    /**
     * Callbacks to the hosting screen. The open methods run on a click that does not change the
     * selection, and updateUpperView runs after every notifyAdapter.
     */
    public interface OnItemClickListener {
        void openFolder(FileModel model);

        void openFile(FileModel model);

        void updateUpperView();
    }

    /**
     * Both the row and its checkbox send clicks to onClick, so tapping the box behaves like
     * tapping the row.
     */
    public class ListFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private FileModel fileModel;
        private MyTextView fileName, fileSize, fileTime;
        private ImageView fileIcon;
        private AppCompatCheckBox fileCheck;
        private ImageView ivShared;

        public ListFolderViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            fileTime = itemView.findViewById(R.id.file_time);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileCheck = itemView.findViewById(R.id.file_check);
            ivShared = itemView.findViewById(R.id.file_icon_shared);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileCheck.setOnClickListener(this);
        }

        public void onBind(FileModel model) {
            this.fileModel = model;
        }

        @Override
        public void onClick(View v) {
            // A creator's folder with folderShare not 1 toggles while hashMapSelected is non-empty
            // and selectionMode is off, and opens otherwise. A creator's folder with folderShare
            // == 1 always opens. Any other folder opens only when the shared selection is empty or
            // selectionMode is on. For example, with two shared files selected and selectionMode
            // off, the click is ignored.
            if (this.fileModel.getIsCreator() == 1) {
                if (this.fileModel.getFolderShare() != 1) {
                    if (hashMapSelected.size() > 0 && !selectionMode) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMap(fileModel);

                    } else {
                        listener.openFolder(fileModel);
                    }
                } else {
                    listener.openFolder(fileModel);
                }
            } else {
                if (hashMapSelectedShared.size() <= 0 || selectionMode) {
                    listener.openFolder(fileModel);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Only a creator's non-shared folder can start a selection, and only when
            // hashMapSelected is empty. Returning true consumes the long press, so no click fires
            // after it.
            if (this.fileModel.getFolderShare() != 1) {
                if (this.fileModel.getIsCreator() == 1) {
                    if (hashMapSelected.size() == 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMap(fileModel);
                    }
                }
            }
            return true;
        }
    }

    public class ListFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private FileModel fileModel;
        private MyTextView fileName, fileSize, fileTime;
        private ImageView fileIcon;
        private AppCompatCheckBox fileCheck;
        private ImageView ivShared;

        public ListFileViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            fileTime = itemView.findViewById(R.id.file_time);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileCheck = itemView.findViewById(R.id.file_check);
            ivShared = itemView.findViewById(R.id.file_icon_shared);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileCheck.setOnClickListener(this);
        }

        public void onBind(FileModel model) {
            this.fileModel = model;
        }

        /**
         * In selectionMode the click does nothing. Otherwise the model's creator flag picks the
         * map: if that map is non-empty the file toggles, and if it is empty the file opens. For
         * example, one creator file already selected plus a click on another creator file gives
         * two entries.
         */
        @Override
        public void onClick(View v) {
            if (this.fileModel.getIsCreator() == 1) {
                if (!selectionMode) {
                    if (hashMapSelected.size() > 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMap(fileModel);
                    } else {
                        listener.openFile(fileModel);
                    }
                }
            } else {
                if (!selectionMode) {
                    if (hashMapSelectedShared.size() > 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMapShared(fileModel);
                    } else {
                        listener.openFile(fileModel);
                    }
                }
            }
        }

        /**
         * Starts a selection in the map that matches the creator flag, but only while that map is
         * empty. Once items are selected, long presses do nothing and short clicks do the
         * toggling.
         */
        @Override
        public boolean onLongClick(View view) {
            if (this.fileModel.getIsCreator() == 1) {
                if (hashMapSelected.size() == 0) {
                    fileModel.setCheck(!fileModel.isCheck());
                    updateHashMap(fileModel);
                }
            } else {
                if (hashMapSelectedShared.size() == 0) {
                    fileModel.setCheck(!fileModel.isCheck());
                    updateHashMapShared(fileModel);
                }
            }
            return true;
        }
    }

    public class GridFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private FileModel fileModel;
        private MyTextView fileName, fileSize, fileTime;
        private ImageView fileIcon;
        private AppCompatCheckBox fileCheck;
        private ImageView ivShared;

        public GridFileViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            fileTime = itemView.findViewById(R.id.file_time);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileCheck = itemView.findViewById(R.id.file_check);
            ivShared = itemView.findViewById(R.id.file_icon_shared);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileCheck.setOnClickListener(this);
        }

        public void onBind(FileModel model) {
            this.fileModel = model;
        }

        /**
         * Same rules as the list file holder's onClick.
         */
        @Override
        public void onClick(View v) {
            if (this.fileModel.getIsCreator() == 1) {
                if (!selectionMode) {
                    if (hashMapSelected.size() > 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMap(fileModel);
                    } else {
                        listener.openFile(fileModel);
                    }
                }
            } else {
                if (!selectionMode) {
                    if (hashMapSelectedShared.size() > 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMapShared(fileModel);
                    } else {
                        listener.openFile(fileModel);
                    }
                }
            }
        }

        /**
         * Same rules as the list file holder's onLongClick.
         */
        @Override
        public boolean onLongClick(View view) {
            if (this.fileModel.getIsCreator() == 1) {
                if (hashMapSelected.size() == 0) {
                    fileModel.setCheck(!fileModel.isCheck());
                    updateHashMap(fileModel);
                }
            } else {
                if (hashMapSelectedShared.size() == 0) {
                    fileModel.setCheck(!fileModel.isCheck());
                    updateHashMapShared(fileModel);
                }
            }
            return true;
        }
    }

    public class GridFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int position;
        private FileModel fileModel;
        private MyTextView fileName, fileSize, fileTime;
        private ImageView fileIcon;
        private AppCompatCheckBox fileCheck;
        private ImageView ivShared;

        public GridFolderViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
            fileTime = itemView.findViewById(R.id.file_time);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileCheck = itemView.findViewById(R.id.file_check);
            ivShared = itemView.findViewById(R.id.file_icon_shared);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            fileCheck.setOnClickListener(this);
        }

        public void onBind(FileModel model) {
            this.fileModel = model;
        }

        @Override
        public void onClick(View v) {
            // Unlike the list folder holder, a creator's folder with folderShare == 1 falls into
            // the else branch here. It therefore opens only when the shared selection is empty or
            // selectionMode is on.
            if (this.fileModel.getFolderShare() != 1 && this.fileModel.getIsCreator() == 1) {
                if (hashMapSelected.size() > 0 && !selectionMode) {
                    fileModel.setCheck(!fileModel.isCheck());
                    updateHashMap(fileModel);
                } else {
                    listener.openFolder(fileModel);
                }
            } else {
                if (hashMapSelectedShared.size() <= 0 || selectionMode) {
                    listener.openFolder(fileModel);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Same rules as the list folder holder's onLongClick.
            if (this.fileModel.getFolderShare() != 1) {
                if (this.fileModel.getIsCreator() == 1) {
                    if (hashMapSelected.size() == 0) {
                        fileModel.setCheck(!fileModel.isCheck());
                        updateHashMap(fileModel);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Shows the model's file name as section header text and registers no click handling.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private MyTextView fileHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            fileHeader = itemView.findViewById(R.id.tv_forward_header);
        }
    }
}
