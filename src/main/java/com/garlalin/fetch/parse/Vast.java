/*
 * Walks a VAST XML string once with a pull parser. Tracking URLs go to SQLHelper as each element
 * is met, while the ad's creative details stay in local variables until the end of the document.
 * It then picks a media URL by type and link speed and hands the collected fields to
 * SQLHelper.parserToDB. Next it either asks AdRequester to fetch a wrapper's tag URI or downloads
 * the companion image and media file itself. Calls at different depths share state through the
 * "com.garlalin.fetch" preferences: depth 0 stores the ad id under "wrapperAdId" and clears
 * "answerNode", and calls with a positive depth read both back.
 */
package com.garlalin.fetch.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.request.AdRequester;
import com.garlalin.fetch.util.Downloader;
import com.garlalin.fetch.util.NetworkUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses one VAST response: records tracking URLs in the database, picks one media file, follows a
 * wrapper's VASTAdTagURI, downloads the chosen creative and saves the outcome in the
 * "com.garlalin.fetch" preferences.
 */
public class Vast implements ZParser{
    /**
     * Supplies the preferences, the SQLHelper instance, the link speed, the package name, the
     * AdRequester and the Downloader; parse uses it at nearly every step.
     */
    private Context context = null;
    /**
     * The complete VAST XML text, read through a fresh StringReader on each parse call, so calling
     * parse again re-reads the document from its start.
     */
    private String response = null;

    /**
     * Only stores the two arguments; no parsing, database or network work happens until parse is
     * called.
     */
    public Vast(Context cycleContext, String resp) {
        this.context = cycleContext;
        this.response = resp;
    }

