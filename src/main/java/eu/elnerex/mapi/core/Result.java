/*
 * Carries the outcome of a terminal request as one flat record: a ResultState, an optional error
 * code and text, and many optional payload fields, of which a given result fills only some. A
 * concrete subclass is filled in one of two ways. The first is the self-typed ResultBuilder, whose
 * setters gather values until build() leads to the protected constructor that copies every field
 * across. The second is the public no-argument constructor followed by the chained setters on
 * Result itself. Readers then use accessors named after each field, and every field left unset
 * reads as null. No field is checked, derived or defaulted here, so callers must test for null
 * before using any payload.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.ProcessState;
import eu.elnerex.mapi.core.api.response.SetupStatusResultState;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateDataResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.requests.ResultState;
import lombok.ToString;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates the toString for Result from all declared fields. The builder's toString below
 * is written by hand and lists only the fields named in it.
 */
@ToString
@SuppressWarnings({"unused"})
public abstract class Result {

	// Null until a builder or setter supplies it. Both state() and resultState() read this same
	// field.
	protected ResultState           state;
	// errorCode and errorText are independent of state: nothing here sets or clears them when
	// state changes, so code that changes state must keep them consistent itself.
	protected String                errorCode;
	protected String                errorText;
	protected TransactionOverview   transactionOverview;
	protected String                terminalId;
	protected TerminalConfiguration terminalConfiguration;
	// List fields hold the caller's own list reference, because neither the constructor nor the
	// setters copy it, so later changes to that list show through this result.
	protected List<String>          oamServerApplications;
	protected List<CardCircuits>    cardCircuits;
	// requestTypes is a list kept apart from the single requestType further down, and setting one
	// never affects the other.
	protected List<RequestType>     requestTypes;

	// Payload fields from here on are all optional and unrelated to each other in this code; any
	// combination of them may be null on a given result.
	protected ReconciliationResponse      reconciliationResponse;
	protected TransactionDeclineInformation transactionDeclineInformation;
	protected PaymentAuthenticationDetails  paymentAuthenticationDetails;
	protected TrackingToken                 trackingToken;
	protected PasswordLevel                 passwordLevel;
	protected PasswordCheck                 passwordCheck;
	protected List<OpenPreAuthorisation>    openPreAuthorisations;
	protected ElmeVersionInfo               elmeVersionInfo;
	// The three Boolean fields are wrappers, so null means not reported and is distinct from
	// false; unboxing a null one into a primitive boolean throws NullPointerException.
	protected Boolean                       cashbackPossible;
	protected String                        serialNumber;
	protected Boolean                       merchantReferenceNumber;
	protected Boolean                       regularCustomer;
	protected DisplayResponse               displayResponse;
	protected AgeVerification               ageVerification;
	protected String                        eReceiptUrl;
	protected String                        hashData;
	protected String                        timestamp;
	protected List<String>                  accounts;
	protected AuthorisationResponse         authorisationResponse;
	protected String                        cardLanguageCode;
	protected List<FlexoParameter>          flexoParameters;
	protected TunnelResponse                tunnelResponse;
	protected TokenItem                     tokenItem;
	protected String                        requestId;
	protected Flexo                         flexoResponse;
	// One of three separate private-data holders: this DefaultPrivateData list, the
	// PrivateDataResponse list in privateData and the string map in privateDataKeyValuePairs. Each
	// is set on its own and none is derived from another.
	protected List<DefaultPrivateData>      privateDataResponse;
	protected OriginalHeader                originalHeader;
	protected PreAuthReferenceRequest       preAuthReference;
	protected List<PrivateDataResponse>     privateData;
	// Held by reference like the lists; a null map and an empty map stay distinct, since nothing
	// here turns one into the other.
	protected Map<String, String>           privateDataKeyValuePairs;
	protected String                        hostCorrelationID;
	protected String                        posCorrelationID;

	protected RequestType requestType;

	// Plain string with no format check; whatever the builder or setter passes, including null, is
	// kept as given.
	protected String challengeUrl;

