/*
 * PayService: a stand-in for the payment services the app pays through (Alipay, WeChat Pay), billing services that
 * cannot be had here. pay() is asked to pay one order, any order (an inspection booking, an exemption order), by one
 * way, and answers whether it was paid. No money moves here, so it answers unpaid: nothing here sets "paid". Only code
 * among the tests makes it answer paid, by setting that field itself.
 */
package pay;

public class PayService {
	public static final String ALIPAY = "alipay";
	public static final String WEIXIN = "weixin";

	private static boolean paid = false;

	private PayService() {
	}

	/** Pays the order orderNo, money yuan, by way (ALIPAY or WEIXIN); true when it was paid. */
	public static synchronized boolean pay(String way, String orderNo, String money) {
		return paid && orderNo != null && (ALIPAY.equals(way) || WEIXIN.equals(way));
	}
}
