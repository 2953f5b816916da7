/*
 * Holds an age-verification result and MSAM card data read from XML through Simple XML annotations
 * on public fields, plus a hand-written builder. Every element is optional, so a missing element
 * leaves its field null, and repeated MSAM_SupportedAgeLevel entries collect into
 * supportedAgeLevels with no wrapping element. The builder gathers values through chained calls,
 * and build() hands them to the Lombok all-args constructor. Lombok also adds fluent getters and
 * setters for every field.
 */
package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@AllArgsConstructor
@Accessors(fluent = true)
public class AgeVerification {
        /** result: verification result/code/error message */
        @Element(name = "VerificationResult",required = false)
        public String verificationResult;
        /** result: verified ageLevel */
        @Element(name = "AgeLevel",required = false)
        public Integer ageLevel;
        /** MSAM: MSAM card number */
        @Element(name = "MSAM_CardNumber",required = false)
        public String cardNumber;
        /** MSAM: expiry date */
        @Element(name = "MSAM_ExpiryDate",required = false)
        public String expiryDate;
        /** MSAM: Store activation date */
        @Element(name = "MSAM_ActivationDate",required = false)
        public String activationDate;
        /** MSAM: checks age verification is supported */
        @Element(name = "MSAM_AgeCheckSupported",required = false)
        public Boolean ageCheckSupported;
        /** MSAM: supported age levels */
        @ElementList(entry = "MSAM_SupportedAgeLevel", inline = true,required = false)
        public List<String> supportedAgeLevels;

        public static AgeVerificationBuilder builder() {
            return new AgeVerificationBuilder();
        }

        /**
         * Mirrors the seven fields; each starts null, and any field that is never set stays null
         * in the built object.
         */
        public static class AgeVerificationBuilder {
            private String activationDate;
            private Boolean ageCheckSupported;
            private Integer ageLevel;
            private String cardNumber;
            private String expiryDate;
            private List<String> supportedAgeLevels;
            private String verificationResult;

            /**
             * Package-private, so code outside this package starts a builder through
             * AgeVerification.builder().
             */
            AgeVerificationBuilder() {
            }

            public AgeVerificationBuilder activationDate(String activationDate) {
                this.activationDate = activationDate;
                return this;
            }

            public AgeVerificationBuilder ageCheckSupported(Boolean ageCheckSupported) {
                this.ageCheckSupported = ageCheckSupported;
                return this;
            }

            public AgeVerificationBuilder ageLevel(Integer ageLevel) {
                this.ageLevel = ageLevel;
                return this;
            }

            /**
             * Arguments must follow the field declaration order, because the Lombok all-args
             * constructor takes them in that order; reordering the fields without updating this
             * call would swap same-typed strings such as cardNumber and expiryDate. The builder's
             * list is passed by reference, so adding levels after build() also changes the object
             * already built.
             */
            public AgeVerification build() {
                return new AgeVerification(verificationResult, ageLevel, cardNumber, expiryDate, activationDate,
                        ageCheckSupported, supportedAgeLevels);
            }

            public AgeVerificationBuilder cardNumber(String cardNumber) {
                this.cardNumber = cardNumber;
                return this;
            }

            public AgeVerificationBuilder expiryDate(String expiryDate) {
                this.expiryDate = expiryDate;
                return this;
            }

            @Override
            public String toString() {
                return "AgeVerification.AgeVerificationBuilder(verificationResult=" + verificationResult
                        + ", ageLevel=" + ageLevel + ", cardNumber=" + cardNumber + ", expiryDate=" + expiryDate
                        + ", activationDate=" + activationDate + ", ageCheckSupported=" + ageCheckSupported
                        + ", supportedAgeLevels=" + supportedAgeLevels + ")";
            }

            public AgeVerificationBuilder verificationResult(String verificationResult) {
                this.verificationResult = verificationResult;
                return this;
            }

            /** Adds a single supported age level to the list. */
            public AgeVerificationBuilder supportedAgeLevels(String supportedAgeLevel) {
                // The list is created on first use, so build() passes null when no level was
                // added; two calls with "16" and then "18" yield the list [16, 18] in call order.
                if (supportedAgeLevels == null) {
                    supportedAgeLevels = new ArrayList<>();
                }
                supportedAgeLevels.add(supportedAgeLevel);
                return this;
            }
        }
}