    /**
     * Parses the response and returns whether an ad is ready. A non-wrapper is ready only when
     * parserToDB succeeded, any companion image downloaded and the chosen media file downloaded. A
     * wrapper is ready only when parserToDB succeeded, the wrapper request succeeded and a
     * non-empty "mediaFileUrl" is in preferences afterwards. depth 0 marks a top-level response,
     * and a positive depth reuses the ad id and answer-node name stored by an earlier call.
     * Exceptions are logged and end in a false or partial result rather than propagating.
     */
    @Override
    public boolean parse(int depth) throws Exception {
        // The value returned; for a non-wrapper it stays false until the finally block weighs the
        // downloads, and for a wrapper only the wrapper request in the try block can set it.
        boolean isAdAvailable = false;
        // Holds the result of parserToDB; the finally block treats false as nothing to download
        // and reports the ad unavailable.
        boolean parserJob = false;
        // Set once a non-empty VASTAdTagURI is read; it switches the end of the run from
        // downloading files to requesting wrapperTag.
        boolean isWrapper = false;
        String wrapperTag = null;
        // True only between the start and end tags of NonLinearAds, where Impression, MediaFile
        // and the first Tracking block are ignored.
        boolean isNonLinear = false;
        // Stays 0 unless an Ad start tag at depth 0 supplies it or, at positive depth,
        // "wrapperAdId" holds a non-zero value; 0 means no ad was identified and skips the tracker
        // clearing at the end.
        int adId = 0;
        // Chosen only after the whole document is read, from mediaFilePath, and replaced in
        // preferences by the local download path when the file is fetched.
        String mediaFileUrl = null;
        String clickUrl = null;
        // Set from StaticResource; when non-empty, a non-wrapper ad is available only if this file
        // downloads.
        String companionAdUrl = null;
        String companionClickThrough = null;
        // Frequency cap from the fcv element, or the publisher "deviceCap" when the element holds
        // 0; passed to both setTrackCount and parserToDB.
        int adCap = 0;
        // Question, hint, options and answer come from the CP_AD_META block; answer can also come
        // from the element named by answerNode, and whichever is read last wins.
        String question = null;
        String answer = null;
        // Name of an element whose text is the answer; set from ADMETA_WNE_ANS_NODE or restored
        // from preferences at positive depth, where an absent key gives "" and so disables the
        // lookup.
        String answerNode = null;
        String optionOne = null;
        String optionTwo = null;
        String optionThree = null;
        String optionFour = null;
        String hint = null;
        // The same helper receives every tracker, the frequency cap, the parsed fields and the
        // download paths for this call.
        SQLHelper sqlHelper = SQLHelper.getInstance(context);
        // Maps a lower-cased MIME type to its media URLs keyed by bitrate; the TreeMap keeps
        // bitrates ascending, which the selection after the loop relies on to walk from highest to
        // lowest and to find the lowest.
        HashMap<String, TreeMap<Integer, String>> mediaFilePath = new HashMap<String, TreeMap<Integer, String>>();

        try {
            // Compared directly with MediaFile bitrate values during selection, with -1 taken as
            // no limit so the highest bitrate of a type wins.
            int linkSpeed = NetworkUtil.getLinkSpeed(context);
            MyLog.i("Fetcher/Vast", "linkSpeed : " + linkSpeed);
            // Only these types are kept, and their order is the preference order when choosing a
            // media file: mp4, then 3gpp, then webm.
            List<String> mediaFileTypes = new ArrayList<String>();
            mediaFileTypes.add("video/mp4");
            mediaFileTypes.add("video/3gpp");
            mediaFileTypes.add("video/webm");

            XmlPullParserFactory zVPF = XmlPullParserFactory.newInstance();
            XmlPullParser zVP = zVPF.newPullParser();
            zVP.setInput(new StringReader(response));
            // Holds the current event type and is refreshed only by the advance at the bottom of
            // the loop; the handlers read zVP.getEventType() directly because they move the parser
            // themselves.
            int zVPE = zVP.getEventType();

            // A positive depth means this response came from following a wrapper, so the ad id and
            // answer-node name saved by the top-level call are restored and Ad tags here are
            // ignored; trackers found in this response are then stored under the outer ad's id.
            if (depth > 0) {
                SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                int tmpAdId = localStore.getInt("wrapperAdId", 0);
                if (tmpAdId != 0) {
                    adId = tmpAdId;
                }
                answerNode = localStore.getString("answerNode","");
            } else {
                // At depth 0 any answer-node name left by an earlier ad is removed, so a stale
                // name cannot capture an element's text when a later wrapper call reads it back.
                SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                SharedPreferences.Editor localStoreEditor = localStore.edit();
                localStoreEditor.remove("answerNode");
                localStoreEditor.apply();
            }
            MyLog.d("Fetcher/Vast", "Start parsing - adId = " + adId);
            MyLog.d("Fetcher/Vast", "Start parsing - depth = " + depth);

            // Loops until the end of the document is reached.
            while (zVPE != XmlPullParser.END_DOCUMENT) {
                // getName() is non-null only on start and end tags, so text and document events
                // skip every check and go straight to the advance at the bottom. The checks below
                // are separate ifs tested in order on the parser's current position, so a handler
                // that moves the parser changes what the later checks in the same pass see.
                if (zVP.getName() != null) {
                    // True from the start tag to the end tag, so the Impression, MediaFile and
                    // Tracking checks below skip what lies inside NonLinearAds.
                    if (zVP.getName().equals("NonLinearAds")) {
                        // Evaluated on both the start and end tag, so the flag turns on at the
                        // opening tag and off again at the closing one.
                        isNonLinear = zVP.getEventType() == XmlPullParser.START_TAG;
                    }
                    // To get the adId.
                    if (zVP.getName().equalsIgnoreCase("Ad") && zVP.getEventType() == XmlPullParser.START_TAG && depth == 0) {
                        // The first attribute is taken as the id whatever its name, and it must
                        // parse as an int; otherwise NumberFormatException reaches the outer catch
                        // and parsing stops. Saving it as "wrapperAdId" lets calls at positive
                        // depth file their trackers under the same id.
                        adId = Integer.parseInt(zVP.getAttributeValue(0));
                        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                        SharedPreferences.Editor localStoreEditor = localStore.edit();
                        localStoreEditor.putInt("wrapperAdId", adId);
                        localStoreEditor.apply();
                        // Moves two events past the Ad start tag; the remaining checks in this
                        // pass then test whatever event that lands on, and the loop's own advance
                        // follows.
                        zVP.next();
                        zVP.next();
                    }

                    // To get VASTAdTagURI
                    if (zVP.getName().equalsIgnoreCase("VASTAdTagURI")) {
                        // The first next() moves from the start tag to its text. For an empty
                        // element it lands on the end tag, where getText() is null, so nothing is
                        // read and the parser stays there. When text is present, the second next()
                        // moves to the end tag, so the end tag is consumed here and the loop's
                        // advance steps past it; the other handlers follow the same pattern.
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                String vastAdTagURI = zVP.getText().trim();
                                // The placeholder token in the URI is replaced with this app's
                                // package name before the URI is stored for the wrapper request.
                                if (vastAdTagURI.contains("%25zzappname%25")) {
                                    vastAdTagURI = vastAdTagURI.replace("%25zzappname%25", context.getPackageName());
                                }
                                MyLog.d("Fetcher/Vast", "Wrapper URI is " + vastAdTagURI);
                                // If several VASTAdTagURI elements carry text, the last one is the
                                // one requested.
                                wrapperTag = vastAdTagURI;
                                isWrapper = true;
                            }
                            zVP.next();
                        }
                    }

                    // To get clickThrough
                    if (zVP.getName().equalsIgnoreCase("clickthrough")) {
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                clickUrl = zVP.getText().trim();
                                MyLog.d("Fetcher/Vast", "ClickUrl: " + clickUrl);
                            }
                            zVP.next();
                        }
                    }

