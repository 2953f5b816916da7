/*
 * Describes a screen to show: a name, timeout, beep, text lines, buttons, a delayed-response flag,
 * a bottom-line button and an eReceipt URL. Every field is an object type, including the boxed
 * Integer and Boolean, so each can be null to mean "not given", and the no-argument constructor
 * leaves all of them null. Instances come from the builder, whose build forwards its fields to the
 * all-arguments constructor, or from that constructor directly. No value is validated, and lists
 * are stored as the caller's own objects.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.api.request.type.Button;
import eu.elnerex.mapi.core.api.request.type.ScreenBeep;

import java.util.List;

public class DisplayRequest {


	/**
	 * Name of this screen
	 */
	private String name;

	/**
	 * Timeout after which to return
	 */
	private Integer timeout;
	
	/**
	 * ScreenBeep Stream
	 */
	private ScreenBeep screenBeep;

	/**
	 * Display lines to use
	 */
	private List<String> displayLines;

	/**
	 * Stored as given; null and an empty list are kept as distinct values.
	 */
	private List<Button> buttons;
	
	/**
	 * Support Elapsed Time User Event
	 */
	private Boolean delayedResponse;

	/**
	 * Enable Bottomline button
	 */
	private String bottomLineButton;
	
	/**
	 * eReceipt URL displayed on Bottomline button  
	 */
	private String eReceiptUrl;

	public static DisplayRequestBuilder builder() {
		return new DisplayRequestBuilder();
	}

	/**
	 * Three parameters are plain Strings (name, bottomLineButton, eReceiptUrl), so mixing up their
	 * order in a caller or in build would still compile but put text in the wrong field.
	 */
	public DisplayRequest(String name, Integer timeout, ScreenBeep screenBeep, List<String> displayLines, List<Button> buttons, Boolean delayedResponse, String bottomLineButton, String eReceiptUrl) {
		this.name = name;
		this.timeout = timeout;
		this.screenBeep = screenBeep;
		this.displayLines = displayLines;
		this.buttons = buttons;
		this.delayedResponse = delayedResponse;
		this.bottomLineButton = bottomLineButton;
		this.eReceiptUrl = eReceiptUrl;
	}

	/**
	 * Leaves every field null, including the lists.
	 */
	public DisplayRequest() {
	}

	public String name() {
		return name;
	}

	public Integer timeout() {
		return timeout;
	}
	
	public ScreenBeep screenBeep() {
		return screenBeep;
	}

	public List<String> displayLines() {
		return displayLines;
	}

	public List<Button> buttons() {
		return buttons;
	}

	public Boolean delayedResponse() {
		return delayedResponse;
	}
	
	public String bottomLineButton() {
		return bottomLineButton;
	}

	public String eReceiptUrl() {
		return eReceiptUrl;
	}

	/**
	 * Fields left unset stay null in the built request.
	 */
	public static class DisplayRequestBuilder {
		private String bottomLineButton;
		private List<Button> buttons;
		private Boolean delayedResponse;
		private List<String> displayLines;
		private String eReceiptUrl;
		private String name;
		private ScreenBeep screenBeep;
		private Integer timeout;

		DisplayRequestBuilder() {}

		public DisplayRequestBuilder bottomLineButton(String bottomLineButton) {
			this.bottomLineButton = bottomLineButton;
			return this;
		}

		/**
		 * Argument order here must follow the constructor exactly, since the builder's fields are
		 * declared in a different order.
		 */
		public DisplayRequest build() { return new DisplayRequest(name, timeout, screenBeep, displayLines, buttons, delayedResponse, bottomLineButton, eReceiptUrl); }

		public DisplayRequestBuilder buttons(List<Button> buttons) {
			this.buttons = buttons;
			return this;
		}

		public DisplayRequestBuilder delayedResponse(Boolean delayedResponse) {
			this.delayedResponse = delayedResponse;
			return this;
		}

		public DisplayRequestBuilder displayLines(List<String> displayLines) {
			this.displayLines = displayLines;
			return this;
		}

		public DisplayRequestBuilder eReceiptUrl(String eReceiptUrl) {
			this.eReceiptUrl = eReceiptUrl;
			return this;
		}

		public DisplayRequestBuilder name(String name) {
			this.name = name;
			return this;
		}

		public DisplayRequestBuilder screenBeep(ScreenBeep screenBeep) {
			this.screenBeep = screenBeep;
			return this;
		}

		public DisplayRequestBuilder timeout(Integer timeout) {
			this.timeout = timeout;
			return this;
		}

		@Override
		public String toString() {
			// Shows the builder's pending values, nulls included.
			return "DisplayRequest.DisplayRequestBuilder(name=" + this.name + ", timeout=" + this.timeout + ", screenBeep=" + this.screenBeep + ", displayLines=" + this.displayLines + ", buttons=" + this.buttons + ", delayedResponse=" + this.delayedResponse + ", bottomLineButton=" + this.bottomLineButton + ", eReceiptUrl=" + this.eReceiptUrl + ")";
		}
	}
}
