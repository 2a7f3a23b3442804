package com.jalvolin.encryptfilefree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.SecureRandom;

public class DBApp extends SQLiteOpenHelper {

public DBApp(Context context,String name,CursorFactory factory,int version){
	super(context,name,factory,version);
}

// row 1 holds the master password's MD5; until the user sets one it is that of a random value
@Override
public void onCreate(SQLiteDatabase db){
	db.execSQL("CREATE TABLE options (idoptions INTEGER PRIMARY KEY, password TEXT)");
	db.execSQL("INSERT INTO options (idoptions, password) VALUES (1, ?)",new Object[]{Crypt.getMD5(Long.toString(new SecureRandom().nextLong()))});
}

@Override
public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
}
}
