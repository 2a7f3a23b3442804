/*
 * An Android screen that browses external storage as a sorted file list and, from a long-press
 * menu, encrypts, decrypts, cuts, copies, moves, deletes or renames the chosen entry. A shared
 * status value, together with the source, destination and clipboard paths, carries the chosen
 * operation from menu handlers and dialogs into UpdateProgress. UpdateProgress does the byte work
 * on a background thread, then resets status and redraws the list. showListFiles is the refresh
 * path: it rebuilds the breadcrumb buttons, sorts the entries and restores the saved scroll
 * position. Encrypted output starts with a 32-byte password header and a 1024-byte pattern block;
 * decryption reads both back to check the pattern and the password before any data is processed.
 */
package com.jalvolin.encryptfilefree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

public class Main extends Activity {
/**
 * Row map from the last long-press, read later by the context menu and its dialogs; the keys used
 * are name, path, type and extension.
 */
private HashMap<String,Object> fileSelected;
private SharedPreferences preference;
private ListFile listFile;
/**
 * Rows currently shown, in the same order as the list view, so a click position indexes straight
 * into it.
 */
private LinkedList<HashMap<String,Object>> data;
private ListView lstFolder;
private File folderEncrypted;
private File folderDecrypted;
private boolean showhiddenfiles;
private ListFileAdapter listFileAdapter;
/**
 * Maps each breadcrumb button id (numbered from 1 in path order) to the path prefix it opens;
 * onBack removes the highest key to go up one level.
 */
private HashMap<Integer,String> folders;
private Button btnEncrypted, btnDecrypted, btnBack, btnPaste, btnCancel;
private LinearLayout linearPaste;
/**
 * Input and output paths for the next UpdateProgress run; they must be set before execute because
 * doInBackground reads them when it starts.
 */
private String source, destination;
Comparator<HashMap<String,Object>> comparator;
/**
 * Values of status; CUT and COPY mean paste mode is active, which disables the home and folder
 * shortcut buttons and the context menu.
 */
static final int ENCRYPT=1;
static final int DECRYPT=2;
static final int CUT=3;
static final int COPY=4;
static final int MOVE_ENCRYPTED=5;
static final int NONE=0;
private int status=NONE;
/**
 * Stays -1 until the first long-press; onContextItemSelected ignores menu picks while it is
 * negative.
 */
private int itemSelected=-1;
/**
 * Checked before each block in the copy loop, so setting it from the dialog or on an error stops
 * the run and leads to the output being deleted.
 */
private Boolean cancelCrypt=false;
private String clipboard="";
private String pathCurrent="";
/**
 * Scroll position applied by the next showListFiles, which then resets it to 0; handlers save the
 * first visible row here so the list stays put after a refresh.
 */
private int index=0;
/**
 * First visible row saved when a cut or copy starts, restored when the paste is cancelled.
 */
private int indexprevious;
/**
 * First back press at the top level sets this and shows a hint; a second press closes the screen.
 */
private boolean exit=false;
/**
 * Stored master password from getPassword, reloaded in onResume so changes made in Options take
 * effect.
 */
private String passwordDB="";
/**
 * Hash of the password typed for manual encryption; doInBackground writes its first 32 bytes as
 * the file header.
 */
private String passwordInput="";
private String slash=File.separator;
	

/**
 * Background task that runs one copy, encrypt or decrypt from source to destination, chosen by the
 * status value at the time it runs. A new instance is made for each operation, and each instance
 * builds its own progress dialog.
 */
public class UpdateProgress extends AsyncTask<Void, Integer, Void> {
	ProgressDialog progressDialog;
    /**
     * Set to DECRYPT_FILE_CORRUPTED when the pattern check fails, and set back to OK after the
     * run.
     */
    String reponse="OK";
    File inFile,outFile;
    int progress;
	byte[] encrypted=new byte[256];

    public UpdateProgress() {
        progressDialog = new ProgressDialog(Main.this);
    }

    /**
     * On success, shows a toast for the operation and lists the output's folder; after a cancel or
     * failure it lists the input's folder and shows no toast. status goes back to NONE last, so
     * the paste bar and buttons return to normal.
     */
    @Override
	protected void onPostExecute(Void result) {
    	linearPaste.setVisibility(View.GONE);
    	if(cancelCrypt==false){
    		if(status==COPY){
    	    	Toast t=Toast.makeText(getApplicationContext(), Words.get("filecopied")+": "+destination, Toast.LENGTH_LONG); 
    	    	t.show();
    		}
    		
    		if(status==ENCRYPT){
    	    	Toast t=Toast.makeText(getApplicationContext(), Words.get("fileencrypted")+": "+destination, Toast.LENGTH_LONG); 
    	    	t.show();
    		}
    		if(status==DECRYPT){
    	    	Toast t=Toast.makeText(getApplicationContext(), Words.get("filedecrypted")+": "+destination, Toast.LENGTH_LONG); 
    	    	t.show();
    		} 	
    		showListFiles(outFile.getParent());
    	}
    	else{
    		showListFiles(inFile.getParent());
    	}
		status=NONE;    
		reponse="OK";
	    scanFile();
	}
    
