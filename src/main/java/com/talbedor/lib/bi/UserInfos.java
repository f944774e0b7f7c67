/*
 * Holds a user's profile and device details. They are read from and written to app preferences and
 * serialized with Gson under each SerializedName value. getUserInfos builds an instance from every
 * stored profile value, plus the app version code and identifier, and callers then adjust fields
 * through the setters. sendInfos writes the fields back to preferences through recordInfos, then
 * passes the object to RestFetcher, so the stored profile is updated even if the send then throws.
 * Loading and recording must use the same preference keys for a value to survive a round trip.
 */
package com.talbedor.lib.bi;

import android.content.Context;

import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.bi.utils.PreferencesHelper;
import com.talbedor.lib.bi.utils.RestFetcher;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.talbedor.lib.token.utils.Defines;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class UserInfos {    

	/**
	 * Serialized as ralnevanUserId but kept in preferences under the key "wtifyId". getUserInfos
	 * and recordInfos both use that key.
	 */
	@SerializedName(value="ralnevanUserId")
	private String mRalnevanUserId;
	@SerializedName(value="msisdn")
	private String mMsisdn;
	@SerializedName(value="email")
	private String mEmail;

	@SerializedName(value="soa")
    private String mSoa;
				
	@SerializedName(value="alias")
	private String mAlias;
	@SerializedName(value="login")
	private String mLogin;
	@SerializedName(value="password")
	private String mPassword;


	/**
	 * Sent under the JSON name userKey. It is filled from SyvavoIdentification when the object is
	 * built and is never written to preferences.
	 */
	@SerializedName(value="userKey")
	private String mIdentifier;
	/**
	 * Taken from Defines.versionCode when the object is built. It has no setter and is not
	 * recorded.
	 */
	@SerializedName(value="appVersion")
	private Integer mAppVersion;
	@SerializedName(value="language")
	private String mLanguage;
	
	@SerializedName(value="title")
	private String mTitle;
	@SerializedName(value="firstName")
	private String mFirstName;
	@SerializedName(value="lastName")
	private String mLastName;
	@SerializedName(value="birthday")
	private Date mBirthday;
	/**
	 * Starts as UNKNOWN, so an absent or out-of-range stored value still leaves a non-null sex.
	 * recordInfos calls ordinal() on this field, so it must not be null.
	 */
	@SerializedName(value="sex")
	private SEX mSex = SEX.UNKNOWN;
	
	@SerializedName(value="avatar")
	private String mAvatar;
	@SerializedName(value="bio")
	private String mBio;
	@SerializedName(value="description")
	private String mDescription;
	
	@SerializedName(value="geolocLat")
	private String mGeolocLat;
	@SerializedName(value="geolocLon")
	private String mGeolocLon;

	
	
	
    /**
     * Saved in preferences by ordinal, so constant order fixes what stored numbers mean: 0 is
     * UNKNOWN, 1 is MALE and 2 is FEMALE. Reordering or inserting constants would change how
     * existing saved values are read.
     */
    public static enum SEX{UNKNOWN,MALE,FEMALE}



	public String getFirstName() {
		return mFirstName;
	}



	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}



	public String getLastName() {
		return mLastName;
	}



	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}



	public String getRalnevanUserId() {
		return mRalnevanUserId;
	}



	public void setRalnevanUserId(String mRalnevanUserId) {
		this.mRalnevanUserId = mRalnevanUserId;
	}



	public String getMsisdn() {
		return mMsisdn;
	}



	public void setMsisdn(String mMsisdn) {
		this.mMsisdn = mMsisdn;
	}



	public String getEmail() {
		return mEmail;
	}



	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}



	public String getLogin() {
		return mLogin;
	}



	public void setLogin(String mLogin) {
		this.mLogin = mLogin;
	}



	public String getSoa() {
		return mSoa;
	}



	public void setSoa(String mSoa) {
		this.mSoa = mSoa;
	}



	public String getPassword() {
		return mPassword;
	}



	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}



	public Integer getAppVersion() {
		return mAppVersion;
	}



	public String getLanguage() {
		return mLanguage;
	}



	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}



	public String getAlias() {
		return mAlias;
	}



	public void setAlias(String mAlias) {
		this.mAlias = mAlias;
	}



	public String getTitle() {
		return mTitle;
	}



	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}



	public String getAvatar() {
		return mAvatar;
	}



	public void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}



	public String getBio() {
		return mBio;
	}



	public void setBio(String mBio) {
		this.mBio = mBio;
	}



	public String getDescription() {
		return mDescription;
	}



	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}



	public Date getBirthday() {
		return mBirthday;
	}



	public void setBirthday(Date mBirthday) {
		this.mBirthday = mBirthday;
	}



	public SEX getSex() {
		return mSex;
	}



	public void setSex(SEX mSex) {
		this.mSex = mSex;
	}



	public String getGeolocLat() {
		return mGeolocLat;
	}



	public void setGeolocLat(String mGeolocLat) {
		this.mGeolocLat = mGeolocLat;
	}



	public String getGeolocLon() {
		return mGeolocLon;
	}



	public void setGeolocLon(String mGeolocLon) {
		this.mGeolocLon = mGeolocLon;
	}



	/**
	 * Private, so code outside this class gets instances through getUserInfos, which also sets the
	 * version and identifier.
	 */
	private UserInfos(){
		
	}
	
	public static UserInfos getUserInfos(Context context){
		
    	Funcs.logDebug("Get user Infos");

    	UserInfos mUser = new UserInfos();
    	
		mUser.mAppVersion = Defines.versionCode;
		mUser.mIdentifier = SyvavoIdentification.getIdentifier();
		

		mUser.mAlias = PreferencesHelper.getStringPrefs(context, "alias");
		mUser.mAvatar = PreferencesHelper.getStringPrefs(context, "avatar");
		mUser.mBio = PreferencesHelper.getStringPrefs(context, "bio");
		// A stored value of -1 is taken as no birthday and leaves mBirthday null. Any other value
		// becomes a Date as epoch milliseconds.
		long birthday = PreferencesHelper.getLongPrefs(context, "birthday");
		if(birthday != -1)
			mUser.mBirthday = new Date(birthday);
		mUser.mDescription = PreferencesHelper.getStringPrefs(context, "description");
		mUser.mEmail = PreferencesHelper.getStringPrefs(context, "email");
		mUser.mFirstName = PreferencesHelper.getStringPrefs(context, "firstname");
		mUser.mGeolocLat = PreferencesHelper.getStringPrefs(context, "geoloclat");
		mUser.mGeolocLon = PreferencesHelper.getStringPrefs(context, "geoloclong");
		mUser.mLanguage = PreferencesHelper.getStringPrefs(context, "lang");;
		mUser.mLastName = PreferencesHelper.getStringPrefs(context, "lastname");;
		mUser.mLogin = PreferencesHelper.getStringPrefs(context, "login");;
		mUser.mMsisdn = PreferencesHelper.getStringPrefs(context, "msisdn");;
		mUser.mPassword = PreferencesHelper.getStringPrefs(context, "password");;
		
		// The stored ordinal is range-checked before indexing. With three constants, 2 gives
		// FEMALE, while -1 or 3 keep the UNKNOWN default instead of throwing.
		int sexValue = PreferencesHelper.getIntPrefs(context, "sex");
		if(sexValue >= 0 && sexValue < SEX.values().length)
			mUser.mSex = SEX.values()[sexValue];
		
		mUser.mSoa = PreferencesHelper.getStringPrefs(context, "soa");
		mUser.mTitle = PreferencesHelper.getStringPrefs(context, "title");
		mUser.mRalnevanUserId = PreferencesHelper.getStringPrefs(context, "wtifyId");

        return mUser;
		
	}
	
	/**
	 * Records before sending, so preferences already hold the new values even when the REST call
	 * ends in one of the declared exceptions.
	 */
	public void sendInfos(Context context) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException{

    	this.recordInfos(context);

    	Funcs.logDebug("Sending user infos");
    	RestFetcher.sendUserInfos(this);
		
    }

    /**
     * Writes each profile field under the same key getUserInfos reads it from. String fields are
     * written even when null.
     */
    private void recordInfos(Context context){
    	
    	Funcs.logDebug("Recording user infos");

    	PreferencesHelper.setStringPrefs(context, "alias", mAlias);
		PreferencesHelper.setStringPrefs(context, "avatar", mAvatar);
		PreferencesHelper.setStringPrefs(context, "bio", mBio);
		// A null birthday writes nothing, so an earlier stored birthday stays and returns on the
		// next getUserInfos.
		if(mBirthday != null){
			PreferencesHelper.setLongPrefs(context, "birthday", mBirthday.getTime());
		}
		PreferencesHelper.setStringPrefs(context, "description", mDescription);
		PreferencesHelper.setStringPrefs(context, "email", mEmail);
		PreferencesHelper.setStringPrefs(context, "firstname", mFirstName);
		PreferencesHelper.setStringPrefs(context, "geoloclat", mGeolocLat);
		PreferencesHelper.setStringPrefs(context, "geoloclong", mGeolocLon);
		PreferencesHelper.setStringPrefs(context, "lang", mLanguage);
		PreferencesHelper.setStringPrefs(context, "lastname", mLastName);
		PreferencesHelper.setStringPrefs(context, "login", mLogin);
		PreferencesHelper.setStringPrefs(context, "msisdn", mMsisdn);
		// The password goes out with this send only: it is not kept on the device.
		PreferencesHelper.setStringPrefs(context, "password", null);
		// Stores the enum ordinal, which getUserInfos range-checks when it reads the value back.
		PreferencesHelper.setIntPrefs(context, "sex", mSex.ordinal());
		PreferencesHelper.setStringPrefs(context, "soa", mSoa);
		PreferencesHelper.setStringPrefs(context, "title", mTitle);
		PreferencesHelper.setStringPrefs(context, "wtifyId", mRalnevanUserId);
		

    }
	
     
    
    

}
