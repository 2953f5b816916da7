/*
 * Describes which card interfaces to read, plus optional hashing, salt-index and age-check
 * settings. Defaults come from four private static methods: chip, magnetic stripe and contactless
 * default to true, and Mifare UID reading defaults to false. The no-argument constructor and the
 * builder both apply these defaults. The builder keeps a separate "set" flag for each boolean so
 * that an explicit false can be told apart from a value never given. The all-arguments constructor
 * applies no defaults.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.HashAlgorithm;

public class CardReadRequest {


	/**
	 * Read chip(s) of the card
	 */
	private boolean chip;
	
	/**
	 * Read magnetic stripe(s) of the card
	 */
	private boolean magneticStripe;
	
	/**
	 * Read NFC chips of the card
	 */
	private boolean contactless;
	
	/**
	 * Left null by the no-argument constructor and by a builder that never sets it.
	 */
	private HashAlgorithm hashAlgorithm;
	
	/**
	 * German Eichrecht: Salt Index
	 */
	private String customerSaltIndex;
	
	 /**
     * Only read the Mifare UID element from the NFC card when contactless is set to true
     * Default is false
     */
    private boolean readMifareUID;
	
	/**
	 * Optional; null unless given through the builder or the all-arguments constructor.
	 */
	private AgeVerification ageVerification;

	public static CardReadRequestBuilder builder() {
		return new CardReadRequestBuilder();
	}

	/**
	 * Takes every boolean exactly as passed, so passing false here really disables that reader,
	 * unlike an unset builder field.
	 */
	public CardReadRequest(boolean chip, boolean magneticStripe, boolean contactless, HashAlgorithm hashAlgorithm, String customerSaltIndex, boolean readMifareUID, AgeVerification ageVerification) {
		this.chip = chip;
		this.magneticStripe = magneticStripe;
		this.contactless = contactless;
		this.hashAlgorithm = hashAlgorithm;
		this.customerSaltIndex = customerSaltIndex;
        this.readMifareUID = readMifareUID;
		this.ageVerification = ageVerification;
	}
	
	/**
	 * Only the four booleans get defaults; hashAlgorithm, customerSaltIndex and ageVerification
	 * remain null.
	 */
	public CardReadRequest() {
		this.chip = defaultChip();
		this.magneticStripe = defaultMagneticStripe();
		this.contactless = defaultContactless();
		this.readMifareUID = defaultReadMifareUID();
	}

	public boolean chip() {
		return chip;
	}

	public boolean magneticStripe() {
		return magneticStripe;
	}

	public boolean contactless() {
		return contactless;
	}

	public HashAlgorithm hashAlgorithm() {
		return hashAlgorithm;
	}

	public String customerSaltIndex() {
		return customerSaltIndex;
	}

	public boolean readMifareUID() {
		return readMifareUID;
	}

	public AgeVerification ageVerification() {
		return ageVerification;
	}

	/**
	 * Shared by the no-argument constructor and the builder, so changing one of these return
	 * values changes the default on both paths.
	 */
	private static boolean defaultChip() {
        return true;
    }
    
    private static boolean defaultContactless() {
        return true;
    }
    
    private static boolean defaultMagneticStripe() {
        return true;
    }
    
    private static boolean defaultReadMifareUID() {
        return  false;  
    }

	/**
	 * Each boolean option is held as a value/set pair; the reference options simply default to
	 * null.
	 */
	public static class CardReadRequestBuilder {
		private AgeVerification ageVerification;
		/**
		 * Stays false until chip() is called, which tells build whether to use chipValue or the
		 * default.
		 */
		private boolean chipSet;
		private boolean chipValue;
		private boolean contactlessSet;
		private boolean contactlessValue;
		private String customerSaltIndex;
		private HashAlgorithm hashAlgorithm;
		private boolean magneticStripeSet;
		private boolean magneticStripeValue;
		private boolean readMifareUIDSet;
		private boolean readMifareUIDValue;

		CardReadRequestBuilder() {}

		public CardReadRequestBuilder ageVerification(AgeVerification ageVerification) {
			this.ageVerification = ageVerification;
			return this;
		}

		/**
		 * For example, builder().chip(false).build() gives chip false (set explicitly),
		 * magneticStripe true and contactless true (defaults), and readMifareUID false (default).
		 * Without the set flags, the unset value fields would read false and turn all three
		 * readers off.
		 */
		public CardReadRequest build() {
			boolean chip = chipValue;
			if (!this.chipSet) {
				chip = CardReadRequest.defaultChip();
			}
			
			boolean magneticStripe = magneticStripeValue;
			if (!this.magneticStripeSet) {
				magneticStripe = CardReadRequest.defaultMagneticStripe();
			}
			
			boolean contactless = contactlessValue;
			if (!this.contactlessSet) {
				contactless = CardReadRequest.defaultContactless();
			}
			
			boolean readMifareUID = readMifareUIDValue;
			if (!this.readMifareUIDSet) {
				readMifareUID = CardReadRequest.defaultReadMifareUID();
			}
			
			return new CardReadRequest(chip, magneticStripe, contactless, hashAlgorithm, customerSaltIndex, readMifareUID, ageVerification);
		}

		/**
		 * Records the value and marks it as given; a second call overwrites the value, and the
		 * flag stays true.
		 */
		public CardReadRequestBuilder chip(boolean chip) {
			this.chipValue = chip;
			this.chipSet = true;
			return this;
		}

		public CardReadRequestBuilder contactless(boolean contactless) {
			this.contactlessValue = contactless;
			this.contactlessSet = true;
			return this;
		}

		public CardReadRequestBuilder customerSaltIndex(String customerSaltIndex) {
			this.customerSaltIndex = customerSaltIndex;
			return this;
		}

		public CardReadRequestBuilder hashAlgorithm(HashAlgorithm hashAlgorithm) {
			this.hashAlgorithm = hashAlgorithm;
			return this;
		}

		public CardReadRequestBuilder magneticStripe(boolean magneticStripe) {
			this.magneticStripeValue = magneticStripe;
			this.magneticStripeSet = true;
			return this;
		}

		public CardReadRequestBuilder readMifareUID(boolean readMifareUID) {
			this.readMifareUIDValue = readMifareUID;
			this.readMifareUIDSet = true;
			return this;
		}

		@Override
		public String toString() {
			// Prints the raw value fields, not the defaults build would use: an unset chip shows
			// as false here, even though the built request has chip true.
			return "CardReadRequest.CardReadRequestBuilder(chip$value=" + this.chipValue + ", magneticStripe$value=" + this.magneticStripeValue + ", contactless$value=" + this.contactlessValue + ", hashAlgorithm=" + this.hashAlgorithm + ", customerSaltIndex=" + this.customerSaltIndex + ", readMifareUID$value=" + this.readMifareUIDValue + ", ageVerification=" + this.ageVerification + ")";
		}
	}
}
