package it.welvotor.tss.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The /token reply, stored as the logged-in user. Columns follow UserDao_Impl's order; email and
 * password are not in the reply and are set at login, the password encrypted by KeystoreCipher.
 */
@Entity
public class User {

    @PrimaryKey
    @NonNull
    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("token_type")
    public String tokenType;

    @Expose
    @SerializedName("expires_in")
    public Integer expiresIn;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    @Expose
    @SerializedName("userName")
    public String userName;

    public String email;

    public String password;

    @Expose
    @SerializedName(".issued")
    public String issued;

    @Expose
    @SerializedName(".expires")
    public String expires;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }
}