    /**
     * cancelCrypt is cleared here so a cancel from an earlier run does not stop this one.
     */
    @Override
	protected void onPreExecute() {	
    	progress=0;
		cancelCrypt=false;
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	if(status==ENCRYPT){
			progressDialog.setTitle(Words.get("encrypting")+" ...");
			progressDialog.setMessage(destination);
    	}
    	if(status==DECRYPT){
			progressDialog.setTitle(Words.get("decrypting")+" ...");
			progressDialog.setMessage(destination); 
    	}   
    	if(status==COPY){
			progressDialog.setTitle(Words.get("copying")+" ...");
			progressDialog.setMessage(destination); 
    	}  
    	progressDialog.setCancelable(true);

    	// The cancel button only raises the flag; the background loop sees it before reading the
    	// next block and then stops.
    	progressDialog.setButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	cancelCrypt=true;
				dialog.cancel();
		    }
		});
		
    	progressDialog.show();					
    }

    @Override
	protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }
   

/**
 * Encrypt writes the header and pattern before the data, and decrypt consumes them first, so both
 * transforms start at the same offset in the data.
 */
@Override
protected Void doInBackground(Void... arg0) {       	    	   
    FileInputStream in=null;
    FileOutputStream out=null;
    try {
    	inFile=new File(source);
    	outFile=new File(destination);
    	in=new FileInputStream(inFile);
    	out=new FileOutputStream(outFile);
    	// One 1024-byte buffer is reused for the pattern block and for every data block.
    	byte[] b=new byte[1024];
    	int read;
    	long load=0;
    	// size is the whole input length, and load counts every byte read, including the decrypt
    	// header, so the percentage reaches 100 at end of file.
    	long size=inFile.length();
    	double percent;
    	Crypt c=new Crypt();
        // The header is the first 32 bytes of either the typed password hash or the stored one,
        // depending on the encryption setting; the pattern from Crypt is written next and also
        // sets up the Crypt for encrypting.
        if(status==ENCRYPT){        	
            if(preference.getString("opt_encryption", "").equals("manual")){
    			out.write(passwordInput.getBytes(),0,32);
        	}
			else
			{
				out.write(passwordDB.getBytes(),0,32);
			}
            byte[] pat=c.getPattern();
            c.setEncrypt(pat);
            out.write(pat, 0, 1024);
        }
        // Decrypt skips the 32-byte header, which was checked before this task started, and
        // validates the 1024-byte pattern; a bad pattern sets cancelCrypt, so the loop is skipped
        // and the empty output is deleted.
        if(status==DECRYPT){
			byte[] hash=new byte[32];
			read=in.read(hash,0,32);
			load=load+read;
			read=in.read(b,0,1024);
			if(c.isPattern(b)==false){
				reponse="DECRYPT_FILE_CORRUPTED";
				cancelCrypt=true;				
			}
			else{
				c.setDecrypt(b);
			}
			load=load+read;
        }    
        // Blocks are written with the count actually read, so a short last block is handled.
        // Example: encrypting a 3000-byte file gives 34, 68 and 100 percent. Decrypting a
        // 3104-byte file starts at load 1056, then reaches floor(67.01) = 67 and finally 100.
        while (((read=in.read(b,0,1024)) != -1) && (cancelCrypt==false)) {
           	load=load+read;
           	percent=Math.floor((double)load/size*100d);
            publishProgress((int)percent);	
            if(status==ENCRYPT){
        		out.write(c.encrypt(b), 0, read);
            }
            if(status==DECRYPT){
        		out.write(c.decrypt(b), 0, read);
            }    
           	if(status==COPY){
        		out.write(b, 0, read);
        	}	
        }
        in.close();
        out.close();
        progressDialog.dismiss();    
            	              
        // A cancelled run removes the partial output; the source is deleted only after a finished
        // encrypt or decrypt, and only when the matching preference is on.
        if(cancelCrypt==true){
			outFile.delete();
        }
        else{
            if(((status==ENCRYPT)&&(preference.getBoolean("opt_removesource", false)==true))
            ||((status==DECRYPT)&&(preference.getBoolean("opt_removeencrypted", false)==true))){
    			delete(inFile);
    	    }	        	
        }
    } catch (IOException e) {
    	// the work failed: no success is shown and no partial output is left
    	cancelCrypt=true;
    	progressDialog.dismiss();
    	try{
    		if(in!=null){
    			in.close();
    		}
    		if(out!=null){
    			out.close();
    			outFile.delete();
    		}
    	}catch(IOException e2){}
    }   
    return null;  
}  
} 


/**
 * The password is loaded and the Encrypted and Decrypted folders are created before the first
 * showListFiles at the end. preference must also be set by then, because showListFiles reads it.
 */
