/*
 * Checks that a generated pattern round-trips a block, that isPattern rejects a table with a
 * repeated value, and the text form of the digest.
 */
package com.jalvolin.encryptfilefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class CryptTest {

@Test
public void blockComesBackWhateverItHolds(){
	Crypt crypt=new Crypt();
	byte[] pattern=crypt.getPattern();
	assertTrue(crypt.isPattern(pattern));
	byte[] block=new byte[1024];
	new Random(1).nextBytes(block);
	// The first 256 bytes hold every byte value, so each value passes through the tables.
	for(int i=0;i<256;i++){
		block[i]=(byte)i;
	}
	crypt.setEncrypt(pattern);
	byte[] encrypted=crypt.encrypt(block);
	assertFalse(java.util.Arrays.equals(block,encrypted));

	// A fresh instance loaded only through setDecrypt shows that decryption needs nothing but the
	// pattern.
	Crypt other=new Crypt();
	other.setDecrypt(pattern);
	assertArrayEquals(block,other.decrypt(encrypted));
}

@Test
public void isPatternRefusesABlockThatRepeatsAValue(){
	Crypt crypt=new Crypt();
	byte[] pattern=crypt.getPattern();
	// Copies the first entry of table 3 into its last slot, so that table holds one value twice.
	pattern[1023]=pattern[768];
	assertFalse(crypt.isPattern(pattern));
	assertFalse(crypt.isPattern(new byte[1024]));
}

@Test
public void md5IsThirtyTwoLowercaseHexCharacters(){
	assertEquals("0cc175b9c0f1b6a831c399e269772661",Crypt.getMD5("a"));
}
}
