/*
 * Models a full recipe summary that extends the snapshot fields with rating, review count, web
 * URL, poster, privacy, video and try-count data, plus two local flags that no read path shown
 * here fills in. Instances come from Gson through the exposed fields, from a Parcel, or from a
 * native custom-format ad whose values are parsed and then checked by getAdExceptionMessage.
 * Parcel reads and writes call the superclass first and then follow one fixed field order.
 * getShareUrl turns the recipe id into an MD5 hex string when the recipe is private.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Query;

import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.ui.Utils;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import timber.log.Timber;

public class RecipeInfo extends RecipeSnapshot {

  @Expose
  @SerializedName("StarRating")
  public double starRating;
  @Expose
  @SerializedName("WebURL")
  public String webURL;
  @Expose
  @SerializedName("ReviewCount")
  public int reviewCount;
  @Expose
  @SerializedName("Poster")
  public UserSnapshot poster;
  @Expose
  @SerializedName("IsPrivate")
  public boolean isPrivate;
  @Expose
  @SerializedName("HasVideos")
  public boolean hasVideos;
  @Expose
  @SerializedName("TotalTries")
  public int totalTries;

  // These aren't supplied by the service
  public boolean isFavorite = false;
  public boolean isTrySoon = false;

  public RecipeInfo() {
  }

  /**
   * Reads the superclass fields first, then these fields in exactly the order writeToParcel writes
   * them. Booleans travel as single bytes, so adding or reordering a field here without the same
   * change in writeToParcel shifts every later value.
   */
  public RecipeInfo(Parcel in) {
    super(in);
    starRating = in.readDouble();
    webURL = in.readString();
    reviewCount = in.readInt();
    poster = in.readParcelable(UserSnapshot.class.getClassLoader());
    isPrivate = in.readByte() != 0;
    hasVideos = in.readByte() != 0;
    totalTries = in.readInt();
    isFavorite = in.readByte() != 0;
    isTrySoon = in.readByte() != 0;
  }

  /**
   * This instantiates a {@link RecipeInfo} from an {@link NativeCustomFormatAd}.
   *
   * @param sponsoredRecipeNativeAdUnit The ad object from which to parse a sponsored/promoted {@link RecipeInfo}.
   */
  public RecipeInfo(@Nullable final NativeCustomFormatAd sponsoredRecipeNativeAdUnit, final String adTypeKey) throws AdvertisingUtils.SponsoredAdException {

    // With no ad, id is still 0 and title is still null, so the message thrown is "No recipe title
    // received."
    if (sponsoredRecipeNativeAdUnit == null) {

      throw new AdvertisingUtils.SponsoredAdException(getAdExceptionMessage());
    }

    // Parse the values and attempt to build the sponsored recipe
    id = AdvertisingUtils.INSTANCE.parseInt(sponsoredRecipeNativeAdUnit, "MiteFenId");
    heroPhotoUrl = AdvertisingUtils.INSTANCE.parseString(sponsoredRecipeNativeAdUnit, "PhotoUrl");

    final String title = AdvertisingUtils.INSTANCE.parseString(sponsoredRecipeNativeAdUnit, "Title");

    // A null or empty ad title leaves title null, so the validation below rejects the ad.
    if (!TextUtils.isEmpty(title)) {

      this.title = title;
    }

    webURL = AdvertisingUtils.INSTANCE.parseString(sponsoredRecipeNativeAdUnit, "WebUrl");

    // A poster is optional: a failure to build it is only logged, and poster stays null.
    try {

      poster = new UserSnapshot(sponsoredRecipeNativeAdUnit);
    } catch (AdvertisingUtils.SponsoredAdException e) {

      Timber.tag("Advertising").w("Native custom recipe ad did not include a poster. This is not required, but it is recommended.");
    }

    // Validate that an instance can be built from the ad unit response
    if (!TextUtils.isEmpty(getAdExceptionMessage())) {

      throw new AdvertisingUtils.SponsoredAdException(getAdExceptionMessage(), sponsoredRecipeNativeAdUnit, adTypeKey);
    }
  }

  /**
   * Checks id, then title, then photo URL, and returns the first problem found, or null when all
   * are valid; callers use TextUtils.isEmpty, which treats null as empty, to mean "valid". An
   * empty title string passes this check, because only null is rejected.
   */
  public final String getAdExceptionMessage() {

    if (id < 0) {

      return "Invalid ID received.";
    } else if (title == null) {

      return "No recipe title received.";
    } else if (TextUtils.isEmpty(heroPhotoUrl)) {

      return "No photo url received.";
    }

    return null;
  }

  /**
   * Public recipes share webURL unchanged. Private ones add "/" and a short token built from the
   * MD5 of the decimal id.
   */
  public String getShareUrl() {
    if (!isPrivate) {
      return webURL;
    }

    String md5 = getMD5(id + "");
    StringBuilder builder = new StringBuilder(webURL + "/");
    // The MD5 hex is 32 characters, so the loop takes the pairs at 0–1, 4–5, and so on up to
    // 28–29, giving 8 pairs and a 16-character token. If getMD5 returns "", the loop does not run
    // and the result is webURL plus "/".
    for (int i = 0; i < md5.length(); i += 4) {
      builder.append(md5.substring(i, i + 2));
    }
    return builder.toString();
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns lowercase hex, two
   * characters per byte. It returns "" if MD5 is unavailable.
   */
  public static String getMD5(String toBeEncrypted) {
    try {
      MessageDigest m = MessageDigest.getInstance("MD5");
      m.update(toBeEncrypted.getBytes());
      byte[] digest = m.digest();
      StringBuilder builder = new StringBuilder();
      for (byte aDigest : digest) {
        // Masking with 0xFF stops negative bytes from sign-extending, so (byte) -1 gives "ff" and
        // not "ffffffff". Integer.toHexString drops leading zeros (0x0A gives "a"), which is why
        // the result goes through padWithZeroes with width 2.
        builder.append(Utils.padWithZeroes(Integer.toHexString(aDigest & 0xFF), 2));
      }
      return builder.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  @Override
  public Map<String, String> getCustomAdTargeting() {
    // The superclass builds a new HashMap on each call, so adding a key here changes no shared
    // map.
    Map<String, String> pairs = super.getCustomAdTargeting();
    pairs.put("Content URL", webURL);
    return pairs;
  }

  /**
   * The order must match the Parcel constructor above: superclass data, then the fields, with
   * booleans as bytes.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeDouble(starRating);
    dest.writeString(webURL);
    dest.writeInt(reviewCount);
    dest.writeParcelable(poster, 0);
    dest.writeByte((byte) (isPrivate ? 1 : 0));
    dest.writeByte((byte) (hasVideos ? 1 : 0));
    dest.writeInt(totalTries);
    dest.writeByte((byte) (isFavorite ? 1 : 0));
    dest.writeByte((byte) (isTrySoon ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Dao
  public interface RecipeInfoDao extends DatabaseQuery.DatabaseDao<RecipeInfo> {
    @Query("DELETE FROM RecipeInfo")
    void delete();
  }

  public static final Creator<RecipeInfo> CREATOR = new Creator<RecipeInfo>() {
    @Override
    public RecipeInfo createFromParcel(Parcel source) {
      return new RecipeInfo(source);
    }

    @Override
    public RecipeInfo[] newArray(int size) {
      return new RecipeInfo[size];
    }
  };
}
