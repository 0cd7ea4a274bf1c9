/*
 * Static store for the signed-in session and its reference data, filled from server JSON.
 * parseProfile copies a profile object into the nested ProfileDefaults fields, which hold preset
 * values until then. parseMasterList builds masterList, which findMasterParam searches by key, and
 * parsePrefList builds the two-level prefList of regions and their cities. Each parser catches
 * JSONException and prints it, so a failure part way through keeps the assignments already made
 * and skips the rest. Two helpers reformat date strings and return the input unchanged when
 * parsing fails.
 */
package app.chat.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStore {

    // == 地域リスト（都道府県ー市区）
    public static List<RegionOption> prefList = new ArrayList<>();

    public static boolean hasNewMessage = false;

    public static String accessToken = "";
    public static String userId = "";
    public static String updateUrl = "";
    public static List<Object> pendingMessages = new ArrayList<>();

    /**
     * Distinct from ProfileDefaults.latitude and longitude; parseProfile writes only those, never
     * these.
     */
    public static double latitude = 0;
    public static double longitude = 0;
    public static boolean locationEnabled = false;
    public static String forceStopUserIds = "";
    public static int pageIndex = 1;
    public static int pageSize = 30;
    public static boolean isLoading = false;
    public static boolean isRefreshing = false;
    public static String searchKeyword = "";
    public static String areaName = "";
    public static boolean isPremium = false;
    public static String cursor = "";
    public static boolean isBlocked = false;
    public static String deviceToken = "";
    /**
     * Kept as a string flag; parseProfile overwrites it from the is_reception_autolink key.
     */
    public static String autoLinkSetting = "0";
    public static boolean agreeChecked = false;


    // == デフォルトプロファイル情報 ==
    public static class ProfileDefaults {
        /**
         * Every field in this nested class keeps the preset value shown until parseProfile
         * overwrites it; ids and flags are strings, and only latitude and longitude are numbers.
         */
        public static String userPersonsId = "";
        public static String name = "";
        public static String age = "";
        public static String prefId = "13";
        public static String pref = "東京都";
        public static String cityId = "131016";
        public static String city = "千代田区";
        public static String sexId = "1";
        /**
         * Empty by default; parseProfile fills it with a label only when sexId is "1" or "2".
         */
        public static String sex = "";
        public static String birthday = "1980-01-01";

        public static String isPushNotification = "1";

        public static String incomeId = "1";
        public static String income = "";
        public static String height = "";
        /**
         * Holds the height text without its "cm" suffix, while height keeps the full text from the
         * server.
         */
        public static String heightCm = "130";
        public static String figureTypeId = "1";
        public static String figureType = "";
        public static String favoriteTypesId = "0";
        public static String favoriteType = "";
        public static String hobbiesId = "0";
        public static String hobby = "";
        public static String jobsId = "0";
        public static String job = "";
        public static String selfIntro = "";
        public static String longSelfIntroduction = "";
        public static String imageUrl = "";
        public static String email = "";
        public static String exchangePassword = "";
        public static String pt = "0";
        /**
         * The only string field with no preset, so it stays null until parseProfile gets as far as
         * the gps_gap key.
         */
        public static String gpsGap;
        public static String passPersonComFlag = "0";
        public static String openCurrentPosition = "1";
        public static String fixPositionFlag = "0";
        public static String invitationCode = "";
        public static String useCustomFlag = "1";
        /**
         * Visibility flags default to "1" and are replaced from the matching open_ keys in
         * parseProfile.
         */
        public static String openName = "1";
        public static String openArea = "1";
        public static String openAge = "1";
        public static String openHeight = "1";
        public static String openAnnualIncome = "1";
        public static String openFavoriteTypes = "1";
        public static String openHobbies = "1";
        public static String openJobs = "1";
        public static String openFigureType = "1";
        public static String openUserImage = "1";
        public static String lastAccessTime = "";
        public static double latitude = 0;
        public static double longitude = 0;
    }

    /**
     * Null until parseMasterList has run; findMasterParam treats null like an empty list.
     */
    public static List<MasterParam> masterList;

    /**
     * Scans the list in order and returns the first entry whose key equals the argument, or null
     * when the list is unset or nothing matches. Keys come from getString in parseMasterList, so
     * equals always has a non-null receiver; a null argument simply never matches.
     */
    public static MasterParam findMasterParam(String key) {
        if (ProfileStore.masterList != null) {
            for (int i = 0; i < ProfileStore.masterList.size(); i++) {
                MasterParam parm = masterList.get(i);
                if (parm.key.equals(key)) {
                    return parm;
                }
            }
        }
        return null;
    }

    /**
     * Parses s with inputFormat under the Japanese locale and passes month and day, as two ints,
     * to String.format with outputFormat. Calendar.MONTH counts from zero, hence the +1, so March
     * prints as 3 with an outputFormat such as "%d/%d". Any failure, including a null or
     * non-matching s or a bad outputFormat, returns s unchanged.
     */
    public static String formatMonthDay(String s, String inputFormat, String outputFormat) {
        try {
            Date date = new SimpleDateFormat(inputFormat, Locale.JAPAN).parse(s);
            // Calendar.getInstance and the SimpleDateFormat both use the default time zone, so the
            // fields read back match the parsed text.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return String.format(outputFormat, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ignore) {
            return s;
        }
    }

    /**
     * Works like formatMonthDay but passes year, month and day, in that order, so outputFormat
     * must consume three values positionally, as "%d-%02d-%02d" would; failures return s.
     */
    public static String formatYearMonthDay(String s, String inputFormat, String outputFormat) {
        try {
            Date date = new SimpleDateFormat(inputFormat, Locale.JAPAN).parse(s);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return String.format(outputFormat, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ignore) {
            return s;
        }
    }
    /**
     * Builds each prefecture node from pref_list and gives it leaf city nodes from its city_list,
     * in server order. A prefecture is added only after all its cities parse, so a JSONException
     * leaves prefList holding just the prefectures fully read before the error.
     */
    public static void parsePrefList(JSONObject res) {
        try {
            prefList = new ArrayList<>();
            JSONArray prefArray = res.getJSONArray("pref_list");
            for (int i = 0; i < prefArray.length(); i++) {
                JSONObject prefObj = prefArray.getJSONObject(i);
                RegionOption pref = new RegionOption();
                pref.id = prefObj.getString("id");
                pref.name = prefObj.getString("name");
                pref.children = new ArrayList<>();

                JSONArray cityArray = prefObj.getJSONArray("city_list");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    RegionOption city = new RegionOption();
                    city.id = cityObj.getString("id");
                    city.name = cityObj.getString("name");
                    // Code walking the tree must stop at this level instead of expecting an empty
                    // list.
                    city.children = null; // 市区町村には更に children はない

                    pref.children.add(city);
                }

                prefList.add(pref);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * プロフィールデータ解析
     */
    public static void parseProfile(JSONObject result) {
        // Fields are assigned one at a time, so a missing or mistyped key throws here and leaves
        // every field before it updated and every field after it at its previous value.
        try {
            ProfileDefaults.userPersonsId = result.getString("u_persons_id");
            ProfileDefaults.name = result.getString("name");
            ProfileDefaults.pref = result.getString("pref");
            ProfileDefaults.prefId = result.getString("pref_id");
            ProfileDefaults.city = result.getString("city");
            ProfileDefaults.cityId = result.getString("city_id");
            ProfileDefaults.sexId = result.getString("sex_id");
            // Only ids "1" and "2" set the label (male and female text); any other id keeps
            // whatever sex held before, which is empty on the first parse.
            if (("1".equals(ProfileDefaults.sexId))) {
                ProfileDefaults.sex = "男性";
            }
            if (("2".equals(ProfileDefaults.sexId))) {
                ProfileDefaults.sex = "女性";
            }

            ProfileDefaults.age = result.getString("age");
            ProfileDefaults.birthday = result.getString("birthday");
            ProfileDefaults.incomeId = result.getString("income_id");
            ProfileDefaults.income = result.getString("income");
            // Removes the unit so heightCm holds just the number text, e.g. "170cm" becomes "170";
            // a value without "cm" passes through unchanged.
            ProfileDefaults.heightCm = result.getString("height").replace("cm", "");
            ProfileDefaults.height = result.getString("height");
            ProfileDefaults.figureTypeId = result.getString("figure_type_id");
            ProfileDefaults.figureType = result.getString("figure_type");
            ProfileDefaults.favoriteTypesId = result.getString("m_favorite_types_id");
            ProfileDefaults.favoriteType = result.getString("favorite_type");
            ProfileDefaults.jobsId = result.getString("m_jobs_id");
            ProfileDefaults.job = result.getString("job");
            ProfileDefaults.hobbiesId = result.getString("m_hobbies_id");
            ProfileDefaults.hobby = result.getString("hobby");
            ProfileDefaults.selfIntro = result.getString("self_intro");
            ProfileDefaults.longSelfIntroduction = result.getString("long_self_introduction");
            ProfileDefaults.imageUrl = result.getString("image_url");
            ProfileDefaults.email = result.getString("email");
            ProfileDefaults.exchangePassword = result.getString("exchange_password");
            // Removes every "pt" substring, so "120pt" becomes "120".
            ProfileDefaults.pt = result.getString("pt").replace("pt", "");
            ProfileDefaults.gpsGap = result.getString("gps_gap");
            ProfileDefaults.passPersonComFlag = result.getString("pass_person_com_flag");
            ProfileDefaults.openCurrentPosition = result.getString("open_current_position");
            ProfileDefaults.fixPositionFlag = result.getString("fix_position_flag");
            ProfileDefaults.invitationCode = result.getString("invitation_code");
            ProfileDefaults.useCustomFlag = result.getString("use_custom_flag");
            ProfileDefaults.openName = result.getString("open_name");
            ProfileDefaults.openArea = result.getString("open_area");
            ProfileDefaults.openAge = result.getString("open_age");
            ProfileDefaults.openHeight = result.getString("open_height");
            ProfileDefaults.openAnnualIncome = result.getString("open_annual_income");
            ProfileDefaults.openFigureType = result.getString("open_figure_type");
            ProfileDefaults.openFavoriteTypes = result.getString("open_favorite_types");
            ProfileDefaults.openHobbies = result.getString("open_hobbies");
            ProfileDefaults.openJobs = result.getString("open_jobs");
            ProfileDefaults.openUserImage = result.getString("open_user_image");
            ProfileDefaults.lastAccessTime = result.getString("last_access_time");

            ProfileStore.ProfileDefaults.isPushNotification = result.getString("is_push_notification");

            // getDouble also accepts numeric strings, so "12.5" and 12.5 give the same value; a
            // non-numeric value throws and stops the remaining assignments.
            ProfileStore.ProfileDefaults.latitude = result.getDouble("lati");
            ProfileStore.ProfileDefaults.longitude = result.getDouble("long");
            ProfileStore.ProfileDefaults.imageUrl = result.getString("image_url");

            // Writes the top-level store field, not one inside ProfileDefaults.
            ProfileStore.autoLinkSetting = result.getString("is_reception_autolink");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * マスターリスト解析
     */
    public static void parseMasterList(JSONObject result) {
        // masterList is replaced only once master_list is found, so a response without it keeps
        // the previous list. After that, each param is appended only when all its items parse, and
        // an error keeps the params already added.
        try {
            JSONArray jObjectList = result.getJSONArray("master_list");
            masterList = new ArrayList<MasterParam>();
            for (int i = 0; i < jObjectList.length(); i++) {
                JSONObject jObjectMMaster = jObjectList.getJSONObject(i);
                MasterParam parm = new MasterParam();
                parm.key = jObjectMMaster.getString("param_name");
                parm.name = jObjectMMaster.getString("name");
                JSONArray items = jObjectMMaster.getJSONArray("item_list");
                String id = "";
                String name = "";
                parm.selectedId = "";
                // Items keep server order as (id, name) pairs. When several are flagged, the last
                // non-zero selected wins: ids a, b, c flagged 0, 1, 1 give selectedId c, and none
                // flagged leaves it empty.
                for (int j = 0; j < items.length(); j++) {
                    id = items.getJSONObject(j).getString("id");
                    name = items.getJSONObject(j).getString("name");
                    if (items.getJSONObject(j).getInt("selected") != 0) {
                        parm.selectedId = id;
                    }
                    parm.items.add(new android.util.Pair(id, name));
                }
                masterList.add(parm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