	// As a BigInteger, trackingId has no fixed width limit, and it is kept separately from the
	// trackingToken object above.
	protected BigInteger trackingId;
	protected ProcessState processState;
	protected SetupStatusResultState setupStatusResultState;

	// Accessors use the field names with no get prefix and return the stored value directly;
	// state() and resultState() are interchangeable.
	public ResultState state() {return state;}

	public String errorCode() {return errorCode;}

	public String errorText() {return errorText;}

	// C is the concrete Result subclass and B the concrete builder, so every setter returns B
	// through self() and a chain such as builder.state(s).terminalId(id).build() keeps the
	// subclass type to the end. A subclass builder supplies self() and build(); Result's protected
	// constructor reads the collected fields.
	public abstract static class ResultBuilder<C extends Result, B extends ResultBuilder<C, B>> {
		/**
		 * Private, yet read directly by Result's constructor, which Java allows because this
		 * builder is nested inside Result. Each field starts null and keeps the last value passed
		 * to its setter.
		 */
		@SuppressWarnings({"all"}) private ResultState                     state;
		@SuppressWarnings({"all"}) private String                          errorCode;
		@SuppressWarnings({"all"}) private String                          errorText;
		@SuppressWarnings({"all"}) private TransactionOverview             transactionOverview;
		@SuppressWarnings({"all"}) private String                          terminalId;
		@SuppressWarnings({"all"}) private TerminalConfiguration           terminalConfiguration;
		@SuppressWarnings({"all"}) private List<String>                    oamServerApplications;
		@SuppressWarnings({"all"}) private List<CardCircuits>              cardCircuits;
		@SuppressWarnings({"all"}) private List<RequestType>               requestTypes;
		@SuppressWarnings({"all"}) private ReconciliationResponse          reconciliationResponse;
		@SuppressWarnings({"all"}) private TransactionDeclineInformation   transactionDeclineInformation;
		@SuppressWarnings({"all"}) private PaymentAuthenticationDetails    paymentAuthenticationDetails;
		@SuppressWarnings({"all"}) private TrackingToken                   trackingToken;
		@SuppressWarnings({"all"}) private PasswordLevel                   passwordLevel;
		@SuppressWarnings({"all"}) private PasswordCheck                   passwordCheck;
		@SuppressWarnings({"all"}) private List<OpenPreAuthorisation>      openPreAuthorisations;
		@SuppressWarnings({"all"}) private ElmeVersionInfo                 elmeVersionInfo;
		@SuppressWarnings({"all"}) private Boolean                         cashbackPossible;
		@SuppressWarnings({"all"}) private String                          serialNumber;
		@SuppressWarnings({"all"}) private Boolean                         merchantReferenceNumber;
		@SuppressWarnings({"all"}) private Boolean                         regularCustomer;
		@SuppressWarnings({"all"}) private DisplayResponse                 displayResponse;
		@SuppressWarnings({"all"}) private AgeVerification                 ageVerification;
		@SuppressWarnings({"all"}) private String                          eReceiptUrl;
		@SuppressWarnings({"all"}) private String                          hashData;
		@SuppressWarnings({"all"}) private String                          timestamp;
		@SuppressWarnings({"all"}) private List<String>                    accounts;
		@SuppressWarnings({"all"}) private AuthorisationResponse           authorisationResponse;
		@SuppressWarnings({"all"}) private String                          cardLanguageCode;
		@SuppressWarnings({"all"}) private List<FlexoParameter>            flexoParameters;
		@SuppressWarnings({"all"}) private TunnelResponse                  tunnelResponse;
		@SuppressWarnings({"all"}) private TokenItem                       tokenItem;
		@SuppressWarnings({"all"}) private String                          requestId;
		@SuppressWarnings({"all"}) private Flexo                           flexoResponse;
		@SuppressWarnings({"all"}) private List<DefaultPrivateData>        privateDataResponse;
		@SuppressWarnings({"all"}) private OriginalHeader                  originalHeader;
		@SuppressWarnings({"all"}) private PreAuthReferenceRequest         preAuthReference;
		@SuppressWarnings({"all"}) private List<PrivateDataResponse>       privateData;
		@SuppressWarnings({"all"}) private Map<String, String>             privateDataKeyValuePairs;
		@SuppressWarnings({"all"}) private String                          hostCorrelationID;
		@SuppressWarnings({"all"}) private String                          posCorrelationID;
		@SuppressWarnings({"all"}) private RequestType                     requestType;
		@SuppressWarnings({"all"}) private String                          challengeUrl;
		@SuppressWarnings({"all"}) private BigInteger                      trackingId;
		@SuppressWarnings({"all"}) private ProcessState                    processState;
		@SuppressWarnings({"all"}) private SetupStatusResultState          setupStatusResultState;

