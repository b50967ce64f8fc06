/*
 * Makes a deep copy of a Serializable object graph by writing it to an in-memory byte array and
 * reading a new object back from those bytes.
 */
package com.qihoo.common.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtil {

    /** A deep copy made by serializing and reading back. */
    public static Object clone(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer, so toByteArray holds the complete
            // serialized form.
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Write and class-lookup failures come out as an unchecked exception, never as a null
            // result.
            throw new IllegalStateException(e);
        }
    }
}
