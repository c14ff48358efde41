package main.Library;

import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.R;

/**
 * Dialog listing the folders and the files of a folder whose whole name matches the filter.
 * Tapping a folder opens it, ".." goes up. Tapping a file chooses that file; the OK button chooses
 * the folder being shown (so with a filter that matches no file, e.g. ".", it is a folder picker).
 * The choice is passed to the listener as a full path.
 */
public class OpenFileDialog {

    public interface OpenDialogListener {
        void OnSelectedFile(String fileName);
    }

    private static final String UP = "..";

    private final Context context;
    private String filter = ".*";
    private OpenDialogListener listener = null;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public OpenFileDialog(Context context) {
        this.context = context;
        // Fallbacks for a null storage root: the app's external files folder first, then its
        // internal files folder.
        currentDir = Environment.getExternalStorageDirectory();
        if (currentDir == null) currentDir = context.getExternalFilesDir(null);
        if (currentDir == null) currentDir = context.getFilesDir();
    }

    public OpenFileDialog setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        // A fresh adapter on every show; readDir fills it before the dialog is built, so the first
        // list is complete.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        readDir();
        dialog = new AlertDialog.Builder(context)
                .setTitle(currentDir.getAbsolutePath())
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.OK, (d, which) -> choose(currentDir))
                .setNegativeButton(R.string.Cancel, (d, which) -> {})
                .create();
        // The item listener is set on the list itself so a tap on a folder does not close the dialog.
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            // Positions line up with entries because readDir adds to entries and names in the same
            // order. ".." is position 0 whenever the folder has a parent.
            File file = entries.get(position);
            if (file.isDirectory()) {
                currentDir = file;
                readDir();
                // The builder's title is set only once, so it is updated here on each folder
                // change.
                dialog.setTitle(currentDir.getAbsolutePath());
            } else {
                dialog.dismiss();
                choose(file);
            }
        });
        dialog.show();
        return dialog;
    }

    private void choose(File file) {
        if (listener != null) listener.OnSelectedFile(file.getAbsolutePath());
    }

    // Folders first, then the matching files, each sorted by name.
    private void readDir() {
        entries.clear();
        List<String> names = new ArrayList<>();
        // The filesystem root has no parent and gets no ".." row.
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add(UP);
        }
        // listFiles gives null for a folder that cannot be read. That folder is shown empty, with
        // only "..".
        File[] files = currentDir.listFiles();
        if (files == null) files = new File[0];
        // Sorted case-insensitively, so "b.txt" comes before "C.txt".
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            if (file.isDirectory()) {
                entries.add(file);
                names.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            // The filter is a regular expression over the whole name: ".*" lists every file,
            // ".*\\.csv" only names ending in ".csv".
            if (file.isFile() && file.getName().matches(filter)) {
                entries.add(file);
                names.add(file.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