                    // To get answer node
                    if ((answerNode != null) && (answerNode.trim().length() > 0) && zVP.getName().equalsIgnoreCase(answerNode)) {
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                answer = zVP.getText().trim();
                                MyLog.d("Fetcher/Vast", "answer from answerNode: " + answer);
                            }
                            zVP.next();
                        }
                    }

                    // To get impressionURL
                    if (zVP.getName().equalsIgnoreCase("Impression")) {
                        // Only start tags outside NonLinearAds count. The first attribute value
                        // decides the tracker kind: exactly "IMP" stores an IMPRESSION_URL and any
                        // other value an IMPRESSION_TRACK_URL, both tagged with that value. With
                        // no attributes, the URL is stored as IMPRESSION_TRACK_URL with an empty
                        // tag.
                        if (!isNonLinear) {
                            if (zVP.getEventType() == XmlPullParser.START_TAG) {
                                if (zVP.getAttributeCount() > 0) {
                                    String impType = zVP.getAttributeValue(0);
                                    // equals is case-sensitive, so a value of "imp" is stored
                                    // through the track-URL branch.
                                    if (impType.equals("IMP")) {
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String impressionUrl = zVP.getText().trim();
                                                // Each tracker call passes adId and depth, so
                                                // trackers found along a wrapper chain carry the
                                                // top-level id and are told apart by depth.
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_URL.getKey(), depth, impType,
                                                        impressionUrl);
                                                MyLog.d("Fetcher/Vast", "ImpressionUrl : " + impressionUrl);
                                            }
                                            zVP.next();
                                        }
                                    } else {
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String impressionTuuidUrl = zVP.getText().trim();
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_TRACK_URL.getKey(), depth, impType,
                                                        impressionTuuidUrl);
                                                MyLog.d("Fetcher/Vast", "ImpressionTuuidUrl : " + impressionTuuidUrl);
                                            }
                                            zVP.next();
                                        }
                                    }
                                } else {
                                    // For Impression Tracking
                                    zVP.next();
                                    // An Impression without attributes still needs its text, so
                                    // the same text-then-end-tag stepping is used here.
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String impressionTrackUrl = zVP.getText().trim();
                                            MyLog.d("Fetcher/Vast", "ImpTrackTracking url : " + impressionTrackUrl);
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.IMPRESSION_TRACK_URL.getKey(), depth, "",
                                                    impressionTrackUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                            }
                        }
                    }

                    // To get ClickTracking
                    if (zVP.getName().equalsIgnoreCase("ClickTracking")) {
                        // Not limited to start tags or to linear content; any ClickTracking
                        // element with text is stored as CLICK_TRACKING under the current adId.
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                String clickTracking = zVP.getText().trim();
                                MyLog.d("Fetcher/Vast", "ClickTracking url : " + clickTracking);
                                sqlHelper.addingEventTrackersToDB(adId, Tracker.CLICK_TRACKING.getKey(), depth, "", clickTracking);
                            }
                            zVP.next();
                        }
                    }

                    // To get MediaFileUrl
                    if (zVP.getName().equalsIgnoreCase("mediafile")) {
                        // Media files inside NonLinearAds and end tags are ignored; only linear
                        // start tags reach the attribute loop.
                        if (!isNonLinear) {
                            if (zVP.getEventType() == XmlPullParser.START_TAG) {
                                boolean isMediaLinkSkipped = false;
                                // A media file without a bitrate counts as the lowest.
                                String bitRate = "0";
                                // Stays null when the element has no type attribute.
                                String fileType = null;

                                int attribCount = zVP.getAttributeCount();
                                MyLog.d("Fetcher/Vast", "mediafile attribCount : " + attribCount);
                                // The type is lower-cased before the lookup, so "Video/MP4" is
                                // accepted; a type outside the list marks the file skipped and
                                // stops reading further attributes, including a bitrate after it.
                                for (int i = 0; i < attribCount; i++) {
                                    String attribName = zVP.getAttributeName(i);
                                    if (attribName.equalsIgnoreCase("type")) {
                                        fileType = zVP.getAttributeValue(i);
                                        if (!mediaFileTypes.contains(fileType.toLowerCase())) {
                                            isMediaLinkSkipped = true;
                                            break;
                                        }
                                    } else if (attribName.equalsIgnoreCase("bitrate")) {
                                        bitRate = zVP.getAttributeValue(i);
                                    }
                                }

                                // The text of a skipped file is still stepped over, so the parser
                                // ends on the end tag either way.
                                zVP.next();
                                if (zVP.getText() != null) {
                                    if ((zVP.getText().length() > 0) && !isMediaLinkSkipped) {
                                        String mediaFilePathData = zVP.getText().trim();
                                        // Files are grouped by lower-cased type, creating the
                                        // bitrate map the first time a type appears.
                                        if (!mediaFilePath.containsKey(fileType.toLowerCase())) {
                                            mediaFilePath.put(fileType.toLowerCase(), new TreeMap<Integer, String>());
                                        }
                                        TreeMap<Integer, String> bitRatePath = mediaFilePath.get(fileType.toLowerCase());
                                        // The bitrate must be a decimal integer: "800" becomes key
                                        // 800, while "800.5" throws NumberFormatException into the
                                        // outer catch. A second file with the same type and
                                        // bitrate replaces the first.
                                        bitRatePath.put(Integer.parseInt(bitRate), mediaFilePathData);
                                        MyLog.d("Fetcher/Vast", "MediaFile : " + mediaFilePathData);
                                    }
                                    zVP.next();
                                }

                            }
                        }
                    }

                    // To get Events
                    if (zVP.getName().equalsIgnoreCase("Tracking")) {
                        if (!isNonLinear) {
                            if (zVP.getEventType() == XmlPullParser.START_TAG) {
                                // The event name is read from the first attribute, so it must come
                                // first; the names below are matched case-sensitively, so "Start"
                                // matches none of them.
                                String event= zVP.getAttributeValue(0);

                                // To get Errors
                                if (event.equals("Errors")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String errors = zVP.getText().trim();
                                            // Error URLs are stored under the ERRORS key with an
                                            // empty type tag, like the other event trackers.
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.ERRORS.getKey(), depth, "", errors);
                                        }
                                        zVP.next();
                                    }
                                }
                                // For Progress at 10sec
                                if (event.equals("progress")) {
                                    // Progress events need the offset as the second attribute, in
                                    // exactly this form; "00:00:10" without milliseconds, or any
                                    // offset other than 10, 15, 20 or 30 seconds, falls to the
                                    // final branch.
                                    if (zVP.getAttributeValue(1).equals("00:00:10.000")) {
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String progress10 = zVP.getText().trim();
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.TEN_SECONDS_PROGRESS.getKey(), depth, "", progress10);
                                            }
                                            zVP.next();
                                        }
                                    } else if (zVP.getAttributeValue(1).equals("00:00:15.000")) {
                                        // For Progress at 15sec
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String progress15 = zVP.getText().trim();
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.FIFTEEN_SECONDS_PROGRESS.getKey(), depth, "", progress15);
                                            }
                                            zVP.next();
                                        }
                                    } else if (zVP.getAttributeValue(1).equals("00:00:20.000")) {
                                        // For Progress at 20sec
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String progress20 = zVP.getText().trim();
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.TWENTY_SECONDS_PROGRESS.getKey(), depth, "", progress20);
                                            }
                                            zVP.next();
                                        }
                                    } else if (zVP.getAttributeValue(1).equals("00:00:30.000")) {
                                        // For Progress at 30sec
                                        zVP.next();
                                        if (zVP.getText() != null) {
                                            if (zVP.getText().length() > 0) {
                                                String progress30 = zVP.getText().trim();
                                                sqlHelper.addingEventTrackersToDB(adId, Tracker.THIRTY_SECONDS_PROGRESS.getKey(), depth, "", progress30);
                                            }
                                            zVP.next();
                                        }
                                    } else {
                                        // Steps over the text and end tag of a progress tracker
                                        // with any other offset without storing its URL.
                                        zVP.next();
                                        zVP.next();
                                    }
                                }

                                // To get close
                                if (event.equals("close")) {
                                    // The remaining events each follow the same pattern, storing
                                    // the element text under the matching Tracker key with an
                                    // empty type tag.
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String close = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.CLOSE.getKey(), depth, "", close);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get acceptInvitation
                                if (event.equals("acceptInvitation")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String acceptInvitation = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.ACCEPT_INVITATION.getKey(), depth, "", acceptInvitation);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get collapse
                                if (event.equals("collapse")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String collapse = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.COLLAPSE.getKey(), depth, "", collapse);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get expand
                                if (event.equals("expand")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String expand = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.EXPAND.getKey(), depth, "", expand);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get fullscreen
                                if (event.equals("fullscreen")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String fullscreen = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.FULL_SCREEN.getKey(), depth, "", fullscreen);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get resume
                                if (event.equals("resume")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String resume = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.RESUME.getKey(), depth, "", resume);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get rewind
                                if (event.equals("rewind")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String rewind = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.REWIND.getKey(), depth, "", rewind);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get pause
                                if (event.equals("pause")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String pause = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.PAUSE.getKey(), depth, "", pause);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get unmute
                                if (event.equals("unmute")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String unmute = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.UNMUTE.getKey(), depth, "", unmute);
                                        }
                                        zVP.next();
                                    }
                                }

                                // To get mute
                                if (event.equals("mute")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String mute = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.MUTE.getKey(), depth, "", mute);
                                        }
                                        zVP.next();
                                    }
                                }
                                // To get midpoint
                                if (event.equals("midpoint")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String midpointUrl = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.MID_POINT.getKey(), depth, "", midpointUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                                // To get firstQuartile
                                if (event.equals("firstQuartile")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String firstQuartileUrl = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId,
                                                    Tracker.FIRST_QUARTILE.getKey(),
                                                   depth, "", firstQuartileUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                               // To get thirdQuartile
                                if (event.equals("thirdQuartile")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String thirdQuartileUrl = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.THIRD_QUARTILE.getKey(), depth, "", thirdQuartileUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                                // To get complete
                                if (event.equals("complete")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String completeUrl=zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId,
                                                    Tracker.COMPLETE.getKey(),
                                                    depth, "", completeUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                                // To get start
                                if (event.equals("start")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String startUrl = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId, Tracker.START.getKey(), depth, "", startUrl);
                                        }
                                        zVP.next();
                                    }
                                }
                                // To get creative view
                                if (event.equals("creativeView")) {
                                    zVP.next();
                                    if (zVP.getText() != null) {
                                        if (zVP.getText().length() > 0) {
                                            String creativeView = zVP.getText().trim();
                                            sqlHelper.addingEventTrackersToDB(adId,
                                                    Tracker.CREATIVE_VIEW.getKey(), depth, "", creativeView);
                                        }
                                        zVP.next();
                                    }
                                }
                            }
                        }
                    }

                    // To get StaticResource
                    if (zVP.getName().equalsIgnoreCase("StaticResource")) {
                        // Not limited to companions or linear content: the last non-empty
                        // StaticResource anywhere in the response becomes companionAdUrl.
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                companionAdUrl = zVP.getText().trim();
                                MyLog.d("Fetcher/Vast", "Companion Ad URL : " + companionAdUrl);
                            }
                            zVP.next();
                        }
                    }

                    // To get CompanionClickThrough
                    if (zVP.getName().equalsIgnoreCase("CompanionClickThrough")) {
                        // Kept only to be passed to parserToDB; the last non-empty value wins.
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                companionClickThrough = zVP.getText().trim();
                                MyLog.d("Fetcher/Vast", "Companion Click through : " + companionClickThrough);
                            }
                            zVP.next();
                        }
                    }

                    // To get frequency capping
                    if (zVP.getName().equalsIgnoreCase("fcv")) {
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                // The text must be an int, or the outer catch ends the parse. For
                                // example, "3" sets a cap of 3, while "0" falls back to the
                                // publisher "deviceCap", which is itself 0 when unset.
                                adCap = Integer.parseInt(zVP.getText().trim());
                                // A cap of 0 in the response means the device-wide "deviceCap"
                                // from publisher preferences is used instead, which may also be 0.
                                if (adCap == 0) {
                                    SharedPreferences localStore = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
                                    adCap = localStore.getInt("deviceCap", 0);
                                }
                                // Uses adId as known at this point in the document, so at depth 0
                                // an fcv that comes before the Ad tag is passed adId 0; at
                                // positive depth the restored id is used.
                                sqlHelper.setTrackCount(adId, adCap);
                            }
                            zVP.next();
                        }
                    }

                    // To get CP_AD_META
                    if (zVP.getName().equalsIgnoreCase("CP_AD_META")) {
                        // The element's text is itself XML, so its markup must reach this element
                        // as text, escaped or in CDATA, for the second parser to see it.
                        zVP.next();
                        if (zVP.getText() != null) {
                            if (zVP.getText().length() > 0) {
                                String qaNode = zVP.getText().trim();
                                // Only text starting exactly with "<AdProperties>" is handed to
                                // the second parser; other text is ignored.
                                if ((qaNode != null) && (qaNode.length() > 0) && qaNode.startsWith("<AdProperties>")) {
                                    XmlPullParserFactory zQAPF = XmlPullParserFactory.newInstance();
                                    XmlPullParser zQAP = zQAPF.newPullParser();
                                    zQAP.setInput(new StringReader(qaNode));
                                    int zQAPE = zQAP.getEventType();
                                    // Same walk as the outer loop: tag events are checked by name,
                                    // each handler steps over its text to the end tag, and the
                                    // last value of each field wins.
                                    while (zQAPE != XmlPullParser.END_DOCUMENT) {
                                        if (zQAP.getName() != null) {
                                            // To get question
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_QUESTION")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        // Stored trimmed; the values from this block are
                                                        // only passed to parserToDB and logged.
                                                        question = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get answer
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        answer = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get hint
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_HINT")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        hint = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get option 1
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_1")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        optionOne = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get option 2
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_2")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        optionTwo = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get option 3
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_3")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        optionThree = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get option 4
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANSWER_OP_4")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        optionFour = zQAP.getText().trim();
                                                    }
                                                    zQAP.next();
                                                }
                                            }

                                            // To get answerNode
                                            if (zQAP.getName().equalsIgnoreCase("ADMETA_WNE_ANS_NODE")) {
                                                zQAP.next();
                                                if (zQAP.getText() != null) {
                                                    if (zQAP.getText().length() > 0) {
                                                        // Saving it lets calls at positive depth look for
                                                        // the answer element in the wrapped response; the
                                                        // outer loop in this call also starts matching it
                                                        // from here on.
                                                        answerNode = zQAP.getText().trim();
                                                        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor localStoreEditor = localStore.edit();
                                                        localStoreEditor.putString("answerNode", answerNode);
                                                        localStoreEditor.apply();
                                                    }
                                                    zQAP.next();
                                                }
                                            }
                                        }
                                        // Advances the inner parser and refreshes its event type
                                        // so the inner loop ends at the end of the embedded
                                        // document.
                                        zQAPE = zQAP.next();
                                    }
                                }
                            }
                            // Moves the outer parser from the text to the CP_AD_META end tag;
                            // reached only when the element had text.
                            zVP.next();
                        }
                    }

                    // To get Events
                    if (zVP.getName().equalsIgnoreCase("Tracking")) {
                        // This second Tracking check only sees start tags that are still current
                        // after the first block. Those are trackers inside NonLinearAds and
                        // trackers whose event the first block did not match, because a handled
                        // tracker has already moved the parser to its end tag.
                        if (zVP.getEventType() == XmlPullParser.START_TAG) {
                            // The event name again comes from the first attribute, compared
                            // case-sensitively with the four custom names below.
                            String trackingEvent = zVP.getAttributeValue(0);

                            // To get BaseClose
                            if (trackingEvent.equals("BaseClose")) {
                                zVP.next();
                                if (zVP.getText() != null) {
                                    if (zVP.getText().length() > 0) {
                                        String baseClose = zVP.getText().trim();
                                        sqlHelper.addingEventTrackersToDB(adId, Tracker.BASE_CLOSE.getKey(), depth, "", baseClose);
                                    }
                                    zVP.next();
                                }
                            }

                            // To get Base View
                            if (trackingEvent.equals("BaseView")) {
                                zVP.next();
                                if (zVP.getText() != null) {
                                    if (zVP.getText().length() > 0) {
                                        String baseView = zVP.getText().trim();
                                        sqlHelper.addingEventTrackersToDB(adId, Tracker.BASE_VIEW.getKey(), depth, "", baseView);
                                    }
                                    zVP.next();
                                }
                            }

                            // To get Answer Attempt
                            if (trackingEvent.equals("ANSATTEMPT")) {
                                zVP.next();
                                if (zVP.getText() != null) {
                                    if (zVP.getText().length() > 0) {
                                        String answersAttempt = zVP.getText().trim();
                                        sqlHelper.addingEventTrackersToDB(adId,
                                                Tracker.ANSWERS_ATTEMPT.getKey(), depth, "", answersAttempt);
                                    }
                                    zVP.next();
                                }
                            }

                            // To get Correct Answers
                            if (trackingEvent.equals("CORRANS")) {
                                zVP.next();
                                if (zVP.getText() != null) {
                                    if (zVP.getText().length() > 0) {
                                        String correctAnswers = zVP.getText().trim();
                                        sqlHelper.addingEventTrackersToDB(adId,
                                                Tracker.CORRECT_ANSWERS.getKey(), depth, "", correctAnswers);
                                    }
                                    zVP.next();
                                }
                            }
                        }
                    }
                }

                // Refreshes zVPE so the loop stops once END_DOCUMENT is reached.
                zVPE = zVP.next();
            }

            // Post-processing runs only when an ad id was found, this is a wrapper-chain call, or
            // a VASTAdTagURI was read. For example, a depth-0 response with neither an Ad tag nor
            // a VASTAdTagURI skips it, parserJob stays false and the call reports no ad.
            if ((adId != 0) || (depth != 0) || isWrapper) {
                boolean shouldDownload = false;
                if(adId!=0) {
					// The isNewEntry result only feeds the log below; nothing else in this method
					// depends on it.
					shouldDownload = sqlHelper.isNewEntry(adId, depth);
				}
                int k;
                // First pass: for each type in preference order, walk its bitrates from highest to
                // lowest and take the first below linkSpeed, or the highest when linkSpeed is -1.
                // With linkSpeed 1000 and mp4 at 300, 800 and 1500, 1500 is rejected and 800
                // chosen. A type with nothing below the limit passes the choice on, so mp4 {300,
                // 800} and webm {100} with linkSpeed 200 choose webm at 100.
                for (k = 0; k < mediaFileTypes.size(); k++) {
                    if (mediaFilePath.containsKey(mediaFileTypes.get(k))) {
                        TreeMap<Integer, String> bitRatePath = mediaFilePath.get(mediaFileTypes.get(k));
                        Set<Integer> bitRates = bitRatePath.keySet();
                        Integer[] bitRatesArray = bitRates.toArray(new Integer[bitRates.size()]);
                        for (int i = bitRatesArray.length - 1; i >= 0; i--) {
                            // The comparison is strict, so a bitrate equal to the link speed, such
                            // as 1000 against 1000, is rejected in this pass.
                            if (linkSpeed == -1 || bitRatesArray[i] < linkSpeed) {
                                String tmpFileUrl = bitRatePath.get(bitRatesArray[i]);
                                // A whitespace-only MediaFile text is stored as "" after trimming,
                                // and this check skips such entries.
                                if (tmpFileUrl != null && tmpFileUrl.trim().length() > 0) {
                                    mediaFileUrl = tmpFileUrl;
                                    MyLog.i("Fetcher/Vast", "Choosing - mediaFileType = " + mediaFileTypes.get(k) + " : bitRate = " + bitRatesArray[i]);
                                    break;
                                }
                            }
                        }
                        // Stops at the first type that yielded a URL, so a lower-preference type
                        // is never consulted once one matches.
                        if (mediaFileUrl != null) {
                            break;
                        }
                    }
                }
                // Fallback when nothing is under the limit: take the lowest bitrate of the first
                // type present. With mp4 {300, 800} and linkSpeed 50, the first pass finds nothing
                // and this picks mp4 at 300. With no usable media file at all, mediaFileUrl stays
                // null.
                if (mediaFileUrl == null) {
                    for (k = 0; k < mediaFileTypes.size(); k++) {
                        if (mediaFilePath.containsKey(mediaFileTypes.get(k))) {
                            TreeMap<Integer, String> bitRatePath = mediaFilePath.get(mediaFileTypes.get(k));
                            Set<Integer> bitRates = bitRatePath.keySet();
                            // A TreeMap key set iterates in ascending order, so index 0 is the
                            // lowest bitrate.
                            Object[] bitRatesArray = bitRates.toArray();
                            for (int i = 0; i < bitRatesArray.length; i++) {
                                String tmpFileUrl = bitRatePath.get(bitRatesArray[i]);
                                if (tmpFileUrl != null && tmpFileUrl.trim().length() > 0) {
                                    mediaFileUrl = tmpFileUrl;
                                    MyLog.i("Fetcher/Vast", "Choosing - mediaFileType = " + mediaFileTypes.get(k) + " : bitRate = " + bitRatesArray[i]);
                                    break;
                                }
                            }
                            if (mediaFileUrl != null) {
                                break;
                            }
                        }
                    }
                }
                SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                SharedPreferences.Editor localStoreEditor = localStore.edit();
                // Written before any wrapper request so it can be read back afterwards. Android
                // treats putString with null as removing the key, so a response without a usable
                // file leaves "mediaFileUrl" absent.
                localStoreEditor.putString("mediaFileUrl", mediaFileUrl);
                localStoreEditor.apply();

                // Once an answer is known, the stored answer-node name is dropped so later wrapper
                // calls stop looking for it; otherwise the name stays for a deeper response to
                // supply the answer.
                if ((answer != null) && (answer.trim().length() > 0)) {
                    SharedPreferences sharedpreferences = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.remove("answerNode");
                    editor.apply();

                } else {
                    // parserToDB receives "" rather than null when no answer was found.
                    answer = "";
                }

                MyLog.d("Fetcher/Vast", "After parsing - adId = " + adId);
                MyLog.d("Fetcher/Vast", "After parsing - isWrapper = " + isWrapper);
                MyLog.d("Fetcher/Vast", "After parsing - depth = " + depth);
                MyLog.d("Fetcher/Vast", "After parsing - shouldDownload = " + shouldDownload);
                MyLog.i("Fetcher/Vast", "After parsing - mediaFileUrl = " + mediaFileUrl);

                // Its boolean becomes parserJob, which gates every download and the availability
                // result in the finally block.
                parserJob = sqlHelper.parserToDB(adId, mediaFileUrl, clickUrl, adCap, companionAdUrl, companionClickThrough, question, hint,
                        optionOne, optionTwo, optionThree, optionFour, answer, depth);

                MyLog.d("Fetcher/Vast", "After DB updation - adId = " + adId);
                MyLog.d("Fetcher/Vast", "After DB updation - question = " + question);
                MyLog.d("Fetcher/Vast", "After DB updation - answer = " + answer);

                // For a wrapper, the creative comes from the wrapped tag: AdRequester is pointed
                // at wrapperTag and asked to request it.
                if (isWrapper) {
                    AdRequester adRequester = AdRequester.getInstance(context, wrapperTag, false);
                    adRequester.setWrapperTag(wrapperTag);
                    if (adRequester.request()) {
                        isAdAvailable = true;
                        // If nothing has rewritten the key since this call stored it, the value
                        // read is this call's own choice, which for a wrapper without media files
                        // was removed and so reads as "".
                        mediaFileUrl = localStore.getString("mediaFileUrl", "");
                        if (mediaFileUrl.length() == 0) {
                            isAdAvailable = false;
                        }
                    } else {
                        isAdAvailable = false;
                    }
                    // Clears the requester's tag after the request, whichever way it went.
                    adRequester.resetTag();
                }
                MyLog.d("Fetcher/Vast", "After Wrapper execution - isAdAvailable = " + isAdAvailable);
            }
        } catch (Exception e) {
            // Any exception from parsing, number conversion or the calls above ends the work here.
            // The finally block still runs, with parserJob false unless parserToDB had already
            // returned true.
            MyLog.i("Fetcher/Vast", "Exception in Vast Parser Class: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Downloads happen only after parserToDB succeeded; a wrapper keeps the availability
            // its request produced.
            if (parserJob) {
                MyLog.i("Fetcher/Vast", "adId = " + adId);
                MyLog.i("Fetcher/Vast", "DefaultManager.companionAdUrl = " + companionAdUrl);
                MyLog.i("Fetcher/Vast", "mediaFileUrl = " + mediaFileUrl);
                MyLog.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
                Downloader downloader = new Downloader(context);
                // For a non-wrapper, isAdAvailable is still false here, because only the wrapper
                // branch sets it in the try block.
                if (!isWrapper) {
                    // No companion image means nothing to download, so the ad starts as available;
                    // with a companion URL it becomes available only if that file downloads.
                    if ((companionAdUrl == null) || (companionAdUrl.length() == 0)) {
                        isAdAvailable = true;
                    }
                    MyLog.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
                    // The companion is downloaded only when one was given, and on success its
                    // local path is recorded for adId.
                    if (!isAdAvailable && downloader.downloadFile(companionAdUrl)) {
                        sqlHelper.companionURLPathToDB(downloader.getDownloadPath(), adId);
                        isAdAvailable = true;
                    } else if (!isAdAvailable) {
                        MyLog.i("Fetcher/Vast", companionAdUrl + " not downloaded");
                        isAdAvailable = false;
                    }
                    MyLog.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
                    // A missing media URL then overrides the companion result, so an ad with a
                    // downloaded companion but no media file is still unavailable.
                    if ((mediaFileUrl == null) || (mediaFileUrl.length() == 0)) {
                        isAdAvailable = false;
                    }
                    MyLog.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
                    // The media file is downloaded only when everything so far succeeded.
                    // getDownloadPath is read right after each download, because the same
                    // Downloader serves both files.
                    if (isAdAvailable && downloader.downloadFile(mediaFileUrl)) {
                        MyLog.i("Fetcher/Vast", mediaFileUrl + " downloaded");
                        // The local path is recorded for adId and replaces the remote URL under
                        // "mediaFileUrl"; a failed download falls to the branch below and marks
                        // the ad unavailable.
                        sqlHelper.downloaderToDB(downloader.getDownloadPath(), adId);
                        SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
                        SharedPreferences.Editor localStoreEditor = localStore.edit();
                        localStoreEditor.putString("mediaFileUrl", downloader.getDownloadPath());
                        localStoreEditor.apply();
                    } else {
                        MyLog.i("Fetcher/Vast", mediaFileUrl + " not downloaded");
                        MyLog.i("Fetcher/Vast", "Ad not available");
                        isAdAvailable = false;
                    }
                    MyLog.i("Fetcher/Vast", "isAdAvailable = " + isAdAvailable);
                }
            } else {
                // parserToDB failed or never ran, for example after an early exception or when
                // post-processing was skipped, so there is no ad whatever a wrapper request
                // returned.
                isAdAvailable = false;
            }

            // On failure, the trackers stored under adId are cleared and adId is reset to 0, so a
            // failed ad with a positive id is saved with "AdId" 0. At positive depth this id is
            // the one restored from "wrapperAdId", so the clearing covers the top-level ad.
            if (!isAdAvailable && (adId > 0)) {
                MyLog.i("Fetcher/Vast", "Ad not available - clearing inserted trackers");
                sqlHelper.clearEventTrackers(new String[] { String.valueOf(adId) });
                adId = 0;
            }

            // Reached at the end of every run: "isAdLoading" goes false, and "isAdAvailable" and
            // "AdId" report this call's outcome.
            SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
            SharedPreferences.Editor localStoreEditor = localStore.edit();
            localStoreEditor.putBoolean("isAdLoading", false);
            localStoreEditor.putBoolean("isAdAvailable", isAdAvailable);
            localStoreEditor.putInt("AdId", adId);
            localStoreEditor.apply();

            // Clears the requester's tag again on a wrapper exit, covering the case where an
            // exception skipped the reset in the try block.
            if (isWrapper) {
                AdRequester adRequester = AdRequester.getInstance(context, "", false);
                adRequester.resetTag();
            }
            MyLog.i("Fetcher/Vast", "ParseResponse - adId = " + adId);
            MyLog.i("Fetcher/Vast", "ParseResponse - question = " + question);
            MyLog.i("Fetcher/Vast", "ParseResponse - answer = " + answer);
            // Because this return sits in finally, the method returns isAdAvailable even when the
            // try block raised an exception or error, which is discarded rather than propagated.
            return isAdAvailable;
        }
    }

}
