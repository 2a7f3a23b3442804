/*
 * Runs ListFile on a JUnit temporary folder and compares a sorted summary of each entry's type and
 * extension.
 */
package com.jalvolin.encryptfilefree;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListFileTest {
@Rule
public TemporaryFolder folder=new TemporaryFolder();

private TreeMap<String,String> list(boolean showHidden){
	// TreeMap orders entries by name, so the expected strings do not depend on the order of
	// listFiles. Uppercase "README" sorts before "a.tar.GZ" by character code.
	TreeMap<String,String> found=new TreeMap<String,String>();
	LinkedList<HashMap<String,Object>> files=new ListFile(folder.getRoot().getPath()).getFiles(true,showHidden);
	for(HashMap<String,Object> file : files){
		// Each path must be the folder's path joined with the entry name.
		assertEquals(new File(folder.getRoot(),file.get("name").toString()).getPath(),file.get("path"));
		found.put(file.get("name").toString(),file.get("type")+" "+file.get("extension"));
	}
	return found;
}

@Test
public void typeAndExtensionOfEachEntry() throws IOException{
	folder.newFile("a.tar.GZ");
	folder.newFile("README");
	folder.newFolder("docs");
	// Type and extension are joined by a space, so an entry without an extension ends in a space.
	assertEquals("{README=file , a.tar.GZ=file GZ, docs=directory }",list(false).toString());
}

@Test
public void hiddenEntriesOnlyWhenAsked() throws IOException{
	folder.newFile(".secret");
	folder.newFile("shown.txt");
	assertEquals("[shown.txt]",list(false).keySet().toString());
	assertEquals("[.secret, shown.txt]",list(true).keySet().toString());
}
}
