/*
 * Plain bean for a user's stored record: display name, photo, presence, push ids and a nested
 * Profile, whose Country holds a code and a name per language. Every level has an empty
 * constructor and getter/setter pairs, so the whole tree can be built empty and filled field by
 * field. UserInfo extends this class, so a friend entry carries the same fields.
 * SearchByIdFragment reads getProfile().getName() first and falls back to getDisplayName().
 */
package com.welriria.model;

import java.util.Map;

/**
 * A user's node users/<uid> in the database; also kept as JSON in the SDK's preferences.
 */
public class UserData {

    private String displayName;
    private String photoURL;
    /**
     * Primitives: until their setters run, online is false and lastActiveDate is 0.
     */
    private boolean online;
    private long lastActiveDate;
    /**
     * Holds at most one player id per key; setOnesignalId swaps in the whole map rather than
     * merging into it.
     */
    private Map<String, String> onesignalId;
    /**
     * May be null until set; callers that chain getProfile().getName() depend on it being present.
     */
    private Profile profile;

    public UserData() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Unix time in seconds. */
    public long getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(long lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    /** Push player id per device (android id). */
    public Map<String, String> getOnesignalId() {
        return onesignalId;
    }

    public void setOnesignalId(Map<String, String> onesignalId) {
        this.onesignalId = onesignalId;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /** users/<uid>/profile */
    public static class Profile {

        /**
         * All profile fields, the birthday included, are kept as text with no format enforced
         * here.
         */
        private String name;
        private String statusMessage;
        private String phone;
        private String birthday;
        private String sex;
        /**
         * This is the nested Profile.Country below, not the Country of the phone helpers.
         */
        private Country country;
        /**
         * One email per sign-in method; each is stored separately and none is derived from another
         * here.
         */
        private String facebookEmail;
        private String googleEmail;
        private String playIDEmail;
        /**
         * The same text as Constants.masterIdPrefKey.
         */
        private String ralvitec_masterID;

        public Profile() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public Country getCountry() {
            return country;
        }

        public void setCountry(Country country) {
            this.country = country;
        }

        public String getFacebookEmail() {
            return facebookEmail;
        }

        public void setFacebookEmail(String facebookEmail) {
            this.facebookEmail = facebookEmail;
        }

        public String getGoogleEmail() {
            return googleEmail;
        }

        public void setGoogleEmail(String googleEmail) {
            this.googleEmail = googleEmail;
        }

        public String getPlayIDEmail() {
            return playIDEmail;
        }

        public void setPlayIDEmail(String playIDEmail) {
            this.playIDEmail = playIDEmail;
        }

        public String getRalvitec_masterID() {
            return ralvitec_masterID;
        }

        public void setRalvitec_masterID(String ralvitec_masterID) {
            this.ralvitec_masterID = ralvitec_masterID;
        }

        /** users/<uid>/profile/country */
        public static class Country {

            /**
             * A code string, kept apart from the names per language in countryName.
             */
            private String countryCode;
            private CountryName countryName;

            public Country() {
            }

            public String getCountryCode() {
                return countryCode;
            }

            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            public CountryName getCountryName() {
                return countryName;
            }

            public void setCountryName(CountryName countryName) {
                this.countryName = countryName;
            }

            /** The country's name in English and Thai. */
            public static class CountryName {

                /**
                 * Only English and Thai are held; there is no field for another language.
                 */
                private String en;
                private String th;

                public CountryName() {
                }

                public String getEn() {
                    return en;
                }

                public void setEn(String en) {
                    this.en = en;
                }

                public String getTh() {
                    return th;
                }

                public void setTh(String th) {
                    this.th = th;
                }
            }
        }
    }
}
