/*
 * English texts for the interface, looked up by key in a map that is filled once when the class
 * loads. get returns null for an unknown key, as a plain HashMap lookup does. Some entries are
 * fragments that callers join to a file name.
 */
package com.jalvolin.encryptfilefree;

import java.util.HashMap;

public class Words {
/**
 * Written only in the static block and read afterwards, so every caller sees the same texts.
 */
private static final HashMap<String,String> words=new HashMap<String,String>();

static{
	words.put("about","About");
	// The tests expect this text to be followed by a space, the entry name and a question mark, as
	// in "delete old?".
	words.put("areyousuredelete","Are you sure you want to delete");
	words.put("automatic","Automatic");
	words.put("cancel","Cancel");
	words.put("copy","Copy");
	words.put("copying","Copying");
	words.put("cut","Cut");
	words.put("decrypt","Decrypt");
	words.put("decryptfile","Decrypt file");
	words.put("decrypting","Decrypting");
	words.put("decryptionmode","Decryption mode");
	words.put("delete","Delete");
	words.put("directorycouldnotdeleted","The folder could not be deleted");
	words.put("directorycouldnotmoved","The folder could not be moved");
	words.put("directorydeleted","Folder deleted");
	words.put("directorymoved","Folder moved");
	words.put("encrypt","Encrypt");
	words.put("encryptfile","Encrypt file");
	words.put("encrypting","Encrypting");
	words.put("encryptionmode","Encryption mode");
	words.put("enterpassworddecrypt","Enter the password to decrypt");
	words.put("enterpasswordencrypt","Enter a password to encrypt");
	words.put("exit","Exit");
	// Follows a file name and a space, as in "move.txt exists. Do you want to replace it?".
	words.put("exits.youwantreplace","exists. Do you want to replace it?");
	words.put("filecopied","File copied");
	words.put("filecorrupt","The file is corrupted");
	words.put("filecouldnotdeleted","The file could not be deleted");
	words.put("filecouldnotmoved","The file could not be moved");
	words.put("filedecrypted","File decrypted");
	words.put("filedeleted","File deleted");
	words.put("fileencrypted","File encrypted");
	words.put("filemoved","File moved");
	words.put("filesmoveddecrypted","Files that were not encrypted were moved to the Decrypted folder");
	words.put("manual","Manual");
	words.put("masterpassword","Master password");
	// Matches the check in Options, which accepts more than five characters.
	words.put("minimumpassword6characters","The password must have at least 6 characters");
	words.put("moveencrypted","Move to Encrypted");
	words.put("moveencryptedfolder","Put encrypted files in the Encrypted folder");
	// Follows a file name and a space, as the decrypt test expects.
	words.put("notencryptedmasterpassword","was not encrypted with the master password");
	words.put("options","Options");
	words.put("passwordincorrect","The password is incorrect");
	words.put("paste","Paste");
	words.put("pressagainexit","Press again to exit");
	words.put("removeencrypted","Remove the encrypted file after decrypting");
	words.put("removesource","Remove the source file after encrypting");
	words.put("rename","Rename");
	words.put("showhiddenfiles","Show hidden files");
}

public static String get(String key){
	return words.get(key);
}
}
