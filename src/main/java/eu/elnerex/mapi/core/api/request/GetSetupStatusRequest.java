/*
 * Wraps a single BigInteger tracking id for a setup-status query. An instance can be created
 * empty, directly from the id, or through the builder.
 */
package eu.elnerex.mapi.core.api.request;

import java.math.BigInteger;

public class GetSetupStatusRequest {

	/**
	 * ID to check the status of the setup
	 */
	private BigInteger trackingId;

	public static GetSetupStatusRequestBuilder builder() {
		return new GetSetupStatusRequestBuilder();
	}

	/**
	 * Leaves trackingId null.
	 */
	public GetSetupStatusRequest() {
	}

	public GetSetupStatusRequest(BigInteger trackingId) {
		this.trackingId = trackingId;
	}

	public BigInteger trackingId() {
		return trackingId;
	}

	public static class GetSetupStatusRequestBuilder {
		private BigInteger trackingId;

		GetSetupStatusRequestBuilder() {}

		/**
		 * Builds a request from the current id, which is null if trackingId() was never called.
		 */
		public GetSetupStatusRequest build() { return new GetSetupStatusRequest(trackingId); }

		@Override
		public String toString() {
			return "GetSetupStatusRequest.GetSetupStatusRequestBuilder(trackingId=" + this.trackingId + ")";
		}

		public GetSetupStatusRequestBuilder trackingId(BigInteger trackingId) {
			this.trackingId = trackingId;
			return this;
		}
	}
}
