/*
 * Makes, checks and applies a byte-substitution key. getPattern builds a random pattern, and
 * isPattern tells whether bytes read back form one. setEncrypt or setDecrypt must load a pattern
 * before encrypt or decrypt is called, or map meets a null table. Output keeps the block's length.
 * getMD5 gives a lowercase hex digest of a text.
 */
package com.jalvolin.encryptfilefree;

import java.security.MessageDigest;
import java.security.SecureRandom;

// The pattern, written in a .cryx header, is the key: four permutations of the 256 byte values,
// one after another. Byte i of a block goes through permutation i%4.
public class Crypt {
static final int TABLES=4;
private byte[][] forward;
private byte[][] backward;

public byte[] getPattern(){
	SecureRandom random=new SecureRandom();
	byte[] pattern=new byte[TABLES*256];
	for(int t=0;t<TABLES;t++){
		for(int i=0;i<256;i++){
			pattern[t*256+i]=(byte)i;
		}
		// Fisher–Yates shuffle: from the top down, each slot is swapped with a random slot in
		// 0..i, so every ordering of the 256 values is equally likely.
		for(int i=255;i>0;i--){
			int j=random.nextInt(i+1);
			byte swap=pattern[t*256+i];
			pattern[t*256+i]=pattern[t*256+j];
			pattern[t*256+j]=swap;
		}
	}
	return pattern;
}

public boolean isPattern(byte[] pattern){
	// Longer input passes when its first 1024 bytes hold four tables; the rest is never read.
	if(pattern.length<TABLES*256){
		return false;
	}
	for(int t=0;t<TABLES;t++){
		boolean[] seen=new boolean[256];
		for(int i=0;i<256;i++){
			int value=pattern[t*256+i]&0xff;
			if(seen[value]){
				return false;
			}
			seen[value]=true;
		}
	}
	return true;
}

public void setEncrypt(byte[] pattern){
	forward=new byte[TABLES][256];
	for(int t=0;t<TABLES;t++){
		System.arraycopy(pattern,t*256,forward[t],0,256);
	}
}

public void setDecrypt(byte[] pattern){
	backward=new byte[TABLES][256];
	for(int t=0;t<TABLES;t++){
		for(int i=0;i<256;i++){
			// Inverts each table: if the pattern maps 5 to 200, backward[t][200] becomes 5.
			backward[t][pattern[t*256+i]&0xff]=(byte)i;
		}
	}
}

public byte[] encrypt(byte[] block){
	return map(block,forward);
}

public byte[] decrypt(byte[] block){
	return map(block,backward);
}

private byte[] map(byte[] block,byte[][] tables){
	byte[] result=new byte[block.length];
	for(int i=0;i<block.length;i++){
		// Example: the byte 0x10 at index 6 becomes entry 16 of table 2.
		result[i]=tables[i%TABLES][block[i]&0xff];
	}
	return result;
}

public static String getMD5(String text){
	try{
		byte[] digest=MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex=new StringBuilder();
		for(byte b : digest){
			// Two digits per byte keep leading zeros, so the 16 digest bytes give 32 characters.
			hex.append(String.format("%02x",b&0xff));
		}
		return hex.toString();
	}catch(Exception e){
		throw new IllegalStateException(e);
	}
}
}
