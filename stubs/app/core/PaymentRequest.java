package app.core;

import java.util.Hashtable;

/**
 * Stand-in for the outside activation service (an HTTP request that buys the full version), which
 * is not available. The request is never answered as activated: start2() records the refusal and
 * calls the Callback's endToResult(), which shows the result screen.
 */
public final class PaymentRequest {
	/** Whether the last request activated the game. */
	public static boolean finished;
	private final Callback owner;
	private final Hashtable params = new Hashtable();
	private String result = "";

	public PaymentRequest(Callback owner) {
		this.owner = owner;
	}

	public void clearParams() {
		params.clear();
	}

	/** A null value (an absent application property) is sent as an empty one. */
	public void addParam(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	/** Sends the request and reports its end to the owner. */
	public void start2() {
		finished = false;
		result = "激活失败：无法连接激活服务，本次未收取任何费用。";
		owner.endToResult();
	}

	/** Text of the last answer. */
	public String getResult() {
		return result;
	}
}
