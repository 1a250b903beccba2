/*
 * Holds, as string constants, the request URLs the app sends to its chat backend, plus one Google
 * Maps geocoding request. Most of them carry brace-delimited placeholders such as {email} or
 * {loginid} that a caller replaces with real values before sending, so the text inside the braces
 * must match exactly what the caller replaces. As interface fields they are implicitly public
 * static final, and as constant expressions they are inlined into calling classes at compile time,
 * so changing a value means recompiling those callers too.
 */
package com.pelviria.helper;

public interface ApiHelper {
    /**
     * Has no placeholders; the query value type=image selects the same script that
     * UPLOAD_CHAT_VEDIO reaches with type=video.
     */
    String UPLOAD_CHAT_IMAGE = "https://www.chatbackend.example/gtalk/chat_master.php?type=image";

    /**
     * Takes only the login id; FILTER below calls a different script and passes the full set of
     * search criteria.
     */
    String Connect = "https://www.chatbackend.example/gtalk/filter.php?login-id={login-id}";

    /**
     * Substituted values land directly in the query string, so any value containing &, = or spaces
     * must be URL-encoded first or it will split into extra parameters.
     */
    String LOGIN = "https://www.chatbackend.example/gtalk/user_api.php?cmd=login&user-email={email}&password={pass}&imei={imei}";
    /**
     * gcm-id is fixed at 1 rather than left as a placeholder, while free-text fields such as
     * about-me and describe-yourself are substituted and need encoding most.
     */
    String REGISTER = "https://www.chatbackend.example/gtalk/user_api.php?cmd=register&user-name={name}&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}&city={city}&state={state}&ethnicity={ethnicity}&body-type={bodytype}&parent={parent}&education={education}&profession={profession}&zodiac-sign={zodiac}&about-me={about}&password={password}&gcm-id=1&imei={imei}&classification={classification}&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";
    /**
     * Differs from REGISTER by adding a user_id key, spelled with an underscore unlike the
     * hyphenated keys, and by having no state or imei placeholder.
     */
    String PROFILE = "https://www.chatbackend.example/gtalk/user_api.php?cmd=update-profile&user-name={name}&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}&ethnicity={ethnicity}&user_id={user_id}&body-type={bodytype}&parent={parent}&education={education}&profession={profession}&city={city}&zodiac-sign={zodiac}&about-me={about}&password={password}&gcm-id=1&classification={classification}&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";
    String FORGOT_PASSWORD = "https://www.chatbackend.example/gtalk/user_api.php?cmd=forgot-password&user-email={email}";

    /**
     * Ends with an empty user_ids= value, so the id list has to be appended rather than put in
     * place of a placeholder.
     */
    String GET_USER_INFO = "https://www.chatbackend.example/gtalk/user_imei.php?cmd=get_user_info&user_ids=";
    String GET_USER_FROM_IMEI = "https://www.chatbackend.example/gtalk/user_imei.php?imei={imei}";

    String SET_USER_LATLONG = "https://www.chatbackend.example/gtalk/updatelatlonguser.php?userid={userid}&latitude={latitude}&longitude={longitude}";

