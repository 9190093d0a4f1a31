/*
 * Keeps the user's profile fields as strings in the private "nsdk_user" preferences, with one
 * setter and one getter per field through the AttributeStore get and put. The value read by
 * getNordedexId has no setter, so only fill, with a server reply, writes it.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

/**
 * The user's profile, kept on the device. Api.updateUserDetails sends it; Api.getUserProfile and
 * apiCreate/apiInit fill it from the server, which also sets the nordedex id and the times.
 */
public class UserManager extends AttributeStore {
    private static UserManager sInstance;

    private UserManager(Context c) {
        super(c, "nsdk_user");
    }

    public static synchronized UserManager getsInstance(Context c) {
        if (sInstance == null) {
            // Built from the application context, so later calls with any context return this same
            // object.
            sInstance = new UserManager(c.getApplicationContext());
        }
        return sInstance;
    }

    public void updateFirstName(String firstName) {
        put("first_name", firstName);
    }

    public String getFirstName() {
        return get("first_name");
    }

    public void updateLastName(String lastName) {
        put("last_name", lastName);
    }

    public String getLastName() {
        return get("last_name");
    }

    public void updateEmail(String email) {
        put("email", email);
    }

    public String getEmail() {
        return get("email");
    }

    /**
     * The age is stored as the given text, and nothing checks that it is a number.
     */
    public void updateAge(String age) {
        put("age", age);
    }

    public String getAge() {
        return get("age");
    }

    public void updateGender(String gender) {
        put("gender", gender);
    }

    public String getGender() {
        return get("gender");
    }

    public void updateCity(String city) {
        put("city", city);
    }

    public String getCity() {
        return get("city");
    }

    public void updateAddress(String address) {
        put("address", address);
    }

    public String getAddress() {
        return get("address");
    }

    public void updatePhone(String phone) {
        put("phone", phone);
    }

    public String getPhone() {
        return get("phone");
    }

    public void updateProfilePic(String profilePic) {
        put("profile_pic", profilePic);
    }

    public String getProfilePic() {
        return get("profile_pic");
    }

    /**
     * Stored as one string. Any list format inside it is the caller's choice.
     */
    public void updateGameInterests(String gameInterests) {
        put("game_interests", gameInterests);
    }

    public String getGameInterests() {
        return get("game_interests");
    }

    /**
     * Reads a key that only fill writes.
     */
    public String getNordedexId() {
        return get("nordedex_id");
    }
}
