package profile;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The user's profile fields as returned by the Facebook Graph "me" request (fields name, gender,
 * birthday and age_range).
 */
public class PersonInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("age_range")
    private Map<String, Integer> ageRange;

    @Override
    public String toString() {
        return "PersonInfo{name=" + name + ", gender=" + gender + ", birthday=" + birthday
                + ", ageRange=" + ageRange + "}";
    }
}