@Override
public void onCreate(Bundle savedInstanceState){ 
    super.onCreate(savedInstanceState);
    passwordDB=getPassword();
    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    setContentView(R.layout.main);

    linearPaste=(LinearLayout)findViewById(R.id.linearPaste);
    linearPaste.setVisibility(View.GONE);

    init();
	preference=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	showhiddenfiles=preference.getBoolean("opt_showhiddenfiles", false);
	
	btnEncrypted=(Button)findViewById(R.id.btnEncrypted);
	btnEncrypted.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v) {
			showListFiles(folderEncrypted.getPath());	
		}});	
	
	btnDecrypted=(Button)findViewById(R.id.btnDecrypted);
	btnDecrypted.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v) {
			showListFiles(folderDecrypted.getPath());		
		}});
	
	btnBack=(Button)findViewById(R.id.btnBack);
	btnBack.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v) {
			onBack();
		}});
	
	btnPaste=(Button)findViewById(R.id.btnPaste);
	btnPaste.setText(Words.get("paste"));
	// Paste handling: CUT renames the clipboard entry into the current folder under the same name,
	// and COPY runs UpdateProgress with status still COPY. Either one asks first when the target
	// name already exists. The toast key joins the type and outcome, for example filemoved or
	// directorycouldnotmoved.
	btnPaste.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v) {
			if(status==CUT){		
		    	final File from=new File(clipboard);
		    	final File to=new File(pathCurrent+"/"+clipboard.substring(clipboard.lastIndexOf("/")+1));
		    	
		    	if(to.exists()){
		    		AlertDialog.Builder alert=new AlertDialog.Builder(Main.this);
		    		alert.setMessage(clipboard.substring(clipboard.lastIndexOf("/")+1)+" "+Words.get("exits.youwantreplace"));      
		    		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int whichButton){				
			    			boolean moved=from.renameTo(to);
			    			linearPaste.setVisibility(View.GONE);
			    			status=NONE;
			    			scanFile();
			    	    	showListFiles(pathCurrent);  
			    	    	Toast t=Toast.makeText(getApplicationContext(),Words.get(fileSelected.get("type").toString()+(moved?"moved":"couldnotmoved"))+": "+to.getPath(), Toast.LENGTH_LONG);
			    	    	t.show(); 		    			
		    			}
		    		}); 		    
		    		alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int whichButton) {
		    				index=indexprevious;
		    				linearPaste.setVisibility(View.GONE);
		    				status=NONE;
		    				scanFile();
		    				showListFiles(from.getParent());
		    				dialog.cancel();
		    			}
		    		});
		    		alert.show(); 
		    	}
		    	else{
					boolean moved=from.renameTo(to);
					linearPaste.setVisibility(View.GONE);
					status=NONE;
					scanFile();
					showListFiles(pathCurrent);
					Toast t=Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString()+(moved?"moved":"couldnotmoved"))+": "+to.getPath(), Toast.LENGTH_LONG); 
					t.show();
		    	}			
			}
			// source was set when Copy was chosen, so only the destination is filled in here
			// before the task starts.
			if(status==COPY){
		    	final File file=new File(pathCurrent+"/"+clipboard.substring(clipboard.lastIndexOf("/")+1));      		    	        
		    			    	
		    	if(file.exists()){
		    		AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
		    		alert.setMessage(clipboard.substring(clipboard.lastIndexOf("/")+1)+" "+Words.get("exits.youwantreplace"));      
		    		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int whichButton){
				    		destination=new File(pathCurrent+"/"+clipboard.substring(clipboard.lastIndexOf("/")+1)).getPath();
				    		if(file.equals(new File(source))){
				    			// the file would replace itself: it is already there
				    			linearPaste.setVisibility(View.GONE);
				    			status=NONE;
				    			showListFiles(pathCurrent);
				    			return;
				    		}
			    	        UpdateProgress up=new UpdateProgress();	       
			    	        up.execute();        			
		    			}
		    		}); 		    
		    		alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog,int whichButton) {
		    				index=indexprevious;
		    				linearPaste.setVisibility(View.GONE);
		    				status=NONE;
		    				dialog.cancel();
		    				showListFiles(new File(clipboard).getParent());
		    			}
		    		});
		    		alert.show(); 
		    	}
		    	else{
		    		destination=new File(pathCurrent+"/"+clipboard.substring(clipboard.lastIndexOf("/")+1)).getPath();
	    	        UpdateProgress up=new UpdateProgress();	       
	    	        up.execute();
		    	}
			}
	}});

	btnCancel=(Button)findViewById(R.id.btnCancel);
	btnCancel.setText(Words.get("cancel"));
	// Leaves paste mode and goes back to the folder the clipboard entry came from, at the scroll
	// position saved when the cut or copy began.
	btnCancel.setOnClickListener(new Button.OnClickListener(){
	public void onClick(View v) {
		status=NONE;
		index=indexprevious;
		linearPaste.setVisibility(View.GONE);
		showListFiles(new File(clipboard).getParent());
	}});  
	
	// Sorts on type plus name in lower case, so "directory" entries come before "file" entries.
	// Example: "directoryzeta" sorts before "filealpha" because 'd' comes before 'f'.
	comparator=new Comparator<HashMap<String,Object>>(){
		@Override
		public int compare(HashMap<String,Object> file1,HashMap<String,Object> file2){
    		return (((String)file1.get("type")+file1.get("name")).toLowerCase().compareTo(((String)file2.get("type")+file2.get("name")).toLowerCase()));
		}
	};
	
	lstFolder=(ListView)findViewById(R.id.lstFolder);
	lstFolder.setOnItemClickListener(new OnItemClickListener(){
		public void onItemClick(AdapterView<?> av,View v,int position,long id){	
			HashMap<String,Object> item=data.get(position);
			if(item.get("type").equals("directory")){
				showListFiles(item.get("path").toString());			
			}
			else{
				if((status!=CUT)&&(status!=COPY)&&(!item.get("extension").equals("cryx"))){
					try{
						Intent myIntent=new Intent(Intent.ACTION_VIEW);
												
						File file=new File(item.get("path").toString());   									        
																  
				        String url=Uri.fromFile(file).toString();
				        String extension=MimeTypeMap.getFileExtensionFromUrl(url);
				        String mimetype=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
				        if(mimetype==null){
				        	mimetype="*/*";
				        }
			            myIntent.setDataAndType(Uri.fromFile(file),mimetype);
			            startActivity(myIntent);									  
					}
					catch(Exception e){};	
				}
			}
		}
		});
    
	// Returning true during CUT or COPY consumes the press, so no context menu opens. Otherwise
	// the row is recorded and false lets the context menu registered below appear.
	lstFolder.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,View v,int position,long id){
			boolean result=false;
			if((status==CUT)||(status==COPY)){
				result=true;
			}
			else{
				itemSelected=position;
				fileSelected=data.get(position);
			}
			return result;
		}
	});
		
    registerForContextMenu(lstFolder);      
    // Browsing starts at the external storage root.
    showListFiles(Environment.getExternalStorageDirectory().getPath());
    Log.d(getClass().getSimpleName(),"---storage:"+Environment.getExternalStorageDirectory().getPath());

  	AdView adView=(AdView)this.findViewById(R.id.adView);
  	AdRequest adRequest=new AdRequest.Builder().build();
    adView.loadAd(adRequest);	
}

