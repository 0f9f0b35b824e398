/*
 * Deep-copies an object by writing it with Java serialization into a byte array and reading it
 * back.
 */
package app.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public abstract class SerializeUtil {

	public static Object deepCopy(Object object) {
		// 将对象写到流里
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		// 从流里读出来
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		Object result = null;
		try {
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			// Every object reachable from the input must be Serializable, otherwise writeObject
			// throws and the exception is printed, leaving null as the result; a null input copies
			// to null.
			oo.writeObject(object);
			bi = new ByteArrayInputStream(bo.toByteArray());
			oi = new ObjectInputStream(bi);
			result = oi.readObject();
			bo.close();
			oo.close();
			bi.close();
			oi.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

}
