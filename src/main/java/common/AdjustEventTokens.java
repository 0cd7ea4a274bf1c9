package common;

/**
 * App token, environment and event tokens handed to Adjust. The values are placeholders: here
 * they only reach the Adjust stand-in in stubs/.
 */
public class AdjustEventTokens {
    public static final String appToken = "apptoken0000";
    public static final String environment = "sandbox";
    public static final String PURCHASE = "purchase";
    public static final String REGIST_COMPLETE = "regist";
}