/**
 * Creates the Encrypted and Decrypted folders under the storage root if they are missing; a failed
 * mkdirs is not reported.
 */
public void init(){

	folderEncrypted=new File(Environment.getExternalStorageDirectory(),"Encrypted");
    if(!folderEncrypted.exists()){
        if (folderEncrypted.mkdirs()) {        	
        } 
    }
   
	folderDecrypted=new File(Environment.getExternalStorageDirectory(),"Decrypted");
    if(!folderDecrypted.exists()){
        if (folderDecrypted.mkdirs()) {        	
        } 
    }
}

/**
 * Opening the Encrypted folder first moves any non-cryx files out of it, so the listing made
 * afterwards no longer shows them. The paste-mode and normal branches below fetch the list the
 * same way.
 */
public void showListFiles(String path){

	listFile=new ListFile(path);
	
	if(path.equals(folderEncrypted.getPath())){
		btnEncrypted.setBackgroundResource(R.drawable.encrypted_down);
		fixCryptFolder(path,"encrypted");
	}
	else{
		btnEncrypted.setBackgroundResource(R.drawable.encrypted_up);
	}
	
	if(path.equals(folderDecrypted.getPath())){
		btnDecrypted.setBackgroundResource(R.drawable.decrypted_down);	
	}
	else{
		btnDecrypted.setBackgroundResource(R.drawable.decrypted_up);
	}

	// pathCurrent is the paste target and the folder onResume redraws.
	pathCurrent=path;
	makeButtons(path);

	if((status==CUT)||(status==COPY)){
		data=listFile.getFiles(true,preference.getBoolean("opt_showhiddenfiles", false));			
	}
	else{
		data=listFile.getFiles(true,preference.getBoolean("opt_showhiddenfiles", false));			
	}
	Collections.sort(data,comparator); 
	listFileAdapter=new ListFileAdapter(this,data);
	lstFolder.setAdapter(listFileAdapter); 
	lstFolder.setSelectionFromTop(index,0);
	index=0;
}

/**
 * Moves every plain file out of the Encrypted folder into Decrypted. Only the "encrypted" folder
 * value triggers it. On a name clash a counter is added before the extension until the name is
 * free: photo.jpg becomes photo(1).jpg, then photo(2).jpg, and a name with no dot becomes
 * notes(1).
 */
public void fixCryptFolder(String path, String folder){
	LinkedList<HashMap<String,Object>> list=listFile.getFiles(true,preference.getBoolean("opt_showhiddenfiles", false));
	if(folder.equals("encrypted")){
		boolean move=false;
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("type").equals("file")){
				if(!list.get(i).get("extension").equals("cryx")){	
					File from=new File(list.get(i).get("path").toString());
			    	File to=new File(folderDecrypted.getPath()+slash+list.get(i).get("name").toString());
			    	if(to.exists()){
			    		int j=1;
			    		String name=list.get(i).get("name").toString();
			    		while(to.exists()){
			    			String newpath=folderDecrypted.getPath()+slash+(name.lastIndexOf(".")<0?name+"("+j+")":name.substring(0,name.lastIndexOf("."))+"("+j+")."+list.get(i).get("extension").toString());
			    			to=new File(newpath);
			    			j++;
			    		}
			    	}
					from.renameTo(to); 		
					move=true;
				}	
			}
		}
		if(move==true){
			Toast t=Toast.makeText(getApplicationContext(), Words.get("filesmoveddecrypted"), 3); 
			t.show();
		}
	}
}

/**
 * Builds one button per path segment from growing prefixes. Example "/storage/emulated/0": key 1
 * is "/" (only outside paste mode), then "/storage/" and "/storage/emulated/". The storage root
 * "/storage/emulated/0" gets the memory-card icon. In paste mode the root is left out, so
 * numbering starts at the first segment.
 */
