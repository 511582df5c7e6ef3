/*
 * Stand-in for the mail client's SAX reader base: runs the JDK's SAX parser over a string or a
 * stream with the subclass as the handler.
 */
package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXReader extends DefaultHandler {
	private final InputStream input;

	public SAXReader(String xml) throws ParserException {
		this(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public SAXReader(InputStream inputStream) throws ParserException {
		if (inputStream == null)
			throw new ParserException("no input", null);
		input = inputStream;
	}

	public void Parse() throws ParserException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, this);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new ParserException(e.getMessage(), e);
		}
	}

	public abstract Object getResultObject();
}
