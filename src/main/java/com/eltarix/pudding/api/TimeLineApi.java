/*
 * Wraps a photo-sharing REST service as static calls that each build a URL, send it through
 * NetworkUtil, and hand the JSON reply to JsonDataParser for conversion into data objects. Request
 * bodies are always empty strings, so the token, client id, paging and search values all travel in
 * the URL itself. Paged lists share one scheme: a count per page plus a max id that is added only
 * when the caller's last seen id is positive. Failures reach callers as PuddingNetException: ones
 * raised below pass through unchanged, any other exception becomes code 1000, and some calls add
 * 1006 or 1007 for a bad or missing reply. Beyond the network, the only state touched is the
 * timeline cache file that getTimeLineList rewrites for a first page.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.LocationPhotos;
import com.eltarix.pudding.data.Meta;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.MusicArtistInfo;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.data.TagPhotos;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Has no instance state: every method is static, and the logger is the only field.
 */
public class TimeLineApi extends PuddingApi {
    private static final PLog Log = new PLog("TimeLineApi");

    // Keeps the access token out of log output.
    private static String hideToken(String url) {
        String tokenParam = getTokenParam();
        // With no token text to search for, the URL is returned untouched; a null URL comes back
        // as null.
        if (url == null || tokenParam == null || tokenParam.length() == 0) {
            return url;
        }
        // Replaces every occurrence of the exact token parameter text, so the logged URL shows
        // token=*** wherever that text appeared.
        return url.replace(tokenParam, "token=***");
    }