public void makeButtons(String path){
	folders=new HashMap<Integer,String>();
	final HorizontalScrollView scrollView=(HorizontalScrollView)findViewById(R.id.scrollView);
	LinearLayout layoutButtons=(LinearLayout)findViewById(R.id.layoutButtons);
	layoutButtons.removeAllViews();
	// Posted so it runs after layout, scrolling to the deepest segment.
	scrollView.post(new Runnable(){
	    @Override
	    public void run(){
	        scrollView.fullScroll(View.FOCUS_RIGHT);
	    }
	});
	
	int nButtons=0;
	String pathFolder=path.substring(0,path.indexOf("/")+1);
	String pathRest=path.substring(path.indexOf("/")+1);
	final ImageButton btnHome=(ImageButton)findViewById(R.id.btnHome);  
	btnHome.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(View view){ 
    		showListFiles("/");		
    	}});	
	
	// During a paste the home and folder shortcuts are disabled, so navigation stays inside the
	// breadcrumb path.
	if((status==COPY)||(status==CUT)){
		btnHome.setEnabled(false);
		btnEncrypted.setEnabled(false);
		btnDecrypted.setEnabled(false);
	}
	else{
		btnHome.setEnabled(true);
		btnEncrypted.setEnabled(true);
		btnDecrypted.setEnabled(true);
		nButtons++;
		folders.put(nButtons,pathFolder);
	}

	while(!pathRest.equals("")){
		nButtons++;
		float scale=getApplicationContext().getResources().getDisplayMetrics().density;
		// 48 dp converted to pixels with rounding; at density 2.0 this gives (int)96.5 = 96.
		int px=(int)(48*scale+0.5f);

		if(pathRest.indexOf("/")>=0){
			pathFolder=pathFolder+pathRest.substring(0,pathRest.indexOf("/")+1);
		}
		else{
			pathFolder=pathFolder+pathRest;
		}					
		
		if((pathFolder.equals(Environment.getExternalStorageDirectory().getPath()+"/"))||(pathFolder.equals(Environment.getExternalStorageDirectory().getPath()))){
			final ImageButton btiFolder=new ImageButton(this);
			btiFolder.setImageResource(R.drawable.ic_sdcard);
			btiFolder.setLayoutParams(new LinearLayout.LayoutParams(px,px));
			btiFolder.setId(nButtons);
			folders.put(nButtons,pathFolder);
			btiFolder.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view){ 
		    		showListFiles(folders.get(btiFolder.getId()));		    		
		    	}});	
			layoutButtons.addView(btiFolder);
		}
		else{
			final Button btnFolder=new Button(this);
			if(pathRest.indexOf("/")>=0){
				btnFolder.setText(pathRest.substring(0,pathRest.indexOf("/")));	
			}
			else{
				btnFolder.setText(pathRest);
			}
			btnFolder.setId(nButtons);
			folders.put(nButtons,pathFolder);

			btnFolder.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view){ 
		    		showListFiles(folders.get(btnFolder.getId()));		    		
		    	}});	
			layoutButtons.addView(btnFolder,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,px));
		}
		
		if(pathRest.indexOf("/")>=0){
			pathRest=pathRest.substring(pathRest.indexOf("/")+1);
		}
		else{
			pathRest="";
		}		
	}	
}

/**
 * Item ids pick the action in onContextItemSelected: 1 decrypt (cryx files), 2 encrypt (other
 * files), 3 cut, 4 copy (files only), 5 move into Encrypted (cryx files outside it), 6 delete, 7
 * rename.
 */
@Override
public void onCreateContextMenu(ContextMenu menu,View v,ContextMenuInfo menuInfo){
	super.onCreateContextMenu(menu,v,menuInfo);
	menu.setHeaderTitle(fileSelected.get("name").toString());
	
	if(fileSelected.get("type").equals("file")){
		if(fileSelected.get("extension").equals("cryx")){
			menu.add(0,1,0,Words.get("decrypt"));
		}
		else{
			menu.add(0,2,0,Words.get("encrypt"));
		}
	}
	menu.add(0,3,0,Words.get("cut"));
	if(fileSelected.get("type").equals("file")){
		menu.add(0,4,0,Words.get("copy"));
		if((fileSelected.get("extension").equals("cryx"))&&(!pathCurrent.equals(folderEncrypted.getPath()))){
			menu.add(0,5,0,Words.get("moveencrypted"));
		}
	}
	menu.add(0,6,0,Words.get("delete"));
	menu.add(0,7,0,Words.get("rename"));
}

/**
 * Decrypt strips the last extension. A file in Encrypted goes to Decrypted, so
 * /s/Encrypted/a.pdf.cryx becomes /s/Decrypted/a.pdf; anywhere else the output stays beside the
 * input. The header is then read to check the pattern and hash. In manual mode an empty test value
 * is passed to checkPassword; otherwise passwordDB is passed, and a mismatch shows a warning
 * before the prompt.
 */
