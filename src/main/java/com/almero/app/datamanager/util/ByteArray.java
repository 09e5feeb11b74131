/*
 * Growable byte buffer used both to build binary messages and to read them back. Writers append at
 * the end (used) through the add overloads, which turn chars, shorts, ints, longs and strings into
 * bytes with DataManagerUtil, or overwrite at an absolute offset with addToPos; grow() reallocates
 * when capacity runs out. Readers pull values in sequence from a separate cursor, _pos, and each
 * get method advances it by the bytes it consumed. get() hands back exactly the used bytes.
 */
package com.almero.app.datamanager.util;

import java.io.UnsupportedEncodingException;

public class ByteArray {
    /**
     * Backing storage; it may be longer than the valid content.
     */
    private byte[] data;
    /**
     * Capacity as seen by the growth checks; only initialize() and grow() set it.
     */
    private int alloc;
    /**
     * Number of valid bytes, which is also the offset of the next append.
     */
    private int used;
    
    /**
     * Read cursor, independent of used; writes never move it.
     */
    private int _pos;
    
    public ByteArray(){
        // Starts with room for 100 bytes.
        initialize(100);
    }
    
    public ByteArray(byte[] data){
        this.data = data;
        // A wrapped array counts as fully written; a null array leaves used at 0.
        if(data != null) used = data.length;
        _pos = 0;
    }
    
    public ByteArray(byte[] data, int pos){
        this.data = data;
        _pos = pos;
    }
    
    public byte getByte(){        
        byte[] res = new byte[1];
        // Reading past the end of data makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + res.length;
        return res[0];      
    }
    
    public byte[] getBytes(int size){        
        byte[] res = new byte[size];
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + res.length;
        return res;      
    }
    
    public char getChar(){
        byte[] res = new byte[2];
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + 2;
        return DataManagerUtil.byteArrayToChar(res);        
    }
    
    public short getShort(){
        byte[] res = new byte[2];
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + 2;
        return DataManagerUtil.byteArrayToShort(res);            
    }
    
    public int getInt(){
        byte[] res = new byte[4];
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + 4;
        return DataManagerUtil.byteArrayToInt(res);      
    }

    public String getString(int size){
        byte[] res = new byte[size];
        System.arraycopy(data, _pos, res, 0, res.length);
        _pos = _pos + res.length;
        String ret = "";
        try {
            // Bytes are decoded as EUC-KR; if that charset is unsupported, the empty string is
            // returned, but the cursor has still moved by size.
            ret = new String(res, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    public void movePosition(int pos){
        // Relative move; a negative value rewinds.
        _pos = _pos + pos;
    }
    
    public int length(){
        return used;
    }
    
    public byte[] get(){
        // Collapse the data buffer.
        
        byte[] res;
        
        // When the array is exactly full, the internal array itself is returned, so later writes
        // to it show through; otherwise a trimmed copy is made, e.g. 12 bytes written into the
        // default 100-byte buffer give a new 12-byte array.
        if (used == data.length) {
            res = data;
        } else {
            res = new byte[used];
            System.arraycopy( data, 0, res, 0, used );
        }
        
        return res;
    }

    public ByteArray add(byte c){
        data[used++] = c;
        
        // Growing as soon as the last slot fills keeps a free slot for the next single-byte add.
        if(used == alloc) grow(100);
        return this;
    }
    
    
    public ByteArray add(char c){
        return add(DataManagerUtil.charToBytes(c));        
    }

    public ByteArray add(int i) {
        return add(DataManagerUtil.intToBytes(i));
    }
    
    public ByteArray add(short s) {
        return add(DataManagerUtil.shortToBytes(s));
    }
    
    public ByteArray addToPos(short s, int pos) {
        return addToPos(DataManagerUtil.shortToBytes(s), pos);
    }
    
    public ByteArray addSubString(String s, int size) {
        try {
            return add(DataManagerUtil.fixData2(s.getBytes("EUC-KR"), size));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return this;
    }

    public ByteArray add(String s, int size) {
        try {
            // The string is encoded as EUC-KR and passed with size to DataManagerUtil.fixData; if
            // the charset is unsupported, nothing is appended.
            return add(DataManagerUtil.fixData(s.getBytes("EUC-KR"), size));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return this;
    }
    
    public ByteArray add(long l) {
        return add(DataManagerUtil.longToBytes(l));
    }

    public ByteArray addToPos(byte[] b, int n, int pos) {
        
        // Grows by n plus 100 spare bytes; e.g. alloc 100, pos 95, n 10 gives 105 >= 100, so alloc
        // becomes 210.
        if( pos + n >= alloc ) grow( n + 100 );
        
        System.arraycopy( b, 0, data, pos, n );
        
        // A write inside the existing content leaves used unchanged; only a write past the end
        // extends it.
        if( pos + n > used ) used = pos + n;
        
        return this;
    }
    
    public ByteArray add(byte[] b, int n) {

        // Same growth rule as addToPos, measured from used instead of pos.
        if( used + n >= alloc ) grow( n + 100 );

        System.arraycopy( b, 0, data, used, n );
        
        used += n;
        
       return this;
    }
    
    public ByteArray add(byte[] data) {
        // A null array appends nothing and returns null rather than this.
        if( data == null ) return null;
        return add( data, data.length );
    }
    
    public ByteArray addToPos(byte[] data, int pos) {
        if( data == null ) return null;
        return addToPos( data, data.length, pos );
    }

    public ByteArray add(ByteArray b){
        // Appends only b's valid bytes, via b.get().
        return add(b.get(), b.length());
    }
    
    private void grow(int x) {
        
        alloc += x;
        
        byte[] n = new byte[alloc];
        // Only the first used bytes are carried over; the rest of the new array is zero.
        System.arraycopy(data, 0, n, 0, used);
        data = n;
    }
    
    private void initialize(int sz) {
        data = new byte[sz];
        alloc = sz;
        used = 0;
    }
    
}