		/**
		 * Stores the argument as given, including null, and returns self(). Calling the same
		 * setter twice keeps only the second value.
		 */
		public B accounts(List<String> accounts) {
			this.accounts = accounts;
			return self();
		}

		public B ageVerification(AgeVerification ageVerification) {
			this.ageVerification = ageVerification;
			return self();
		}

		public B authorisationResponse(AuthorisationResponse authorisationResponse) {
			this.authorisationResponse = authorisationResponse;
			return self();
		}

		public B cardCircuits(List<CardCircuits> cardCircuits) {
			this.cardCircuits = cardCircuits;
			return self();
		}

		public B cardLanguageCode(String cardLanguageCode) {
			this.cardLanguageCode = cardLanguageCode;
			return self();
		}

		public B cashbackPossible(Boolean cashbackPossible) {
			this.cashbackPossible = cashbackPossible;
			return self();
		}

		/**
		 * Left to the concrete builder. The protected Result constructor is the only code that
		 * reads this builder's collected fields.
		 */
		public abstract C build();

		public B challengeUrl(String challengeUrl) {
			this.challengeUrl = challengeUrl;
			return self();
		}

		public B displayResponse(DisplayResponse displayResponse) {
			this.displayResponse = displayResponse;
			return self();
		}

		public B eReceiptUrl(String eReceiptUrl) {
			this.eReceiptUrl = eReceiptUrl;
			return self();
		}

		public B elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
			this.elmeVersionInfo = elmeVersionInfo;
			return self();
		}

		/**
		 * Sets only the builder's errorCode; the state of the built result is whatever state() was
		 * given, with no link made between the two.
		 */
		public B errorCode(String errorCode) {
			this.errorCode = errorCode;
			return self();
		}

		public B errorText(String errorText) {
			this.errorText = errorText;
			return self();
		}

		public B flexoParameters(List<FlexoParameter> flexoParameters) {
			this.flexoParameters = flexoParameters;
			return self();
		}

		public B flexoResponse(Flexo flexoResponse) {
			this.flexoResponse = flexoResponse;
			return self();
		}

		public B hashData(String hashData) {
			this.hashData = hashData;
			return self();
		}

		/**
		 * hostCorrelationID and posCorrelationID are stored separately; nothing here matches or
		 * compares them.
		 */
		public B hostCorrelationID(String hostCorrelationID) {
			this.hostCorrelationID = hostCorrelationID;
			return self();
		}

		public B merchantReferenceNumber(Boolean merchantReferenceNumber) {
			this.merchantReferenceNumber = merchantReferenceNumber;
			return self();
		}

		public B oamServerApplications(List<String> oamServerApplications) {
			this.oamServerApplications = oamServerApplications;
			return self();
		}

