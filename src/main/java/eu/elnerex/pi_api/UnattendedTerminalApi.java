package eu.elnerex.pi_api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The REST server that commands the unattended terminal (created through RestClientProvider): one
 * call per operation, named by the path, with the amounts it needs in the body.
 */
public interface UnattendedTerminalApi {

    @POST("unattended/{operation}")
    Call<Answer> operate(@Path("operation") String operation, @Body Operation body);

    /**
     * Amounts as typed; unset ones are not sent. delivered is the answer to a delivery box, only for
     * a payment with one.
     */
    class Operation {
        public String amount;
        public String minimumAmount;
        public String totalAmount;
        public String currency;
        public Boolean delivered;
    }

    /**
     * The server's outcome (Success or Failure), its transaction number, and the amounts it took.
     */
    class Answer {
        public String operation;
        public String result;
        public String transactionNumber;
        public String amount;
        public String minimumAmount;
        public String totalAmount;
        public String currency;
    }
}
