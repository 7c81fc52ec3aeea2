/*
 * Wraps a set of profile, feed, social-account, withdrawal, notification and logout calls to a
 * remote REST API. Each call builds request parameters from its arguments and from values stored
 * in PuddingPreference, sends them through NetworkUtil, and converts the JSON reply with
 * JsonDataParser. Every call then checks the reply's meta block and turns a bad or missing meta,
 * or any other exception, into a PuddingNetException with a short numeric code. Most parameter
 * builders return query strings, some starting with a path segment. The one used for the profile
 * upload fills a static map that is shared across calls.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.data.Meta;
import com.eltarix.pudding.data.NewsFollwing;
import com.eltarix.pudding.data.NewsNotices;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so no instance is needed; callers invoke each request method directly
 * and handle PuddingNetException.
 */
public class ProfileSettingApi extends PuddingApi {
    private static final PLog Log = new PLog("ProfileSettingApi");
    /**
     * One map instance, reused by every call of the three-argument insertPushParam. Each call
     * overwrites the same five keys and returns this same object, so every caller holds a
     * reference to one shared map.
     */
    private static HashMap<String,String> paramMap = new HashMap<String, String>();

    /**
     * Loads one page of the feed and returns it as NewsFollwing. The relationship, count, last id
     * and max values only shape the query string through newsParam; ListType is not read here.
     */
    public static NewsFollwing NewsSetting(int listCount, String relationship, long lastPhotoId, long max,final int ListType) throws PuddingNetException {
        String code="";

        NewsFollwing list=null;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/user/feed/");
            // newsParam decides the path part: "my/notice" or "following/grouped". That part goes
            // to NetworkUtil together with the feed base address.
            String jsonData = NetworkUtil.RequestGet(newsParam(listCount,relationship,lastPhotoId,max),"https://api.photoshare.example/v1/user/feed/");

            Log.d("jsonData=>"+jsonData);
            // The body is parsed before meta is checked. If the parser throws on an error body,
            // the caller gets code "1000" from the generic catch rather than "1006".
            list=JsonDataParser.getNewsSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            // A meta code equal to HTTP_RESPONSE_META_OK lets the parsed value be returned. Any
            // other code throws "1006" carrying the server's code and message. A null meta throws
            // "1007".
            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            // PuddingNetExceptions from the meta check are rethrown unchanged, so the caller sees
            // "1006" or "1007" rather than the generic "1000".
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            // Every other failure (network, parsing, null access) is wrapped as code "1000" with
            // only the original message kept. Here code is still empty, so the log shows nothing
            // after the arrow.
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            // Runs on success and failure alike; code stays empty unless a PuddingNetException was
            // caught.
            Log.d("Code=>"+code);
        }

