package eu.elnerex.mapi.core.util;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.SalesType;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Value;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import java.io.StringWriter;
import java.util.Map;
import java.util.function.Function;

/**
 * Converts between the OPI-DE XML and its Java classes, the OPI-DE counterpart of the OPI-NL
 * SimpleXmlMapper. @Convert annotations are honoured, reading is non-strict, and the enums below
 * are written and read as their OPI wire text (OverallResult="Success") rather than their names.
 */
public final class XmlSerializer {

    private static XmlSerializer instance;

    private final Matcher matcher = new WireTextMatcher();
    private final Persister persister = new Persister(
            new AnnotationStrategy(new DeclaredTypeStrategy()),
            matcher,
            new Format("<?xml version='1.0' encoding='UTF-8'?>"));

    public static synchronized XmlSerializer instance() {
        if (instance == null) {
            instance = new XmlSerializer();
        }
        return instance;
    }

    public Matcher matcher() {
        return matcher;
    }

    public String serialize(Object object) {
        final StringWriter writer = new StringWriter();
        try {
            persister.write(object, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to serialize " + object.getClass().getSimpleName(), e);
        }
        return writer.toString();
    }

    /**
     * Unknown elements and attributes are skipped; missing required ones still fail.
     */
    public <T> T deserialize(String xml, Class<T> type) throws Exception {
        return persister.read(type, xml, false);
    }

    private static final class WireTextMatcher implements Matcher {
        @Override
        public Transform<?> match(Class type) {
            if (type == ResultState.class) {
                return new WireText<>(ResultState::from, ResultState::toString);
            }
            if (type == RequestType.class) {
                return new WireText<>(value -> RequestType.findByValue(value).orElse(null), RequestType::value);
            }
            if (type == DeviceTarget.class) {
                return new WireText<>(DeviceTarget::from, DeviceTarget::toString);
            }
            if (type == CardCircuit.class) {
                return new WireText<>(CardCircuit::from, CardCircuit::value);
            }
            if (type == SalesType.class) {
                return new WireText<>(SalesType::findByValue, SalesType::value);
            }
            return null;
        }
    }

    private static final class WireText<T> implements Transform<T> {
        private final Function<String, T> read;
        private final Function<T, String> write;

        WireText(Function<String, T> read, Function<T, String> write) {
            this.read = read;
            this.write = write;
        }

        @Override
        public T read(String value) {
            return read.apply(value);
        }

        @Override
        public String write(T value) {
            return write.apply(value);
        }
    }

    /**
     * Simple XML marks a value whose class differs from the declared field type (an interface such
     * as PrivateData) with a class="..." attribute, which the terminal does not know; the element
     * is written from the value's own class either way, so that attribute is left out.
     */
    private static final class DeclaredTypeStrategy implements Strategy {
        private final Strategy tree = new TreeStrategy();

        @Override
        public Value read(Type type, NodeMap<InputNode> node, Map map) throws Exception {
            return tree.read(type, node, map);
        }

        @Override
        public boolean write(Type type, Object value, NodeMap<OutputNode> node, Map map) {
            return false;
        }
    }
}
