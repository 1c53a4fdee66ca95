/*
 * Collects binary fields in an in-memory buffer through a DataOutputStream: multi-byte values are
 * big-endian and strings use modified UTF-8 with a two-byte length. Callers write fields in order
 * and then take the bytes with toByteArray.
 */
package com.norrobex.util2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataWriter {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);

    public int size() {
        // Counts the bytes written through out so far.
        return out.size();
    }

    public void writeBytes(byte[] data, int start, int length) throws IOException {
        out.write(data, start, length);
    }

    public void writeByte(int b) throws IOException {
        // Only the low 8 bits of b are written.
        out.write(b);
    }

    public void writeBuffer(byte[] b) throws IOException {
        out.write(b);
    }

    public void writeInt(int v) throws IOException {
        // Always four bytes, high byte first.
        out.writeInt(v);
    }

    /**
     * A string encoding to more than 65535 bytes throws inside writeUTF. That is printed
     * here and passed on to the caller.
     */
    public void writeUTF(String s) throws IOException {
        try {
            out.writeUTF(s);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] toByteArray() {
        // Returns a copy of everything written so far and can be called before close.
        return bytes.toByteArray();
    }

    public void close() throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        out.close();
        bytes.close();
    }
}