        return list;
    }

    /**
     * Uses the same feed address and newsParam query as NewsSetting but parses the body as
     * NewsNotices. Only a relationship of "my/notice" adds the last_feed_id paging parameter.
     */
    public static NewsNotices NewsNoticeSetting(int listCount, String relationship, long lastPhotoId, long max,final int ListType) throws PuddingNetException {
        String code="";

        NewsNotices mNewsNotice=null;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/user/feed/");
            String jsonData = NetworkUtil.RequestGet(newsParam(listCount,relationship,lastPhotoId,max),"https://api.photoshare.example/v1/user/feed/");

            Log.d("jsonData=>"+jsonData);
            mNewsNotice=JsonDataParser.getNewsNoticeSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return mNewsNotice;
    }

    /**
     * Signs in with a facebook identity via POST and returns the ConnectedUser parsed from the
     * reply. This is the one request here whose query, from facebookLoginParam, carries no stored
     * user token.
     */
    public static ConnectedUser facebookLogin(String uniqueId,String facebookUserName,String facebookEmail,String facebookToken) throws PuddingNetException {
        String code="";

        ConnectedUser list=null;
        try{
            Log.d("facebookLogin=>https://api.photoshare.example/v1/authorize/facebook");
            // Only the client id comes from preferences; the id, name, email and token are passed
            // in by the caller.
            String jsonData = NetworkUtil.RequestPost(facebookLoginParam(uniqueId,facebookUserName,facebookEmail,facebookToken),"https://api.photoshare.example/v1/authorize/facebook");

            Log.d("facebookLogin=>"+jsonData);
            list=JsonDataParser.getFacebookLogin(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return list;
    }

    /**
     * Lists the accounts linked to the current user. It sends only the stored token, using the
     * no-argument insertPushParam.
     */
    public static List<ConnectedUser> isConnectedSns() throws PuddingNetException {
        String code="";

        List<ConnectedUser> list=null;
        try{
            Log.d("isConnectedSns=>https://api.photoshare.example/v1/user/external/sns");
            String jsonData = NetworkUtil.RequestGet(insertPushParam(),"https://api.photoshare.example/v1/user/external/sns");

            Log.d("isConnectedSns=>"+jsonData);
            list=JsonDataParser.getIsConnectedSns(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return list;
    }


    /**
     * Links an external account by POST to the sns address. connectSnsParam puts the sns name in
     * front of the query as a path segment.
     */
    public static boolean connectSns(String sns,String uniqueId,String userName,String secretToken,String snsToken) throws PuddingNetException {
        String code="";

        boolean succeeded=false;
        try{
            Log.d("connectSns=>https://api.photoshare.example/v1/user/external/sns");
            String jsonData = NetworkUtil.RequestPost(connectSnsParam(sns,uniqueId,userName,secretToken,snsToken),"https://api.photoshare.example/v1/user/external/sns");

            Log.d("connectSns=>"+jsonData);
            // The boolean comes from the parser. A non-OK meta still overrides it by throwing
            // before the return.
            succeeded=JsonDataParser.setConnectSns(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return succeeded;
    }
    /**
     * Unlinks the named account with a DELETE to the same address connectSns posts to, sending
     * only the path segment, token and client id.
     */
    public static boolean disconnectSns(String sns) throws PuddingNetException {
        String code="";

        boolean succeeded=false;
        try{
            Log.d("disonnectSns=>https://api.photoshare.example/v1/user/external/sns");
            // The DELETE goes out before parsing; if the request itself fails, the result is a
            // "1000" exception, not false.
            String jsonData = NetworkUtil.RequestDelete(disconnectSnsParam(sns),"https://api.photoshare.example/v1/user/external/sns");

            Log.d("disonnectSns=>"+jsonData);
            succeeded=JsonDataParser.setDisconnectSns(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return succeeded;
    }

    /**
     * Fetches two lists for one sns, "users" then "friends", and merges them into one list for
     * display. Each part starts with a header row. Example with 3 users and 2 friends: the result
     * has 7 entries (header 1, three users, header 2, two friends), and the stored counts are 3
     * and 2.
     */
    public static List<ExternalFriends> externalPuddingUser(String sns,String cursor,String count) throws PuddingNetException {
        String code="";

        List<ExternalFriends> userslist=null;
        List<ExternalFriends> friendslist=null;
        try{
            Log.d("connectSns=>https://api.photoshare.example/v1/user/connected");
            // Both GET requests finish before either body is parsed or its meta checked. A failure
            // in the second request therefore discards the first reply.
            String jsonData = NetworkUtil.RequestGet(externalPuddingUserParam("users",sns,cursor,count),"https://api.photoshare.example/v1/user/connected");

            // Same parameters as the first request except the type, which switches the path
            // segment to "/friends".
            String jsonDatafriends = NetworkUtil.RequestGet(externalPuddingUserParam("friends",sns,cursor,count),"https://api.photoshare.example/v1/user/connected");
            Log.d("connectSns"+"users"+"=>"+jsonData);
            Log.d("connectSns"+"friends"+"=>"+jsonDatafriends);
            userslist=JsonDataParser.getExternalServiceUser(jsonData);

            // Records the user count before the header row is inserted, so the stored number
            // excludes it. A null list from the parser fails here and surfaces as "1000".
            PuddingSettings.setUserheader(userslist.size());

            // section header rows for the "users" and "friends" groups
            ExternalFriends header = new ExternalFriends();
            // start and follow both set to 1 mark this entry as the first group's header; the
            // second header uses 2.
            header.setStart(1);
            header.setFollow(1);
            userslist.add(0, header);

            friendslist=JsonDataParser.getExternalServiceUser(jsonDatafriends);

            // As with users, the friend count is stored before its header is added.
            PuddingSettings.setFriendheader(friendslist.size());

            ExternalFriends header2 = new ExternalFriends();
            header2.setStart(2);
            header2.setFollow(2);
            friendslist.add(0, header2);
            // Appends the friends part, its header included, after the users part. The combined
            // list is userslist itself, and it is what gets returned.
            for(int i=0; i<friendslist.size(); i++){
                userslist.add(friendslist.get(i));
            }
            Meta usermeta = JsonDataParser.getMeta(jsonData);
            Meta friendsmeta = JsonDataParser.getMeta(jsonDatafriends);

            // Both metas must be present or "1007" is thrown. The users meta is checked first, so
            // when both are non-OK only the users error is reported.
            if(usermeta != null && friendsmeta != null){
                if(usermeta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", usermeta.getCode()+"", usermeta.getError_message());
                }
                if(friendsmeta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", friendsmeta.getCode()+"", friendsmeta.getError_message());
                }

            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }

        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return userslist;
    }

    /**
     * Sends an invitation message to one friend on the given sns by POST. The sns name and friend
     * id become path segments of the connected-user address.
     */
    public static boolean invitationPuddingUser(String sns, String friendId, String msg) throws PuddingNetException {
        String code="";

        boolean succeeded=false;
        try{
            Log.d("invitationPuddingUser=>https://api.photoshare.example/v1/user/connected");
            String jsonData = NetworkUtil.RequestPost(invitationPuddingUserParam(sns,friendId,msg),"https://api.photoshare.example/v1/user/connected");

            Log.d("invitationPuddingUser=>"+jsonData);
            succeeded=JsonDataParser.setDisconnectSns(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return succeeded;
    }

    /**
     * Requests the data that precedes account withdrawal and returns it parsed as ProfileSetting.
     * The query carries the token, client id, OS version and device model.
     */
    public static ProfileSetting withdrawalSetting() throws PuddingNetException {
        String code="";

        ProfileSetting list=null;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/revocation");
            String jsonData = NetworkUtil.RequestGet(withdrawalParam(),"https://api.photoshare.example/v1/revocation");

            Log.d("jsonData=>"+jsonData);
            list=JsonDataParser.getProfileSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("prewithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("prewithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return list;
    }

    /**
     * Completes withdrawal with a DELETE on the revocation address. mRevocation_id is passed in by
     * the caller.
     */
    public static boolean LastwithdrawalSetting(String mRevocation_id) throws PuddingNetException {
        String code="";



        boolean result=false;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/revocation");
            // LastwithdrawalParam puts revocation_id first, followed by the same token, client, OS
            // and device fields as withdrawalParam.
            String jsonData = NetworkUtil.RequestDelete(LastwithdrawalParam(mRevocation_id),"https://api.photoshare.example/v1/revocation");

            Log.d("jsonData=>"+jsonData);
            result=JsonDataParser.setLastWithdrawalSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("Lastwithdrawal-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("Lastwithdrawal-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return result;
    }


    /**
     * Uploads the file at savePath under the form field fileParamName, together with nickname,
     * real name and bio, as one multipart request. Returns the parser's success flag.
     */
    public static boolean setProfileSetting(String savePath,String fileParamName,String nickname,String name,String bio) throws PuddingNetException {
        String code="";



        boolean result=false;
        try{
            Log.d("upload","jsonData=>"+ "https://"+ PuddingPreference.getCurrentProfileApiUrl());
            // The host is read from PuddingPreference rather than fixed, and the stored user id is
            // appended to the path. The form fields come from the shared static map.
            String jsonData = NetworkUtil.multipartUpload("https://"+ PuddingPreference.getCurrentProfileApiUrl() +"/v1/user/"+PuddingPreference.getUserId(),
                        insertPushParam(nickname,name,bio),
                        fileParamName,
                        savePath);

            Log.d("jsonData=>"+jsonData);
            result=JsonDataParser.setProfileServerSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("setProfile-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("setProfile-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return result;
    }

    /**
     * Sends the proposed username to the duplicate-check address with no token attached and
     * returns the reply parsed as ProfileSetting.
     */
    public static ProfileSetting getProfileSetting(String nickName) throws PuddingNetException {
        String code="";

        ProfileSetting list=null;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/user/duplicate");
            String jsonData = NetworkUtil.RequestGet(insertPushParam(nickName),"https://api.photoshare.example/v1/user/duplicate");

            Log.d("jsonData=>"+jsonData);
            list=JsonDataParser.getProfileSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("getProfileNickName-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("getProfileNickName-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return list;
    }

    /**
     * Reads the server-side push settings for the current user, sending only the stored token.
     */
    public static ProfileSetting getNotificationSetting() throws PuddingNetException {
        String code="";

        ProfileSetting list=null;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/user/push");
            String jsonData = NetworkUtil.RequestGet(insertPushParam(),"https://api.photoshare.example/v1/user/push");

            Log.d("jsonData=>"+jsonData);
            list=JsonDataParser.getNotificationSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("getNotification-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("getNotification-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return list;
    }

    /**
     * Writes push settings with a PUT. The toggle values come from PuddingPreference, while push,
     * sleep, hours and token come from the caller. The UDID argument is accepted but not placed in
     * the query.
     */
    public static boolean setNotificationServerSetting(String push,String sleep,String sHour,String eHour,String token,String UDID) throws PuddingNetException {
        String code="";

        boolean result=false;
        try{
            // The request is sent before the address is logged, so a failed request leaves no
            // address line in the log.
            String jsonData = NetworkUtil.RequestPut(insertPushParam(push,sleep,sHour,eHour,token,UDID),"https://api.photoshare.example/v1/user/push");
            Log.d("setNotificationServerSetting:https://api.photoshare.example/v1/user/push");

            Log.d("setNotificationServerSetting:"+jsonData);
            result=JsonDataParser.getNotificationServerSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("setNotification-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("setNotification-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return result;
    }

    /**
     * Sets the location protection value with a PUT; the caller's string is sent as given in the
     * protection parameter.
     */
    public static boolean SetProtectionSetting(String Protection) throws PuddingNetException {
        String code="";

        boolean result=false;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/photo/location/protection");
            String jsonData = NetworkUtil.RequestPut(ProtectionParam(Protection),"https://api.photoshare.example/v1/photo/location/protection");

            Log.d("jsonData=>"+jsonData);
            result=JsonDataParser.setProtectionServerSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("SetProtection-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("SetProtection-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return result;
    }

    /**
     * Logs out with a DELETE on the authorize address, using the token and client id passed in
     * rather than the stored ones.
     */
    public static boolean getLogoutServerSetting(String token,String clientId) throws PuddingNetException {
        String code="";

        boolean result=false;
        try{
            Log.d("jsonData=>https://api.photoshare.example/v1/authorize");
            String jsonData = NetworkUtil.RequestDelete(insertPushParam(token,clientId),"https://api.photoshare.example/v1/authorize");

            Log.d("jsonData=>"+jsonData);
            result=JsonDataParser.getLogoutServerSetting(jsonData);

            Meta meta = JsonDataParser.getMeta(jsonData);

            if(meta != null){
                if(meta.getCode()==PuddingSettings.HTTP_RESPONSE_META_OK){

                }else{
                    throw new PuddingNetException("1006", meta.getCode()+"", meta.getError_message());
                }
            }else{
                throw new PuddingNetException("1007", "Data is null from api");
            }
        }catch(PuddingNetException pne){
            code = pne.getCode();
            Log.d("logout-PuddingNetException=>"+code);
            throw pne;
        }catch(Exception ex) {
            Log.d("logout-Exception=>"+code);
            throw new PuddingNetException("1000", ex.getMessage());
        }finally {
            Log.d("Code=>"+code);
        }

        return result;
    }

    /**
     * Builds the protection query from the stored token and client id. The protection value is
     * appended without URL encoding.
     */
    public static String ProtectionParam(String protection){

        StringBuffer sb = new StringBuffer();
        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        sb.append("&protection=").append(protection);

        return sb.toString();
    }

    /**
     * Builds the feed path and query. Example: relationship "my/notice", count 20, lastPhotoId
     * 500, max 0 gives "my/notice?token=T&count=20&last_feed_id=500". Any other relationship with
     * max 100 gives "following/grouped?token=T&count=20&max=100".
     */
    public static String newsParam(int listCount, String relationship, long lastPhotoId, long max){

        StringBuffer sb = new StringBuffer();
        // Only the exact string "my/notice" is kept as the path; any other value, null included,
        // selects "following/grouped".
        if("my/notice".equals(relationship)){
            sb.append( relationship);
        }else {
            sb.append("following/grouped");
        }

        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&count=").append(listCount);

        // last_feed_id is sent only for the notice path, so lastPhotoId is ignored for the grouped
        // feed.
        if("my/notice".equals(relationship)){
            sb.append("&last_feed_id="). append(lastPhotoId);
        }
        // A max of zero or less leaves the parameter out entirely.
        if(max > 0) {
            sb.append("&max=").append(max);
        }

        return sb.toString();
    }

    /**
     * Builds the query for the pre-withdrawal request. The OS version and device model are
     * URL-encoded; the token and client id are appended as stored.
     */
    public static String withdrawalParam(){

        StringBuffer sb = new StringBuffer();
        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        // The encoded version follows "Android" directly with no separator, so a version string of
        // "9" yields "os=Android9".
        sb.append("&os=Android").append(URLEncoder.encode(PuddingUtil.getOSVersion()));
        sb.append("&terminal=").append(URLEncoder.encode(PuddingUtil.getModel()));



        return sb.toString();
    }

    /**
     * Same fields as withdrawalParam, with revocation_id placed first. The id is appended without
     * encoding.
     */
    public static String LastwithdrawalParam(String revocation_id){

        StringBuffer sb = new StringBuffer();
        sb.append("?revocation_id=").append(revocation_id);
        sb.append("&token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        sb.append("&os=Android").append(URLEncoder.encode(PuddingUtil.getOSVersion()));
        sb.append("&terminal=").append(URLEncoder.encode(PuddingUtil.getModel()));


        return sb.toString();
    }
    /**
     * Fills the shared paramMap for the multipart profile upload and returns it. Keys left by one
     * call are overwritten by the next, so a returned map changes if this method runs again.
     */
    public static HashMap<String, String> insertPushParam(String nickname,String name,String bio) {
        // Token and client id are read from preferences at each call, so the map reflects the
        // current login.
        paramMap.put("token",PuddingPreference.getUserToken());
        paramMap.put("client_id",PuddingPreference.getClientId());
        paramMap.put("username",nickname);
        paramMap.put("realname",name);
        paramMap.put("bio",bio);

        return paramMap;
    }

    /**
     * Builds the push-settings query. The token is the caller's argument, and each of the six
     * notification toggles from preferences becomes a yes/no pair. Example: follower on and like
     * off give "&push_follower=yes&push_like=no".
     */
    public static String insertPushParam(String push,String sleep,String sHour,String eHour,String token,String UDID){

        StringBuffer sb = new StringBuffer();
        sb.append("?token=").append(token);
        sb.append("&push=").append(push);

        // Each toggle always emits its parameter, either yes or no, so the server receives the
        // full set on every update.
        if(PuddingPreference.getNotiFollower()){
            sb.append("&push_follower=yes");
        }else{
            sb.append("&push_follower=no");
        }

        if(PuddingPreference.getNotiLike()){
            sb.append("&push_like=yes");
        }else{
            sb.append("&push_like=no");
        }

        if(PuddingPreference.getNotiComment()){
            sb.append("&push_comment=yes");
        }else{
            sb.append("&push_comment=no");
        }

        if(PuddingPreference.getNotiPopular()){
            sb.append("&push_popular=yes");
        }else{
            sb.append("&push_popular=no");
        }

        if(PuddingPreference.getNotiFb()){
            sb.append("&push_snsjoin=yes");
        }else{
            sb.append("&push_snsjoin=no");
        }

        if(PuddingPreference.getNotiService()){
            sb.append("&push_notice=yes");
        }else{
            sb.append("&push_notice=no");
        }
        // sleep, start_time and end_time are appended exactly as passed, with no encoding or range
        // check.
        sb.append("&sleep=").append(sleep);
        sb.append("&start_time=").append(sHour);
        sb.append("&end_time=").append(eHour);
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        // The device time zone from PuddingUtil is sent along, presumably so the server can read
        // the start and end hours in the device's local time.
        sb.append("&timezone=").append(PuddingUtil.getTimeZone());

        return sb.toString();
    }

    /**
     * Despite the shared name, this overload builds only the username query for the duplicate
     * check; the name is not URL-encoded.
     */
    public static String insertPushParam(String nickName){

        StringBuffer sb = new StringBuffer();
        sb.append("?username=").append(nickName);

        return sb.toString();
    }

    /**
     * Builds a token and client id query from the two arguments, without reading preferences; the
     * logout call uses it.
     */
    public static String insertPushParam(String token,String clientId){

        StringBuffer sb = new StringBuffer();
        sb.append("?token=").append(token);
        sb.append("&client_id=").append(clientId);

        return sb.toString();
    }

    /**
     * The smallest query, only the stored user token; used for the linked-account list and the
     * push-settings read.
     */
    public static String insertPushParam(){

        StringBuffer sb = new StringBuffer();
        sb.append("?token=").append(PuddingPreference.getUserToken());

        return sb.toString();
    }

    /**
     * Builds the facebook sign-in query, starting with the stored client id.
     */
    public static String facebookLoginParam(String uniqueId,String facebookUserName,String facebookEmail,String facebookToken){

        StringBuffer sb = new StringBuffer();
        sb.append("?client_id=").append(PuddingPreference.getClientId());
        sb.append("&facebook_id=").append(uniqueId);
        // Only the display name is URL-encoded; the id, email and token are appended as given.
        sb.append("&facebook_name=").append(URLEncoder.encode(facebookUserName));
        sb.append("&email=").append(facebookEmail);
        sb.append("&fb=").append(facebookToken);
        return sb.toString();
    }

    /**
     * Prefixes "/" plus the sns name as a path segment, so sns "example" gives
     * "/example?token=...". Only screen_name is URL-encoded.
     */
    public static String connectSnsParam(String sns,String uniqueId,String userName,String secretToken,String snsToken){

        StringBuffer sb = new StringBuffer();
        sb.append("/"+sns);
        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        sb.append("&sns_id=").append(uniqueId);
        sb.append("&screen_name=").append(URLEncoder.encode(userName));
        sb.append("&sns_secret=").append(secretToken);
        sb.append("&sns_token=").append(snsToken);

        return sb.toString();
    }

    /**
     * Same path-segment prefix as connectSnsParam, followed only by the stored token and client
     * id.
     */
    public static String disconnectSnsParam(String sns){

        StringBuffer sb = new StringBuffer();
        sb.append("/"+sns);
        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());

        return sb.toString();
    }

    /**
     * Chooses the "/users" or "/friends" segment under the sns name. Any other type adds no path
     * at all, and the string then starts with "?token=". cursor and count are appended as given.
     */
    public static String externalPuddingUserParam(String type, String sns,String cursor,String count){

        StringBuffer sb = new StringBuffer();
        // The comparison is on the constant, so a null type falls through without an exception.
        if("users".equals(type)){
            sb.append("/"+sns+"/users");
        }else if("friends".equals(type)){
            sb.append("/"+sns+"/friends");
        }

        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&cursor=").append(cursor);
        sb.append("&count=").append(count);
        return sb.toString();
    }

    /**
     * Builds "/sns/friends/friendId" followed by the stored token, client id and the message.
     */
    public static String invitationPuddingUserParam(String sns, String friendId, String msg){

        StringBuffer sb = new StringBuffer();
        sb.append("/"+sns+"/friends");
        sb.append("/"+friendId);
        sb.append("?token=").append(PuddingPreference.getUserToken());
        sb.append("&client_id=").append(PuddingPreference.getClientId());
        // Only the message is URL-encoded; the sns name and friend id go into the path as given.
        sb.append("&message=").append(URLEncoder.encode(msg));

        return sb.toString();
    }

}
