/*
 * Groups a message string with three lists of game records into one response object, and the two
 * nested record classes hold the list entries. Nothing is validated or computed: each setter
 * stores the reference it is given and each getter hands that same reference back, so the lists
 * are shared with whoever supplied or fetched them. The two nested classes carry the same
 * thirty-five String fields yet are unrelated types, so a record of one kind cannot stand in for
 * the other.
 */
package com.ralvitec.mobileapp.model;

import java.util.List;

/**
 * The class declares no constructor, so only the implicit no-argument one exists and every field
 * starts out null. The lists must be set before any getter result is iterated, or the caller gets
 * null instead of an empty list.
 */
public class MenuResponse {

    /**
     * Kept exactly as given: no accessor trims, checks or defaults it, so a null or empty message
     * comes back unchanged.
     */
    public String message;
    /**
     * The wildcard element type makes every read yield Object, so callers must cast or test each
     * element, and nothing but null can be added through this reference.
     */
    public List<?> menuapp;
    /**
     * Entries are GameDetail objects. Because GameDetail and GameDetailVariant share no supertype,
     * this list cannot hold a GameDetailVariant even though the two classes have matching fields.
     */
    public List<GameDetail> menugameMobile;
    /**
     * Typed to GameDetailVariant, the nested twin of GameDetail, so it must be filled separately
     * from menugameMobile and cannot receive its entries directly.
     */
    public List<GameDetailVariant> menurecommended;


