/*
 * Lists music materials with a delete button on each row. A button tap opens a confirmation dialog
 * built by DialogUtils. Confirming removes the row from the list at once, while a new thread
 * deletes the material's download record, its state and task entries in VideoEditorApplication,
 * its music file and its MusicHistoryDb entry. The dialog field is shared by all rows and is
 * checked so that only one confirmation is open at a time.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;

import app.common.DialogUtils;
import app.common.Logger;
import app.database.MusicHistoryDb;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;

import java.io.File;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final MusicHistoryDb storage;
    /**
     * Reads the row position from the button tag set in getView. A tap while the dialog is still
     * showing is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (dialog == null || !dialog.isShowing()) {
                showDeleteDialog(position);
            }
        }
    };
    private Dialog dialog = null;
    private List materials;
    private Material selectedMaterial = null;

    public MusicSettingAdapter(Context context, List materialList) {
        inflater = LayoutInflater.from(context);
        materials = materialList;
        this.context = context;
        storage = new MusicHistoryDb(context);
    }

    private void showDeleteDialog(int position) {
        // A position past the end of the list opens no dialog. The tip text is chosen by material
        // type: types 1, 4 and 7 each have their own string, and any other type leaves it empty.
        if (materials != null && position < materials.size()) {

            if (selectedMaterial == null) {
                selectedMaterial = (Material) materials.get(position);
            }

            String str = "";
            int material_type = selectedMaterial.getMaterial_type();
            if (material_type == 1) {
                str = context.getString(ResourceIds.materialType1DeleteTip);
            } else if (material_type == 4) {
                str = context.getString(ResourceIds.materialType4DeleteTip);
            } else if (material_type == 7) {
                str = context.getString(ResourceIds.materialType7DeleteTip);
            }
            dialog = DialogUtils.showTitledDialog(context, str, false, v -> onDeleteConfirmed(position, v));
        }
    }

    /**
     * Runs on a worker thread. The download database, state map and task list are keyed by the id
     * as a string, hence the concatenation. The file is deleted only if it exists, and the result
     * is logged. Any exception is printed, so the thread ends quietly.
     */
    private void deleteMaterial(int materialId, Material material) {
        try {
            VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId("" + materialId);
            VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + materialId);
            VideoEditorApplication.getInstance().getTaskList().remove("" + materialId);
            String musicPath = material.getMusicPath();
            File file = new File(musicPath);
            if (file.exists()) {
                boolean ret = file.delete();
                Logger.info("MusicSettingAdapter", "" + ret);
            }
            storage.deleteByPath(musicPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteConfirmed(int position, View v) {
        // The material and its id are captured before the list entry is removed, because the
        // worker thread runs after the row is gone.
        Material material = getItem(position);
        final int materialId = material.getId();

        new Thread(() -> deleteMaterial(materialId, material)).start();
        if (position > -1 && position < materials.size())
            materials.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Material getItem(int position) {
        return (Material) materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Each call inflates a new row and ignores the recycled view, so nothing is kept in a tag.
        // The button tag carries only the position, for the shared click listener.
        ViewHolder holder = new ViewHolder();
        rowView = inflater.inflate(LayoutIds.musicSettingItem, parent, false);
        holder.deleteButton = (Button) rowView.findViewById(IdRes.musicDeleteButton);
        holder.title = (TextView) rowView.findViewById(IdRes.musicName);
        Logger.debug("MusicSettingAdapter", "position == " + position);
        if (materials != null && materials.size() > position) {
            selectedMaterial = (Material) materials.get(position);
            holder.title.setText(selectedMaterial.getMaterial_name());
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(clickListener);
        }
        return rowView;
    }

    public void setMaterials(List items) {
        this.materials = items;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView title;
        Button deleteButton;
    }

}
