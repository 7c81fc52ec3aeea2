/*
 * Turns server replies into the app's data classes with Gson, and turns comment and timeline lists
 * back into JSON text. Most replies are an envelope object whose "response" member holds the
 * payload and whose "meta" member holds a status code. getResponsJsonResponse splits that
 * envelope, and each static method then reads the payload, the meta, or both, throwing
 * PuddingNetException when the meta code differs from PuddingSettings.HTTP_RESPONSE_META_OK.
 * Methods declaring PuddingNetException map Gson syntax errors to "1105" and other failures to
 * "1005", while methods declaring Exception rethrow raw errors. A small instance API keeps one
 * text, one target class and the parsed result.
 */
package com.eltarix.pudding.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.Comments;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.DiscoveryData;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.data.KpnsMsg;
import com.eltarix.pudding.data.LocationPhotos;
import com.eltarix.pudding.data.Meta;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.MusicArtistInfo;
import com.eltarix.pudding.data.NewsFollwing;
import com.eltarix.pudding.data.NewsNotices;
import com.eltarix.pudding.data.Popular;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.data.TagPhotos;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON Parsing Handler
 */
public class JsonDataParser
{
    /**
     * Raw JSON text given to the constructor; processParsing reads it and treats a null or
     * zero-length value as nothing to parse.
     */
    String     mData        = null;

    /**
     * Result of the last processParsing run. It stays null until a non-empty text is parsed, and
     * setmResultObject can also overwrite it.
     */
    Object     mResultObject   = null;

    /**
     * Target type handed to Gson. It is a raw Class, so the result comes back as Object and the
     * caller has to cast it.
     */
    Class      mClass       = null;

    int        count        = 0;

    /**
     * Initialization
     * @param data JSON data
     * @param clss class to parse the JSON into
     */
    public JsonDataParser(String data, Class clss)
    {
        // Only stores the inputs. Nothing is parsed until processParsing is called, so
        // getmResultObject returns null before that call.
        mData = data;
        mClass = clss;
    }

    /**
     * Parses the JSON data into the given class; does nothing for null or empty data.
     */
    public void processParsing()
    {
        // Empty input returns early and leaves mResultObject as it was, so a caller cannot tell an
        // empty text from a text that parsed to null.
        if ((mData == null) || (mData.length() <= 0))
        {
            return;
        }

        Gson gson = new Gson();
        // Unlike the static helpers, this splits no envelope and catches no Gson exception.
        // Malformed text throws straight to the caller, and the whole text must match mClass.
        mResultObject = gson.fromJson(mData, mClass);
        setmResultObject(mResultObject);
    }

