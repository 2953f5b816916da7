/*
 * Serializes objects to UTF-8 XML strings and parses strings back into a given class. Each mapper
 * uses one Simple XML Persister, set up with an annotation strategy and an XML declaration format.
 */
package eu.elnerex.mapi.opi.nl.xml;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Class that converts between XML and specific Java classes.
 */
public class SimpleXmlMapper {

  private final Strategy strategy = new AnnotationStrategy();
  private final Persister persister = new Persister(strategy, new Format("<?xml version='1.0' encoding='UTF-8'?>"));
  private static SimpleXmlMapper instance;

  /**
   * Creates the shared mapper on the first call and returns that same object afterwards. The
   * constructor stays public, so other instances can still exist.
   */
  public static SimpleXmlMapper instance() {
    if (instance == null) {
      instance = new SimpleXmlMapper();
    }
    return instance;
  }

  /**
   * These three system properties are process-wide and are set again each time a mapper is
   * constructed.
   */
  public SimpleXmlMapper() {
    System.setProperty("hidden.javax.xml.stream.XMLInputFactory", "hidden.com.ctc.wstx.stax.WstxInputFactory");
    System.setProperty("hidden.javax.xml.stream.XMLOutputFactory", "hidden.com.ctc.wstx.stax.WstxOutputFactory");
    System.setProperty("hidden.javax.xml.stream.XMLEventFactory", "hidden.com.ctc.wstx.stax.WstxEventFactory");
  }

  public String convertToString(final Object obj) {
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      persister.write(obj, os);
    } catch (final Exception e) {
      throw new RuntimeException(e); //NOSONAR
    }
    try {
      return new String(os.toByteArray(), "UTF-8");
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException(e); //NOSONAR
    }
  }

  public <T> T convertToInstance(final String message, Class<T> type) {
    try {
      // Reading is non-strict, so XML elements or attributes with no matching field are skipped;
      // any failure becomes an XmlDeserializationException.
      return persister.read(type, message, false);
    } catch (final Exception e) {
      throw new XmlDeserializationException("Failed to deserialize XML message from terminal", e);
    }
  }
}