@Override
public boolean onContextItemSelected(MenuItem item){  
	if(itemSelected>=0){
		if(item.getItemId()==1){
			source=fileSelected.get("path").toString();
			if(new File(source).getParent().equals(folderEncrypted.getPath())){
				if(!folderDecrypted.exists()){
			        if(folderDecrypted.mkdirs()){			        	
			        } 
			    }	
				destination=new File(folderDecrypted.getPath()+slash+fileSelected.get("name").toString().substring(0,fileSelected.get("name").toString().lastIndexOf("."))).getPath();
			}
			else{
				destination=new File(fileSelected.get("path").toString().substring(0,fileSelected.get("path").toString().lastIndexOf("."))).getPath();		
			}
			if(new File(destination).exists()){
				AlertDialog.Builder alert=new AlertDialog.Builder(this);
				alert.setMessage(fileSelected.get("name").toString().substring(0,fileSelected.get("name").toString().lastIndexOf("."))+" "+Words.get("exits.youwantreplace"));      
				alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){
		    			try{
		    				// read the password hash and the pattern block from the header
		    				File inFile=new File(fileSelected.get("path").toString());
		    	            FileInputStream in=new FileInputStream(inFile);          
		    	            byte[] b=new byte[1024];
		    	            byte[] hash=new byte[32];
		    	            Crypt c=new Crypt(); 
							in.read(hash,0,32);
							in.read(b,0,1024);
							in.close();
							if(c.isPattern(b)==false){
								Toast t=Toast.makeText(getApplicationContext(), Words.get("filecorrupt"), Toast.LENGTH_LONG);
								t.show();								
							}
							else{
								if(preference.getString("opt_decryption", "").equals("manual")){
				    				checkPassword(new String(hash),"");  				
				    			} 
								else{
				    	    	   	if(!passwordDB.equals(new String(hash))){
				    	    			Toast t=Toast.makeText(getApplicationContext(), fileSelected.get("name").toString()+" "+Words.get("notencryptedmasterpassword"), Toast.LENGTH_LONG); 
				    	    			t.show();  
				    	    	   	}
				    	    	   	checkPassword(new String(hash),passwordDB);
								} 								
							}

		    			}catch(IOException e){}														
                    }     
                }); 
                
                alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog,int whichButton) {
                     dialog.cancel();
                    }
                });
                alert.show();     
			}
			else{
            	try{
    				// read the password hash and the pattern block from the header
    				File inFile=new File(fileSelected.get("path").toString());
    	            FileInputStream in=new FileInputStream(inFile);          
    	            byte[] b=new byte[1024];
    	            byte[] hash=new byte[32];
    	            Crypt c=new Crypt(); 
					in.read(hash,0,32);
					in.read(b,0,1024);
					in.close();
					if(c.isPattern(b)==false){
						Toast t=Toast.makeText(getApplicationContext(), "The file is corrupted", Toast.LENGTH_LONG);
						t.show();							
					}
					else{
						if(preference.getString("opt_decryption", "").equals("manual")){
		    				checkPassword(new String(hash),"");  				
		    			} 
						else{
		    	    	   	if(!passwordDB.equals(new String(hash))){
		    	    			Toast t=Toast.makeText(getApplicationContext(), fileSelected.get("name").toString()+" "+Words.get("notencryptedmasterpassword"), Toast.LENGTH_LONG); 
		    	    			t.show();  
		    	    	   	}
		    	    	   	checkPassword(new String(hash),passwordDB);
						}							
					}

    			}catch(IOException e){}	            
			}
		}
		
		// Encrypt appends cryx beside the source, so /s/doc.txt becomes /s/doc.txt.cryx. The
		// output goes into Encrypted instead when the source is in Decrypted or the move-encrypted
		// option is on. A manual password needs more than 5 characters, that is at least 6.
		if((item.getItemId()==2)){	
			source=fileSelected.get("path").toString();
								
			if((!new File(source).getParent().equals(folderDecrypted.getPath()))&&(preference.getBoolean("opt_moveencrypted", false)==false)){ 		
				destination=new File(fileSelected.get("path").toString()+".cryx").getPath();
			}
			else{
				if(!folderEncrypted.exists()){
			        if(folderEncrypted.mkdirs()){		        	
			        } 
			    }	
				destination=new File(folderEncrypted.getPath()+slash+fileSelected.get("name").toString()+".cryx").getPath();
			}
	
			if(new File(destination).exists()){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(fileSelected.get("name").toString()+".cryx "+Words.get("exits.youwantreplace"));      
				alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton){
						if(preference.getString("opt_encryption", "").equals("manual")){
							AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
					        alert.setTitle(Words.get("encryptfile"));
					        alert.setMessage(Words.get("enterpasswordencrypt")+" "+fileSelected.get("name").toString()+":");
	
					        final EditText input=new EditText(Main.this);
	    		            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);   					            
					        alert.setView(input);
					        alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog,int whichButton) {
				                if(input.getText().toString().length()>5){
				                	passwordInput=Crypt.getMD5(input.getText().toString());

				                	status=ENCRYPT; 
									index=lstFolder.getFirstVisiblePosition();
								    UpdateProgress up=new UpdateProgress();	       
								    up.execute();		
				                }
				                else{
				                	Toast t=Toast.makeText(getApplicationContext(), Words.get("minimumpassword6characters"), Toast.LENGTH_LONG);
				                	t.show();	
				                }
				            }});
						    
					        alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog,int whichButton) {
				                dialog.cancel();
					            }
				        });
				        alert.show(); 			
						} 
						else{
							status=ENCRYPT;
							index=lstFolder.getFirstVisiblePosition();		
						    UpdateProgress up=new UpdateProgress();	       
						    up.execute();
						}			
					}
				});
                alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                     dialog.cancel();
                }
            });
            alert.show();     
			}
			else{
				if(preference.getString("opt_encryption", "").equals("manual")){
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
			        alert.setTitle(Words.get("encryptfile"));
			        alert.setMessage(Words.get("enterpasswordencrypt")+" "+fileSelected.get("name").toString()+":");

			        final EditText input=new EditText(this);
		            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);   					            
			        alert.setView(input);
			        alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int whichButton) {
		                if(input.getText().toString().length()>5){
		                	passwordInput=Crypt.getMD5(input.getText().toString());
		                	
		                	status=ENCRYPT; 
							index=lstFolder.getFirstVisiblePosition();
						    UpdateProgress up=new UpdateProgress();	       
						    up.execute();		
		                }
		                else{
		                	Toast t=Toast.makeText(getApplicationContext(), Words.get("minimumpassword6characters"), Toast.LENGTH_LONG);
		                	t.show();	
		                }
		            }});
				    
			        alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,int whichButton) {
		                dialog.cancel();
			            }
		        });
		        alert.show(); 			   
				}
				else{
					status=ENCRYPT;
					index=lstFolder.getFirstVisiblePosition();		
				    UpdateProgress up=new UpdateProgress();	       
				    up.execute();
				}
			}	      
		}
		
		// Enters paste mode and jumps to the storage root; the entry is moved only when Paste is
		// pressed.
		if((item.getItemId()==3)){				
			status=CUT;
			linearPaste.setVisibility(View.VISIBLE);
			indexprevious=lstFolder.getFirstVisiblePosition();
			clipboard=fileSelected.get("path").toString();
        	showListFiles(Environment.getExternalStorageDirectory().getPath());
		}
		
		// Copy also fixes source now, because the paste handler starts UpdateProgress without
		// setting it.
		if((item.getItemId()==4)){	
			status=COPY;
	        linearPaste.setVisibility(View.VISIBLE);
			indexprevious=lstFolder.getFirstVisiblePosition();
	        clipboard=fileSelected.get("path").toString();
	        source=clipboard;

        	showListFiles(Environment.getExternalStorageDirectory().getPath());
		}
		
		// Renames the cryx file into Encrypted under the same name, then rescans and redraws the
		// folder it came from.
		if((item.getItemId()==5)){				
			status=MOVE_ENCRYPTED;
			index=lstFolder.getFirstVisiblePosition();
			File from=new File(fileSelected.get("path").toString());
			if(!folderEncrypted.exists()){
		        if(folderEncrypted.mkdirs()){		        	
		        } 
		    }	
	    	File to=new File(folderEncrypted.getPath()+"/"+from.getPath().substring(from.getPath().lastIndexOf("/")+1));
			boolean moved=from.renameTo(to); 
			status=NONE;
	    	scanFile();
	    	showListFiles(from.getParent());
			Toast t=Toast.makeText(getApplicationContext(), Words.get(moved?"filemoved":"filecouldnotmoved")+": "+to.getPath(), Toast.LENGTH_LONG); 
    		t.show();
		}		
			
		// Deletes after confirmation, recursively for directories; the toast key joins the type
		// with deleted or couldnotdeleted.
		if((item.getItemId()==6)){		
	    	index=lstFolder.getFirstVisiblePosition();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(Words.get("areyousuredelete")+" "+fileSelected.get("name").toString()+"?");      
			alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){ 	
			    	index=lstFolder.getFirstVisiblePosition();
			    	final File file = new File(fileSelected.get("path").toString());
			    	String parentPath=file.getParent();			    	
			        boolean deleted = delete(file);
			        if (deleted) { 
			        	Toast t=Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString()+"deleted"), Toast.LENGTH_LONG);
			        	t.show();    
			        } 
			        else {
			        	Toast t=Toast.makeText(getApplicationContext(), Words.get(fileSelected.get("type").toString()+"couldnotdeleted"), Toast.LENGTH_LONG); 
			        	t.show();
			        }
			        scanFile();
			        showListFiles(parentPath);
                }}); 
               
                alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int whichButton) {
                    dialog.cancel();
                }});
                alert.show();     
		}
		
		// Renames within the same parent folder to the trimmed text entered.
		if(item.getItemId()==7){
			AlertDialog.Builder alert=new AlertDialog.Builder(this);     
			alert.setTitle("Rename File");      
			alert.setMessage("Enter new name:");
						
			final EditText input=new EditText(this);
			alert.setView(input);
			input.setText(fileSelected.get("name").toString());

			alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){
					index=lstFolder.getFirstVisiblePosition();
                    String value=input.getText().toString().trim();
                    
                    File from=new File(fileSelected.get("path").toString());
                    File to=new File(from.getParent()+"/"+value);
                    from.renameTo(to);

        	    	scanFile();
                    showListFiles(from.getParent());      
            }});
		    									    									          
            alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int whichButton) {
                  dialog.cancel();
            }});
            alert.show();
		}		
	}
	return true;
}