    /**
     * This is a plain read of the public field, so direct access to message always gives the same
     * value as this getter.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this response. The result is null if the list was never set.
     */
    public List<GameDetailVariant> getMenurecommended() {
        return menurecommended;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getMenurecommended. Passing null clears the field.
     */
    public void setMenurecommended(List<GameDetailVariant> menurecommended) {
        this.menurecommended = menurecommended;
    }

    /**
     * The compiler does not know the element type here, so the result accepts no additions except
     * null, and each element arrives typed as Object.
     */
    public List<?> getMenuapp() {
        return menuapp;
    }

    /**
     * Because the parameter is List<?>, this accepts a list with any element type, for example a
     * List<String> or a List<Map>. No element is checked.
     */
    public void setMenuapp(List<?> menuapp) {
        this.menuapp = menuapp;
    }

    /**
     * Follows the same sharing rule as getMenurecommended: the live list is returned, and callers
     * that modify it modify this response.
     */
    public List<GameDetail> getMenugameMobile() {
        return menugameMobile;
    }

    /**
     * Stores the reference without copying it, so the caller and this object share one list from
     * then on.
     */
    public void setMenugameMobile(List<GameDetail> menugameMobile) {
        this.menugameMobile = menugameMobile;
    }

    /**
     * Being a static nested class, it needs no enclosing MenuResponse and is created as new
     * MenuResponse.GameDetailVariant(). It declares no constructor, so all thirty-five fields
     * start null. It overrides neither equals nor hashCode, so List.contains or remove on
     * menurecommended match only the same object, never a different instance with identical field
     * values.
     */
    public static class GameDetailVariant {

        /**
         * Separate from id below, with its own accessor pair (get_id/set_id versus getId/setId).
         * Setting one leaves the other untouched, so the two can disagree.
         */
        public String _id;
        public String id;
        /**
         * Held as a String like every field in this class, so any numeric comparison or parsing of
         * these id values is left to callers, and an empty string passes through as is.
         */
        public String games_id;
        public String country_id;
        public String language_id;
        public String games_detail_info_category;
        /**
         * Every setter here assigns its argument unchanged, so blank or malformed values are
         * stored as they arrive and surface only when some caller uses them.
         */
        public String games_detail_info_iosurl;
        public String games_detail_info_androidurl;
        public String games_detail_info_iosscheme;
        public String games_detail_info_androidscheme;
        /**
         * These values are free text: the setters enforce no set of allowed values, and no
         * comparison against one happens in this class.
         */
        public String games_detail_info_type;
        public String games_detail_info_gamestatus;
        public String games_detail_support_url;
        public String games_detail_support_livechaturl;
        public String games_detail_support_faqurl;
        public String games_detail_support_forumurl;
        public String games_detail_cms_gameid;
        public String games_detail_cms_gameguide;
        public String games_detail_cms_newsid;
        public String games_detail_cms_noticeid;
        public String games_detail_cms_promotionid;
        public String games_detail_cms_eventid;
        public String games_detail_social_facebook;
        public String games_detail_social_youtube;
        public String games_detail_social_twitter;
        /**
         * This field lacks the games_detail_ prefix its neighbours carry, so its accessors are
         * getGames_follow and setGames_follow, and a search for that prefix will miss it.
         */
        public String games_follow;
        public String games_detail_infologogame150;
        public String games_detail_infologogame360;
        public String games_detail_iconGame306;
        public String games_detail_coverImage828;
        public String games_detail_coverImage1242;
        public String games_detail_coverImage414;
        /**
         * ImgFolder and LinkGame start with a capital letter, unlike the other fields, and their
         * accessors keep that spelling as getImgFolder and getLinkGame. Because the fields are
         * public, callers may reference them by these exact names, so renaming one breaks those
         * callers.
         */
        public String ImgFolder;
        /**
         * Declared after the image fields although its accessor pair comes first in the class;
         * field order has no effect on behaviour here.
         */
        public String games_detail_info_gamename;
        public String LinkGame;

        public String getGames_detail_info_gamename() {
            return games_detail_info_gamename;
        }

        public void setGames_detail_info_gamename(String games_detail_info_gamename) {
            this.games_detail_info_gamename = games_detail_info_gamename;
        }

        /**
         * Accessors keep each field's underscores in their names, as in get_id and
         * getGames_detail_info_category, rather than converting them to camel case, so code that
         * derives accessor names from field names gets these exact spellings.
         */
        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGames_id() {
            return games_id;
        }

        public void setGames_id(String games_id) {
            this.games_id = games_id;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        public String getLanguage_id() {
            return language_id;
        }

        public void setLanguage_id(String language_id) {
            this.language_id = language_id;
        }

        public String getGames_detail_info_category() {
            return games_detail_info_category;
        }

        public void setGames_detail_info_category(String games_detail_info_category) {
            this.games_detail_info_category = games_detail_info_category;
        }

        public String getGames_detail_info_iosurl() {
            return games_detail_info_iosurl;
        }

        public void setGames_detail_info_iosurl(String games_detail_info_iosurl) {
            this.games_detail_info_iosurl = games_detail_info_iosurl;
        }

        public String getGames_detail_info_androidurl() {
            return games_detail_info_androidurl;
        }

        public void setGames_detail_info_androidurl(String games_detail_info_androidurl) {
            this.games_detail_info_androidurl = games_detail_info_androidurl;
        }

        public String getGames_detail_info_iosscheme() {
            return games_detail_info_iosscheme;
        }

        public void setGames_detail_info_iosscheme(String games_detail_info_iosscheme) {
            this.games_detail_info_iosscheme = games_detail_info_iosscheme;
        }

        public String getGames_detail_info_androidscheme() {
            return games_detail_info_androidscheme;
        }

        public void setGames_detail_info_androidscheme(String games_detail_info_androidscheme) {
            this.games_detail_info_androidscheme = games_detail_info_androidscheme;
        }

        public String getGames_detail_info_type() {
            return games_detail_info_type;
        }

        public void setGames_detail_info_type(String games_detail_info_type) {
            this.games_detail_info_type = games_detail_info_type;
        }

        public String getGames_detail_info_gamestatus() {
            return games_detail_info_gamestatus;
        }

        public void setGames_detail_info_gamestatus(String games_detail_info_gamestatus) {
            this.games_detail_info_gamestatus = games_detail_info_gamestatus;
        }

        public String getGames_detail_support_url() {
            return games_detail_support_url;
        }

        public void setGames_detail_support_url(String games_detail_support_url) {
            this.games_detail_support_url = games_detail_support_url;
        }

        public String getGames_detail_support_livechaturl() {
            return games_detail_support_livechaturl;
        }

        public void setGames_detail_support_livechaturl(String games_detail_support_livechaturl) {
            this.games_detail_support_livechaturl = games_detail_support_livechaturl;
        }

        public String getGames_detail_support_faqurl() {
            return games_detail_support_faqurl;
        }

        public void setGames_detail_support_faqurl(String games_detail_support_faqurl) {
            this.games_detail_support_faqurl = games_detail_support_faqurl;
        }

        public String getGames_detail_support_forumurl() {
            return games_detail_support_forumurl;
        }

        public void setGames_detail_support_forumurl(String games_detail_support_forumurl) {
            this.games_detail_support_forumurl = games_detail_support_forumurl;
        }

        public String getGames_detail_cms_gameid() {
            return games_detail_cms_gameid;
        }

        public void setGames_detail_cms_gameid(String games_detail_cms_gameid) {
            this.games_detail_cms_gameid = games_detail_cms_gameid;
        }

        public String getGames_detail_cms_gameguide() {
            return games_detail_cms_gameguide;
        }

        public void setGames_detail_cms_gameguide(String games_detail_cms_gameguide) {
            this.games_detail_cms_gameguide = games_detail_cms_gameguide;
        }

        public String getGames_detail_cms_newsid() {
            return games_detail_cms_newsid;
        }

        public void setGames_detail_cms_newsid(String games_detail_cms_newsid) {
            this.games_detail_cms_newsid = games_detail_cms_newsid;
        }

        public String getGames_detail_cms_noticeid() {
            return games_detail_cms_noticeid;
        }

        public void setGames_detail_cms_noticeid(String games_detail_cms_noticeid) {
            this.games_detail_cms_noticeid = games_detail_cms_noticeid;
        }

        public String getGames_detail_cms_promotionid() {
            return games_detail_cms_promotionid;
        }

        public void setGames_detail_cms_promotionid(String games_detail_cms_promotionid) {
            this.games_detail_cms_promotionid = games_detail_cms_promotionid;
        }

        public String getGames_detail_cms_eventid() {
            return games_detail_cms_eventid;
        }

        public void setGames_detail_cms_eventid(String games_detail_cms_eventid) {
            this.games_detail_cms_eventid = games_detail_cms_eventid;
        }

        public String getGames_detail_social_facebook() {
            return games_detail_social_facebook;
        }

        public void setGames_detail_social_facebook(String games_detail_social_facebook) {
            this.games_detail_social_facebook = games_detail_social_facebook;
        }

        public String getGames_detail_social_youtube() {
            return games_detail_social_youtube;
        }

        public void setGames_detail_social_youtube(String games_detail_social_youtube) {
            this.games_detail_social_youtube = games_detail_social_youtube;
        }

        public String getGames_detail_social_twitter() {
            return games_detail_social_twitter;
        }

        public void setGames_detail_social_twitter(String games_detail_social_twitter) {
            this.games_detail_social_twitter = games_detail_social_twitter;
        }

        public String getGames_follow() {
            return games_follow;
        }

        public void setGames_follow(String games_follow) {
            this.games_follow = games_follow;
        }

        public String getGames_detail_infologogame150() {
            return games_detail_infologogame150;
        }

        public void setGames_detail_infologogame150(String games_detail_infologogame150) {
            this.games_detail_infologogame150 = games_detail_infologogame150;
        }

        public String getGames_detail_infologogame360() {
            return games_detail_infologogame360;
        }

        public void setGames_detail_infologogame360(String games_detail_infologogame360) {
            this.games_detail_infologogame360 = games_detail_infologogame360;
        }

        public String getGames_detail_iconGame306() {
            return games_detail_iconGame306;
        }

        public void setGames_detail_iconGame306(String games_detail_iconGame306) {
            this.games_detail_iconGame306 = games_detail_iconGame306;
        }

        public String getGames_detail_coverImage828() {
            return games_detail_coverImage828;
        }

        public void setGames_detail_coverImage828(String games_detail_coverImage828) {
            this.games_detail_coverImage828 = games_detail_coverImage828;
        }

        public String getGames_detail_coverImage1242() {
            return games_detail_coverImage1242;
        }

        public void setGames_detail_coverImage1242(String games_detail_coverImage1242) {
            this.games_detail_coverImage1242 = games_detail_coverImage1242;
        }

        public String getGames_detail_coverImage414() {
            return games_detail_coverImage414;
        }

        public void setGames_detail_coverImage414(String games_detail_coverImage414) {
            this.games_detail_coverImage414 = games_detail_coverImage414;
        }

        public String getImgFolder() {
            return ImgFolder;
        }

        /**
         * The parameter shadows the field of the same name, so the this. qualifier is what makes
         * the assignment reach the field. Without it the parameter would be assigned to itself and
         * the field would stay unchanged. Every setter in both nested classes relies on this
         * pattern.
         */
        public void setImgFolder(String ImgFolder) {
            this.ImgFolder = ImgFolder;
        }

        public String getLinkGame() {
            return LinkGame;
        }

        public void setLinkGame(String LinkGame) {
            this.LinkGame = LinkGame;
        }


    }

    /**
     * Static nested twin of GameDetailVariant, with the same thirty-five String fields in the same
     * names and order and the same accessors, but no shared type. Converting one into the other
     * means copying each field by hand, and a field added to one class is absent from the other
     * until it is added there too. Like its twin, it has only the implicit constructor and
     * identity-based equality.
     */
    public static class GameDetail {

        /**
         * menugameMobile entries are instances of this class. Every field stays null until a
         * setter or direct assignment fills it, so callers reading any field must be ready for
         * null.
         */
        public String _id;
        public String id;
        public String games_id;
        public String country_id;
        public String language_id;
        public String games_detail_info_category;
        public String games_detail_info_iosurl;
        public String games_detail_info_androidurl;
        public String games_detail_info_iosscheme;
        public String games_detail_info_androidscheme;
        public String games_detail_info_type;
        public String games_detail_info_gamestatus;
        public String games_detail_support_url;
        public String games_detail_support_livechaturl;
        public String games_detail_support_faqurl;
        public String games_detail_support_forumurl;
        public String games_detail_cms_gameid;
        public String games_detail_cms_gameguide;
        public String games_detail_cms_newsid;
        public String games_detail_cms_noticeid;
        public String games_detail_cms_promotionid;
        public String games_detail_cms_eventid;
        public String games_detail_social_facebook;
        public String games_detail_social_youtube;
        public String games_detail_social_twitter;
        public String games_follow;
        public String games_detail_infologogame150;
        public String games_detail_infologogame360;
        public String games_detail_iconGame306;
        public String games_detail_coverImage828;
        public String games_detail_coverImage1242;
        public String games_detail_coverImage414;
        public String ImgFolder;
        public String games_detail_info_gamename;
        public String LinkGame;

        /**
         * Setters and getters on this class touch only their own field; changing this name, for
         * example, leaves every other field of the record as it was.
         */
        public String getGames_detail_info_gamename() {
            return games_detail_info_gamename;
        }

        public void setGames_detail_info_gamename(String games_detail_info_gamename) {
            this.games_detail_info_gamename = games_detail_info_gamename;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGames_id() {
            return games_id;
        }

        public void setGames_id(String games_id) {
            this.games_id = games_id;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        public String getLanguage_id() {
            return language_id;
        }

        public void setLanguage_id(String language_id) {
            this.language_id = language_id;
        }

        public String getGames_detail_info_category() {
            return games_detail_info_category;
        }

        public void setGames_detail_info_category(String games_detail_info_category) {
            this.games_detail_info_category = games_detail_info_category;
        }

        public String getGames_detail_info_iosurl() {
            return games_detail_info_iosurl;
        }

        public void setGames_detail_info_iosurl(String games_detail_info_iosurl) {
            this.games_detail_info_iosurl = games_detail_info_iosurl;
        }

        public String getGames_detail_info_androidurl() {
            return games_detail_info_androidurl;
        }

        public void setGames_detail_info_androidurl(String games_detail_info_androidurl) {
            this.games_detail_info_androidurl = games_detail_info_androidurl;
        }

        public String getGames_detail_info_iosscheme() {
            return games_detail_info_iosscheme;
        }

        public void setGames_detail_info_iosscheme(String games_detail_info_iosscheme) {
            this.games_detail_info_iosscheme = games_detail_info_iosscheme;
        }

        public String getGames_detail_info_androidscheme() {
            return games_detail_info_androidscheme;
        }

        public void setGames_detail_info_androidscheme(String games_detail_info_androidscheme) {
            this.games_detail_info_androidscheme = games_detail_info_androidscheme;
        }

        public String getGames_detail_info_type() {
            return games_detail_info_type;
        }

        public void setGames_detail_info_type(String games_detail_info_type) {
            this.games_detail_info_type = games_detail_info_type;
        }

        public String getGames_detail_info_gamestatus() {
            return games_detail_info_gamestatus;
        }

        public void setGames_detail_info_gamestatus(String games_detail_info_gamestatus) {
            this.games_detail_info_gamestatus = games_detail_info_gamestatus;
        }

        public String getGames_detail_support_url() {
            return games_detail_support_url;
        }

        public void setGames_detail_support_url(String games_detail_support_url) {
            this.games_detail_support_url = games_detail_support_url;
        }

        public String getGames_detail_support_livechaturl() {
            return games_detail_support_livechaturl;
        }

        public void setGames_detail_support_livechaturl(String games_detail_support_livechaturl) {
            this.games_detail_support_livechaturl = games_detail_support_livechaturl;
        }

        public String getGames_detail_support_faqurl() {
            return games_detail_support_faqurl;
        }

        public void setGames_detail_support_faqurl(String games_detail_support_faqurl) {
            this.games_detail_support_faqurl = games_detail_support_faqurl;
        }

        public String getGames_detail_support_forumurl() {
            return games_detail_support_forumurl;
        }

        public void setGames_detail_support_forumurl(String games_detail_support_forumurl) {
            this.games_detail_support_forumurl = games_detail_support_forumurl;
        }

        public String getGames_detail_cms_gameid() {
            return games_detail_cms_gameid;
        }

        public void setGames_detail_cms_gameid(String games_detail_cms_gameid) {
            this.games_detail_cms_gameid = games_detail_cms_gameid;
        }

        public String getGames_detail_cms_gameguide() {
            return games_detail_cms_gameguide;
        }

        public void setGames_detail_cms_gameguide(String games_detail_cms_gameguide) {
            this.games_detail_cms_gameguide = games_detail_cms_gameguide;
        }

        public String getGames_detail_cms_newsid() {
            return games_detail_cms_newsid;
        }

        public void setGames_detail_cms_newsid(String games_detail_cms_newsid) {
            this.games_detail_cms_newsid = games_detail_cms_newsid;
        }

        public String getGames_detail_cms_noticeid() {
            return games_detail_cms_noticeid;
        }

        public void setGames_detail_cms_noticeid(String games_detail_cms_noticeid) {
            this.games_detail_cms_noticeid = games_detail_cms_noticeid;
        }

        public String getGames_detail_cms_promotionid() {
            return games_detail_cms_promotionid;
        }

        public void setGames_detail_cms_promotionid(String games_detail_cms_promotionid) {
            this.games_detail_cms_promotionid = games_detail_cms_promotionid;
        }

        public String getGames_detail_cms_eventid() {
            return games_detail_cms_eventid;
        }

        public void setGames_detail_cms_eventid(String games_detail_cms_eventid) {
            this.games_detail_cms_eventid = games_detail_cms_eventid;
        }

        public String getGames_detail_social_facebook() {
            return games_detail_social_facebook;
        }

        public void setGames_detail_social_facebook(String games_detail_social_facebook) {
            this.games_detail_social_facebook = games_detail_social_facebook;
        }

        public String getGames_detail_social_youtube() {
            return games_detail_social_youtube;
        }

        public void setGames_detail_social_youtube(String games_detail_social_youtube) {
            this.games_detail_social_youtube = games_detail_social_youtube;
        }

        public String getGames_detail_social_twitter() {
            return games_detail_social_twitter;
        }

        public void setGames_detail_social_twitter(String games_detail_social_twitter) {
            this.games_detail_social_twitter = games_detail_social_twitter;
        }

        public String getGames_follow() {
            return games_follow;
        }

        public void setGames_follow(String games_follow) {
            this.games_follow = games_follow;
        }

        public String getGames_detail_infologogame150() {
            return games_detail_infologogame150;
        }

        public void setGames_detail_infologogame150(String games_detail_infologogame150) {
            this.games_detail_infologogame150 = games_detail_infologogame150;
        }

        public String getGames_detail_infologogame360() {
            return games_detail_infologogame360;
        }

        public void setGames_detail_infologogame360(String games_detail_infologogame360) {
            this.games_detail_infologogame360 = games_detail_infologogame360;
        }

        public String getGames_detail_iconGame306() {
            return games_detail_iconGame306;
        }

        public void setGames_detail_iconGame306(String games_detail_iconGame306) {
            this.games_detail_iconGame306 = games_detail_iconGame306;
        }

        public String getGames_detail_coverImage828() {
            return games_detail_coverImage828;
        }

        public void setGames_detail_coverImage828(String games_detail_coverImage828) {
            this.games_detail_coverImage828 = games_detail_coverImage828;
        }

        public String getGames_detail_coverImage1242() {
            return games_detail_coverImage1242;
        }

        public void setGames_detail_coverImage1242(String games_detail_coverImage1242) {
            this.games_detail_coverImage1242 = games_detail_coverImage1242;
        }

        public String getGames_detail_coverImage414() {
            return games_detail_coverImage414;
        }

        public void setGames_detail_coverImage414(String games_detail_coverImage414) {
            this.games_detail_coverImage414 = games_detail_coverImage414;
        }

        public String getImgFolder() {
            return ImgFolder;
        }

        public void setImgFolder(String ImgFolder) {
            this.ImgFolder = ImgFolder;
        }

        /**
         * Returns whatever string was last stored, or null if none was; no format check is made
         * here or in the setter.
         */
        public String getLinkGame() {
            return LinkGame;
        }

        /**
         * The capitalised parameter shadows the field, so the this. qualifier is required here as
         * in every other setter.
         */
        public void setLinkGame(String LinkGame) {
            this.LinkGame = LinkGame;
        }
    }
}
