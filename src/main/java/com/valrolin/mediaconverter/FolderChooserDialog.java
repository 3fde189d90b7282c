/*
 * Dialog for browsing to a folder, creating subfolders in it and switching between storage
 * volumes; the result is read through getSelectedPath after it closes. The constructor runs setup,
 * which sets the layout, builds a start folder for each volume (creating it if missing) and falls
 * back to the primary root when the start path is not a directory. onCreate wires the buttons and
 * lists the start folder, and navigateTo refills the list on each later move. pathView holds the
 * current folder: submit copies it into selectedPath, while cancel, back or an outside touch set
 * selectedPath to null.
 */
package com.valrolin.mediaconverter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.files.FileNameComparator;
import mp3.video.converter.free.R;

public class FolderChooserDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
	Context context;
	private String title, selectedPath, subfolder, checkboxLabel;
	private boolean checkedResult;

	/**
	 * Index into storageLabels that the storage picker shows as selected; storagePaths uses the
	 * same order.
	 */
	int selectedStorageIndex;
	String[] storagePaths, storageLabels;

	private ArrayAdapter listAdapter;
	private CheckBox checkBox;
	private FileNameComparator fileSorter;
	private TextView pathView;
	/**
	 * When true, "/.." is offered whenever a parent exists, and the external storage warning is
	 * not shown.
	 */
	boolean showParentEntry;

	public FolderChooserDialog(Context context, String title, String path, String subPath, boolean isParent) {
		super(context, R.style.Theme_DialogNoTitle);
		setup(context, title, path, subPath, null, false, isParent);
	}

	/**
	 * setContentView has to come before setupStorageOptions, which looks up the storage button.
	 * The directory check comes after it, so volume detection sees the path as given even when it
	 * is not a directory.
	 */
	public void setup(Context context, String title, String path, String subPath, String checkboxLabel, boolean cbIfChecked, boolean isParent) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f; // 50% darker
		getWindow().setAttributes(layoutParams);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.folderchooser);

		this.context = context;
		this.title = title;
		this.selectedPath = path;
		this.showParentEntry = isParent;
		this.subfolder = subPath;
		setupStorageOptions();

		File file = new File(path);
		if (!file.isDirectory()) {
			this.selectedPath = AppConfig.externalStorageRoot;
		}

		this.checkboxLabel = checkboxLabel;
		this.checkedResult = cbIfChecked;
		// Sorts folder names case-insensitively.
		fileSorter = new FileNameComparator(String.CASE_INSENSITIVE_ORDER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = (Button) findViewById(R.id.folderchooser_folderchooser_new_folder);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.folderchooser_submit);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.folderchooser_cancel);
		button.setOnClickListener(this);

		setCancelable(true);
		setOnCancelListener(this);
		pathView = (TextView) findViewById(R.id.folderchooser_text);

		// pathElements backs the adapter, so adding to it directly before the list is attached
		// fills the list.
		List<String> pathElements = new ArrayList<String>();
		listAdapter = new ArrayAdapter<String>(context, R.layout.folderchooser_list_item, pathElements);

		// Show title and checkbox if set
		if (title != null) {
			TextView titleView = (TextView) findViewById(R.id.folderchooser_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (checkboxLabel != null) {
			checkBox = (CheckBox) findViewById(R.id.folderchooser_cb);
			checkBox.setText(checkboxLabel);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(checkedResult);
		}

		// Show current folder path
		File root = new File(selectedPath);
		pathView.setText(root.getAbsolutePath());
		// For "/" getParent is null, so isAllowedPath refuses it and "/.." appears only when
		// showParentEntry is set.
		if (showParentEntry || AppConfig.isAllowedPath(root.getParent())) {
			listAdapter.add("/..");
		}
		// listFiles returns null for an unreadable path or one that is not a directory; the list
		// then holds "/.." at most.
		File[] subFolders = root.listFiles();
		if (subFolders != null) {
			Arrays.sort(subFolders, fileSorter);
			for (int i = 0; i < subFolders.length; i++) {
				if (subFolders[i].isDirectory()) {
					// Entries carry a leading "/" so onItemClick can append them to the current
					// path.
					pathElements.add("/" + subFolders[i].getName());
				}
			}
		}
		ListView list = (ListView) findViewById(R.id.folderchooser_list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Each volume root gets the subfolder appended, e.g. root "/storage/emulated/0" with subfolder
	 * "/Music" gives "/storage/emulated/0/Music", so the subfolder needs a leading "/". A plain
	 * file in the way is deleted and the folder made; failures are ignored.
	 */
	private void setupStorageOptions() {
		List<String> options = new ArrayList<String>();
		// Primary storage first
		String internalRoot = AppConfig.externalStorageRoot;
		if (subfolder != null) {
			internalRoot += subfolder;
		}
		File root = new File(internalRoot);
		try {
			if (root.isFile()) root.delete();
			if (!root.exists()) {
				root.mkdir();
			}
		} catch (Exception e) {
		}
		options.add(internalRoot);

		// Volume labels are built only on KitKat and later when more than one root exists: the
		// internal storage label first, then "external #1", "#2" and so on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppConfig.storageRoots.length > 1) {
			List<String> labels = new ArrayList<String>();
			labels.add(context.getString(R.string.w_internal_storage));
			selectedStorageIndex = 0;
			for (int i = 1, priority = 1; i < AppConfig.storageRoots.length; i++) {
				if (AppConfig.storageRoots[i] == null) continue;
				// A start path on a secondary volume preselects that index and, unless
				// showParentEntry is set, posts the storage warning.
				if (selectedPath.startsWith(AppConfig.storageRoots[i])) {
					selectedStorageIndex = i;
					if (!showParentEntry) showStorageWarning();
				}
				String extRoot = AppConfig.storageRoots[i];
				if (subfolder != null) {
					extRoot += subfolder;
				}
				root = new File(extRoot);
				try {
					if (root.isFile()) root.delete();
					if (!root.exists()) {
						root.mkdir();
					}
				} catch (Exception e) {
				}

				options.add(extRoot);
				// priority counts only non-null roots, so label numbers run 1, 2, … with no gaps.
				labels.add(String.format("%s #%d", context.getString(R.string.w_external_storage), priority++));
			}
			storageLabels = labels.toArray(new String[labels.size()]);
		}

		storagePaths = options.toArray(new String[options.size()]);
		// The storage button is shown only when there is a second volume to switch to.
		if (storagePaths.length > 1) {
			Button button = (Button) findViewById(R.id.folderchooser_btn_storage);
			button.setOnClickListener(new StorageButtonListener(this));
			button.setVisibility(View.VISIBLE);
		}
	}

	final void showStorageWarning() {
		// Handler() binds to the calling thread's looper, so the warning appears after the current
		// work on that thread, not in the middle of building the dialog.
		Handler mainHandler = new Handler();
		mainHandler.post(new StorageWarningRunnable(this));
	}

	final void navigateTo(String path) {
		pathView.setText(path);
		listAdapter.clear();
		String parent = new File(path).getParent();
		// "/.." is offered only when a parent exists and is either forced by showParentEntry or
		// allowed by AppConfig.isAllowedPath.
		if (parent != null && (showParentEntry || AppConfig.isAllowedPath(parent))) {
			listAdapter.add("/..");
		}

		File[] subFolders = new File(path).listFiles();
		if (subFolders != null) {
			Arrays.sort(subFolders, fileSorter);
			for (int i = 0; i < subFolders.length; i++) {
				if (subFolders[i].isDirectory()) {
					listAdapter.add("/" + subFolders[i].getName());
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	protected void showNewFolderDialog(String parentPath) {
		String currentFolder = pathView.getText().toString();
		// An unwritable current folder gets a toast and no name dialog. Otherwise onDismiss here
		// creates the folder once the TextInputDialog closes.
		if (!new File(currentFolder).canWrite()) {
			Toast.makeText(context, String.format(context.getString(R.string.downloader_err_folder_not_writable), currentFolder), Toast.LENGTH_LONG).show();
			return;
		}

		TextInputDialog dialog = new TextInputDialog(context, R.string.folderchooser_new_folder_title);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	// OnItemClickListener
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		try {
			String item = (String) listAdapter.getItem(position);
			if (item.equals("/..")) {
				item = new File(pathView.getText().toString()).getParent();
			} else {
				String currentPath = pathView.getText().toString();
				// At "/" the item already begins with "/", so the item on its own is the child
				// path; appending it would give "//name".
				if (!currentPath.equals("/")) item = currentPath + item;
			}
			navigateTo(item);
		} catch (Exception e) {
			// A failure is printed and the current listing stays as it was.
			e.printStackTrace();
		}
	}

	// OnDismissListener
	@Override
	public void onDismiss(DialogInterface dlg) {
		// This listener is registered only on the TextInputDialog, so the cast holds; the entered
		// name is appended to the current folder.
		TextInputDialog dialog = (TextInputDialog) dlg;
		EditText name = (EditText) dialog.findViewById(R.id.input_text);
		String newFolder = pathView.getText().toString() + "/" + name.getText().toString();
		try {
			File newFolderFile = new File(newFolder);
			newFolderFile.mkdir();
			// Success is judged by isDirectory after mkdir, so a name that already exists as a
			// folder also moves there.
			if (newFolderFile.isDirectory()) {
				pathView.setText(newFolder);
				navigateTo(newFolder);
			} else {
				Toast.makeText(context, String.format(context.getString(R.string.downloader_err_folder_not_writable), newFolder), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	// OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folderchooser_folderchooser_new_folder:
			showNewFolderDialog(pathView.getText().toString());
			break;
		case R.id.folderchooser_submit:
			this.selectedPath = pathView.getText().toString();
			// Reads false when the dialog was built without a checkbox label.
			this.checkedResult = checkBox != null ? checkBox.isChecked() : false;
			dismiss();
			break;
		case R.id.folderchooser_cancel:
			this.selectedPath = null;
			dismiss();
			break;
		}
	}

	public String getSelectedPath() {
		return selectedPath;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or a touch outside clears both results, so dismiss listeners see a null path.
		selectedPath = null;
		checkedResult = false;
	}
}
