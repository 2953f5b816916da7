/*
 * Maps one XML element with two attributes, ServiceName and ScriptName, and a list of Param
 * entries. It is annotated for both Simple XML and Jakarta XML Binding, so either library can read
 * or write it. JAXB needs the no-argument constructor to create instances, and that constructor
 * leaves every field null. Code builds instances through the builder or the three-argument
 * constructor.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.List;

public class Flexo {
	
	/**
	 * With required=false, a missing attribute leaves the field null instead of failing
	 * deserialization.
	 */
	@Attribute(name="ServiceName", required=false)
	@XmlAttribute
    private String serviceName;
	
	@Attribute(name="ScriptName", required=false)
	@XmlAttribute
	private String scriptName;
	
	/**
	 * Inline means each Param element sits directly inside this element with no wrapping list
	 * element, and none at all is allowed.
	 */
	@ElementList(entry="Param", inline=true, required=false)
	@XmlElement
	private List<Param> param = null;
	
	public Flexo(String serviceName, String scriptName, List<Param> param) {
		this.serviceName = serviceName;
		this.scriptName = scriptName;
		this.param = param;
	}
	
	public Flexo() {}

    public static FlexoBuilder builder() {
        return new FlexoBuilder();
    }

	public String serviceName() {
		return serviceName;
	}

	public String scriptName() {
		return scriptName;
	}

	public List<Param> param() {
		return param;
	}

	public static class FlexoBuilder {
		private List<Param> param;
		private String scriptName;
		private String serviceName;

		FlexoBuilder() {}

		/**
		 * Forwards whatever was set; unset fields become null in the Flexo.
		 */
		public Flexo build() { return new Flexo(serviceName, scriptName, param); }

		public FlexoBuilder param(List<Param> param) {
			this.param = param;
			return this;
		}

		public FlexoBuilder scriptName(String scriptName) {
			this.scriptName = scriptName;
			return this;
		}

		public FlexoBuilder serviceName(String serviceName) {
			this.serviceName = serviceName;
			return this;
		}

		@Override
		public String toString() {
			return "Flexo.FlexoBuilder(serviceName=" + this.serviceName + ", scriptName=" + this.scriptName + ", param=" + this.param + ")";
		}
	}
}
