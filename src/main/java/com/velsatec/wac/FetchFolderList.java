/*
 * Lists the contents of one storage folder on a background thread, in one of three modes picked by
 * the first execute argument, and returns an untyped list for the caller's onPostExecute. Mode 0
 * (getParentList) describes each visible top-level entry as a FileDetail with a child count and
 * total size. Mode 1 (getChildList) turns each visible entry into a typed ChildFiles and sorts
 * them newest first. Any other value (getVoiceChildren) flattens the files of each subfolder into
 * voice entries and removes subfolders that hold only one hidden entry. All three modes read the
 * folder path given to the constructor.
 */
package com.velsatec.wac;

import android.content.Context;
import android.os.AsyncTask;

import com.velsatec.wac.Model.ChildFiles;
import com.velsatec.wac.Model.FileDetail;
import com.velsatec.wac.Utils.Helper;
import com.velsatec.wac.Utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FetchFolderList extends AsyncTask<Integer, Void, ArrayList<Object>> {
	String tag = getClass().getName();
	/**
	 * Folder scanned by every mode; it is fixed at construction.
	 */
	String location;
	Context context;

	public FetchFolderList(String path, Context context) {
		super();
		this.location = path;
		this.context = context;
		MyLog.v(getClass().getName(), "Tomas received filelist[" + path + "]");

	}

	/**
	 * Walks only the subfolders of location, one level deep, and skips top-level files. The result
	 * stays in directory order and is not sorted. Any exception stops the whole scan and returns
	 * whatever was collected up to that point.
	 */
	private ArrayList<Object> getVoiceChildren() {
		MyLog.v(tag, "Tomas at searching files");
		ArrayList<Object> fileList = new ArrayList<>();

		File file = new File(location);
		if (file.exists()) {

			File[] wholelist = file.listFiles();
			try {
				for (int i = 0; i < wholelist.length; i++) {
					File flInner = wholelist[i];
					if (flInner.isDirectory()) {
						File[] innerArray = flInner.listFiles();
						MyLog.v(getClass().getName(), "Tomas at deleting empty result["
								+ innerArray.length + "] name["
								+ flInner.getName() + "]");
						// A folder holding only a hidden file is treated as empty
						if (innerArray.length == 1
								&& innerArray[0].getName().startsWith(".")) {
							// Such a folder is removed and adds nothing to the list.
							deleteDirectory(flInner);
						} else {
							for (int j = 0; j < innerArray.length; j++) {
								ChildFiles fd = new ChildFiles();
								File fl = innerArray[j];
								// Hidden entries and an entry named send in any letter case are
								// left out. Every other child, file or folder, becomes a voice
								// item with the same icon.
								if (!fl.getName().startsWith(".")
										&& !fl.getName().toLowerCase()
												.equals("send")) {
									fd.setFileName(fl.getName());
									fd.setChecked(false);
									fd.setFilePath(fl.getAbsolutePath());
									fd.setType("voice");
									fd.setDrawable(R.drawable.voice);
									fileList.add(fd);
								}
							}
						}
					}
				}

			} catch (Exception ex) {

			}
		}

		return fileList;
	}

	/**
	 * Deletes path if it is empty or holds exactly one hidden entry, clearing that entry first and
	 * recursing if it is a folder. With two or more entries nothing inside is touched, and
	 * File.delete on the non-empty folder returns false. A null listing, as for a plain file,
	 * returns true without deleting anything. A missing path returns false.
	 */
	public boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			} else {
				if (files.length == 1 && files[0].getName().startsWith(".")) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteDirectory(files[i]);
						} else {
							files[i].delete();
						}
					}
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Builds one ChildFiles per visible entry of location, types it by extension, then sorts the
	 * list newest first. A missing folder gives an empty list.
	 */
	private ArrayList<Object> getChildList() {
		MyLog.v(getClass().getName(), "Tomas at searching files");
		ArrayList<Object> fileList = new ArrayList<>();

		File file = new File(location);
		if (file.exists()) {

			MyLog.v(getClass().getName(), "Tomas at searching files location exists" + file.getAbsolutePath());
			File[] wholelist = file.listFiles();
			try {

				MyLog.v(getClass().getName(),
						"Tomas wholelist.length[" + wholelist.length + "]");
				for (int i = 0; i < wholelist.length; i++) {
					ChildFiles fd = new ChildFiles();
					MyLog.v(getClass().getName(), "Tomas found at[" + i + "]");
					File fl = wholelist[i];
					MyLog.v(getClass().getName(), "Tomas file name[" + fl.getAbsolutePath() + "]isDir[" + fl.isDirectory() + "]");
					if (!fl.getName().startsWith(".")
							&& !fl.getName().toLowerCase()
									.equals("send")) {
						fd.setFileName(fl.getName());
						fd.setChecked(false);
						fd.setFilePath(fl.getAbsolutePath());
						// Timestamp used later by sortMyList.
						fd.setLastModified(fl.lastModified());
						try {
							String fileNameLocal = fl.getName();
							MyLog.v(getClass().getName(), "Tomas file name[" + fileNameLocal + "]");
							// The extension runs from the last dot. For example, "clip.MP4" gives
							// ".MP4", which falls into the video case because every comparison
							// ignores case. A name with no dot throws here, and the inner catch
							// drops just that entry.
							String ext = fileNameLocal.substring(fileNameLocal.lastIndexOf("."), fileNameLocal.length());
							MyLog.v(getClass().getName(), "Tomas file name extension[" + ext + "]");

							String type;
							if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".m4a") || ext.equalsIgnoreCase(".opus") || ext.equalsIgnoreCase(".aac")) {
								type = "audio";
								fd.setDrawable(R.drawable.audio);
							} else if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".3gp")) {
								type = "video";
								fd.setDrawable(R.drawable.video);
							} else if (ext.equalsIgnoreCase(".pdf")) {
								type = "pdf";
								fd.setDrawable(R.drawable.pdf);
							} else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
								type = "doc";
								fd.setDrawable(R.drawable.word);
							} else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx")) {
								type = "xls";
								fd.setDrawable(R.drawable.excel);
							} else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png")) {
								type = "image";
								MyLog.v(getClass().getName(), "Tomas file name R.drawable.image[2130837624]");
								fd.setDrawable(R.drawable.image);
							} else {
								// Any other extension, including folders whose names contain a
								// dot, gets the generic file icon.
								type = "unknown";
								fd.setDrawable(R.drawable.file);
							}
							MyLog.v(getClass().getName(), "Tomas file name mime type[" + type + "]");
							fd.setType(type);
							fileList.add(fd);
						} catch (Exception ex) {
							MyLog.e(getClass().getName(), "Tomas inner error[" + ex.getMessage() + "]");
						}
					}
				}

			} catch (Exception ex) {
				MyLog.e(getClass().getName(), "Tomas [" + ex.getMessage() + "]");
				ex.printStackTrace();
			}
		} else {
			MyLog.v(getClass().getName(), "Tomas at searching files location not exists");
		}

		return sortMyList(fileList);
	}

	// Bubble sort, newest first
	private ArrayList<Object> sortMyList(ArrayList<Object> list) {
		// Sorts in place and returns the same list. The strict < keeps entries with equal
		// timestamps in their original order. Example [5, 9, 7]: the first pass swaps 5 and 9,
		// then 5 and 7, giving [9, 7, 5]. Every element must be a ChildFiles, or the cast throws.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < len - 1; j++) {
				if (((ChildFiles) list.get(j)).getLastModified() < ((ChildFiles) list
						.get(j + 1)).getLastModified()) {
					MyLog.v(getClass().getName(),
							"Tomas swaping j["
									+ ((ChildFiles) list.get(j))
											.getLastModified() + "]j+1["
									+ ((ChildFiles) list.get(j + 1))
											.getLastModified() + "]");
					Collections.swap(list, j, j + 1);
				}
			}
		}
		MyLog.v(getClass().getName(), "Tomas returning list[" + list.size() + "]");
		return list;
	}

	/**
	 * Makes one FileDetail per non-hidden entry: folders get type 0 plus a child count and a
	 * readable size, and files get type 1. Unlike the two child listings, this one keeps an entry
	 * named send.
	 */
	private ArrayList<Object> getParentList() {
		ArrayList<Object> fileList = new ArrayList<>();
		if (new File(location).exists()) {

			MyLog.v(getClass().getName(), "Tomas at searching files location exists");
			File fl = new File(location);
			MyLog.v(getClass().getName(), "Tomas at searching files location exists[" + fl.exists() + "]");
			File[] arrayOfFile = fl.listFiles();
			MyLog.v(getClass().getName(),
					"Tomas length fl[" + fl.listFiles() + "]");

			for (int i = 0; i < arrayOfFile.length; i++) {
				if (!arrayOfFile[i].getName().startsWith(".")) {

					FileDetail fd = new FileDetail();
					fd.setFolderName(arrayOfFile[i].getName());
					fd.setPath(arrayOfFile[i].getAbsolutePath());
					fd.setImage(Helper.getImage(arrayOfFile[i].getName()));
					if (arrayOfFile[i].isDirectory()) {
						fd.setType(0);
						// Counts visible children one level down, except for a child named sent,
						// whose own visible files are counted in its place. Example: a.jpg of 100
						// bytes, .nomedia, and sent/ holding b.jpg of 50 bytes give a count of 2
						// and a size of 150.
						File[] childs = arrayOfFile[i].listFiles();
						int len = 0;
						long childSize = 0;
						for (int j = 0; j < childs.length; j++) {
							MyLog.v(getClass().getName(), "Tomas name["
											+ childs[j].getName().toLowerCase()
											+ "]len[" + len + "]");
							if (!childs[j].getName().toLowerCase()
									.startsWith(".")) {
								// Files inside the "sent" subfolder count towards the parent
								if (childs[j].getName().toLowerCase()
										.equals("sent")) {
									MyLog.v(getClass().getName(),
											"Tomas inside sent");
									File sentLocal = new File(
											childs[j].getAbsolutePath());
									// A plain file or an unreadable folder named sent gives a null
									// listFiles and adds nothing.
									File[] sentLocalFiles = sentLocal.listFiles();
									MyLog.v(getClass().getName(),
											"Tomas inside sent [" + sentLocal.isDirectory() + "]len[" + (sentLocalFiles == null ? 0 : sentLocalFiles.length) + "]");
									if (sentLocalFiles != null) {
										for (int k = 0; k < sentLocalFiles.length; k++) {
											if (!sentLocalFiles[k].getName().toLowerCase().startsWith(".")) {
												childSize += sentLocalFiles[k].length();
												len++;
											}
										}
									}
								} else {
									childSize += childs[j].length();
									len++;
								}
							}
						}
						MyLog.v(getClass().getName(),
								"Tomas len[" + len + "]");
						fd.setChildCount(len);
						fd.setChildSize(Helper.convertSize(childSize));
					} else {
						fd.setType(1);
					}
					fileList.add(fd);
				}
			}
		}
		return fileList;
	}

	/**
	 * Reads only params[0]: 0 gives folder details, 1 gives the sorted typed listing, and any
	 * other value gives the voice listing. This runs off the UI thread, so nothing here touches
	 * views.
	 */
	@Override
	protected ArrayList<Object> doInBackground(Integer... params) {
		ArrayList<Object> fileList;
		if (params[0] == 0) {
			fileList = getParentList();
		} else if (params[0] == 1) {
			fileList = getChildList();
		} else {
			fileList = getVoiceChildren();
		}

		return fileList;
	}

}