/**
 * Starts decryption straight away when the stored header equals passtest. Otherwise it prompts for
 * the password and compares its hash with the header. A wrong entry shows a toast and calls this
 * method again with that wrong hash, so the prompt reappears until the right password is given or
 * the dialog is cancelled.
 */
public void checkPassword(final String hash,String passtest){ 

	if(!hash.equals(passtest)){
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(Words.get("decryptfile"));
		alert.setMessage(Words.get("enterpassworddecrypt")+":");

		final EditText input=new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);   					            
		alert.setView(input);
		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int whichButton) {
			if(hash.equals(Crypt.getMD5(input.getText().toString()))){
				status=DECRYPT;
				index=lstFolder.getFirstVisiblePosition();		
				UpdateProgress up=new UpdateProgress();	       
				up.execute();     	
		    }
		    else{
               	Toast t=Toast.makeText(getApplicationContext(), Words.get("passwordincorrect"), Toast.LENGTH_LONG);
              	t.show();	
                checkPassword(hash, Crypt.getMD5(input.getText().toString()));
            }
		}});
		    
		alert.setNegativeButton(Words.get("cancel"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
			dialog.cancel();
			}
		});
		alert.show();      	
	}
	else{
		status=DECRYPT;
		index=lstFolder.getFirstVisiblePosition();		
		UpdateProgress up=new UpdateProgress();	       
		up.execute();  
	}
}