    /**
     * Posts a comment with an empty body; the comment text, token and client id ride in the query
     * string, and the parser turns the reply into the id that is returned.
     */
    public static String writeUserComment(long photoId, String userComment)
            throws PuddingNetException {
        try {
            String params = "comment=" + userComment + "&" + getTokenParam()
                    + "&" + getClientIdParam();
            // Fills the {0} placeholder with the photo id, so photoId 42 gives
            // .../photo/42/comment.
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/{0}/comment", photoId + "");
            LOAD_URL += "?" + params;
            Log.d("like url =>" + hideToken(LOAD_URL));

            String postParam = "";
            String jsonData = NetworkUtil.RequestPost(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);

            return JsonDataParser.getCommentWriteId(jsonData);

        } catch (PuddingNetException e) {
            // A PuddingNetException from the network or parser layer is rethrown as is, so its own
            // code reaches the caller instead of being replaced by 1000.
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            // Any other failure, a runtime error in parsing for example, is logged and then
            // wrapped as code 1000 carrying the original message.
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Sends a DELETE for one comment; the boolean returned is whatever the parser reads from the
     * reply.
     */
    public static boolean deleteUserComment(long photoId, long commentId)
            throws PuddingNetException {
        try {
            String params = getTokenParam() + "&"
                    + getClientIdParam();
            // The array fills {0} and {1} in order, so photo 42 and comment 7 give
            // .../photo/42/comments/7.
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/{0}/comments/{1}",
                    new String[] { photoId + "", commentId + "" });
            LOAD_URL += "?" + params;
            Log.d("delete comment url =>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestDelete(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);

            return JsonDataParser.isCommentDelete(jsonData);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());

        }
    }

    /**
     * Fetches one page of a photo's comments; only the token and count are sent, with no client
     * id.
     */
    public static List<Comment> getUserCommentList(long photoId, int listCount,
            long firstCommentId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount;
            Log.d("lastPhotoId=>" + photoId);

            // A zero or negative id asks for the newest page; 512, for example, appends &max=512
            // to page back from that comment.
            if (firstCommentId > 0) {
                params += "&max=" + firstCommentId;
            }
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/{0}/comments", photoId + "");
            LOAD_URL += "?" + params;

            Log.d("API URL=>" + hideToken(LOAD_URL));

            String postParam = "";

            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);

            return JsonDataParser.getUserCommentList(jsonData);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Chooses the HTTP method from likeStatus and lets the parser work out the boolean result from
     * the reply together with that same status.
     */
    public static boolean toggleLike(String photoId, String likeStatus)
            throws PuddingNetException {
        try {
            String params = getTokenParam() + "&"
                    + getClientIdParam();
            // The photo id string is joined into the path directly, with no placeholder
            // formatting.
            String LOAD_URL = "https://api.photoshare.example/v1/photo/" + photoId + "/like"
                    + "?" + params;
            Log.d("like url =>" + hideToken(LOAD_URL));
            // These two error-level TEST_LIKE lines, one before and one after, bracket the network
            // call with wall-clock times so its duration can be read from the log.
            Log.e("TEST_LIKE", "[call_api_start]" + likeStatus + "\t"
                    + (System.currentTimeMillis()));
            String postParam = "";
            String jsonData = "";
            // A status of "no" in any case (for example "NO") sends POST to add the like; any
            // other value, such as "yes", sends DELETE. A null status fails here and is wrapped as
            // code 1000.
            if (likeStatus.equalsIgnoreCase("no")) {
                jsonData = NetworkUtil.RequestPost(postParam, LOAD_URL);
            } else {
                jsonData = NetworkUtil.RequestDelete(postParam, LOAD_URL);
            }

            Log.e("TEST_LIKE", "[call_api_end]" + likeStatus + "\t"
                    + (System.currentTimeMillis()));

            Log.d("jsonData=>" + jsonData);

            return JsonDataParser.likePhoto(jsonData, likeStatus);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Returns true only when the reply carries an OK meta code; every other outcome is thrown as
     * PuddingNetException.
     */
    public static boolean deletePhoto(long photoId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&"
                    + getClientIdParam();
            String LOAD_URL = "https://api.photoshare.example/v1/photo/" + photoId + "?"
                    + params;

            Log.d("deletePhoto URL=>" + hideToken(LOAD_URL));

            String postParam = "";
            String jsonData = NetworkUtil.RequestDelete(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            Meta meta = JsonDataParser.deletePhoto(jsonData);
            // An unparseable or empty reply yields a null meta, reported as code 1007.
            if (meta == null) {
                throw new PuddingNetException("1007",
                        "Data is null from api");
            } else {
                // A meta code other than HTTP_RESPONSE_META_OK becomes code 1006, with the
                // server's code and error message in the text.
                if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
                    throw new PuddingNetException("1006",
                            "meta code=" + meta.getCode() + "  error_message="
                                    + meta.getError_message());
                }
            }
            return true;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Posts a new caption for a photo and checks the reply's meta exactly as deletePhoto does,
     * returning true only on an OK code.
     */
    public static boolean modifyPhotoContent(long photoId, String content)
            throws PuddingNetException {
        try {
            String params = getTokenParam() + "&"
                    + getClientIdParam();
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/{0}/caption/edit", photoId + "");
            // The caption is URL-encoded before being appended after the token and client id
            // parameters.
            LOAD_URL += "?" + params + "&caption="
                    + StringUtil.getUrlEncodeString(content);

            Log.d("modify Photo URL=>" + hideToken(LOAD_URL));

            String postParam = "";
            String jsonData = NetworkUtil.RequestPost(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            Meta meta = JsonDataParser.modifyPhotoContent(jsonData);
            if (meta == null) {
                throw new PuddingNetException("1007",
                        "Data is null from api");
            } else {
                if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
                    throw new PuddingNetException("1006",
                            "meta code=" + meta.getCode() + "  error_message="
                                    + meta.getError_message());
                }
            }
            return true;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Fetches the current mission with a GET that sends only the token.
     */
    public static Mission getMissionInfo() throws PuddingNetException {
        try {
            String params = getTokenParam();
            String LOAD_URL = "https://api.photoshare.example/v1/mission";
            LOAD_URL += "?" + params;
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            return JsonDataParser.getMissionInfo(jsonData);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Loads the user's own timeline at the original image size and, for a first page, keeps a copy
     * of the raw reply on disk.
     */
    public static List<Timeline> getTimeLineList(int listCount, long lastPhotoId)
            throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount + "&image_size=" + PuddingSettings.getImagePhotoOrg();
            Log.d("lastPhotoId=>" + lastPhotoId);

            // Only a positive id pages backwards; 0 or any negative value leaves out max and gets
            // the newest photos.
            if (lastPhotoId > 0) {
                params += "&max=" + lastPhotoId;
            }

            String LOAD_URL = "https://api.photoshare.example/v1/user/timeline" + "?" + params;
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            List<Timeline> timelineList = JsonDataParser.getTimeLineList(jsonData);

            // The first page is cached as raw JSON.
            if (timelineList != null && timelineList.size() > 0 && lastPhotoId == 0) {
                // Runs only for a non-empty list fetched with lastPhotoId exactly 0, so a call
                // with -1 gets the newest page from the server but leaves the cache file
                // unchanged.
                File timeLineCache = new File(PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/timeline");
                // The old file is removed before writing, so the cache holds only the latest
                // first-page reply.
                if (timeLineCache.exists()) {
                    timeLineCache.delete();
                }
                BufferedWriter bfw = null;
                try {
                    // PrintWriter on a File creates or truncates that file; it is wrapped in a
                    // BufferedWriter and written in full, then flushed.
                    PrintWriter pw = new PrintWriter(timeLineCache);
                    bfw = new BufferedWriter(pw);
                    bfw.write(jsonData);
                    bfw.flush();
                } catch (Exception e) {
                    // A failed cache write is only logged; the freshly parsed list is still
                    // returned to the caller.
                    Log.e(e.getMessage(), e);
                }finally {
                    if (bfw != null) {
                        try {
                            // Closing the BufferedWriter also closes the PrintWriter beneath it; a
                            // failure while closing is ignored.
                            bfw.close();
                        } catch (IOException e) {
                            ;
                        }
                    }
                }
            }

            return timelineList;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Loads photos near a position; latitude and longitude are inserted into the query exactly as
     * given, and this overload never touches the timeline cache.
     */
    public static List<Timeline> getTimeLineList(String latitude, String longitude,
            int listCount, long lastPhotoId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount + "&latitude=" + latitude + "&longitude=" + longitude +"&image_size=" + PuddingSettings.getImagePhotoOrg();

            Log.d("lastPhotoId=>" + lastPhotoId);

            if (lastPhotoId > 0) {
                params += "&max=" + lastPhotoId;
            }
            String LOAD_URL = "https://api.photoshare.example/v1/photo/nearby"
                    + "?" + params;

            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);

            Log.d("jsonData=>" + jsonData);

            return JsonDataParser.getTimeLineList(jsonData);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Loads photos for an emotion code, which fills the path segment; paging and image size match
     * getTimeLineList, but nothing is cached.
     */
    public static List<Timeline> getTimeLineListByEmotion(int listCount,
            String emotionCode, long lastPhotoId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount + "&image_size=" + PuddingSettings.getImagePhotoOrg();
            Log.d("lastPhotoId=>" + lastPhotoId);

            if (lastPhotoId > 0) {
                params += "&max=" + lastPhotoId;
            }
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/emotion/{0}/photos",
                    emotionCode);

            LOAD_URL += "?" + params;
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);

            List<Timeline> timeLineData = JsonDataParser.getTimeLineList(jsonData);
            // The size is read without a null check, so a null list from the parser fails here and
            // reaches the caller as code 1000.
            Log.d("###########listSize #######" + timeLineData.size());
            return timeLineData;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Fetches a single photo at the original image size and parses it as one Timeline item.
     */
    public static Timeline getTimeLineByPhotoId(long photoId)
            throws PuddingNetException {
        try {
            String params = getTokenParam() +"&image_size=" + PuddingSettings.getImagePhotoOrg();
            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/photo/{0}", photoId + "");
            LOAD_URL += "?" + params;
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            return JsonDataParser.getTimeLineItem(jsonData);

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * SEARCH_TYPE_TAG_LIST_MUSIC queries the music endpoint; any other searchType queries the tag endpoint.
     * Uses the thumbnail image size, unlike the timeline lists.
     */
    public static TagPhotos getTagList(String serarchTag, int searchType, int listCount,
            long lastPhotoId) throws PuddingNetException {
        String code = "";
        TagPhotos tagPhotos = null;
        try {
            try {
                // Paging follows the same rule as the timeline lists: max is added only for a
                // positive last photo id.
                String params = getTokenParam() + "&count=" + listCount + "&image_size=" + PuddingSettings.getImagePhotoThum();

                Log.d("lastPhotoId=>" + lastPhotoId);

                if (lastPhotoId > 0) {
                    params += "&max=" + lastPhotoId;
                }

                // Tags containing '/' are sent double-encoded with encoding=Y.
                String encodeOrg = serarchTag;
                boolean isSlashIncluded = false;
                // A null tag skips this block, and a tag without '/' leaves isSlashIncluded false,
                // so only the single-encoded form is used.
                if (encodeOrg != null && encodeOrg.indexOf("/") >= 0) {
                    encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
                    isSlashIncluded = true;

                    // The second pass encodes the output of the first, so the characters produced
                    // by the first encoding are themselves escaped.
                    encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
                }

                // The plain tag endpoint always uses this single-encoded tag, even when the tag
                // contains '/'.
                serarchTag = StringUtil.getUrlEncodeString(serarchTag);
                String LOAD_URL = "https://api.photoshare.example/v1/photo/tag/" + serarchTag
                        + "/photos" + "?" + params;

                // The music endpoint switches to the double-encoded tag plus encoding=Y only when
                // a '/' was found; otherwise it uses the single-encoded form like the tag
                // endpoint.
                if (searchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
                    if (isSlashIncluded) {
                        LOAD_URL = "https://api.photoshare.example/v1/photo/music/"
                                + encodeOrg + "/photos" + "?" + params + "&encoding=Y";
                    } else
                        LOAD_URL = "https://api.photoshare.example/v1/photo/music/"
                                + serarchTag + "/photos" + "?" + params;
                }

                Log.d("tag", "url=>" + hideToken(LOAD_URL));
                String postParam = "";
                String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
                Log.d("jsonData=>" + jsonData);
                tagPhotos = JsonDataParser.getTagPhotos(jsonData);
                return tagPhotos;

            } catch (PuddingNetException e) {
                throw e;
            } catch (Exception e) {
                // Unlike most calls here, an unexpected exception is wrapped as code 1000 without
                // being logged first.
                throw new PuddingNetException("1000", e.getMessage());
            }
        } finally {
            Log.d("Code=>" + code);
        }
    }

    /**
     * Fetches artist info for a music name; no token or other parameter is sent, only the encoded
     * name in the path.
     */
    public static MusicArtistInfo getMusicArtistInfo(String serarchTag) throws PuddingNetException {
        String code = "";
        MusicArtistInfo artistInfo = null;
        try {
            try {
                String encodeOrg = serarchTag;
                boolean isSlashIncluded = false;
                if (encodeOrg != null && encodeOrg.indexOf("/") >= 0) {
                    encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
                    isSlashIncluded = true;

                    encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
                }

                serarchTag = StringUtil.getUrlEncodeString(serarchTag);
                String LOAD_URL = StringUtil.getMsgformat(
                        "https://api.photoshare.example/v1/music/artist/{0}/info", serarchTag);

                // A name with '/' is sent double-encoded with ?encoding=Y as the only query; any
                // other name is sent single-encoded with no query string.
                if (isSlashIncluded) {
                    LOAD_URL = StringUtil.getMsgformat(
                            "https://api.photoshare.example/v1/music/artist/{0}/info", encodeOrg) + "?" + "encoding=Y";
                } else {
                    LOAD_URL = StringUtil.getMsgformat(
                            "https://api.photoshare.example/v1/music/artist/{0}/info", serarchTag);
                }

                Log.d("tag", "url=>" + LOAD_URL);

                String postParam = "";
                String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
                Log.d("jsonData=>" + jsonData);
                artistInfo = JsonDataParser.getMusicArtistInfo(jsonData);
                return artistInfo;

            } catch (PuddingNetException e) {
                throw e;
            } catch (Exception e) {
                throw new PuddingNetException("1000", e.getMessage());
            }
        } finally {
            Log.d("Code=>" + code);
        }
    }

    /**
     * Searches music tags by URL-encoded query text, without a token; a null parser result is
     * returned as null and is not treated as an error.
     */
    public static List<Tag> getMusicTagSearch(String serarchTag) throws PuddingNetException {
        List<Tag> tagResult = null;
        try {
            serarchTag = StringUtil.getUrlEncodeString(serarchTag);
            String LOAD_URL = "https://api.photoshare.example/v1/photo/music/search?query="
                    + serarchTag;

            Log.d("apiUrl=>" + LOAD_URL);
            String postParam = "";

            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);

            tagResult = JsonDataParser.getTagResult(jsonData);

            if (tagResult == null) {
                    tagResult = null;
                return tagResult;

            } else {
                return tagResult;
            }

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Same flow as getMusicTagSearch against the tag search endpoint: no token is sent, and a null
     * result from the parser passes straight through to the caller.
     */
    public static List<Tag> getTagSearch(String serarchTag) throws PuddingNetException {
        String code = "";
        List<Tag> tagResult = null;
        try {
            try {
                serarchTag = StringUtil.getUrlEncodeString(serarchTag);
                String LOAD_URL = "https://api.photoshare.example/v1/photo/tag/search?query="
                        + serarchTag;

                Log.d("apiUrl=>" + LOAD_URL);
                String postParam = "";

                String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
                Log.d("jsonData=>" + jsonData);

                tagResult = JsonDataParser.getTagResult(jsonData);

                if (tagResult == null) {
                        tagResult = null;
                    return tagResult;

                } else {
                    return tagResult;
                }

            } catch (PuddingNetException e) {
                throw e;
            } catch (Exception e) {
                throw new PuddingNetException("1000", e.getMessage());
            }

        } finally {
            Log.d("Code=>" + code);
        }
    }

    /**
     * Loads photos for a location at thumbnail size; the location id is put into the path without
     * encoding.
     */
    public static LocationPhotos getLocationPhotoList(String locationId, int listCount,
            long lastPhotoId) throws PuddingNetException {
        String code = "";
        LocationPhotos locationPhotos = null;
        try {
            try {
                String params = getTokenParam() + "&count=" + listCount + "&image_size=" + PuddingSettings.getImagePhotoThum();
                if (lastPhotoId > 0) {
                    params += "&max=" + lastPhotoId;
                }
                String LOAD_URL = "https://api.photoshare.example/v1/photo/location/"
                        + locationId + "/photos" + "?" + params;

                Log.d("apiUrl=>" + hideToken(LOAD_URL));

                String postParam = "";
                String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
                Log.d("jsonData=>" + jsonData);
                locationPhotos = JsonDataParser.getLocationPhotos(jsonData);

                // Unlike the tag searches, a null result here is an error, thrown as code 1007.
                if (locationPhotos == null) {
                    Log.d("photos is null");
                    throw new PuddingNetException("1007",
                            "Data is null from api");
                } else {
                    Log.d("photos is not null");
                }

                return locationPhotos;

            } catch (PuddingNetException e) {
                throw e;
            } catch (Exception e) {
                throw new PuddingNetException("1000", e.getMessage());
            }

        } finally {
            Log.d("Code=>" + code);
        }
    }

    /**
     * Loads one user's photos; unlike the other timeline lists it sends no image_size parameter.
     */
    public static List<Timeline> getTimeLineListUserId(int listCount, String userId,
            long lastPhotoId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount;
            Log.d("userId=>" + userId);

            if (lastPhotoId > 0) {
                params += "&max=" + lastPhotoId;
            }

            String LOAD_URL = StringUtil.getMsgformat(
                    "https://api.photoshare.example/v1/user/{0}/photos", userId);
            LOAD_URL += "?" + params;
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            List<Timeline> timeLineData = JsonDataParser.getTimeLineList(jsonData);
            Log.d("###########listSize #######" + timeLineData.size());

            return timeLineData;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }

    /**
     * Loads a user's photos filtered by tag, music or place, choosing the path from type and the
     * path value from either title or poiId.
     */
    public static List<Timeline> getTimeLineProfileTag(int listCount, String userId, String type, String title,
            String poiId, long lastPhotoId) throws PuddingNetException {
        try {
            String params = getTokenParam() + "&count=" + listCount;

            Log.d("getTimeLineProfileTag-userId:" + userId
                    + "Type:" + type + "-Title=>" + title);

            if (lastPhotoId > 0) {
                params += "&max=" + lastPhotoId;
            }

            String encodeOrg = title;
            boolean isSlashIncluded = false;
            // The double-encoded title is computed for any title with '/', but only the music
            // branch uses it.
            if (encodeOrg != null && encodeOrg.indexOf("/") >= 0) {
                encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
                isSlashIncluded = true;

                encodeOrg = StringUtil.getUrlEncodeString(encodeOrg);
            }
            String LOAD_URL = "";
            String[] idtitle = { userId, "" };

            // A null type falls back to the tag endpoint.
            if (type == null) {
                type = "tag";
            }

            // A poi type places poiId in the path as given; every other type places the
            // URL-encoded title there.
            if (type.equals("poi")) {
                idtitle[1] = poiId;
            } else {
                idtitle[1] = StringUtil.getUrlEncodeString(title);
            }

            if (type.equals("tag")) {
                LOAD_URL = StringUtil.getMsgformat("https://api.photoshare.example/v1/user/{0}/tag/{1}/photos", idtitle);
            } else if (type.equals("music")) {
                if (isSlashIncluded) {
                    idtitle[1] = encodeOrg;
                    // With a '/' in the title the URL already ends in ?encoding=Y, so the paging
                    // parameters that follow are joined with & rather than ?.
                    LOAD_URL = StringUtil.getMsgformat("https://api.photoshare.example/v1/user/{0}/music/{1}/photos", idtitle) + "?" + "encoding=Y";
                } else {
                    LOAD_URL = StringUtil.getMsgformat("https://api.photoshare.example/v1/user/{0}/music/{1}/photos", idtitle);
                }

            } else if (type.equals("poi")) {
                LOAD_URL = StringUtil.getMsgformat("https://api.photoshare.example/v1/user/{0}/location/{1}/photos", idtitle);
            }

            // The music URL may already carry a query string.
            LOAD_URL += (LOAD_URL.indexOf("?") >= 0 ? "&" : "?") + params;
            // At this point a music title with '/' yields
            // .../music/{title}/photos?encoding=Y&token...; every other type yields its path
            // followed by ? and the parameters.
            Log.d("API URL=>" + hideToken(LOAD_URL));
            String postParam = "";
            String jsonData = NetworkUtil.RequestGet(postParam, LOAD_URL);
            Log.d("jsonData=>" + jsonData);
            List<Timeline> timeLineData = JsonDataParser.getTimeLineList(jsonData);
            Log.d("###########listSize #######" + timeLineData.size());

            return timeLineData;

        } catch (PuddingNetException e) {
            throw e;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
            throw new PuddingNetException("1000", e.getMessage());
        }
    }
}
