package in.co.cc.nsdk.fyber;

/** A configured offerwall. */
public class OfferwallType {
}
