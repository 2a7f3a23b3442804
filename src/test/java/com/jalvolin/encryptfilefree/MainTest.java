/*
 * Drives Main through Robolectric as a user would. launch starts it from the launcher intent, tap
 * and action pick list entries and context-menu items, and answer and ok fill in and confirm the
 * latest dialog. The tests then check files under external storage, toasts and views. launch sets
 * main and controller, which every list helper reads, so it must come first, and setOption writes
 * the default shared preferences before it. idle runs queued main-looper work after each step and
 * background work runs inline, so results are in place when asserted.
 */
package com.jalvolin.encryptfilefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
/**
 * External storage root: the tests write their files here and expect Main to list it at start.
 */
private File storage;
/**
 * Kept so Main can be paused and resumed around a visit to Options.
 */
private ActivityController<Main> controller;
private Main main;

@Before
public void setUp(){
	storage=Environment.getExternalStorageDirectory();
	// UpdateProgress's background work runs in place, so each test sees it done
	ShadowPausedAsyncTask.overrideExecutor(new Executor(){
		public void execute(Runnable work){
			work.run();
		}
	});
}

// Main as the host starts it: through the manifest's launcher intent
private Main launch(){
	Context context=RuntimeEnvironment.getApplication();
	Intent launch=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	// Fails if the manifest's launcher entry stops pointing at Main.
	assertEquals(Main.class.getName(),launch.getComponent().getClassName());
	// setup drives create, start and resume, and makes the activity visible.
	controller=Robolectric.buildActivity(Main.class,launch).setup();
	main=controller.get();
	return main;
}

private void setOption(String key,Object value){
	android.content.SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	// Booleans go in as booleans for the checkboxes, and anything else as a string for the mode
	// lists; commit writes before it returns.
	if(value instanceof Boolean){
		editor.putBoolean(key,(Boolean)value);
	}
	else{
		editor.putString(key,value.toString());
	}
	editor.commit();
}

private File write(File folder,String name,byte[] content) throws IOException{
	// Creates the folder and its parents first, and does nothing if they already exist.
	folder.mkdirs();
	File file=new File(folder,name);
	Files.write(file.toPath(),content);
	return file;
}

private byte[] read(File file) throws IOException{
	return Files.readAllBytes(file.toPath());
}

private void idle(){
	// Runs the tasks queued on the main looper, so a click's effects, dialogs and toasts are in
	// place before the next assertion.
	shadowOf(Looper.getMainLooper()).idle();
}

private ListView list(){
	return (ListView)main.findViewById(R.id.lstFolder);
}

private List<String> names(){
	List<String> names=new ArrayList<String>();
	for(int i=0;i<list().getAdapter().getCount();i++){
		// Adapter items are ListFile's entry maps, read by their name key.
		names.add(((HashMap<?,?>)list().getAdapter().getItem(i)).get("name").toString());
	}
	return names;
}

private void tap(String name){
	assertTrue(name+" in "+names(),names().contains(name));
	// Clicks the entry at its current position, which is found by name.
	shadowOf(list()).performItemClick(names().indexOf(name));
	idle();
}

private void click(int id){
	main.findViewById(id).performClick();
	idle();
}

// a long press on the entry, then the context menu item with that word, as a person picks it
private void action(String name,String word){
	int position=names().indexOf(name);
	assertTrue(name+" in "+names(),position>=0);
	// Calls the long-click listener with the position as both position and id and with no view,
	// then opens the list's context menu, which is read back as the latest AlertDialog.
	list().getOnItemLongClickListener().onItemLongClick(list(),null,position,position);
	list().showContextMenu();
	idle();
	AlertDialog menu=ShadowAlertDialog.getLatestAlertDialog();
	List<String> items=new ArrayList<String>();
	for(int i=0;i<shadowOf(menu).getAdapter().getCount();i++){
		items.add(((android.view.MenuItem)shadowOf(menu).getAdapter().getItem(i)).getTitle().toString());
	}
	assertTrue(word+" in "+items,items.contains(Words.get(word)));
	// Picks the menu item by its Words title, not by a fixed position.
	shadowOf(menu).clickOnItem(items.indexOf(Words.get(word)));
	idle();
}

