/*
 * Lists one folder's direct entries as maps with the keys name, path, type and extension, filtered
 * by the two flags, for the file list and its adapter.
 */
package com.jalvolin.encryptfilefree;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ListFile {
private File folder;

public ListFile(String path){
	folder=new File(path);
}

// the folder's entries; files too when withFiles, names that start with a dot only when showHidden
public LinkedList<HashMap<String,Object>> getFiles(boolean withFiles,boolean showHidden){
	LinkedList<HashMap<String,Object>> list=new LinkedList<HashMap<String,Object>>();
	File[] files=folder.listFiles();
	// listFiles gives null when the path is not a readable folder, and the caller then gets an
	// empty list.
	if(files==null){
		return list;
	}
	for(File file : files){
		String name=file.getName();
		if((name.startsWith(".")&&!showHidden)||(!withFiles&&!file.isDirectory())){
			continue;
		}
		HashMap<String,Object> item=new HashMap<String,Object>();
		item.put("name",name);
		item.put("path",file.getPath());
		item.put("type",file.isDirectory()?"directory":"file");
		// Takes the text after the last dot: "a.tar.GZ" gives "GZ" and "README" gives "".
		item.put("extension",name.lastIndexOf(".")<0?"":name.substring(name.lastIndexOf(".")+1));
		list.add(item);
	}
	return list;
}
}
