/*
 * Builds the settings screen in code. Four checkboxes and two automatic-or-manual lists are stored
 * under their opt_ keys in the default shared preferences. The master password field stores
 * nothing there. It passes an entry that is long enough to setPassword, which writes the entry's
 * digest into the database.
 */
package com.jalvolin.encryptfilefree;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.Toast;

public class Options extends PreferenceActivity {

@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	PreferenceScreen screen=getPreferenceManager().createPreferenceScreen(this);
	screen.addPreference(check("opt_showhiddenfiles","showhiddenfiles"));
	screen.addPreference(check("opt_removesource","removesource"));
	screen.addPreference(check("opt_removeencrypted","removeencrypted"));
	screen.addPreference(check("opt_moveencrypted","moveencryptedfolder"));
	screen.addPreference(mode("opt_encryption","encryptionmode"));
	screen.addPreference(mode("opt_decryption","decryptionmode"));

	EditTextPreference password=new EditTextPreference(this);
	password.setKey("opt_password");
	// The field is not persisted, so the typed password never lands in shared preferences as text.
	password.setPersistent(false);
	password.setTitle(Words.get("masterpassword"));
	password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	password.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
		public boolean onPreferenceChange(Preference preference,Object value){
			// More than five characters means at least six: "12345" only shows the toast, while
			// "master" is saved.
			if(value.toString().length()>5){
				setPassword(value.toString());
			}
			else{
				Toast t=Toast.makeText(getApplicationContext(), Words.get("minimumpassword6characters"), Toast.LENGTH_LONG);
				t.show();
			}
			// Returning false keeps the preference from recording the value in either case.
			return false;
		}
	});
	screen.addPreference(password);
	setPreferenceScreen(screen);
}

private CheckBoxPreference check(String key,String word){
	CheckBoxPreference check=new CheckBoxPreference(this);
	check.setKey(key);
	check.setTitle(Words.get(word));
	check.setDefaultValue(false);
	return check;
}

private ListPreference mode(String key,String word){
	ListPreference list=new ListPreference(this);
	list.setKey(key);
	list.setTitle(Words.get(word));
	list.setDialogTitle(Words.get(word));
	list.setEntries(new String[]{Words.get("automatic"),Words.get("manual")});
	// The stored values stay "automatic" or "manual", whatever words are shown.
	list.setEntryValues(new String[]{"automatic","manual"});
	list.setDefaultValue("automatic");
	return list;
}

// the master password is kept as the MD5 of the typed one, in row 1 of table options
public void setPassword(String password){
	// Opening the database creates the table and row 1 on first use, so the UPDATE always has a
	// row to change.
	DBApp dbOpen=new DBApp(this,"optionscrypt",null,1);
	SQLiteDatabase db=dbOpen.getWritableDatabase();
	db.execSQL("UPDATE options SET password=? WHERE idoptions=1",new Object[]{Crypt.getMD5(password)});
	db.close();
}
}