		/**
		 * The list is stored by reference, so adding entries to it after this call still changes
		 * what the built result holds.
		 */
		public B openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
			this.openPreAuthorisations = openPreAuthorisations;
			return self();
		}

		public B originalHeader(OriginalHeader originalHeader) {
			this.originalHeader = originalHeader;
			return self();
		}

		public B passwordCheck(PasswordCheck passwordCheck) {
			this.passwordCheck = passwordCheck;
			return self();
		}

		public B passwordLevel(PasswordLevel passwordLevel) {
			this.passwordLevel = passwordLevel;
			return self();
		}

		public B paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
			this.paymentAuthenticationDetails = paymentAuthenticationDetails;
			return self();
		}

		public B posCorrelationID(String posCorrelationID) {
			this.posCorrelationID = posCorrelationID;
			return self();
		}

		/**
		 * Stores a PreAuthReferenceRequest as the result's preAuthReference; no link is made to
		 * openPreAuthorisations.
		 */
		public B preAuthReference(PreAuthReferenceRequest preAuthReference) {
			this.preAuthReference = preAuthReference;
			return self();
		}

		public B privateData(List<PrivateDataResponse> privateData) {
			this.privateData = privateData;
			return self();
		}

		/**
		 * The map is stored, not copied, so entries put into it after this call are still seen by
		 * the built result.
		 */
		public B privateDataKeyValuePairs(Map<String, String> privateDataKeyValuePairs) {
			this.privateDataKeyValuePairs = privateDataKeyValuePairs;
			return self();
		}

		public B privateDataResponse(List<DefaultPrivateData> privateDataResponse) {
			this.privateDataResponse = privateDataResponse;
			return self();
		}

		public B processState(ProcessState processState) {
			this.processState = processState;
			return self();
		}

		public B reconciliationResponse(ReconciliationResponse reconciliationResponse) {
			this.reconciliationResponse = reconciliationResponse;
			return self();
		}

		public B regularCustomer(Boolean regularCustomer) {
			this.regularCustomer = regularCustomer;
			return self();
		}

		public B requestId(String requestId) {
			this.requestId = requestId;
			return self();
		}

		public B requestType(RequestType requestType) {
			this.requestType = requestType;
			return self();
		}

		public B requestTypes(List<RequestType> requestTypes) {
			this.requestTypes = requestTypes;
			return self();
		}

		public B serialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
			return self();
		}

		public B setupStatusResultState(SetupStatusResultState setupStatusResultState) {
			this.setupStatusResultState = setupStatusResultState;
			return self();
		}

		/**
		 * Each concrete builder returns itself here, typed as B. Every setter funnels through this
		 * call, so its return value is what the next chained call runs on.
		 */
		protected abstract B self();

		public B state(ResultState state) {
			this.state = state;
			return self();
		}

		public B terminalConfiguration(TerminalConfiguration terminalConfiguration) {
			this.terminalConfiguration = terminalConfiguration;
			return self();
		}

		public B terminalId(String terminalId) {
			this.terminalId = terminalId;
			return self();
		}

		public B timestamp(String timestamp) {
			this.timestamp = timestamp;
			return self();
		}

		/**
		 * Hand-written listing of every builder field in declaration order, independent of the
		 * Lombok toString on Result; a new field shows here only once added to this string.
		 */
		@Override
		public String toString() {
			// Null fields print as null, and list, map and payload fields print through their own
			// toString, so the output length grows with the size of those lists.
			return "Result.ResultBuilder(state=" + this.state + ", errorCode=" + this.errorCode + ", errorText=" +
					this.errorText + ", transactionOverview=" + this.transactionOverview + ", terminalId=" +
					this.terminalId + ", terminalConfiguration=" + this.terminalConfiguration +
					", oamServerApplications=" + this.oamServerApplications + ", cardCircuits=" + this.cardCircuits +
					", requestTypes=" + this.requestTypes + ", reconciliationResponse=" +
					this.reconciliationResponse + ", transactionDeclineInformation=" +
					this.transactionDeclineInformation + ", paymentAuthenticationDetails=" +
					this.paymentAuthenticationDetails + ", trackingToken=" + this.trackingToken +
					", passwordLevel=" + this.passwordLevel + ", passwordCheck=" + this.passwordCheck +
					", openPreAuthorisations=" + this.openPreAuthorisations + ", elmeVersionInfo=" +
					this.elmeVersionInfo + ", cashbackPossible=" + this.cashbackPossible + ", serialNumber=" +
					this.serialNumber + ", merchantReferenceNumber=" + this.merchantReferenceNumber +
					", regularCustomer=" + this.regularCustomer + ", displayResponse=" + this.displayResponse +
					", ageVerification=" + this.ageVerification + ", eReceiptUrl=" + this.eReceiptUrl +
					", hashData=" + this.hashData + ", timestamp=" + this.timestamp + ", accounts=" + this.accounts +
					", authorisationResponse=" + this.authorisationResponse + ", cardLanguageCode=" +
					this.cardLanguageCode + ", flexoParameters=" + this.flexoParameters + ", tunnelResponse=" +
					this.tunnelResponse + ", tokenItem=" + this.tokenItem + ", requestId=" + this.requestId +
					", flexoResponse=" + this.flexoResponse + ", privateDataResponse=" +
					this.privateDataResponse + ", originalHeader=" + this.originalHeader + ", preAuthReference=" +
					this.preAuthReference + ", privateData=" + this.privateData + ", privateDataKeyValuePairs=" +
					this.privateDataKeyValuePairs + ", hostCorrelationID=" + this.hostCorrelationID +
					", posCorrelationID=" + this.posCorrelationID + ", requestType=" + this.requestType +
					", challengeUrl=" + this.challengeUrl + ", trackingId=" + this.trackingId + ", processState=" + this.processState + ", setupStatusResultState=" + this.setupStatusResultState + ")";
		}

		public B tokenItem(TokenItem tokenItem) {
			this.tokenItem = tokenItem;
			return self();
		}

		/**
		 * Accepts any BigInteger, including negative values, with no range check.
		 */
		public B trackingId(BigInteger trackingId) {
			this.trackingId = trackingId;
			return self();
		}

		public B trackingToken(TrackingToken trackingToken) {
			this.trackingToken = trackingToken;
			return self();
		}

		public B transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
			this.transactionDeclineInformation = transactionDeclineInformation;
			return self();
		}

		public B transactionOverview(TransactionOverview transactionOverview) {
			this.transactionOverview = transactionOverview;
			return self();
		}

		/**
		 * Last builder setter. Setters are not in field order, so a new field's setter can go
		 * anywhere, but it must still be copied in Result's constructor.
		 */
		public B tunnelResponse(TunnelResponse tunnelResponse) {
			this.tunnelResponse = tunnelResponse;
			return self();
		}
	}

	// Copies each builder field into the matching result field one by one, by reference, so
	// builder and result share the same list, map and payload objects. A field added to the class
	// needs its own line here too, or it stays null on every built result. Any builder subtype is
	// accepted, so subclass constructors pass their own builder straight up.
	protected Result(ResultBuilder<?,?> builder) {
		this.state                      = builder.state;
		this.errorCode                  = builder.errorCode;
		this.errorText                  = builder.errorText;
		this.transactionOverview        = builder.transactionOverview;
		this.terminalId                 = builder.terminalId;
		this.terminalConfiguration      = builder.terminalConfiguration;
		this.oamServerApplications      = builder.oamServerApplications;
		this.cardCircuits               = builder.cardCircuits;
		this.requestTypes               = builder.requestTypes;
		this.reconciliationResponse     = builder.reconciliationResponse;
		this.transactionDeclineInformation = builder.transactionDeclineInformation;
		this.paymentAuthenticationDetails = builder.paymentAuthenticationDetails;
		this.trackingToken              = builder.trackingToken;
		this.passwordLevel              = builder.passwordLevel;
		this.passwordCheck              = builder.passwordCheck;
		this.openPreAuthorisations      = builder.openPreAuthorisations;
		this.elmeVersionInfo            = builder.elmeVersionInfo;
		this.cashbackPossible           = builder.cashbackPossible;
		this.serialNumber               = builder.serialNumber;
		this.merchantReferenceNumber    = builder.merchantReferenceNumber;
		this.regularCustomer            = builder.regularCustomer;
		this.displayResponse            = builder.displayResponse;
		this.ageVerification            = builder.ageVerification;
		this.eReceiptUrl                = builder.eReceiptUrl;
		this.hashData                   = builder.hashData;
		this.timestamp                  = builder.timestamp;
		this.accounts                   = builder.accounts;
		this.authorisationResponse      = builder.authorisationResponse;
		this.cardLanguageCode           = builder.cardLanguageCode;
		this.flexoParameters            = builder.flexoParameters;
		this.tunnelResponse             = builder.tunnelResponse;
		this.tokenItem                  = builder.tokenItem;
		this.requestId                  = builder.requestId;
		this.flexoResponse              = builder.flexoResponse;
		this.privateDataResponse        = builder.privateDataResponse;
		this.originalHeader             = builder.originalHeader;
		this.preAuthReference           = builder.preAuthReference;
		this.privateData                = builder.privateData;
		this.privateDataKeyValuePairs   = builder.privateDataKeyValuePairs;
		this.hostCorrelationID          = builder.hostCorrelationID;
		this.posCorrelationID           = builder.posCorrelationID;
		this.requestType                = builder.requestType;
		this.challengeUrl               = builder.challengeUrl;
		this.trackingId                 = builder.trackingId;
		this.processState               = builder.processState;
		this.setupStatusResultState     = builder.setupStatusResultState;
	}

	// Leaves every field null; callers fill the result afterwards through the chained setters
	// below, on a subclass instance.
	public Result() {}

	// Returns the stored reference, so a list read through these accessors is the very list the
	// setter or builder was given.
	public TransactionOverview transactionOverview() {return transactionOverview;}

	public String terminalId() {return terminalId;}

	public TerminalConfiguration terminalConfiguration() {return terminalConfiguration;}

	public List<String> oamServerApplications() {return oamServerApplications;}

	public List<CardCircuits> cardCircuits() {return cardCircuits;}

	public List<RequestType> requestTypes() {return requestTypes;}

	// These setters return this typed as Result, not as the subclass, so after one of them a chain
	// can only continue with Result's own methods unless the caller casts. They change the object
	// in place, so every holder of the same Result sees the new value.
	public Result state(ResultState state) {
		this.state = state;
		return this;
	}

	public Result errorCode(String errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public Result errorText(String errorText) {
		this.errorText = errorText;
		return this;
	}

	// Overwrites any overview already set through the builder; passing null clears it.
	public Result transactionOverview(TransactionOverview transactionOverview) {
		this.transactionOverview = transactionOverview;
		return this;
	}

	public Result terminalId(String terminalId) {
		this.terminalId = terminalId;
		return this;
	}

	public Result terminalConfiguration(TerminalConfiguration terminalConfiguration) {
		this.terminalConfiguration = terminalConfiguration;
		return this;
	}

	public Result oamServerApplications(List<String> oamServerApplications) {
		this.oamServerApplications = oamServerApplications;
		return this;
	}

	public Result cardCircuits(List<CardCircuits> cardCircuits) {
		this.cardCircuits = cardCircuits;
		return this;
	}

	public Result requestTypes(List<RequestType> requestTypes) {
		this.requestTypes = requestTypes;
		return this;
	}

	public Result reconciliationResponse(ReconciliationResponse reconciliationResponse) {
		this.reconciliationResponse = reconciliationResponse;
		return this;
	}

	public Result transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
		this.transactionDeclineInformation = transactionDeclineInformation;
		return this;
	}

	public Result paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
		this.paymentAuthenticationDetails = paymentAuthenticationDetails;
		return this;
	}

	public Result trackingToken(TrackingToken trackingToken) {
		this.trackingToken = trackingToken;
		return this;
	}

	public Result passwordLevel(PasswordLevel passwordLevel) {
		this.passwordLevel = passwordLevel;
		return this;
	}

	public Result passwordCheck(PasswordCheck passwordCheck) {
		this.passwordCheck = passwordCheck;
		return this;
	}

	public Result openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
		this.openPreAuthorisations = openPreAuthorisations;
		return this;
	}

	public Result elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
		this.elmeVersionInfo = elmeVersionInfo;
		return this;
	}

	// Passing null resets the flag to unreported, which is different from passing false.
	public Result cashbackPossible(Boolean cashbackPossible) {
		this.cashbackPossible = cashbackPossible;
		return this;
	}

	public Result serialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
		return this;
	}

	public Result merchantReferenceNumber(Boolean merchantReferenceNumber) {
		this.merchantReferenceNumber = merchantReferenceNumber;
		return this;
	}

	public Result regularCustomer(Boolean regularCustomer) {
		this.regularCustomer = regularCustomer;
		return this;
	}

	public Result displayResponse(DisplayResponse displayResponse) {
		this.displayResponse = displayResponse;
		return this;
	}

	public Result ageVerification(AgeVerification ageVerification) {
		this.ageVerification = ageVerification;
		return this;
	}

	public Result eReceiptUrl(String eReceiptUrl) {
		this.eReceiptUrl = eReceiptUrl;
		return this;
	}

	public Result hashData(String hashData) {
		this.hashData = hashData;
		return this;
	}

	public Result timestamp(String timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public Result accounts(List<String> accounts) {
		this.accounts = accounts;
		return this;
	}

	public Result authorisationResponse(AuthorisationResponse authorisationResponse) {
		this.authorisationResponse = authorisationResponse;
		return this;
	}

	public Result cardLanguageCode(String cardLanguageCode) {
		this.cardLanguageCode = cardLanguageCode;
		return this;
	}

	// Replaces the whole list reference; it does not merge with entries already held.
	public Result flexoParameters(List<FlexoParameter> flexoParameters) {
		this.flexoParameters = flexoParameters;
		return this;
	}

	public Result tunnelResponse(TunnelResponse tunnelResponse) {
		this.tunnelResponse = tunnelResponse;
		return this;
	}

	public Result tokenItem(TokenItem tokenItem) {
		this.tokenItem = tokenItem;
		return this;
	}

	public Result requestId(String requestId) {
		this.requestId = requestId;
		return this;
	}

	public Result flexoResponse(Flexo flexoResponse) {
		this.flexoResponse = flexoResponse;
		return this;
	}

	// Replaces only privateDataResponse; privateData and privateDataKeyValuePairs keep whatever
	// they held before.
	public Result privateDataResponse(List<DefaultPrivateData> privateDataResponse) {
		this.privateDataResponse = privateDataResponse;
		return this;
	}

	public Result originalHeader(OriginalHeader originalHeader) {
		this.originalHeader = originalHeader;
		return this;
	}

	public Result preAuthReference(PreAuthReferenceRequest preAuthReference) {
		this.preAuthReference = preAuthReference;
		return this;
	}

	public Result privateData(List<PrivateDataResponse> privateData) {
		this.privateData = privateData;
		return this;
	}

	// Replaces the whole map; keys from a previously stored map are not carried over.
	public Result privateDataKeyValuePairs(Map<String, String> privateDataKeyValuePairs) {
		this.privateDataKeyValuePairs = privateDataKeyValuePairs;
		return this;
	}

	// Reads the same state field as state(), giving two read paths to one value.
	public ResultState resultState() {
		return state;
	}

	// Null unless a builder or setter supplied it, because no default is assigned anywhere in this
	// class.
	public String hostCorrelationID() {
		return hostCorrelationID;
	}


	public String posCorrelationID() {
		return posCorrelationID;
	}

	public Result hostCorrelationID(String hostCorrelationID) {
		this.hostCorrelationID = hostCorrelationID;
		return this;
	}

	public Result posCorrelationID(String posCorrelationID) {
		this.posCorrelationID = posCorrelationID;
		return this;
	}

	// Sets the single requestType; the requestTypes list is unaffected.
	public Result requestType(RequestType requestType) {
		this.requestType = requestType;
		return this;
	}

	public Result challengeUrl(String challengeUrl) {
		this.challengeUrl = challengeUrl;
		return this;
	}

	// BigInteger instances are immutable, so the stored trackingId cannot change through another
	// reference to it.
	public Result trackingId(BigInteger trackingId) {
		this.trackingId = trackingId;
		return this;
	}

	// processState and setupStatusResultState are independent of state; setting any one leaves the
	// others as they were.
	public Result processState(ProcessState processState) {
		this.processState = processState;
		return this;
	}

	public Result setupStatusResultState(SetupStatusResultState setupStatusResultState) {
		this.setupStatusResultState = setupStatusResultState;
		return this;
	}


	public ReconciliationResponse reconciliationResponse() {
		return reconciliationResponse;
	}

	public TransactionDeclineInformation transactionDeclineInformation() {
		return transactionDeclineInformation;
	}

	public PaymentAuthenticationDetails paymentAuthenticationDetails() {
		return paymentAuthenticationDetails;
	}

	public TrackingToken trackingToken() {
		return trackingToken;
	}

	public PasswordLevel passwordLevel() {
		return passwordLevel;
	}

	public PasswordCheck passwordCheck() {
		return passwordCheck;
	}

	public List<OpenPreAuthorisation> openPreAuthorisations() {
		return openPreAuthorisations;
	}

	public ElmeVersionInfo elmeVersionInfo() {
		return elmeVersionInfo;
	}

	// Returns the wrapper as stored; callers that unbox it into a boolean must check for null
	// first.
	public Boolean cashbackPossible() {
		return cashbackPossible;
	}

	public String serialNumber() {
		return serialNumber;
	}

	public Boolean merchantReferenceNumber() {
		return merchantReferenceNumber;
	}

	public Boolean regularCustomer() {
		return regularCustomer;
	}

	public DisplayResponse displayResponse() {
		return displayResponse;
	}

	public AgeVerification ageVerification() {
		return ageVerification;
	}

	public String eReceiptUrl() {
		return eReceiptUrl;
	}

	// Returned exactly as stored; no hashing or validation takes place in this class.
	public String hashData() {
		return hashData;
	}

	public String timestamp() {
		return timestamp;
	}

	// Returns the stored list itself, so changes made through it alter this result's contents.
	public List<String> accounts() {
		return accounts;
	}

	public AuthorisationResponse authorisationResponse() {
		return authorisationResponse;
	}

	public String cardLanguageCode() {
		return cardLanguageCode;
	}

	public List<FlexoParameter> flexoParameters() {
		return flexoParameters;
	}

	public TunnelResponse tunnelResponse() {
		return tunnelResponse;
	}

	public TokenItem tokenItem() {
		return tokenItem;
	}

	public String requestId() {
		return requestId;
	}

	public Flexo flexoResponse() {
		return flexoResponse;
	}

	// Returns only the DefaultPrivateData list; the other two private-data forms are read through
	// privateData() and privateDataKeyValuePairs().
	public List<DefaultPrivateData> privateDataResponse() {
		return privateDataResponse;
	}

	public OriginalHeader originalHeader() {
		return originalHeader;
	}

	public PreAuthReferenceRequest preAuthReference() {
		return preAuthReference;
	}

	public List<PrivateDataResponse> privateData() {
		return privateData;
	}

	// Returns the live map. It is null when never set or set to null, and an empty map only when
	// one was passed in.
	public Map<String, String> privateDataKeyValuePairs() {
		return privateDataKeyValuePairs;
	}

	public RequestType requestType() {
		return requestType;
	}

	// Returned unchanged; no check is made that the string is a well-formed URL.
	public String challengeUrl() {
		return challengeUrl;
	}


	// Null when no trackingId was supplied through the builder or the setter.
	public BigInteger trackingId() {
		return trackingId;
	}

	public ProcessState processState() {
		return processState;
	}

	// Returns the stored value; null means it was never supplied or was explicitly cleared.
	public SetupStatusResultState setupStatusResultState() {
		return setupStatusResultState;
	}
}