/**
 * Reads column 1 of the options row with id 1; returns an empty string when that row does not
 * exist.
 */
public String getPassword(){  
	String dbpassword="";  	
    DBApp dbOpen=new DBApp(this,"optionscrypt",null,1);
    SQLiteDatabase db=dbOpen.getWritableDatabase();
    Cursor c=db.rawQuery(" SELECT * FROM options WHERE idoptions='1'",null);
    if(c.moveToFirst()){
    	dbpassword=c.getString(1);
    }
    c.close();
    db.close();
    return dbpassword;
}

@Override
public void onBackPressed(){
	onBack();	
}

/**
 * In paste mode at the storage root, Back leaves paste mode and returns to the clipboard's folder.
 * Otherwise it goes up one breadcrumb. Keys run from 1 to size, so removing key size drops the
 * deepest level; with keys 1 to 4, key 4 is removed and key 3 opens. At the top level, the exit
 * hint is shown first.
 */
public void onBack(){
	if(((status==COPY)||(status==CUT))&&((pathCurrent.equals(Environment.getExternalStorageDirectory().getPath()))||(pathCurrent.equals(Environment.getExternalStorageDirectory().getPath()+"/")))){    			
		linearPaste.setVisibility(View.GONE);
		status=NONE;
    	File file=new File(clipboard);
    	showListFiles(file.getParent());
    }
	else{
		if(folders.size()>1){   			
			exit=false;
			folders.remove(folders.size());
			showListFiles(folders.get(folders.size()));
		}
		        			
		else{	
			if((status==COPY)||(status==CUT)){
				linearPaste.setVisibility(View.GONE);
				status=NONE;
		    	File file=new File(clipboard);
		    	showListFiles(file.getParent());
			}
			else{
				if(exit==false){    			
	    			Toast t=Toast.makeText(getApplicationContext(), Words.get("pressagainexit"), Toast.LENGTH_LONG); 
	    			t.show();
	    			exit=true;
				}
				else{
	    			finish(); 			
				}
			} 
		}	          			
	}	
}

@Override
public boolean onCreateOptionsMenu(Menu menu){
	MenuInflater inflater=getMenuInflater();
	inflater.inflate(R.menu.menu,menu);
	menu.findItem(R.id.iconoptions).setTitle(Words.get("options"));
	menu.findItem(R.id.iconinfo).setTitle(Words.get("about"));
	menu.findItem(R.id.iconexit).setTitle(Words.get("exit"));
	return true;
}

/**
 * The about dialog shows the installed version name and falls back to "1.0" if it cannot be read.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item){
	String app_ver="1.0";
    switch(item.getItemId()){
	    case R.id.iconoptions:
	    	Intent intent=new Intent(this,Options.class);
			startActivity(intent); 
	        break;
	    case R.id.iconinfo:
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            try{
                app_ver=this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            }catch (Exception e){}
                    
            builder.setMessage("Encrypt File Free \n\nVersion: "+app_ver+" \n\nDeveloped by Jordan M. T.")
            .setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id){}
            });
            AlertDialog alert=builder.create();
            alert.show();		
	    	break;	   
	    case R.id.iconexit:
	    	finish();
	        break;
    }
	return true;
}

/**
 * Reloads the password and redraws only when the hidden-files option changed while Options was
 * open.
 */
@Override
protected void onResume(){
	passwordDB=getPassword();
	if(showhiddenfiles!=preference.getBoolean("opt_showhiddenfiles", false)){
		showhiddenfiles=preference.getBoolean("opt_showhiddenfiles", false);
		showListFiles(pathCurrent);
	}
	super.onResume();
}

/**
 * Deletes children depth-first so each directory is empty before it is removed; the result only
 * reports whether the top entry itself was deleted.
 */
boolean delete(File file){
	if(file.isDirectory()){
		for(File child : file.listFiles()){
            delete(child);
        }
    }
    boolean deleted = file.delete();
    return deleted;
}

@SuppressLint("NewApi")
public void scanFile(){
	// Errors from the broadcast or scan are ignored, so a failed media scan does not disturb the
	// operation that called it.
	try{
		if(android.os.Build.VERSION.SDK_INT<19){
		    //MEDIA_MOUNTED causes a broadcast to be sent to the receiver and so it works on previous versions of android versions.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
		}
		else{
			//MediaScannerConnection is used in Android 4.4 and above only.
	    	MediaScannerConnection.scanFile(this,new String[]{Environment.getExternalStorageDirectory().toString()},null,new OnScanCompletedListener(){
	        	public void onScanCompleted(String path,Uri uri){
	        	}});
		}
  	}catch(Exception e){}
}

}
