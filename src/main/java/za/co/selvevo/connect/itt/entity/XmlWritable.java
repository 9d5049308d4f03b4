/*
 * Contract for objects that write themselves into an open XmlSerializer, passing any IOException
 * on to the caller.
 */
package za.co.selvevo.connect.itt.entity;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface XmlWritable {
	public abstract void writeXml(XmlSerializer serializer) throws IOException;
}