private AlertDialog dialog(){
	return ShadowAlertDialog.getLatestAlertDialog();
}

private void ok(){
	// Presses the positive button of whichever dialog was shown last.
	dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	idle();
}

/**
 * The dialog's custom view must be the EditText itself, or the cast fails.
 */
private void answer(String text){
	((EditText)shadowOf(dialog()).getView()).setText(text);
	ok();
}

private String toast(){
	// Null when no toast has been shown, which the copy-over-a-folder test relies on.
	return ShadowToast.getTextOfLatestToast();
}

private String header(File file) throws IOException{
	// Reads the first 32 bytes of a .cryx as text: the 32 hex characters of a password digest,
	// compared with getMD5 output or main.getPassword().
	return new String(Arrays.copyOf(read(file),32));
}

// the app's start, with its ad banner
@Test
public void start(){
	launch();
	// Launch is expected to create Encrypted and Decrypted under storage.
	assertTrue(new File(storage,"Encrypted").isDirectory());
	assertTrue(new File(storage,"Decrypted").isDirectory());
	assertTrue(names().containsAll(Arrays.asList("Encrypted","Decrypted")));
	assertTrue(main.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
	// the banner leaves the list room to draw a row for each entry
	idle();
	assertTrue(list().getHeight()>0);
	assertEquals(0,main.findViewById(R.id.adView).getHeight());
	// One child row per entry means no entry lost its row to the banner.
	assertEquals(list().getAdapter().getCount(),list().getChildCount());
}

@Test
public void browseFoldersPathButtonsHomeAndBack() throws IOException{
	write(new File(storage,"sub"),"inner.txt",new byte[]{1});
	launch();
	tap("sub");
	assertEquals(Arrays.asList("inner.txt"),names());

	LinearLayout buttons=(LinearLayout)main.findViewById(R.id.layoutButtons);
	// The last path button names the current folder; the one before it, clicked next, returns to
	// its parent.
	View last=buttons.getChildAt(buttons.getChildCount()-1);
	assertEquals("sub",((android.widget.Button)last).getText().toString());
	buttons.getChildAt(buttons.getChildCount()-2).performClick();
	idle();
	assertTrue(names().contains("sub"));

	click(R.id.btnBack);
	// Back from storage shows its parent, which lists storage by name.
	assertTrue(names().contains(storage.getName()));

	click(R.id.btnHome);
	// Home shows the root: for a path "/x/y", element 1 of the split is "x", because element 0 is
	// empty.
	assertTrue(names().contains(storage.getPath().split("/")[1]));
}

@Test
public void backKeyAtTheTopAsksAgainBeforeExit(){
	launch();
	// From the root, the first back press only warns with a toast; the second finishes the
	// activity.
	click(R.id.btnHome);
	main.onBackPressed();
	assertEquals(Words.get("pressagainexit"),toast());
	assertFalse(main.isFinishing());
	main.onBackPressed();
	assertTrue(main.isFinishing());
}

@Test
public void backKeyInAPasteCancelsIt() throws IOException{
	write(new File(storage,"sub"),"a.txt",new byte[]{1});
	launch();
	tap("sub");
	action("a.txt","cut");
	// The paste bar shows while a cut is pending; back hides it and leaves the file in place.
	assertEquals(View.VISIBLE,main.findViewById(R.id.linearPaste).getVisibility());
	main.onBackPressed();
	assertEquals(View.GONE,main.findViewById(R.id.linearPaste).getVisibility());
	assertEquals(Arrays.asList("a.txt"),names());
}

@Test
public void encryptedFolderSendsPlainFilesToDecrypted() throws IOException{
	write(new File(storage,"Encrypted"),"plain.txt",new byte[]{1});
	write(new File(storage,"Encrypted"),"kept.cryx",new byte[]{1});
	write(new File(storage,"Encrypted"),"notes",new byte[]{1});
	write(new File(storage,"Decrypted"),"notes",new byte[]{2});
	launch();
	click(R.id.btnEncrypted);
	// Opening Encrypted moves each file without the .cryx ending to Decrypted and says so in a
	// toast.
	assertEquals(Words.get("filesmoveddecrypted"),toast());
	assertEquals(Arrays.asList("kept.cryx"),names());
	click(R.id.btnDecrypted);
	// The clash with Decrypted's own "notes" yields "notes(1)" instead of overwriting it.
	assertEquals(Arrays.asList("notes","notes(1)","plain.txt"),names());
}

@Test
public void openPlainFileInAnotherApp() throws IOException{
	File note=write(storage,"note.txt",new byte[]{1});
	// Registers the txt type so the view intent gets a MIME type.
	shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt","text/plain");
	launch();
	tap("note.txt");
	// The tap should start a view intent for the file with that type rather than handle the file
	// inside Main.
	Intent view=shadowOf(main).getNextStartedActivity();
	assertEquals(Intent.ACTION_VIEW,view.getAction());
	assertEquals("text/plain",view.getType());
	assertEquals(note.getPath(),view.getData().getPath());
}

@Test
public void encryptThenDecryptWithTheMasterPassword() throws IOException{
	byte[] content=new byte[5000];
	new java.util.Random(7).nextBytes(content);
	File file=write(storage,"data.bin",content);
	launch();
	action("data.bin","encrypt");
	File cryx=new File(storage,"data.bin.cryx");
	assertEquals(Words.get("fileencrypted")+": "+cryx.getPath(),toast());
	// The file holds the header, the pattern and the body: 32 + 1024 + 5000 = 6056 bytes.
	assertEquals(32+1024+content.length,cryx.length());
	// Automatic mode writes the master password's digest, read from Main, as the header.
	assertEquals(main.getPassword(),header(cryx));
	// The body must differ from the plain bytes.
	assertFalse(Arrays.equals(content,Arrays.copyOfRange(read(cryx),32+1024,32+1024+content.length)));

	// The plain file is deleted so the decrypted output must come from the .cryx.
	file.delete();
	action("data.bin.cryx","decrypt");
	// Decryption shows a progress dialog while it runs.
	assertTrue(dialog() instanceof ProgressDialog);
	assertArrayEquals(content,read(file));
	assertEquals(Words.get("filedecrypted")+": "+file.getPath(),toast());
}

@Test
public void manualPasswordsAreCheckedOnBothSides() throws IOException{
	File file=write(storage,"secret.txt","hidden text".getBytes());
	setOption("opt_encryption","manual");
	setOption("opt_decryption","manual");
	launch();
	action("secret.txt","encrypt");
	// Five characters are refused with a toast, and no file is written.
	answer("12345");
	assertEquals(Words.get("minimumpassword6characters"),toast());
	File cryx=new File(storage,"secret.txt.cryx");
	assertFalse(cryx.exists());

	action("secret.txt","encrypt");
	answer("123456");
	// Manual mode writes the digest of the typed password as the header.
	assertEquals(Crypt.getMD5("123456"),header(cryx));

	file.delete();
	action("secret.txt.cryx","decrypt");
	AlertDialog prompt=dialog();
	// A wrong password shows a toast, writes nothing and opens a new prompt for a retry.
	answer("654321");
	assertEquals(Words.get("passwordincorrect"),toast());
	assertFalse(file.exists());
	assertNotSame(prompt,dialog());
	answer("123456");
	assertEquals("hidden text",new String(read(file)));
}

@Test
public void fileNotEncryptedWithTheMasterPasswordAsksForItsOwn() throws IOException{
	File file=write(storage,"other.txt","other".getBytes());
	setOption("opt_encryption","manual");
	launch();
	action("other.txt","encrypt");
	answer("another1");
	file.delete();
	// Decryption is left unset, so the file is checked against the master password and, failing
	// that, its own password is asked for.
	setOption("opt_encryption","automatic");
	action("other.txt.cryx","decrypt");
	assertEquals("other.txt.cryx "+Words.get("notencryptedmasterpassword"),toast());
	answer("another1");
	assertEquals("other",new String(read(file)));
}

@Test
public void headerWithoutPatternIsRefusedAsCorrupt() throws IOException{
	// Sized as a header, a pattern and a 10-byte body.
	write(storage,"broken.cryx",new byte[32+1024+10]);
	launch();
	action("broken.cryx","decrypt");
	assertEquals(Words.get("filecorrupt"),toast());
	// A refused file leaves no output behind.
	assertFalse(new File(storage,"broken").exists());
}

@Test
public void optionsRemoveTheSourceAndPutEncryptedFilesInTheirFolder() throws IOException{
	File file=write(storage,"gone.txt","gone".getBytes());
	setOption("opt_removesource",true);
	setOption("opt_removeencrypted",true);
	setOption("opt_moveencrypted",true);
	launch();
	action("gone.txt","encrypt");
	// removesource deletes the plain file, and moveencrypted puts the .cryx in Encrypted.
	assertFalse(file.exists());
	File cryx=new File(storage,"Encrypted/gone.txt.cryx");
	assertTrue(cryx.exists());

	click(R.id.btnEncrypted);
	action("gone.txt.cryx","decrypt");
	// removeencrypted deletes the .cryx, and the output lands in Decrypted.
	assertFalse(cryx.exists());
	assertEquals("gone",new String(read(new File(storage,"Decrypted/gone.txt"))));
}

@Test
public void cutAndPasteAsksBeforeItReplaces() throws IOException{
	File from=write(storage,"move.txt","new".getBytes());
	File to=write(new File(storage,"dest"),"move.txt","old".getBytes());
	launch();
	action("move.txt","cut");
	tap("dest");
	click(R.id.btnPaste);
	// The replace prompt names the file and appears before anything is overwritten.
	assertEquals("move.txt "+Words.get("exits.youwantreplace"),shadowOf(dialog()).getMessage().toString());
	ok();
	assertFalse(from.exists());
	assertEquals("new",new String(read(to)));
	assertEquals(Words.get("filemoved")+": "+to.getPath(),toast());
}

@Test
public void copyAndPaste() throws IOException{
	byte[] content=new byte[3000];
	new java.util.Random(3).nextBytes(content);
	File from=write(storage,"copy.bin",content);
	new File(storage,"dest").mkdirs();
	launch();
	action("copy.bin","copy");
	tap("dest");
	click(R.id.btnPaste);
	assertArrayEquals(content,read(new File(storage,"dest/copy.bin")));
	assertTrue(from.exists());
	// The paste bar hides once the paste is done.
	assertEquals(View.GONE,main.findViewById(R.id.linearPaste).getVisibility());
}

@Test
public void copyPastedOverItselfOrOverAFolderLosesNothing() throws IOException{
	byte[] content=new byte[3000];
	new java.util.Random(5).nextBytes(content);
	File from=write(storage,"copy.bin",content);
	File folder=new File(storage,"box/copy.bin");
	folder.mkdirs();
	launch();
	action("copy.bin","copy");
	// Pasting into the same folder asks to replace the file with itself; confirming must leave its
	// content intact.
	click(R.id.btnPaste);
	ok();
	assertArrayEquals(content,read(from));
	assertEquals(View.GONE,main.findViewById(R.id.linearPaste).getVisibility());

	action("copy.bin","copy");
	tap("box");
	click(R.id.btnPaste);
	ok();
	// Pasting onto a folder of the same name: after confirming, no dialog is left open, the folder
	// survives and no toast is shown.
	assertFalse(ShadowDialog.getLatestDialog().isShowing());
	assertTrue(folder.isDirectory());
	assertEquals(null,toast());
}

@Test
public void copyCancelledInItsProgressDialogLeavesNoCopy() throws IOException{
	write(storage,"copy.bin",new byte[3000]);
	new File(storage,"dest").mkdirs();
	final List<Runnable> held=new ArrayList<Runnable>();
	// Holds the background work instead of running it, so the progress dialog is still open when
	// its button is pressed.
	ShadowPausedAsyncTask.overrideExecutor(new Executor(){
		public void execute(Runnable work){
			held.add(work);
		}
	});
	launch();
	action("copy.bin","copy");
	tap("dest");
	click(R.id.btnPaste);
	// The latest dialog is the copy's progress dialog, and its positive button cancels the copy.
	Dialog progress=ShadowDialog.getLatestDialog();
	((AlertDialog)progress).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	idle();
	// Runs the held work after the cancel; it must not leave a copy behind.
	held.get(0).run();
	idle();
	assertFalse(new File(storage,"dest/copy.bin").exists());
}

@Test
public void moveCryxIntoEncrypted() throws IOException{
	write(storage,"m.cryx",new byte[]{1});
	launch();
	// Moves the file into Encrypted, so it leaves the current list.
	action("m.cryx","moveencrypted");
	assertTrue(new File(storage,"Encrypted/m.cryx").exists());
	assertFalse(names().contains("m.cryx"));
}

@Test
public void deleteAfterConfirmation() throws IOException{
	write(new File(storage,"old"),"in.txt",new byte[]{1});
	launch();
	action("old","delete");
	// The message is the words, a space, the name and a question mark.
	assertEquals(Words.get("areyousuredelete")+" old?",shadowOf(dialog()).getMessage().toString());
	ok();
	assertFalse(new File(storage,"old").exists());
	assertEquals(Words.get("directorydeleted"),toast());
}

@Test
public void renameFile() throws IOException{
	write(storage,"a.txt","a".getBytes());
	launch();
	action("a.txt","rename");
	// answer types the new name and confirms it.
	answer("b.txt");
	assertEquals("a",new String(read(new File(storage,"b.txt"))));
	assertTrue(names().contains("b.txt"));
	assertFalse(names().contains("a.txt"));
}

// Options, started from Main's menu
private Options options(){
	// Opens Options from Main's menu and builds it from the started intent, so both share the
	// default shared preferences.
	shadowOf(main).clickMenuItem(R.id.iconoptions);
	Intent intent=shadowOf(main).getNextStartedActivity();
	assertEquals(Options.class.getName(),intent.getComponent().getClassName());
	return Robolectric.buildActivity(Options.class,intent).setup().get();
}

@Test
public void showHiddenFilesFromOptions() throws IOException{
	write(storage,".dot",new byte[]{1});
	launch();
	assertFalse(names().contains(".dot"));
	// Main is paused before the change and resumed after it, and the list is expected to be
	// rebuilt with the new option on resume.
	controller.pause();
	((CheckBoxPreference)options().findPreference("opt_showhiddenfiles")).setChecked(true);
	controller.resume();
	assertTrue(names().contains(".dot"));
}

@Test
public void masterPasswordSetInOptionsEncryptsTheNextFile() throws IOException{
	write(storage,"m.txt",new byte[]{1});
	launch();
	controller.pause();
	Options options=options();
	EditTextPreference password=(EditTextPreference)options.findPreference("opt_password");
	// Calls the listener as the dialog would; five characters only show the toast.
	password.getOnPreferenceChangeListener().onPreferenceChange(password,"12345");
	assertEquals(Words.get("minimumpassword6characters"),toast());
	password.getOnPreferenceChangeListener().onPreferenceChange(password,"master");
	controller.resume();
	action("m.txt","encrypt");
	// The next automatic encryption uses the new master password's digest as its header.
	assertEquals(Crypt.getMD5("master"),header(new File(storage,"m.txt.cryx")));
}

@Test
public void aboutAndExit(){
	launch();
	shadowOf(main).clickMenuItem(R.id.iconinfo);
	// The about dialog's text carries the version line.
	assertTrue(shadowOf(dialog()).getMessage().toString().contains("Version: 1.0"));
	shadowOf(main).clickMenuItem(R.id.iconexit);
	assertTrue(main.isFinishing());
}
}
