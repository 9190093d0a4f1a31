package in.co.cc.nsdk.model.appconfig;

/** Ad metadata attached to a NordedexAd. */
public class AdMeta {
}