    /**
     * Here distance is a placeholder, unlike the fixed 200 in NEAR_BY_NEW and MY_MATCH_NEW.
     */
    String LOCALS = "https://www.chatbackend.example/gtalk/locals.php?latitude={latitude}&longitude={longitude}&city={city}&distance={distance}";
    String NEAR_BY = "https://www.chatbackend.example/gtalk/get_info.php?cmd=near_friends&city={city}&loginid={loginid}";
    String FLIRT_LIST = "https://www.chatbackend.example/gtalk/flirtdetail.php?loginid={loginid}";
    /**
     * The placeholder is spelled {userId} in camel case, as in FAVORITE and VIEW_PROFILE; String
     * replacement is case-sensitive, so replacing {userid} would leave it in the URL.
     */
    String BLOCKED = "https://www.chatbackend.example/gtalk/blockuserlist.php?userid={userId}";
    /**
     * Calls the same script as ADD_BLOCK; only the type value, remove or add, differs.
     */
    String UNBLOCK = "https://www.chatbackend.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";
    String FAVORITE = "https://www.chatbackend.example/gtalk/favorite.php?userid={userId}";
    String VIEW_PROFILE = "https://www.chatbackend.example/gtalk/profile.php?userid={userId}&friendid={friendid}";
    String ADD_BLOCK = "https://www.chatbackend.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=add";
    /**
     * ADD_FAVORITE and REMOVE_FAVORITE likewise share one script and differ only in type.
     */
    String ADD_FAVORITE = "https://www.chatbackend.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=add";
    String REMOVE_FAVORITE = "https://www.chatbackend.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";
    String ADD_VIEWED_ME = "https://www.chatbackend.example/gtalk/viewedme.php?type=addviewedme&userid={userid}&friendid={friendid}";
    /**
     * The only URL not on the backend host; the address value must be URL-encoded before the
     * geocoding request is sent.
     */
    String GET_CITY_FROM_ZIPCODE = "https://maps.googleapis.com/maps/api/geocode/json?address={address}";

    String VIEWED_ME = "https://www.chatbackend.example/gtalk/viewedme.php?type=listviewedme&userid={userid}";
    String DELETE_VIEW_ME = "https://www.chatbackend.example/gtalk/clear_view_list.php?loginid={loginid}";
    /**
     * Only FILTER, NEAR_BY_NEW and MY_MATCH_NEW are built from HOST; the other constants repeat
     * the host literally, so changing HOST moves just those three.
     */
    String HOST = "https://www.chatbackend.example/gtalk";
    String MY_MATCH = "https://www.chatbackend.example/gtalk/mymatches.php?city={city}";
    /**
     * Has eighteen placeholders ending with page; it uses occupation where REGISTER and PROFILE
     * use profession, so callers must use the names written here.
     */
    String FILTER = HOST + "/filter_djs.php?login-id={login-id}&age={age}&relationship-status={relationship-status}&city={city}&ethnicity={ethnicity}&body-type={body-type}&education={education}&occupation={occupation}&zodiac-sign={zodiac-sign}&classification={classification}&kids={kids}&smoke={smoke}&drink={drink}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&page={page}";
    String GET_USER_IMAGES = "https://www.chatbackend.example/gtalk/getuserimages.php?userid={userid}";
    String GET_USER_VIDEOS = "https://www.chatbackend.example/gtalk/getuservideos.php?userid={userid}";
    String DELETE_USER_PHOTO = "https://www.chatbackend.example/gtalk/deleteuserimage.php?imageid={imageid}";
    String DELETE_USER_VIDEO = "https://www.chatbackend.example/gtalk/deleteuservideo.php?videoid={videoid}";


    /**
     * Base path ending in a slash, so a relative name can be appended without adding a separator.
     */
    String UPLOADED_FILE_URL = "https://www.chatbackend.example/gtalk/chat/";

    String UPLOAD_CHAT_VEDIO = "https://www.chatbackend.example/gtalk/chat_master.php?type=video";
    String UPLOAD_USER_PROFILE = "https://www.chatbackend.example/gtalk/user_api.php?cmd=upload_profile_pic";
    String UPLOAD_USER_IMAGES = "https://www.chatbackend.example/gtalk/user_api.php?cmd=upload_user_pictures";
    String UPLOAD_USER_VEDIO = "https://www.chatbackend.example/gtalk/file_upload.php";

    /**
     * distance is hard-coded to 200 here and in MY_MATCH_NEW, and both send cmd=near_friends even
     * though they call different scripts.
     */
    String NEAR_BY_NEW = HOST + "/get_info_djs.php?zipcode={zipcode}&distance=200&latitude={latitude}&longitude={longitude}&loginid={loginid}&cmd=near_friends";
    String MY_MATCH_NEW = HOST + "/mymatches_djs.php?zipcode={zipcode}&distance=200&latitude={latitude}&longitude={longitude}&loginid={loginid}&cmd=near_friends";

}
