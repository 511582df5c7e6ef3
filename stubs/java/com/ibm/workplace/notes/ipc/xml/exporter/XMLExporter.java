/*
 * Stand-in for the mail client's XML exporter base: writes to a UTF-8 byte stream and dispatches
 * export(object) to the subclass's method named "export" + the object's simple class name.
 */
package com.ibm.workplace.notes.ipc.xml.exporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

public class XMLExporter {
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();

	public void resetStream() {
		stream = new ByteArrayOutputStream();
	}

	public void writeToStream(String text) throws IOException {
		stream.write(text.getBytes(StandardCharsets.UTF_8));
	}

	public String addAttribute(String name, String value) {
		return value == null || value.isEmpty() ? "" : addAttributeAllowBlank(name, value);
	}

	public String addAttributeAllowBlank(String name, String value) {
		return " " + name + "=\"" + escape(value == null ? "" : value) + "\"";
	}

	public String addAttribute(String name, boolean value) {
		return addAttributeAllowBlank(name, value ? "1" : "0");
	}

	public OutputStream export(Object object) throws IOException {
		String method = "export" + object.getClass().getSimpleName();
		try {
			getClass().getMethod(method, object.getClass()).invoke(this, object);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof IOException)
				throw (IOException) e.getCause();
			throw new IOException(method, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IOException("no exporter for " + method, e);
		}
		return stream;
	}

	private static String escape(String value) {
		StringBuilder out = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
