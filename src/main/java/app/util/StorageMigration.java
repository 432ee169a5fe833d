/*
 * Moves one account's image, structure and vibration files into per-user directories and saves
 * each model's new path through UserBLL. migrateAll loads the three lists, migrates them in that
 * fixed order, and reports onStart, onProgress and onComplete to the listener, or onError if any
 * step throws.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A class with a set of operations to handle the migration of files from the old file system to the new
 */
public abstract class StorageMigration {

    /**
     * migrateAll calls these synchronously; onStart is skipped when there is nothing to migrate,
     * so onComplete may arrive alone.
     */
    public interface MigrationListener {
        void onStart();
        void onProgress(int total, int current);
        void onComplete();
        void onError();
    }

    public static void migrateAll(Context context, AccountsModel accountsModel, MigrationListener listener) {

        try {

            UserBLL blls = new UserBLL(context, accountsModel);
            ArrayList<ImageValueModel> images = blls.getImageValueListWithPaths();
            ArrayList<StructureDataModel> structures = blls.getStructureDataListWithPaths();
            ArrayList<VibValueDataModel> values = blls.getVibValueDataListWithPaths();

            // The total spans all three lists, so current runs from 1 to totalFiles across the
            // loops: 2 images, 1 structure and 3 values report total 6 with current 1 through 6.
            int totalFiles = images.size() + structures.size() + values.size();

            if(totalFiles == 0){
                listener.onComplete();
            }else {

                listener.onStart();

                int counter = 0;
                for(ImageValueModel model : images){
                    migrateImage(model, context, blls, accountsModel.getUsername());
                    listener.onProgress(totalFiles, ++counter);
                }

                for(StructureDataModel model : structures){
                    migrateStructure(model, context, blls, accountsModel.getUsername());
                    listener.onProgress(totalFiles, ++counter);
                }

                for(VibValueDataModel model : values){
                    migrateVibValue(model, context, blls, accountsModel.getUsername());
                    listener.onProgress(totalFiles, ++counter);
                }

                listener.onComplete();
            }

        }catch(Exception e){
            // A failure stops the remaining migration; files already moved stay moved, and onError
            // is called instead of onComplete.
            AppTools.logError(e);
            listener.onError();
        }
    }

    public static void migrateImage(ImageValueModel model, Context context, UserBLL blls, String username) throws IOException {

        File newDir = StorageUtils.getMediaDirectory(context, username);
        File newFile = StorageUtils.moveToDirectory(model.getImageData(), newDir);

        // If the move returns null, the image keeps its old path but is still saved.
        if(newFile!=null)
            model.setImageData(newFile.getPath());

        Log.i("StorageMigration", "Saving: "+model.toJSON().toString());

        blls.saveImageValue(model);
    }

    public static void migrateStructure(StructureDataModel model, Context context, UserBLL blls, String username) throws IOException {

        File newDir = StorageUtils.getMediaDirectory(context, username);
        File newFile = StorageUtils.moveToDirectory(model.getFileContent(), newDir);

        if(newFile!=null)
            model.setFileContent(newFile.getPath());

        Log.i("StorageMigration", "Saving: "+model.toJSON().toString());

        blls.saveStructureData(model);
    }

    public static void migrateVibValue(VibValueDataModel model, Context context, UserBLL blls, String username) throws IOException {

        // Vibration data goes to the vib directory, not the media directory used for images and
        // structures.
        File newDir = StorageUtils.getVibDirectory(context, username);
        File newFile = StorageUtils.moveToDirectory(model.getDataContent(), newDir);

        // Unlike the other two types, a failed move clears the stored data path to null before
        // saving.
        if(newFile!=null)
            model.setDataContent(newFile.getPath());
        else
            model.setDataContent(null);

        Log.i("StorageMigration", "Saving: "+model.toJSON().toString());

        blls.saveVibValueData(model);
    }
}