    /**
     * Parses the app init info from the response element.
     * @param jsonStr JSON data
     * @return PuddingAppInit
     */
    public static PuddingAppInit getAppInitInfo(String jsonStr) throws PuddingNetException
    {
        // Each static helper builds its own Gson, so no Gson instance is shared between calls.
        Gson gson = new Gson();
        try
        {
            //response
            PuddingAppInit resultObj = null;
            // Only the response element is read and the meta code is never checked. An error reply
            // yields whatever Gson builds from its response, or null when the envelope has no
            // response member.
            resultObj = gson.fromJson(getResponsJsonResponse(jsonStr)[0], PuddingAppInit.class);
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            // This catch comes before the general Exception catch. Malformed envelope text, or a
            // response that does not fit PuddingAppInit, ends here as code 1105.
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            // Any other failure, such as a top level that is not an object or a null input string,
            // is logged and rewrapped as code 1005 with the original message.
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Splits the JSON into its response and meta elements.
     * @param jsonStr
     * @return { response, meta }
     */
    private static JsonElement[] getResponsJsonResponse(String jsonStr)
    {
        //response,meta
        JsonParser jsonParser = new JsonParser();
        // Malformed text makes parse throw JsonSyntaxException. getAsJsonObject throws
        // IllegalStateException when the top level is an array, a primitive or an empty document,
        // so only object-shaped replies get past this line.
        JsonObject jsonObj = jsonParser.parse(jsonStr).getAsJsonObject();
        // Index 0 is the payload and index 1 the status. A member missing from the reply gives
        // null at its index instead of an exception. For example, {"meta":{...}} alone gives
        // [null, meta], and Gson then turns the null payload into a null result.
        JsonElement jEls[] = { jsonObj.get("response"), jsonObj.get("meta") };
        return jEls;
    }

    /**
     * Delete Photo
     */
    public static Meta deletePhoto(String jsonStr) throws PuddingNetException
    {
        // Only the meta element is parsed, and it is returned without checking its code. The
        // caller compares the code itself, and a reply without a meta member returns null.
        Gson gson = new Gson();
        try
        {
            Meta resultObj = null;
            // message code
            resultObj = gson.fromJson(getResponsJsonResponse(jsonStr)[1], Meta.class);
            return resultObj;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Photo Edit modify
     */
    public static Meta modifyPhotoContent(String jsonStr) throws PuddingNetException
    {
        // Same path as deletePhoto: the meta is returned, not checked, so a failing status reaches
        // the caller as a normal return value.
        Gson gson = new Gson();
        try
        {
            Meta resultObj = null;
            // message code
            resultObj = gson.fromJson(getResponsJsonResponse(jsonStr)[1], Meta.class);
            return resultObj;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Photo Edit Meta Result
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static Meta getMeta(String jsonStr) throws PuddingNetException
    {
        // General form of the two methods above, for any reply where only the status matters; the
        // response element is ignored.
        Gson gson = new Gson();
        try
        {
            Meta resultObj = null;
            // message code
            resultObj = gson.fromJson(getResponsJsonResponse(jsonStr)[1], Meta.class);
            return resultObj;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Parses a push message from the whole JSON string.
     * @param jsonStr JSON data
     * @return KpnsMsg
     */
    public static KpnsMsg getKpnsMsg(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // The whole text is the message, with no response/meta envelope.
            // getResponsJsonResponse is not used, and there is no status to check.
            KpnsMsg resultObj = gson.fromJson(jsonStr, KpnsMsg.class);
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Like, Unlike result check
     * meta code 200 returns true, anything else throws
     * @param jsonStr like Or Unlike result
     * @return
     * @throws PuddingNetException
     */
    public static boolean likePhoto(String jsonStr, String likeStatus) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // Only index 1 is used; the response part of the reply is ignored.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            // Both lines log at error level on every call, successful ones included.
            Log.e("Parsing", "elements[1]:" + jEls[1]);
            Log.e("Parsing", "meta:" + meta);
            // Any code other than the OK constant becomes an exception, so the method never
            // returns false. Callers learn of a failure only through the throw.
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // The three-argument form carries the server code as text together with the
                // server's error message.
                throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
            }
            return true;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            // Passed on unchanged so the meta failure keeps code 1006. Without this clause the
            // general Exception clause below would rewrap it as 1005.
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Object comment list to Json
     * @param commentList
     * @return String Json Comment List
     * @throws PuddingNetException
     */
    public static String getCommentJson(List<Comment> commentList) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop, so Gson handles each element as a Comment.
            Type listType = new TypeToken<ArrayList<Comment>>()
            {
            }.getType();
            return gson.toJson(commentList, listType);

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * JSON Comment Id
     * 
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static String getCommentWriteId(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            String resultObj = null;
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // The response member is read as a JSON string holding the new id, and this happens
            // before the meta check. A response object therefore fails here as 1105 even when the
            // meta reports an error.
            resultObj = gson.fromJson(jEls[0], String.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // The code is turned into text so it can be matched against "412". For example,
                // meta code 412 leaves through the next throw with exception code "412". A meta
                // code of 500 skips that throw and reaches the general check below, which throws
                // with 1006.
                String excode = meta.getCode() + "";
                Log.d("excode", meta.getCode() + "");
                if (excode.equals("412"))
                {
                    throw new PuddingNetException("412", "" + meta.getCode(), meta.getError_message());
                }
            }
            // This is reached with a non-OK code only when the code was not 412, so this block
            // produces the general 1006 failure.
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // The server code goes in as text and the error message is passed through as the
                // server sent it.
                throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
            }
            return resultObj;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * JSON comment Delete result
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static boolean isCommentDelete(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // Like likePhoto, only the meta matters here: the method returns true or throws, and
            // never returns false.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
            }
            return true;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Json CommentList
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static Comments getCommentList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // The payload is parsed before the status checks, so a payload that does not fit
            // Comments is reported as 1105 even when the meta carries an error code.
            Comments resultObj = gson.fromJson(jEls[0], Comments.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // Same 412 split as getCommentWriteId: meta code 412 gives an exception coded
                // "412", and any other non-OK code reaches the 1006 throw below.
                String excode = meta.getCode() + "";
                Log.d("excode", meta.getCode() + "");
                if (excode.equals("412"))
                {
                    throw new PuddingNetException("412", meta.getCode() + "", meta.getError_message());
                }
            }
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            // Runs after the meta code is checked, so an error reply without a response element
            // ends as its own code. The stored text is the whole envelope string, not just the
            // response part.
            resultObj.setJsonData(jsonStr);
            return resultObj;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getUserCommentList
     * @param jsonStr JSON data
     * @return List
     */
    public static List<Comment> getUserCommentList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // TypeToken captures ArrayList<Comment>. With a plain List.class, Gson would fill the
            // list with generic maps instead of Comment objects.
            Type listType = new TypeToken<ArrayList<Comment>>()
            {
            }.getType();
            //response
            List<Comment> resultList = gson.fromJson(jEls[0], listType);
            // The list above is built first. If the meta then fails, the throw below discards the
            // list.
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // Unlike the other status checks, this one uses the two-argument form and drops
                // the server's error message. Only the code survives, inside the text
                // "[MetaCode]=>" followed by the number.
                throw new PuddingNetException("1006", "[MetaCode]=>" + meta.getCode());
            }
            return resultList;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getUserCommentListFromTimeline
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static List<Comment> getUserCommentListFromTimeline(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            Type listType = new TypeToken<ArrayList<Comment>>()
            {
            }.getType();
            // The text is a bare JSON array of comments, the shape that getCommentJson writes, not
            // a server envelope, so there is no meta to check.
            List<Comment> resultList = gson.fromJson(jsonStr, listType);
            return resultList;

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * TimeLine Object list to Json
     * @param timelineList
     * @return
     * @throws PuddingNetException
     */
    public static String getTimelineJsonFromObj(List<Timeline> timelineList) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // Writes the bare array form that getTimeLineCacheList reads back with the same
            // TypeToken.
            Type listType = new TypeToken<ArrayList<Timeline>>()
            {
            }.getType();
            return gson.toJson(timelineList, listType);

        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getTimeLineCacheList
     * Parses a cached Json timeline list
     * @param jsonStr<br>
     * JSON Data
     * @return List
     */
    public static List<Timeline> getTimeLineCacheList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            List<Timeline> resultList = null;
            Type listType = new TypeToken<ArrayList<Timeline>>()
            {
            }.getType();
            // The cached text is parsed whole as an array. An empty string gives null rather than
            // an exception, and an object instead of an array fails as 1105.
            resultList = gson.fromJson(jsonStr, listType);
            return resultList;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getTimeLineList
     * @param jsonStr<br>
     * JSON Data
     * @return List
     */
    public static List<Timeline> getTimeLineList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            // This is the envelope counterpart of getTimeLineCacheList: the array sits under
            // "response" and is checked against the meta.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<Timeline>>()
            {
            }.getType();
            //response
            List<Timeline> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // A non-OK meta throws 1006 with the server message and discards the list already
                // built from the response.
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultList;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getMissionInfo
     * @param jsonStr<br>
     * JSON Data
     * @return Mission
     */
    public static Mission getMissionInfo(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            //response
            Mission resultObj = null;
            // Like getAppInitInfo, this reads only the response and never looks at the meta code.
            resultObj = gson.fromJson(getResponsJsonResponse(jsonStr)[0], Mission.class);
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getTimeLineItem
     * @param jsonStr<br>
     * JSON Data
     * @return Timeline
     */
    public static Timeline getTimeLineItem(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // A missing response gives a null Timeline, which is still returned as long as the
            // meta code is OK.
            Timeline resultObj = gson.fromJson(jEls[0], Timeline.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }

            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getNewsSetting
     * @param jsonStr<br>
     * JSON Data
     * @return NewsFollwing
     */
    public static NewsFollwing getNewsSetting(String jsonStr) throws Exception
    {
        // From here on, the settings helpers declare plain Exception. Gson and null-pointer errors
        // are logged and rethrown as they are, not mapped to 1105 or 1005.
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // The meta is checked before the payload is parsed, so on an error reply the response
            // is never touched. A reply with no meta member gives a null Meta and fails with a
            // NullPointerException at getCode.
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            NewsFollwing resultObj = gson.fromJson(jEls[0], NewsFollwing.class);
            return resultObj;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            // Rethrows the same exception object, so the caller sees the original exception type
            // and message.
            throw ex;
        }

    }

    /**
     * setProfileServerSetting
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean setProfileServerSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            // Status-only reply: only the meta is read. Success is reported as true and failure as
            // a 1006 throw.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getFacebookLogin
     * @param jsonStr<br>
     * JSON Data
     * @return ConnectedUser
     */
    public static ConnectedUser getFacebookLogin(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            // This is parsed only after the meta check passed. A successful reply without a
            // response member returns null, so callers must be ready for it.
            ConnectedUser resultObj = gson.fromJson(jEls[0], ConnectedUser.class);
            return resultObj;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * getIsConnectedSns
     * @param jsonStr<br>
     * JSON Data
     * @return List<ConnectedUser>
     */
    public static List<ConnectedUser> getIsConnectedSns(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);

            Type listType = new TypeToken<ArrayList<ConnectedUser>>()
            {
            }.getType();
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            // This is built after the status check, using the ConnectedUser TypeToken from above.
            // An empty JSON array gives an empty list, and a missing response gives null.
            List<ConnectedUser> resultObj = gson.fromJson(jEls[0], listType);
            return resultObj;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getNewsNoticeSetting
     * @param jsonStr<br>
     * JSON Data
     * @return NewsNotices
     */
    public static NewsNotices getNewsNoticeSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // Unlike getNewsSetting, the payload here is parsed before the status check. A payload
            // that does not fit NewsNotices fails with a raw Gson exception even on an error
            // reply.
            NewsNotices resultObj = gson.fromJson(jEls[0], NewsNotices.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultObj;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * setConnectSns
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean setConnectSns(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            // Status-only, like setProfileServerSetting: true on an OK code, a 1006
            // PuddingNetException otherwise.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * setDisconnectSns
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean setDisconnectSns(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            // Same path as setConnectSns; only the meta code decides the outcome.
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getExternalServiceUser
     * @param jsonStr<br>
     * JSON Data
     * @return List<ExternalFriends>
     */
    public static List<ExternalFriends> getExternalServiceUser(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<ExternalFriends>>()
            {
            }.getType();
            // The list is built before the status check; on a non-OK meta the throw below discards
            // it.
            List<ExternalFriends> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultList;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getwithdrawalSetting
     * @param jsonStr<br>
     * JSON Data
     * @return ProfileSetting holding the response string
     */
    public static ProfileSetting getwithdrawalSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // A fresh ProfileSetting is made here, and only its response text is set. No other
            // field of it is filled from the reply.
            ProfileSetting resultList = new ProfileSetting();
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                // Both arguments are built by string concatenation, so a missing error message
                // arrives as the text "null" rather than a null reference.
                throw new PuddingNetException("1006", "" + meta.getCode(), "" + meta.getError_message());
            }
            // getAsString expects a JSON primitive such as a string. An object response throws
            // UnsupportedOperationException and a missing one throws NullPointerException, and the
            // catch below rethrows both unchanged.
            resultList.setResponse(jEls[0].getAsString());
            return resultList;

        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception e)
        {
            Log.e("Parsing", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * setLastWithdrawalSetting
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean setLastWithdrawalSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
  
            // Status-only: the response element is split out but never read.
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getProfileSetting
     * @param jsonStr<br>
     * JSON Data
     * @return ProfileSetting holding the response string
     */
    public static ProfileSetting getProfileSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // Same path as getwithdrawalSetting, except that meta.getError_message() is passed to
            // the exception without string concatenation.
            ProfileSetting resultList = new ProfileSetting();
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            resultList.setResponse(jEls[0].getAsString());
            return resultList;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception e)
        {
            Log.e("Parsing", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * getNotificationSetting
     * @param jsonStr<br>
     * JSON Data
     * @return ProfileSetting
     */
    public static ProfileSetting getNotificationSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            ProfileSetting resultList = new ProfileSetting();
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            // The ProfileSetting created above is replaced by a Gson parse of the response object.
            // Unlike getProfileSetting, its fields are read from the response, and a missing
            // response returns null instead of a ProfileSetting.
            resultList = gson.fromJson(jEls[0], ProfileSetting.class);
            return resultList;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception e)
        {
            Log.e("Parsing", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * setProtectionServerSetting
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean setProtectionServerSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
          
            // Status-only, like the other set helpers: returns true or throws 1006.
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getNotificationServerSetting
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean getNotificationServerSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // Despite the get prefix, this returns only true or throws; no settings payload is
            // read.
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception e)
        {
            Log.e("Parsing", e.getMessage(), e);
            throw e;
        }
    }

    

    /**
     * getLogoutServerSetting
     * @param jsonStr<br>
     * JSON Data
     * @return true when meta code is 200
     */
    public static boolean getLogoutServerSetting(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // Also status-only: the response element is ignored and only the meta code decides
            // between true and a 1006 throw.
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return true;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    

    /**
     * getMyPicturePrivacyStatus
     * @param jsonStr<br>
     * JSON Data
     * @return List<Privacy>
     */
    public static List<Privacy> getMyPicturePrivacyStatus(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<Privacy>>()
            {
            }.getType();
            // The Privacy list is parsed before the meta check, so a payload of the wrong shape
            // fails with a raw Gson exception even when the meta reports an error.
            List<Privacy> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultList;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * getMyPicturePrivacyChange
     * @param jsonStr<br>
     * JSON Data
     * @return Privacy
     */
    public static Privacy getMyPicturePrivacyChange(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // A single Privacy object, not a list. An array payload here fails with a raw Gson
            // exception.
            Privacy resultList = gson.fromJson(jEls[0], Privacy.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class); //Meta 
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultList;
        } catch (PuddingNetException e)
        {
            throw e;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * getTagPhotos
     * @param jsonStr<br>
     * JSON Data
     * @return TagPhotos
     */
    public static TagPhotos getTagPhotos(String jsonStr) throws PuddingNetException
    {
        // Back to the PuddingNetException style: parse failures become 1105 and other errors 1005,
        // as in the timeline helpers.
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            TagPhotos resultObj = gson.fromJson(jEls[0], TagPhotos.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }

            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getMusicArtistInfo
     * @param jsonStr<br>
     * JSON Data
     * @return MusicArtistInfo
     */
    public static MusicArtistInfo getMusicArtistInfo(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // A missing response gives a null MusicArtistInfo, which is returned when the meta
            // code is OK.
            MusicArtistInfo resultObj = gson.fromJson(jEls[0], MusicArtistInfo.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * Parses the response as a JSON array of Tag objects and returns it only when the meta code is
     * OK. A missing response gives null, a failing meta gives a 1006 exception, and parse errors
     * give 1105 or 1005.
     */
    public static List<Tag> getTagResult(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<Tag>>()
            {
            }.getType();
            List<Tag> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultList;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getLocationPhotos
     * @param jsonStr<br>
     * JSON Data
     * @return LocationPhotos
     */
    public static LocationPhotos getLocationPhotos(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // There is no meta check at all: the payload is returned even when the status reports
            // an error, and a missing response returns null.
            LocationPhotos resultObj = gson.fromJson(jEls[0], LocationPhotos.class);
            return resultObj;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            // Any failure, including an envelope that is not an object, is rethrown raw, so this
            // method never produces a PuddingNetException.
            throw ex;
        }

    }

    /**
     * getProfile
     * @param jsonStr<br>
     * JSON Data
     * @return Profile
     */
    public static Profile getProfile(String jsonStr) throws Exception
    {
        // The method declares Exception but wraps errors like the PuddingNetException helpers, so
        // only PuddingNetException escapes from it.
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Profile resultObj = gson.fromJson(jEls[0], Profile.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }

    }

    /**
     * getPopularList
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static List<Popular> getPopularList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<Popular>>()
            {
            }.getType();
            // The list is built before the status check, so a payload that is not an array of
            // Popular objects fails as 1105 whatever the meta says.
            List<Popular> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }

            return resultList;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getDiscoveryList
     * @param jsonStr
     * @return
     * @throws PuddingNetException
     */
    public static ArrayList<DiscoveryData> getDiscoveryList(String jsonStr) throws PuddingNetException
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            Type listType = new TypeToken<ArrayList<DiscoveryData>>()
            {
            }.getType();
            // Gson builds an ArrayList for this TypeToken, so the result is returned as an
            // ArrayList without any conversion.
            ArrayList<DiscoveryData> resultList = gson.fromJson(jEls[0], listType);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }

            return resultList;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }
    }

    /**
     * getPrivacyFollowRequestCount
     * @param jsonStr
     * @return
     * @throws Exception
     */
    public static Privacy getPrivacyFollowRequestCount(String jsonStr) throws Exception
    {
        Gson gson = new Gson();
        try
        {
            JsonElement jEls[] = getResponsJsonResponse(jsonStr);
            // The response is parsed into a Privacy object. The same catch mapping as getProfile
            // means only PuddingNetException escapes, despite the throws Exception clause.
            Privacy resultObj = gson.fromJson(jEls[0], Privacy.class);
            Meta meta = gson.fromJson(jEls[1], Meta.class);
            if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK)
            {
                throw new PuddingNetException("1006", meta.getCode() + "", meta.getError_message());
            }
            return resultObj;
        } catch (JsonSyntaxException ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1105", ex.getMessage());
        } catch (PuddingNetException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            Log.e("Parsing", ex.getMessage(), ex);
            throw new PuddingNetException("1005", ex.getMessage());
        }

    }

    /**
     * Parsed JSON Object
     * 
     * @return Object
     */
    public Object getmResultObject()
    {
        // Returns null until processParsing has parsed a non-empty text or the setter has been
        // called. The caller casts the result to the class given to the constructor.
        return mResultObject;
    }

    /**
     * Sets the parsed Object
     * @param mResultObject
     */
    public void setmResultObject(Object mResultObject)
    {
        // Overwrites any parsed result without a type check against mClass, so an object of
        // another type can be stored here.
        this.mResultObject = mResultObject;
    }

}
